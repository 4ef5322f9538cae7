/*
 * Holds the colors a scene is drawn with as a mutable bag of GLColor values plus one
 * ColorsInterpolator for the terrain highlight, each reached through a getter and setter pair. No
 * constructor sets anything, so each getter returns null until its setter has run. Setters store
 * the passed reference without copying it. Fields are declared in several groups among the
 * accessors that use them.
 */
package org.nortavo.livewallpaperpotusfree;

import org.nortavo.livewallpapertulips.common.ColorsInterpolator;
import org.nortavo.livewallpapertulips.common.GLColor;

public class SceneConfig {
    /**
     * Start and end of the highlight pair; the two are set independently and nothing here checks
     * that both are present.
     */
    private GLColor colorHighlightStart;
    private GLColor colorHighlightEnd;

    public GLColor getColorHighlightStart() {
        return colorHighlightStart;
    }

    public void setColorHighlightStart(GLColor colorHighlightStart) {
        this.colorHighlightStart = colorHighlightStart;
    }

    public GLColor getColorHighlightEnd() {
        return colorHighlightEnd;
    }

    public void setColorHighlightEnd(GLColor colorHighlightEnd) {
        this.colorHighlightEnd = colorHighlightEnd;
    }

    public GLColor getColorWireframeStart() {
        return colorWireframeStart;
    }

    public void setColorWireframeStart(GLColor colorWireframeStart) {
        this.colorWireframeStart = colorWireframeStart;
    }

    public GLColor getColorWireframeEnd() {
        return colorWireframeEnd;
    }

    public void setColorWireframeEnd(GLColor colorWireframeEnd) {
        this.colorWireframeEnd = colorWireframeEnd;
    }

    /**
     * Stored apart from the highlight start and end colors; setting those does not rebuild this
     * interpolator, nor the other way round.
     */
    public ColorsInterpolator getInterpolatorTerrainHighlight() {
        return interpolatorTerrainHighlight;
    }

    public void setInterpolatorTerrainHighlight(
            ColorsInterpolator interpolatorTerrainHighlight) {
        this.interpolatorTerrainHighlight = interpolatorTerrainHighlight;
    }

    public GLColor getColorWireframeAberration() {
        return colorWireframeAberration;
    }

    public void setColorWireframeAberration(GLColor colorWireframeAberration) {
        this.colorWireframeAberration = colorWireframeAberration;
    }

    public GLColor getColorTerrainTint() {
        return colorTerrainTint;
    }

    public void setColorTerrainTint(GLColor colorTerrainTint) {
        this.colorTerrainTint = colorTerrainTint;
    }

    /**
     * Backing fields for the wireframe, interpolator, aberration and tint accessors declared above
     * them.
     */
    private GLColor colorWireframeStart;
    private GLColor colorWireframeEnd;
    private ColorsInterpolator interpolatorTerrainHighlight;
    private GLColor colorWireframeAberration;
    private GLColor colorTerrainTint;

    public GLColor getColorClouds1() {
        return colorClouds1;
    }

    public void setColorClouds1(GLColor clouds1) {
        this.colorClouds1 = clouds1;
    }

    public GLColor getColorClouds2() {
        return colorClouds2;
    }

    public void setColorClouds2(GLColor clouds2) {
        this.colorClouds2 = clouds2;
    }

    public GLColor getColorCloudAberration1() {
        return colorCloudAberration1;
    }

    public void setColorCloudAberration1(GLColor cloudAberration1) {
        this.colorCloudAberration1 = cloudAberration1;
    }

    public GLColor getColorCloudAberration2() {
        return colorCloudAberration2;
    }

    public void setColorCloudAberration2(GLColor cloudAberration2) {
        this.colorCloudAberration2 = cloudAberration2;
    }

    /**
     * Clouds and cloud aberration come as numbered pairs, each slot set and read on its own.
     */
    private GLColor colorClouds1;
    private GLColor colorClouds2;
    private GLColor colorCloudAberration1;
    private GLColor colorCloudAberration2;
    private GLColor colorDust;
    private GLColor colorParticles;

    public GLColor getColorDust() {
        return colorDust;
    }

    public void setColorDust(GLColor dust) {
        this.colorDust = dust;
    }

    public GLColor getColorParticles() {
        return colorParticles;
    }

    public void setColorParticles(GLColor colorParticles) {
        this.colorParticles = colorParticles;
    }

    public GLColor getColorSkyLines() {
        return colorSkyLines;
    }

    public void setColorSkyLines(GLColor colorSkyLines) {
        this.colorSkyLines = colorSkyLines;
    }

    /**
     * Backs the sky-line accessors; like every field here it is null until its setter is called.
     */
    private GLColor colorSkyLines;
}
