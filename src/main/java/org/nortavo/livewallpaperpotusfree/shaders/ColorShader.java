/*
 * Draws geometry in a single flat color. The vertex stage transforms each position by
 * view_proj_matrix, and the fragment stage writes the color uniform unchanged. fillCode supplies
 * the GLSL sources, and fillUniformsAttributes stores the three locations that the getters hand to
 * drawing code.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ColorShader extends BaseShader {

	private int view_proj_matrix;
	private int rm_Vertex;
	private int color;

	@Override
	protected void fillCode() {
		vertexShaderCode =
			"uniform highp mat4 view_proj_matrix;\n"
			+ "attribute highp vec4 rm_Vertex;\n"
			+ "void main() {\n"
			+ "  gl_Position = view_proj_matrix * rm_Vertex;\n"
			+ "}\n";

		fragmentShaderCode =
			"precision mediump float;\n"
			+ "uniform vec4 color;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = color;\n"
			+ "}\n";
	}

	@Override
	protected void fillUniformsAttributes() {
		view_proj_matrix = getUniform("view_proj_matrix");

		rm_Vertex = getAttrib("rm_Vertex");

		color = getUniform("color");
	}

	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getColor() {
		return color;
	}

}
