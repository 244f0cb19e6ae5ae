package bible.free.download.birthzpq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bible.free.download.ViolencLevite;

import database.AppHelper;

/**
 * Reschedules the daily-verse and remember notifications when a broadcast
 * with an action is received.
 */
public class OykwvThrone extends BroadcastReceiver {

    // =================================================================
    // onReceive
    // =================================================================

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any non-null action, whatever its value, triggers rescheduling.
        if (action == null) {
            return;
        }

        // 1) Hand the application context to the settings helper.
        AppHelper settingsManager = AppHelper.INSTANCE;
        // Gives the helper the application context from ViolencLevite rather than this receiver's
        // context.
        settingsManager.setContext(ViolencLevite.getAppContext());

        // 2) Re-schedule the daily-verse notification if it is enabled.
        if (settingsManager.isDailyVerseEnabled(context)) {
            settingsManager.scheduleDailyVerse(context);
        }

        // 3) Re-schedule the "Remember" notification if it is enabled.
        if (settingsManager.isRememberEnabled(context)) {
            // isRemember is stored as an int; a missing key reads as 0, meaning false.
            boolean remember = settingsManager.getPreferences(context).getInt("isRemember", 0) != 0;
            settingsManager.scheduleRemember(context, remember);
        }
    }
}
