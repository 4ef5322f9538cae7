/*
 * Defines a GLSL program that paints geometry with a flat colour chosen per vertex by blending
 * color0 toward color1 by a scalar attribute, with no textures or lighting.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class VertexVignetteShader extends BaseShader {
	
	private int view_proj_matrix;
	private int rm_Vertex;
	/**
	 * Holds the location of the attribute the GLSL calls aAO, not rm_AO.
	 */
	private int rm_AO;
	private int color0;
	private int color1;


	@Override
	protected void fillCode() {
		// aAO 0 gives color0, 1 gives color1 and 0.5 an even mix; the result is interpolated
		// across each triangle and written out unchanged.
		vertexShaderCode = 
			    "uniform mat4 view_proj_matrix;\n"
			  + "attribute vec4 rm_Vertex;\n"
			  + "attribute highp float aAO;\n"
			  + "\n"
			  + "uniform vec4 color0;\n"
			  + "uniform vec4 color1;\n"
			  + "varying vec4 vAO;\n"
			  + "void main() {\n"
			  + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
			  + "  vAO = mix(color0, color1, aAO);\n"
			  + "}";
		
		fragmentShaderCode = 
				"precision mediump float;\n"
				+"varying vec4 vAO;\n"
				+"\n"
				+"void main() {\n"
				+"  gl_FragColor = vAO;\n"
				+"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		view_proj_matrix = getUniform("view_proj_matrix");
		rm_Vertex = getAttrib("rm_Vertex");
		rm_AO = getAttrib("aAO");
		color0 = getUniform("color0");
		color1 = getUniform("color1");
	}

	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getRM_AO() {
		return rm_AO;
	}

	public int getColor0() {
		return color0;
	}

	public int getColor1() {
		return color1;
	}

}
