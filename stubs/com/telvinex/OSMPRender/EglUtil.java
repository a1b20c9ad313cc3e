// Stand-in for the player SDK: EGL/GL error checks for the GL filters.
package com.telvinex.OSMPRender;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

public class EglUtil {
    public static void checkEglError(String operation) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Log.e("EglUtil", operation + ": EGL error 0x" + Integer.toHexString(error));
        }
        for (int gl = GLES20.glGetError(); gl != GLES20.GL_NO_ERROR; gl = GLES20.glGetError()) {
            Log.e("EglUtil", operation + ": GL error 0x" + Integer.toHexString(gl));
        }
    }

    public static void ignoreGlError() {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            // drain
        }
    }
}
