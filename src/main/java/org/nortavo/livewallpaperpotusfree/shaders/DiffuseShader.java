/*
 * Renders textured geometry without lighting. Positions go through view_proj_matrix, texture
 * coordinates pass to the fragment stage, and each pixel takes the sampled sTexture color, alpha
 * included. The stored locations are exposed through IDiffuseShader, so code written against that
 * interface can draw with this class or with another implementation such as FilmDirtShader.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class DiffuseShader extends BaseShader implements IDiffuseShader {
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int sTexture;

    @Override
    protected void fillCode() {
        vertexShaderCode =
            "uniform mat4 view_proj_matrix;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute vec2 rm_TexCoord0;\n"
                + "varying vec2 vTextureCoord;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "  vTextureCoord = rm_TexCoord0;\n"
                + "}";

        fragmentShaderCode =
            "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Locations can only be queried from the program linked from the fillCode sources, so
        // every name here must exactly match a declaration there.
        view_proj_matrix = getUniform("view_proj_matrix");

        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
    }

    @Override
    public int getView_proj_matrix() {
        return view_proj_matrix;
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
    public int getSTexture() {
        return sTexture;
    }

}
