/*
 * onStartCommand creates the notification helper once, starts it, applies the intent's extras,
 * takes a baseline from the TrafficStats totals and schedules a tick one second ahead. Each tick
 * turns the counter change into an InternetSpeed, moves the baseline, refreshes today's usage
 * strings, shows or hides the notification by connection state, updates it and posts itself again.
 * onDestroy removes the pending tick and stops the notification, which ends the loop.
 */
package com.quaranor.mac.ipaddress.notificationsettings.services;

import android.app.Service;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quaranor.mac.ipaddress.AppHelper;
import com.quaranor.mac.ipaddress.R;
import com.quaranor.mac.ipaddress.notificationsettings.StoredPreferencesValue;
import com.quaranor.mac.ipaddress.notificationsettings.classes.InternetSpeed;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Keeps the speed notification in the foreground and refreshes it once a second with the speed of
 * the last second and today's Wi-Fi and mobile usage.
 */
public class NetworkSpeedService extends Service {
    /**
     * Static, so the formatted usage can be read outside the service. Each is empty until its
     * first successful query in a tick.
     */
    public static String wifiTotalUsage = "";
    public static String mobileTotalUsage = "";

    private NetworkSpeedNotification speedNotification;
    /**
     * Bound to the main looper, so ticks run one after another on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long mStartRX;
    private long mStartTX;
    private boolean wasOnline;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The totals are counted since boot across all interfaces, so the difference from the
            // baseline is about one second of traffic. For example, 10,000,000 minus 9,500,000
            // received is 500,000 bytes, shown as 488.28 KB/s in byte mode.
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            InternetSpeed speed = new InternetSpeed(NetworkSpeedService.this, rx - mStartRX, tx - mStartTX,
                    StoredPreferencesValue.getSpeedUnit(NetworkSpeedService.this));
            // The baseline moves only after the speed has been built from the old one.
            mStartRX = rx;
            mStartTX = tx;
            UpdateTodayUsage();
            boolean online = AppHelper.isOnline(NetworkSpeedService.this);
            if (online != wasOnline) {
                // Shows the no-connection panel or the speeds again for the new connection state.
                wasOnline = online;
                speedNotification.handleConfigChange(null);
            }
            // Hidden only when the hide-when-disconnected setting is on and there is no
            // connection; otherwise it is shown on every tick.
            if (speedNotification.is_hide_notification_when_disconnected && !online) {
                speedNotification.hideNotification();
            } else {
                speedNotification.showNotification();
            }
            speedNotification.UpdateIndicatorNotification(speed);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (speedNotification == null) {
            speedNotification = new NetworkSpeedNotification(this);
        }
        speedNotification.start(this);
        // After a START_STICKY restart the system passes a null intent, so null extras are handed
        // on.
        speedNotification.handleConfigChange(intent == null ? null : intent.getExtras());
        wasOnline = AppHelper.isOnline(this);
        // A repeated start removes the pending tick first, so only one loop runs.
        handler.removeCallbacks(tick);
        // The baseline is reset so the first tick measures only the second since this start.
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();
        handler.postDelayed(tick, 1000);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        if (speedNotification != null) {
            speedNotification.stop(this);
        }
        super.onDestroy();
    }

    /**
     * Received plus sent bytes since midnight; left as they are where the device gives no
     * NetworkStatsManager.
     */
    private void UpdateTodayUsage() {
        NetworkStatsManager statsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
        if (statsManager == null) {
            return;
        }
        // Midnight today in the device's time zone, which starts the query window.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        try {
            // An exception from either query is printed and skips the rest. So a failed mobile
            // query still leaves the new Wi-Fi value in place.
            NetworkStats.Bucket wifi = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, null, midnight.getTimeInMillis(), now);
            wifiTotalUsage = FormatUsage(wifi.getRxBytes() + wifi.getTxBytes());
            NetworkStats.Bucket mobile = statsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, null, midnight.getTimeInMillis(), now);
            mobileTotalUsage = FormatUsage(mobile.getRxBytes() + mobile.getTxBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same 1024 scaling as InternetSpeed, with string resource units capped at the GB
     * unit. For example, 1,610,612,736 bytes goes to 1,572,864, then 1536, then 1.5, giving "1.5"
     * plus the gb_unit text.
     */
    private String FormatUsage(double usage) {
        int[] units = {R.string.bytes_unit, R.string.kb_unit, R.string.mb_unit, R.string.gb_unit};
        int step = 0;
        while (usage >= 1024 && step < units.length - 1) {
            usage /= 1024;
            step++;
        }
        return new DecimalFormat("##.##").format(usage) + " " + getString(units[step]);
    }
}
