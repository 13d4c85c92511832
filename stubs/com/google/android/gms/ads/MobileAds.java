// Stand-in for the ad service: there is no ad network to set up, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the real SDK.
     */
    public static void initialize(Context context) {
    }
}
