/*
 * Shows a settings screen for a network speed indicator. It loads stored preferences into switches
 * and labels, and writes each change back through StoredPreferencesValue. After most changes it
 * asks NetworkSpeedHelper to start the indicator service. SetView finds the views and wires the
 * three visibility switches, then runs SetDefaultValue, and only after that attaches the other
 * observers. Turning the service switch on or off first needs the usage-stats app-op: without it,
 * a dialog sends the user to the usage access settings, and onActivityResult checks again. Back
 * navigation goes through an interstitial ad manager, and a banner ad is loaded on each resume.
 */
package com.quaranor.mac.ipaddress.notificationsettings;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rm.rmswitch.RMSwitch;
import com.quaranor.mac.ipaddress.EUGeneralHelper;
import com.quaranor.mac.ipaddress.R;
import com.quaranor.mac.ipaddress.appads.AdNetworkClass;
import com.quaranor.mac.ipaddress.appads.MyInterstitialAdsManager;
import com.quaranor.mac.ipaddress.notificationsettings.adapters.SpeedToShowAdapter;
import com.quaranor.mac.ipaddress.notificationsettings.adapters.SpeedUnitAdapter;
import com.quaranor.mac.ipaddress.notificationsettings.services.NetworkSpeedHelper;

/**
 * An activity with no saved state of its own: every value shown is read again from
 * StoredPreferencesValue when the view is built, and each change is written straight back.
 */
public final class AppSettingsActivity extends AppCompatActivity {
    /**
     * The first seven switches mirror indicator preferences, and the last three set whether total,
     * download and upload speeds are shown.
     */
    RMSwitch switch_service_on_off,switch_lock_screen_notify,switch_hide_when_disconnected,
            switch_show_mobile_data_usage,switch_show_wifi_data_usage,switch_show_settings_button,switch_start_on_boot,
            settings_switch_download_upload,settings_switch_download,settings_switch_upload;
    TextView txt_service_on_off;
    Animation push_animation;
    /**
     * These fields hold copies of the stored flags made in SetDefaultValue; ChangeServiceStatus
     * reads is_service_on again rather than trusting this copy.
     */
    boolean is_service_on = true,is_lock_screen_notify = false,is_hide_when_disconnected = false,
            is_show_mobile_data_usage = false,is_show_wifi_data_usage = false,is_start_on_boot = false;
    /**
     * The speed-to-show and speed-unit name arrays fill the dialog lists, and a picked position
     * indexes into them for the summary label.
     */
    String [] array_notify_priority_names,array_speed_to_show_names,array_speed_to_show_values,
            array_speed_unit_names,array_speed_unit_values;
    RelativeLayout rel_speed_to_show,rel_speed_units,no_available;
    TextView txt_speed_to_show,txt_speed_units;
    ImageView back_btn;
    String selected_notify_priority = "",
            selected_speed_to_show = "",selected_speed_unit = "";
    /**
     * Static, so the last picked index lasts across dialog openings and activity instances, and it
     * stays put when the stored value matches no known label.
     */
    public static int selected_speed_to_show_item,selected_speed_unit_item;
    String package_name = "";
    /**
     * Request code for the usage access settings screen; onActivityResult acts only when this code
     * comes back.
     */
    int Usage_state_Code = 101;
    /**
     * Public static copy of the settings-button preference, refreshed each time SetDefaultValue
     * runs.
     */
    public static boolean is_show_settings_button = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All view lookup, listener wiring and the first load of values happen in SetView, in a
        // set order.
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_app_settings);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        //***********LoadInterstitialAd
        LoadInterstitialAd();

        //****BACK
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        //================Notification Array
        package_name = getApplicationContext().getPackageName();
        // Positions in the speed-to-show arrays line up with the indexes 0 = total, 1 = down, 2 =
        // up in SpeedToShowDialog, and the unit arrays with 0 = Bps, 1 = bps in SpeedUnitsDialog.
        array_notify_priority_names = getResources().getStringArray(R.array.notification_priority_titles);
        array_speed_to_show_names = getResources().getStringArray(R.array.indicator_speeds_titles);
        array_speed_to_show_values = getResources().getStringArray(R.array.indicator_speeds_values);
        array_speed_unit_names = getResources().getStringArray(R.array.speed_units_titles);
        array_speed_unit_values = getResources().getStringArray(R.array.speed_units_values);


        switch_service_on_off = findViewById(R.id.settings_switch_service_on_off);
        txt_service_on_off = findViewById(R.id.settings_txt_service_on_off);
        switch_lock_screen_notify = findViewById(R.id.settings_switch_lock_screen_notify_on_off);
        switch_hide_when_disconnected = findViewById(R.id.settings_switch_hide_when_disconnected);
        switch_show_mobile_data_usage = findViewById(R.id.settings_switch_data_usage);
        switch_show_wifi_data_usage = findViewById(R.id.settings_switch_wifi_usage);
        switch_show_settings_button = findViewById(R.id.settings_switch_setting_button);
        switch_start_on_boot = findViewById(R.id.settings_switch_start_on_boot);

        rel_speed_to_show = findViewById(R.id.settings_rel_speed_to_show);
        rel_speed_units = findViewById(R.id.settings_rel_speed_unit);

        txt_speed_to_show = findViewById(R.id.settings_txt_speed_to_show);
        txt_speed_units = findViewById(R.id.settings_txt_speed_unit);

        settings_switch_download_upload = findViewById(R.id.settings_switch_download_upload);
        settings_switch_download = findViewById(R.id.settings_switch_download);
        settings_switch_upload = findViewById(R.id.settings_switch_upload);

        no_available = findViewById(R.id.no_available);

        //===============set boolean
        // The three visibility switches are set before their observers are attached, so this
        // initial load does not write the values back.
        settings_switch_download_upload.setChecked(StoredPreferencesValue.gettotal_vis());
        settings_switch_download.setChecked(StoredPreferencesValue.getdown_vis());
        settings_switch_upload.setChecked(StoredPreferencesValue.getup_vis());

        // The no_available view is shown when both download and upload are switched off; tapping
        // it only shows a toast.
        no_available.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AppSettingsActivity.this, "Can't Disable All View", Toast.LENGTH_SHORT).show();

            }
        });

        // The combined total switch only stores its value; it plays no part in the no_available
        // check.
        settings_switch_download_upload.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                StoredPreferencesValue.settotal_vis(isChecked);
            }
        });
        // After storing the new value, the check reads both stored flags, not isChecked. For
        // example, with upload already off, turning download off makes both reads false, so
        // no_available becomes VISIBLE.
        settings_switch_download.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                StoredPreferencesValue.setdown_vis(isChecked);

                if(!StoredPreferencesValue.getup_vis() && !StoredPreferencesValue.getdown_vis()){
                    no_available.setVisibility(View.VISIBLE);
                }else{
                    no_available.setVisibility(View.GONE);
                }

            }
        });
        // Mirrors the download observer: it stores the upload flag and then shows or hides
        // no_available from both stored flags.
        settings_switch_upload.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                StoredPreferencesValue.setup_vis(isChecked);

                if(!StoredPreferencesValue.getup_vis() && !StoredPreferencesValue.getdown_vis()){
                    no_available.setVisibility(View.VISIBLE);
                }else{
                    no_available.setVisibility(View.GONE);
                }

            }
        });


        // Runs before the observers below are attached, so its setChecked calls don't reach them
        // and don't write the loaded values back. It also starts or stops the service itself to
        // match the stored flag.
        SetDefaultValue();

        // The tapped state isChecked is ignored. The switch is reset to off, and the stored flag
        // then decides the result through ChangeServiceStatus, which turns it back on if the
        // service was off. Without the usage-stats app-op, the switch stays off and the permission
        // dialog opens instead.
        switch_service_on_off.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                switch_service_on_off.setChecked(false);
                Log.e("Permission:","Permission Granted!");
                //*************Check App Permission
                if(!checkIfGetPermission()){
                    showPermissionRequestDialog();
                }else{
                    ChangeServiceStatus();
                }
            }
        });

        // Each of these preference observers stores the new value, then asks the helper to start
        // the indicator service so that it runs with the changed setting.
        switch_lock_screen_notify.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :","Lock Screen Notify: "+String.valueOf(isChecked));
                StoredPreferencesValue.setShowNotificationOnLockScreen(isChecked,AppSettingsActivity.this);
                StartNotifyIndicatorService();
            }
        });
        switch_hide_when_disconnected.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :","Hide When Disconnected: "+String.valueOf(isChecked));
                StoredPreferencesValue.setHideNotificationWhenDisconnected(isChecked,AppSettingsActivity.this);
                StartNotifyIndicatorService();
            }
        });
        switch_show_mobile_data_usage.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :","Show Mobile Data: "+String.valueOf(isChecked));
                StoredPreferencesValue.setShowMobileDataUsageOnOff(isChecked,AppSettingsActivity.this);
                StartNotifyIndicatorService();
            }
        });
        switch_show_wifi_data_usage.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :","Show WiFi Data: "+String.valueOf(isChecked));
                StoredPreferencesValue.setShowWiFiDataUsageOnOff(isChecked,AppSettingsActivity.this);

                StartNotifyIndicatorService();
            }
        });
        switch_show_settings_button.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :","Settings Button: "+String.valueOf(isChecked));
                // The settings-button and start-on-boot preferences are written with the
                // application context, while the other observers pass the activity.
                StoredPreferencesValue.setShowSettingsButton(isChecked,getApplicationContext());
                StartNotifyIndicatorService();
            }
        });
        switch_start_on_boot.addSwitchObserver(new RMSwitch.RMSwitchObserver() {
            @Override
            public void onCheckStateChange(RMSwitch switchView, boolean isChecked) {
                Log.e("App Settings :","Start On Boot: "+String.valueOf(isChecked));
                //==========Auto Start
                StoredPreferencesValue.setIndicatorStartOnBoot(isChecked,getApplicationContext());
                StartNotifyIndicatorService();
            }
        });

        // The two rows open list dialogs that store the choice as soon as an item is tapped; the
        // Done button only closes the dialog.
        rel_speed_to_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedToShowDialog("Network Speed To Show");
            }
        });
        rel_speed_units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedUnitsDialog("Network Speed Unit");
            }
        });
    }

    /**
     * Builds a list dialog without a title on a transparent theme and marks the stored choice.
     * Each tap stores the label for that position, updates the summary text and refreshes the
     * service; nothing is undone if the dialog is dismissed.
     */
    private void SpeedToShowDialog(String header) {
        final Dialog item_dialog = new Dialog(this
                , R.style.TransparentBackground);
        item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        item_dialog.setContentView(R.layout.dialog_items_list);

        ListView items_list = item_dialog.findViewById(R.id.dialog_items_list);
        Button btn_done = item_dialog.findViewById(R.id.dialog_items_btn_done);
        TextView txt_header = item_dialog.findViewById(R.id.dialog_items_txt_header);
        txt_header.setText(header);

        //***********Set Selected item
        String selectedSpeedToShow = StoredPreferencesValue.getSpeedToShowValue(this);
        // The stored value is compared without regard to case. For example, a stored value equal
        // to lbl_down ignoring case gives index 1, while an unmatched value keeps the previous
        // static index.
        if(selectedSpeedToShow.equalsIgnoreCase(getResources().getString(R.string.lbl_total)))
            selected_speed_to_show_item = 0;
        else if(selectedSpeedToShow.equalsIgnoreCase(getResources().getString(R.string.lbl_down)))
            selected_speed_to_show_item = 1;
        else if(selectedSpeedToShow.equalsIgnoreCase(getResources().getString(R.string.lbl_up)))
            selected_speed_to_show_item = 2;

        // The adapter gets the starting index as an int when it is built.
        final SpeedToShowAdapter speed_to_show_adapter = new SpeedToShowAdapter(AppSettingsActivity.this, array_speed_to_show_names, selected_speed_to_show_item);
        items_list.setAdapter(speed_to_show_adapter);
        //************Item Click
        items_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps to a stored label: 0 stores lbl_total, 1 stores lbl_down, 2 stores
                // lbl_up. Any other position stores nothing but still updates the label from the
                // names array.
                selected_speed_to_show_item = position;
                if(selected_speed_to_show_item == 0)
                    StoredPreferencesValue.setSpeedToShowValue(getResources().getString(R.string.lbl_total),AppSettingsActivity.this);
                else if(selected_speed_to_show_item == 1)
                    StoredPreferencesValue.setSpeedToShowValue(getResources().getString(R.string.lbl_down),AppSettingsActivity.this);
                else if(selected_speed_to_show_item == 2)
                    StoredPreferencesValue.setSpeedToShowValue(getResources().getString(R.string.lbl_up),AppSettingsActivity.this);

                String item = array_speed_to_show_names[position].trim();
                // The summary shows the trimmed name from the names array, while SetDefaultValue
                // fills the same label from the lbl_speed_* strings.
                txt_speed_to_show.setText(item);

                // Redraws the list rows after the static index changes, so the selection mark can
                // follow the tap.
                speed_to_show_adapter.notifyDataSetChanged();
                //**************notify Service
                StartNotifyIndicatorService();
            }
        });


        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_dialog.dismiss();
            }
        });

        item_dialog.show();
    }
    /**
     * Same pattern as SpeedToShowDialog, for the unit. Here matching is case-sensitive, because
     * the two unit labels are told apart only by letter case.
     */
    private void SpeedUnitsDialog(String header) {
        final Dialog item_dialog = new Dialog(this
                , R.style.TransparentBackground);
        item_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        item_dialog.setContentView(R.layout.dialog_items_list);

        ListView items_list = item_dialog.findViewById(R.id.dialog_items_list);
        Button btn_done = item_dialog.findViewById(R.id.dialog_items_btn_done);
        TextView txt_header = item_dialog.findViewById(R.id.dialog_items_txt_header);
        txt_header.setText(header);

        //***********Set Selected item
        String selectedSpeedUnit = StoredPreferencesValue.getSpeedUnit(this);
        // For example, a stored value exactly equal to lbl_Bps gives index 0, one equal to lbl_bps
        // gives 1, and any other value leaves the previous index.
        if(selectedSpeedUnit.equals(getResources().getString(R.string.lbl_Bps)))
            selected_speed_unit_item = 0;
        else if(selectedSpeedUnit.equals(getResources().getString(R.string.lbl_bps)))
            selected_speed_unit_item = 1;

        final SpeedUnitAdapter speed_unit_adapter = new SpeedUnitAdapter(AppSettingsActivity.this, array_speed_unit_names, selected_speed_unit_item);
        items_list.setAdapter(speed_unit_adapter);
        //************Item Click
        items_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected_speed_unit_item = position;

                // Position 0 stores lbl_Bps and position 1 stores lbl_bps; any other position
                // stores nothing.
                if(selected_speed_unit_item == 0)
                    StoredPreferencesValue.setSpeedUnit(getResources().getString(R.string.lbl_Bps),AppSettingsActivity.this);
                else if(selected_speed_unit_item == 1)
                    StoredPreferencesValue.setSpeedUnit(getResources().getString(R.string.lbl_bps),AppSettingsActivity.this);

                String item = array_speed_unit_names[position].trim();
                txt_speed_units.setText(item);

                speed_unit_adapter.notifyDataSetChanged();
                //**************notify Service
                StartNotifyIndicatorService();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_dialog.dismiss();
            }
        });

        item_dialog.show();

    }
    /**
     * A dialog that can't be cancelled. Proceed opens the system usage access settings for a
     * result, and Cancel only closes it, leaving the service switch off.
     */
    private void showPermissionRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("App with usage access");
        builder.setCancelable(false);
        builder.setMessage("Usage access allows an app to track usage of Mobile Data & WiFi Data."+"\n"+
                "WiFi data & Mobile Data will calculate & display in notification.");
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivityForResult(intent,Usage_state_Code);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all lead
     * to the dialog. checkOpNoThrow returns a mode instead of throwing on a bad uid or package.
     */
    private boolean checkIfGetPermission() {
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }
    /**
     * resultCode and data are ignored, because the settings screen returns no useful result; the
     * app-op is checked directly instead. If access is still missing, the dialog appears again and
     * repeats until the user grants access or presses Cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Usage_state_Code){
            if(!checkIfGetPermission()){
                showPermissionRequestDialog();
                switch_service_on_off.setChecked(false);
            }else{
                // ChangeServiceStatus toggles the stored flag, and the switch follows its result.
                ChangeServiceStatus();
                switch_service_on_off.setChecked(StoredPreferencesValue.getNotifyIndicatorOnOff(this));
            }
        }
    }
    /**
     * Flips the stored service flag and brings the label, the switch and the service in line with
     * it. For example, a stored true gives the off label, an unchecked switch, a stopped service
     * and a stored false, in that order.
     */
    private void ChangeServiceStatus() {
       is_service_on =  StoredPreferencesValue.getNotifyIndicatorOnOff(this);
       if(is_service_on){
           txt_service_on_off.setText(getResources().getString(R.string.lbl_service_off));
           switch_service_on_off.setChecked(false);
           StopNotifyIndicatorService();
           StoredPreferencesValue.setNotifyIndicatorOnOff(false,this);

       }else{
           txt_service_on_off.setText(getResources().getString(R.string.lbl_service_on));
           switch_service_on_off.setChecked(true);
           StartNotifyIndicatorService();
           StoredPreferencesValue.setNotifyIndicatorOnOff(true,this);
       }
    }
    /**
     * Reads every preference into the fields, switches and labels. It also starts or stops the
     * service to match the stored flag each time the view is built, so opening the screen alone
     * can start the service.
     */
    private void SetDefaultValue() {
        is_service_on =  StoredPreferencesValue.getNotifyIndicatorOnOff(this);
        if(is_service_on){
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_on));
            switch_service_on_off.setChecked(true);
            StartNotifyIndicatorService();
        }else{
            txt_service_on_off.setText(getResources().getString(R.string.lbl_service_off));
            switch_service_on_off.setChecked(false);
            StopNotifyIndicatorService();
        }
        //*************Notification Show
        is_lock_screen_notify = StoredPreferencesValue.getShowNotificationOnLockScreen(getApplicationContext());
        // The if/else pairs below set each switch to exactly the stored boolean.
        if(is_lock_screen_notify)
            switch_lock_screen_notify.setChecked(true);
        else
            switch_lock_screen_notify.setChecked(false);

        //******************Hide When Disconnected
        is_hide_when_disconnected = StoredPreferencesValue.getHideNotificationWhenDisconnected(getApplicationContext());
        if(is_hide_when_disconnected)
            switch_hide_when_disconnected.setChecked(true);
        else
            switch_hide_when_disconnected.setChecked(false);

        //****************Show Mobile Data Usage
        is_show_mobile_data_usage = StoredPreferencesValue.getShowMobileDataUsageOnOff(getApplicationContext());
        if(is_show_mobile_data_usage)
            switch_show_mobile_data_usage.setChecked(true);
        else
            switch_show_mobile_data_usage.setChecked(false);

        //******************show WiFi Usage
        is_show_wifi_data_usage = StoredPreferencesValue.getShowWiFiDataUsageOnOff(getApplicationContext());
        if(is_show_wifi_data_usage)
            switch_show_wifi_data_usage.setChecked(true);
        else
            switch_show_wifi_data_usage.setChecked(false);

        //*******************Show Settings Button
        is_show_settings_button = StoredPreferencesValue.getShowSettingsButton(getApplicationContext());
        if(is_show_settings_button)
            switch_show_settings_button.setChecked(true);
        else
            switch_show_settings_button.setChecked(false);

        //*******************Start On Boot
        is_start_on_boot = StoredPreferencesValue.getIndicatorStartOnBoot(getApplicationContext());
        if(is_start_on_boot)
            switch_start_on_boot.setChecked(true);
        else
            switch_start_on_boot.setChecked(false);

        //*****************Notify Priority
        selected_notify_priority = StoredPreferencesValue.getNotificationPriority(getApplicationContext());

        //***********Speed To Show
        selected_speed_to_show = StoredPreferencesValue.getSpeedToShowValue(getApplicationContext());
        selected_speed_unit = StoredPreferencesValue.getSpeedUnit(getApplicationContext());
        // Both labels default to empty, so a stored value that matches no known label leaves its
        // summary blank.
        String speed_to_show = "",speed_unit = "";
        if(selected_speed_to_show.equalsIgnoreCase(getResources().getString(R.string.lbl_total)))
            speed_to_show = getResources().getString(R.string.lbl_speed_total);
        else if(selected_speed_to_show.equalsIgnoreCase(getResources().getString(R.string.lbl_down)))
            speed_to_show = getResources().getString(R.string.lbl_speed_down);
        else if(selected_speed_to_show.equalsIgnoreCase(getResources().getString(R.string.lbl_up)))
            speed_to_show = getResources().getString(R.string.lbl_speed_up);
        // The bps and Bps labels differ only in case, so the unit is compared case-sensitively.
        if(selected_speed_unit.equals(getResources().getString(R.string.lbl_bps)))
            speed_unit = getResources().getString(R.string.lbl_speed_unit_bps);
        else if(selected_speed_unit.equals(getResources().getString(R.string.lbl_Bps)))
            speed_unit = getResources().getString(R.string.lbl_speed_unit_Bps);

        txt_speed_to_show.setText(speed_to_show);
        txt_speed_units.setText(speed_unit);

    }
    /**
     * Each call makes a new helper, so no helper state is kept between calls.
     */
    private void StartNotifyIndicatorService() {
        NetworkSpeedHelper helper = new NetworkSpeedHelper();
        helper.StartIndicatorService(this);
    }
    private void StopNotifyIndicatorService() {
        NetworkSpeedHelper helper = new NetworkSpeedHelper();
        helper.StopIndicatorService(this);
    }


    /**
     * The banner is loaded again on every resume, including the return from the usage access
     * settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Only passes on to LoadBannerAd; no consent step happens here.
     */
    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        // The banner is placed into the ad_layout container of the activity layout.
        RelativeLayout ad_view_container = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(AppSettingsActivity.this,ad_view_container);
    }

    MyInterstitialAdsManager interstitialAdManager;
    private void LoadInterstitialAd() {
        // An anonymous subclass: a successful interstitial leads to BackScreen, and a failure does
        // nothing.
        interstitialAdManager = new MyInterstitialAdsManager(AppSettingsActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    /**
     * When the manager exists, the ad is requested and BackScreen runs only from its success
     * callback; without it, BackScreen runs at once. In both cases the default back handling in
     * super.onBackPressed then runs, followed by turning off the transition animation.
     */
    @Override
    public void onBackPressed() {
        if(interstitialAdManager != null){
            interstitialAdManager.ShowInterstitialAd(this);
        }else{
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets the shared open-ad flag in EUGeneralHelper before finishing, then turns off the exit
     * animation by passing zero for both transition resources.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
