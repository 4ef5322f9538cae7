/*
 * Defines a GLSL program for a lit, textured surface: a detail texture sampled at scaled UVs is
 * multiplied by a lightmap at the original UVs, and a Blinn-style specular highlight from a half
 * vector is added. fillCode supplies the sources, fillUniformsAttributes records the location of
 * all twelve uniforms and attributes, and the getters expose them, some under names required by
 * IDiffuseShader.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class StoneShader extends BaseShader implements IDiffuseShader {
	
	private int rm_Vertex;
	private int rm_Normal;
	private int rm_TexCoord0;
	/**
	 * Light and eye positions are compared directly with the untransformed rm_Vertex.xyz, so
	 * callers must supply them in the same space as the raw vertex positions.
	 */
	private int lightPosition;
	private int vViewPosition;
	private int matViewInverseTranspose;
	private int matViewProjection;
	private int diffuseScale;
	private int specPower;
	private int specColor;
	private int sTexture;
	private int sLM;

	@Override
	protected void fillCode() {
		// vh is the normalised sum of the light and eye directions, computed per vertex and
		// renormalised per fragment. tc1 multiplies the UVs by diffuseScale, so with diffuseScale
		// 4 a 0..1 UV range becomes 0..4 for the detail texture while the lightmap keeps 0..1.
		vertexShaderCode =
			  "attribute vec4 rm_Vertex;\r\n"
			+ "attribute vec4 rm_Normal;\r\n" 
			+ "attribute vec2 rm_TexCoord0;\r\n"
			+ "\r\n" 
			+ "uniform vec3 lightPosition;\r\n" 
			+ "uniform vec4 vViewPosition;\r\n" 
			+ "uniform mat4 matViewInverseTranspose;\r\n"
			+ "uniform mat4 matViewProjection;\r\n" 
			+ "uniform float diffuseScale;\r\n" 
			+ "\r\n" 
			+ "varying vec3 normal;\r\n" 
			+ "varying vec3 vh;\r\n"
			+ "varying vec2 tc0;\r\n" 
			+ "varying vec2 tc1;\r\n" 
			+ "\r\n"
			+ "void main(void)\r\n" 
			+ "{\r\n" 
			+ "   vec3 pos    = rm_Vertex.xyz;\r\n"
			+ "   vec3 lightDir    = normalize( lightPosition - pos );\r\n"
			+ "   vec3 eyeDir = normalize( vViewPosition.xyz - pos );\r\n"
			+ "   vh          = normalize( lightDir + eyeDir );   \r\n" 
			+ "   //normal      = gl_NormalMatrix * gl_Normal.xyz;\r\n"
			+ "   normal = vec3(matViewInverseTranspose * vec4(rm_Normal.xyz, 1.0));\r\n" 
			+ "\r\n"
			+ "   gl_Position = matViewProjection * rm_Vertex;\r\n" 
			+ "   //tc0         = gl_MultiTexCoord0.xy;\r\n"
			+ "   //tc1         = gl_MultiTexCoord0.xy * diffuseScale;\r\n" 
			+ "   tc0 = rm_TexCoord0;\r\n" 
			+ "   tc1 = rm_TexCoord0 * diffuseScale;\r\n"
			+ "}";
		

		// Specular is max(dot(n, vh), 0) raised to specPower times specColor: a dot of 0.9 with
		// specPower 10 gives about 0.35, and faces turned away from vh contribute nothing. It is
		// added on top of the lit diffuse, so the sum can exceed 1 before output.
		fragmentShaderCode =
		    "precision highp float;\r\n"
		  + "\r\n" 
		  + "uniform float     specPower;\r\n" 
		  + "uniform vec4      specColor;\r\n" 
		  + "uniform sampler2D sTexture;\r\n"
		  + "uniform sampler2D sLM;\r\n" 
		  + "\r\n" 
		  + "varying vec3 normal;\r\n" 
		  + "varying vec3 vh;\r\n"
		  + "varying vec2 tc0;\r\n" 
		  + "varying vec2 tc1;\r\n" 
		  + "\r\n"
		  + "void main(void)\r\n" 
		  + "{\r\n" 
		  + "   vec3 n = normalize( normal );\r\n" 
		  + "   vec4 lightMap = texture2D(sLM, tc0);\r\n" 
		  + "   vec4 diffuse = texture2D(sTexture, tc1) * lightMap;\r\n"  
		  + "   vec4 specular = pow( max( dot( n, normalize( vh ) ), 0.0 ), specPower ) * specColor;\r\n" 
		  + "\r\n"
		  + "   gl_FragColor = diffuse + specular;\r\n" 
		  + "}";

	}

	@Override
	protected void fillUniformsAttributes() {
		rm_Vertex = getAttrib("rm_Vertex");
		rm_Normal = getAttrib("rm_Normal");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		lightPosition = getUniform("lightPosition");
		vViewPosition = getUniform("vViewPosition");
		matViewInverseTranspose= getUniform("matViewInverseTranspose");
		matViewProjection = getUniform("matViewProjection");
		diffuseScale = getUniform("diffuseScale");
		specPower = getUniform("specPower");
		specColor = getUniform("specColor");
		sTexture = getUniform("sTexture");
		sLM = getUniform("sLM");
	}

	@Override
	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getRm_Normal() {
		return rm_Normal;
	}

	@Override
	public int getRm_TexCoord0() {
		return rm_TexCoord0;
	}

	public int getLightPosition() {
		return lightPosition;
	}

	public int getvViewPosition() {
		return vViewPosition;
	}

	public int getMatViewInverseTranspose() {
		return matViewInverseTranspose;
	}

	/**
	 * Satisfies the interface's view-projection getter with the matViewProjection handle, as this
	 * shader names that uniform differently.
	 */
	@Override
	public int getView_proj_matrix() {
		return matViewProjection;
	}

	public int getDiffuseScale() {
		return diffuseScale;
	}

	public int getSpecPower() {
		return specPower;
	}

	public int getSpecColor() {
		return specColor;
	}

	@Override
	public int getSTexture() {
		return sTexture;
	}

	public int getsLM() {
		return sLM;
	}

}
