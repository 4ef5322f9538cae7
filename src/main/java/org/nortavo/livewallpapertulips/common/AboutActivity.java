package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.nortavo.livewallpaperpotusfree.R;

/**
 * Shows the app's name and version. Only a version that is not the full one shows the button to
 * the full version's store page.
 */
public abstract class AboutActivity extends Activity {

    protected abstract Boolean isFullVersion();

    protected abstract String getFullVersionPackageName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_text, getString(R.string.app_name), version));

        View fullVersion = findViewById(R.id.about_full_version);
        if (!isFullVersion()) {
            fullVersion.setVisibility(View.VISIBLE);
            fullVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getFullVersionPackageName())));
                }
            });
        }
    }
}
