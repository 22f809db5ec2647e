/*
 * Hosts four information fragments in fixed containers and routes back navigation through an
 * interstitial ad manager. Fragments are added only on first creation; on recreation the fragment
 * manager restores them. Back always ends in the normal back handling, after an ad attempt when
 * the shared is_show_interstitial_ad flag is set.
 */
package com.quaranor.mac.ipaddress.deviceinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quaranor.mac.ipaddress.EUGeneralHelper;
import com.quaranor.mac.ipaddress.R;
import com.quaranor.mac.ipaddress.appads.AdNetworkClass;
import com.quaranor.mac.ipaddress.appads.MyInterstitialAdsManager;
import com.quaranor.mac.ipaddress.deviceinfo.fragments.BatteryFragment;
import com.quaranor.mac.ipaddress.deviceinfo.fragments.DeviceFragment;
import com.quaranor.mac.ipaddress.deviceinfo.fragments.ScreenFragment;
import com.quaranor.mac.ipaddress.deviceinfo.fragments.SystemFrag;

/**
 * Device, screen, system and battery information on one scrolling page. The four fragments stay
 * attached together: BatteryFragment looks its views up through this activity.
 */
public class DeviceInfoActivity extends AppCompatActivity {
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        // On success the screen closes through BackScreen. On failure nothing more is done here,
        // because onBackPressed goes on to super after the ad call in either case.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A non-null bundle means the activity is being recreated and the fragment manager brings
        // the fragments back itself. Adding them again would put duplicates in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.device_info_device, new DeviceFragment())
                    .add(R.id.device_info_screen, new ScreenFragment())
                    .add(R.id.device_info_system, new SystemFrag())
                    .add(R.id.device_info_battery, new BatteryFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    @Override
    public void onBackPressed() {
        if (EUGeneralHelper.is_show_interstitial_ad) {
            interstitialAdManager.ShowInterstitialAd(this);
        }
        super.onBackPressed();
    }

    /**
     * Sets is_show_open_ad to true and then finishes; the flag is static and outlives this
     * activity.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
