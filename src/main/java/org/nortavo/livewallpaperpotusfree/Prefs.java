/*
 * Shows a settings screen stored in one named shared-preferences file, and gives static readers
 * that turn the stored values into typed settings with fixed defaults. onCreate binds the
 * preference manager to that file before inflating the settings XML, registers itself as a change
 * listener, then sets a layout with an ad banner and starts an ad request. onDestroy removes the
 * listener again. The static getters need no activity instance, so rendering code can read the
 * same keys and defaults from any SharedPreferences it holds. Subclasses change only which
 * settings XML is inflated.
 */
package org.nortavo.livewallpaperpotusfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Prefs extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Banner looked up in initializeAds, so it is null until setContentView has installed the
     * layout that contains R.id.adView.
     */
    private AdView mAdView;

    /**
     * Name of the shared-preferences file this screen writes; the static getters only see those
     * values when given preferences opened under this same name.
     */
    public static final String PREFERENCES = "org.nortavo.livewallpaperpotusfree";

    /**
     * Each OPT_ constant is the stored key, and its _DEF partner is what the matching getter
     * returns when that key has never been written.
     */
    public static final String OPT_ANTIALIASING = "aa";
    private static final boolean OPT_ANTIALIASING_DEF = true;

    public static final String OPT_SHAKE = "shake";
    private static final boolean OPT_SHAKE_DEF = true;

    public static final String OPT_ROTATE = "rotate";
    private static final boolean OPT_ROTATE_DEF = true;

    public static final String OPT_AUTOROTATE = "autorotate";
    private static final boolean OPT_AUTOROTATE_DEF = true;


    public static final String OPT_DOUBLETAP = "doubletap";
    private static final boolean OPT_DOUBLETAP_DEF = false;

    /**
     * Speed, terrain height and color are kept as strings and parsed by their getters, which is
     * why their defaults are strings too.
     */
    public static final String OPT_SPEED = "speed";
    private static final String OPT_SPEED_DEF = "1";

    public static final String OPT_TERRAIN_HEIGHT = "terrain_height";
    private static final String OPT_TERRAIN_HEIGHT_DEF = "1";

    public static final String OPT_BLURRED = "blurred";
    private static final Boolean OPT_BLURRED_DEF = false;

    public static final String OPT_BLURRED_LOCK = "blurred_lock";
    private static final Boolean OPT_BLURRED_LOCK_DEF = true;

    public static final String OPT_CLOUDS = "clouds";
    private static final Boolean OPT_CLOUDS_DEF = true;

    public static final String OPT_LIMIT_FPS = "limitfps";
    private static final Boolean OPT_LIMIT_FPS_DEF = true;

    public static final String OPT_DIRT = "dirt";
    private static final boolean OPT_DIRT_DEF = true;

    public static final String OPT_QUALITY = "quality";
    /**
     * One-letter quality code decoded by getQuality.
     */
    private static final String OPT_QUALITY_DEF = "m";

    public static final String OPT_INTERACTIVE = "dream_interactive";
    private static final boolean OPT_INTERACTIVE_DEF = false;

    public static final String OPT_COLOR = "color";
    private static final String OPT_COLOR_DEF = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede addPreferencesFromResource so the inflated preferences read and write the
        // PREFERENCES file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(PREFERENCES);
        addPreferencesFromResource(getSettingsResource());
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Has to run before initializeAds, which finds the banner view inside this layout.
        setContentView(R.layout.prefs_with_ads);
        initializeAds();
    }

    protected void initializeAds() {
        // The completion callback does nothing, so the ad request below is sent at once rather
        // than after initialization finishes.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so the preferences object stops holding and
        // calling back into a destroyed activity.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Required by the listener interface; changes are not acted on here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    public static boolean getInteractive(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_INTERACTIVE,
                OPT_INTERACTIVE_DEF);
    }

    public static boolean getAntialiasing(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_ANTIALIASING,
                OPT_ANTIALIASING_DEF);
    }

    public static boolean getDoubleTap(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_DOUBLETAP,
                OPT_DOUBLETAP_DEF);
    }
    public static boolean getRotate(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_ROTATE,
                OPT_ROTATE_DEF);
    }

    public static boolean getAutoRotate(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_AUTOROTATE,
                OPT_AUTOROTATE_DEF);
    }

    /**
     * Parses the stored string, e.g. the default "1" gives 1.0f; a stored value that is not a
     * number makes Float.parseFloat throw NumberFormatException.
     */
    public static float getSpeed(SharedPreferences preferences) {
        return Float.parseFloat(preferences.getString(Prefs.OPT_SPEED,
                OPT_SPEED_DEF));
    }

    public static float getTerrainHeight(SharedPreferences preferences) {
        return Float.parseFloat(preferences.getString(Prefs.OPT_TERRAIN_HEIGHT,
                OPT_TERRAIN_HEIGHT_DEF));
    }

    public static boolean getDirt(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_DIRT,
                OPT_DIRT_DEF);
    }

    public static boolean getShake(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_SHAKE,
                OPT_SHAKE_DEF);
    }

    /**
     * Integer.parseInt of the stored string: the default "0" gives 0, and a non-integer value
     * throws NumberFormatException.
     */
    public static int getColor(SharedPreferences preferences) {
        return Integer.parseInt(preferences.getString(Prefs.OPT_COLOR,
                OPT_COLOR_DEF));
    }

    /**
     * Maps codes "h", "m", "l", "o" to High, Medium, Low and Off; any other stored string also
     * yields Medium, the same result as the default "m".
     */
    public static VisualQuality getQuality(SharedPreferences preferences) {
        String opt = preferences.getString(Prefs.OPT_QUALITY,
                OPT_QUALITY_DEF);

        if (opt.equals("h"))
            return VisualQuality.High;
        else if (opt.equals("m"))
            return VisualQuality.Medium;
        else if (opt.equals("l"))
            return VisualQuality.Low;
        else if (opt.equals("o"))
            return VisualQuality.Off;
        else
            return VisualQuality.Medium;
    }

    public static boolean getBlurred(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_BLURRED,
                OPT_BLURRED_DEF);
    }

    public static boolean getBlurredLock(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_BLURRED_LOCK,
                OPT_BLURRED_LOCK_DEF);
    }

    public static boolean getLimitFPS(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_LIMIT_FPS,
                OPT_LIMIT_FPS_DEF);
    }

    public static boolean getClouds(SharedPreferences preferences) {
        return preferences.getBoolean(Prefs.OPT_CLOUDS,
                OPT_CLOUDS_DEF);
    }

    /**
     * Subclasses override this to swap the settings XML; onCreate inflates whatever it returns.
     */
    protected int getSettingsResource() {
        return R.xml.settings;
    }
}
