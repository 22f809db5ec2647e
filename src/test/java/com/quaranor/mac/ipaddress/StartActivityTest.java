/*
 * Exercises the main screen through its real click handlers and callbacks. It covers connection
 * naming, per-second traffic readouts, permission gating of its buttons, the floating speed
 * window, the ad-free purchase flow and the back-button exit path. Tests arrange state with Phone
 * and Robolectric shadows before launch, then either click views or call
 * onRequestPermissionsResult and onPurchasesUpdated directly. They read results from labels,
 * dialogs, toasts and recorded intents. Traffic values advance by setting counters and idling the
 * main looper in whole seconds, which drives the screen's per-second tick.
 */
package com.quaranor.mac.ipaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.mac.ipaddress.deviceinfo.DeviceInfoActivity;
import com.quaranor.mac.ipaddress.notificationsettings.AppSettingsActivity;
import com.quaranor.mac.ipaddress.notificationsettings.StoredPreferencesValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static String text(Object holder, int id) {
        // Only a Dialog or a StartActivity works here; any other holder fails the cast.
        View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((StartActivity) holder).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void playInstall() {
        // Tests flip this installer record on the app's own package to switch on the store-install
        // paths; without it, the ad-free icon stays hidden.
        Phone.app().getPackageManager().setInstallerPackageName(Phone.app().getPackageName(), "com.android.vending");
    }

    private static Purchase purchase(boolean pending, boolean acknowledged) throws Exception {
        // Builds a purchase from JSON carrying the remove-ads product id. The pending flag picks
        // purchaseState 4, otherwise 0, and acknowledged is written as given. These tests hand the
        // purchase straight to onPurchasesUpdated.
        return new Purchase("{\"productId\":\"" + EUGeneralHelper.REMOVE_ADS_PRODUCT_ID + "\",\"purchaseToken\":\"token\","
                + "\"purchaseState\":" + (pending ? 4 : 0) + ",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void connectionNameIsTheSsidOnWifi() {
        Phone.wifi("HomeNetwork");
        // On Wi-Fi the label shows the SSID with its surrounding quotes.
        assertEquals("\"HomeNetwork\"", text(launch(), R.id.start_txt_connection_type));
    }

    @Test
    public void connectionNameIsTheCarrierOffWifi() {
        Phone.mobile("Carrier One");
        // Off Wi-Fi the label falls back to the carrier name from TelephonyManager.
        assertEquals("Carrier One", text(launch(), R.id.start_txt_connection_type));
    }

    @Test
    public void readoutsShowTheBytesOfTheLastSecondInUnits() {
        ShadowTrafficStats.setTotalRxBytes(10_000);
        ShadowTrafficStats.setTotalTxBytes(20_000);
        StartActivity activity = launch();
        // Over one tick, 1536 bytes come in and show as "1.5" " KBs" (1536/1024). Meanwhile 3 MiB
        // go out and show as "3" " MBs". Units therefore step by 1024, and whole values drop the
        // decimal.
        ShadowTrafficStats.setTotalRxBytes(10_000 + 1536);
        ShadowTrafficStats.setTotalTxBytes(20_000 + 3 * 1024 * 1024);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1.5", text(activity, R.id.download_data));
        assertEquals(" KBs", text(activity, R.id.spdtstdownlod));
        assertEquals("3", text(activity, R.id.upload_data));
        assertEquals(" MBs", text(activity, R.id.spdtstupload));

        // A second tick with unchanged counters gives a difference of 0, shown as "0" " bytes".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0", text(activity, R.id.download_data));
        assertEquals(" bytes", text(activity, R.id.spdtstdownlod));
    }

    @Test
    public void destroyedMainScreenStopsItsSecondlyChecks() {
        Phone.wifi("HomeNetwork");
        ShadowTrafficStats.setTotalRxBytes(10_000);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        String shown = text(activity, R.id.download_data);
        // After destroy, the counters grow and the network switches to mobile. Two idle seconds
        // later the label and isWifi are unchanged, so neither the tick nor the connection check
        // runs past destroy.
        controller.pause().stop().destroy();
        ShadowTrafficStats.setTotalRxBytes(10_000 + 2048);
        Phone.mobile("Carrier One");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown, text(activity, R.id.download_data));
        assertTrue(activity.isWifi);
    }

    @Test
    public void deviceWithoutCountersGetsTheAlert() {
        // Only the received-bytes counter is marked unsupported, and that alone is enough for the
        // launch to raise the alert.
        ShadowTrafficStats.setTotalRxBytes(android.net.TrafficStats.UNSUPPORTED);
        launch();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Uh Oh!", shadowOf(alert).getTitle().toString());
    }

    @Test
    public void autoStartCardShowsOnlyForListedMakers() {
        ShadowBuild.setManufacturer("Google");
        assertEquals(View.GONE, launch().findViewById(R.id.start_card_auto_start).getVisibility());

        // The maker check ignores case: lowercase "xiaomi" shows the card, and the dialog message
        // starts with the uppercase "XIAOMI ".
        ShadowBuild.setManufacturer("xiaomi");
        StartActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_card_auto_start).getVisibility());
        activity.findViewById(R.id.start_img_auto_start_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.enable_autostart), text(dialog, R.id.dialog_conform_txt_header));
        assertTrue(text(dialog, R.id.dialog_conform_txt_message).startsWith("XIAOMI "));
    }

    @Test
    public void eachButtonAsksForPermissionAndThenOpensItsScreen() {
        Phone.wifi("HomeNetwork");
        int[] buttons = {R.id.IPaddressbtn, R.id.Connection_type, R.id.DeviceInfo, R.id.Settings_notify_btn};
        Class<?>[] screens = {CheckIPAddressActivity.class, ConnectionTypeActivity.class,
                DeviceInfoActivity.class, AppSettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Location granted in the previous pass stays on the application, so it is denied
            // again before each launch to force the request path.
            shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            StartActivity activity = launch();
            ShadowActivity shadow = shadowOf(activity);
            activity.findViewById(buttons[i]).performClick();
            // Robolectric records a permission request as a started activity with this action,
            // which is why the request is first in the started queue.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

            Phone.grantLocation();
            // The two zeros mean PERMISSION_GRANTED for both requested permissions; the screen
            // then starts the screen the button was waiting for.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
            Intent started = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == ConnectionTypeActivity.class) {
                // The list_id extra carries the active network's type name, here "WIFI" from
                // Phone.wifi.
                assertEquals("WIFI", started.getStringExtra("list_id"));
            }
        }
        // With the permission held, a click opens the screen at once.
        StartActivity activity = launch();
        activity.findViewById(R.id.IPaddressbtn).performClick();
        assertEquals(CheckIPAddressActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionDeniedForGoodOffersTheAppSettings() {
        StartActivity activity = launch();
        activity.findViewById(R.id.IPaddressbtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The queued request intent is cleared so the null check below sees only what the denial
        // itself starts.
        shadowOf(activity).clearNextStartedActivities();
        // Minus one means PERMISSION_DENIED. The screen starts nothing and shows a confirm dialog,
        // whose yes button opens the app's details page in system settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void connectionButtonToastsWithoutInternet() {
        Phone.grantLocation();
        StartActivity activity = launch();
        ((TextView) activity.findViewById(R.id.start_txt_connection_type)).setText("No Internet Connectivity");
        activity.findViewById(R.id.Connection_type).performClick();
        assertEquals("No Internet Connectivity!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void indicatorWithoutOverlayPermissionAsksAndCancelTurnsItOff() {
        StartActivity activity = launch();
        Switch indicator = activity.findViewById(R.id.indicator_switch);
        // Overlay drawing is not allowed in this test, so once location is granted the screen asks
        // with the "Appear On Top" dialog. Declining turns off both the switch and the stored
        // flag, and no service is started.
        indicator.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Phone.grantLocation();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Appear On Top", text(dialog, R.id.dialog_conform_txt_header));
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(indicator.isChecked());
        assertFalse(StoredPreferencesValue.isFloatingWindowOn());
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    @Test
    public void floatingWindowShowsTheSpeedsAndItsCloseButtonStopsIt() {
        Phone.grantLocation();
        // Overlay permission and location are granted up front, so a single click turns the
        // indicator on and starts FloatingWindow.
        ShadowSettings.setCanDrawOverlays(true);
        StoredPreferencesValue.setup_vis(false);
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        StartActivity activity = launch();
        Switch indicator = activity.findViewById(R.id.indicator_switch);
        indicator.performClick();
        assertTrue(indicator.isChecked());
        assertTrue(StoredPreferencesValue.isFloatingWindowOn());
        Intent started = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(FloatingWindow.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent the screen started, then driven through create and
        // one start command.
        ServiceController<FloatingWindow> service = Robolectric.buildService(FloatingWindow.class, started).create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The floating view is taken as the last view added to the window manager.
        View window = windows.get(windows.size() - 1);
        // In one tick, 2048 bytes down and 512 up give "2" " KBs" for download and show the 2560
        // total bytes as "2.5". With setup_vis(false), only the download row is expected to be
        // visible.
        ShadowTrafficStats.setTotalRxBytes(1000 + 2048);
        ShadowTrafficStats.setTotalTxBytes(1000 + 512);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", ((TextView) window.findViewById(R.id.download_data_floating)).getText().toString());
        assertEquals(" KBs", ((TextView) window.findViewById(R.id.spdtstdownlod_floating)).getText().toString());
        assertEquals("2.5", ((TextView) window.findViewById(R.id.total_data_floating)).getText().toString());
        assertEquals(View.GONE, window.findViewById(R.id.upload_rel).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.download_rel).getVisibility());

        ((Button) window.findViewById(R.id.btn_close)).performClick();
        assertFalse(StoredPreferencesValue.isFloatingWindowOn());
        assertFalse(indicator.isChecked());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Once destroyed, the window's ticks stop.
        service.destroy();
        ShadowTrafficStats.setTotalRxBytes(1000 + 2048 + 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", ((TextView) window.findViewById(R.id.download_data_floating)).getText().toString());
    }

    @Test
    public void indicatorAlreadyOnIsTurnedOff() {
        Phone.grantLocation();
        ShadowSettings.setCanDrawOverlays(true);
        // Both the stored flag and a running FloatingWindow entry are set before launch. With them
        // in place, the switch starts checked and a click stops the service.
        StoredPreferencesValue.setFloatingWindowOn(true);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Phone.app(), FloatingWindow.class);
        shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        StartActivity activity = launch();
        Switch indicator = activity.findViewById(R.id.indicator_switch);
        assertTrue(indicator.isChecked());
        indicator.performClick();
        assertFalse(StoredPreferencesValue.isFloatingWindowOn());
        assertFalse(indicator.isChecked());
        assertEquals(FloatingWindow.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void adFreeIconOnlyForPlayInstallsWithoutThePurchase() {
        // Without the store installer the icon is hidden, with it the icon is visible, and once
        // REMOVE_ADS is saved it is hidden again. Each step relaunches, so the check is made at
        // start.
        assertEquals(View.GONE, launch().findViewById(R.id.img_ad_free).getVisibility());
        playInstall();
        assertEquals(View.VISIBLE, launch().findViewById(R.id.img_ad_free).getVisibility());
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        assertEquals(View.GONE, launch().findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void purchaseAsksBillingWhichAnswersUnpaid() {
        playInstall();
        StartActivity activity = launch();
        activity.findViewById(R.id.img_ad_free).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("In-App Purchase", text(dialog, R.id.dialog_conform_txt_header));
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        // Idling runs whatever the billing call posted; afterwards the purchase is still not
        // granted and the icon stays.
        ShadowLooper.idleMainLooper();
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void acknowledgedPurchaseRemovesTheAds() throws Exception {
        playInstall();
        StartActivity activity = launch();
        // An OK result with a purchase that is neither pending nor unacknowledged grants the ad
        // removal and hides both the icon and the ad container.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase(false, true)));
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ad_free).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void itemAlreadyOwnedRemovesTheAds() {
        playInstall();
        StartActivity activity = launch();
        // ITEM_ALREADY_OWNED grants the removal even with a null purchase list.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, activity.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void pendingOrUnacknowledgedPurchasesGrantNothingYet() throws Exception {
        playInstall();
        StartActivity activity = launch();
        // A pending purchase and a completed but unacknowledged one grant nothing. A following
        // USER_CANCELED result with a null list must also pass without effect.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Arrays.asList(purchase(true, false), purchase(false, false)));
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        ShadowLooper.idleMainLooper();
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_ad_free).getVisibility());
    }

    @Test
    public void backOnAPlayInstallOnlineOpensTheExitScreen() {
        playInstall();
        StartActivity activity = launch();
        // A store install while online gets an AlertDialog exit screen; its positive button
        // finishes the activity once the looper runs.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOtherwiseAsksInTheExitDialog() {
        StartActivity activity = launch();
        // Without the store installer, back shows the custom "Exit" dialog, and its no button
        // leaves the activity running.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit", text(dialog, R.id.dialog_conform_txt_header));
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(activity.isFinishing());

        playInstall();
        // Even a store install falls back to the custom dialog when offline; its yes button
        // finishes the activity.
        Phone.offline();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoIconOpensTheInfoScreen() {
        StartActivity activity = launch();
        activity.findViewById(R.id.img_info).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        assertEquals(info.getString(R.string.app_name), ((TextView) info.findViewById(R.id.info_txt_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.info_txt_version)).getText().toString());
    }
}
