/*
 * Handles the boot broadcast by reading two stored preferences and, if both allow it, asking
 * NetworkSpeedHelper to start the indicator service.
 */
package com.quaranor.mac.ipaddress.notificationsettings.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaranor.mac.ipaddress.notificationsettings.StoredPreferencesValue;

/**
 * Starts the speed indicator after boot when start-on-boot and the indicator are both on.
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is tested first, so any other intent that reaches this receiver returns
        // before the preferences are read.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && StoredPreferencesValue.getIndicatorStartOnBoot(context)
                && StoredPreferencesValue.getNotifyIndicatorOnOff(context)) {
            new NetworkSpeedHelper().StartIndicatorService(context);
        }
    }
}
