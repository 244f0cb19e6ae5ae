/*
 * Applies the saved night mode, logs the open and hands off to SettingsActivity.
 */
package bible.free.download.tools;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import bible.free.download.BaseActivity;
import bible.free.download.SettingsActivity;

import database.AnalyticsTracker;

/*
Opens the settings screen when launched from a notification
*/

public class NotificationSettingsActivity extends BaseActivity {
    int modType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the prefs field inherited from BaseActivity, defaulting to MODE_NIGHT_NO, before
        // any screen is shown.
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);
        AnalyticsTracker.INSTANCE.logEvent(NotificationSettingsActivity.this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, SettingsActivity.class);
        // With NO_HISTORY the settings screen is not kept in the back stack once the user leaves
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
