/*
 * Checks that the device-info screen copies Build fields, display metrics and OS version values
 * into its views. It also checks that a battery broadcast fills the battery views, both here and
 * on BatteryActivity. Battery input always comes from batteryChanged, which sends one fixed
 * reading where only the plug source varies, so each expected string can be traced back to those
 * extras. A further test shows the battery receiver is gone once the activity is destroyed.
 */
package com.quaranor.mac.ipaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.TextView;

import com.quaranor.mac.ipaddress.deviceinfo.DeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    private static DeviceInfoActivity launch() {
        return Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void batteryChanged(Activity activity, int plugged) {
        // Level 80 over scale 100 gives "80%", and voltage 4200 shows as "4200mV". Temperature 287
        // is in tenths of a degree, as the platform sends it, and is expected as "28 °C", so the
        // tenth is dropped rather than rounded. Health 2 is expected as "Good".
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_HEALTH, 2)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // sendBroadcast only queues the intent; idling the main looper delivers it to the
        // registered receivers before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceShowsTheBuildValues() {
        DeviceInfoActivity activity = launch();
        assertEquals(Build.DEVICE, text(activity, R.id.device));
        assertEquals(Build.BOARD, text(activity, R.id.board));
        assertEquals(Build.MODEL, text(activity, R.id.model));
        assertEquals(Build.MANUFACTURER, text(activity, R.id.manufacturer));
        assertEquals(Build.HARDWARE, text(activity, R.id.hardware));
        assertEquals(Build.BRAND, text(activity, R.id.brand));
        assertEquals(Build.FINGERPRINT, text(activity, R.id.fingerprint));
    }

    @Test
    public void screenShowsSizeResolutionRefreshRateAndDensity() {
        DeviceInfoActivity activity = launch();
        // These values match Robolectric's default display (normal size, 320 by 470, 160 dpi, 60
        // fps), not a configured device.
        assertEquals("Normal screen", text(activity, R.id.screenSize));
        assertEquals("320 px x 470 px", text(activity, R.id.resolution));
        assertEquals("60.0 fps", text(activity, R.id.refreshValue));
        assertEquals("160 dpi", text(activity, R.id.dpi));
    }

    @Test
    public void systemShowsTheAndroidVersion() {
        DeviceInfoActivity activity = launch();
        // The version name and "35" tie this test to running on API level 35; any other SDK
        // changes both strings.
        assertEquals("Android VANILLA_ICE_CREAM", text(activity, R.id.os_txt_version));
        assertEquals("SDK Version : 35", text(activity, R.id.os_txt_sdk_version));
        assertEquals(Build.VERSION.RELEASE, text(activity, R.id.os_txt_version_code));
        assertEquals("35", text(activity, R.id.os_txt_api_level));
        assertEquals(Build.ID, text(activity, R.id.os_txt_build_id));
        assertEquals(new Date(Build.TIME).toString(), text(activity, R.id.os_txt_build_time));
        assertEquals(Build.VERSION.SECURITY_PATCH, text(activity, R.id.os_txt_security_patch));
    }

    @Test
    public void batteryBroadcastFillsTheBatteryViews() {
        DeviceInfoActivity activity = launch();
        batteryChanged(activity, BatteryManager.BATTERY_PLUGGED_AC);
        // DeviceInfoActivity breaks the line after the label, while BatteryActivity below expects
        // a space instead.
        assertEquals("Remaining Battery :\n80%", text(activity, R.id.battery_txt_remaining_battery));
        assertEquals("Good", text(activity, R.id.tv_battery_health));
        assertEquals("AC Power", text(activity, R.id.tv_power_source));
        assertEquals("28 °C", text(activity, R.id.tv_battery_temperature));
        assertEquals("4200mV", text(activity, R.id.tv_battery_voltage));
        assertEquals("100", text(activity, R.id.tv_battery_scale));
        assertEquals("Li-ion", text(activity, R.id.tv_battery_type));
        batteryChanged(activity, BatteryManager.BATTERY_PLUGGED_USB);
        // USB power is expected as "External Power", and a plug value of 0 (nothing plugged) as
        // "Battery".
        assertEquals("External Power", text(activity, R.id.tv_power_source));
        batteryChanged(activity, 0);
        assertEquals("Battery", text(activity, R.id.tv_power_source));
    }

    @Test
    public void closedScreenNoLongerHearsTheBattery() {
        ActivityController<DeviceInfoActivity> controller = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        controller.pause().stop().destroy();
        // A broadcast sent after destroy must not reach the screen; the loop then checks that no
        // receiver filtering ACTION_BATTERY_CHANGED is still registered on the application.
        batteryChanged(controller.get(), BatteryManager.BATTERY_PLUGGED_AC);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Test
    public void batteryScreenShowsTheSameReadout() {
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        batteryChanged(activity, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("Remaining Battery : 80%", text(activity, R.id.battery_txt_remaining_battery));
        assertEquals("Good", text(activity, R.id.tv_battery_health));
        assertEquals("AC Power", text(activity, R.id.tv_power_source));
        assertEquals("28 °C", text(activity, R.id.tv_battery_temperature));
        // Wireless charging is grouped with USB and also reads "External Power".
        batteryChanged(activity, BatteryManager.BATTERY_PLUGGED_WIRELESS);
        assertEquals("External Power", text(activity, R.id.tv_power_source));
    }

    @Test
    public void backClosesTheScreen() {
        // The static ad flag is set before launch; with it set, the back button is still expected
        // to finish the screen.
        EUGeneralHelper.is_show_interstitial_ad = true;
        DeviceInfoActivity activity = launch();
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
