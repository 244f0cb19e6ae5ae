/*
 * Checks the activity that the system's per-app notification settings link opens. That activity
 * must apply the night mode saved in the preferences and forward to SettingsActivity with no
 * history. dayMode runs before and after the test, so the static default night mode both starts
 * and ends in day mode.
 */
package bible.free.download.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatDelegate;

import bible.free.download.Phone;
import bible.free.download.SettingsActivity;

import database.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsActivityTest {

    @Before
    @After
    public void dayMode() {
        Phone.dayMode();
    }

    @Test
    public void systemNotificationSettingsLinkAppliesTheNightModeAndOpensTheSettings() {
        Phone.awaitDatabase();
        Application app = RuntimeEnvironment.getApplication();
        // MODE_NIGHT_YES differs from the day mode set before the test, so the later assert passes
        // only if the entry activity applied the saved modType.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).apply();
        // The link the system's notification settings offer for this app.
        Intent link = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)
                .setPackage(app.getPackageName());
        // The entry is looked up in the manifest by that category; get(0) fails the test if no
        // activity declares it.
        ActivityInfo entry = app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo;
        link.setClassName(entry.packageName, entry.name);

        Intent settings = Phone.next(Phone.open(link));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // FLAG_ACTIVITY_NO_HISTORY is tested as a single bit, since other flags may be set too.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }
}
