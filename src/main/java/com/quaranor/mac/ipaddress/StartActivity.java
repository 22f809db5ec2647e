/*
 * Runs the app's home screen: it shows the Wi-Fi SSID or the carrier name, refreshes per-second
 * download and upload amounts from TrafficStats, and opens other screens from its tiles once
 * PermissionClass reports that permissions are granted. Each tap records an action name before
 * permissions are requested, so onRequestPermissionsResult can replay that action through
 * EnablePermissionProcess. The indicator switch toggles a floating-window service and goes through
 * the system overlay-permission screen when needed. Play Billing handles a remove-ads purchase
 * whose result is stored with FastSave under "REMOVE_ADS", and after layout the screen chooses
 * between a banner and a rectangle ad based on the free height.
 */
package com.quaranor.mac.ipaddress;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.mac.ipaddress.appads.AdNetworkClass;
import com.quaranor.mac.ipaddress.deviceinfo.DeviceInfoActivity;
import com.quaranor.mac.ipaddress.notificationsettings.AppSettingsActivity;
import com.quaranor.mac.ipaddress.notificationsettings.StoredPreferencesValue;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Registers itself as the billing client's PurchasesUpdatedListener, so results of any billing
 * flow it launches arrive in onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Built in InAppBillingSetup during onCreate. InAppPurchase, queryPurchases and handlePurchase
     * all use this one client, so those methods depend on onCreate having run first.
     */
    private BillingClient mBillingClient;

    /**
     * key_name is the extra key ConnectivityScreen uses; key_value holds the network type name
     * that ConnectivityProcess last computed.
     */
    String key_name="list_id";
    String key_value="";
    /**
     * Matched in onActivityResult to recognise a return from the overlay-permission settings
     * screen.
     */
    public static final int Overlay_REQUEST_CODE = 251;
    /**
     * Static so ShowManageOverLayDialog's cancel handler can reach it through the class; onDestroy
     * clears it only when this instance is the registered one.
     */
    public static Switch indicator_switch;
    RelativeLayout rel_main, rel_header, rel_main_layout, ad_layout,rel_banner,
            rel_rect_banner;
    RelativeLayout IPaddressbtn, Connection_type,DeviceInfo,Settings_notify_btn;
    RelativeLayout card_auto_start;
    LinearLayout img_info_auto_start;
    TextView txt_connection_type;
    /**
     * Set in onDestroy so the Wi-Fi polling runnable stops reposting itself.
     */
    boolean mStopHandler = false;
    boolean is_auto_start_require=false;
    /**
     * action_name holds one of the five tags below. Each click handler sets it before the
     * permission check, so EnablePermissionProcess knows which action to resume. Its empty
     * starting value matches none of them, so a permission result before any tap does nothing.
     */
    String action_name="",
            indicator_switch_click="indicator_switch_click",
            IPaddressbtn_click="IPaddressbtn_click",
            Connection_type_click="Connection_type_click",
            DeviceInfo_click="DeviceInfo_click",
            Settings_notify_click="Settings_notify_click";
    PermissionClass permissionClass;
    /**
     * Latest value from the switch listener; checkDrawOverlayPermission reads it to decide between
     * turning the window on and turning it off.
     */
    boolean is_checked = false;
    /**
     * Static handle that onBackPressed passes to EUGeneralClass.ExitDialog; onDestroy resets it.
     */
    public static Activity start_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        start_activity=this;
        EUGeneralHelper.is_show_open_ad=false;

        MyExitView.init(this);

        // Loaded before any listener is attached, because the auto-start info click plays this
        // animation.
        push_animation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.view_push);
        img_info=findViewById(R.id.img_info);
        img_ad_free=findViewById(R.id.img_ad_free);
        // Builds the billing client, starts its connection and queries owned purchases. Must run
        // before img_ad_free is needed by billing callbacks, which is why the image views are
        // looked up just above.
        InAppBillingSetup();


        permissionClass = new PermissionClass(this);

        // From API 24 the hidden StrictMode method is looked up and invoked by reflection with a
        // null receiver because it is static; any failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh VmPolicy builder with no detections set replaces the current VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The application context is used for WifiManager rather than the activity.
        manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        rel_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner=findViewById(R.id.rel_banner);
        rel_rect_banner=findViewById(R.id.rel_rect_banner);
        IPaddressbtn = findViewById(R.id.IPaddressbtn);
        Connection_type = findViewById(R.id.Connection_type);
        DeviceInfo=findViewById(R.id.DeviceInfo);
        Settings_notify_btn=findViewById(R.id.Settings_notify_btn);
        card_auto_start = findViewById(R.id.start_card_auto_start);
        img_info_auto_start = findViewById(R.id.start_img_auto_start_info);


        // The auto-start card is shown only on the four makers that IsAutoStartRequire matches.
        is_auto_start_require=IsAutoStartRequire();
        if (is_auto_start_require){
            card_auto_start.setVisibility(View.VISIBLE);
        }else {
            card_auto_start.setVisibility(View.GONE);
        }
        img_info_auto_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // The maker name is passed so the dialog message starts with it in upper case.
                String manufacturer = Build.MANUFACTURER;
                showAutoStartDialog(StartActivity.this,manufacturer);

            }
        });


        txt_connection_type = findViewById(R.id.start_txt_connection_type);
        // A TextView's marquee scrolls only while the view is selected; this takes effect if the
        // layout sets marquee ellipsizing.
        txt_connection_type.setSelected(true);
        download = findViewById(R.id.download_data);
        upload = findViewById(R.id.upload_data);
        spdtstdownlod = findViewById(R.id.spdtstdownlod);
        spdtstupload = findViewById(R.id.spdtstupload);


        indicator_switch = findViewById(R.id.indicator_switch);
        // The switch gets its stored state before the listener is attached, so setting the
        // starting value does not trigger the overlay logic.
        boolean is_indicator_enable=StoredPreferencesValue.isFloatingWindowOn();
        if (is_indicator_enable){
            indicator_switch.setChecked(true);
        }else {
            indicator_switch.setChecked(false);
        }
        // openFloatingWindow calls setChecked with the value the switch already has, so it
        // normally does not re-fire this listener. Only a real change, such as the cancel button
        // in the overlay dialog, comes back through here.
        indicator_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                is_checked = isChecked;
                action_name=indicator_switch_click;
                if(PermissionClass.HasPermission()) {
                    checkDrawOverlayPermission();
                }else {
                    permissionClass.RequestPermissions();
                }

            }
        });

        // The SSID is read once here; the polling below updates isWifi but never rewrites this
        // label.
        manager.startScan();
        wInfo = manager.getConnectionInfo();

        // getting ssid of connected network
        String ssid = wInfo.getSSID();
        // Off Wi-Fi the label comes from CarrierName. On Wi-Fi a null SSID falls back to "N/A".
        isWifi = isWifiConnected(StartActivity.this);
        // Off Wi-Fi, the carrier name is shown. It can be empty when there is no operator.
        if (!isWifi) {
            String carrierName=CarrierName();
            txt_connection_type.setText(carrierName);

        }
        else {
            if (ssid != null) {
                txt_connection_type.setText(ssid);
            }else {
                txt_connection_type.setText("N/A");
            }
        }






        // Each tile follows the same pattern: record the action name, then either run the action
        // or ask for permissions and let onRequestPermissionsResult resume it.
        IPaddressbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action_name=IPaddressbtn_click;
                if(PermissionClass.HasPermission()) {
                    CheckIPScreen();
                }else {
                    permissionClass.RequestPermissions();
                }
            }
        });

        Connection_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tap stops at a toast only when the label reads exactly "No Internet
                // Connectivity"; any other text, including an empty carrier name, continues to the
                // connectivity screen.
                if (txt_connection_type.getText().toString().equals("No Internet Connectivity")){
                    Toast.makeText(StartActivity.this, "No Internet Connectivity!", Toast.LENGTH_SHORT).show();
                }
                else {
                    action_name=Connection_type_click;
                    if(PermissionClass.HasPermission()) {
                        ConnectivityProcess();
                    }else {
                        permissionClass.RequestPermissions();
                    }
                }


            }
        });
        DeviceInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action_name=DeviceInfo_click;
                if(PermissionClass.HasPermission()) {
                    DeviceInfoScreen();
                }else {
                    permissionClass.RequestPermissions();
                }
            }
        });
        Settings_notify_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action_name=Settings_notify_click;
                if(PermissionClass.HasPermission()) {
                    NotifySettingsScreen();
                }else {
                    permissionClass.RequestPermissions();
                }
            }
        });


        // Re-check the connection state every second
        mHandler = new Handler(Looper.getMainLooper());
        // Polls every second and refreshes isWifi, logging any exception and continuing. The loop
        // ends only when mStopHandler is set, because onDestroy removes mRunnable but not this
        // anonymous runnable.
        mHandler.post(new Runnable() {
            public void run() {
                if (!mStopHandler) {
                    try {
                        isWifi = isWifiConnected(StartActivity.this);
                    } catch (Exception e) {
                        Log.e("net", e.toString());
                    }
                    mHandler.postDelayed(this, 1000);
                }
            }
        });


        // Start the per-second traffic monitor
        mStartRX = TrafficStats.getTotalRxBytes();
        mStartTX = TrafficStats.getTotalTxBytes();

        // TrafficStats returns UNSUPPORTED when counters are unavailable. If either total is
        // unsupported, the dialog is shown and the traffic runnable is never scheduled.
        if (mStartRX == TrafficStats.UNSUPPORTED || mStartTX == TrafficStats.UNSUPPORTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(StartActivity.this);
            alert.setTitle("Uh Oh!");
            alert.setMessage("Your device does not support traffic stat monitoring.");
            alert.show();
        } else {
            // The first traffic tick runs one second after creation; after that mRunnable
            // schedules itself.
            mHandler.postDelayed(mRunnable, 1000);
        }
        img_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in=new Intent(StartActivity.this,InfoActivity.class);
                startActivity(in);
            }
        });


        // The ad-free icon only opens the confirmation dialog; the purchase starts from that
        // dialog's Purchase button.
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ConformPurchaseDialog();
            }
        });
    }

    /**
     * requestCode is ignored; the outcome depends only on PermissionClass.HasPermission. If
     * permission is still missing and checkRequestPermissionRationale returns false, the settings
     * dialog is offered instead of asking again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionClass.HasPermission()) {
            EnablePermissionProcess();

        } else {

            if (!PermissionClass.checkRequestPermissionRationale()) {
                PermissionClass.openSettingDialog();
            }
        }
    }

    /**
     * action_name is not reset after dispatch, so a later permission result repeats the last
     * tapped action.
     */
    public void EnablePermissionProcess(){
        if (action_name.equals(indicator_switch_click)){
            checkDrawOverlayPermission();
        }
        else if (action_name.equals(IPaddressbtn_click)){
            CheckIPScreen();
        }
        else if (action_name.equals(Connection_type_click)){
            ConnectivityProcess();
        }
        else if (action_name.equals(DeviceInfo_click)){
            DeviceInfoScreen();
        }
        else if (action_name.equals(Settings_notify_click)){
            NotifySettingsScreen();
        }

    }

    public void CheckIPScreen(){
        Intent in=new Intent(StartActivity.this,CheckIPAddressActivity.class);
        startActivity(in);
    }

    /**
     * If getNetworkTypeName throws, the empty starting value is passed on as the extra and the
     * screen still opens.
     */
    public void ConnectivityProcess(){
        String connectivity_type="";
        try {
            connectivity_type=getNetworkTypeName(StartActivity.this);
        } catch (Exception e) {
            e.printStackTrace();


        }
        key_value=connectivity_type;
        ConnectivityScreen();

    }
    private void ConnectivityScreen(){
        Intent in=new Intent(StartActivity.this,ConnectionTypeActivity.class);
        // The network type name is sent under "list_id" for ConnectionTypeActivity to read.
        in.putExtra(key_name,key_value);
        startActivity(in);
    }

    public void DeviceInfoScreen(){
        // Sets EUGeneralHelper's interstitial flag just before opening the device info screen.
        EUGeneralHelper.is_show_interstitial_ad=true;
        Intent in=new Intent(StartActivity.this,DeviceInfoActivity.class);
        startActivity(in);
    }
    public void NotifySettingsScreen(){
        Intent in=new Intent(StartActivity.this,AppSettingsActivity.class);
        startActivity(in);
    }


    /**
     * Static so any Context can show it. The dialog reuses the dialog_rate layout and replaces its
     * header, message and button texts. For a maker string "abc", the message begins "ABC "
     * followed by the enable_autostart_message string. Errors from the settings launch are printed
     * and the dialog closes either way.
     */
    public static void showAutoStartDialog(final Context context, String manufacturer) {


        final Dialog conform_dialog = new Dialog(context, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        String header=context.getString(R.string.enable_autostart);
        // toUpperCase() without arguments uses the device's default locale.
        String message=manufacturer.toUpperCase()+" "+context.getString(R.string.enable_autostart_message);
        txt_header.setText(header);
        txt_message.setText(message);
        btn_yes.setText(context.getString(R.string.setup_now));
        btn_no.setText(context.getString(R.string.lbl_cancel));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    openAutoStartAccordingToManufacturer(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();

            }
        });

        conform_dialog.show();
    }
    /**
     * Reads Build.MANUFACTURER again instead of taking it from the caller and targets a fixed
     * settings activity for each of four makers. queryIntentActivities is checked first, so a
     * missing or renamed activity leads to nothing being started rather than an exception. Any
     * other failure is only logged.
     */
    private static void openAutoStartAccordingToManufacturer(Context context) {

        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (availableActivities.size() > 0) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("UTILS", "openAutoStartAccordingToManufacturer: " + e.getMessage());
        }
    }

    /**
     * Matches the same four maker strings as openAutoStartAccordingToManufacturer, ignoring case;
     * keep the two lists in step, or the card will appear on devices where the setup button does
     * nothing.
     */
    private boolean IsAutoStartRequire(){
        String manufacturer = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
           return true;
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
           return true;
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
           return true;
        } else if ("Honor".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }


    /**
     * Turning the switch on opens the floating window: from API 23 the overlay permission has to
     * be granted on the system screen first, below 23 it opens directly. Turning it off closes the
     * window when the stored flag says it is on.
     */
    public void checkDrawOverlayPermission() {

        if (is_checked) {
            /** check if we already  have permission to draw over other apps */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    ShowManageOverLayDialog();
                } else {
                    openFloatingWindow();
                }
            }
            else {
                openFloatingWindow();
            }
        }
        else if (StoredPreferencesValue.isFloatingWindowOn()) {
            openFloatingWindow();
        }
    }

    /**
     * Asks for confirmation before opening the system overlay screen. The result comes back in
     * onActivityResult under Overlay_REQUEST_CODE, where the permission is checked again.
     */
    private void ShowManageOverLayDialog(){

        final Dialog conform_dialog = new Dialog(StartActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("Appear On Top");
        txt_message.setText("This function will redirect you to device Appear On Top screen.\n"
                +"This permission allows an app to show things on top of other apps you're using." +"\n"
                +"Do you want to continue?");
        btn_yes.setText("Continue");
        btn_no.setText("Cancel");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The "package:" URI opens the overlay setting for this app directly rather
                    // than the full app list.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, Overlay_REQUEST_CODE);
                    // Clears the open-ad flag right after leaving for the settings screen.
                    EUGeneralHelper.is_show_open_ad=false;
                }
                catch (ActivityNotFoundException e){
                    e.printStackTrace();

                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the static switch off fires its listener with false;
                // checkDrawOverlayPermission then finds the stored flag off and does nothing
                // further.
                StartActivity.indicator_switch.setChecked(false);
                conform_dialog.dismiss();

            }
        });

        conform_dialog.show();
    }



    /**
     * Toggles according to the stored flag, not the switch. For example, with the flag false it
     * sets the flag to true, checks the switch, and starts the service or restarts it if it is
     * already running. With the flag true it clears the flag, unchecks the switch and stops the
     * service if it is running.
     */
    private void openFloatingWindow(){
        boolean is_indicator_enable=StoredPreferencesValue.isFloatingWindowOn();
        if (is_indicator_enable){
            StoredPreferencesValue.setFloatingWindowOn(false);
            indicator_switch.setChecked(false);
            if (isMyServiceRunning(FloatingWindow.class)){
                Intent stopIntent = new Intent(StartActivity.this, FloatingWindow.class);
                stopService(stopIntent);
            }

        }else {
            StoredPreferencesValue.setFloatingWindowOn(true);
            indicator_switch.setChecked(true);
            boolean is_running=isMyServiceRunning(FloatingWindow.class);
            // When the service is already running, it is stopped and then started again with the
            // same intent, so it begins with a fresh start.
            if (is_running){
                Intent stopIntent = new Intent(StartActivity.this, FloatingWindow.class);
                stopService(stopIntent);
                startService(stopIntent);

            }else {
                Intent startIntent = new Intent(StartActivity.this, FloatingWindow.class);
                startService(startIntent);
            }



        }

    }


    /**
     * Compares the fully qualified class name with each running service. From Android 8.0
     * getRunningServices returns only the caller's own services, which still covers FloatingWindow
     * because it belongs to this app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only the overlay request code is handled. On API 23 and above the permission is checked
     * again because the user can return without granting it; in that case the switch is unchecked
     * and the window is not opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Overlay_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(StartActivity.this)) {
                    openFloatingWindow();
                }
                else {
                    indicator_switch.setChecked(false);
                }

            } else {
                openFloatingWindow();
            }
        }
    }

    /**
     * Stores the active NetworkInfo in the info field and returns its type name, such as "WIFI" or
     * "MOBILE". A failure inside getActiveNetworkInfo is printed and the previously stored info is
     * used.
     */
    public String getNetworkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception exp) {
            exp.printStackTrace();
        }


        return info.getTypeName();
    }
    /**
     * True only when there is an active network that is both connected and of TYPE_WIFI; no active
     * network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(null!=activeNetwork){
            if(activeNetwork.isConnected() && activeNetwork.getType()==ConnectivityManager.TYPE_WIFI){
                return true;
            }
        }
        return false;
    }
    public String CarrierName() {
        return ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    /**
     * Doubles, so the differences and the divisions by 1024 below keep fractions for
     * DecimalFormat.
     */
    private double mStartRX = 0;
    private double mStartTX = 0;
    NetworkInfo info;
    WifiInfo wInfo;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each tick shows bytes moved since the previous tick and steps up through KB, MB and GB,
     * dividing by 1024 while the value is at least 1024. For example, 1,572,864 bytes becomes 1536
     * KB and then 1.5, shown as "1.5" with " MBs". "##.##" prints at most two decimals.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {

            // RX
            double mRX = TrafficStats.getTotalRxBytes();
            double mRXSinceStart = mRX - mStartRX;

            // The byte value is written first and then overwritten at each larger unit that
            // applies, so the last assignment inside the nested ifs wins.
            download.setText(new DecimalFormat("##.##").format(mRXSinceStart));
            spdtstdownlod.setText(" bytes");

            if (mRXSinceStart >= 1024) {
                mRXSinceStart = mRXSinceStart / 1024;
                download.setText(new DecimalFormat("##.##").format(mRXSinceStart));
                spdtstdownlod.setText(" KBs");

                if (mRXSinceStart >= 1024) {
                    mRXSinceStart = mRXSinceStart / 1024;
                    download.setText(new DecimalFormat("##.##").format(mRXSinceStart));
                    spdtstdownlod.setText(" MBs");

                    if (mRXSinceStart >= 1024) {
                        mRXSinceStart = mRXSinceStart / 1024;
                        download.setText(new DecimalFormat("##.##").format(mRXSinceStart));
                        spdtstdownlod.setText(" GBs");
                    }

                }

            }
            // The counter is read once, so the shown amount and the new baseline are the same
            // snapshot and no byte is counted in two ticks.
            mStartRX = mRX;


            // TX
            double mTX = TrafficStats.getTotalTxBytes();
            // Upload uses the same scaling and baseline replacement as download, starting from the
            // transmit counter.
            double mTXSinceStart = mTX - mStartTX;

            upload.setText(new DecimalFormat("##.##").format(mTXSinceStart));
            spdtstupload.setText(" bytes");

            if (mTXSinceStart >= 1024) {
                mTXSinceStart = mTXSinceStart / 1024;
                upload.setText(new DecimalFormat("##.##").format(mTXSinceStart));
                spdtstupload.setText(" KBs");

                if (mTXSinceStart >= 1024) {
                    mTXSinceStart = mTXSinceStart / 1024;
                    upload.setText(new DecimalFormat("##.##").format(mTXSinceStart));
                    spdtstupload.setText(" MBs");

                    if (mTXSinceStart >= 1024) {
                        mTXSinceStart = mTXSinceStart / 1024;
                        upload.setText(new DecimalFormat("##.##").format(mTXSinceStart));
                        spdtstupload.setText(" GBs");
                    }

                }

            }
            mStartTX = mTX;


            // The runnable reposts itself, so once started it runs every second until onDestroy
            // removes it.
            mHandler.postDelayed(mRunnable, 1000);
        }
    };
    /**
     * Set in onCreate; isWifi is refreshed every second by the polling runnable, while the views
     * below are filled by mRunnable.
     */
    WifiManager manager;
    boolean isWifi;
    TextView spdtstdownlod, spdtstupload, download, upload;
    ImageView img_info,img_ad_free;
    Animation push_animation;


    /**
     * Pending purchases are enabled for one-time products. Both connection callbacks are empty,
     * and queryPurchases is called in the same step as startConnection, right after it.
     */
    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams=PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts()
                .build();

        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        queryPurchases();

    }


    /**
     * Confirmation dialog built on the same dialog_rate layout. Purchase calls InAppPurchase,
     * prints any exception it throws and closes the dialog either way; Cancel only closes it.
     */
    private void ConformPurchaseDialog(){
        final Dialog conform_dialog = new Dialog(StartActivity.this,R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");
        btn_yes.setText("Purchase");
        btn_no.setText("Cancel");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    InAppPurchase();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();

            }
        });

        conform_dialog.show();

    }
    /**
     * Requests details for the single remove-ads in-app product. The billing flow is launched only
     * for a returned entry whose ID matches, and the outcome is delivered to onPurchasesUpdated.
     */
    private void InAppPurchase(){

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // process returned productDetailsList
                        for (ProductDetails p_details : productDetailsList) {
                            String p_id = p_details.getProductId();
                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(p_id)) {

                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                        .setProductDetails(p_details)
                                                        .build()
                                        );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // Launch the billing flow
                                mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);
                            }
                        }
                    }
                }
        );

    }

    /**
     * Sets REMOVE_ADS when any owned in-app purchase lists the remove-ads product. It does not
     * change views itself; ShowHideAdFreeIcon reads the flag on the next onResume.
     */
    private void queryPurchases() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        // An empty list and a null list both leave the stored flag unchanged, so
                        // this query never clears it.
                        if (list == null) {
                            return;
                        } else if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                List<String> products = purchase.getProducts();

                                if (products.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }

                    }
                }
        );
    }

    /**
     * An OK result with a list passes every purchase to handlePurchase. ITEM_ALREADY_OWNED sets
     * the flag and hides the ad views directly. Any other response code, such as a user cancel, is
     * ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {


        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {

            for (Purchase purchase : list) {

                handlePurchase(purchase);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS",true);
            HideViews();
        }
    }
    /**
     * Acts only on PURCHASED, so pending purchases wait for a later update. An unacknowledged
     * purchase is acknowledged first, and the flag is set only when the acknowledgement returns
     * OK. An acknowledged purchase sets the flag only when it lists the remove-ads product.
     */
    private void handlePurchase(@NonNull Purchase purchase) {

        AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                // Logs the response code and debug message of every acknowledgement, whether or
                // not it succeeded.
                Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        };

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            }else if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)){

                FastSave.getInstance().saveBoolean("REMOVE_ADS",true);
                HideViews();
            }


        }
    }


    /**
     * Runs on every resume, so ad and icon visibility reflect a purchase made while the screen was
     * away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();


    }

    @Override
    protected void onDestroy() {
        // Stops both repeating runnables: the flag ends the Wi-Fi poll and removeCallbacks cancels
        // the next traffic tick.
        mStopHandler = true;
        mHandler.removeCallbacks(mRunnable);
        // The static references are cleared only when they still point to this instance, so a
        // newer StartActivity keeps its own.
        if (start_activity == this) {
            start_activity = null;
            indicator_switch = null;
        }
        super.onDestroy();
    }


    private void AdMobConsent() {

        // Sets EUGeneralHelper's ad-closed flag before the ad and icon work.
        EUGeneralHelper.is_ad_closed=true;
        AdsProcess();
        ShowHideAdFreeIcon();
    }
    /**
     * The ad-free icon shows only for Play users whose stored REMOVE_ADS flag is false; in every
     * other case it is hidden.
     */
    private void ShowHideAdFreeIcon(){
        boolean is_google_play_user=FireBaseInitializeApp.IsGooglePlayUser();
        if (is_google_play_user){
            boolean is_ads_removed=FastSave.getInstance().getBoolean("REMOVE_ADS", false);
            if (is_ads_removed) {
               img_ad_free.setVisibility(View.GONE);
            }else {
                img_ad_free.setVisibility(View.VISIBLE);
            }
        }else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    /**
     * Only Play users get an ad loaded; everyone else has the ad container and ad-free icon
     * hidden.
     */
    private void AdsProcess() {

        boolean is_google_play_user=FireBaseInitializeApp.IsGooglePlayUser();
        if (is_google_play_user) {
            LoadBannerOrRectBanner();
        }
        else {
            HideViews();
        }
    }

    /**
     * Waits for one layout pass so the view heights are real, then removes itself. Each onResume
     * adds a new listener. Free height is the root height minus content, padding and header; for
     * example 1800 − (1000 + 32 + 200) = 568 px. If that exceeds the rectangle ad height, a
     * rectangle ad loads; otherwise a banner loads. The unused container is hidden in both cases.
     */
    private void LoadBannerOrRectBanner(){
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int screen_height=0,
                        main_layout_height=0,
                        padding=0,
                        header_height=0,
                        leftHeight=0;

                screen_height=rel_main.getHeight();
                main_layout_height=rel_main_layout.getHeight();
                padding=getResources().getDimensionPixelSize(R.dimen.normalPadding);
                header_height=rel_header.getHeight();
                leftHeight=screen_height-(main_layout_height+padding+header_height);

                if (leftHeight> getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)){
                    LoadBannerRectangleAd();
                    rel_banner.setVisibility(View.GONE);
                }else {
                    LoadBannerAd();
                    rel_rect_banner.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Banner and rectangle ads both go into the ad_layout container.
     */
    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(StartActivity.this, findViewById(R.id.ad_layout));

    }
    private void LoadBannerRectangleAd() {
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, findViewById(R.id.ad_layout));

    }


    /**
     * Hides the ad container and the ad-free icon. Called from AdsProcess for users who are not
     * Play users and from the billing callbacks once ads are removed.
     */
    private void HideViews(){
        ad_layout.setVisibility(View.GONE);
        img_ad_free=findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }

    /**
     * The exit view with an ad appears only when ads are not purchased, the device is online and
     * the user is a Play user; every other combination uses EUGeneralClass.ExitDialog.
     */
    @Override
    public void onBackPressed() {
        boolean is_ad_purchased=FireBaseInitializeApp.IsAdPurchased();
        if (!is_ad_purchased) {
            if (EUGeneralClass.isOnline(StartActivity.this)) {
                boolean is_google_play_user=FireBaseInitializeApp.IsGooglePlayUser();
                if (is_google_play_user){
                    String adUnit = EUGeneralHelper.ad_mob_banner_rectangle_ad_id;
                    MyExitView.OpenExitScreen(is_ad_purchased,is_google_play_user,adUnit);
                }else {
                    EUGeneralClass.ExitDialog(StartActivity.this,start_activity);
                }

            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }

        }
        else {
            EUGeneralClass.ExitDialog(StartActivity.this,start_activity);
        }
    }
}
