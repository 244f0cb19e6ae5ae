// Stand-in for the AdMob SDK, which no registry here serves: NativeAd under the short name the reader screen calls it by (a() destroys it; c_2 hears a loaded one, which never comes).
package com.google.android.gms.ads.nativead;

public abstract class a_2 extends NativeAd {

    public void a() {
        destroy();
    }

    public interface c_2 {
        void a(a_2 nativeAd);
    }
}
