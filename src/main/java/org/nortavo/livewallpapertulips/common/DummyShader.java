package org.nortavo.livewallpapertulips.common;

/**
 * Plain textured shader whose handles are public fields.
 */
public class DummyShader extends BaseShader {
    public int maPositionHandle;
    public int maTextureHandle;
    public int muMVPMatrixHandle;

    @Override
    protected void fillCode() {
        vertexShaderCode =
            "uniform mat4 uMVPMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec2 aTextureCoord;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "  gl_Position = uMVPMatrix * aPosition;\n"
                + "  vTextureCoord = aTextureCoord;\n"
                + "}";

        fragmentShaderCode =
            "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        maPositionHandle = getAttrib("aPosition");
        maTextureHandle = getAttrib("aTextureCoord");
        muMVPMatrixHandle = getUniform("uMVPMatrix");
    }
}
