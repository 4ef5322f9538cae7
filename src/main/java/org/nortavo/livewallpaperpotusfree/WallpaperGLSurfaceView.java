/*
 * Plain GLSurfaceView host for PotusRenderer outside the wallpaper service, used by the dream
 * service. For IWallpaper it reports the size from the latest surfaceChanged call and no test
 * model. The constructor sets up EGL, copies the stored settings into the renderer once and then
 * attaches it. Nothing listens for later preference changes. Touches get the same tap and swipe
 * handling as the wallpaper engine, without the double-tap shortcut.
 */
package org.nortavo.livewallpaperpotusfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.example.objLoader.TDModel;

import org.nortavo.livewallpapertulips.common.BaseWallpaper;
import org.nortavo.livewallpapertulips.common.IWallpaper;

public class WallpaperGLSurfaceView extends GLSurfaceView implements IWallpaper {
    private PotusRenderer renderer;
    private Context mContext;
    protected SharedPreferences mPreferences;

    private BroadcastReceiver batteryReceiver;
    private IntentFilter filterBattery;

    // swipe detection
    private float prevX;
    private float prevY;
    private long lastTouchTime;

    protected int surfaceWidth;
    protected int surfaceHeight;

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        // Stored after the superclass call; both sizes stay 0 until the first surfaceChanged.
        surfaceHeight=h;
        surfaceWidth=w;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public TDModel getModelTest() {return null;}


    public WallpaperGLSurfaceView(Context context) {
        super(context);
        mContext=context;

        // GLSurfaceView requires the context factory and config chooser to be set before
        // setRenderer, so both must stay above it.
        setEGLContextFactory(new BaseWallpaper.ContextFactory());

        setEGLConfigChooser(new BaseWallpaper.ConfigChooser(5, 6, 5, 0, 16, 0, false));

        renderer = new PotusRenderer(mContext, this);
        // The same private preferences file the wallpaper uses.
        mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Read once. Blurred lock, FPS limit and clouds are not applied in this view.
        renderer.setAutoRotate(Prefs.getAutoRotate(mPreferences));
        renderer.setSpeed(Prefs.getSpeed(mPreferences));
        renderer.setRotation(Prefs.getRotate(mPreferences));
        renderer.setTerrainHeight(Prefs.getTerrainHeight(mPreferences));
        renderer.setDirt(Prefs.getDirt(mPreferences));
        renderer.setShake(Prefs.getShake(mPreferences));
        renderer.setColor(Prefs.getColor(mPreferences));
        renderer.setQuality(Prefs.getQuality(mPreferences));
        renderer.setBlurred(Prefs.getBlurred(mPreferences));
        // Comes last because setRenderer starts the GL thread, which then uses the settings above.
        setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if( (event.getAction()==MotionEvent.ACTION_DOWN)) {
            prevX = event.getX();
            prevY = event.getY();
            lastTouchTime=System.currentTimeMillis();
        }

        if( (event.getAction()==MotionEvent.ACTION_UP)) {
            renderer.tapScreenUp(event.getX(), event.getY());

            float dX=event.getX()-prevX;
            float dY=event.getY()-prevY;

            // Same 30 px, 0.5 ratio and 700 ms swipe test as the wallpaper engine.
            if (Math.abs(dX)>30 && Math.abs(dX/dY)>0.5f && System.currentTimeMillis()-lastTouchTime<700)
                renderer.changeSpeed(dX);
        }


        if ( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP ) {
            final int secondaryIdx = event.getActionIndex();
            renderer.tapScreenUp(event.getX(secondaryIdx), event.getY(secondaryIdx));
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture
        // coming to this view.
        return true;
    }
}
