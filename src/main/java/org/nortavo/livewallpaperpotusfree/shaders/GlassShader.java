/*
 * Shades glass with printed dots by reusing the vertex stage and most locations of
 * DirectionalDiffuseNormalSpecularShader, with its own fragment source swapped in. No normal map
 * or specular map is sampled. The base texture's red channel marks dots, and its green channel
 * drives both brightness and highlight strength, with dotColor as the one extra uniform.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

public class GlassShader extends DirectionalDiffuseNormalSpecularShader {

	private int dotColor;

	@Override
	protected void fillCode() {
		// The parent call fills both sources. Only the fragment source is then replaced, so the
		// vertex stage and the varyings it writes stay shared.
		super.fillCode();

		// With a fixed tangent-space normal of (0, 0, 1), the tangent frame reduces to the
		// interpolated Normal. The final blend uses the red channel r. At r = 0 the result is lit
		// glass: diffuse times green, plus specular times specularColor. At r = 1 it is pure
		// dotColor. At r = 0.5 it lies halfway between dotColor and lit glass whose highlight is
		// tinted halfway toward dotColor.
		fragmentShaderCode =
				"precision mediump float;\r\n"
						+ "\r\n"
						+ "uniform vec4 directionalLightDirection;\r\n"
						+ "uniform sampler2D base;\r\n"
						+ "uniform vec4 uDiffuse;\r\n"
						+ "uniform vec4 specularColor;\r\n"
						+ "uniform vec4 ambient;\r\n"
						+ "uniform float shininess;\r\n"
						+ "uniform vec4 dotColor;\r\n"
						+ "\r\n"
						+ "varying vec2 Tex;\r\n"
						+ "varying vec3 Tangent;\r\n"
						+ "varying vec3 Binormal;\r\n"
						+ "varying vec3 Normal;\r\n"
						+ "varying vec3 View;\r\n"
						+ "\r\n"
						+ "void main()\r\n"
						+ "{\r\n"
						+ "   //vec4 colNorm = texture2D( normalMap, Tex );\r\n"
						+ "   //vec4 colNorm = vec4(0.5, 0.5, 1.0, 1.0);\r\n"
						+ "   //vec3 vNormal = colNorm.rgb;\r\n"
						+ "\r\n"
						+ "   vec4 colDiffuse = texture2D(base, Tex);\r\n"
						+ "   //vNormal = 2.0 * vNormal - 1.0;\r\n"
						+ "   vec3 vNormal = vec3(0.0, 0.0, 1.0);\r\n"
						+ "\r\n"
						+ "   mat3 mTangentToWorld;\r\n"
						+ "   mTangentToWorld[0] = Tangent;\r\n"
						+ "   mTangentToWorld[1] = Binormal;\r\n"
						+ "   mTangentToWorld[2] = Normal;   \r\n"
						+ "   vec3 vNormalWorld = normalize( mTangentToWorld * vNormal );\r\n"
						+ "\r\n"
						+ "   vec4 lDirection = directionalLightDirection;\r\n"
						+ "   vec3 dirVector = normalize( lDirection.xyz );\r\n"
						+ "\r\n"
						+ "   //specular calculation\r\n"
						+ "   vec3 vReflect = normalize( 2.0 * dot( vNormalWorld, dirVector) * vNormalWorld - dirVector );\r\n"
						+ "   float dirSpecularWeight = pow( max( 0.0, dot(vReflect, View)), shininess );\r\n"
						+ "   float specular = colDiffuse.g * dirSpecularWeight;\r\n"
						+ "   \r\n"
						+ "   //diffuse calculation\r\n"
						+ "   float dirDiffuseWeightFull = max( dot( vNormalWorld, dirVector ), 0.0 );\r\n"
						+ "   float dirDiffuseWeightHalf = max( 0.5 * dot( vNormalWorld, dirVector ) + 0.5, 0.0 );\r\n"
						+ "   float dirDiffuseWeight = mix( dirDiffuseWeightFull, dirDiffuseWeightHalf, 0.5);\r\n"
						+ "   vec4 diffuse = mix(ambient, uDiffuse, dirDiffuseWeightFull);\r\n"
						+ "   \r\n"
						+ "   float dotCoef = colDiffuse.r;\r\n"
						+ "\r\n"
						+ "   gl_FragColor = \r\n"
						+ "      mix(\r\n"
						+ "         (diffuse * vec4(colDiffuse.g))\r\n"
						+ "         + specular\r\n"
						+ "           * mix(specularColor, dotColor, dotCoef)\r\n"
						+ "      , dotColor, dotCoef);\r\n"
						+ "\r\n"
						+ "      \r\n"
						+ "}\r\n";
	}

	@Override
	protected void fillUniformsAttributes() {
		// This repeats the parent's lookups without normalMap and specularMap, since the
		// replacement fragment source declares neither sampler.
		view_proj_matrix = getUniform("view_proj_matrix");

		rm_Vertex = getAttrib("rm_Vertex");
		rm_TexCoord0 = getAttrib("rm_TexCoord0");
		rm_Tangent = getAttrib("rm_Tangent");
		rm_Normal = getAttrib("rm_Normal");
		rm_Binormal = getAttrib("rm_Binormal");

		base = getUniform("base");

		diffuse = getUniform("uDiffuse");
		specularColor = getUniform("specularColor");

		ambient = getUniform("ambient");

		shininess = getUniform("shininess");
		directionalLightDirection = getUniform("directionalLightDirection");
		matViewInverse = getUniform("matViewInverse");

		// dotColor is declared only in this fragment source, so this is the one location the
		// parent never fills.
		dotColor = getUniform("dotColor");
	}

	public int getDotColor() {
		return dotColor;
	}

}
