/*
 * Replacement for com.actionlauncher:action3-api, which the registry does not serve, written from
 * its one caller: it works out a wallpaper bitmap's colour and broadcasts it for a launcher.
 */
package com.actionlauncher.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

public class LiveWallpaperSource {
    /**
     * The broadcast's action; its extras are the sender's package and the colour as an ARGB int.
     */
    public static final String ACTION_COLORS = "com.actionlauncher.api.action.LIVE_WALLPAPER_COLORS";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_COLOR = "color";

    /**
     * Pixels sampled along each side of the bitmap.
     */
    private static final int SAMPLES = 64;

    private Context context;
    private int color;

    private LiveWallpaperSource(Context context) {
        this.context = context;
    }

    public static LiveWallpaperSource with(Context context) {
        return new LiveWallpaperSource(context);
    }

    /**
     * Works out the bitmap's average colour on the calling thread, so the caller may recycle the
     * bitmap as soon as this returns.
     */
    public LiveWallpaperSource setBitmapSynchronous(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("No wallpaper bitmap");
        }
        long r = 0, g = 0, b = 0, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += Math.max(1, bitmap.getHeight() / SAMPLES)) {
            for (int x = 0; x < bitmap.getWidth(); x += Math.max(1, bitmap.getWidth() / SAMPLES)) {
                int pixel = bitmap.getPixel(x, y);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                count++;
            }
        }
        color = Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
        return this;
    }

    /**
     * Publishes the colour.
     */
    public void run() {
        context.sendBroadcast(new Intent(ACTION_COLORS)
                .putExtra(EXTRA_PACKAGE, context.getPackageName())
                .putExtra(EXTRA_COLOR, color));
    }
}
