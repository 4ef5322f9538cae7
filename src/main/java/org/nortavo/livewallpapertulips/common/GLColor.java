package org.nortavo.livewallpapertulips.common;

/**
 * RGB colour with each component stored as a 0–1 float, ready for glUniform calls.
 */
public class GLColor {
    public float r;
    public float g;
    public float b;

    /**
     * Components from 0 to 255, scaled to 0–1.
     */
    public GLColor(int r, int g, int b) {
        this(r / 255.0f, g / 255.0f, b / 255.0f);
    }

    /**
     * Components already from 0 to 1.
     */
    public GLColor(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
