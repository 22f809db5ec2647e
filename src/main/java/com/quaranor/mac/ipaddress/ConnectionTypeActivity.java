/*
 * Builds a list of label and value rows from the system Wi-Fi or telephony service, chosen by the
 * intent extra, and hands it to WifiinfoListAdapter for the list view. The rows are read once in
 * onCreate, so the values shown do not change while the screen stays open. onResume only deals
 * with the ad area.
 */
package com.quaranor.mac.ipaddress;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaranor.mac.ipaddress.appads.AdNetworkClass;

import java.util.ArrayList;

/**
 * Lists the details of the connection type given under "list_id": the Wi-Fi connection for
 * "WIFI", the mobile network for any other value.
 */
public class ConnectionTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_type);

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This may be null when the extra is absent. The equals call below is made on the literal,
        // so a null id falls to the mobile branch instead of throwing.
        String list_id = getIntent().getStringExtra("list_id");
        TextView txt_connection_type = findViewById(R.id.connection_txt_type);
        txt_connection_type.setText(list_id);

        ArrayList<InfoListClass> info_list = new ArrayList<>();
        if ("WIFI".equals(list_id)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The address comes as an int whose lowest byte holds the first octet.
            int ip = wifiInfo.getIpAddress();
            info_list.add(new InfoListClass(getString(R.string.lbl_wifi_name), wifiInfo.getSSID()));
            info_list.add(new InfoListClass(getString(R.string.lbl_bssid), wifiInfo.getBSSID()));
            info_list.add(new InfoListClass(getString(R.string.lbl_ip_address),
                    (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff)));
            // Link speed, frequency and RSSI are raw numbers from WifiInfo, with their units
            // appended here.
            info_list.add(new InfoListClass(getString(R.string.lbl_link_speed), wifiInfo.getLinkSpeed() + " Mbps"));
            info_list.add(new InfoListClass(getString(R.string.lbl_frequency), wifiInfo.getFrequency() + " MHz"));
            info_list.add(new InfoListClass(getString(R.string.lbl_signal_strength), wifiInfo.getRssi() + " dBm"));
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            info_list.add(new InfoListClass(getString(R.string.lbl_operator_name), telephonyManager.getNetworkOperatorName()));
            info_list.add(new InfoListClass(getString(R.string.lbl_operator_code), telephonyManager.getNetworkOperator()));
            info_list.add(new InfoListClass(getString(R.string.lbl_sim_operator), telephonyManager.getSimOperatorName()));
            info_list.add(new InfoListClass(getString(R.string.lbl_country), telephonyManager.getNetworkCountryIso()));
            info_list.add(new InfoListClass(getString(R.string.lbl_roaming),
                    telephonyManager.isNetworkRoaming() ? "Yes" : "No"));
        }
        ListView list_view = findViewById(R.id.connection_list);
        // Rows appear in the order they were added above.
        list_view.setAdapter(new WifiinfoListAdapter(this, info_list));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs in onResume, so the ad area is handled each time the screen comes back to the
        // front. ShowBannerAd as shown only sets the layout to GONE.
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }
}
