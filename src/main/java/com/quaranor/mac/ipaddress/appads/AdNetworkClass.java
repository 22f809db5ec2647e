/*
 * Stand-in for the ad network, which is not rebuilt here: no ad can be had, so each banner call
 * hides the layout it is given.
 */
package com.quaranor.mac.ipaddress.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class AdNetworkClass {

    /**
     * The layout is hidden on every call, so the space the banner would take goes back to the
     * screen.
     */
    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }

    /**
     * Hides the layout in the same way as ShowBannerAd.
     */
    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }
}
