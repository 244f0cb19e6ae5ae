/*
 * Tests the two notification alarms end to end. `fire` finds the scheduled alarm whose saved
 * intent carries the given action, fires it and settles the looper. It throws when no such alarm
 * exists, so each call also asserts that alarm is scheduled. `posted` reads a notification back by
 * id. A boot broadcast schedules the alarms first; the tests then check the daily verse
 * notification (id 3010) and the remember notification (id 101), and what each one opens.
 */
package bible.free.download.birthzpq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bible.free.download.Phone;
import bible.free.download.robesmouke.BitternContro;
import bible.free.download.robesmouke.DivideServic;

import database.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class RichesPharaohTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Fires the alarm AppHelper set for this action, as the alarm manager would. */
    static void fire(Context app, String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only the first alarm with a matching action is fired; the method returns right after
            // it.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                Phone.settle();
                return;
            }
        }
        // Reached only when no scheduled alarm carries the action.
        throw new AssertionError("no alarm for action " + action);
    }

    @Before
    public void installed() {
        // The database file stays from the first test of the run, and with it the flag its first
        // install set; this test's fresh preferences get that flag here.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isUpgraded", true).apply();
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void dailyVerseAlarmPostsABlessingThatOpensTheStartAndKeepsTheRememberAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.settle();
        // Nothing read yet: the reminder posts nothing and is used up.
        fire(app, "3");
        fire(app, "1");

        // 3010 is the id under which the daily verse is posted, and 101 is the id of the remember
        // notification.
        Notification daily = posted(3010);
        Intent open = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(DivideServic.class.getName(), open.getComponent().getClassName());
        assertEquals("Daily", open.getStringExtra("Action"));
        String text = open.getStringExtra("v_text");
        // The notification text ends with the same verse, in quotes, that the opening intent
        // carries.
        assertTrue(daily.extras.getString(Notification.EXTRA_TEXT).endsWith("\"" + text + "\""));
        // The saved verse reads back as the toolbar and the home screen index it.
        assertEquals(text, AppHelper.INSTANCE.getStringList(app, "dailyVerse").get(1));
        assertEquals(String.valueOf(open.getIntExtra("b_id", 0)), AppHelper.INSTANCE.getStringList(app, "dailyVerse").get(2));
        // Passes only if an alarm for action `"3"` is scheduled at this point, after the daily
        // verse has fired.
        fire(app, "3");
    }

    @Test
    public void rememberAlarmPostsTheLastReadChapterAndOpensTheReaderThere() {
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        // What the reader stores on leaving Genesis 2.
        prefs.edit().putInt("lastBook", 1).putString("lastGenesis", "2").apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.settle();
        fire(app, "3");

        Notification remember = posted(101);
        assertTrue(remember.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" Genesis 2, "));
        // These permissions and the overlay right are granted before the notification's screen
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // The notification opens a screen that hands on to the home screen, and the home screen in
        // turn opens the reader at Genesis 2.
        Intent home = Phone.next(Phone.open(shadowOf(remember.contentIntent).getSavedIntent()));
        Intent reader = Phone.next(Phone.open(home));
        assertEquals(BitternContro.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
    }
}
