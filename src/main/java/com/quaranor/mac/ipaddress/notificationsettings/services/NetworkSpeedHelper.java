/*
 * Starts and stops the network speed indicator and records whether it is on. StartIndicatorService
 * sends NetworkSpeedService an intent built from the default shared preferences, then sets the on
 * flag in two stores: StoredPreferencesValue and the "is_indicator_show" preference.
 * StopIndicatorService stops the service, clears the same two flags and cancels the app's
 * notifications.
 */
package com.quaranor.mac.ipaddress.notificationsettings.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaranor.mac.ipaddress.notificationsettings.StoredPreferencesValue;

import java.util.Map;

public final class NetworkSpeedHelper {
    Context mContext;

    /**
     * Copies every Boolean and String entry of the default shared preferences into the intent as
     * extras, each under its own preference key. Entries of any other stored type are skipped, so
     * the service gets no extra for them. With no preferences stored, the intent only names the
     * service.
     */
    private Intent GetServiceIntent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Intent intent = new Intent(context, NetworkSpeedService.class);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                intent.putExtra(entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
            } else if (entry.getValue() instanceof String) {
                intent.putExtra(entry.getKey(), (String) entry.getValue());
            }
        }
        return intent;
    }

    //start indicator
    public void StartIndicatorService(Context context) {
        mContext = context;
        mContext.startService(GetServiceIntent(context));
        // The on state is written to both stores so that code reading either one sees the
        // indicator as running.
        StoredPreferencesValue.setNotifyIndicatorOnOff(true, context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_indicator_show", true).apply();
    }

    //stop indicator
    public void StopIndicatorService(Context context) {
        context.stopService(new Intent(context, NetworkSpeedService.class));
        StoredPreferencesValue.setNotifyIndicatorOnOff(false, context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_indicator_show", false).apply();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not just the indicator.
        notificationManager.cancelAll();

    }



}
