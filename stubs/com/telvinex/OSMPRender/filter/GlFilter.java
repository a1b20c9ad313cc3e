// Stand-in for the player SDK: base of the GL video filters: builds the shader program and looks up its handles; nothing draws through it here.
package com.telvinex.OSMPRender.filter;

import android.opengl.GLES20;

import java.util.HashMap;

public class GlFilter {
    private final String mVertexShader;
    private final String mFragmentShader;
    private final HashMap<String, Integer> mHandles = new HashMap<>();
    private int mProgram;

    public GlFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public void setup() {
        release();
        int vertex = compile(GLES20.GL_VERTEX_SHADER, mVertexShader);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, mFragmentShader);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertex);
        GLES20.glAttachShader(mProgram, fragment);
        GLES20.glLinkProgram(mProgram);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public boolean setupSuccess() { return mProgram != 0; }
    public void setEnhancementLevel(float level) { }
    public void setFrameSize(int width, int height) { }

    protected int getTexture() { return 0; }
    protected void preDraw(int texName) { }
    public void onDraw() { }

    protected final int getHandle(String name) {
        Integer handle = mHandles.get(name);
        if (handle == null) {
            int location = GLES20.glGetAttribLocation(mProgram, name);
            handle = location != -1 ? location : GLES20.glGetUniformLocation(mProgram, name);
            mHandles.put(name, handle);
        }
        return handle;
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = 0;
        mHandles.clear();
    }
}
