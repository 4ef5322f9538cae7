/*
 * Tests of Wallpaper's PotusEngine. start() builds the engine from a Robolectric service and
 * attaches it through Host, so isPreview answers. It then runs onCreate with the engine's surface
 * holder and takes the renderer it made. Settings committed before start set the starting state.
 * Settings committed later must reach the running renderer, so those tests poll with Host.waitFor.
 * Touch tests feed MotionEvents to onTouchEvent and read renderer fields, and tearDown destroys
 * the engine.
 */
package org.nortavo.livewallpaperpotusfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.actionlauncher.api.LiveWallpaperSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences = app.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE);
    private Wallpaper.PotusEngine engine;
    private PotusRenderer renderer;

    private void start(boolean preview) throws Exception {
        engine = (Wallpaper.PotusEngine) Robolectric.setupService(Wallpaper.class).onCreateEngine();
        // Attaching must come before onCreate, which may ask isPreview.
        Host.attach(engine, preview);
        engine.onCreate(engine.getSurfaceHolder());
        renderer = Host.get(engine, "renderer");
    }

    @After
    public void tearDown() {
        // engine stays null when a test fails before start.
        if (engine != null) {
            engine.onDestroy();
        }
    }

    private int lastColorSent() {
        // Runs queued main-thread work first, so a broadcast posted there is recorded before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // An empty list makes the index -1, and get throws.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(LiveWallpaperSource.ACTION_COLORS, last.getAction());
        // A missing colour extra reads as 0.
        return last.getIntExtra(LiveWallpaperSource.EXTRA_COLOR, 0);
    }

    @Test
    public void engineStartsWithTheStoredSettings() throws Exception {
        // Colour "3", quality "h", speed "2" and clouds off are expected to map to scene 3, High,
        // 2.0 and false. limitfps is not written, so the expected true comes from the getter's
        // fallback.
        preferences.edit().putString("color", "3").putString("quality", "h").putString("speed", "2")
                .putBoolean("clouds", false).commit();
        start(false);
        List<?> surfaceCallbacks = Host.get(engine.getSurfaceHolder(), "mCallbacks");
        // The first callback on the engine's holder must be a GLSurfaceView, showing the view was
        // hooked to the engine's surface.
        assertTrue(surfaceCallbacks.get(0) instanceof GLSurfaceView);
        assertEquals(3, (int) Host.get(renderer, "currentScene"));
        assertEquals(VisualQuality.High, Host.get(renderer, "visualQuality"));
        assertEquals(2.0f, (float) Host.get(renderer, "speedMultiplier"), 0);
        assertFalse((boolean) Host.get(renderer, "bDrawClouds"));
        assertTrue((boolean) Host.get(renderer, "bLimitFPS"));
    }

    @Test
    public void changedSettingReachesTheRunningRenderer() throws Exception {
        start(false);
        preferences.edit().putString("quality", "o").commit();
        // "o" is expected to map to Off once the change has gone through.
        assertTrue(Host.waitFor(() -> Host.get(renderer, "visualQuality") == VisualQuality.Off));
    }

    @Test
    public void sceneChangeHandsItsScreenshotColourToTheLauncher() throws Exception {
        start(false);
        // The first broadcast carries the colour of the starting scene, and after switching to
        // scene 4 a different colour must follow.
        assertEquals(Color.rgb(38, 240, 252), lastColorSent());
        preferences.edit().putString("color", "4").commit();
        assertTrue(Host.waitFor(() -> lastColorSent() == Color.rgb(237, 122, 7)));
    }

    @Test
    public void tapAndQuickSideSwipeReachTheRenderer() throws Exception {
        start(false);
        // The engine must not carry FLAG_NOT_TOUCHABLE, or it would get no touch events.
        assertEquals(0, (int) Host.get(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        long now = System.currentTimeMillis();
        // A 300 px rightward, 60 px downward swipe in 100 ms is expected to set the tap at the
        // lift-off x of 400 and an impulse of +15.
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 100, 500, now));
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_UP, 400, 560, now + 100));
        assertTrue((boolean) Host.get(renderer, "bTap"));
        assertEquals(400, (float) Host.get(renderer, "tapX"), 0);
        assertEquals(15, (float) Host.get(renderer, "rotationImpulse"), 0);
    }

    @Test
    public void slowOrUpwardSwipeDoesNotTurn() throws Exception {
        start(false);
        // A 60 px swipe that moves 200 px up must not turn the view.
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 100, 500, 0));
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_UP, 160, 300, 100));
        assertEquals(0, (float) Host.get(renderer, "rotationImpulse"), 0);

        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 100, 500, 1000));
        // Real time is kept in step with the 750 ms gap between the event times; a 300 px swipe
        // that slow must not turn the view.
        Thread.sleep(750);
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_UP, 400, 500, 1750));
        assertEquals(0, (float) Host.get(renderer, "rotationImpulse"), 0);
    }

    /**
     * Two 50 ms taps at one point, with 100 ms between the first lift and the second press.
     */
    private void doubleTap(long time) {
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 300, 300, time));
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_UP, 300, 300, time + 50));
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 300, 300, time + 150));
        engine.onTouchEvent(Host.touch(MotionEvent.ACTION_UP, 300, 300, time + 200));
    }

    @Test
    public void doubleTapOpensPrefsOnlyWhileSwitchedOn() throws Exception {
        start(false);
        doubleTap(1000);
        // Double tap is off by default, so nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        preferences.edit().putBoolean("doubletap", true).commit();
        // Waits until the listener has turned bDoubleTap on before the second double tap, which
        // starts at 5000 ms.
        assertTrue(Host.waitFor(() -> (boolean) Host.get(engine, "bDoubleTap")));
        doubleTap(5000);
        assertEquals(Prefs.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offsetsMoveTheViewOnlyOutsidePreview() throws Exception {
        start(false);
        // A yOffset of 0.25 reaches the renderer as is; all-zero offsets are expected to read as
        // 0.5.
        engine.onOffsetsChanged(0, 0.25f, 0, 0, 0, 0);
        assertEquals(0.25f, (float) Host.get(renderer, "yOffset"), 0);
        engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
        assertEquals(0.5f, (float) Host.get(renderer, "yOffset"), 0);
        // Destroys the first engine here, since tearDown only destroys the one in the field.
        engine.onDestroy();

        start(true);
        engine.onOffsetsChanged(0, 0.25f, 0, 0, 0, 0);
        // In preview the offset stays at 0.5.
        assertEquals(0.5f, (float) Host.get(renderer, "yOffset"), 0);
    }
}
