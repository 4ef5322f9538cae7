/*
 * Robolectric tests of the launcher and about screens, each reading what was started from the
 * application's shadow. Main, built through its whole lifecycle, must start the live wallpaper
 * preview naming Wallpaper and then finish. When only the chooser resolves, Main must start the
 * chooser instead. About must show the app name and version and hide the full-version button,
 * while a subclass that reports a lite build shows the button and opens a store page.
 */
package org.nortavo.livewallpaperpotusfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.AboutActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    private Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainOpensThePreviewOfTheWallpaperAndCloses() {
        // setup() drives the activity through create, start and resume, so by the time get()
        // returns onCreate has already started its intent and called finish.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        assertEquals(new ComponentName(app, Wallpaper.class),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainFallsBackToTheChooser() {
        // With checking on, Robolectric throws ActivityNotFoundException for any intent that has
        // no registered resolve info.
        shadowOf(app).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        // Only the chooser is registered, so the preview intent throws and MainActivity's catch
        // branch starts the chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutShowsNameAndVersionAndNoFullVersionButton() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The text is expected to be the app name and the version line, joined by one newline.
        assertEquals(app.getString(R.string.app_name) + "\nVersion 1.0", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.about_full_version).getVisibility());
    }

    /**
     * Reports a lite build and names a full-version package, so the test can check the store link
     * built from that name.
     */
    public static class LiteAbout extends AboutActivity {
        @Override
        protected Boolean isFullVersion() {
            return false;
        }

        @Override
        protected String getFullVersionPackageName() {
            return "org.example.full";
        }
    }

    @Test
    public void notFullVersionOffersTheFullOnesStorePage() {
        View button = Robolectric.buildActivity(LiteAbout.class).setup().get().findViewById(R.id.about_full_version);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The started intent's data is the store details link for the package that
        // getFullVersionPackageName returned.
        assertEquals("market://details?id=org.example.full", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
