/*
 * Defines a GLSL program that colours a surface from a sphere-map texture indexed by a view-space
 * normal bent by a normal map, then darkens it with an ambient-occlusion map read through a second
 * UV set. fillCode supplies both sources, fillUniformsAttributes stores each uniform and attribute
 * location, and the getters hand those handles to the drawing code, which must feed three
 * samplers, two matrices and four vertex streams.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SphericalMapLMShader extends BaseShader implements INormalShader {
	
	/**
	 * Clip-space transform for vertices; view_matrix is kept apart because normals need only the
	 * view rotation.
	 */
	private int view_proj_matrix;
	private int view_matrix;
	private int rm_Vertex;
	private int rm_TexCoord0;
	private int rm_TexCoord1;
	private int rm_Normal;
	private int normalMap;
	private int sphereMap;
	private int aoMap;

	@Override
	protected void fillCode() {
		// Normals are widened with w = 0, so any translation in view_matrix drops out and only its
		// rotation reaches vNormal.
		vertexShaderCode =
				  "precision highp float;\r\n"
				+ "uniform mat4 view_proj_matrix;\r\n"
				+ "uniform mat4 view_matrix;\r\n"
				+ "\r\n"
				+ "attribute vec4 rm_Vertex;\r\n"
				+ "attribute vec2 rm_TexCoord0;\r\n"
				+ "attribute vec2 rm_TexCoord1;\r\n"
				+ "attribute vec3 rm_Normal;\r\n"
				+ "\r\n"
				+ "varying vec3 vNormal;\r\n"
				+ "varying vec2 vTexCoord0;\r\n"
				+ "varying vec2 vTexCoord1;\r\n"
				+ "\r\n"
				+ "void main( void )\r\n"
				+ "{\r\n"
				+ "   //gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\r\n"
				+ "   gl_Position = view_proj_matrix * rm_Vertex;\r\n"
				+ "\r\n"
				+ "   vTexCoord0 = vec2(rm_TexCoord0);\r\n"
				+ "   vTexCoord1 = vec2(rm_TexCoord1);\r\n"
				+ "   //vTexCoord = rm_TexCoord0;\r\n"
				+ "\r\n"
				+ "   vNormal = (view_matrix * vec4(rm_Normal, 0.0)).xyz;\r\n"
				+ "}";
		
		// The normal-map colour is remapped from 0..1 to -1..1 (0.5 gives 0), added to vNormal,
		// normalised and halved, so sphere-map coordinates span -0.5..0.5. The AO value sets the
		// exponent 1/(ao + 0.01): ao 0.49 turns a sphere value of 0.5 into 0.25, ao 1 leaves it
		// nearly unchanged, and the 0.01 keeps the divisor above zero. The normal map's blue
		// channel then scales all four output components.
		fragmentShaderCode =
				 "precision highp float;\r\n"
			   + "uniform sampler2D normalMap;\r\n"
			   + "uniform sampler2D sphereMap;\r\n"
			   + "uniform sampler2D aoMap;\r\n"
			   + "varying vec2 vTexCoord0;\r\n"
			   + "varying vec2 vTexCoord1;\r\n"
			   + "varying vec3 vNormal;\r\n"
			   + "const vec4 SMALL_VALUE = vec4(0.01, 0.01, 0.01, 0.01);\r\n"
			   + "const vec4 VEC4_ONE = vec4(1.0, 1.0, 1.0, 1.0);\r\n"
			   + "\r\n"
			   + "void main()\r\n"
 			   + "{\r\n"
			   + "   vec3 normColor = texture2D(normalMap,vTexCoord0).rgb;\r\n"
			   + "   vec4 aoColor = texture2D(aoMap,vTexCoord1);\r\n"
			   + "   vec3 norm = normColor * 2.0 - 1.0;\r\n"
			   + "   \r\n"
			   + "   vec3 vNormal2 = normalize(\r\n"
			   + "      vNormal\r\n"
			   + "      + norm\r\n"
			   + "   ) * 0.5\r\n"
			   + "   ;\r\n"
			   + "\r\n"
			   + "   vec4 sphereColor = texture2D(sphereMap,\r\n"
			   + "      vec2(vNormal2.x, vNormal2.y));\r\n"
			   + "   sphereColor = pow(sphereColor, VEC4_ONE / (aoColor + SMALL_VALUE));\r\n"
			   + "     \r\n"
			   + "   //gl_FragColor = vec4(vNormal2, 1.0);\r\n"
			   + "   //gl_FragColor = sphereColor;\r\n"
			   + "   gl_FragColor = sphereColor * normColor.b;\r\n"
			   + "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		// Runs the base lookups first; every name passed below has to match an identifier declared
		// in the GLSL strings.
		super.fillUniformsAttributes();
		view_proj_matrix = getUniform("view_proj_matrix");
		view_matrix = getUniform("view_matrix");
		rm_Vertex = getAttrib("rm_Vertex");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		rm_TexCoord1 = getAttrib("rm_TexCoord1");
		rm_Normal = getAttrib("rm_Normal");
		normalMap = getUniform("normalMap");
		sphereMap = getUniform("sphereMap");
		aoMap = getUniform("aoMap");
	}

	@Override
	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getView_matrix() {
		return view_matrix;
	}

	@Override
	public int getRm_Vertex() {
		return rm_Vertex;
	}

	@Override
	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}

	@Override
	public int getRm_Normal() {
		return rm_Normal;
	}

	public int getNormalMap() {
		return normalMap;
	}

	public int getSphereMap() {
		return sphereMap;
	}

	public int getRm_TexCoord1() {
		return rm_TexCoord1;
	}

	public int getAoMap() {
		return aoMap;
	}

}
