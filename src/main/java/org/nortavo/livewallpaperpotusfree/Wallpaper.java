/*
 * Live wallpaper service whose engine creates a PotusRenderer, configures it from the
 * package-named private preferences, and feeds it touches and setting changes. getRenderer reads
 * every stored setting into a fresh renderer. onTouchEvent records each press, reports releases as
 * taps and turns quick horizontal flicks into speed changes. The gesture detector opens the Prefs
 * activity on a double tap when that option is on. onSharedPreferenceChanged matches the changed
 * key and queues the matching renderer setter through queueEvent instead of calling it directly.
 */
package org.nortavo.livewallpaperpotusfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaper;

public class Wallpaper extends BaseWallpaper {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // The same private file that WallpaperGLSurfaceView opens, so the wallpaper and the dream
        // share one set of settings.
        return new PotusEngine(getSharedPreferences(getPackageName(), MODE_PRIVATE));
    }

    public class PotusEngine extends BaseWallpaper.WallpaperEngine {
        /**
         * Receives every touch event before the swipe logic runs; its listener only reacts to
         * double taps.
         */
        private GestureDetector mGesDetect;

        // swipe detection
        private float prevX;
        private float prevY;
        /**
         * Time of the last ACTION_DOWN in milliseconds, used for the 700 ms swipe window.
         */
        private long lastTouchTime;


    	/**
    	 * Read once in the constructor and refreshed only when the "doubletap" key changes;
    	 * onDoubleTap unboxes it.
    	 */
    	private Boolean bDoubleTap=false;

        @Override
        protected Boolean useAA() {
            return false;
        }

        public PotusEngine(SharedPreferences preferences){
            super(preferences);

            bDoubleTap=Prefs.getDoubleTap(mPreferences);

            // The listener is an inner class, so it reads this engine's current bDoubleTap on
            // every double tap.
            mGesDetect = new GestureDetector(Wallpaper.this.getContext(), new DoubleTapGestureDetector());
        }

        @Override
        protected BaseRenderer getRenderer() {
        	// Every call builds a new renderer and copies in all stored settings. This includes
        	// blurred lock, FPS limit and clouds, which the dream view does not set.
        	PotusRenderer renderer = new PotusRenderer(Wallpaper.this.getApplicationContext(), Wallpaper.this);
        	renderer.setResources(Wallpaper.this.getResources());
            renderer.setAutoRotate(Prefs.getAutoRotate(mPreferences));
            renderer.setSpeed(Prefs.getSpeed(mPreferences));
            renderer.setRotation(Prefs.getRotate(mPreferences));
            renderer.setTerrainHeight(Prefs.getTerrainHeight(mPreferences));
            renderer.setDirt(Prefs.getDirt(mPreferences));
            renderer.setShake(Prefs.getShake(mPreferences));
            renderer.setColor(Prefs.getColor(mPreferences));
            renderer.setQuality(Prefs.getQuality(mPreferences));
            renderer.setBlurred(Prefs.getBlurred(mPreferences));
            renderer.setBlurredLock(Prefs.getBlurredLock(mPreferences));
            renderer.setLimitFPS(Prefs.getLimitFPS(mPreferences));
            renderer.setDrawClouds(Prefs.getClouds(mPreferences));
        	return renderer;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
        		int yPixelOffset) {
        	super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Outside preview, a yOffset of exactly 0 is replaced by 0.5 (0 becomes 0.5, 0.3 stays
            // 0.3), and the x offset is not passed on. In preview, both offsets are pinned to 0.5.
            if (!isPreview()) {
                if (yOffset==0) {
                    renderer.setYOffset(0.5f);
                } else {
                    renderer.setYOffset(yOffset);
                }
            } else {
                renderer.setYOffset(0.5f);
                renderer.setXOffset(0.5f);
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Kept raw so the pointer-up test below can mask out the pointer index bits.
            int action = event.getAction();

            mGesDetect.onTouchEvent(event);

            if( (event.getAction()==MotionEvent.ACTION_DOWN)) {
                prevX = event.getX();
                prevY = event.getY();
                lastTouchTime=System.currentTimeMillis();
            }

            if( (event.getAction()==MotionEvent.ACTION_UP)) {
                ((PotusRenderer)renderer).tapScreenUp(event.getX(), event.getY());

                float dX=event.getX()-prevX;
                float dY=event.getY()-prevY;

                // A swipe needs more than 30 px horizontally, a horizontal-to-vertical ratio above
                // 0.5 and a release within 700 ms of the press. For example, dX=120 and dY=40
                // gives a ratio of 3 and counts; dX=40 and dY=100 gives 0.4 and does not. With
                // dY=0 the float division gives infinity, which passes. The signed dX is passed
                // on, so direction reaches the renderer.
                if (Math.abs(dX)>30 && Math.abs(dX/dY)>0.5f && System.currentTimeMillis()-lastTouchTime<700)
                    ((PotusRenderer)renderer).changeSpeed(dX);
            }


            // Masking catches the release of any extra finger, and getActionIndex picks that
            // finger's coordinates for the tap.
            if ( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP ) {
                final int secondaryIdx = event.getActionIndex();
                ((PotusRenderer)renderer).tapScreenUp(event.getX(secondaryIdx), event.getY(secondaryIdx));
            }

        }

        public class DoubleTapGestureDetector extends
                GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The flag is needed because the activity is started from the service's context
                // rather than from an activity.
                if (bDoubleTap) {
                    Intent intent = new Intent(Wallpaper.this.getContext(), Prefs.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Wallpaper.this.getContext().startActivity(intent);
                }
                // Reports the double tap as consumed whether or not the option is enabled.
                return true;
            }

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {
            // Only the listed keys act; any other key is ignored. Each setter is queued through
            // queueEvent rather than run on the calling thread. "doubletap" and "speed" re-read
            // mPreferences, while the others read the prefs argument.
            if (key.equals("doubletap")) queueEvent(new Runnable() {
                @Override
                public void run() {
                    bDoubleTap=Prefs.getDoubleTap(mPreferences);
                }
            });
            if (key.equals("autorotate")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setAutoRotate(Prefs.getAutoRotate(prefs));
            }});
            if (key.equals("speed")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setSpeed(Prefs.getSpeed(mPreferences));
            }});
            if (key.equals("rotate")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setRotation(Prefs.getRotate(prefs));
            }});
            if (key.equals("terrain_height")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setTerrainHeight(Prefs.getTerrainHeight(prefs));
            }});
            if (key.equals("dirt")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setDirt(Prefs.getDirt(prefs));
            }});
            if (key.equals("shake")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setShake(Prefs.getShake(prefs));
            }});
            if (key.equals("color")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setColor(Prefs.getColor(prefs));
            }});
            if (key.equals("quality")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setQuality(Prefs.getQuality(prefs));
            }});
            if (key.equals("blurred")) queueEvent(new Runnable() {
                public void run() {
                ((PotusRenderer)renderer).setBlurred(Prefs.getBlurred(prefs));
            }});
            if (key.equals("blurred_lock")) queueEvent(new Runnable() {
                public void run() {
                    ((PotusRenderer)renderer).setBlurredLock(Prefs.getBlurredLock(prefs));
            }});
            if (key.equals("limitfps")) queueEvent(new Runnable() {
                public void run() {
                    // Called on the base renderer type without a cast, as in getRenderer.
                    renderer.setLimitFPS(Prefs.getLimitFPS(prefs));
            }});
            if (key.equals("clouds")) queueEvent(new Runnable() {
                public void run() {
                    ((PotusRenderer)renderer).setDrawClouds(Prefs.getClouds(prefs));
                }});
        }
    }

}
