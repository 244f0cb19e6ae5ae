/*
 * Builds the settings screen from a preference XML resource and decides which entries to show from
 * stored app flags, the SDK level and whether any autostart screen resolves. It then reacts to
 * edits through a shared-preference listener. Turning on a permission switch starts a runtime
 * permission or overlay request. The results come back through EasyPermissions callbacks and
 * onActivityResult, which may turn the switch off again. A TextToSpeech engine created in
 * onCreatePreferences calls onInit, which fills the audio language and voice lists. The
 * daily-verse frequency list and the time pickers both pass an "H:M" string and a day, week or
 * never mode to settingsHelper.setAlarm.
 */
package bible.free.download;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.tools.ToolbarService;

import database.AnalyticsTracker;
import database.AppHelper;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Pairs a stored preference value with its display label for the language and voice lists.
     * populateVoiceLists reads value directly and the label through getLabel. Lists are sorted
     * with labelComparator, not with compareTo.
     */
    static class LanguageEntry implements Comparable<SettingsFragment.LanguageEntry> {
        public static Comparator<SettingsFragment.LanguageEntry> labelComparator =
                new Comparator<LanguageEntry>() {
                    @Override
                    public int compare(LanguageEntry lhs, LanguageEntry rhs) {
                        // Both labels are upper-cased and then compared ignoring case, so
                        // "english" and "English" tie, and "French" sorts before "German".
                        return lhs.getLabel().toUpperCase().compareToIgnoreCase(rhs.getLabel().toUpperCase());
                    }
                };
        private String value;
        private String label;

        LanguageEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public int compareTo(SettingsFragment.LanguageEntry another) {
            return 0;
        }

        public String getLabel() {
            return this.label;
        }
    }
    /**
     * Default shared preferences, set in onCreatePreferences; it holds the pref_* keys that
     * populateVoiceLists reads and that the permission callbacks write.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Shared helper used here for app prefs, alarms, permission requests, autostart intents and
     * the toolbar service.
     */
    private final AppHelper settingsHelper = AppHelper.INSTANCE;
    /**
     * Last "H:MM" string read from "verTime"; it is reassigned on every read and holds nothing
     * between calls.
     */
    private String verseTime;
    /**
     * AppCompatDelegate night-mode constant loaded from "modType". The night-mode handler toggles
     * it and writes it back, so it tracks the mode separately from the switch's checked state.
     */
    int nightModeType;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicePref;
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    /**
     * activity and context are set in onAttach. context has a fallback in onCreatePreferences and
     * is cleared in onDetach.
     */
    private Activity activity;
    private Context context;
    /**
     * Created in onCreatePreferences; its init callback fills the audio lists. It is stopped and
     * shut down in onPause, onDestroyView, onDestroy and onDetach.
     */
    private TextToSpeech tts;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Set to true in onCreatePreferences once any helper autostart intent resolves, and never
     * reset.
     */
    private boolean autostartFound = false;

    /**
     * Inclusive at both ends: isSdkBetween(21, 22) is true on SDK 21 and on SDK 22.
     */
    private static boolean isSdkBetween(int min, int max) {
        int currentSdkVersion = Build.VERSION.SDK_INT;
        return currentSdkVersion >= min && currentSdkVersion <= max;
    }

    /**
     * Called from onInit. The first pass lists every JVM locale the engine supports. The second
     * pass, on API 21+, lists the engine's voices whose locale starts with the language part of
     * the chosen pref_audio_lang. Each list is installed and enabled only when it is non-empty, so
     * an empty result leaves the preference as the XML defines it.
     */
    private void populateVoiceLists() {
        List<LanguageEntry> voices = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            // isLanguageAvailable returns LANG_AVAILABLE or a higher country/variant code for
            // supported locales and negative codes otherwise, so this keeps a locale supported at
            // any precision.
            if (tts != null && tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                // Only the first character is upper-cased; the display name "français (France)"
                // becomes "Français (France)".
                String label = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                // The stored value is Locale.toString, such as "en_US", which is the form
                // pref_audio_lang holds.
                voices.add(new SettingsFragment.LanguageEntry(String.valueOf(locale), label));
            }
        }
        Collections.sort(voices, SettingsFragment.LanguageEntry.labelComparator);
        int voiceCount = voices.size();
        CharSequence[] entries = new CharSequence[voiceCount];
        CharSequence[] entryValues = new CharSequence[voices.size()];
        for (int i = 0; i < voiceCount; i++) {
            entries[i] = voices.get(i).getLabel();
            entryValues[i] = voices.get(i).value;
        }
        if (voiceCount > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }
        // If no language was ever chosen, the tts_lang resource becomes the value. setValue
        // persists it, so the voice pass below reads that same default.
        boolean hasLang = sharedPrefs.getString("pref_audio_lang", null) != null;
        if (!hasLang) {
            audioLangPref.setValue(getString(R.string.tts_lang));
        }
        // TextToSpeech.getVoices and the Voice class exist only from API 21. An engine that failed
        // to start has no voices (null).
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tts.getVoices() != null) {
            List<SettingsFragment.LanguageEntry> voicelist = new ArrayList<>();
            Set<Voice> voiceSet = tts.getVoices();
            for (Voice voice : voiceSet) {
                // The chosen language is cut at the first '_', so "en_US" becomes "en", and voices
                // with locales "en_GB" or "en_US" both match.
                String defaultLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang",
                        getString(R.string.tts_lang));
                if (defaultLang.contains("_")) {
                    String[] langArr = defaultLang.split("_");
                    defaultLang = langArr[0];
                }
                if (voice.getLocale().toString().startsWith(defaultLang)) {
                    // The entry value packs name, locale, quality, latency, network flag and
                    // feature set separated by ';', as in
                    // "name;en_US;<quality>;<latency>;false;[...]". The label stays the raw voice
                    // name so it can be sorted and rewritten below.
                    String value = voice.getName() + ';' + voice.getLocale() + ';' + voice.getQuality() + ';' + voice.getLatency()
                            + ';' + voice.isNetworkConnectionRequired() + ';' + voice.getFeatures();
                    voicelist.add(new SettingsFragment.LanguageEntry(value, voice.getName()));
                }
            }
            // Sorting uses the raw voice names, so the display order follows them even after the
            // labels are rewritten.
            Collections.sort(voicelist, SettingsFragment.LanguageEntry.labelComparator);
            voiceCount = voicelist.size();
            entries = new CharSequence[voiceCount];
            entryValues = new CharSequence[voicelist.size()];
            for (int i = 0; i < voiceCount; i++) {
                // Turn the raw voice name into a "language_REGION (variant)" label
                String label = voicelist.get(i).getLabel();
                String[] labelDashArr;
                String sentenceCase = "";
                // A '#' name such as "en-us#female_1-local" gives the variant "female 1 local" and
                // the head parts "en" and "us". The label becomes "en_US (" + capitalize("female 1
                // local") + ")".
                if (label.contains("#")) {
                    labelDashArr = label.split("#");
                    sentenceCase = labelDashArr[1].replace("_", " ").replace("-", " ");
                    labelDashArr = labelDashArr[0].split("-");
                    label = labelDashArr[0] + "_" + labelDashArr[1].toUpperCase() + " (" + settingsHelper.capitalize(sentenceCase) + ")";
                }
                // A "-x-" name such as "en-us-x-sfg-local" gives the variant "sfg local" and
                // becomes "en_US (" + capitalize("sfg local") + ")". The checks run in sequence on
                // the rewritten label, and these rewrites leave no '-' behind for the check below.
                if (label.contains("-x-")) {
                    labelDashArr = label.split("-x-");
                    sentenceCase = labelDashArr[1].replace("-", " ");
                    labelDashArr = labelDashArr[0].split("-");
                    label = labelDashArr[0] + "_" + labelDashArr[1].toUpperCase() + " (" + settingsHelper.capitalize(sentenceCase) + ")";
                }
                // Plain dashed names: "en-us" becomes "en (" + capitalize("us") + ")", and
                // "en-us-local" becomes "en_us (" + capitalize("local") + ")" with the region left
                // in lowercase. Any other part count leaves the label unchanged.
                if (label.contains("-")) {
                    labelDashArr = label.split("-");
                    if (labelDashArr.length == 2) {
                        label = labelDashArr[0] + " (" + settingsHelper.capitalize(labelDashArr[1]) + ")";
                    } else if (labelDashArr.length == 3) {
                        label = labelDashArr[0] + "_" + labelDashArr[1] + " (" + settingsHelper.capitalize(labelDashArr[2]) + ")";
                    }
                }
                entries[i] = label;
                // Only the display label is rewritten; the entry value keeps the packed string
                // built above.
                entryValues[i] = voicelist.get(i).value;
            }
            if (voiceCount > 0) {
                audioVoicePref.setEntries(entries);
                audioVoicePref.setEntryValues(entryValues);
                audioVoicePref.setEnabled(true);
            }
        } else {
            // The voice list is hidden below API 21, when the engine reports no voice set, or when
            // tts is null.
            audioVoicePref.setVisible(false);
        }
    }

    /**
     * True only on API 21 and 22.
     */
    private static boolean isLollipopLevel() {
        return isSdkBetween(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Reads the saved "verTime", expected as "H:MM" with hour 0–23, and opens a picker preset to
     * it. Either picker path stores a new time only when the frequency value is "0" (day) or "1"
     * (week).
     */
    private void showTimePicker() {
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", settingsHelper.getDefaultVerseTime());
        // "0:00" is treated as unset, so a stored midnight opens at the helper's default time
        // instead.
        if (verseTime.equals("0:00")) verseTime = settingsHelper.getDefaultVerseTime();
        // The string must contain ':' with numeric parts on both sides; otherwise the array index
        // or parseInt below throws.
        String[] splitPickerTime = verseTime.split(":");
        int minute = Integer.parseInt(splitPickerTime[1]);
        int hour = Integer.parseInt(splitPickerTime[0]);
        // On API 21-23 a spinner-based dialog is used instead of TimePickerDialog
        if (isLollipopLevel() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            String AMPM;
            // Converts to 12-hour form. 18 becomes "06" PM. 12 stays "12" AM and 0 stays "00" AM,
            // and both are items of the 00–12 hour list.
            if (hour > 12) {
                AMPM = "PM";
                hour = hour - 12;
            } else {
                AMPM = "AM";
            }
            String selectHour = String.valueOf(hour);
            // Zero-padding makes these strings match the adapter items exactly, which getPosition
            // needs to find them.
            if (hour < 10) selectHour = "0" + selectHour;
            String selectMinute = String.valueOf(minute);
            if (minute < 10) selectMinute = "0" + selectMinute;
            List<String> hourArray = new ArrayList<>();
            // Thirteen items, "00" through "12", so both 0 and 12 from the conversion above can be
            // preselected.
            for (int i = 0; i <= 12; i++) {
                String paddedHour = Integer.toString(i);
                if (i < 10) paddedHour = "0" + paddedHour;
                hourArray.add(paddedHour);
            }
            ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.behold_receive, hourArray);
            List<String> minuteArray = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String paddedMinute = Integer.toString(i);
                if (i < 10) paddedMinute = "0" + paddedMinute;
                minuteArray.add(paddedMinute);
            }
            ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(context, R.layout.behold_receive, minuteArray);
            List<String> timeArray = new ArrayList<>();
            timeArray.add("AM");
            timeArray.add("PM");
            ArrayAdapter<String> ampmAdapter = new ArrayAdapter<>(context, R.layout.behold_receive, timeArray);
            final Dialog dialog = new Dialog(context, R.style.popupRationaleStyle);
            dialog.setCancelable(true);
            LayoutInflater mInflater = LayoutInflater.from(context);
            // Inflated with no parent, so the dialog's width and height come from the setLayout
            // call below.
            LinearLayout customDialogView = (LinearLayout) mInflater.inflate(R.layout.daughter_concerning, null, false);
            final Spinner hourSpin = customDialogView.findViewById(R.id.hourSpinner);
            hourSpin.setAdapter(hourAdapter);
            final Spinner minuteSpin = customDialogView.findViewById(R.id.minuteSpinner);
            minuteSpin.setAdapter(minuteAdapter);
            final Spinner timeSpin = customDialogView.findViewById(R.id.timeSpinner);
            timeSpin.setAdapter(ampmAdapter);
            int spinnerPosition = hourAdapter.getPosition(selectHour);
            hourSpin.setSelection(spinnerPosition);
            spinnerPosition = minuteAdapter.getPosition(selectMinute);
            minuteSpin.setSelection(spinnerPosition);
            spinnerPosition = ampmAdapter.getPosition(AMPM);
            timeSpin.setSelection(spinnerPosition);
            Button cancelButton = customDialogView.findViewById(R.id.promptCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button saveButton = customDialogView.findViewById(R.id.promptSave);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner hour is parsed back and PM adds 12 below 12, so "06" with PM is
                    // saved as 18 and "12" as 12. The minute keeps its padding, so "18:05" is stored.
                    int picked_hour = Integer.parseInt(hourSpin.getSelectedItem().toString());
                    if (timeSpin.getSelectedItem().toString().equals("PM") && picked_hour < 12) {
                        picked_hour += 12;
                    }
                    // Only frequency "0" (day) or "1" (week) stores the picked time; with any
                    // other value the dialog just closes. Every setAlarm call in this class passes
                    // the same arguments apart from the time string and the mode.
                    if (dailyVersesPref.getValue().equals("0")) {
                        settingsHelper.setAlarm(1, picked_hour + ":" + minuteSpin.getSelectedItem().toString(),
                                context, "day", "AgainstDeserting", 1, "verTime");
                    }
                    else if (dailyVersesPref.getValue().equals("1")) {
                        settingsHelper.setAlarm(1, picked_hour + ":" + minuteSpin.getSelectedItem().toString(),
                                context, "week", "AgainstDeserting", 1, "verTime");
                    }
                    dialog.dismiss();
                }
            });

            dialog.setContentView(customDialogView);
            // getWindow can return null, so the full-width layout is applied only when a window
            // exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        } else {
            // On other SDK levels the stock dialog is used in 24-hour mode with theme 0, the
            // default. Its result arrives in onTimeSet through this fragment as the listener.
            new TimePickerDialog(getActivity(), 0, this,
                    hour, minute,
                    true).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, preference edits do not reach the handler. onResume only re-registers the
        // listener; a new engine is created only in onCreatePreferences.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootkey) {
        int pref = R.xml.pref;
        // Below API 21 the pref_low resource is loaded. The block below reads the toggles as
        // CheckBoxPreference in that case and as SwitchPreference otherwise, using the same SDK
        // test.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pref = R.xml.pref_low;
        }
        addPreferencesFromResource(pref);

        // context is normally set in onAttach; this fallback covers a null context.
        if (context == null) context = ViolencLevite.getAppContext();
        SharedPreferences appPrefs = settingsHelper.getPrefs(context);
        nightModeType = appPrefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "state" and "find" flags default to integers parsed from string resources, so those
        // strings must be numeric. A value of 0 hides the related switches below.
        int currentState = appPrefs.getInt("state", Integer.parseInt(context.getString(R.string.state)));
        int find = appPrefs.getInt("find", Integer.parseInt(context.getString(R.string.find)));
        // findPreference returns null when a key is missing from the loaded XML, which is why the
        // uses below are mostly guarded.
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        SwitchPreference autoStartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicePref = findPreference("pref_audio_voices");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SwitchPreference toolbarPref = findPreference("pref_toolbar");
            SwitchPreference callerPref = findPreference("pref_caller");
            SwitchPreference nightModePref = findPreference("pref_night_mode");
            if (toolbarPref != null) {
                int toolbarState = appPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));
                // A toolbar flag of 0 hides the toolbar toggle entirely.
                if (toolbarState == 0) {
                    toolbarPref.setVisible(false);
                }
            }
            // When state is 0, the caller toggle is hidden along with its phone-state and overlay
            // permission switches.
            if (currentState == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (statePref != null) statePref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }
            // Only MODE_NIGHT_YES shows the switch as checked; NO and any other stored mode appear
            // unchecked.
            if (nightModePref != null) nightModePref.setChecked(nightModeType == AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            CheckBoxPreference toolbarPref = findPreference("pref_toolbar");
            CheckBoxPreference callerPref = findPreference("pref_caller");
            CheckBoxPreference nightModePref = findPreference("pref_night_mode");
            if (toolbarPref != null) {
                int toolbarState = appPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));
                if (toolbarState == 0) {
                    toolbarPref.setVisible(false);
                }
            }
            if (currentState == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (statePref != null) statePref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }
            if (nightModePref != null) nightModePref.setChecked(nightModeType == AppCompatDelegate.MODE_NIGHT_YES);
        }
        // Runtime permissions start at API 23, so below it the whole permission category and its
        // switches are hidden. On 23+ a find flag of 0 hides only the location switch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) locationPref.setVisible(false);
            if (statePref != null) statePref.setVisible(false);
            if (overlayPref != null) overlayPref.setVisible(false);
            if (autoStartPref != null) autoStartPref.setVisible(false);
            PreferenceCategory permPref = findPreference("pref_permissions");
            if (permPref != null) permPref.setVisible(false);
        } else {
            if (find == 0) {
                locationPref.setVisible(false);
            }
        }
        // The autostart switch is shown only if at least one helper intent resolves to an activity
        // under MATCH_DEFAULT_ONLY. The loop stops at the first hit.
        for (Intent intent : settingsHelper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartFound = true;
                break;
            }
        }
        if (autoStartPref != null) {
            if (autostartFound) {
                autoStartPref.setVisible(true);
            } else {
                autoStartPref.setVisible(false);
            }
        }
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any posted notification with id 3010 each time the screen is built.
        if (notifyManager != null) notifyManager.cancel(3010);
        // Initialization is asynchronous and ends in onInit, so the audio lists stay as the XML
        // sets them until the engine is ready.
        tts = new TextToSpeech(ViolencLevite.getAppContext(), this, "com.google.android.tts");
        analytics.logScreen(activity, "Settings");
        // Registers the change listener here too, so changes are handled from creation, before
        // onResume runs.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        Preference btnDatePicker = findPreference("btnDateFilter");
        if (btnDatePicker != null) {
            btnDatePicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    // Returning false leaves the click unconsumed, so the preference's default
                    // handling can still run.
                    return false;
                }
            });
        }
        Preference subscribePref = findPreference("pref_subscribe");
        if (subscribePref != null) {
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public boolean onPreferenceClick(final Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent intent = new Intent(activity, FgtkxSpeakin.class);
                    startActivity(intent);
                    // Returning true marks the click handled after the analytics event and the
                    // activity start.
                    return true;
                }
            });
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Codes 25 and 35 match the codes passed to buildPermissionRequest for location and phone
        // state. Any other code only skips logging.
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                // Writing false changes the stored value, which re-enters
                // onSharedPreferenceChanged for that key. Its off branch then shows the revoke
                // toast as well.
                sharedPrefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                sharedPrefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
        }
        // The toast is shown for every denied request code, including ones outside the switch.
        CharSequence alertText = getResources().getText(R.string.no_permission_alert);
        Toast permAlert = Toast.makeText(context, String.valueOf(alertText), Toast.LENGTH_LONG);
        permAlert.show();
    }
    /**
     * requestCode and resultCode are not examined. On API 23+ it only checks whether the overlay
     * permission is now held; if not, it turns the stored flag and the switch off and shows a
     * toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                sharedPrefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                CharSequence alertText = getResources().getText(R.string.no_permission_alert);
                Toast permAlert = Toast.makeText(context, String.valueOf(alertText), Toast.LENGTH_LONG);
                permAlert.show();
            }
        }
        // The base class is called last, after the overlay state has been synced.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach context is kept for later calls; onDetach clears it.
        this.context = context;
        this.activity = this.getActivity();
    }
    /**
     * status is not checked; the lists are built whatever the outcome of initialization.
     */
    @Override
    public void onInit(int status) {
        populateVoiceLists();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the results to onPermissionsGranted or onPermissionsDenied with the
        // same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // appPrefs is the helper's store and holds modType and chinesePermission. prefs is the
        // store that fired the change.
        SharedPreferences appPrefs = settingsHelper.getPrefs(ViolencLevite.getAppContext());
        // Switching on requests coarse location with code 25, but only if it is not already
        // granted. Switching off cannot revoke the permission, so it only shows a toast.
        if (key.equals("pref_perm_location")) {
            boolean showPref = prefs.getBoolean("pref_perm_location", true);
            if (showPref) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(settingsHelper.buildPermissionRequest(context, this, 25,
                            Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast revokeAlert = Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG);
                revokeAlert.show();
            }
        }
        // The same pattern for phone state, with request code 35.
        if (key.equals("pref_perm_state")) {
            boolean showPref = prefs.getBoolean("pref_perm_state", true);
            if (showPref) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(settingsHelper.buildPermissionRequest(context, this, 35,
                            Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast revokeAlert = Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG);
                revokeAlert.show();
            }
        }
        // Switching on hands off to the helper's overlay request, whose outcome is checked in
        // onActivityResult. Switching off does nothing here.
        if (key.equals("pref_perm_overlay")) {
            boolean showPref = prefs.getBoolean("pref_perm_overlay", true);
            if (showPref) {
                settingsHelper.requestOverlayPermission(context, this);
            }
        }
        // Any change to this toggle, on or off, opens the first resolvable autostart screen and
        // records 1 under "chinesePermission".
        if (key.equals("pref_perm_autostart")) {
            for (final Intent intent : settingsHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    appPrefs.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }
        if (key.equals("pref_toolbar")) {
            // The running state follows the helper's view of the toggle, not prefs directly; the
            // toolbar service is stopped or started to match.
            boolean checkToolbar = settingsHelper.isToolbarEnabled(context);
            if (!checkToolbar) {
                context.stopService(new Intent(context, ToolbarService.class));
            }
            else settingsHelper.startToolbarService(context);
            analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(checkToolbar));
        }
        // The caller toggle shows or hides the phone-state and overlay switches; a missing value
        // counts as true.
        if (key.equals("pref_caller")) {
            boolean showCallerPermissions = prefs.getBoolean("pref_caller", true);
            if (statePref != null) statePref.setVisible(showCallerPermissions);
            if (overlayPref != null) overlayPref.setVisible(showCallerPermissions);
        }
        if (key.equals("pref_night_mode")) {
            // The next mode comes from nightModeType, not from the switch value. YES goes to NO,
            // NO goes to YES, and any other stored mode goes to NO. The result is saved under
            // "modType" so onCreatePreferences restores the switch.
            if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightModeType = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (nightModeType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightModeType = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightModeType = AppCompatDelegate.MODE_NIGHT_NO;
            }
            appPrefs.edit().putInt("modType", nightModeType).apply();
            analytics.logEvent(ViolencLevite.getAppContext(), "Preferences", "Action", "NightMode");
        }
        if (key.equals("pref_audio_voices")) {
            if (audioVoicePref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor editor = prefs.edit();
                // This writes the same key that fired the change. The value is unchanged, so no
                // further change is reported and the handler does not loop.
                editor.putString("pref_audio_voices", audioVoicePref.getValue());
                editor.apply();
            }
        }
        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                // Same midnight fallback as showTimePicker. The minute is rebuilt from an int, so
                // a stored "7:05" is passed on as "7:5".
                verseTime = prefs.getString("verTime", settingsHelper.getDefaultVerseTime());
                if (verseTime.equals("0:00")) verseTime = settingsHelper.getDefaultVerseTime();
                String[] splitPickerTime = verseTime.split(":");
                int minute = Integer.parseInt(splitPickerTime[1]);
                int hour = Integer.parseInt(splitPickerTime[0]);
                // "0", "1" and "2" set day, week and never alarms at the stored time; any other
                // value sets nothing.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        settingsHelper.setAlarm(1, hour + ":" + minute, context, "day", "AgainstDeserting",
                                1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        settingsHelper.setAlarm(1, hour + ":" + minute, context, "week", "AgainstDeserting",
                                1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        settingsHelper.setAlarm(1, hour + ":" + minute, context, "never", "AgainstDeserting",
                                1, "verTime");
                        break;
                }
            }
        }
    }
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (dailyVersesPref.getValue().equals("0")) {
            settingsHelper.setAlarm(1, hourOfDay + ":" + minute, context, "day", "AgainstDeserting",
                    1, "verTime");
        }
        else if (dailyVersesPref.getValue().equals("1")) {
            settingsHelper.setAlarm(1, hourOfDay + ":" + minute, context, "week", "AgainstDeserting",
                    1, "verTime");
        }
    }
    @Override
    public void onDestroy() {
        // The engine is stopped and shut down again here, on top of the same calls in onPause and
        // onDestroyView.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // The view's teardown also shuts the engine down, before super.onDestroyView runs.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Clearing context means a later onCreatePreferences takes its fallback until onAttach
        // sets it again.
        this.context = null;
    }
}
