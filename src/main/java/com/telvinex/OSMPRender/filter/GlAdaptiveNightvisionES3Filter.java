/*
 * Brightens and sharpens contrast in each video frame with OpenGL ES 3.1 compute shaders, then
 * raises colour saturation in a final fragment pass. preDraw first builds a clipped,
 * brightness-adapted luminance mapping for each tile of an 8×8 grid. It then remaps every pixel's
 * luma by blending the mappings of the nearest tiles, and, when deblocking is on, smooths the
 * 8-pixel block edges of that result. The stages pass data through textures on fixed units and
 * image bindings: 3 holds the tile mappings, 4 the enhanced frame and 5 the deblocked frame.
 * getTexture reports the last stage's output. Frame size and the deblock switch are read when
 * setup compiles the shaders, so both must be set before setup.
 */
package com.telvinex.OSMPRender.filter;

import android.opengl.GLES20;
import android.opengl.GLES31;
import android.util.Log;

import com.telvinex.OSMPRender.EglUtil;

import java.nio.IntBuffer;

/**
 * Extends GlFilter: the constructor hands the final-pass vertex and fragment shaders to the base
 * class, and the overrides below add the compute stages to its setup, per-frame and release steps.
 */
public class GlAdaptiveNightvisionES3Filter extends GlFilter {

    /**
     * Log tag for the frame-size, setup and texture-unit messages below.
     */
    private static final String TAG = "GlAdaptiveNightvisionES3Filter";
    /**
     * Compute program that builds the per-tile luminance mapping. A value of 0 means it was never
     * created or failed to compile or link, which setupSuccess reports as failure.
     */
    private int histogramHandle;
    /**
     * Compute shader object attached to histogramHandle, kept so a recompile or release can delete
     * it along with the program.
     */
    private int histogramShader;
    /**
     * Frame texture handed to preDraw. runHistogramShader binds it on texture unit 0, where both
     * the histogram and the enhance shaders read it as sTexture.
     */
    private int texName;

    /* Initialize some variables for processing */
    private float saturation = 0.50f;
    /**
     * Frame width and height, stored as floats and cast to int wherever used. They become const
     * ints inside the compute shaders at compile time, so they must hold the real frame size
     * before setup; otherwise the shaders are built for a 1×1 frame.
     */
    private float width = 1.0f;
    private float height = 1.0f;
    /**
     * Pixel stride of the histogram sampling loops, baked into the histogram shader as const
     * iSampleRatioX and iSampleRatioY. With 1 every pixel of a tile is counted; with 2 only every
     * other column or row would be.
     */
    private float sampleRatioX = 1.0f;
    private float sampleRatioY = 1.0f;
    /**
     * Read by setupES3filter to decide whether the deblock program is built. It is also read on
     * every frame by preDraw and getTexture, to decide whether the deblock stage runs and which
     * output is returned.
     */
    private boolean enableDeblock = false;
    /**
     * When true, both the enhance compute pass and the final saturation pass leave the left half
     * of the frame unenhanced, so the two halves can be compared side by side.
     */
    private boolean demoMode = false;
    /**
     * 2048×8 RGBA8 texture holding one 256-entry luminance mapping per tile of the 8×8 grid. The
     * histogram shader writes it through image binding 3, and the enhance shader reads it from
     * texture unit 3.
     */
    private int m_nTextureHistogram = 0;
    /**
     * Enhanced frame, written through image binding 4 and left bound on texture unit 4, where the
     * deblock shader samples it.
     */
    private int m_nTextureEnhanced = 0;
    /**
     * Deblocked frame, written through image binding 5; it stays 0 unless deblocking was enabled
     * at setup.
     */
    private int m_nTextureDeblocked = 0;

    /* Vertex shader for the final render pass */
    private static final String VERTEX_SHADER = "    attribute vec4 aPosition;\n" +
            "    attribute mediump vec4 aTextureCoord;\n" +
            "    varying mediump vec2 vTextureCoord;\n" +
            "    void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = aTextureCoord.xy;\n" +
            "    }";

    /* Fragment shader for the final render pass, enhances saturation */
    private static final String FRAGMENT_SHADER = "    precision mediump float;\n" +
            "    uniform mediump sampler2D sTexture;\n" +
            "    varying mediump vec2 vTextureCoord;\n" +
            "    uniform bool enhance;\n" +
            "    uniform bool demoMode;\n" +
            "    uniform float saturation;\n" +
            "    uniform float fStride;\n" +
            "    /* rgb2hsl, hue2rgb, hsl2rgb are functions for saturation enhancement */\n" +
            "    /* RGB <-> HSL */\n" +
            "    vec3 rgb2hsl(vec3 color) {\n" +
            "        vec3 hsl;\n" +
            "        float fmin = min(min(color.r, color.g), color.b);\n" +
            "        float fmax = max(max(color.r, color.g), color.b);\n" +
            "        float delta = fmax - fmin;\n" +
            "        float hdelta = delta / 2.0;\n" +
            "       \n" +
            "        hsl.z = (fmax + fmin) / 2.0;\n" +
            "       \n" +
            "        if (delta == 0.0)\n" +
            "        {\n" +
            "            hsl.x = 0.0;\n" +
            "             hsl.y = 0.0;\n" +
            "        } else {\n" +
            "            if (hsl.z < 0.5)\n" +
            "                hsl.y = delta / (fmax + fmin);\n" +
            "            else\n" +
            "                hsl.y = delta / (2.0 - fmax - fmin);\n" +
            "            float deltaR = (fmax - color.r) / delta;\n" +
            "            float deltaG = (fmax - color.g) / delta;\n" +
            "            float deltaB = (fmax - color.b) / delta;\n" +
            "           \n" +
            "            if (color.r == fmax)\n" +
            "                hsl.x = deltaB - deltaG;\n" +
            "            else if (color.g == fmax)\n" +
            "                hsl.x = 2.0 + deltaR - deltaB;\n" +
            "            else\n" +
            "                hsl.x = 4.0 + deltaG - deltaR;\n" +
            "            hsl.x = hsl.x / 6.0;\n" +
            "           \n" +
            "            if (hsl.x < 0.0)\n" +
            "                hsl.x += 1.0;\n" +
            "            else if (hsl.x > 1.0)\n" +
            "                hsl.x -= 1.0;\n" +
            "        }\n" +
            "        return hsl;\n" +
            "     }\n" +
            "    \n" +
            "    float hue2rgb(float f1, float f2, float hue) {\n" +
            "        if (hue < 0.0) hue += 1.0;\n" +
            "        else if (hue > 1.0) hue -= 1.0;\n" +
            "        float res;\n" +
            "        if ((6.0 * hue) < 1.0) res = f1 + (f2 - f1) * 6.0 * hue;\n" +
            "        else if ((2.0 * hue) < 1.0) res = f2;\n" +
            "        else if ((3.0 * hue) < 2.0) res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0;\n" +
            "        else res = f1;\n" +
            "        return res;\n" +
            "    }\n" +
            "    vec3 hsl2rgb(vec3 hsl) {\n" +
            "        vec3 rgb;\n" +
            "        if (hsl.y == 0.0) { rgb = vec3(hsl.z);\n" +
            "        } else {\n" +
            "            float f2;\n" +
            "            if (hsl.z < 0.5) f2 = hsl.z * (1.0 + hsl.y);\n" +
            "            else f2 = hsl.z + hsl.y - hsl.y * hsl.z;\n" +
            "            float f1 = 2.0 * hsl.z - f2;\n" +
            "            rgb.r = hue2rgb(f1, f2, hsl.x + (1.0/3.0));\n" +
            "            rgb.g = hue2rgb(f1, f2, hsl.x);\n" +
            "            rgb.b = hue2rgb(f1, f2, hsl.x - (1.0/3.0));\n" +
            "        }\n" +
            "        return rgb;\n" +
            "    }\n" +
            "    /* Main */\n" +
            "    void main()\n" +
            "    {\n" +
            "    vec2 coor_calib;\n" +
            "    mediump vec3 rgb;\n" +
            "   \n" +
            "    coor_calib = vec2(vTextureCoord.x / fStride, vTextureCoord.y);\n" +
            "    rgb.x = texture2D(sTexture, vTextureCoord).r;\n" +
            "    rgb.y = texture2D(sTexture, vTextureCoord).g;\n" +
            "    rgb.z = texture2D(sTexture, vTextureCoord).b;\n" +
            "    \n" +
            "    // Enhance saturation\n" +
            "    if (enhance && saturation > 0. && (!demoMode || coor_calib.x > 0.5)) {\n" +
            "        vec3 hsl = rgb2hsl(rgb);\n" +
            "        float s = hsl.y;\n" +
            "        // Reduced enhancement for red\n" +
            "        float h = hsl.x;\n" +
            "        float r_factor = 0.6 + 0.4 * (h * (1. - h) * 4.);\n" +
            "        // Quadratic curve\n" +
            "        float satur_diff = 1.2 * r_factor * (1. - s) * s;\n" +
            "        s = s + saturation * satur_diff;\n" +
            "        hsl.y = s;\n" +
            "        rgb = hsl2rgb(hsl);\n" +
            "    }\n" +
            "    gl_FragColor = vec4(rgb, 1);\n" +
            "    }";

    /* For AdaptiveHistogram */
    private static String HISTOGRAM_SHADER = "#version 310 es\n" +
            "        ivec2 coor; // Coor of sampling per invocation\n" +
            "        uniform int iTexelWidth;\n" +
            "        uniform int iTexelHeight;\n" +
            "        uniform int iSampleRatioX;\n" +
            "        uniform int iSampleRatioY;\n" +
            "        layout(rgba8, binding = 3) writeonly uniform mediump image2D outputTex;\n" +
            "        layout (local_size_x = 4, local_size_y = 4) in; // Special layout indicating size\n" +
            "        layout(location = 1) uniform sampler2D sTexture; // input\n" +
            "\n" +
            "        uint t; // Per invocation vars\n" +
            "        shared int histogram[256];\n" +
            "        ivec2 storePos;\n" +
            "        uint numLocalInvocations = gl_WorkGroupSize.x * gl_WorkGroupSize.y;\n" +
            "        int x1, x2, y1, y2;\n" +
            "\n" +
            "        void main() {\n" +
            "            if (gl_LocalInvocationID == uvec3(0, 0, 0)) {\n" +
            "                for (int x1 = 0; x1 < 256; x1++) histogram[x1] = 0;\n" +
            "            }\n" +
            "            memoryBarrier();\n" +
            "            groupMemoryBarrier();\n" +
            "            memoryBarrierShared();\n" +
            "            barrier();\n" +
            "\n" +
            "            x1 = int(gl_GlobalInvocationID.x) * iTexelWidth / int(gl_NumWorkGroups.x) / int(gl_WorkGroupSize.x);\n" +
            "            x2 = int(int(gl_GlobalInvocationID.x)+1) * iTexelWidth / int(gl_NumWorkGroups.x) / int(gl_WorkGroupSize.x);\n" +
            "            y1 = int(gl_GlobalInvocationID.y) * iTexelHeight / int(gl_NumWorkGroups.y) / int(gl_WorkGroupSize.y);\n" +
            "            y2 = int(int(gl_GlobalInvocationID.y)+1) * iTexelHeight / int(gl_NumWorkGroups.y) / int(gl_WorkGroupSize.y);\n" +
            "\n" +
            "            for (int _x = x1; _x < x2; _x+=iSampleRatioX) for (int _y = y1; _y < y2; _y+=iSampleRatioY) {\n" +
            "                vec3 fval = texelFetch(sTexture, ivec2(_x, _y), 0).xyz;\n" +
            "                float val = 0.299 * fval.x + 0.587 * fval.y + 0.114 * fval.z;\n" +
            "                val = clamp(255. * val, 0., 255.);\n" +
            "                atomicAdd(histogram[int(val)], 10);\n" +
            "            }\n" +
            "\n" +
            "            memoryBarrier();\n" +
            "            groupMemoryBarrier();\n" +
            "            memoryBarrierShared();\n" +
            "            barrier();\n" +
            "\n" +
            "\n" +
            "            if (gl_LocalInvocationID == uvec3(0, 0, 0)) {\n" +
            "\n" +
            "                // Limit contrast\n" +
            "                int total_count = 0; for (int i = 0; i < 256; i++) total_count += histogram[i]; // This value can be computed faster\n" +
            "                float avgBright = 0.;\n" +
            "                for (int i = 1; i< 256; i++) {\n" +
            "                    avgBright += float(i * histogram[i])/float(total_count);\n" +
            "                }\n" +
            "                avgBright /= 256.;\n" +
            "                float contrast_limit = 2.0;\n" +
            "                int limit = int(contrast_limit * float(total_count) / 256.0);\n" +
            "                int numOverLimit = 0;\n" +
            "                for (int i = 0; i < 256; i++) if (histogram[i] > limit) {\n" +
            "                    numOverLimit += int(histogram[i] - limit);\n" +
            "                    histogram[i] = limit;\n" +
            "                }\n" +
            "                numOverLimit /= 256;\n" +
            "                for (int i = 0; i < 256; i++) histogram[i] += numOverLimit;\n" +
            "                // Convert to CDF\n" +
            "                for (int i = 1; i < 256; i++) histogram[i] = histogram[i-1] + histogram[i];\n" +
            "                for (int i = 0; i < 256; i++) {\n" +
            "                    storePos = ivec2(i * 8 + int(gl_WorkGroupID.x), int(gl_WorkGroupID.y));\n" +
            "                    float val = float(256 * histogram[i] / int(histogram[255])) / 256.;\n" +
            "                    val = val + 0.5 * val * (1. - val);\n" +
            "                    val = mix(val,float(i)/256.,clamp((avgBright-0.2)/0.3,0.,1.));\n" +
            "                    imageStore(outputTex, storePos, vec4(\n" +
            "                        val, 0.0, 0.0, 0.0\n" +
            "                    ));\n" +
            "                } // end for\n" +
            "            } // end if\n" +
            "\n" +
            "            memoryBarrier();\n" +
            "            groupMemoryBarrier();\n" +
            "            memoryBarrierShared();\n" +
            "            barrier();\n" +
            "\n" +
            "        } // end main";

    /* For AdaptiveEnhance */
    private int enhanceHandle;
    /**
     * Compute shader object attached to enhanceHandle, deleted together with it on recompile or
     * release.
     */
    private int enhanceShader;
    /**
     * Each invocation of the 16×16 groups of 4×4 owns a W/64 by H/64 pixel rectangle. For each
     * pixel it computes luma and uses ival8 to pick that luma level's 8-column block in the
     * mapping texture. It then bilinearly blends the mappings of the two nearest tile columns and
     * rows. For W = 1280 and ix = 100, ixL = (800 + 640) / 1280 − 1 = 0 and fxc = 0.625 − 0.5 =
     * 0.125, so tile 1 gets weight 0.125. The result is mixed with the original luma by fContrast,
     * replaces Y and is converted back to RGB.
     */
    private static String ENHANCE_SHADER = " #version 310 es\n" +
            "        uniform int iTexelWidth;\n" +
            "        uniform int iTexelHeight;\n" +
            "        layout(location = 1) uniform float fContrast;\n" +
            "        layout(location = 2) uniform bool enhance;\n" +
            "        layout(location = 3) uniform bool demoMode;\n" +
            "        layout(location = 4) uniform sampler2D sTexture;\n" +
            "        layout(location = 5) uniform sampler2D SamplerH;\n" +
            "        layout(rgba8, binding = 4) writeonly uniform mediump image2D outputTex;\n" +
            "        layout (local_size_x = 4, local_size_y = 4) in;\n" +
            "\n" +
            "        void main() {\n" +
            "\n" +
            "            int iHalfTexelWidth = iTexelWidth / 2;\n" +
            "            int x1 = (iTexelWidth * int(gl_GlobalInvocationID.x)) \n" +
            "                / int(gl_NumWorkGroups.x) / int(gl_WorkGroupSize.x);\n" +
            "            int x2 = (iTexelWidth * (1+int(gl_GlobalInvocationID.x))) \n" +
            "                / int(gl_NumWorkGroups.x) / int(gl_WorkGroupSize.x);\n" +
            "            int y1 = (iTexelHeight * int(gl_GlobalInvocationID.y)) \n" +
            "                / int(gl_NumWorkGroups.y) / int(gl_WorkGroupSize.y);\n" +
            "            int y2 = (iTexelHeight * (1+int(gl_GlobalInvocationID.y))) \n" +
            "                / int(gl_NumWorkGroups.y) / int(gl_WorkGroupSize.y);\n" +
            "\n" +
            "            for (int ix = x1; ix < x2; ix++) for (int iy = y1; iy < y2; iy++) {\n" +
            "                float fx = float(ix) / float(iTexelWidth);\n" +
            "                float fy = float(iy) / float(iTexelHeight);\n" +
            "                mediump vec3 rgb = texelFetch(sTexture, ivec2(ix, iy), 0).xyz;\n" +
            "    mediump vec3 yuv;\n" +
            "    yuv = mat3(0.299, -0.16874, 0.5,\n" +
            "    0.587, -.3313, -.4187,\n" +
            "    0.114, 0.5, -0.0813) * rgb;\n" +
            "                float fval = 0.299 * rgb.x + 0.587 * rgb.y + 0.114 * rgb.z;\n" +
            "                float fval256 = clamp(fval * 256., 0., 255.);\n" +
            "                int ival8 = int(fval256) * 8;\n" +
            "                float fval_ahe; // The output\n" +
            "\n" +
            "                // Bilinear interpolate\n" +
            "                int ixL = (8 * ix + iTexelWidth/2) / iTexelWidth - 1,\n" +
            "                    iyL = (8 * iy + iTexelHeight/2) / iTexelHeight - 1;\n" +
            "                int ixR = ixL + 1, iyR = iyL + 1;\n" +
            "                float fxc = 8.0 * fx - 0.5 - float(ixL),\n" +
            "                    fyc = 8.0 * fy - 0.5 - float(iyL);\n" +
            "\n" +
            "                fxc = clamp(fxc, 0., 1.);\n" +
            "                fyc = clamp(fyc, 0., 1.);\n" +
            "\n" +
            "                if (ixL < 0) ixL = 0; if (iyL < 0) iyL = 0;\n" +
            "                if (ixR > 7) ixR = 7; if (iyR > 7) iyR = 7;\n" +
            "\n" +
            "                // Shift x coor to the right level\n" +
            "                ixL = ixL + ival8; ixR = ixR + ival8;\n" +
            "\n" +
            "                fval_ahe = mix( \n" +
            "                    mix(texelFetch(SamplerH, ivec2(ixL, iyL), 0).x, \n" +
            "                        texelFetch(SamplerH, ivec2(ixL, iyR), 0).x, \n" +
            "                        fyc \n" +
            "                    ), \n" +
            "                    mix(texelFetch(SamplerH, ivec2(ixR, iyL), 0).x, \n" +
            "                        texelFetch(SamplerH, ivec2(ixR, iyR), 0).x, \n" +
            "                        fyc \n" +
            "                    ), \n" +
            "                    fxc \n" +
            "                );\n" +
            "\n" +
            "                // Adjust the level of enhance\n" +
            "                if (!enhance || (ix < iHalfTexelWidth && demoMode)) {\n" +
            "                    fval_ahe = fval;\n" +
            "                } else {\n" +
            "                    fval_ahe = mix(fval, fval_ahe, fContrast);\n" +
            "                }\n" +
            "                fval_ahe = clamp(fval_ahe, 0., 1.);\n" +
            "                yuv.x = fval_ahe;\n" +
            "    rgb = mat3(      1,       1,      1,\n" +
            "    0, -.34414, 1.772,\n" +
            "    1.402, -.71414,      0) * yuv;\n" +
            "    rgb.xyz = clamp(rgb.xyz, 0., 1.);\n" +
            "                imageStore(outputTex, ivec2(ix, iy), vec4(rgb, 0.));\n" +
            "            }\n" +
            "\n" +
            "            memoryBarrier();\n" +
            "            groupMemoryBarrier();\n" +
            "            memoryBarrierShared();\n" +
            "            barrier();\n" +
            "        }";

    /* For AdaptiveDeblock */
    private int deblockHandle;
    /**
     * Compute shader object attached to deblockHandle; it stays 0 when deblocking was off at
     * setup.
     */
    private int deblockShader;
    /**
     * Invocations of the 16×16 groups of 8×8 split a (W+8)×(H+8) area, so blocks at the right and
     * bottom borders are reached too. Each invocation takes the 8-aligned corners it owns and
     * converts the 8×8 pixels around each corner to 0..255 YUV. It filters across block edges only
     * where the step is below 182 and each side varies by less than 16. It writes back a blend of
     * original and filtered values. With a left side of 100,100,100,100 and a right side of
     * 120,120,120,120, the strong filter yields 100,103,105,108 | 113,115,118,120.
     */
    private static String DEBLOCK_SHADER = "#version 310 es\n" +
            "        uniform int iTexelWidth;\n" +
            "        uniform int iTexelHeight;\n" +
            "        uniform float fDeblockLevel;\n" +
            "        uniform sampler2D SamplerRGB;\n" +
            "        layout(rgba8, binding = 5) writeonly uniform mediump image2D outputTex;\n" +
            "        layout (local_size_x = 8, local_size_y = 8) in;\n" +
            "\n" +
            "        const int istep = 8;\n" +
            "        const int ihstep = 4; // half step\n" +
            "        const int ialpha = 182, ibeta = 16;\n" +
            "        const int igamma = ialpha / 4 + 2;\n" +
            "\n" +
            "        int idiff(int a, int b) {\n" +
            "            if (a > b) return a-b;\n" +
            "            else return b-a;\n" +
            "        }\n" +
            "\n" +
            "        // Deblocks luminance over 8 interger array\n" +
            "        void ideblockLum(\n" +
            "                in    int l3, inout int l2, inout int l1, inout int l0,\n" +
            "                inout int r0, inout int r1, inout int r2, in    int r3) {\n" +
            "            int ol0 = l0, ol1 = l1, ol2 = l2, or0 = r0, or1 = r1, or2 = r2;\n" +
            "            if (idiff(l0,r0) < ialpha && idiff(l1,l0) < ibeta && idiff(r1,r0) < ibeta) {\n" +
            "                if (idiff(l0,r0) < igamma) { // Compare to gamma\n" +
            "                    if (idiff(l2,l0) < ibeta) { // Left half\n" +
            "                        ol0 = (l2 + 2*l1 + 2*l0 + 2*r0 + r1 + 4) / 8;\n" +
            "                        ol1 = (l2 + l1 + l0 + r0 + 2) / 4;\n" +
            "                        ol2 = (2*l3 + 3*l2 + l1 + l0 + r0 + 4) / 8;\n" +
            "                    } else {\n" +
            "                        ol0 = (2*l1 + l0 + r1 + 2) / 4;\n" +
            "                    } // End of left half\n" +
            "\n" +
            "                    if (idiff(r2,r0) < ibeta) { // Right half\n" +
            "                        or0 = (l1 + 2*l0 + 2*r0 + 2*r1 + r2 + 4) / 8;\n" +
            "                        or1 = (l0 + r0 + r1 + r2 + 2) / 4;\n" +
            "                        or2 = (2*r3 + 3*r2 + r1 + r0 + l0 + 4) / 8;\n" +
            "                    } else {\n" +
            "                        or0 = (2*r1 + r0 + l1 + 2) / 4;\n" +
            "                    } // End of right half\n" +
            "                } else { // Smaller than gamma\n" +
            "                    ol0 = (2*l1 + l0 + r1+ 2) / 4;\n" +
            "                    or0 = (2*r1 + r0 + l1+ 2) / 4;\n" +
            "                } // End if gamma\n" +
            "            } // End if\n" +
            "            l0 = ol0; l1 = ol1; l2 = ol2; r0 = or0; r1 = or1; r2 = or2;\n" +
            "        } // End function ideblockLum\n" +
            "\n" +
            "        // Deblocks chroma over 4 integer array\n" +
            "        void ideblockChr(in    int l1, inout int l0, inout int r0, in    int r1) {\n" +
            "            if (idiff(l0,r0) < ialpha && idiff(l1,l0) < ibeta && idiff(r1,r0) < ibeta) {\n" +
            "                int ol0 = (2*l1 + l0 + r1 + 2) / 4;\n" +
            "                int or0 = (2*r1 + r0 + l0 + 2) / 4;\n" +
            "                l0 = ol0; r0 = or0;\n" +
            "            }\n" +
            "        } // End function ideblockChr\n" +
            "\n" +
            "        /**\n" +
            "         * This buffer contains 16x16 pixels, which are 2x2 hx264 blocks\n" +
            "         * Only the center 8x8 region is written to output,\n" +
            "         * other pixels are only input for deblocking\n" +
            "         * When step size is 8, pixels other than center region are ignored.\n" +
            "         */\n" +
            "        int iBufferOY[256]; // Original\n" +
            "        int iBufferOU[256]; // Original\n" +
            "        int iBufferOV[256]; // Original\n" +
            "        int iBufferDY[256]; // Deblocked\n" +
            "        int iBufferDU[256]; // Deblocked\n" +
            "        int iBufferDV[256]; // Deblocked\n" +
            "\n" +
            "        const int iss = 8; // Step size for DeblockLum. 8 for faster, 4 for finer\n" +
            "\n" +
            "        void main() {\n" +
            "            float fDeblock = clamp(2. * fDeblockLevel, 0., 1.);\n\n" +

            "            // To process pixels near border,\n" +
            "            //   this method trys to read and write pixels outside border too\n" +
            "            int iTWR = iTexelWidth + 8, iTHR = iTexelHeight + 8;\n" +
            "\n" +
            "            int x1 = (iTWR * int(gl_GlobalInvocationID.x)) \n" +
            "                / int(gl_NumWorkGroups.x) / int(gl_WorkGroupSize.x);\n" +
            "            int x2 = (iTWR * (1+int(gl_GlobalInvocationID.x))) \n" +
            "                / int(gl_NumWorkGroups.x) / int(gl_WorkGroupSize.x);\n" +
            "            int y1 = (iTHR * int(gl_GlobalInvocationID.y)) \n" +
            "                / int(gl_NumWorkGroups.y) / int(gl_WorkGroupSize.y);\n" +
            "            int y2 = (iTHR * (1+int(gl_GlobalInvocationID.y))) \n" +
            "                / int(gl_NumWorkGroups.y) / int(gl_WorkGroupSize.y);\n" +
            "\n" +
            "            // always deblocking\n" +
            "            if (true) {\n" +
            "                // 0. Some parameters regarding to step size\n" +
            "                // If step size is 8, we can ignore some pixels for speed\n" +
            "                int d1 = 0, d2 = 16;\n" +
            "                if (iss == 8) { \n" +
            "                    d1 = 4; d2 = 12; \n" +
            "                }\n" +
            "\n" +
            "                // 1. Process Y\n" +
            "                // xs1 : max int that is multiple of step and <= x1\n" +
            "                int xs1 = istep * (x1 / istep), xs2 = istep * (x2 / istep), \n" +
            "                     ys1 = istep * (y1 / istep), ys2 = istep * (y2 / istep);\n" +
            "                // xc, yc: center of deblocking, multiple of step\n" +
            "                for (int xc = xs1; xc < xs2; xc+=istep) for (int yc = ys1; yc < ys2; yc+=istep) {\n" +
            "                    // Load Y. Load size depends on step size.\n" +
            "                    for (int x = d1; x < d2; x++) for (int y = d1; y < d2; y++) {\n" +
            "    vec3 yuv = 255. * mat3(0.299, -0.16874, 0.5,\n" +
            "    0.587, -.3313, -.4187,\n" +
            "    0.114, 0.5, -0.0813) * texelFetch(SamplerRGB, \n" +
            "                            ivec2(xc + x - 8, yc + y - 8), 0).xyz;\n" +
            "                        iBufferDY[x + 16*y] = int(yuv.x);\n" +
            "                        iBufferDU[x + 16*y] = int(yuv.y);\n" +
            "                        iBufferDV[x + 16*y] = int(yuv.z);\n" +
            "                    }\n" +
            "\n" +
            "                    // Make a copy. Only center region is required.\n" +
            "                    for (int x = 4; x < 12; x++) for (int y = 4; y < 12; y++) {\n" +
            "                        int id = x + 16 * y;\n" +
            "                        iBufferOY[id] = iBufferDY[id];\n" +
            "                        iBufferOU[id] = iBufferDU[id];\n" +
            "                        iBufferOV[id] = iBufferDV[id];\n" +
            "                    }\n" +
            "\n" +
            "                    // H edge for Y\n" +
            "                    for (int x = 4; x < 12; x++) {\n" +
            "                        for (int yd = d1; yd + 8 <= d2; yd += 4) {\n" +
            "                        // yd is 4 for step size 8\n" +
            "                        // yd is 0, 4, 8 for step size 4\n" +
            "                            ideblockLum( \n" +
            "                                iBufferDY[x + 16 * (yd    )], iBufferDY[x + 16 * (yd + 1)], \n" +
            "                                iBufferDY[x + 16 * (yd + 2)], iBufferDY[x + 16 * (yd + 3)], \n" +
            "                                iBufferDY[x + 16 * (yd + 4)], iBufferDY[x + 16 * (yd + 5)], \n" +
            "                                iBufferDY[x + 16 * (yd + 6)], iBufferDY[x + 16 * (yd + 7)]  \n" +
            "                            );\n" +
            "                        }\n" +
            "                    }\n" +
            "                    for (int x = 4; x < 12; x++) {\n" +
            "                        for (int yd = d1; yd + 8 <= d2; yd += 4) {\n" +
            "                        // yd is 4 for step size 8\n" +
            "                        // yd is 0, 4, 8 for step size 4\n" +
            "                            ideblockLum( \n" +
            "                                iBufferDU[x + 16 * (yd    )], iBufferDU[x + 16 * (yd + 1)], \n" +
            "                                iBufferDU[x + 16 * (yd + 2)], iBufferDU[x + 16 * (yd + 3)], \n" +
            "                                iBufferDU[x + 16 * (yd + 4)], iBufferDU[x + 16 * (yd + 5)], \n" +
            "                                iBufferDU[x + 16 * (yd + 6)], iBufferDU[x + 16 * (yd + 7)]  \n" +
            "                            );\n" +
            "                        }\n" +
            "                    }\n" +
            "                    for (int x = 4; x < 12; x++) {\n" +
            "                        for (int yd = d1; yd + 8 <= d2; yd += 4) {\n" +
            "                        // yd is 4 for step size 8\n" +
            "                        // yd is 0, 4, 8 for step size 4\n" +
            "                            ideblockLum( \n" +
            "                                iBufferDV[x + 16 * (yd    )], iBufferDV[x + 16 * (yd + 1)], \n" +
            "                                iBufferDV[x + 16 * (yd + 2)], iBufferDV[x + 16 * (yd + 3)], \n" +
            "                                iBufferDV[x + 16 * (yd + 4)], iBufferDV[x + 16 * (yd + 5)], \n" +
            "                                iBufferDV[x + 16 * (yd + 6)], iBufferDV[x + 16 * (yd + 7)]  \n" +
            "                            );\n" +
            "                        }\n" +
            "                    }\n" +
            "\n" +
            "                    // V edge for Y\n" +
            "                    for (int y = 0; y < 8; y++) {\n" +
            "                        ideblockLum(\n" +
            "                            iBufferDY[    8*y], iBufferDY[1 + 8*y],\n" +
            "                            iBufferDY[2 + 8*y], iBufferDY[3 + 8*y],\n" +
            "                            iBufferDY[4 + 8*y], iBufferDY[5 + 8*y],\n" +
            "                            iBufferDY[6 + 8*y], iBufferDY[7 + 8*y]);\n" +
            "                    }\n" +
            "                    // V edge for Y\n" +
            "                    for (int y = 0; y < 8; y++) {\n" +
            "                        ideblockLum(\n" +
            "                            iBufferDU[    8*y], iBufferDU[1 + 8*y],\n" +
            "                            iBufferDU[2 + 8*y], iBufferDU[3 + 8*y],\n" +
            "                            iBufferDU[4 + 8*y], iBufferDU[5 + 8*y],\n" +
            "                            iBufferDU[6 + 8*y], iBufferDU[7 + 8*y]);\n" +
            "                    }\n" +
            "                    // V edge for Y\n" +
            "                    for (int y = 0; y < 8; y++) {\n" +
            "                        ideblockLum(\n" +
            "                            iBufferDV[    8*y], iBufferDV[1 + 8*y],\n" +
            "                            iBufferDV[2 + 8*y], iBufferDV[3 + 8*y],\n" +
            "                            iBufferDV[4 + 8*y], iBufferDV[5 + 8*y],\n" +
            "                            iBufferDV[6 + 8*y], iBufferDV[7 + 8*y]);\n" +
            "                    }\n" +
            "\n" +
            "                    for (int y = 4; y < 12; y++) {\n" +
            "                        for (int xd = d1; xd + 8 <= d2; xd += 4) {\n" +
            "                        // xd is 4 for step size 8\n" +
            "                        // xd is 0, 4, 8 for step size 4\n" +
            "                            ideblockLum( \n" +
            "                                iBufferDY[xd     + 16 * y], iBufferDY[xd + 1 + 16 * y], \n" +
            "                                iBufferDY[xd + 2 + 16 * y], iBufferDY[xd + 3 + 16 * y], \n" +
            "                                iBufferDY[xd + 4 + 16 * y], iBufferDY[xd + 5 + 16 * y], \n" +
            "                                iBufferDY[xd + 6 + 16 * y], iBufferDY[xd + 7 + 16 * y]  \n" +
            "                            );\n" +
            "                        }\n" +
            "                    }\n" +
            "                    for (int y = 4; y < 12; y++) {\n" +
            "                        for (int xd = d1; xd + 8 <= d2; xd += 4) {\n" +
            "                        // xd is 4 for step size 8\n" +
            "                        // xd is 0, 4, 8 for step size 4\n" +
            "                            ideblockLum( \n" +
            "                                iBufferDU[xd     + 16 * y], iBufferDU[xd + 1 + 16 * y], \n" +
            "                                iBufferDU[xd + 2 + 16 * y], iBufferDU[xd + 3 + 16 * y], \n" +
            "                                iBufferDU[xd + 4 + 16 * y], iBufferDU[xd + 5 + 16 * y], \n" +
            "                                iBufferDU[xd + 6 + 16 * y], iBufferDU[xd + 7 + 16 * y]  \n" +
            "                            );\n" +
            "                        }\n" +
            "                    }\n" +
            "                    for (int y = 4; y < 12; y++) {\n" +
            "                        for (int xd = d1; xd + 8 <= d2; xd += 4) {\n" +
            "                        // xd is 4 for step size 8\n" +
            "                        // xd is 0, 4, 8 for step size 4\n" +
            "                            ideblockLum( \n" +
            "                                iBufferDV[xd     + 16 * y], iBufferDV[xd + 1 + 16 * y], \n" +
            "                                iBufferDV[xd + 2 + 16 * y], iBufferDV[xd + 3 + 16 * y], \n" +
            "                                iBufferDV[xd + 4 + 16 * y], iBufferDV[xd + 5 + 16 * y], \n" +
            "                                iBufferDV[xd + 6 + 16 * y], iBufferDV[xd + 7 + 16 * y]  \n" +
            "                            );\n" +
            "                        }\n" +
            "                    }\n" +
            "\n" +
            "                    // Store Y\n" +
            "                    // Only center region is required\n" +
            "                    for (int x = 4; x < 12; x++) for (int y = 4; y < 12; y++) {\n" +
            "                        float valY = float(iBufferDY[x+16*y]);\n" +
            "                        float originalY = float(iBufferOY[x+16*y]);\n" +
            "                        valY = mix(originalY, valY, fDeblock) / 256.;\n" +
            "                        float valU = float(iBufferDU[x+16*y]);\n" +
            "                        float originalU = float(iBufferOU[x+16*y]);\n" +
            "                        valU = mix(originalU, valU, fDeblock) / 256.;\n" +
            "                        float valV = float(iBufferDV[x+16*y]);\n" +
            "                        float originalV = float(iBufferOV[x+16*y]);\n" +
            "                        valV = mix(originalV, valV, fDeblock) / 256.;\n" +
            "    vec3 rgb = mat3(      1,       1,      1,\n" +
            "    0, -.34414, 1.772,\n" +
            "    1.402, -.71414,      0) * vec3(valY, valU, valV);\n" +
            "                        imageStore(outputTex, ivec2(xc + x - 8, yc + y - 8), \n" +
            "                            vec4(rgb, 0.));\n" +
            "                    }\n" +
            "                } // End for each block\n" +
            "\n" +
            "            } // End 480p if\n" +
            "        } // End main";

    /* Constructor */
    public GlAdaptiveNightvisionES3Filter() {
        // Only the final-pass shaders are handed over here; the compute programs are created in
        // setup, using whatever frame size and deblock setting are current then.
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Must be called before setup for the deblock program to be built. Enabling it later leaves
     * deblockHandle at 0, so setupSuccess returns false.
     */
    public void enableDeblock(boolean mode) {
        this.enableDeblock = mode;
    }

    /**
     * Read on every frame by onDraw and runEnhanceShader, so it can be switched between frames
     * without recompiling.
     */
    public void enableDemoMode(boolean mode) {
        this.demoMode = mode;
    }

    @Override
    protected int getTexture() {
        // Returns the output of the last stage that ran: the deblocked frame when deblocking is
        // on, otherwise the enhanced frame.
        return enableDeblock ? m_nTextureDeblocked : m_nTextureEnhanced;
    }

    @Override
    public void setEnhancementLevel(float saturation) {
        // One value drives three steps: the saturation boost in the final pass, the fContrast mix
        // between original and equalised luma, and the deblock strength (doubled, then clamped to
        // 1). For example, 0.3 takes 30% of the equalised luma and uses a 0.6 deblock blend.
        this.saturation = saturation;
    }

    @Override
    public void setFrameSize(int width, int height) {
        // Only stores the size; the compute shaders keep the dimensions they were compiled with
        // until setup runs again.
        Log.d(TAG, "setFrameSize width = " + width + "  height = " + height);
        this.width = width;
        this.height = height;
    }

    @Override
    public void setup() {
        // The base setup runs first, then the compute programs are built; each compile also
        // generates a fresh output texture id.
        super.setup();
        setupES3filter();
    }

    @Override
    public boolean setupSuccess() {
        // The deblock program counts only when deblocking is enabled; a handle of 0 marks a
        // program that was never created or whose compile or link failed.
        return histogramHandle != 0 && enhanceHandle != 0 && (!enableDeblock || deblockHandle != 0);
    }

    /* Compile and link the compute shaders */
    synchronized void setupES3filter() {
        // A RuntimeException from any compile is logged and not rethrown. The compiles after it
        // are skipped, and setup itself returns normally.
        try {
            compileHistogramShader();
            compileEnhanceShader();
            // Skipped when deblocking is off, so deblockHandle and m_nTextureDeblocked stay 0.
            if (enableDeblock) compileDeblockShader();
        } catch (RuntimeException err) {
            Log.e(TAG, "setupES3filter failed.");
        }
    }

    @Override
    public void onDraw() {
        // Uniforms for the final-pass fragment shader. The boost is s += saturation · 1.2 ·
        // r_factor · s(1 − s), where r_factor runs from 0.6 at red hue up to 1.0 at hue 0.5. For s
        // = 0.5, hue 0.5 and saturation 0.5, this gives 0.5 + 0.5 · 0.3 = 0.65.
        GLES20.glUniform1f(getHandle("saturation"), saturation);
        // A stride of 1 leaves the texture x coordinate unchanged, so the demo split falls at x =
        // 0.5, the horizontal middle.
        GLES20.glUniform1f(getHandle("fStride"), 1.0f);
        // Set to 1 here, so the boost depends only on saturation being above 0 and on the demo
        // split.
        GLES20.glUniform1i(getHandle("enhance"), 1);
        GLES20.glUniform1i(getHandle("demoMode"), demoMode ? 1 : 0);
    }

    @Override
    protected void preDraw(int texName) {
        // Kept in a field because runHistogramShader binds the frame from here.
        this.texName = texName;
        // The stages must run in this order: the histogram stage writes the tile mappings the
        // enhance stage reads, and the enhance output is what the deblock stage samples.
        runHistogramShader();
        runEnhanceShader();
        if (enableDeblock) runDeblockShader();
    }

    /* Run deblock shader */
    void runDeblockShader() {

        EglUtil.checkEglError("run deblock shader 0");
        // Makes the enhance shader's image writes visible before this pass reads them.
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_IMAGE_ACCESS_BARRIER_BIT);
        GLES31.glUseProgram(deblockHandle);

        /* Set all Uniforms */
        int location;
        // The shader uses clamp(2 × fDeblockLevel, 0, 1) as the weight of the filtered values, so
        // a saturation of 0.25 gives a half-and-half blend.
        location = GLES31.glGetUniformLocation(deblockHandle, "fDeblockLevel");
        GLES31.glUniform1f(location, saturation);

        // Unit 4 still holds m_nTextureEnhanced from runEnhanceShader, so this pass reads the
        // enhanced frame.
        location = GLES31.glGetUniformLocation(deblockHandle, "SamplerRGB");
        GLES31.glUniform1i(location, 4);

        EglUtil.checkEglError("run deblock shader 1");

        // Unit 5 is used only to bind the output texture for allocation; the shader writes to it
        // through image binding 5.
        GLES31.glActiveTexture(GLES31.GL_TEXTURE5);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, m_nTextureDeblocked);

        EglUtil.checkEglError("run deblock shader 2");

        // glTexStorage2D gives immutable storage, so only the first call per texture succeeds. On
        // later frames the call raises a GL error, and ignoreGlError is called before the next
        // check.
        GLES31.glTexStorage2D(GLES31.GL_TEXTURE_2D, 1, GLES31.GL_RGBA8, (int)width, (int)height);
        EglUtil.ignoreGlError();
        EglUtil.checkEglError("run deblock shader 3");

        // Binding point 5 matches layout(binding = 5) of outputTex in the deblock shader.
        GLES31.glBindImageTexture(
                5, m_nTextureDeblocked, 0, false, 0, GLES31.GL_WRITE_ONLY, GLES31.GL_RGBA8);

        EglUtil.checkEglError("run deblock shader 4");

        // 16×16 groups of 8×8 invocations give 128×128 invocations, each covering about (W+8)/128
        // by (H+8)/128 pixels, e.g. roughly 10 by 5 or 6 for 1280×720.
        GLES31.glDispatchCompute(16, 16, 1);
        EglUtil.checkEglError("run deblock shader 5");

        // A full barrier, so the final render pass sees the deblocked image.
        GLES31.glMemoryBarrier(GLES31.GL_ALL_BARRIER_BITS);
        EglUtil.checkEglError("run deblock shader 6");
    }

    /* Run enhance shader */
    void runEnhanceShader() {

        EglUtil.checkEglError("run enhance shader 0");
        // Waits for the histogram stage's writes to the mapping texture before this pass fetches
        // from it.
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_IMAGE_ACCESS_BARRIER_BIT
                | GLES31.GL_TEXTURE_FETCH_BARRIER_BIT);
        GLES31.glUseProgram(enhanceHandle);

        /* Set all Uniforms */
        GLES31.glUniform1f(1, saturation);
        // Explicit layout locations of the enhance shader. Location 1, fContrast, was set from
        // saturation just above; 2 is enhance and 3 is demoMode. Location 4, sTexture, reads the
        // input frame on unit 0, and location 5, SamplerH, reads the tile mappings that
        // compileHistogramShader bound to unit 3.
        GLES31.glUniform1i(2, 1);
        GLES31.glUniform1i(3, demoMode ? 1 : 0);
        GLES31.glUniform1i(4, 0);
        GLES31.glUniform1i(5, 3);

        EglUtil.checkEglError("run enhance shader 1");

        // Unit 4 is where the output is allocated, and it stays bound there for the deblock stage
        // to sample.
        GLES31.glActiveTexture(GLES31.GL_TEXTURE4);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, m_nTextureEnhanced);

        EglUtil.checkEglError("run enhance shader 2");

        // As in runDeblockShader, only the first storage call on this texture succeeds; later
        // frames reuse that storage, and the call's error is followed by ignoreGlError.
        GLES31.glTexStorage2D(GLES31.GL_TEXTURE_2D, 1, GLES31.GL_RGBA8, (int)width, (int)height);
        EglUtil.ignoreGlError();
        EglUtil.checkEglError("run enhance shader 3");

        // Binding point 4 matches outputTex in the enhance shader.
        GLES31.glBindImageTexture(
                4, m_nTextureEnhanced, 0, false, 0, GLES31.GL_WRITE_ONLY, GLES31.GL_RGBA8);

        EglUtil.checkEglError("run enhance shader 4");

        // 16×16 groups of 4×4 invocations give 64×64 invocations, each covering a W/64 by H/64
        // rectangle, e.g. 20 by 11 or 12 pixels for 1280×720. The last invocation's upper bound
        // equals the frame size, so the rectangles cover the whole frame.
        GLES31.glDispatchCompute(16, 16, 1);
        EglUtil.checkEglError("run enhance shader 5");

        // Barriers so that the final pass and the deblock stage's texelFetch see the enhanced
        // image.
        GLES31.glMemoryBarrier(GLES31.GL_FRAMEBUFFER_BARRIER_BIT);
        GLES31.glMemoryBarrier(GLES31.GL_VERTEX_ATTRIB_ARRAY_BARRIER_BIT);
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_IMAGE_ACCESS_BARRIER_BIT);
        GLES31.glMemoryBarrier(GLES31.GL_TEXTURE_FETCH_BARRIER_BIT);
        EglUtil.checkEglError("run enhance shader 6");
    }

    /* Run histogram shader */
    private void runHistogramShader() {

        EglUtil.checkEglError("run histogram shader 0");
        // Finishes earlier image accesses before the mapping texture is rewritten.
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_IMAGE_ACCESS_BARRIER_BIT);
        GLES31.glUseProgram(histogramHandle);

        /* Bind the input frame texture to unit 0 */
        GLES31.glActiveTexture(GLES31.GL_TEXTURE0);
        // Input frame on unit 0 with linear filtering and edge clamping; the compute shaders read
        // it with texelFetch, which takes exact texels regardless of filtering.
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, texName);
        GLES31.glTexParameteri(
                GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_LINEAR);
        GLES31.glTexParameteri(
                GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_LINEAR);
        GLES31.glTexParameteri(
                GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_S, GLES31.GL_CLAMP_TO_EDGE);
        GLES31.glTexParameteri(
                GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_T, GLES31.GL_CLAMP_TO_EDGE);
        // Location 1 is sTexture in the histogram shader; with this program in use, it is pointed
        // at unit 0.
        GLES20.glUniform1i(1, 0);

        EglUtil.checkEglError("run histogram shader 1");
        EglUtil.checkEglError("run histogram shader 2");

        // One 4×4 group per tile of an 8×8 grid. Each invocation adds 10 to its luma's bin in the
        // group's shared histogram. The first invocation clips bins at 2 × total / 256, spreads
        // the clipped excess evenly and accumulates a CDF. Mapping i goes to texel (i·8 + group x,
        // group y) as v = CDF / last, lifted by v + 0.5·v·(1 − v), e.g. 0.5 becomes 0.625. It is
        // then blended toward identity by clamp((mean luma − 0.2)/0.3, 0, 1), so a mean of 0.35
        // gives a half blend and 0.5 or more leaves luma unchanged.
        GLES31.glDispatchCompute(8, 8, 1);
        // Barriers after the dispatch; the enhance stage adds a texture-fetch barrier before it
        // reads the mappings.
        GLES31.glMemoryBarrier(GLES31.GL_FRAMEBUFFER_BARRIER_BIT);
        GLES31.glMemoryBarrier(GLES31.GL_VERTEX_ATTRIB_ARRAY_BARRIER_BIT);
        GLES31.glMemoryBarrier(GLES31.GL_SHADER_IMAGE_ACCESS_BARRIER_BIT);
        EglUtil.checkEglError("run histogram shader 3");
    }

    /* Activate a texture unit, bind the matching texture and set the sampler uniform */
    void active_bind_set(int handle, String name, int texid) {
        // Selects the unit, then maps its index to the texture kept for it: 3 gives the tile
        // mappings and 4 the enhanced frame. Any other unit logs an error and returns without
        // binding or setting the uniform.
        GLES31.glActiveTexture(texid);
        int operatorId = texid - GLES31.GL_TEXTURE0;
        int tmpTexName;
        switch (operatorId) {
            case 3: tmpTexName = m_nTextureHistogram; break;
            case 4: tmpTexName = m_nTextureEnhanced; break;
            default: Log.e(TAG, "glError unexpected texid"); return;
        }
        // The chosen texture gets linear filtering and edge clamping before the sampler uniform is
        // set.
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, tmpTexName);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MIN_FILTER, GLES31.GL_LINEAR);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_MAG_FILTER, GLES31.GL_LINEAR);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_S, GLES31.GL_CLAMP_TO_EDGE);
        GLES31.glTexParameteri(GLES31.GL_TEXTURE_2D, GLES31.GL_TEXTURE_WRAP_T, GLES31.GL_CLAMP_TO_EDGE);
        // A location of -1 (name absent or not active) is logged but still passed on; by the GL
        // rules, glUniform1i with location -1 does nothing.
        int loc = GLES31.glGetUniformLocation(handle, name);
        if (loc == -1) Log.e(TAG, "location == -1 for " + name);
        // The sampler uniform receives the unit index, e.g. GL_TEXTURE3 gives 3.
        GLES31.glUniform1i(loc, operatorId);
    }

    /* Compile compute shader and link it into the program */
    boolean compileComputeShader(
            String source, int stage, int shader, int program, String name) {

        // Compile shader
        GLES31.glShaderSource(shader, source);
        // Compiles the source into the given shader object, then attaches and links it into the
        // program; both objects must already exist. It returns false after logging the name on a
        // compile or link failure, and the caller deletes the objects.
        GLES31.glCompileShader(shader);
        int[] param = new int[1];
        // GL_COMPILE_STATUS is 0 on failure; the same one-element array is reused below for the
        // link status.
        GLES31.glGetShaderiv(shader, GLES31.GL_COMPILE_STATUS, IntBuffer.wrap(param));

        // Compile error report
        if (param[0] == 0) {
            Log.e("compileComputeShader", name);
            return false;
        }
        EglUtil.checkEglError("create compute shader 1");

        // Link program
        GLES31.glAttachShader(program, shader);
        // The program holds only this compute shader, so a successful link yields a program ready
        // for glDispatchCompute.
        GLES31.glLinkProgram(program);
        GLES31.glGetProgramiv(program, GLES31.GL_LINK_STATUS, IntBuffer.wrap(param));

        // Link error report
        if (param[0] == 0) {
            Log.e("compileComputeShader", name);
            return false;
        }
        EglUtil.checkEglError("create compute shader 2");

        return true;
    }

    /* Create the enhance output texture and compile the enhance shader */
    private void compileEnhanceShader() throws RuntimeException {

        // Generate Texture
        int[] texName = new int[1];
        // A new texture id is generated on every call and bound on unit 4; its storage is
        // allocated later, by runEnhanceShader.
        GLES31.glGenTextures(1, IntBuffer.wrap(texName));
        m_nTextureEnhanced = texName[0];
        GLES31.glActiveTexture(GLES31.GL_TEXTURE4);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, m_nTextureEnhanced);
        EglUtil.checkEglError("create enhance shader 1");

        // Delete old handle and shader
        if (enhanceHandle != 0) GLES31.glDeleteProgram(enhanceHandle);
        // The previous program and shader are deleted before new ones are created, so repeated
        // setup replaces them.
        if (enhanceShader != 0) GLES31.glDeleteShader(enhanceShader);

        // Generate Program and Shader
        enhanceHandle = GLES31.glCreateProgram();
        enhanceShader = GLES31.glCreateShader(GLES31.GL_COMPUTE_SHADER);
        EglUtil.checkEglError("create enhance shader 2");

        // Shader Source
        String shaderSource = ENHANCE_SHADER;
        // Swaps the uniform declarations for const ints holding the current size, e.g. "const int
        // iTexelWidth = 1280;". replaceFirst reads its first argument as a regular expression, and
        // these patterns contain no special characters.
        shaderSource = shaderSource.replaceFirst("uniform int iTexelWidth;",
                "const int iTexelWidth = " + (int) width + ";");
        shaderSource = shaderSource.replaceFirst("uniform int iTexelHeight;",
                "const int iTexelHeight = " + (int) height + ";");


        // Compile and link shader
        String name = "enhance shader";
        boolean result = compileComputeShader(
                shaderSource, 2, enhanceShader, enhanceHandle, name);
        // On failure both objects are deleted and the handles reset to 0, which setupSuccess then
        // reports.
        if (!result) {
            if (enhanceHandle != 0) GLES31.glDeleteProgram(enhanceHandle);
            if (enhanceShader != 0) GLES31.glDeleteShader(enhanceShader);
            enhanceHandle = 0;
            enhanceShader = 0;
        }
        EglUtil.checkEglError("create enhance shader 3");
    }

    /* Create the histogram output texture and compile the histogram shader */
    private void compileHistogramShader() throws RuntimeException {

        // Generate Texture
        int[] texName = new int[1];
        // Mapping texture: 2048×8 immutable RGBA8 storage, that is, 256 levels × 8 tile columns
        // wide and 8 tile rows high. Only the red channel carries the mapping, quantised to 8
        // bits.
        GLES31.glGenTextures(1, IntBuffer.wrap(texName));
        m_nTextureHistogram = texName[0];
        // Unit 3 keeps this texture bound; the enhance stage reads the mappings from unit 3.
        GLES31.glActiveTexture(GLES31.GL_TEXTURE3);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, m_nTextureHistogram);
        GLES31.glTexStorage2D(GLES31.GL_TEXTURE_2D, 1, GLES31.GL_RGBA8, 2048, 8);
        // Bound as image 3 here, once, to match outputTex binding 3 in the histogram shader;
        // runHistogramShader does not rebind it.
        GLES31.glBindImageTexture(
                3, m_nTextureHistogram, 0, false, 0, GLES31.GL_WRITE_ONLY, GLES31.GL_RGBA8);
        EglUtil.checkEglError("create histogram shader 1");

        // Delete old handle and shader
        if (histogramHandle != 0) GLES31.glDeleteProgram(histogramHandle);
        if (histogramShader != 0) GLES31.glDeleteShader(histogramShader);

        // Generate Program and Shader
        histogramHandle = GLES31.glCreateProgram();
        histogramShader = GLES31.glCreateShader(GLES31.GL_COMPUTE_SHADER);
        EglUtil.checkEglError("create histogram shader 2");

        // Shader Source
        String shaderSource = HISTOGRAM_SHADER.replaceFirst("uniform int iTexelWidth;",
                "const int iTexelWidth = " + (int) width + ";");
        // Frame height and the sample strides are baked in the same way, e.g. "const int
        // iSampleRatioX = 1;".
        shaderSource = shaderSource.replaceFirst("uniform int iTexelHeight;",
                "const int iTexelHeight = " + (int) height + ";");
        shaderSource = shaderSource.replaceFirst("uniform int iSampleRatioX;",
                "const int iSampleRatioX = " + (int) sampleRatioX + ";");
        shaderSource = shaderSource.replaceFirst("uniform int iSampleRatioY;",
                "const int iSampleRatioY = " + (int) sampleRatioY + ";");

        // Compile and link shader
        String name = "histogram shader";
        boolean result = compileComputeShader(
                shaderSource, 2, histogramShader, histogramHandle, name);
        // A failed compile or link deletes both objects and zeroes the handles, so setupSuccess
        // returns false.
        if (!result) {
            if (histogramHandle != 0) GLES31.glDeleteProgram(histogramHandle);
            if (histogramShader != 0) GLES31.glDeleteShader(histogramShader);
            histogramHandle = 0;
            histogramShader = 0;
        }
        // Logs the resulting program id, 0 after a failure.
        Log.i("HISTOGRAM", "program = " + histogramHandle);
        EglUtil.checkEglError("create histogram shader 3");
    }

    /* Create the deblock output texture and compile the deblock shader */
    private void compileDeblockShader() throws RuntimeException {

        // Generate Texture
        int[] texName = new int[1];
        // A new texture on unit 5; its storage is allocated by the first runDeblockShader call.
        GLES31.glGenTextures(1, IntBuffer.wrap(texName));
        m_nTextureDeblocked = texName[0];
        GLES31.glActiveTexture(GLES31.GL_TEXTURE5);
        GLES31.glBindTexture(GLES31.GL_TEXTURE_2D, m_nTextureDeblocked);
        EglUtil.checkEglError("create deblock shader 1");

        // Delete old handle and shader
        if (deblockHandle != 0) GLES31.glDeleteProgram(deblockHandle);
        if (deblockShader != 0) GLES31.glDeleteShader(deblockShader);

        // Generate Program and Shader
        deblockHandle = GLES31.glCreateProgram();
        deblockShader = GLES31.glCreateShader(GLES31.GL_COMPUTE_SHADER);
        EglUtil.checkEglError("create deblock shader 2");

        // Shader Source
        String shaderSource = DEBLOCK_SHADER.replaceFirst("uniform int iTexelWidth;",
                "const int iTexelWidth = " + (int) width + ";");
        // Only the frame size is baked into the deblock shader; the deblock level stays a uniform
        // set on each frame.
        shaderSource = shaderSource.replaceFirst("uniform int iTexelHeight;",
                "const int iTexelHeight = " + (int) height + ";");


        // Compile and link shader
        String name = "deblock shader";
        boolean result = compileComputeShader(
                shaderSource, 2, deblockShader, deblockHandle, name);
        // A failed compile or link deletes both objects and zeroes the handles, which setupSuccess
        // reports while deblocking is enabled.
        if (!result) {
            if (deblockHandle != 0) GLES31.glDeleteProgram(deblockHandle);
            if (deblockShader != 0) GLES31.glDeleteShader(deblockShader);
            deblockHandle = 0;
            deblockShader = 0;
        }
        EglUtil.checkEglError("create deblock shader 3");
    }

    @Override
    public void release() {
        // Deletes the three compute programs and their shaders and resets the handles to 0, so
        // setupSuccess turns false and a later setup starts fresh; the base class then releases
        // its own objects.
        if (enhanceHandle != 0) GLES31.glDeleteProgram(enhanceHandle);
        if (enhanceShader != 0) GLES31.glDeleteShader(enhanceShader);
        enhanceHandle = 0;
        enhanceShader = 0;
        if (histogramHandle != 0) GLES31.glDeleteProgram(histogramHandle);
        if (histogramShader != 0) GLES31.glDeleteShader(histogramShader);
        histogramHandle = 0;
        histogramShader = 0;
        if (deblockHandle != 0) GLES31.glDeleteProgram(deblockHandle);
        if (deblockShader != 0) GLES31.glDeleteShader(deblockShader);
        deblockHandle = 0;
        deblockShader = 0;
        super.release();
    }

}
