/*
 * These Robolectric tests start NetworkSpeedService the way the app does, through
 * NetworkSpeedHelper. They set fake TrafficStats totals and advance the main looper one second at
 * a time, so that the service's update posts the notification. content() inflates that
 * notification's RemoteViews so the tests can read its speeds, units, daily usage and which
 * sections show. The nested shadow answers daily usage queries with fixed byte counts and records
 * the start time it was asked for. The first test sets its traffic baseline before starting the
 * service, so its first measured second runs from that baseline.
 */
package com.quaranor.mac.ipaddress.notificationsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaranor.mac.ipaddress.R;
import com.quaranor.mac.ipaddress.notificationsettings.services.NetworkSpeedHelper;
import com.quaranor.mac.ipaddress.notificationsettings.services.NetworkSpeedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkSpeedServiceTest.ShadowNetworkStatsManager.class)
public class NetworkSpeedServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric has no NetworkStatsManager: this one reports today's usage per network type. */
    @Implements(NetworkStatsManager.class)
    public static class ShadowNetworkStatsManager {
        /**
         * This field is static because Robolectric creates the shadow instance itself. It holds
         * the start time of the most recent query, whatever the network type, and the test reads
         * it afterwards.
         */
        static long queriedFrom;

        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long startTime, long endTime) {
            queriedFrom = startTime;
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // Wi-Fi reports 1048576 received plus 524288 sent, 1.5 MB in all. Any other type
            // reports 1024 plus 512, which is 1536 bytes or 1.5 KB. These match the expected "1.5
            // MBs" and "1.5 KBs".
            boolean wifi = networkType == ConnectivityManager.TYPE_WIFI;
            // Bucket offers only getters, so the byte counts are written into its fields by
            // reflection.
            ReflectionHelpers.setField(bucket, "mRxBytes", wifi ? 1024L * 1024 : 1024L);
            ReflectionHelpers.setField(bucket, "mTxBytes", wifi ? 512L * 1024 : 512L);
            return bucket;
        }
    }

    private ServiceController<NetworkSpeedService> startIndicator() {
        // The helper records a service start in the shadow application. Building the service from
        // that Intent runs onCreate and onStartCommand.
        new NetworkSpeedHelper().StartIndicatorService(app);
        return Robolectric.buildService(NetworkSpeedService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private View content() {
        // Each call inflates the RemoteViews anew into a throwaway FrameLayout parent, so the
        // result reflects the notification as last posted.
        return posted().contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The arguments are running totals, not per-second deltas. Advancing the looper by one second
     * lets the service's periodic update read them.
     */
    private void second(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void notificationShowsTheChosenSpeedInTheChosenUnitEachSecond() {
        StoredPreferencesValue.setSpeedToShowValue(app.getString(R.string.lbl_down), app);
        StoredPreferencesValue.setSpeedUnit(app.getString(R.string.lbl_bps), app);
        // The baseline is in place before the service starts, so the first second is measured from
        // 10000 rather than from zero.
        second(10_000, 10_000);
        ServiceController<NetworkSpeedService> service = startIndicator();
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);

        // Worked numbers: 1536 bytes received in the second become 12288 bits, which is 12 Kb/s.
        // The 512 bytes sent become 4096 bits, which is 4 Kb/s.
        second(10_000 + 1536, 10_000 + 512);
        View view = content();
        assertEquals("12", text(view, R.id.notify_txt_speed_value));
        assertEquals("Kb/s", text(view, R.id.notify_txt_speed_unit));
        assertEquals("12", text(view, R.id.notify_txt_download_speed));
        assertEquals("4", text(view, R.id.notify_txt_upload_speed));
        assertEquals("Kb/s", text(view, R.id.notify_txt_upload_speed_unit));
        assertEquals(Notification.PRIORITY_MAX, posted().priority);

        // Only 256 more bytes are received: 2048 bits, which is 2 Kb/s.
        second(10_000 + 1536 + 256, 10_000 + 512);
        assertEquals("2", text(content(), R.id.notify_txt_speed_value));
        assertEquals(View.GONE, content().findViewById(R.id.extra_data).getVisibility());

        service.destroy();
        // Destroying the service is expected to take it out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void notificationShowsTodaysWifiAndMobileUsage() {
        StoredPreferencesValue.setShowWiFiDataUsageOnOff(true, app);
        StoredPreferencesValue.setShowMobileDataUsageOnOff(true, app);
        // Shadow.newInstanceOf builds the manager without running its constructor, and registering
        // it makes the service's usage queries reach the shadow above.
        shadowOf(app).setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
        startIndicator();
        second(0, 0);

        View view = content();
        assertEquals("1.5 MBs", text(view, R.id.notify_txt_wifi_usage));
        assertEquals("1.5 KBs", text(view, R.id.notify_txt_mobile_usage));
        assertEquals(View.VISIBLE, view.findViewById(R.id.notify_rel_vr).getVisibility());
        // The query's start time is expected to be today's midnight. The hour, minute and second
        // are each non-negative, so their sum is zero only when all three are zero.
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(ShadowNetworkStatsManager.queriedFrom);
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE) + midnight.get(Calendar.SECOND));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), midnight.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void hideWhenDisconnectedFollowsTheConnectionWhileRunning() {
        StoredPreferencesValue.setHideNotificationWhenDisconnected(true, app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with an active network. It is kept here so the test can restore the
        // connection later.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        startIndicator();
        second(0, 0);
        assertEquals(View.VISIBLE, content().findViewById(R.id.notify_rel_data_details).getVisibility());

        // A null active network is how the test reports being disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        second(0, 0);
        View view = content();
        assertEquals(View.VISIBLE, view.findViewById(R.id.notify_rel_normal_info).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.notify_rel_data_details).getVisibility());
        // While disconnected, only the normal info section shows and the notification is expected
        // to drop to minimum priority.
        assertEquals(Notification.PRIORITY_MIN, posted().priority);

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        second(0, 0);
        view = content();
        assertEquals(View.GONE, view.findViewById(R.id.notify_rel_normal_info).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.notify_rel_data_details).getVisibility());
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        StoredPreferencesValue.setShowSettingsButton(true, app);
        startIndicator();
        second(0, 0);

        View settings = content().findViewById(R.id.notify_rel_img_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // Idling the looper lets anything the click posted run before the test reads the started
        // activity.
        ShadowLooper.idleMainLooper();
        assertEquals(AppSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
