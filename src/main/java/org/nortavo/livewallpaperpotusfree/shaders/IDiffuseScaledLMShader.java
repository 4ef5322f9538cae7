package org.nortavo.livewallpaperpotusfree.shaders;

/**
 * A textured, light-mapped shader: a second UV set for the light map.
 */
public interface IDiffuseScaledLMShader {
    int getView_proj_matrix();

    int getRm_Vertex();

    int getRm_TexCoord0();

    int getRm_TexCoord1();
}
