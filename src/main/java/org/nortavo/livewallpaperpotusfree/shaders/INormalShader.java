package org.nortavo.livewallpaperpotusfree.shaders;

/**
 * A shader fed position, UV and normal attributes.
 */
public interface INormalShader {
    int getView_proj_matrix();

    int getRm_Vertex();

    int getRm_TexCoord0();

    int getRm_Normal();
}
