package org.nortavo.livewallpaperpotusfree;

import android.content.Context;
import android.service.dreams.DreamService;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import java.lang.reflect.Field;

/**
 * Does the host's part that Robolectric leaves out, and reads the state the app leaves behind.
 */
final class Host {
    private Host() {
    }

    /**
     * Attaches a wallpaper engine as the system would, so isPreview() answers.
     */
    static void attach(WallpaperService.Engine engine, boolean preview) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        set(wrapper, "mIsPreview", preview);
        set(engine, "mIWallpaperEngine", wrapper);
    }

    /**
     * Gives a dream the window the system would, then attaches it.
     */
    static void attach(DreamService dream) throws Exception {
        PhoneWindow window = new PhoneWindow(dream);
        WindowManager windowManager = (WindowManager) dream.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, "dream");
        windowManager.addView(window.getDecorView(), window.getAttributes());
        set(dream, "mWindow", window);
        dream.onAttachedToWindow();
    }

    static MotionEvent touch(int action, float x, float y, long time) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /**
     * Waits up to two seconds, for work queued on a GL thread.
     */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        return condition.call();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) throws Exception {
        return (T) field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
