/*
 * Builds and refreshes an ongoing notification that shows network speed, download and upload
 * values, and Wi-Fi and mobile usage. The constructor sets up the channel, a RemoteViews template
 * and the builder, and start and stop attach that notification to a service as its foreground
 * notification. handleConfigChange reloads the stored settings into fields and switches views on
 * the shared template. UpdateIndicatorNotification clones the template, fills in the values from
 * an InternetSpeed and reposts under NOTIFICATION_ID. The stored priority reaches the builder only
 * through showNotification, after handleConfigChange has loaded it.
 */
package com.quaranor.mac.ipaddress.notificationsettings.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.quaranor.mac.ipaddress.AppHelper;
import com.quaranor.mac.ipaddress.R;
import com.quaranor.mac.ipaddress.notificationsettings.AppSettingsActivity;
import com.quaranor.mac.ipaddress.notificationsettings.StoredPreferencesValue;
import com.quaranor.mac.ipaddress.notificationsettings.classes.InternetSpeed;

import java.text.DecimalFormat;

final class NetworkSpeedNotification {
    /**
     * The same ID is passed to startForeground and to notify, so each update replaces the
     * foreground notification instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;
    private Context mContext;
    // setting to show in notification bar, default total speed
    private String speed_to_show = "total";

    /**
     * The two paints, the 96x96 bitmap and its canvas are created once and reused by
     * getIndicatorIcon on every call.
     */
    private Paint mIconSpeedPaint;
    private Paint mIconUnitPaint;

    private Bitmap mIconBitmap;
    private Canvas mIconCanvas;
    private Notification.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;

    /**
     * Holds a Notification.PRIORITY_* constant. It starts at 0, which equals PRIORITY_DEFAULT, and
     * keeps its old value when the stored priority name matches no case in
     * getNotificationPriority.
     */
    int notification_priority;
    boolean is_hide_notification_when_disconnected;
    boolean is_show_notification_on_lock_screen;
    boolean is_show_mobile_data;
    boolean is_show_wifi_data;
    /**
     * Byte totals from the previous GetDownloadUploadSpeed call. Both start at 0, so the first
     * call measures every byte counted since boot.
     */
    private double mStartRX = 0;
    private double mStartTX = 0;
    String downloadSpeedValue = "";
    String downloadSpeedUnit = "";
    String uploadSpeedValue = "";
    String uploadSpeedUnit = "";
    boolean is_show_settings_button;
    boolean is_start_on_boot;
    /**
     * Template shared across updates: handleConfigChange sets view visibility on it, and each
     * update works on a clone, so those visibility choices carry into every later notification.
     */
    private RemoteViews notification_content_view;


    /**
     * The setup runs here, so mNotificationBuilder exists before start, hide, show or an update
     * uses it.
     */
    NetworkSpeedNotification(Context context){
        mContext=context;
        SetupIndicatorNotification();
    }
    void start(Service service) {
        // From API 33 the three-argument overload declares the special-use foreground service
        // type. Older releases use the two-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            service.startForeground(NOTIFICATION_ID, mNotificationBuilder.build());

        } else {
            service.startForeground(NOTIFICATION_ID, mNotificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);

        }
    }

    void stop(Service service) {
        // Passing true also removes the notification when the service leaves the foreground.
        service.stopForeground(true);
    }

    /**
     * Only the builder changes here. The new priority takes effect the next time a notification is
     * built and posted, for example by UpdateIndicatorNotification.
     */
    void hideNotification() {
        mNotificationBuilder.setPriority(Notification.PRIORITY_MIN);
    }

    void showNotification() {
        // notification_priority is the stored priority, read by getNotificationPriority in
        // handleConfigChange.
        mNotificationBuilder.setPriority(notification_priority);
    }

    //handle settings change
    void handleConfigChange(Bundle configChange) {
        is_show_notification_on_lock_screen = StoredPreferencesValue.getShowNotificationOnLockScreen(mContext);
        is_hide_notification_when_disconnected = StoredPreferencesValue.getHideNotificationWhenDisconnected(mContext);
        is_show_mobile_data = StoredPreferencesValue.getShowMobileDataUsageOnOff(mContext);
        is_show_wifi_data = StoredPreferencesValue.getShowWiFiDataUsageOnOff(mContext);
        is_show_settings_button = StoredPreferencesValue.getShowSettingsButton(mContext);
        is_start_on_boot = StoredPreferencesValue.getIndicatorStartOnBoot(mContext);
        speed_to_show = StoredPreferencesValue.getSpeedToShowValue(mContext);
        // The return value is ignored. The call is made to refresh notification_priority for
        // showNotification.
        getNotificationPriority();
        ////////// showing speed indicator or no wifi and mobile widget ///////
        if(is_hide_notification_when_disconnected){
            //user want to hide when disconnected
            if(!AppHelper.isOnline(mContext)){
                //no internet show no wifi mobile view
                notification_content_view.setViewVisibility(R.id.notify_rel_normal_info, View.VISIBLE);
                notification_content_view.setViewVisibility(R.id.notify_rel_data_details, View.GONE);

            } else {
                notification_content_view.setViewVisibility(R.id.notify_rel_normal_info, View.GONE);
                notification_content_view.setViewVisibility(R.id.notify_rel_data_details, View.VISIBLE);

            }

        } else {
            notification_content_view.setViewVisibility(R.id.notify_rel_normal_info, View.GONE);
            notification_content_view.setViewVisibility(R.id.notify_rel_data_details, View.VISIBLE);

        }
        //showing or hiding settings button
        if(is_show_settings_button){
            notification_content_view.setViewVisibility(R.id.notify_rel_img_settings, View.VISIBLE);
        }
        else {
            notification_content_view.setViewVisibility(R.id.notify_rel_img_settings, View.GONE);

        }
        //showing or hiding vr between wifi and mobile data usage
        if(is_show_wifi_data && is_show_mobile_data){
            //show vr between wifi and mobile data
            notification_content_view.setViewVisibility(R.id.notify_rel_vr, View.VISIBLE);

        } else{
            //hide vr between wifi and mobile data
            notification_content_view.setViewVisibility(R.id.notify_rel_vr, View.GONE);

        }
        ////////// showing and hiding data usage widget ///////
        if((!is_show_wifi_data) && (!is_show_mobile_data)) {
            //hiding data widget
            notification_content_view.setViewVisibility(R.id.extra_data, View.GONE);
            notification_content_view.setViewVisibility(R.id.notify_lin_data_usage, View.GONE);
            notification_content_view.setViewVisibility(R.id.notify_lbl_no_wifi_mobile, View.VISIBLE);

        } else{
            notification_content_view.setViewVisibility(R.id.extra_data, View.VISIBLE);
            notification_content_view.setViewVisibility(R.id.notify_lbl_no_wifi_mobile, View.GONE);
            //showing mobile or wifi usage portion of view
            notification_content_view.setViewVisibility(R.id.notify_lin_data_usage, View.VISIBLE);
            if(is_show_mobile_data) {
                //show mobile data usage
                notification_content_view.setViewVisibility(R.id.notify_rel_mobile_usage, View.VISIBLE);
            } else{
                //hide mobile data usage
                notification_content_view.setViewVisibility(R.id.notify_rel_mobile_usage, View.GONE);
            }
            if(is_show_wifi_data){
                //show wifi data usage
                notification_content_view.setViewVisibility(R.id.notify_rel_wifi_usage, View.VISIBLE);
            } else{
                //hide wifi data usage
                notification_content_view.setViewVisibility(R.id.notify_rel_wifi_usage, View.GONE);
            }
        }
        //theme color
        int theme_code = mContext.getResources().getColor(R.color.theme_color_1);
        // The background uses the fixed theme_color_1 resource. The selected theme position is
        // only written to the log.
        Log.e("Theme Color :", StoredPreferencesValue.getSelectedThemePosition() + ":" + theme_code);
        notification_content_view.setInt(R.id.notify_rel_main, "setBackgroundColor", theme_code);

    }

    /**
     * Measures bytes received and sent since the previous call. Each difference is divided by 1024
     * up to three times, for KB, MB and GB, and formatted with at most two decimals. For example,
     * a difference of 1,572,864 bytes gives 1536 after one step, then 1.5 after a second, which
     * yields "1.5" with mb_unit. The values describe the interval between calls, not a fixed time
     * unit.
     */
    private void GetDownloadUploadSpeed(){
        try {
            double rxBytes = TrafficStats.getTotalRxBytes();
            double rx = (TrafficStats.getTotalRxBytes() - mStartRX);
            // "##.##" allows up to two fraction digits and drops trailing zeros, so 1.50 prints as
            // "1.5". It does not limit the integer digits.
            DecimalFormat decimalFormat = new DecimalFormat("##.##");

            downloadSpeedValue = decimalFormat.format(rx);
            downloadSpeedUnit = mContext.getResources().getString(R.string.bytes_unit);
            if (rx >= 1024) {
                rx /= 1024;
                downloadSpeedValue = decimalFormat.format(rx);
                downloadSpeedUnit = mContext.getResources().getString(R.string.kb_unit);
                if (rx >= 1024) {
                    rx /= 1024;
                    downloadSpeedValue = decimalFormat.format(rx);
                    downloadSpeedUnit = mContext.getResources().getString(R.string.mb_unit);
                    if (rx >= 1024) {
                        rx /= 1024;
                        downloadSpeedValue = decimalFormat.format(rx);
                        downloadSpeedUnit = mContext.getResources().getString(R.string.gb_unit);
                    }

                }
            }
            // Stores the reading as the baseline for the next call's difference. Upload does the
            // same with mStartTX below.
            mStartRX = rxBytes;
            double txBytes = TrafficStats.getTotalTxBytes();
            double tx = (TrafficStats.getTotalTxBytes() - mStartTX);
            uploadSpeedValue = decimalFormat.format(tx);
            uploadSpeedUnit = mContext.getResources().getString(R.string.bytes_unit);
            if (tx >= 1024) {
                tx /= 1024;
                uploadSpeedValue = decimalFormat.format(tx);
                uploadSpeedUnit = mContext.getResources().getString(R.string.kb_unit);
                if (tx >= 1024) {
                    tx /= 1024;
                    uploadSpeedValue = decimalFormat.format(tx);
                    uploadSpeedUnit = mContext.getResources().getString(R.string.mb_unit);
                    if (tx >= 1024) {
                        tx /= 1024;
                        uploadSpeedValue = decimalFormat.format(tx);
                        uploadSpeedUnit = mContext.getResources().getString(R.string.gb_unit);
                    }

                }
            }
            mStartTX = txBytes;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the template layout with a settings button that opens AppSettingsActivity. On API 26
     * and above it also creates the low-importance silent channel, then configures the builder
     * with icon, content, priority, ongoing state and colour. Lock-screen visibility on both the
     * channel and the builder follows the stored setting read here.
     */
    private void SetupIndicatorNotification() {

        try {
            //setup paints and canvas for indicator icon
            setupIndicatorIconGenerator();
            //get if show notification on lock screen
            boolean is_show_on_lock_screen = StoredPreferencesValue.getShowNotificationOnLockScreen(mContext);

            notification_content_view = new RemoteViews(mContext.getPackageName(), R.layout.layout_custom_notification);
            PendingIntent pendingSettingsIntent;
            // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is passed
            // there. Earlier releases use FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingSettingsIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
                        AppSettingsActivity.class), PendingIntent.FLAG_MUTABLE);
            } else {
                pendingSettingsIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
                        AppSettingsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notification_content_view.setOnClickPendingIntent(R.id.notify_rel_img_settings, pendingSettingsIntent);
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationBuilder = new Notification.Builder(mContext,AppHelper.channel_id);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // IMPORTANCE_LOW together with the null sound keeps each refresh of this ongoing
                // notification silent.
                NotificationChannel notificationChannel = new NotificationChannel(AppHelper.channel_id, "Product", NotificationManager.IMPORTANCE_LOW);
                // Configure the notification channel.
                notificationChannel.setSound(null, null);
                notificationChannel.setDescription("Notifications regarding our app");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                if(is_show_on_lock_screen){
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                } else{
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                }
                notificationManager.createNotificationChannel(notificationChannel);
                mNotificationBuilder.setChannelId(AppHelper.channel_id);

            }



            int icon_resource_id = getNotificationIcon();
            mNotificationBuilder.setSmallIcon(icon_resource_id);
            mNotificationBuilder.setContent(notification_content_view);
            //set priority
            mNotificationBuilder.setPriority(Notification.PRIORITY_LOW);
            mNotificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            mNotificationBuilder.setOngoing(true);
            mNotificationBuilder.setLocalOnly(true);
            mNotificationBuilder.setColorized(true);
            mNotificationBuilder.setColor(mContext.getResources().getColor(R.color.theme_color_1));

            // The builder's visibility is set from the stored lock-screen setting, and
            // UpdateIndicatorNotification sets it again on every update.
            if (is_show_on_lock_screen) {
                mNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            } else {
                mNotificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            }

        }  catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }






    /**
     * Picks the displayed speed with speed_to_show, reapplies lock-screen visibility, then fills a
     * clone of the template with the total, download, upload, Wi-Fi and mobile texts and posts it.
     * Nothing is posted when the template is null. Any exception is printed, and the previously
     * posted notification stays.
     */
    void UpdateIndicatorNotification(InternetSpeed internetSpeed) {
        RemoteViews current_notification_content_view;
        try {
            InternetSpeed.HumanSpeed totalValue = internetSpeed.getHumanSpeed(speed_to_show);
            boolean is_show_notification_on_lock_screen = StoredPreferencesValue.getShowNotificationOnLockScreen(mContext);

                if (is_show_notification_on_lock_screen) {
                    mNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                } else {
                    mNotificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
                }

            if (notification_content_view != null) {
                // Cloning keeps the text set on each update off the shared template, so the
                // template holds only the visibility settings.
                current_notification_content_view = notification_content_view.clone();

                int theme_code = mContext.getResources().getColor(R.color.theme_color_1);
                current_notification_content_view.setInt(R.id.notify_rel_main, "setBackgroundColor", theme_code);

                current_notification_content_view.setTextViewText(R.id.notify_txt_speed_value, totalValue.speedValue);
                current_notification_content_view.setTextViewText(R.id.notify_txt_speed_unit, totalValue.speedUnit);
                // This call updates the mStartRX and mStartTX baselines and the download and
                // upload fields. The texts set below come from internetSpeed.
                GetDownloadUploadSpeed();
                current_notification_content_view.setTextViewText(R.id.notify_txt_download_speed, internetSpeed.down.speedValue);
                current_notification_content_view.setTextViewText(R.id.notify_txt_download_speed_unit, internetSpeed.down.speedUnit);
                current_notification_content_view.setTextViewText(R.id.notify_txt_upload_speed, internetSpeed.up.speedValue);
                current_notification_content_view.setTextViewText(R.id.notify_txt_upload_speed_unit, internetSpeed.up.speedUnit);
                // The usage texts are read from static fields of NetworkSpeedService and trimmed
                // before display.
                current_notification_content_view.setTextViewText(R.id.notify_txt_wifi_usage, NetworkSpeedService.wifiTotalUsage.trim());
                current_notification_content_view.setTextViewText(R.id.notify_txt_mobile_usage, NetworkSpeedService.mobileTotalUsage.trim());
                //showing or hiding settings button because of change lister which change view true or false
                if(is_show_settings_button){
                    notification_content_view.setViewVisibility(R.id.notify_rel_img_settings, View.VISIBLE);
                }
                else {
                    notification_content_view.setViewVisibility(R.id.notify_rel_img_settings, View.GONE);

                }
                //handle show notification in drawer
                mNotificationBuilder.setContent(current_notification_content_view);
                // Reposting under NOTIFICATION_ID replaces the foreground notification in place.
                mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a stored priority name to a Notification.PRIORITY_* constant and stores it in
     * notification_priority. For example, "High" gives PRIORITY_HIGH. Any other string, including
     * "Minimum", leaves the previous value in place.
     */
    private int getNotificationPriority() {

        String notificationPriority = StoredPreferencesValue.getNotificationPriority(mContext);
        Log.e("Notification :", "Notify Priority: " + notificationPriority);
        switch (notificationPriority) {
            case "Maximum":
                notification_priority = Notification.PRIORITY_MAX;
                break;
            case "High":
                notification_priority = Notification.PRIORITY_HIGH;
                break;
            case "Default":
                notification_priority = Notification.PRIORITY_DEFAULT;
                break;
            case "Low":
                notification_priority = Notification.PRIORITY_LOW;
                break;
            default:
                break;
        }
        return notification_priority;
    }

    /**
     * Sets up a white, anti-aliased, centre-aligned paint at 65 px for the value, a bold 40 px
     * paint for the unit, and a 96x96 ARGB_8888 bitmap that the canvas draws into.
     */
    private void setupIndicatorIconGenerator() {
        mIconSpeedPaint = new Paint();
        mIconSpeedPaint.setColor(Color.WHITE);
        mIconSpeedPaint.setAntiAlias(true);
        mIconSpeedPaint.setTextSize(65f);
        mIconSpeedPaint.setTextAlign(Paint.Align.CENTER);

        mIconUnitPaint = new Paint();
        mIconUnitPaint.setColor(Color.WHITE);
        mIconUnitPaint.setAntiAlias(true);
        mIconUnitPaint.setTextSize(40f);
        mIconUnitPaint.setTextAlign(Paint.Align.CENTER);
        mIconUnitPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mIconBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        mIconCanvas = new Canvas(mIconBitmap);
    }

    /**
     * Clears the shared bitmap to transparent, then draws the value with its baseline at y=52 and
     * the unit at y=95, both centred on x=48. The returned Icon is created from that same bitmap,
     * which the next call redraws.
     */
    private Icon getIndicatorIcon(String value, String unit) {
        mIconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mIconCanvas.drawText(value, 48, 52, mIconSpeedPaint);
        mIconCanvas.drawText(unit, 48, 95, mIconUnitPaint);

        return Icon.createWithBitmap(mIconBitmap);
    }

    private int getNotificationIcon() {
        // On API 21 and above ic_state_notify is used. Below that, ic_start_top_logo is used.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_state_notify : R.drawable.ic_start_top_logo;
    }
}
