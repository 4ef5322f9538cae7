/*
 * Draws a textured floor tinted by a color. Positions go through view_proj_matrix, and each pixel
 * is the sTexture sample multiplied by clearColor. Unlike the other shaders here, it queries
 * locations directly through GLES20 on programID and keeps them in public fields with no getters.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FloorShader extends BaseShader {


	public int view_proj_matrix;
	public int rm_Vertex;
	public int aTextureCoord;
	public int clearColor;
	public int sTexture;

	@Override
	protected void fillCode() {
		vertexShaderCode =
			"uniform mat4 view_proj_matrix;\n" +
			"attribute vec4 rm_Vertex;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"\n" +
			"varying vec2 vTextureCoord;\n" +
			"\n" +
			"void main(void)\n" +
			"{\n" +
			"  gl_Position = view_proj_matrix * rm_Vertex;\n" +
			"  vTextureCoord = aTextureCoord;\n" +
			"}";

		// Multiplying by clearColor tints and fades one texture. For example, clearColor (1, 1, 1,
		// 0.5) keeps the texture's rgb and halves its alpha.
		fragmentShaderCode =
			"precision mediump float;\n" +
			"\n" +
			"varying vec2 vTextureCoord;\n" +
			"\n" +
			"uniform vec4 clearColor;\n" +
			"uniform sampler2D sTexture;\n" +
			"\n" +
			"void main(void)\n" +
			"{\n" +
			"  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
			"\n" +
			"  gl_FragColor = clearColor * color;\n" +
			"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		// glGetUniformLocation and glGetAttribLocation return -1 for a name that is not an active
		// variable in the linked program, such as one the GLSL compiler dropped as unused. Each
		// lookup therefore throws a RuntimeException instead of leaving -1 for drawing code.
		view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
		checkGlError("glGetAttribLocation view_proj_matrix");
		if (view_proj_matrix == -1) {
			throw new RuntimeException("Could not get attrib location for view_proj_matrix");
		}

		rm_Vertex = GLES20.glGetAttribLocation(programID, "rm_Vertex");
		checkGlError("glGetAttribLocation rm_Vertex");
		if (rm_Vertex == -1) {
			throw new RuntimeException("Could not get attrib location for rm_Vertex");
		}

		aTextureCoord = GLES20.glGetAttribLocation(programID, "aTextureCoord");
		checkGlError("glGetAttribLocation aTextureCoord");
		if (aTextureCoord == -1) {
			throw new RuntimeException("Could not get attrib location for aTextureCoord");
		}

		sTexture = GLES20.glGetUniformLocation(programID, "sTexture");
		checkGlError("glGetAttribLocation sTexture");
		if (sTexture == -1) {
			throw new RuntimeException("Could not get uniform location for sTexture");
		}

		clearColor = GLES20.glGetUniformLocation(programID, "clearColor");
		checkGlError("glGetAttribLocation clearColor");
		if (clearColor == -1) {
			throw new RuntimeException("Could not get uniform location for clearColor");
		}

	}

}
