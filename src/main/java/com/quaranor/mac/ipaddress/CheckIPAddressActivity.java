/*
 * Shows the device's internal IPv4 and IPv6 addresses, its public IPv4 address and its Wi-Fi MAC
 * address, each with copy and share buttons and a row that opens DetailActivity for that item.
 * onCreate reads the local addresses and the MAC synchronously from the network interfaces or
 * WifiManager. It then starts ExternalIPv4Task, which fetches the public address off the main
 * thread and writes it into its view when done. It also looks up the SSID and the connection type,
 * and for mobile data it stores the carrier name in AppHelper.mobilename. The static
 * main_info_activity holds this instance between onCreate and onDestroy, and back navigation goes
 * through an interstitial ad manager.
 */
package com.quaranor.mac.ipaddress;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaranor.mac.ipaddress.appads.AdNetworkClass;
import com.quaranor.mac.ipaddress.appads.MyInterstitialAdsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class CheckIPAddressActivity extends AppCompatActivity {

    ImageView back_btn;
    /**
     * This is the active network's type name, such as WIFI or MOBILE, and it stays null if the
     * lookup in onCreate throws.
     */
    String connection_type;
    TextView ipv4txt, ipv6txt, MACAddress, external_IPv4;
    LinearLayout ipv4copybtn, ipv4excopybtn, ipv6copybtn, maccopybtn, ipv4sharebtn,
            ipv4exsharebtn, ipv6sharebtn, macsharebtn;

    /**
     * ExternalIPv4Task writes this field on its worker thread and reads it in onPostExecute; it is
     * null when the fetch fails.
     */
    String ip = "";
    String IPv4External;
    /**
     * This is the SSID as WifiInfo reports it, which is usually wrapped in double quotes.
     */
    String ssid = "";

    Animation objAnimation;
    RelativeLayout internalIPv4,internalIPv6,externalIPv4,MACaddress;

    /**
     * These are the extra key and value passed to DetailActivity; each row's click handler sets
     * key_value to internal_ipv4, ipv6, external_ipv4 or mac just before calling DetailScreen.
     */
    String key_name = "list_id";
    String key_value = "";

    /**
     * The field is static because the static getNetworkType stores the active network here, and it
     * keeps the value from the last call.
     */
    static NetworkInfo info;
    /**
     * Static reference to this activity, assigned in onCreate and cleared in onDestroy.
     */
    public static Activity main_info_activity;

    boolean is_back = true;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ip_address);

        EUGeneralHelper.is_show_open_ad = true;

        main_info_activity=CheckIPAddressActivity.this;
        objAnimation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // The interstitial manager is created first so that onBackPressed can use it; its success
        // callback closes this screen.
        LoadInterstitialAd();

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ipv4txt = findViewById(R.id.ipv4txt);
        ipv6txt = findViewById(R.id.ipv6txt);
        external_IPv4 = findViewById(R.id.exteranal_IPv4);
        MACAddress = findViewById(R.id.MACAddress);

        ipv4copybtn = findViewById(R.id.ipv4copybtn);
        ipv4sharebtn = findViewById(R.id.ipv4sharebtn);
        ipv6copybtn = findViewById(R.id.ipv6copybtn);
        ipv6sharebtn = findViewById(R.id.ipv6sharebtn);
        ipv4excopybtn = findViewById(R.id.ipv4excopybtn);
        ipv4exsharebtn = findViewById(R.id.ipv4exsharebtn);
        maccopybtn = findViewById(R.id.maccopybtn);
        macsharebtn = findViewById(R.id.macsharebtn);

        String IPv4;
        internalIPv4 = findViewById(R.id.interenalIPv4);
        internalIPv6 = findViewById(R.id.interenalIPv6);
        externalIPv4 = findViewById(R.id.exterenalIPv4);
        MACaddress = findViewById(R.id.MACaddress);

        IPv4 = getIpv4();
        String IPv6 = getLocalIpV6();
        // When there is no non-loopback IPv6 address, the literal text NUll is shown; a scoped
        // address such as fe80::1%wlan0 is cut at the percent sign to fe80::1.
        if (IPv6 == null) {
            IPv6 = "NUll";
        } else if (IPv6.contains("%")) {
            IPv6 = IPv6.split("%")[0];
        }

        // external ip
        ExternalIPv4Task operation = new ExternalIPv4Task();
        operation.execute("");


        String MACaddressTxt="";

        // From API 30 on, the MAC comes from WifiManager; older versions read the hardware address
        // of the wlan0 interface directly.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            MACaddressTxt=getMacAddress_new();
        }else{
            MACaddressTxt=getMacAddr();
        }

        // Any exception from either lookup is printed and leaves connection_type null, which skips
        // the carrier step below; if the SSID lookup throws, the network type is never read.
        try {
            ssid = getCurrentSsid(CheckIPAddressActivity.this);
            try{
                connection_type = getNetworkType(CheckIPAddressActivity.this);
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getIpv4 returns null when no non-loopback IPv4 address exists, and the label text is
        // shown in its place.
        if (IPv4!=null){
            ipv4txt.setText(IPv4);
        }else {
            ipv4txt.setText("Internal IPv4");
        }
        ipv6txt.setText(IPv6);
        MACAddress.setText(MACaddressTxt);

        // Only mobile data stores a carrier; for example, an operator named X gives "MOBILE : X".
        if (connection_type!=null) {
            if (connection_type.equals("MOBILE")){
                String carrier_name=carriername();
                AppHelper.mobilename = connection_type + " : " + carrier_name;
            }
        }

        // Copy buttons pass the bare view text, while share buttons add a label and a blank line,
        // which sharefunction checks to detect an empty value.
        ipv4copybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String data = ipv4txt.getText().toString();
                copyfunction(data);
            }
        });

        ipv4sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String sharedata = "Internal IPv4 Address :" + "\n\n" + ipv4txt.getText().toString();
                sharefunction(sharedata);
            }
        });

        ipv6copybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String data = ipv6txt.getText().toString();
                copyfunction(data);
            }
        });

        ipv6sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String sharedata = "Internal IPv6 Address :" + "\n\n" + ipv6txt.getText().toString();
                sharefunction(sharedata);
            }
        });

        ipv4excopybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String data = external_IPv4.getText().toString();
                copyfunction(data);
            }
        });

        ipv4exsharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String sharedata = "External IPv4 Address :" + "\n\n" + external_IPv4.getText().toString();
                sharefunction(sharedata);
            }
        });

        maccopybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String data = MACAddress.getText().toString();
                copyfunction(data);
            }
        });

        macsharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                String sharedata = "MAC Address :" + "\n\n" + MACAddress.getText().toString();
                sharefunction(sharedata);
            }
        });

        // Each row click records which item to show, clears is_back and opens DetailActivity with
        // that key.
        internalIPv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_back = false;
                key_value = "internal_ipv4";
                DetailScreen();
            }
        });

        internalIPv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_back = false;
                key_value = "ipv6";
                DetailScreen();
            }
        });

        externalIPv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_back = false;
                key_value = "external_ipv4";
                DetailScreen();
            }
        });

        MACaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_back = false;
                key_value = "mac";
                DetailScreen();
            }
        });
    }

    /**
     * Returns the SSID of the connected Wi-Fi network from WifiManager, or null when Wi-Fi is not
     * connected or the reported SSID is empty.
     */
    public static String getCurrentSsid(Context context) {   //Get SSID

        String ssid = null;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }


    /**
     * Joins the manufacturer and the model, and drops the manufacturer when the model already
     * starts with it, ignoring case. For example, manufacturer "maker" with model "Phone 2" gives
     * "Maker Phone 2", and model "maker m1" gives "Maker M1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder phrase = new StringBuilder();
        // The flag starts true and only whitespace sets it again, while a non-letter does not
        // consume it; so "a1 b2" becomes "A1 B2" and "1st x" becomes "1St X".
        boolean capitalizeNext = true;
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
        }
        return phrase.toString();
    }

    /**
     * Stores the active network in the static info field and returns its type name. The catch
     * covers only the service lookup, so the return statement still runs after a failure.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.getTypeName();
    }

    /**
     * Concatenates the result of WifiInfo.getMacAddress onto an empty string, so a null result
     * becomes the text "null".
     */
    public String getMacAddress_new() {
        String MacAddr="";
        WifiManager wifiManager =(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        MacAddr = MacAddr + wInfo.getMacAddress();
        return MacAddr;
    }

    /**
     * Scans the network interfaces for one named wlan0, in any case, and formats its hardware
     * address as upper-case hex pairs joined by colons. It returns an empty string when there is
     * no wlan0, when it has no hardware address, or when the scan throws.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits and a colon; for example, bytes 0x0A and
                    // 0xFF give "0A:FF:" before the trailing colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches the public IPv4 address from a plain-text IP echo service. doInBackground reads the
     * first line of the response into ip on a worker thread, and onPostExecute runs on the UI
     * thread to display it.
     */
    private class ExternalIPv4Task extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                URL whatismyip = new URL("http://checkip.amazonaws.com/");
                URLConnection connection = whatismyip.openConnection();
                // ip is cleared before the read, so a failed connection leaves null rather than a
                // value from an earlier run.
                ip = null;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    ip = in.readLine();
                }
            } catch (Exception e) {
                // Errors are logged and the task still returns normally, so onPostExecute runs
                // with ip possibly null.
                Log.i("ab", e.toString());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.i("ab", ip);
                IPv4External = ip;
                // The view text gets a leading space, which copyfunction copies along with the
                // address.
                external_IPv4.setText(" " + IPv4External);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Walks every interface and every address in enumeration order, printing each one, and returns
     * the first non-loopback IPv4 address as dotted text. It returns null if there is none or if
     * the enumeration throws. The enumeration order decides which interface wins when several have
     * addresses.
     */
    public String getIpv4() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();
                    System.out.println("ip1--:" + inetAddress);
                    System.out.println("ip2--:" + inetAddress.getHostAddress());

                    if (!inetAddress.isLoopbackAddress()) {

                        if (inetAddress instanceof Inet4Address) {

                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    /**
     * Does the same walk as getIpv4 but for IPv6; the first non-loopback address found may carry a
     * %interface scope suffix, which onCreate strips off.
     */
    public String getLocalIpV6() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();
                    System.out.println("ip1--:" + inetAddress);
                    System.out.println("ip2--:" + inetAddress.getHostAddress());

                    if (!inetAddress.isLoopbackAddress()) {

                        if (inetAddress instanceof Inet6Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    public void sharefunction(String data) {

        // An empty value (nothing after the label's blank line) shows a toast instead of opening
        // the share chooser.
        if (data.equals("") || data.endsWith("\n\n")) {
            Toast.makeText(this, "No Text for Share!", Toast.LENGTH_SHORT).show();

        } else {
            // The plain text is sent with a fixed subject through the system share chooser.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String sub = "What is my IP Address";
            i.putExtra(Intent.EXTRA_SUBJECT, sub);
            i.putExtra(Intent.EXTRA_TEXT, data);
            startActivity(Intent.createChooser(i, "Shearing Option"));
        }
    }

    public void copyfunction(String copy) {
        if (copy.equals("")) {
            Toast.makeText(this, "No Text To copy!", Toast.LENGTH_SHORT).show();
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("lable", copy);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Text Copy to Clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the operator name from TelephonyManager; the only caller is onCreate, and only when
     * the active network type is MOBILE.
     */
    public String carriername(){
        TelephonyManager manager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     * Opens DetailActivity with the list_id extra set to whatever key_value the last row click
     * stored.
     */
    private void DetailScreen(){
        Intent detailActivity = new Intent(CheckIPAddressActivity.this, DetailActivity.class);
        detailActivity.putExtra(key_name,key_value);
        startActivity(detailActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points at this instance, so a newer
        // instance's reference survives when this one is destroyed.
        if (main_info_activity == this) {
            main_info_activity = null;
        }
        super.onDestroy();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(CheckIPAddressActivity.this, ad_layout);
    }

    /**
     * The anonymous manager closes the screen through BackScreen once an interstitial succeeds; a
     * failed interstitial does nothing here.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    @Override
    public void onBackPressed() {
        // onCreate creates the manager, so the ad branch is the one normally taken.
        // super.onBackPressed then runs in both cases and finishes the activity at once, without
        // waiting for the ad callback.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(CheckIPAddressActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets the shared open-ad flag, finishes and suppresses the closing animation; it can run
     * after onBackPressed has already finished the activity.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
