package org.nortavo.livewallpaperpotusfree.shaders;

/**
 * A textured shader: position and UV attributes, the matrix and the texture sampler.
 */
public interface IDiffuseShader {
    int getView_proj_matrix();

    int getRm_Vertex();

    int getRm_TexCoord0();

    int getSTexture();
}
