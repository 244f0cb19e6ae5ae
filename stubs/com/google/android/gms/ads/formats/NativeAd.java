// Stand-in for the AdMob SDK, which no registry here serves: no native ad ever loads, so none exists.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
