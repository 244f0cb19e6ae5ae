/*
 * Every method writes one info line under the Analytics tag: events as category/action/label and
 * screens as Screen/name. The track and logScreenView forms route through those same two methods.
 */
package database;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Event and screen logger. The analytics service itself is not part of this build, so events
 * are written to the Android log.
 */
public class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private static final String TAG = "Analytics";

    public void logEvent(Context context, String category, String action, String label) {
        // A null part is written as the word null, through string concatenation.
        Log.i(TAG, category + "/" + action + "/" + label);
    }

    public void trackEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public void logScreen(Activity activity, String screen) {
        Log.i(TAG, "Screen/" + screen);
    }

    public void trackScreen(Activity activity, String screen) {
        logScreen(activity, screen);
    }

    public void logScreenView(Activity activity, String screen) {
        logScreen(activity, screen);
    }
}
