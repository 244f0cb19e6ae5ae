// Stand-in for the AdMob SDK, which no registry here serves, under its short names: the banner view; b (load) fails with no fill, a destroys, c pauses, d resumes.
package h3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class h_2 extends FrameLayout {
    private c_2 adListener;
    private boolean destroyed;

    public h_2(Context context) {
        super(context);
    }

    public h_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    /** Answers later on the main thread, so a listener set right after this call hears it. */
    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.g(new l_2(3, "No fill"));
                }
            }
        });
    }

    public void a() {
        destroyed = true;
    }

    public void c() {
    }

    public void d() {
    }
}
