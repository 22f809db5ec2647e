/*
 * Persists the network-speed indicator's user settings as typed key/value pairs in the shared
 * FastSave instance. Each setting has one key constant and a static setter and getter that both
 * use that key, so a value saved by a setter is what the matching getter returns next, from
 * anywhere in the app. When nothing has been saved yet, each getter returns a default. Most
 * booleans default to false, but the down/up speed, start-on-boot and total/down/up visibility
 * toggles default to true. The string settings fall back to a label read from app resources.
 */
package com.quaranor.mac.ipaddress.notificationsettings;

import android.app.Application;
import android.content.Context;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.mac.ipaddress.R;

/**
 * Every member is static and the class keeps no instance fields, so callers use it without
 * creating an instance.
 */
public class StoredPreferencesValue extends Application {

    /**
     * The key strings are the stored identifiers, so renaming one leaves earlier saved values
     * unreachable and the matching getter falls back to its default.
     */
    public static final String KEY_SELECTED_THEME_COLOR = "theme_color";
    public static final String KEY_SELECTED_THEME_POSITION = "theme_position";
    public static final String PREF_NAME = "NetworkSpeedIndicator";

    public static final String KEY_SHOW_MOBILE_DATA_USAGE = "show_daily_data_usage";
    public static final String KEY_SHOW_WIFI_DATA_USAGE = "show_daily_wifi_usage";
    public static final String KEY_SHOW_DOWN_UP_SPEED = "show_down_up_speed";

    public static final String KEY_SHOW_SETTINGS_BUTTON = "show_settings_button";

    public static final String KEY_INDICATOR_STARTED = "is_indicator_show";
    public static final String KEY_START_ON_BOOT = "start_on_boot";

    public static final String KEY_INDICATOR_SPEED_TO_SHOW = "indicator_speed_to_show";
    public static final String KEY_INDICATOR_SPEED_UNIT = "indicator_speed_unit";
    public static final String KEY_INDICATOR_USAGE_UNIT = "indicator_usage_unit";

    public static final String KEY_NOTIFICATION_SHOW_ON_LOCK_SCREEN = "notification_on_lock_screen";
    public static final String KEY_NOTIFICATION_PRIORITY = "notification_priority";
    public static final String KEY_NOTIFICATION_CHANNEL = "notification_channel";
    public static final String KEY_NOTIFICATION_HIDE_WHEN_DISCONNECTED = "notification_hide_when_disconnected";
    public static final String KEY_NOTIFICATION_CHANNEL_WHEN_DISCONNECTED = "notification_channel_when_disconnected";

    /**
     * Records whether the speed indicator is running; getNotifyIndicatorOnOff reports false until
     * this has been called with true.
     */
    public static void setNotifyIndicatorOnOff(boolean isStarted, Context context) {
        FastSave.getInstance().saveBoolean(KEY_INDICATOR_STARTED, isStarted);
    }

    public static boolean getNotifyIndicatorOnOff(Context context) {
        return FastSave.getInstance().getBoolean(KEY_INDICATOR_STARTED, false);
    }

    /**
     * Lock-screen visibility of the notification is off by default, since the getter falls back to
     * false.
     */
    public static void setShowNotificationOnLockScreen(boolean show, Context context) {
        FastSave.getInstance().saveBoolean(KEY_NOTIFICATION_SHOW_ON_LOCK_SCREEN, show);
    }

    public static boolean getShowNotificationOnLockScreen(Context context) {
        return FastSave.getInstance().getBoolean(KEY_NOTIFICATION_SHOW_ON_LOCK_SCREEN, false);
    }

    public static void setHideNotificationWhenDisconnected(boolean hide, Context context) {
        FastSave.getInstance().saveBoolean(KEY_NOTIFICATION_HIDE_WHEN_DISCONNECTED, hide);
    }

    public static boolean getHideNotificationWhenDisconnected(Context context) {
        return FastSave.getInstance().getBoolean(KEY_NOTIFICATION_HIDE_WHEN_DISCONNECTED, false);
    }

    public static void setShowMobileDataUsageOnOff(boolean isShow, Context context) {
        FastSave.getInstance().saveBoolean(KEY_SHOW_MOBILE_DATA_USAGE, isShow);
    }

    public static boolean getShowMobileDataUsageOnOff(Context context) {
        return FastSave.getInstance().getBoolean(KEY_SHOW_MOBILE_DATA_USAGE, false);
    }

    public static void setShowWiFiDataUsageOnOff(boolean isShow, Context context) {
        FastSave.getInstance().saveBoolean(KEY_SHOW_WIFI_DATA_USAGE, isShow);
    }

    public static boolean getShowWiFiDataUsageOnOff(Context context) {
        return FastSave.getInstance().getBoolean(KEY_SHOW_WIFI_DATA_USAGE, false);
    }

    public static void setShowDownUpSpeedOnOff(boolean isShow, Context context) {
        FastSave.getInstance().saveBoolean(KEY_SHOW_DOWN_UP_SPEED, isShow);
    }

    /**
     * Defaults to true, so download and upload speeds are shown on a fresh install until the user
     * saves false.
     */
    public static boolean getShowDownUpSpeedOnOff(Context context) {
        return FastSave.getInstance().getBoolean(KEY_SHOW_DOWN_UP_SPEED, true);
    }

    public static void setShowSettingsButton(boolean isShow, Context context) {
        FastSave.getInstance().saveBoolean(KEY_SHOW_SETTINGS_BUTTON, isShow);
    }

    public static boolean getShowSettingsButton(Context context) {
        return FastSave.getInstance().getBoolean(KEY_SHOW_SETTINGS_BUTTON, false);
    }

    public static void setIndicatorStartOnBoot(boolean isStarted, Context context) {
        FastSave.getInstance().saveBoolean(KEY_START_ON_BOOT, isStarted);
    }

    /**
     * Defaults to true, so start on boot is enabled until a false value is saved.
     */
    public static boolean getIndicatorStartOnBoot(Context context) {
        return FastSave.getInstance().getBoolean(KEY_START_ON_BOOT, true);
    }

    public static void setSpeedToShowValue(String value, Context context) {
        FastSave.getInstance().saveString(KEY_INDICATOR_SPEED_TO_SHOW, value);
    }

    /**
     * The context is used here only to read the default label, and it is looked up on every call.
     * An unsaved setting therefore comes back as the lbl_total text of the current locale, while a
     * saved value is returned as it was stored.
     */
    public static String getSpeedToShowValue(Context context) {
        return FastSave.getInstance().getString(KEY_INDICATOR_SPEED_TO_SHOW, context.getResources().getString(R.string.lbl_total));
    }

    public static void setSpeedUnit(String speedUnit, Context context) {
        FastSave.getInstance().saveString(KEY_INDICATOR_SPEED_UNIT, speedUnit);
    }

    public static String getSpeedUnit(Context context) {
        // Same fallback pattern as the speed-to-show getter, using the lbl_Bps label as the
        // default unit.
        return FastSave.getInstance().getString(KEY_INDICATOR_SPEED_UNIT, context.getResources().getString(R.string.lbl_Bps));
    }

    public static void setNotificationPriority(String priority, Context context) {
        FastSave.getInstance().saveString(KEY_NOTIFICATION_PRIORITY, priority);
    }

    public static String getNotificationPriority(Context context) {
        // Priority is kept as a display string, not a number, and defaults to the
        // lbl_notify_priority_max label. Any comparison against it has to use those same resource
        // strings.
        return FastSave.getInstance().getString(KEY_NOTIFICATION_PRIORITY, context.getResources().getString(R.string.lbl_notify_priority_max));
    }

    /**
     * @param selectedColorPosition set selected theme color position
     */
    public static void setSelectedThemePosition(int selectedColorPosition) {
        FastSave.getInstance().saveInt(KEY_SELECTED_THEME_POSITION, selectedColorPosition);
    }

    /**
     * @return returns selected theme color position
     */
    public static int getSelectedThemePosition() {
        // Returns 0 before any theme has been chosen, so position 0 acts as the starting theme.
        return FastSave.getInstance().getInt(KEY_SELECTED_THEME_POSITION, 0);
    }





    /**
     * The total, download and upload visibility flags each default to true, so all three readings
     * show until each one is switched off separately.
     */
    public static final String KEY_total_vis = "total_vis";


    public static void settotal_vis(boolean total_vis) {
        FastSave.getInstance().saveBoolean(KEY_total_vis, total_vis);
    }

    public static boolean gettotal_vis() {
        return FastSave.getInstance().getBoolean(KEY_total_vis, true);
    }


    public static final String KEY_down_vis = "down_vis";


    public static void setdown_vis(boolean down_vis) {
        FastSave.getInstance().saveBoolean(KEY_down_vis, down_vis);
    }

    public static boolean getdown_vis() {
        return FastSave.getInstance().getBoolean(KEY_down_vis, true);
    }


    public static final String KEY_up_vis = "up_vis";


    public static void setup_vis(boolean up_vis) {
        FastSave.getInstance().saveBoolean(KEY_up_vis, up_vis);
    }

    public static boolean getup_vis() {
        return FastSave.getInstance().getBoolean(KEY_up_vis, true);
    }


    /**
     * Whether the floating speed window is on; both accessors read and write this key.
     */
    public static final String KEY_floating_switch = "floating_switch";


    /**
     * Persists the floating-window switch; isFloatingWindowOn reports false until this has been
     * called with true.
     */
    public static void setFloatingWindowOn(boolean is_on) {
        FastSave.getInstance().saveBoolean(KEY_floating_switch, is_on);
    }

    public static boolean isFloatingWindowOn() {
        return FastSave.getInstance().getBoolean(KEY_floating_switch, false);
    }
}
