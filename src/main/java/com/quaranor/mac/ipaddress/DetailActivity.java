/*
 * Picks a title and an explanation string resource for the address kind named in the intent and
 * shows them, with a back button and an ad area.
 */
package com.quaranor.mac.ipaddress;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaranor.mac.ipaddress.appads.AdNetworkClass;

/**
 * Says what the address chosen on the IP address screen is; the entry comes under "list_id".
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txt_title = findViewById(R.id.detail_txt_title);
        TextView txt_detail = findViewById(R.id.detail_txt_detail);
        // The id is compared as literal.equals(list_id), so a missing extra is null and matches
        // nothing. An unknown or missing id leaves both text views with whatever the layout gives
        // them.
        String list_id = getIntent().getStringExtra("list_id");
        // These four ids are the ones the IP address screen sends for its rows.
        if ("internal_ipv4".equals(list_id)) {
            txt_title.setText(R.string.internal_ipv4);
            txt_detail.setText(R.string.internal_ipv4_detail);
        } else if ("ipv6".equals(list_id)) {
            txt_title.setText(R.string.ipv6);
            txt_detail.setText(R.string.ipv6_detail);
        } else if ("external_ipv4".equals(list_id)) {
            txt_title.setText(R.string.external_ipv4);
            txt_detail.setText(R.string.external_ipv4_detail);
        } else if ("mac".equals(list_id)) {
            txt_title.setText(R.string.mac_address);
            txt_detail.setText(R.string.mac_address_detail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redone on every resume; the call as shown hides the ad layout.
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }
}
