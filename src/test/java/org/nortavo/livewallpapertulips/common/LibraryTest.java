/*
 * Tests of the shared helpers against bundled assets. They cover colour interpolation, keyframe
 * blending and normal renormalising in AnimationContainer, ray picking in IntersectionsUtil
 * against the particles plane model, and texture caching in GLLoader.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private Context context = RuntimeEnvironment.getApplication();

    @Test
    public void interpolatorRunsThroughItsColoursAndHoldsTheEnds() {
        ColorsInterpolator interpolator = new ColorsInterpolator();
        interpolator.addColor(new GLColor(0, 0, 0));
        interpolator.addColor(new GLColor(1.0f, 0.5f, 0.0f));
        interpolator.addColor(new GLColor(0.0f, 0.0f, 1.0f));
        // Three colours span 0 to 1. At 0.25, halfway from the first to the second, r is 0.5; at
        // 0.75, halfway from the second to the third, b is 0.5. At 2.0, past the end, the last
        // colour's b of 1 is held.
        assertEquals(0.5f, interpolator.animate(0.25f).r, 1e-6);
        assertEquals(0.5f, interpolator.animate(0.75f).b, 1e-6);
        assertEquals(1.0f, interpolator.animate(2.0f).b, 1e-6);
    }

    @Test
    public void animationBlendsNeighbouringKeyframes() {
        FloatBuffer frames = new ModelContainer(context, "anims/particle_cross", false).getBuffer();
        // The file holds three keyframes of equal size back to back, so each takes a third of the
        // floats.
        int frameSize = frames.capacity() / 3;
        AnimationContainer cross = new AnimationContainer();
        cross.loadKeyframes(context, true, "anims/particle_cross", 3, false);
        // With three keyframes at 0, 0.5 and 1, position 0.75 lies midway between the second and
        // third, so the first float is their average.
        cross.animate(0.75f);
        assertEquals((frames.get(frameSize) + frames.get(2 * frameSize)) / 2, cross.getBuffer().get(0), 1e-3);

        cross.animateWithNormals(0.5f, true);
        FloatBuffer blended = cross.getBuffer();
        // Vertices are 8 floats wide with the normal at offsets 5 to 7; after blending each normal
        // must have unit length.
        for (int i = 5; i < blended.capacity(); i += 8) {
            assertEquals(1.0f, blended.get(i) * blended.get(i) + blended.get(i + 1) * blended.get(i + 1) + blended.get(i + 2) * blended.get(i + 2), 1e-4);
        }
    }

    @Test
    public void tapRayHitsOnlyWhereTheModelIs() {
        FullModel plane = FullModel.loadModel(null, context, "models/particles_plane-verts");
        plane.setModel(new ModelContainer(context, "models/particles_plane-verts.bin", false));
        plane.setNumIndeces(2);
        float[] view = new float[16];
        float[] projection = new float[16];
        // The camera sits at z = 20 and looks along -y with z up. The ray through the centre of
        // the 100x100 screen must hit the plane at z near -2000.
        Matrix.setLookAtM(view, 0, 0, 0, 20, 0, -1, 20, 0, 0, 1);
        Matrix.perspectiveM(projection, 0, 40, 1, 70, 10000);
        IntersectionsUtil util = new IntersectionsUtil();
        util.setmMVPMatrix(view);
        util.setmProjMatrix(projection);
        util.setScreenWidth(100);
        util.setScreenHeight(100);
        assertTrue(util.checkIntersection(plane, 50, 50));
        assertEquals(-2000, util.getIntersectionCoords()[2], 0.1);

        // Looking along +y instead, the same centre ray must miss.
        Matrix.setLookAtM(view, 0, 0, 0, 20, 0, 1, 20, 0, 0, 1);
        assertFalse(util.checkIntersection(plane, 50, 50));
    }

    @Test
    public void cachedTextureIsLoadedOnceUntilTheCacheIsCleared() {
        GLLoader loader = new GLLoader(context);
        // Loading the same path a second time with caching on must add no memory. After clearCache
        // the path loads again, doubling the total.
        loader.loadTextureNonPremultiplied("textures/background0.png", true, false, true);
        long oneTexture = loader.getMemoryUsed();
        loader.loadTextureNonPremultiplied("textures/background0.png", true, false, true);
        assertEquals(oneTexture, loader.getMemoryUsed());
        loader.clearCache();
        loader.loadTextureNonPremultiplied("textures/background0.png", true, false, true);
        assertEquals(2 * oneTexture, loader.getMemoryUsed());
    }
}
