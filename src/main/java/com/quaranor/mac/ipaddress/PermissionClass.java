/*
 * Keeps one Activity in a static field, set by each new PermissionClass, and runs the request, the
 * checks and the settings dialog against it. The static methods therefore need a constructor call
 * first, since they read the activity it stores. The answer to a request goes to that activity's
 * permission callback under request code 100, not to this class.
 */
package com.quaranor.mac.ipaddress;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The location permissions that the Wi-Fi name and details need, for the activity last given to
 * the constructor.
 */
public class PermissionClass {
    /**
     * Both location permissions are requested together, and both must be granted for HasPermission
     * to pass.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static Activity activity;

    public PermissionClass(Activity activity) {
        PermissionClass.activity = activity;
    }

    public void RequestPermissions() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    /**
     * Stops at the first permission that is not granted, so one denial is enough to return false.
     */
    public static boolean HasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any permission wants a rationale. Android reports false both before
     * the first request and after a permanent denial, so a false result alone does not tell those
     * two cases apart.
     */
    public static boolean checkRequestPermissionRationale() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void openSettingDialog() {
        final Dialog settings_dialog = new Dialog(activity, R.style.TransparentBackground);
        settings_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settings_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = settings_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = settings_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = settings_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = settings_dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("Permission Required");
        txt_message.setText("Location permission is needed to read the Wi-Fi details. Please allow it in the app settings.");
        btn_yes.setText("Settings");
        btn_no.setText("Cancel");
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A package: URI carrying this app's name opens its app details page in the system
                // settings, where the permission can be switched on.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                settings_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings_dialog.dismiss();
            }
        });
        settings_dialog.show();
    }
}
