/*
 * Robolectric tests of WallpaperDreamService. Settings are committed before the service is
 * created, and Host.attach gives it the window a dream normally gets. The test then finds the
 * GLSurfaceView in the content view and reads its renderer's private fields by reflection.
 */
package org.nortavo.livewallpaperpotusfree;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DreamTest {

    private WallpaperDreamService dream(boolean interactive) throws Exception {
        // commit() writes synchronously, so the service sees colour "2" and quality "l" when it is
        // created; the test expects these as scene 2 and Low.
        RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("dream_interactive", interactive).putString("color", "2").putString("quality", "l").commit();
        WallpaperDreamService dream = Robolectric.setupService(WallpaperDreamService.class);
        Host.attach(dream);
        return dream;
    }

    @Test
    public void showsTheWallpaperViewWithTheStoredSettings() throws Exception {
        WallpaperDreamService dream = dream(true);
        assertTrue(dream.isInteractive());
        assertTrue(dream.isFullscreen());
        WallpaperGLSurfaceView view = (WallpaperGLSurfaceView) ((ViewGroup) dream.findViewById(android.R.id.content)).getChildAt(0);
        PotusRenderer renderer = Host.get(view, "renderer");
        assertEquals(2, (int) Host.get(renderer, "currentScene"));
        assertEquals(VisualQuality.Low, Host.get(renderer, "visualQuality"));

        long now = System.currentTimeMillis();
        // A 300 px leftward swipe lasting 100 ms is expected to count as a tap and to give a
        // rotation impulse of -15. A rightward swipe in WallpaperTest gives +15.
        view.onTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 500, 500, now));
        view.onTouchEvent(Host.touch(MotionEvent.ACTION_UP, 200, 520, now + 100));
        assertTrue((boolean) Host.get(renderer, "bTap"));
        assertEquals(-15, (float) Host.get(renderer, "rotationImpulse"), 0);
    }

    @Test
    public void notInteractiveWhenSwitchedOff() throws Exception {
        assertFalse(dream(false).isInteractive());
    }
}
