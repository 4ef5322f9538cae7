/*
 * Tests of the Prefs and DreamPrefs screens and the static Prefs getters. They check the order of
 * the top-level keys on each screen and that Prefs places its ad view directly after the list.
 * They check that clicks and value changes land in the package-named preferences file the getters
 * read. They also check that the defaults stored on opening equal the getters' own fallbacks.
 */
package org.nortavo.livewallpaperpotusfree;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private Application app = RuntimeEnvironment.getApplication();
    /**
     * The file named after the package; both screens are expected to write here, and the getters
     * are called on it.
     */
    private SharedPreferences stored = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Collects only the top-level preferences of the screen, in display order.
     */
    private static List<String> keys(PreferenceActivity activity) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        return keys;
    }

    @Test
    public void prefsListsEverySettingAboveTheAd() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertEquals(Arrays.asList("shake", "rotate", "autorotate", "doubletap", "speed", "terrain_height", "blurred",
                "blurred_lock", "clouds", "limitfps", "dirt", "quality", "color"), keys(prefs));
        ViewGroup layout = (ViewGroup) prefs.getListView().getParent();
        // The ad view must sit in the same parent as the list, one index after it.
        assertEquals(layout.indexOfChild(prefs.getListView()) + 1, layout.indexOfChild(prefs.findViewById(R.id.adView)));
    }

    @Test
    public void changesAreStoredWhereTheWallpaperReads() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        PreferenceScreen screen = prefs.getPreferenceScreen();
        // Clicking the item at the clouds position toggles it as a user tap would; it was shown
        // checked, so it ends unchecked.
        screen.onItemClick(null, null, keys(prefs).indexOf("clouds"), 0);
        ((ListPreference) screen.findPreference("quality")).setValue("l");
        assertFalse(((CheckBoxPreference) screen.findPreference("clouds")).isChecked());
        assertFalse(Prefs.getClouds(stored));
        assertEquals(VisualQuality.Low, Prefs.getQuality(stored));
    }

    @Test
    public void dreamPrefsShowItsOwnListOnTheSameFile() {
        DreamPrefs dreamPrefs = Robolectric.buildActivity(DreamPrefs.class).setup().get();
        assertEquals(Arrays.asList("dream_interactive", "shake", "rotate", "autorotate", "speed", "terrain_height",
                "blurred", "dirt", "quality", "color"), keys(dreamPrefs));
        ((CheckBoxPreference) dreamPrefs.findPreference("dream_interactive")).setChecked(true);
        assertTrue(Prefs.getInteractive(stored));
    }

    /**
     * Opening the screens stores the defaults they show; each must equal the getter's own.
     */
    @Test
    public void shownDefaultsEqualTheGetters() {
        Robolectric.buildActivity(Prefs.class).setup();
        Robolectric.buildActivity(DreamPrefs.class).setup();
        // Nothing writes to this file, so each getter returns its fallback.
        SharedPreferences empty = app.getSharedPreferences("empty", Context.MODE_PRIVATE);
        // Prefs shows 13 keys and DreamPrefs 10, of which 9 are shared. The only new one is
        // dream_interactive, so together the two screens store 13 + 1 = 14 values.
        assertEquals(14, stored.getAll().size());
        assertEquals(Prefs.getShake(empty), Prefs.getShake(stored));
        assertEquals(Prefs.getRotate(empty), Prefs.getRotate(stored));
        assertEquals(Prefs.getAutoRotate(empty), Prefs.getAutoRotate(stored));
        assertEquals(Prefs.getDoubleTap(empty), Prefs.getDoubleTap(stored));
        assertEquals(Prefs.getSpeed(empty), Prefs.getSpeed(stored), 0);
        assertEquals(Prefs.getTerrainHeight(empty), Prefs.getTerrainHeight(stored), 0);
        assertEquals(Prefs.getBlurred(empty), Prefs.getBlurred(stored));
        assertEquals(Prefs.getBlurredLock(empty), Prefs.getBlurredLock(stored));
        assertEquals(Prefs.getClouds(empty), Prefs.getClouds(stored));
        assertEquals(Prefs.getLimitFPS(empty), Prefs.getLimitFPS(stored));
        assertEquals(Prefs.getDirt(empty), Prefs.getDirt(stored));
        assertEquals(Prefs.getQuality(empty), Prefs.getQuality(stored));
        // The stored quality string is pinned as well, not just the enum it maps to.
        assertEquals(stored.getString("quality", null), "m");
        assertEquals(Prefs.getColor(empty), Prefs.getColor(stored));
        assertEquals(Prefs.getInteractive(empty), Prefs.getInteractive(stored));
    }
}
