/*
 * Drives PotusRenderer directly on the test thread. setUp calls onSurfaceCreated and then
 * onSurfaceChanged at 1080x1920, the order GLSurfaceView uses. Tests then call setters and
 * onDrawFrame and read private state through Host.get. drawFor lets real time pass between frames,
 * so animations driven by elapsed time make progress and are checked within ranges.
 */
package org.nortavo.livewallpaperpotusfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.opengl.Matrix;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    private PotusRenderer renderer;

    @Before
    public void setUp() {
        // The renderer gets the application context and a Wallpaper service built by Robolectric.
        renderer = new PotusRenderer(RuntimeEnvironment.getApplication(), Robolectric.setupService(Wallpaper.class));
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    /**
     * Draws a frame about every 10 ms until the given wall-clock time has passed; the frame count
     * varies between runs.
     */
    private void drawFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            renderer.onDrawFrame(null);
            Thread.sleep(10);
        }
    }

    @Test
    public void drawsEveryQualityBlurredModeAndDirt() throws Exception {
        renderer.setDirt(true);
        for (VisualQuality quality : VisualQuality.values()) {
            renderer.setQuality(quality);
            renderer.onDrawFrame(null);
        }
        renderer.setDirt(false);
        renderer.onDrawFrame(null);
        renderer.setBlurred(true);
        renderer.onDrawFrame(null);
        renderer.setBlurred(false);
        // The last frame runs with the keyguard reported as locked.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        renderer.onDrawFrame(null);
    }

    @Test
    public void tapSendsAParticleThatRisesBackToIdle() throws Exception {
        // Taps the centre of the 1080x1920 surface.
        renderer.tapScreenUp(540, 960);
        renderer.onDrawFrame(null);
        Point3D particle = ((Point3D[]) Host.get(renderer, "particlesTap"))[0];
        // After one frame the first tap particle is expected near y = -2000, within 50.
        assertEquals(-2000, particle.y, 50);
        drawFor(1300);
        assertTrue("crossing from circle to cross", particle.y > -1100 && particle.y < 0);
        drawFor(1500);
        assertTrue(particle.y >= 0);
    }

    @Test
    public void swipeTurnsTheViewWithinThirtyDegrees() throws Exception {
        renderer.setRotation(true);
        // With rotation on, a speed change of 400 and 800 ms of frames are expected to leave the
        // yaw clamped at exactly 30.
        renderer.changeSpeed(400);
        drawFor(800);
        float yaw = Host.get(renderer, "angleYaw");
        assertEquals(30, yaw, 0.001);

        float[] unturned = new float[16];
        // The projection the renderer would build unturned: 41 degrees, aspect 1080/1920, near 70,
        // far 14000. Once turned, the renderer's matrix must differ from it.
        Matrix.perspectiveM(unturned, 0, 41, 1080 / 1920f, 70, 14000);
        assertFalse(java.util.Arrays.equals(unturned, (float[]) Host.get(renderer, "mProjMatrix")));

        renderer.changeSpeed(-400);
        drawFor(1600);
        yaw = Host.get(renderer, "angleYaw");
        // Reversing the impulse swings the yaw negative but never past -30.
        assertTrue(yaw < 0 && yaw >= -30);
    }

    @Test
    public void everySceneDrawsAndAChangeReloadsItsBackground() throws Exception {
        for (int scene = 0; scene < Scenes.SCENES_COUNT; scene++) {
            renderer.setColor(scene);
            renderer.onDrawFrame(null);
        }
        // Creating the surface again after the scene changes is expected to leave only the
        // background of the scene set last in the texture cache.
        renderer.onSurfaceCreated(null, null);
        Map<String, Integer> textures = Host.get(Host.get(renderer, "glLoader"), "cache");
        assertEquals(java.util.Collections.singleton("textures/background4.png"), textures.keySet());
    }

    @Test
    public void missingScreenshotDoesNotStopASceneChange() throws Exception {
        // One past the last scene has no screenshot, yet currentScene must still take the new
        // value.
        renderer.setColor(Scenes.SCENES_COUNT);
        assertEquals(Scenes.SCENES_COUNT, (int) Host.get(renderer, "currentScene"));
    }

    @Test
    public void frameLimitHoldsTheRate() {
        // Under Robolectric the uptime clock only moves when code sleeps through SystemClock. An
        // unchanged value shows the unlimited frame did not wait, and a later value shows the
        // limited one did.
        long before = SystemClock.uptimeMillis();
        renderer.onDrawFrame(null);
        assertEquals(before, SystemClock.uptimeMillis());
        renderer.setLimitFPS(true);
        renderer.onDrawFrame(null);
        assertTrue(SystemClock.uptimeMillis() > before);
    }
}
