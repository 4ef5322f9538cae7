/*
 * Reuses the Prefs settings screen but inflates the dream settings XML instead.
 */
package org.nortavo.livewallpaperpotusfree;

public class DreamPrefs extends Prefs {

    @Override
    protected int getSettingsResource() {
        return R.xml.dreamsettings;
    }
}
