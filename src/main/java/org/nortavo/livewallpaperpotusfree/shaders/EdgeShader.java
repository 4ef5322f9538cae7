/*
 * Draws outlines by pushing each vertex outward along its normal and filling the result with a
 * color that depends on distance. The vertex stage does all the work. It scales the push by
 * clip-space w so the outline keeps a steady on-screen thickness, shifts x and z in clip space,
 * and blends color1 toward color2 by distance. The fragment stage writes that color.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class EdgeShader extends BaseShader {

	private int rm_Vertex;
	private int rm_Normal;
	
	private int view_proj_matrix;
	private int uThickness1;
	private int uDepthHack;
	private int color1;
	private int color2;
	private int mixDist;
	private int xOffset;
	
	@Override
	protected void fillCode() {
		// Clip coordinates are later divided by w, so adding xOffset * dist moves x by a fixed
		// xOffset in normalized device units at any distance, while uDepthHack shifts depth by
		// uDepthHack / w. The color blend factor is dist / mixDist clamped to 0..1. With mixDist
		// 100 and dist 25, the result is 75% color1 and 25% color2.
		vertexShaderCode =
			"attribute vec4 rm_Vertex;\r\n" + 
			"attribute vec3 rm_Normal;\r\n" + 
			"\r\n" +
			"uniform mat4 view_proj_matrix;\r\n" + 
			"uniform float uThickness1;\r\n" +
			"uniform float uDepthHack;\r\n" +
			"uniform vec4 color1;\r\n" +
			"uniform vec4 color2;\r\n" +
			"uniform float mixDist;\r\n" +
			"uniform float xOffset;\r\n" +
			"\r\n" +
			"varying vec4 vColor;\r\n" +
			"void main( void )\r\n" +
			"{\r\n" +
			"   vec4 pos = vec4(rm_Vertex.xyz, 1.0);\r\n" +
			"   float dist = (view_proj_matrix * pos).w;\r\n" +
			"   //float dist = length(view_proj_matrix * pos);\r\n" +
			"   vec4 normal = vec4(rm_Normal, 0.0);\r\n" +
			"   //pos.xyz *= dist / 1000.0;\r\n" +
			"   pos += normal * (uThickness1 * dist);\r\n" +
			"   gl_Position = view_proj_matrix * pos;\r\n" +
			"   gl_Position.x += xOffset * dist;\r\n" +
			"   gl_Position.z += uDepthHack;\r\n" +
			"   vColor = mix(color1, color2, clamp(dist / mixDist, 0.0, 1.0));\r\n" +
			"}";

		fragmentShaderCode =
			"precision mediump float;\r\n" + 
			"varying vec4 vColor;" +
			"void main( void )\r\n" +
			"{\r\n" + 
			"    gl_FragColor = vColor;\r\n" +
			"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		rm_Vertex = getAttrib("rm_Vertex");
		rm_Normal = getAttrib("rm_Normal");
		
		view_proj_matrix = getUniform("view_proj_matrix");
		uThickness1 = getUniform("uThickness1");
		uDepthHack = getUniform("uDepthHack");
		color1 = getUniform("color1");
		color2 = getUniform("color2");
		mixDist = getUniform("mixDist");
		xOffset = getUniform("xOffset");
	}
	
	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getRm_Normal() {
		return rm_Normal;
	}

	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getuThickness1() {
		return uThickness1;
	}

	public int getuDepthHack() {
		return uDepthHack;
	}

	public int getColor1() {
		return color1;
	}

	public int getColor2() {
		return color2;
	}

	public int getMixDist() {
		return mixDist;
	}

	public int getxOffset() {
		return xOffset;
	}
	
}
