package com.quaranor.mac.ipaddress;

/**
 * Flags and identifiers shared by the screens for purchases and ads.
 */
public class EUGeneralHelper {
    /**
     * All flags start false. DeviceInfoActivity reads is_show_interstitial_ad and sets
     * is_show_open_ad.
     */
    public static boolean is_show_open_ad = false;
    public static boolean is_show_interstitial_ad = false;
    public static boolean is_ad_closed = false;

    // In-app product id of the remove-ads item.
    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    // Ad unit handed to the exit screen.
    public static final String ad_mob_banner_rectangle_ad_id = "banner_rectangle";
}
