/*
 * Shows Android OS build details: release, SDK level, the matching VERSION_CODES constant name,
 * build id, build time and security patch. onCreateView binds the eight text views first and then
 * calls getOSInfo, which reads android.os.Build and writes into them. That order matters because
 * getOSInfo uses the fields without null checks. The version name comes from reflection over the
 * public constants of Build.VERSION_CODES.
 */
package com.quaranor.mac.ipaddress.deviceinfo.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaranor.mac.ipaddress.R;

import java.lang.reflect.Field;
import java.util.Date;

public class SystemFrag extends Fragment {

    TextView os_txt_version, os_txt_sdk_version, os_txt_version_code, os_txt_version_name
            , os_txt_api_level, os_txt_build_id, os_txt_build_time, os_txt_security_patch;
    private Context context;
    private Handler handler;
    private Runnable runnable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system, container, false);

        if (context == null) {
            context = requireContext();
        }

        // These must be bound before getOSInfo runs, since it writes to every one of them.
        os_txt_version = view.findViewById(R.id.os_txt_version);
        os_txt_sdk_version = view.findViewById(R.id.os_txt_sdk_version);
        os_txt_version_code = view.findViewById(R.id.os_txt_version_code);
        os_txt_version_name = view.findViewById(R.id.os_txt_version_name);
        os_txt_api_level = view.findViewById(R.id.os_txt_api_level);
        os_txt_build_id = view.findViewById(R.id.os_txt_build_id);
        os_txt_build_time = view.findViewById(R.id.os_txt_build_time);
        os_txt_security_patch = view.findViewById(R.id.os_txt_security_patch);

        getOSInfo();

        return view;
    }

    private void getOSInfo() {

        String os_version = Build.VERSION.RELEASE;
        int sdk_version = Build.VERSION.SDK_INT;
        String os_security_patch = Build.VERSION.SECURITY_PATCH;
        String serial = Build.ID;
        // Build.TIME is milliseconds since the epoch; toString below formats it in the default
        // time zone.
        Date date = new Date(Build.TIME);

        String name = "";
        // These start values are shown only if VERSION_CODES has no fields; otherwise the loop
        // overwrites name on every pass.
        Integer value = -1;
        StringBuilder os = new StringBuilder();
        os.append("android : ").append(Build.VERSION.RELEASE);

        // Find the VERSION_CODES constant matching the running SDK level
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            name = field.getName();

            try {
                // The field is static, so the instance argument is null. If getInt throws, value
                // keeps the previous field's number while name has already moved on.
                value = field.getInt(null);
            } catch (IllegalArgumentException exep) {
                exep.printStackTrace();
            } catch (IllegalAccessException exep) {
                exep.printStackTrace();
            } catch (NullPointerException exep) {
                exep.printStackTrace();
            }

            // Integer is unboxed for the comparison, and the first constant equal to the running
            // level wins: with SDK_INT 33 the loop stops at the field whose value is 33. With no
            // match, the loop ends holding name and value from the last field it visited.
            if (value == Build.VERSION.SDK_INT) {
                os.append(" : ").append(name)
                        .append(" : ").append("sdk=").append(value);
                break;
            }
        }

        // os only goes to the debug log and is not displayed.
        Log.d("OS Version:", "OS: " + os);

        // name holds the matched constant's identifier, so the text reads "Android" followed by
        // that identifier.
        os_txt_version.setText("Android " + name);
        os_txt_sdk_version.setText("SDK Version : " + value);
        os_txt_version_code.setText(os_version);
        os_txt_version_name.setText(name);
        os_txt_api_level.setText(String.valueOf(sdk_version));
        os_txt_build_id.setText(serial);
        os_txt_build_time.setText(date.toString());
        os_txt_security_patch.setText(os_security_patch);
    }

}
