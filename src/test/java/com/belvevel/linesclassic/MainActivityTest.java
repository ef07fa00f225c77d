/*
 * Checks under Robolectric that the set-up activity loads its launch page from the packaged assets
 * into its web view, and that the page and the Cordova script ship as assets.
 */
package com.belvevel.linesclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensTheLaunchPageFromTheAppsAssets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView webView = activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // AssetManager.open throws when an asset is absent, so a missing file fails here on the
        // call itself rather than on the null check.
        assertNotNull(activity.getAssets().open("www/index.html"));
        assertNotNull(activity.getAssets().open("www/cordova.js"));
    }
}
