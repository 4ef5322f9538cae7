/*
 * Holds the five fixed colour palettes a scene can use, built once in a static initializer when
 * the class loads. Each entry is an anonymous SceneConfig subclass whose instance initializer sets
 * every colour and then builds a two-colour terrain highlight interpolator from the highlight
 * start and end colours. getScenes hands out the shared array itself, so callers index it from 0
 * to SCENES_COUNT-1 and see one set of objects.
 */
package org.nortavo.livewallpaperpotusfree;

import org.nortavo.livewallpapertulips.common.ColorsInterpolator;
import org.nortavo.livewallpapertulips.common.GLColor;

public class Scenes {
    /**
     * Sizes the array below; adding a sixth scene without raising this makes the static
     * initializer throw ArrayIndexOutOfBoundsException when the class loads.
     */
    public static final int SCENES_COUNT=5;

    /**
     * Static and shared by every caller; filled completely before getScenes can run, because
     * static initialization finishes before any static method is called.
     */
    private static SceneConfig[] scenes=new SceneConfig[SCENES_COUNT];

    static {
        // Each scene is its own anonymous subclass using an instance-initializer block, so the
        // setters run as part of construction.
        scenes[0]=new SceneConfig(){
            {
                setColorHighlightStart(new GLColor(38,142,142));
                // The highlight end uses the float constructor with all components zero. All five
                // scenes do the same, so only the highlight start differs in the interpolator.
                setColorHighlightEnd(new GLColor(0.f,0.f,0.f));
                setColorWireframeStart(new GLColor(38, 240, 252));
                setColorWireframeEnd(new GLColor(0, 220, 102));
                setColorWireframeAberration(new GLColor(22, 66, 148));
                setColorTerrainTint(new GLColor(40, 89, 103));
                setColorClouds1(new GLColor(19, 255, 231));
                setColorClouds2(new GLColor(110, 0, 151));
                setColorCloudAberration1(new GLColor(22, 66, 148));
                setColorCloudAberration2(new GLColor(180, 180, 180));
                // The interpolator is filled by reading the highlight colours back through their
                // getters, so these three lines must stay after the two highlight setters. Moved
                // above them, it would receive whatever the getters held before.
                setInterpolatorTerrainHighlight(new ColorsInterpolator());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightStart());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightEnd());
                // Dust is all zeros in every scene.
                setColorDust(new GLColor(0,0,0));
                setColorParticles(new GLColor(255, 255, 255));
                setColorSkyLines(new GLColor(0,0,0));
            }
        };

        scenes[1]=new SceneConfig(){
            {
                setColorHighlightStart(new GLColor(167, 167, 167));
                setColorHighlightEnd(new GLColor(0.f,0.f,0.f));
                setColorWireframeStart(new GLColor(222, 222, 222));
                setColorWireframeEnd(new GLColor(130, 130, 130));
                setColorWireframeAberration(new GLColor(255, 255, 255));
                setColorTerrainTint(new GLColor(75, 75, 75));
                setColorClouds1(new GLColor(137, 137, 137));
                setColorClouds2(new GLColor(100, 100, 100));
                setColorCloudAberration1(new GLColor(50, 50, 50));
                setColorCloudAberration2(new GLColor(200, 200, 200));
                setInterpolatorTerrainHighlight(new ColorsInterpolator());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightStart());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightEnd());
                setColorDust(new GLColor(0,0,0));
                setColorParticles(new GLColor(255, 255, 255));
                setColorSkyLines(new GLColor(0,0,0));
            }
        };

        // Unlike the other scenes, terrain tint and both cloud colours are all zeros here. This is
        // also the only scene whose sky lines colour is not zero.
        scenes[2]=new SceneConfig(){
            {
                setColorHighlightStart(new GLColor(111, 156, 168));
                setColorHighlightEnd(new GLColor(0.f,0.f,0.f));
                setColorWireframeStart(new GLColor(63, 119, 166));
                setColorWireframeEnd(new GLColor(185, 245, 255));
                setColorWireframeAberration(new GLColor(255, 255, 255));
                setColorTerrainTint(new GLColor(0, 0, 0));
                setColorClouds1(new GLColor(0, 0, 0));
                setColorClouds2(new GLColor(0, 0, 0));
                setColorCloudAberration1(new GLColor(221, 255, 255));
                setColorCloudAberration2(new GLColor(221, 255, 255));
                setInterpolatorTerrainHighlight(new ColorsInterpolator());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightStart());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightEnd());
                setColorDust(new GLColor(0,0,0));
                setColorParticles(new GLColor(214, 247, 255));
                setColorSkyLines(new GLColor(221, 255, 255));
            }
        };

        scenes[3]=new SceneConfig(){
            {
                setColorHighlightStart(new GLColor(51, 122, 61));
                setColorHighlightEnd(new GLColor(0.f,0.f,0.f));
                setColorWireframeStart(new GLColor(90,238, 192));
                setColorWireframeEnd(new GLColor(70, 156, 80));
                setColorWireframeAberration(new GLColor(156, 205, 10));
                setColorTerrainTint(new GLColor(42, 102, 31));
                setColorClouds1(new GLColor(76, 212, 137));
                setColorClouds2(new GLColor(48, 157, 27));
                setColorCloudAberration1(new GLColor(39, 66, 30));
                setColorCloudAberration2(new GLColor(218, 255, 14));
                setInterpolatorTerrainHighlight(new ColorsInterpolator());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightStart());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightEnd());
                setColorDust(new GLColor(0,0,0));
                setColorParticles(new GLColor(147, 229, 148));
                setColorSkyLines(new GLColor(0,0,0));
            }
        };

        scenes[4]=new SceneConfig(){
            {
                setColorHighlightStart(new GLColor(167, 136, 87));
                setColorHighlightEnd(new GLColor(0.f,0.f,0.f));
                setColorWireframeStart(new GLColor(237, 122, 7));
                setColorWireframeEnd(new GLColor(255, 194, 26));
                setColorWireframeAberration(new GLColor(255, 255, 255));
                setColorTerrainTint(new GLColor(110, 55, 0));
                setColorClouds1(new GLColor(206, 147, 0));
                setColorClouds2(new GLColor(98, 50, 12));
                setColorCloudAberration1(new GLColor(30, 30, 30));
                setColorCloudAberration2(new GLColor(218, 255, 14));
                setInterpolatorTerrainHighlight(new ColorsInterpolator());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightStart());
                getInterpolatorTerrainHighlight().addColor(getColorHighlightEnd());
                setColorDust(new GLColor(0,0,0));
                setColorParticles(new GLColor(255, 255, 255));
                setColorSkyLines(new GLColor(0,0,0));
            }
        };
    }

    /**
     * Returns the internal array, not a copy. Replacing an element or changing a config through it
     * changes what every later caller gets.
     */
    public static SceneConfig[] getScenes() {
        return scenes;
    }
}
