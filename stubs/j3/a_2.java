// Stand-in for the AdMob SDK, which no registry here serves, under its short names: the app-open (splash) ad. Its load b(...) answers its callback a_3 with a no-fill error, so no ad exists to show.
package j3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import h3.f_2;
import h3.k_2;
import h3.l_2;

public abstract class a_2 {

    public static void b(Context context, String adUnitId, f_2 request, int orientation, final a_3 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new l_2(3, "No fill"));
            }
        });
    }

    /** Sets the full-screen callback. */
    public abstract void c(k_2 callback);

    /** Shows the ad. */
    public abstract void d(Activity activity);

    public abstract static class a_3 {

        /** Failed to load. */
        public void a(l_2 error) {
        }

        /** Loaded. */
        public void b(a_2 ad) {
        }
    }
}
