/*
 * Draws a textured surface overlaid with a tiling dirt texture. The vertex stage passes the base
 * coordinates unchanged and also derives shifted, scaled coordinates for the dirt. The fragment
 * stage multiplies the two samples. Because it implements IDiffuseShader, drawing code that
 * handles the four common locations works unchanged, while sDirt, dirtScale and dirtOffset have
 * their own getters.
 */
package org.nortavo.livewallpaperpotusfree.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FilmDirtShader extends BaseShader implements IDiffuseShader {
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int sTexture;
    private int sDirt;
    private int dirtScale;
    private int dirtOffset;

    @Override
    protected void fillCode() {
        // The offset is added before scaling. For example, uv (0.5, 0.5), dirtOffset (0.1, 0.0)
        // and dirtScale (2, 2) give dirt coordinates (1.2, 1.0). The scale therefore also
        // multiplies the offset, and coordinates above 1 depend on the dirt texture's wrap mode.
        vertexShaderCode =
            "uniform mat4 view_proj_matrix;\n"
                + "attribute vec4 rm_Vertex;\n"
                + "attribute vec2 rm_TexCoord0;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying vec2 vTextureCoord2;\n"
                + "uniform vec2 dirtScale;\n"
                + "uniform vec2 dirtOffset;\n"
                + "\n"
                + "void main() {\n"
                + "  gl_Position = view_proj_matrix * rm_Vertex;\n"
                + "  vTextureCoord = rm_TexCoord0;\n"
                + "  vTextureCoord2 = (rm_TexCoord0 + dirtOffset) * dirtScale;\n"
                + "}";

        // The alpha of the product is replaced by the dirt texture's green channel, so
        // transparency follows the dirt texture alone and not the base texture.
        fragmentShaderCode =
            "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "varying vec2 vTextureCoord2;\n"
                + "uniform sampler2D sTexture;\n"
                + "uniform sampler2D sDirt;\n"
                + "\n"
                + "void main() {\n"
                + "  vec4 dirt = texture2D(sDirt, vTextureCoord2);\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord) * dirt;\n"
                + "  gl_FragColor.a = dirt.g;\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");

        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
        sDirt = getUniform("sDirt");
        dirtScale = getUniform("dirtScale");
        dirtOffset = getUniform("dirtOffset");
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

    public int getsDirt() {
        return sDirt;
    }

    public int getDirtScale() {
        return dirtScale;
    }

    public int getDirtOffset() {
        return dirtOffset;
    }

}
