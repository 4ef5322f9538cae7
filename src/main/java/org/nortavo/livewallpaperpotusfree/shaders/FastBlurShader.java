/*
 * Blurs a texture along one direction with three equally weighted taps and scales the result by a
 * brightness factor. The vertex stage builds sample coordinates at minus one offset, zero, and
 * plus one offset from each texture coordinate. The fragment stage averages the three reads.
 * Setting one of TexelOffsetX and TexelOffsetY to zero restricts the blur to the other axis.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FastBlurShader extends BaseShader {

	private int a_position;
	private int a_texCoord;
	
	private int uMVPMatrix;
	
	private int bloomFactor;
	private int sTexture;
	
	private int TexelOffsetX;
	private int TexelOffsetY;

	@Override
	protected void fillCode() {
		vertexShaderCode =
			"uniform highp mat4 uMVPMatrix;\n" 
			+ "varying vec2 TexCoord2; \n" 
			+ "varying vec2 TexCoord1; \n" 
			+ "varying vec2 TexCoord0; \n" 
			+ "uniform float TexelOffsetY; \n" 
			+ "uniform float TexelOffsetX; \n" 
			+ "attribute vec2 a_texCoord; \n" 
			+ "attribute vec4 a_position; \n" 
			+ "void main () \n" 
			+ "{ \n" 
			+ "  gl_Position = uMVPMatrix * a_position; \n" 
			+ "  vec2 tmpvar_1; \n" 
			+ "  tmpvar_1.x = TexelOffsetX; \n" 
			+ "  tmpvar_1.y = TexelOffsetY; \n" 
			+ "  TexCoord0 = (a_texCoord - tmpvar_1); \n" 
			+ "  TexCoord1 = a_texCoord; \n" 
			+ "  TexCoord2 = (a_texCoord + tmpvar_1); \n" 
			+ "} \n";

		// Each tap is weighted 0.333333. With samples of 0.3, 0.6 and 0.9, the average is about
		// 0.6, and a bloomFactor of 1.5 brings it to about 0.9.
		fragmentShaderCode =
			"precision highp float;\n" 
			+ "varying vec2 TexCoord2;\n" 
			+ "varying vec2 TexCoord1;\n" 
			+ "varying vec2 TexCoord0;\n" 
			+ "uniform float bloomFactor;\n" 
			+ "uniform sampler2D sTexture;\n" 
			+ "void main ()\n" 
			+ "{\n" 
			+ "  gl_FragColor.xyz = (((texture2D (sTexture, TexCoord2).xyz * 0.333333) + ((texture2D (sTexture, TexCoord1).xyz * 0.333333) + (texture2D (sTexture, TexCoord0).xyz * 0.333333))) * bloomFactor);\n" 
			+ "} \n";
	}

	@Override
	protected void fillUniformsAttributes() {
		uMVPMatrix = getUniform("uMVPMatrix");

		a_texCoord = getAttrib("a_texCoord");
		a_position = getAttrib("a_position");

		bloomFactor = getUniform("bloomFactor");

		sTexture = getUniform("sTexture");

		// The two offsets are in texture-coordinate units, so a one-texel step on a 512-wide
		// texture is 1/512.
		TexelOffsetX = getUniform("TexelOffsetX");
		TexelOffsetY = getUniform("TexelOffsetY");
	}
	
	public int getuMVPMatrix() {
		return uMVPMatrix;
	}

	public int getA_texCoord() {
		return a_texCoord;
	}

	public int getA_position() {
		return a_position;
	}

	public int getBloomFactor() {
		return bloomFactor;
	}

	public int getsTexture() {
		return sTexture;
	}

	public int getTexelOffsetY() {
		return TexelOffsetY;
	}

	public int getTexelOffsetX() {
		return TexelOffsetX;
	}

}
