/*
 * Prepares Robolectric system-service shadows so a test can describe the phone's state in one
 * call. It covers a Wi-Fi or carrier connection, no connection, and granted location. Each
 * connection helper registers the same NetworkInfo both as the active network and as the entry for
 * its type, so code that asks either way sees it. The changes stay on the application for the rest
 * of the test.
 */
package com.quaranor.mac.ipaddress;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: sets up what a phone would have (its network, carrier and permissions).
 */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static WifiInfo wifi(String ssid) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
        return wifiInfo;
    }

    static void mobile(String carrier) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName(carrier);
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
    }

    static void offline() {
        // Clearing the active network is how tests express "no connection"; any per-type entries
        // set earlier stay in place.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void connect(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // Writing mTypeName makes getTypeName() return the given name, "WIFI" or "MOBILE". This is
        // the value tests later see passed on as the list_id extra.
        ReflectionHelpers.setField(info, "mTypeName", name);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
    }
}
