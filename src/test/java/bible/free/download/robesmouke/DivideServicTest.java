/*
 * Checks where the launcher activity sends the user and the daily-verse path that passes through
 * it. With a permission missing, the launch sets the data and network flags and opens the intro.
 * Once location, phone state and overlay are allowed, the launch opens the home with the launch
 * extra, and the home shows the books and sets one alarm. The second test posts the daily-verse
 * notification and follows its tap through the start screen and the home to the verse screen,
 * checking that the verse's extras arrive unchanged.
 */
package bible.free.download.robesmouke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import bible.free.download.ClothiGather;
import bible.free.download.Phone;
import bible.free.download.R;
import bible.free.download.ViolencLevite;
import bible.free.download.birthzpq.RichesPharaoh;

import database.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DivideServicTest {

    /**
     * Builds the launcher activity as the system starts it and returns the intent it starts next.
     */
    private static Intent launch() {
        DivideServic start = Robolectric.buildActivity(DivideServic.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return Phone.next(start);
    }

    @Test
    public void launcherOpensTheIntroWhileAPermissionIsMissingElseTheHomeWithTheBooks() {
        Phone.awaitDatabase();
        // Both flags are cleared first, so the assertion after the launch shows that the launch
        // itself sets them.
        ViolencLevite.dataReady = ViolencLevite.networkAvailable = false;
        assertEquals(BlessiBroken.class.getName(), launch().getComponent().getClassName());
        assertTrue(ViolencLevite.dataReady && ViolencLevite.networkAvailable);

        // Once location, phone state and overlay are allowed, the launch no longer routes to the
        // intro.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Intent home = launch();
        assertEquals(ClothiGather.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("kalmonZqnd"));

        ClothiGather screen = Phone.open(home);
        // The home grid has one cell per book, 66 in all.
        assertEquals(66, ((GridView) screen.findViewById(R.id.mreubenLearned)).getAdapter().getCount());
        // The first start sets the daily verse's alarm.
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is scheduled, so a second scheduling on the same start would fail this
        // check.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void dailyVerseNotificationGoesThroughTheStartAndTheHomeToItsVerse() {
        Phone.awaitDatabase();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        // The database file stays from the run's first test, and with it the flag its install set.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isUpgraded", true).apply();
        // The receiver is called directly with action "1", which posts the notification read
        // below.
        new RichesPharaoh().onReceive(app, new Intent(app, RichesPharaoh.class).setAction("1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's pending intent holds the intent a tap would start.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The tap opens the start screen, which starts the home, which in turn starts the verse
        // screen.
        Intent home = Phone.next(Phone.open(tap));
        Intent verse = Phone.next(Phone.open(home));
        assertEquals(StreetsPrinces.class.getName(), verse.getComponent().getClassName());
        assertEquals("Daily", verse.getStringExtra("kalmonZqnd"));
        assertEquals(tap.getStringExtra("v_text"), verse.getStringExtra("v_text"));
        assertEquals(tap.getStringExtra("b_name"), verse.getStringExtra("b_name"));
        // The two defaults differ, so a missing `b_id` extra fails the check instead of matching
        // by chance.
        assertEquals(tap.getIntExtra("b_id", 0), verse.getIntExtra("b_id", -1));
    }
}
