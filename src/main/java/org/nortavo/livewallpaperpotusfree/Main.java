/*
 * Points the shared main activity at this package's Wallpaper class.
 */
package org.nortavo.livewallpaperpotusfree;

import org.nortavo.livewallpapertulips.common.MainActivity;

public class Main extends MainActivity {
    @Override
    protected Class<?> getWallpaperClass() {
        return Wallpaper.class;
    }
}
