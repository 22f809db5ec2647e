/*
 * Shared static strings, plus an online check that hands off to EUGeneralClass.isOnline.
 */
package com.quaranor.mac.ipaddress;

import android.content.Context;

public class AppHelper {
    public static String mobilename = "";
    public static String channel_id = "network_speed_channel";

    public static boolean isOnline(Context context) {
        return EUGeneralClass.isOnline(context);
    }
}
