/*
 * Checks the settings screen, reached from ClothiGather's menu or opened directly, through the
 * SettingsFragment in its content frame. The first test covers the daily verse alarm, the toolbar
 * service and the subscription screen. The second covers the permission switches and what a denial
 * or a cancelled system screen does to them. The third covers the speech lists filled from a fake
 * TTS engine, and the night switch, which must show the mode the home menu stored. Day/night mode
 * is reset before and after every test, since each change of mode touches screens AppCompat still
 * counts as open.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import bible.free.download.birthzpq.RichesPharaoh;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.tools.ToolbarService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs on both sides of each test, so a night mode set in one test never reaches the next.
     */
    @Before
    @After
    public void dayMode() {
        Phone.dayMode();
    }

    /**
     * The fragment is looked up in android.R.id.content, where SettingsActivity places it.
     */
    private static SettingsFragment fragment(Activity settings) {
        return (SettingsFragment) ((SettingsActivity) settings).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void settingsFromTheHomeMenuSetTheDailyVerseAlarmTheToolbarAndOpenTheSubscription() {
        Phone.awaitDatabase();
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_settings));
        Activity settings = Phone.open(Phone.next(home));
        SettingsFragment screen = fragment(settings);

        ListPreference frequency = screen.findPreference("pref_daily_verses");
        // Frequency "1" plus a 7:30 time must schedule an alarm that repeats every seven days at
        // 07:30.
        frequency.setValue("1");
        screen.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RichesPharaoh.class.getName(), fires.getComponent().getClassName());
        // The fired intent goes to RichesPharaoh and carries the chosen frequency value as its
        // action.
        assertEquals("1", fires.getAction());
        // Frequency "2" must leave no alarm scheduled.
        frequency.setValue("2");
        assertNull(alarms().getNextScheduledAlarm());

        // The first click starts ToolbarService and the second stops it, so the switch flips each
        // time.
        screen.findPreference("pref_toolbar").performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        screen.findPreference("pref_toolbar").performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        screen.findPreference("pref_subscribe").performClick();
        assertEquals(FgtkxSpeakin.class.getName(), Phone.next(settings).getComponent().getClassName());
    }

    @Test
    public void permissionSwitchesAskAndADenialTurnsThemOff() {
        Phone.awaitDatabase();
        // Overlay drawing is denied, and a matching autostart screen is registered so the
        // autostart switch has somewhere to lead.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        Activity settings = Phone.open(new Intent(app, SettingsActivity.class));
        SettingsFragment screen = fragment(settings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        SwitchPreference location = screen.findPreference("pref_perm_location");
        location.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // A denied coarse-location request must turn the switch off, store false and show the
        // no_permission_alert toast.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(location.isChecked());
        assertFalse(prefs.getBoolean("pref_perm_location", true));
        assertEquals(app.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());

        SwitchPreference overlay = screen.findPreference("pref_perm_overlay");
        overlay.performClick();
        ShadowActivity.IntentForResult system = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.intent.getAction());
        // Cancelling the system overlay screen leaves the switch off, since drawing is still not
        // allowed.
        shadowOf(settings).receiveResult(system.intent, Activity.RESULT_CANCELED, null);
        assertFalse(overlay.isChecked());

        screen.findPreference("pref_caller").performClick();
        // Once pref_caller is clicked, both the phone-state and the overlay switches must be
        // hidden.
        assertFalse(screen.findPreference("pref_perm_state").isVisible() || overlay.isVisible());

        SwitchPreference autostart = screen.findPreference("pref_perm_autostart");
        assertTrue(autostart.isVisible());
        // Tapping autostart opens the registered screen's package and records 1 as
        // chinesePermission in BiblePreferences.
        autostart.performClick();
        assertEquals("com.miui.securitycenter", Phone.next(settings).getComponent().getPackageName());
        assertEquals(1, app.getSharedPreferences("BiblePreferences", 0).getInt("chinesePermission", 0));
    }

    @Test
    public void speechListsOfferTheEngineLanguagesAndTheNightSwitchFollowsTheStoredMode() {
        Phone.awaitDatabase();
        // The fake engine offers US English and one voice; the voice name
        // "en-us-x-sfg#male_1-local" should be listed as "en_US (Male 1 local)".
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg#male_1-local", Locale.US, Voice.QUALITY_HIGH,
                Voice.LATENCY_NORMAL, false, Collections.<String>emptySet()));
        ActivityController<SettingsActivity> back = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment screen = fragment(back.get());
        // The fake engine does not report readiness by itself, so onInit is called by hand before
        // the lists are read.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference languages = screen.findPreference("pref_audio_lang");
        assertTrue(Arrays.asList(languages.getEntryValues()).contains("en_US"));
        ListPreference voices = screen.findPreference("pref_audio_voices");
        assertEquals("en_US (Male 1 local)", voices.getEntries()[0].toString());

        // Night mode turned on here, then off from the home menu: the switch shows it off.
        screen.findPreference("pref_night_mode").performClick();
        Phone.settle();
        // The settings screen is taken down before ClothiGather opens, after which the home menu
        // changes the mode again.
        back.pause().stop().destroy();
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("modType", 0));
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        // The home menu's night item turns the stored mode from YES to NO.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, prefs.getInt("modType", 0));
        // A newly opened settings screen must read the stored mode and show the switch off.
        SwitchPreference night = fragment(Phone.open(new Intent(app, SettingsActivity.class))).findPreference("pref_night_mode");
        assertFalse(night.isChecked());
    }
}
