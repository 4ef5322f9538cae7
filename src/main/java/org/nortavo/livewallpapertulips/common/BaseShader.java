package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GL program built when the shader is constructed: fillCode sets the two sources, they are
 * compiled and linked into programID, then fillUniformsAttributes looks up the locations. A GL
 * context must be current.
 */
public abstract class BaseShader {
    private static final String TAG = "BaseShader";

    protected String vertexShaderCode;
    protected String fragmentShaderCode;
    protected int programID;

    public BaseShader() {
        fillCode();
        programID = GLES20.glCreateProgram();
        GLES20.glAttachShader(programID, compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
        GLES20.glAttachShader(programID, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
        GLES20.glLinkProgram(programID);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programID, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException(getClass().getSimpleName() + " does not link: " + GLES20.glGetProgramInfoLog(programID));
        }
        fillUniformsAttributes();
    }

    private int compileShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new RuntimeException(getClass().getSimpleName() + " does not compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    protected abstract void fillCode();

    /**
     * Nothing to look up here; subclasses look up their own uniforms and attributes.
     */
    protected void fillUniformsAttributes() {
    }

    protected int getUniform(String name) {
        return GLES20.glGetUniformLocation(programID, name);
    }

    protected int getAttrib(String name) {
        return GLES20.glGetAttribLocation(programID, name);
    }

    public void use() {
        GLES20.glUseProgram(programID);
    }

    /**
     * Logs every pending GL error after op, without stopping the frame.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }
}
