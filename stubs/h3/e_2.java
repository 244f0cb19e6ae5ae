// Stand-in for the AdMob SDK, which no registry here serves, under its short names: the native ad loader; a (load) fails with no fill. Its builder a_2: c = for native ad, g = options, e = listener, a = build.
package h3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class e_2 {
    private final c_2 adListener;

    private e_2(c_2 adListener) {
        this.adListener = adListener;
    }

    public void a(f_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.g(new l_2(3, "No fill"));
                }
            }
        });
    }

    public static class a_2 {
        private c_2 adListener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 c(com.google.android.gms.ads.nativead.a_2.c_2 listener) {
            return this;
        }

        public a_2 g(w3.b_2 options) {
            return this;
        }

        public a_2 e(c_2 adListener) {
            this.adListener = adListener;
            return this;
        }

        public e_2 a() {
            return new e_2(adListener);
        }
    }
}
