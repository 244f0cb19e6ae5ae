/*
 * Checks that a boot, a clock change and `RichesPharaoh`'s action `"2"` each set the enabled
 * alarms again, and that a `"never"` setting for daily verses leaves none. `alarmsAfter` cancels
 * every scheduled alarm, sends the broadcast, settles the looper, and maps each new alarm's action
 * to a short description. The map is a `TreeMap`, so its keys come out sorted and `toString` can
 * be compared with fixed text.
 */
package bible.free.download.birthzpq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import bible.free.download.Phone;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class OykwvThroneTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** Action -> "hour every interval" of the alarms this broadcast set, the earlier ones cleared first. */
    private Map<String, String> alarmsAfter(Intent broadcast) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Clearing first means the map holds only alarms that this broadcast set.
            manager.cancel(alarm.operation);
        }
        app.sendBroadcast(broadcast);
        Phone.settle();
        Map<String, String> set = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Keys are the actions of the saved intents. A zero interval reads `"once"`; any other
            // reads as local hour of day plus interval, for example `"8 every 86400000"` for a
            // daily alarm at eight.
            set.put(shadowOf(alarm.operation).getSavedIntent().getAction(),
                    alarm.getIntervalMs() == 0 ? "once" : at.get(Calendar.HOUR_OF_DAY) + " every " + alarm.getIntervalMs());
        }
        return set;
    }

    @Test
    public void bootTimeChangeAndRescheduleSetTheEnabledAlarmsAgain() {
        Phone.awaitDatabase();
        // Action `"1"` repeats daily at hour 8, and action `"3"` is a one-shot alarm.
        String both = "{1=8 every " + AlarmManager.INTERVAL_DAY + ", 3=once}";
        assertEquals(both, alarmsAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)).toString());
        assertEquals(both, alarmsAfter(new Intent(Intent.ACTION_TIME_CHANGED)).toString());
        assertEquals(both, alarmsAfter(new Intent(app, RichesPharaoh.class).setAction("2")).toString());

        // Daily verses "never" (as the settings store it): no alarm comes back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_daily_verses", "2").apply();
        // With daily verses off, neither the daily alarm nor the one-shot alarm is set again.
        assertEquals("{}", alarmsAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)).toString());
    }
}
