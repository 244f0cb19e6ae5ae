/*
 * On any broadcast that carries an action, installs the application context in AppHelper, then
 * calls scheduleDailyVerse and scheduleRemember, each only when its AppHelper check passes.
 */
package bible.free.download.birthzpq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bible.free.download.ViolencLevite;

import database.AppHelper;

// Reschedules the daily verse and "Remember" notifications
public class SunriseKingd extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent){

    if (intent.getAction() != null) {

      AppHelper settingsManager = AppHelper.INSTANCE;
      settingsManager.setContext(ViolencLevite.getAppContext());

      // Daily Verse, if enabled
      if (settingsManager.isDailyVerseEnabled(context)){
        settingsManager.scheduleDailyVerse(context);
      }

      // "Remember" Notification, if enabled
      if (settingsManager.isRememberEnabled(context)){
        SharedPreferences preferences = settingsManager.getPreferences(context);
        // Stored as an int, where any non-zero value is read as true before it is passed to
        // scheduleRemember.
        boolean uRemember = preferences.getInt("isRemember", 0) != 0;
        settingsManager.scheduleRemember(context, uRemember);
      }

    } // End intent != null
  } // End onReceive
}
