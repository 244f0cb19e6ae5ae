// Stand-in for the AdMob SDK, which no registry here serves: no ad ever shows, so a size holds nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public AdSize(int width, int height) {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // AdMob works out a height for the device here. This stub ignores both the context and the
        // width.
        return new AdSize(width, AUTO_HEIGHT);
    }
}
