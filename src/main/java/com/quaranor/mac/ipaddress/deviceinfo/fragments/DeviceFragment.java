/*
 * Displays device identity values from android.os.Build (device, board, model, manufacturer,
 * hardware, brand and fingerprint) in the inflated layout's text views. All the work happens once
 * in onCreateView, so the text is set when the view is built and is not refreshed afterwards.
 */
package com.quaranor.mac.ipaddress.deviceinfo.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaranor.mac.ipaddress.R;

public class DeviceFragment extends Fragment {

    private Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device, container, false);

        if (context == null) {
            context = requireContext();
        }

        // Concatenating with an empty string turns a null field into the text "null" instead of
        // passing null to setText.
        String str_device = "" + Build.DEVICE;
        String str_board = "" + Build.BOARD;
        String model = "" + Build.MODEL;
        String manufacturer = "" + Build.MANUFACTURER;
        String hardware = "" + Build.HARDWARE;
        String phone_brand = "" + Build.BRAND;
        String finger_print = "" + Build.FINGERPRINT;

        // Views are found in the freshly inflated view rather than the activity, so this works
        // before the view is attached.
        TextView textView_device = view.findViewById(R.id.device);
        textView_device.setText(str_device);
        TextView textView_board = view.findViewById(R.id.board);
        textView_board.setText(str_board);
        TextView textView_model = view.findViewById(R.id.model);
        textView_model.setText(model);
        TextView textView_manufacturer = view.findViewById(R.id.manufacturer);
        textView_manufacturer.setText(manufacturer);
        TextView textView_hardware = view.findViewById(R.id.hardware);
        textView_hardware.setText(hardware);
        TextView textView_brand = view.findViewById(R.id.brand);
        textView_brand.setText(phone_brand);
        TextView textView_finger_print = view.findViewById(R.id.fingerprint);
        textView_finger_print.setText(finger_print);

        return view;
    }
}
