package org.nortavo.livewallpapertulips.common;

import java.util.ArrayList;

/**
 * Runs through the added colours in order as t goes from 0 to 1. With two colours, t 0.5 gives
 * their midpoint.
 */
public class ColorsInterpolator {
    private ArrayList<GLColor> colors = new ArrayList<GLColor>();

    public void addColor(GLColor color) {
        colors.add(color);
    }

    /**
     * Returns a new colour, so renderers on several GL threads can share one interpolator. t is
     * held within 0 to 1; at least two colours must have been added.
     */
    public GLColor animate(float t) {
        float position = Math.max(0.0f, Math.min(1.0f, t)) * (colors.size() - 1);
        int index = Math.min((int) position, colors.size() - 2);
        float k = position - index;
        GLColor from = colors.get(index);
        GLColor to = colors.get(index + 1);
        return new GLColor(from.r + (to.r - from.r) * k, from.g + (to.g - from.g) * k, from.b + (to.b - from.b) * k);
    }
}
