/*
 * Daydream screen saver that shows the scene full screen in a WallpaperGLSurfaceView, taking its
 * interactive flag from the package-named preferences the wallpaper also reads.
 */
package org.nortavo.livewallpaperpotusfree;

import android.content.SharedPreferences;
import android.service.dreams.DreamService;

public class WallpaperDreamService extends DreamService {
    public WallpaperDreamService() {
        super();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        SharedPreferences mPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        setInteractive(Prefs.getInteractive(mPreferences));
        setFullscreen(true);

        WallpaperGLSurfaceView wv = new WallpaperGLSurfaceView(this);
        setContentView(wv);
    }
}
