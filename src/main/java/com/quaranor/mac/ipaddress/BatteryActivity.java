/*
 * Shows the device battery's charge level, temperature, chemistry, design capacity, voltage,
 * scale, health and power source. onCreate calls SetView, which binds the text views and registers
 * batteryInfoReceiver for the battery-changed broadcast. Each broadcast copies its extras into the
 * fields, and getBatteryInfo then writes them into the views. The receiver is unregistered in
 * onDestroy, and onResume requests a banner ad. Leaving through the back arrow or the back key
 * sets the shared open-ad flag and finishes without a closing animation.
 */
package com.quaranor.mac.ipaddress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaranor.mac.ipaddress.appads.AdNetworkClass;

public class BatteryActivity extends AppCompatActivity {

    /**
     * These hold the values copied from the most recent battery broadcast and stay 0 until the
     * first one arrives; temperature holds whole degrees and voltage millivolts.
     */
    int health=0, icon_small=0, level=0, plugged=0, scale=0, status=0, temperature=0, voltage=0, deviceStatus=0;
    Boolean present = false;
    /**
     * This is the design capacity in mAh from the reflective lookup, or 0.0 when that lookup
     * fails.
     */
    Double batteryCapacity = 0.0;
    String technology;

    TextView tvBatteryRemaining, tvPowerSource, tvBatteryHealth, tvBatteryType, tvBatteryCapacity, tvBatteryVoltage, tvBatteryTemperature, tvBatteryScale;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    public void SetView(){
        setContentView(R.layout.activity_battery);
        iv_back = findViewById(R.id.iv_back);
        tvBatteryRemaining = findViewById(R.id.battery_txt_remaining_battery);
        tvBatteryCapacity = findViewById(R.id.battery_txt_capacity);
        tvBatteryType = findViewById(R.id.tv_battery_type);
        tvPowerSource = findViewById(R.id.tv_power_source);
        tvBatteryTemperature = findViewById(R.id.tv_battery_temperature);
        tvBatteryVoltage = findViewById(R.id.tv_battery_voltage);
        tvBatteryScale = findViewById(R.id.tv_battery_scale);
        tvBatteryHealth = findViewById(R.id.tv_battery_health);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the views fill without waiting for a change; this registration must be
        // matched by the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryInfoReceiver, intentFilter);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            deviceStatus = intent.getIntExtra("status", -1);
            // The capacity is looked up again through reflection on every broadcast, not cached.
            batteryCapacity=getBatteryCapacity(BatteryActivity.this);
            level = intent.getIntExtra("level", 0);
            health = intent.getIntExtra("health", 0);
            icon_small = intent.getIntExtra("icon-small", 0);
            plugged = intent.getIntExtra("plugged", 0);
            present = intent.getExtras().getBoolean("present");
            scale = intent.getIntExtra("scale", 0);
            status = intent.getIntExtra("status", 0);
            technology = intent.getExtras().getString("technology");
            // The extra is in tenths of a degree Celsius and integer division truncates, so 315
            // becomes 31, which is shown with the degree-symbol string.
            temperature = intent.getIntExtra("temperature", 0) / 10;
            voltage = intent.getIntExtra("voltage", 0);

            // Any exception while filling the views is printed and dropped, so the receiver keeps
            // running and the views keep their earlier text.
            try {
                getBatteryInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void getBatteryInfo(){
        tvBatteryRemaining.setText("Remaining Battery : "+level+"%");
        tvBatteryTemperature.setText(temperature+getResources().getString(R.string.c_symbol));
        tvBatteryType.setText(technology);
        // A Double concatenates with a decimal part, so a capacity of 4000 shows as "4000.0 mAh",
        // and a failed lookup shows as "0.0 mAh".
        tvBatteryCapacity.setText(batteryCapacity+" mAh");
        tvBatteryVoltage.setText(voltage+"mV");
        tvBatteryScale.setText(String.valueOf(scale));

        // Any other health value, including the 0 default, shows the cold text.
        if(health==BatteryManager.BATTERY_HEALTH_UNKNOWN)
            tvBatteryHealth.setText(getResources().getString(R.string.unknown));
        else if(health==BatteryManager.BATTERY_HEALTH_GOOD)
            tvBatteryHealth.setText(getResources().getString(R.string.good));
        else if(health==BatteryManager.BATTERY_HEALTH_OVERHEAT)
            tvBatteryHealth.setText(getResources().getString(R.string.over_heated));
        else if(health==BatteryManager.BATTERY_HEALTH_DEAD)
            tvBatteryHealth.setText(getResources().getString(R.string.dead));
        else if(health==BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
            tvBatteryHealth.setText(getResources().getString(R.string.over_voltage));
        else if(health==BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
            tvBatteryHealth.setText(getResources().getString(R.string.failed));
        else
            tvBatteryHealth.setText(getResources().getString(R.string.cold));

        // AC shows the AC text, any other source (USB, wireless, dock) the external
        // power text, and 0 when unplugged the battery text.
        if(plugged==BatteryManager.BATTERY_PLUGGED_AC){
            tvPowerSource.setText(getResources().getString(R.string.ac_power));
        }
        else if(plugged!=0){
            tvPowerSource.setText(getResources().getString(R.string.external_power));
        }
        else {
            tvPowerSource.setText(getResources().getString(R.string.battery));
        }
    }

    /**
     * Reads the battery design capacity through reflection on the platform's internal PowerProfile
     * class. It builds an instance with the given context, then invokes its no-argument
     * getBatteryCapacity and unboxes the Double. Any failure, such as the class or method being
     * unavailable, is printed, and 0 is returned.
     */
    public double getBatteryCapacity(Context mContext) {
        Object mPowerProfile;
        double batteryCapacity = 0;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS).getConstructor(Context.class).newInstance(mContext);
            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a banner is requested again each time the screen comes
        // back to the foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in SetView, and it runs before super.onDestroy so that
        // no broadcast reaches views that are being torn down.
        unregisterReceiver(batteryInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; BackScreen then also sets the open-ad
        // flag and switches off the exit animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Passing 0 for both animations after finish removes the closing transition.
        overridePendingTransition(0, 0);
    }
}
