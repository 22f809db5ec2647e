/*
 * Shows the app's open-source notices: a raw XML resource is parsed into notices, built into an
 * HTML page with a style from a string resource, and loaded into a WebView. A loading dialog opens
 * before the load and closes when the page finishes or when the activity is destroyed.
 * EUGeneralHelper.is_show_open_ad is set false when the screen opens and set true again when back
 * is pressed.
 */
package com.quaranor.mac.ipaddress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notices;

public class LicenseActivity extends Activity {

    protected WebView license_web_view;
    /**
     * Static, so they outlive the instance; onDestroy clears them.
     */
    private static TextView loading_dialog_message;
    private static Dialog loading_dialog;
    String dialog_message = "Fetching License";
    private Integer mRawNoticesId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetView();
    }

    private void SetView() {

        setContentView(R.layout.activity_license);
        EUGeneralHelper.is_show_open_ad = false;
        // Shown before the WebView starts loading, so it stays up until onPageFinished dismisses
        // it.
        ShowLoadingDialog(dialog_message);

        license_web_view = findViewById(R.id.license_web_view);

        license_web_view.setWebViewClient(new MyWebViewClient());
        // Passing true also removes cached files on disk, not just those in memory.
        license_web_view.clearCache(true);

        license_web_view.getSettings().setUseWideViewPort(false);
        license_web_view.getSettings().setLoadWithOverviewMode(true);

        license_web_view.getSettings().setSupportZoom(true);
        license_web_view.getSettings().setBuiltInZoomControls(true);


        GetLicenseText();
    }

    private void GetLicenseText() {

        mRawNoticesId = R.raw.notices;
        final Notices notices = getNotices(this, mRawNoticesId);
        // Asks for short license text and leaves out the notice for the licenses dialog library
        // itself.
        String license_text = LicenseActivity.getLicensesText(this, notices, false, false, getResources().getString(R.string.dialog_custom_licenses_dialog_style_notices));
        // The HTML comes from a string, so no base URL or history URL is given.
        license_web_view.loadDataWithBaseURL(null, license_text, "text/html", "utf-8", null);

    }

    /**
     * Rejects any id that is not a raw resource. This and any parse failure surface as
     * IllegalStateException, which ends onCreate.
     */
    private static Notices getNotices(final Context context, final int rawNoticesId) {
        try {
            final Resources resources = context.getResources();
            if (!"raw".equals(resources.getResourceTypeName(rawNoticesId))) {
                throw new IllegalStateException("not a raw resource");
            }
            return NoticesXmlParser.parse(resources.openRawResource(rawNoticesId));
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String getLicensesText(final Context context, final Notices notices, final boolean showFullLicenseText, final boolean includeOwnDisclaimer, final String style) {
        try {
            if (includeOwnDisclaimer) {
                // Adds to the list inside the given Notices, so the caller's object changes.
                notices.getNotices().add(LicensesDialog.LICENSES_DIALOG_NOTICE);
            }
            return NoticesHtmlBuilder.create(context).setShowFullLicenseText(showFullLicenseText).setNotices(notices).setStyle(style).build();
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open inside this WebView; returning true tells it the load was handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the dialog only when the WebView reports full progress.
            if (license_web_view.getProgress() == 100) {
                DismissLoadingDialog();
            }
        }

    }

    private void ShowLoadingDialog(String dialog_msg) {

        loading_dialog = new Dialog(this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_loading);
        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        loading_dialog_message.setText(dialog_msg);
        loading_dialog.show();
    }

    private void DismissLoadingDialog() {

        // The null and showing checks let both onPageFinished and onDestroy call this without
        // error.
        if (loading_dialog!=null&&loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing before the page is done must not leave the dialog, or this activity, held by
        // the static fields.
        DismissLoadingDialog();
        loading_dialog = null;
        loading_dialog_message = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        // Restores the flag that SetView cleared, before leaving.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }

}
