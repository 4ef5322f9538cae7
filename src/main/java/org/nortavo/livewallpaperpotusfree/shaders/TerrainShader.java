/*
 * Defines a GLSL program that colours untextured geometry by its clip-space w: a per-vertex blend
 * from color3 at w 0 to color1 at w equal to mixDist, overlaid by a flat color2 band between
 * distance1 and distance2. fillCode supplies the sources and fillUniformsAttributes stores each
 * uniform and attribute location for the getters to return.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class TerrainShader extends BaseShader {
	
	/*
	* to get distance from the camera...
    * (gl_ModelViewProjectionMatrix * gl_Vertex).w
	 */

	private int rm_Vertex;
	private int view_proj_matrix;
	private int color1;
	private int color2;
	private int distance1;
	private int distance2;
	private int color3;
	private int mixDist;
	
	@Override
	protected void fillCode() {
		// With mixDist 100 a vertex at w 25 gets 75% color3 and 25% color1; the clamp holds every
		// vertex beyond mixDist at pure color1.
		vertexShaderCode = 
			"precision highp float;\r\n"
			+"attribute vec4 rm_Vertex;\r\n"
			+"\r\n" 
			+"uniform mat4 view_proj_matrix;\r\n" 
			+"uniform float mixDist;\r\n" 
			+"\r\n"
			+"uniform vec4 color3;\r\n" 
			+"uniform vec4 color1;\r\n" 
			+"\r\n"
			+"varying vec4 vColor;\r\n" 
			+"varying float vDist;\r\n" 
			+"\r\n"
			+"void main( void )\r\n" 
			+"{\r\n"
			+"    gl_Position = view_proj_matrix * rm_Vertex;\r\n"
			+"    vDist = (view_proj_matrix * rm_Vertex).w;\r\n" 
			+"\r\n"
			+"    vColor = mix(color3, color1, clamp(vDist / mixDist, 0.0, 1.0));\r\n"
			+"}";
		
		// step(edge, x) is 1 once x reaches edge, so s is 1 only for distance1 <= vDist <
		// distance2: with 10 and 20, w 15 draws color2 and w 25 keeps vColor. If distance2 is not
		// above distance1, s stays 0 everywhere.
		fragmentShaderCode = 
			"precision highp float;\r\n" 
		    +"\r\n"
		    +"uniform vec4 color2;\r\n" 
		    +"uniform float distance1;\r\n" 
		    +"uniform float distance2;\r\n" 
		    +"\r\n"
		    +"varying vec4 vColor;\r\n" 
		    +"varying float vDist;\r\n" 
		    +"\r\n"
		    +"void main( void )\r\n" 
		    +"{\r\n"
		    +"    float s = step(distance1, vDist)\r\n"  
		    +"      * (1.0 - step(distance2, vDist));\r\n" 
		    +"\r\n"
		    +"    gl_FragColor = mix(vColor, color2, s);\r\n" 
		    +"}";
	}

	@Override
	protected void fillUniformsAttributes() {
		rm_Vertex = getAttrib("rm_Vertex");
		view_proj_matrix = getUniform("view_proj_matrix");
		color1 = getUniform("color1");
		color2 = getUniform("color2");	
		distance1 = getUniform("distance1");
		distance2 = getUniform("distance2");
		color3 = getUniform("color3");
		mixDist = getUniform("mixDist");
	}

	public int getRm_Vertex() {
		return rm_Vertex;
	}

	public int getView_proj_matrix() {
		return view_proj_matrix;
	}

	public int getColor1() {
		return color1;
	}

	public int getColor2() {
		return color2;
	}

	public int getDistance1() {
		return distance1;
	}

	public int getDistance2() {
		return distance2;
	}

	public int getColor3() {
		return color3;
	}

	public int getMixDist() {
		return mixDist;
	}

}
