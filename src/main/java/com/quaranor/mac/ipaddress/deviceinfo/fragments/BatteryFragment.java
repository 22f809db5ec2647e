/*
 * Shows live battery readings by listening for the system's battery-changed broadcast. The
 * receiver is registered when the view is created and removed in onDestroyView. Each broadcast
 * copies the intent extras into the fields, then getBatteryInfo finds the text views and writes
 * those fields into them. Rated capacity does not come from the broadcast: getBatteryCapacity
 * reaches a hidden platform class by reflection and falls back to 0.0. The fields are state shared
 * between the receiver and getBatteryInfo, so they must all be set before the display step runs.
 */
package com.quaranor.mac.ipaddress.deviceinfo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaranor.mac.ipaddress.R;

public class BatteryFragment extends Fragment {

    TextView tvBatteryRemaining, tvBatteryType, tvPowerSource, tvBatteryTemperature, tvBatteryVoltage,
            tvBatteryCapacity, tvBatteryScale, tvBatteryHealth;
    /**
     * These zero defaults stand only until the first broadcast arrives, which overwrites every one
     * of them.
     */
    int health = 0;
    int icon_small = 0;
    int level = 0;
    int plugged = 0;
    int scale = 0;
    int status = 0;
    int temperature = 0;
    int voltage = 0;
    int deviceStatus = 0;
    String technology;
    Boolean present = false;
    Double batteryCapacity = 0.0;
    private Activity mActivity;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery, container, false);
        // Both are captured together on the first view creation and kept for later views of the
        // same instance.
        if (mContext == null && mActivity == null) {
            mContext = requireContext();
            mActivity = requireActivity();
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest battery
        // state at once and the screen fills without waiting for a change.
        getActivity().registerReceiver(batteryInfoReceiver, intentFilter);
        return view;
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            deviceStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Capacity is fetched again through reflection on every broadcast rather than cached.
            batteryCapacity = getBatteryCapacity(getActivity());
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
            // The extra is in tenths of a degree Celsius, and integer division drops the fraction:
            // 315 becomes 31.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

            // Called last because it only reads the fields set above.
            getBatteryInfo();

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Registered in onCreateView, so the receiver ends with the view and never outlives the
        // activity it looks its views up in.
        requireActivity().unregisterReceiver(batteryInfoReceiver);
        super.onDestroyView();
    }

    /**
     * Looks the views up through the activity rather than the fragment's own view, and does so on
     * every broadcast. It therefore relies on the fragment view already being attached to the
     * activity's hierarchy.
     */
    private void getBatteryInfo() {
        tvBatteryRemaining = getActivity().findViewById(R.id.battery_txt_remaining_battery);
        tvBatteryCapacity = getActivity().findViewById(R.id.battery_txt_capacity);
        tvBatteryType = getActivity().findViewById(R.id.tv_battery_type);
        tvPowerSource = getActivity().findViewById(R.id.tv_power_source);
        tvBatteryTemperature = getActivity().findViewById(R.id.tv_battery_temperature);
        tvBatteryVoltage = getActivity().findViewById(R.id.tv_battery_voltage);
        tvBatteryScale = getActivity().findViewById(R.id.tv_battery_scale);
        tvBatteryHealth = getActivity().findViewById(R.id.tv_battery_health);

        tvBatteryRemaining.setText("Remaining Battery :\n" + level + "%");

        tvBatteryTemperature.setText(temperature + getResources().getString(R.string.c_symbol));

        tvBatteryType.setText(technology);

        // The Double prints with its decimal part, so 3000 shows as "3000.0 mAh" and a failed
        // reflection shows as "0.0 mAh".
        tvBatteryCapacity.setText(batteryCapacity + " " + "mAh");

        // EXTRA_VOLTAGE is already in millivolts, so the number is shown unscaled.
        tvBatteryVoltage.setText(voltage + "mV");

        tvBatteryScale.setText(String.valueOf(scale));

        // Any other health value, including the default 0, shows the cold text.
        if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            tvBatteryHealth.setText(getResources().getString(R.string.unknown));
        } else if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
            tvBatteryHealth.setText(getResources().getString(R.string.good));
        } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            tvBatteryHealth.setText(getResources().getString(R.string.over_heated));
        } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
            tvBatteryHealth.setText(getResources().getString(R.string.dead));
        } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            tvBatteryHealth.setText(getResources().getString(R.string.over_voltage));
        } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            tvBatteryHealth.setText(getResources().getString(R.string.failed));
        } else {
            tvBatteryHealth.setText(getResources().getString(R.string.cold));
        }

        // AC shows AC power, any other source (USB, wireless, dock) external
        // power, and 0 when unplugged the battery text.
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            tvPowerSource.setText(getResources().getString(R.string.ac_power));
        } else if (plugged != 0) {
            tvPowerSource.setText(getResources().getString(R.string.external_power));
        } else {
            tvPowerSource.setText(getResources().getString(R.string.battery));
        }

    }

    // Reads the rated capacity through the hidden PowerProfile class; 0.0 if unavailable
    @SuppressLint("PrivateApi")
    public double getBatteryCapacity(Context context) {
        Object mPowerProfile = null;

        double batteryCapacity = 0.0;

        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            // PowerProfile is built through its constructor that takes a Context; a missing class
            // or constructor throws and lands in the catch below.
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(context);

            // The result is cast to Double and unboxed, so an unexpected return type also ends in
            // the catch.
            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS).getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile);

        } catch (Exception e) {
            // A failure only logs the stack trace, and batteryCapacity keeps its 0.0.
            e.printStackTrace();
        }

        return batteryCapacity;
    }
}
