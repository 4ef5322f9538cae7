/*
 * Defines a GLSL program that colours a surface from a sphere-map texture indexed by a view-space
 * normal perturbed by a normal map, with no occlusion term. fillCode supplies the sources,
 * fillUniformsAttributes records the location of each uniform and attribute, and the getters
 * return those handles for the drawing code to bind two samplers, two matrices and three vertex
 * streams.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class SphericalMapShader extends BaseShader implements INormalShader {
	
	private int view_proj_matrix;
	private int view_matrix;
	private int rm_Vertex;
	private int rm_TexCoord0;
	private int rm_Normal;
	private int normalMap;
	private int sphereMap;

	@Override
	protected void fillCode() {
		// One UV set feeds the normal map; the normal uses w = 0 so translation in view_matrix
		// does not reach it.
		vertexShaderCode =
				  "precision highp float;\r\n"
				+ "uniform mat4 view_proj_matrix;\r\n"
				+ "uniform mat4 view_matrix;\r\n"
				+ "\r\n"
				+ "attribute vec4 rm_Vertex;\r\n"
				+ "attribute vec2 rm_TexCoord0;\r\n"
				+ "attribute vec3 rm_Normal;\r\n"
				+ "\r\n"
				+ "varying vec3 vNormal;\r\n"
				+ "varying vec2 vTexCoord;\r\n"
				+ "\r\n"
				+ "void main( void )\r\n"
				+ "{\r\n"
				+ "   //gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;\r\n"
				+ "   gl_Position = view_proj_matrix * rm_Vertex;\r\n"
				+ "\r\n"
				+ "   vTexCoord = vec2(rm_TexCoord0);\r\n"
				+ "   //vTexCoord = rm_TexCoord0;\r\n"
				+ "\r\n"
				+ "   vNormal = (view_matrix * vec4(rm_Normal, 0.0)).xyz;\r\n"
				+ "}";
		
		// Normal-map colour 0..1 becomes -1..1, is added to vNormal, normalised and halved, giving
		// sphere-map coordinates in -0.5..0.5: a view normal of (1, 0, 0) with a neutral map
		// colour of 0.5 reads the sphere map at (0.5, 0) and, through the blue channel, halves
		// that colour.
		fragmentShaderCode =
				 "precision highp float;\r\n"
			   + "uniform sampler2D normalMap;\r\n"
			   + "uniform sampler2D sphereMap;\r\n"
			   + "varying vec2 vTexCoord;\r\n"
			   + "varying vec3 vNormal;\r\n"
			   + "\r\n"
			   + "void main()\r\n"
 			   + "{\r\n"
			   + "   vec3 normColor = texture2D(normalMap,vTexCoord).rgb;\r\n"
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
			   + "     \r\n"
			   + "   //gl_FragColor = vec4(vNormal2, 1.0);\r\n"
			   + "   //gl_FragColor = sphereColor;\r\n"
			   + "   gl_FragColor = sphereColor * normColor.b;\r\n"
			   + "}";
	}

	@Override
	protected void fillUniformsAttributes() {
		// Calls the base lookups before storing this shader's own; the strings must match the GLSL
		// identifiers above.
		super.fillUniformsAttributes();
		view_proj_matrix = getUniform("view_proj_matrix");
		view_matrix = getUniform("view_matrix");
		rm_Vertex = getAttrib("rm_Vertex");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		rm_Normal = getAttrib("rm_Normal");
		normalMap = getUniform("normalMap");
		sphereMap = getUniform("sphereMap");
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

}
