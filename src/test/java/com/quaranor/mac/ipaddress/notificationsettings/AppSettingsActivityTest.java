/*
 * These Robolectric tests drive AppSettingsActivity through its switches and list dialogs, and one
 * test sends a boot broadcast with no activity at all. After each action a test checks up to three
 * things: the value read back through StoredPreferencesValue, the label on screen, and the service
 * Intent the shadow application recorded. Most tests build a fresh activity with launch(). They
 * call clearStartedServices before the action they check, so that a service started while the
 * activity launched is not mistaken for one started by the click.
 */
package com.quaranor.mac.ipaddress.notificationsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaranor.mac.ipaddress.R;
import com.quaranor.mac.ipaddress.notificationsettings.services.NetworkSpeedService;
import com.rm.rmswitch.RMSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {
    /**
     * Robolectric gives each test a fresh application, so stored preferences and the record of
     * started services begin empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, postCreate, resume and visible. The views are therefore laid
     * out, with their listeners attached, before a test clicks them.
     */
    private static AppSettingsActivity launch() {
        return Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    /**
     * Removes and returns the oldest service start the shadow application recorded, or null when
     * none is left. Each call uses one up, so a test asserts once per action.
     */
    private Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void serviceSwitchWithoutUsageAccessAsksForItAndStaysOff() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The usage stats op is set to ignored for this uid before the click. The activity's usage
        // check then fails, and the test expects a dialog titled "App with usage access" instead
        // of the service coming on.
        shadowOf(appOps).setMode(AppOpsManager.OP_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        AppSettingsActivity activity = launch();
        RMSwitch service = activity.findViewById(R.id.settings_switch_service_on_off);
        // In the RMSwitch stub, performClick ends in toggle(), which flips the switch before it
        // notifies observers. The activity therefore hears this as a flip the user made.
        service.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App with usage access", shadowOf(dialog).getTitle().toString());
        // The switch was already checked when observers heard the click. Finding it unchecked here
        // means the activity turned it back, and the stored flag was never set.
        assertFalse(service.isChecked());
        assertFalse(StoredPreferencesValue.getNotifyIndicatorOnOff(activity));
    }

    @Test
    public void serviceSwitchStartsAndStopsTheIndicator() {
        AppSettingsActivity activity = launch();
        // Clearing here drops anything the activity started during launch, so the next started
        // service is the one caused by this click.
        shadowOf(app).clearStartedServices();
        RMSwitch service = activity.findViewById(R.id.settings_switch_service_on_off);
        service.performClick();
        assertTrue(service.isChecked());
        assertTrue(StoredPreferencesValue.getNotifyIndicatorOnOff(activity));
        assertEquals(activity.getString(R.string.lbl_service_on),
                ((TextView) activity.findViewById(R.id.settings_txt_service_on_off)).getText().toString());
        Intent started = nextStartedService();
        assertEquals(NetworkSpeedService.class.getName(), started.getComponent().getClassName());
        // Feeding the recorded Intent to buildService runs onCreate, then onStartCommand with
        // flags 0 and start id 1. The test expects this to put the service in the foreground with
        // a notification.
        NetworkSpeedService running = Robolectric.buildService(NetworkSpeedService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());

        service.performClick();
        assertFalse(service.isChecked());
        assertFalse(StoredPreferencesValue.getNotifyIndicatorOnOff(activity));
        assertEquals(activity.getString(R.string.lbl_service_off),
                ((TextView) activity.findViewById(R.id.settings_txt_service_on_off)).getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the second click turns the switch off, the manager is expected to hold no
        // notifications at all, not just an updated one.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void eachOptionSwitchStoresItsValueAndRestartsTheService() {
        AppSettingsActivity activity = launch();
        // Each of these six switches is clicked exactly once from a fresh store, so each stored
        // flag ends up as the opposite of its default.
        int[] switches = {R.id.settings_switch_lock_screen_notify_on_off, R.id.settings_switch_hide_when_disconnected,
                R.id.settings_switch_data_usage, R.id.settings_switch_wifi_usage, R.id.settings_switch_setting_button,
                R.id.settings_switch_start_on_boot};
        for (int id : switches) {
            // The clear sits inside the loop so that each non-null start belongs to the switch
            // that was just clicked, not to an earlier one.
            shadowOf(app).clearStartedServices();
            activity.<RMSwitch>findViewById(id).performClick();
            assertNotNull(nextStartedService());
        }
        // One flip each from a fresh store leaves these five flags true, which means all five
        // default to false.
        assertTrue(StoredPreferencesValue.getShowNotificationOnLockScreen(activity));
        assertTrue(StoredPreferencesValue.getHideNotificationWhenDisconnected(activity));
        assertTrue(StoredPreferencesValue.getShowMobileDataUsageOnOff(activity));
        assertTrue(StoredPreferencesValue.getShowWiFiDataUsageOnOff(activity));
        assertTrue(StoredPreferencesValue.getShowSettingsButton(activity));
        // Start on boot is on by default, so the flip turns it off.
        assertFalse(StoredPreferencesValue.getIndicatorStartOnBoot(activity));
    }

    @Test
    public void speedDialogsStoreTheChoiceAndRestartTheService() {
        AppSettingsActivity activity = launch();
        // With nothing stored, the unit label shows bytes per second, the default.
        assertEquals(activity.getString(R.string.lbl_speed_unit_Bps),
                ((TextView) activity.findViewById(R.id.settings_txt_speed_unit)).getText().toString());
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.settings_rel_speed_to_show).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items_list);
        // Under Robolectric the ListView has no child rows until populateItems builds them from
        // its adapter. Without this call, getChildAt(1) would be null.
        shadowOf(list).populateItems();
        // The click uses view row 1, position 1 and id 1, so it picks the second entry. The test
        // expects that entry to be "down" here and "bps" in the unit dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(activity.getString(R.string.lbl_down), StoredPreferencesValue.getSpeedToShowValue(activity));
        assertEquals(activity.getString(R.string.lbl_speed_down),
                ((TextView) activity.findViewById(R.id.settings_txt_speed_to_show)).getText().toString());
        shadowOf(list).populateItems();
        // The rows were populated again after the click, so the tick reflects the new choice: it
        // shows on row 1 and is gone on row 0.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ic_done).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ic_done).getVisibility());
        assertNotNull(nextStartedService());

        // No clear is needed before this dialog, because the earlier assertNotNull already removed
        // the first restart. The next start read is the one this choice causes.
        activity.findViewById(R.id.settings_rel_speed_unit).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items_list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(activity.getString(R.string.lbl_bps), StoredPreferencesValue.getSpeedUnit(activity));
        assertEquals(activity.getString(R.string.lbl_speed_unit_bps),
                ((TextView) activity.findViewById(R.id.settings_txt_speed_unit)).getText().toString());
        assertNotNull(nextStartedService());
    }

    @Test
    public void floatingViewSwitchesCannotAllBeTurnedOff() {
        AppSettingsActivity activity = launch();
        // The test expects no_available to show only when all three floating-view switches are
        // off, and to raise a toast when tapped.
        View no_available = activity.findViewById(R.id.no_available);
        activity.findViewById(R.id.settings_switch_download_upload).performClick();
        assertFalse(StoredPreferencesValue.gettotal_vis());
        activity.findViewById(R.id.settings_switch_download).performClick();
        assertFalse(StoredPreferencesValue.getdown_vis());
        assertEquals(View.GONE, no_available.getVisibility());

        activity.findViewById(R.id.settings_switch_upload).performClick();
        assertFalse(StoredPreferencesValue.getup_vis());
        assertEquals(View.VISIBLE, no_available.getVisibility());
        // Worked order: total off, then download off, leaves upload on, so no_available stays
        // gone. Turning upload off as well shows it, and turning download back on hides it again.
        no_available.performClick();
        assertEquals("Can't Disable All View", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.settings_switch_download).performClick();
        assertEquals(View.GONE, no_available.getVisibility());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenBothFlagsAreOn() {
        // Three boot broadcasts step through the flag pairs. First the indicator is off, with
        // start on boot at its default of on. Then the indicator is on with start on boot off.
        // Finally both are on. Only the last may start the service.
        StoredPreferencesValue.setNotifyIndicatorOnOff(false, app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so idling it lets the receiver run
        // before the test checks for a started service.
        ShadowLooper.idleMainLooper();
        assertNull(nextStartedService());

        StoredPreferencesValue.setNotifyIndicatorOnOff(true, app);
        StoredPreferencesValue.setIndicatorStartOnBoot(false, app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(nextStartedService());

        StoredPreferencesValue.setIndicatorStartOnBoot(true, app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(NetworkSpeedService.class.getName(), nextStartedService().getComponent().getClassName());
    }
}
