/*
 * Opens the license screen and checks three things in order. First it checks the loading dialog
 * the screen shows. Next it checks that the HTML handed to the WebView names each listed notice
 * and the Apache License. Last it checks that back finishes the activity.
 */
package com.quaranor.mac.ipaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void showsTheNoticesAsHtmlWithALoadingDialog() {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Fetching License",
                ((TextView) loading.findViewById(R.id.dialog_loading_txt_message)).getText().toString());

        WebView webView = activity.findViewById(R.id.license_web_view);
        // Reads the data of the last loadDataWithBaseURL call, so HTML loaded any other way would
        // not be seen here.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        for (String notice : new String[]{"AndroidX AppCompat, Fragment and Core", "AndroidX Test Espresso", "LicensesDialog"}) {
            assertTrue(notice, html.contains(notice));
        }
        assertTrue(html.contains("Apache License"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
