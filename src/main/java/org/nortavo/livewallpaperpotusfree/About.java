/*
 * Adapts the shared about screen for this app: isFullVersion reports true, the full-version
 * package name is empty, and onCreate only defers to the base class.
 */
package org.nortavo.livewallpaperpotusfree;

import android.os.Bundle;

import org.nortavo.livewallpapertulips.common.AboutActivity;

public class About extends AboutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Boolean isFullVersion() {
        return true;
    }

    @Override
    protected String getFullVersionPackageName() {
        return "";
    }
}
