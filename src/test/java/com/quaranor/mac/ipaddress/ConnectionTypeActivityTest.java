/*
 * Checks the connection-details screen by rendering its list rows to "label=value" text and
 * comparing whole strings. The Wi-Fi case reaches the screen the way a user does: it clicks the
 * main screen's connection button and reuses the intent that click started. The mobile case
 * instead builds the intent with list_id "MOBILE" directly and fills the telephony shadow.
 */
package com.quaranor.mac.ipaddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTypeActivityTest {

    /** The rows as WifiinfoListAdapter shows them, "label=value" each. */
    private static String rows(ConnectionTypeActivity activity) {
        ListView list = activity.findViewById(R.id.connection_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView asks the adapter for a new row, so each index is built from its
            // data alone and then read through its ques and ans labels.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.ques)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.ans)).getText()).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void wifiConnectionOpenedFromTheMainScreenListsItsDetails() throws Exception {
        // Phone.wifi returns the same WifiInfo it registered with WifiManager, so the setters
        // below change what the screen reads.
        WifiInfo wifiInfo = Phone.wifi("HomeNetwork");
        shadowOf(wifiInfo).setBSSID("12:34:56:78:9a:bc");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf(wifiInfo).setFrequency(2437);
        shadowOf(wifiInfo).setRssi(-55);
        // With location granted, the click starts ConnectionTypeActivity at once instead of a
        // permission request, so getNextStartedActivity returns the screen's own intent with its
        // extras.
        Phone.grantLocation();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.Connection_type).performClick();
        Intent started = shadowOf(start).getNextStartedActivity();

        ConnectionTypeActivity activity = Robolectric.buildActivity(ConnectionTypeActivity.class, started).setup().get();
        assertEquals("WIFI", ((TextView) activity.findViewById(R.id.connection_txt_type)).getText().toString());
        // The SSID keeps its quotes, and numbers gain units: 72 becomes "72 Mbps", 2437 becomes
        // "2437 MHz" and -55 becomes "-55 dBm".
        assertEquals("Wi-Fi Name=\"HomeNetwork\"\nBSSID=12:34:56:78:9a:bc\nIP Address=192.168.1.20\n"
                + "Link Speed=72 Mbps\nFrequency=2437 MHz\nSignal Strength=-55 dBm\n", rows(activity));
    }

    @Test
    public void mobileConnectionListsTheOperator() {
        TelephonyManager telephony = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Carrier One");
        shadowOf(telephony).setNetworkOperator("26201");
        shadowOf(telephony).setSimOperatorName("Carrier SIM");
        shadowOf(telephony).setNetworkCountryIso("de");
        // A roaming value of true is expected to read "Yes" in the last row.
        shadowOf(telephony).setIsNetworkRoaming(true);
        Intent intent = new Intent(Phone.app(), ConnectionTypeActivity.class).putExtra("list_id", "MOBILE");

        ConnectionTypeActivity activity = Robolectric.buildActivity(ConnectionTypeActivity.class, intent).setup().get();
        assertEquals("Operator Name=Carrier One\nOperator Code=26201\nSIM Operator=Carrier SIM\n"
                + "Country=de\nRoaming=Yes\n", rows(activity));
    }
}
