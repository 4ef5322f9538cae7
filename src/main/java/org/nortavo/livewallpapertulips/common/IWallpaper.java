package org.nortavo.livewallpapertulips.common;

import android.content.Context;

import com.example.objLoader.TDModel;

/**
 * What a renderer needs from whatever shows it: the wallpaper service or a GL view.
 */
public interface IWallpaper {
    Context getContext();

    int getSurfaceWidth();

    int getSurfaceHeight();

    TDModel getModelTest();
}
