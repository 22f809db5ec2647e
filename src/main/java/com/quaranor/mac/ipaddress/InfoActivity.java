/*
 * Fills two text views: one with the app name resource, the other with the version name that the
 * package manager reports for this app's own package.
 */
package com.quaranor.mac.ipaddress;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and the version name from its package.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txt_app_name = findViewById(R.id.info_txt_app_name);
        TextView txt_version = findViewById(R.id.info_txt_version);
        txt_app_name.setText(getString(R.string.app_name));
        try {
            // Flag 0 asks for no extra package data; only versionName is used.
            String version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txt_version.setText("Version " + version_name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
