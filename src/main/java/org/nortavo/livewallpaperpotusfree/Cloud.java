package org.nortavo.livewallpaperpotusfree;

import org.nortavo.livewallpapertulips.common.Point3D;

/**
 * One cloud: its position is moved in place by the renderer, the rest stays as built. A fade
 * height of 0 with fading off means the cloud never fades.
 */
public class Cloud {
    private Point3D position;
    private float scale;
    private float speed;
    private float fadeHeight;

    public Cloud(Point3D position, float scale, float speed, float fadeHeight) {
        this.position = position;
        this.scale = scale;
        this.speed = speed;
        this.fadeHeight = fadeHeight;
    }

    public Point3D getPosition() {
        return position;
    }

    public float getScale() {
        return scale;
    }

    public float getSpeed() {
        return speed;
    }

    public float getFadeHeight() {
        return fadeHeight;
    }
}
