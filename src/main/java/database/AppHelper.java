/*
 * One shared instance gathers the app's cross-screen operations, mostly thin wrappers over
 * SharedPreferences, AlarmManager, Intents and resource lookups. Two preference stores are
 * involved. The private "BiblePreferences" file, reached through getPreferences, holds app state,
 * the purchase flag, remote configuration and saved verses. The default preferences hold the user
 * settings: toolbar, caller, daily verse frequency and times. loadSettings should run at app
 * start, since it stores the application context that encrypt reads. Many methods are plain
 * aliases forwarding to one implementation, so a change in behaviour belongs in the target method.
 */
package database;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import bible.free.download.AppState;
import bible.free.download.ChapterActivity;
import bible.free.download.ClothiGather;
import bible.free.download.R;
import bible.free.download.ViolencLevite;
import bible.free.download.birthzpq.RichesPharaoh;
import bible.free.download.robesmouke.DivideServic;
import bible.free.download.robesmouke.ExtendAnger;
import bible.free.download.robesmouke.StreetsPrinces;
import bible.free.download.tools.ToolbarService;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * App-wide helper: preferences, formatting and the other shared operations of the screens.
 */
public class AppHelper {
    /**
     * The single shared instance; its only changing state is the context field.
     */
    public static final AppHelper INSTANCE = new AppHelper();

    /**
     * Always an application context, never a screen. It is null until setContext or loadSettings
     * runs, and encrypt reads it.
     */
    private Context context;

    /** Mark colours in the order of the mark sheets; the code stored in versiculos.mark is index + 1. */
    private static final String[] MARK_COLORS = {"xeagleWonde", "utalkMarin", "xthrouOrdaine", "bscueChanged",
            "olibyanDpotw", "etravelMichal", "efwzcbAhasu", "gascribStature", "iaaronsPetiti", "ldapplPzxkw"};

    /** Settings the remote configuration (loadAds) may set, as ints but "popups" (boolean) and "alert" (text); nothing else it sends is stored. */
    private static final String[] CONFIG_KEYS = {"adType", "nativeType", "popups", "str", "vid", "alert", "shortcutVersion", "canbuy"};

    /** Vendor screens where the user lets the app start by itself; the first one that resolves is opened. */
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")).setData(Uri.parse("mobilemanager://function/entry/AutoStart")),
            new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
            new Intent().setComponent(new ComponentName("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity")));

    /**
     * Every app-state key in this class lives in this one private file, separate from the default
     * preferences read by the pref_ settings methods.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void setContext(Context context) {
        // The application context is kept instead of the one passed, so no closed screen stays
        // referenced.
        this.context = context.getApplicationContext();
    }

    public boolean hasContext(Context context) {
        return this.context != null;
    }

    /** Keeps the app context and applies the stored text mode at app start. */
    public void loadSettings(Context context) {
        setContext(context);
        // Only the text mode is copied at start; every other setting here is read from preferences
        // each time it is needed.
        bible.free.download.AppState.textMode = getPreferences(context).getString("fgarrisoFoolis", "DEFAULT");
    }

    /** Installs the bundled Bible database on first start, or checks the installed one. */
    public void initData(Context context) {
        BibleDatabase.getInstance(context).initialize();
    }

    public void setForeground(Context context, boolean foreground) {
        // apply writes in the background, but shouldFinish reads through the same preferences
        // object and sees the new value at once.
        getPreferences(context).edit().putBoolean("isForeground", foreground).apply();
    }

    /** Text for the given text mode; the default mode shows the text as stored. */
    public String formatText(String text, String mode) {
        // Every convert, localize and format alias below ends here, so a mode-specific change
        // applies to all of them.
        return text;
    }

    /** "yyyy-MM-dd HH:mm:ss" as the device shows dates; the text as given if it doesn't parse. */
    public String formatDate(String date) {
        try {
            // The parsed time is shown in the device's medium date style, so the time of day is
            // dropped. A null date throws inside parse and comes back as null.
            return DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** The caller feature: its setting is on and the phone state may be read. */
    public boolean isEnabled(Context context) {
        // pref_caller defaults to on, so until the user turns it off only the permission decides.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    // ============================================================
    // Preferences and app state
    // ============================================================

    public SharedPreferences getPrefs(Context context) { return getPreferences(context); }

    /**
     * This alias and setAppOpen both write the same isForeground flag.
     */
    public void setAppActive(Context context, boolean active) { setForeground(context, active); }

    public void setAppOpen(Context context, boolean open) { setForeground(context, open); }

    /** True when the app was left (the foreground flag was cleared) while this screen stayed behind. */
    public boolean shouldFinish(Activity activity) {
        // The default is true, so a screen never finishes before the flag has been written once.
        return !getPreferences(activity).getBoolean("isForeground", true);
    }

    /** Leaves the app from the exit dialog while other screens are open: every screen of the task closes. */
    public void handleExit(int interval, Context context) {
        // The flag is cleared first so that screens checking shouldFinish later see the app as
        // left. A context that is not an activity only clears the flag.
        setForeground(context, false);
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    public boolean isStartFlagSet(Context context) {
        return getPreferences(context).getBoolean("startFlag", false);
    }

    public void setStartFlag(Context context, boolean set) {
        getPreferences(context).edit().putBoolean("startFlag", set).apply();
    }

    /** The chapter last read in a book, as stored under "last" + book name; null if none. */
    public String getLastChapter(Context context, String bookName) {
        // The key is "last" followed by the name, for example "lastRuth" for a book named Ruth.
        return getPreferences(context).getString("last" + bookName, null);
    }

    /**
     * The saved daily or "remember" verse as its readers index it: [chapter count, text, book id,
     * book name, verse, chapter, book number, background]. RichesPharaoh stores
     * "bookId|bookNumber|chapter|verse|background|chapterCount|bookName|text", hence the reorder.
     */
    public ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        String stored = getPreferences(context).getString(key, "");
        // The limit of 8 keeps any '|' inside the verse text in the last field. A missing key or
        // fewer than eight fields gives an empty list.
        String[] fields = stored.split("\\|", 8);
        if (fields.length >= 8) {
            // For example, "3|8|2|5|1|4|Ruth|text" becomes [4, text, 3, Ruth, 5, 2, 8, 1].
            for (int i : new int[]{5, 7, 0, 6, 3, 2, 1, 4}) {
                list.add(fields[i]);
            }
        }
        return list;
    }

    public ArrayList<String> getSavedVerse(Context context, String key) { return getStringList(context, key); }

    /** A stable id of this installation. */
    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            // Created on first request and stored, so later calls and encrypt keep getting the
            // same id until the app data is cleared.
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        return userId;
    }

    /** AES with a key from this installation's id; the IV and the cipher text in Base64, joined by ":". */
    public String encrypt(String text) {
        try {
            // SHA-256 gives 32 bytes, of which the first 16 below form an AES-128 key, so the key
            // follows the installation id.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(getUserId(context).getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is passed, so the cipher picks a random one. That is why the IV is written
            // into the output, and why the same text encrypts differently each time. Any exception
            // yields an empty string.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    // ============================================================
    // Notifications: alarms to RichesPharaoh
    // ============================================================

    public String getDefaultVerseTime() {
        // Used when verTime has never been stored; setAlarm later splits it at the colon.
        return "8:00";
    }

    /**
     * Stores the time "H:M" under prefKey (default preferences) and sets a repeating alarm, daily or
     * weekly from that time, that sends action type to RichesPharaoh; "never" cancels it.
     */
    public void setAlarm(int type, String time, Context context, String frequency, String tag, int requestCode, String prefKey) {
        // The time is saved before anything else, so it is kept even when the frequency is never
        // or no AlarmManager is found.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey, time).apply();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A PendingIntent is matched by request code and action, so a later call with the same
        // pair replaces or cancels this same alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, RichesPharaoh.class).setAction(String.valueOf(type)), pendingFlags());
        if (alarmManager == null) {
            return;
        }
        if (frequency.equals("never")) {
            alarmManager.cancel(alarmIntent);
            Log.d(tag, "Alarm " + type + " cancelled");
            return;
        }
        // time must be "H:M" with numeric parts, or parseInt throws.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, at 09:30 a time of "8:00" has passed today, so the first alarm is tomorrow
        // at 8:00; at 07:00 it would still be today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Any frequency other than week (never has already returned) repeats daily.
        long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, alarmIntent);
        Log.d(tag, "Alarm " + type + " every " + frequency + " from " + time);
    }

    /** Sets the daily-verse alarm from the stored time and frequency ("0" day, "1" week, "2" never). */
    public void scheduleDailyVerse(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String frequency;
        // Any unknown stored value falls through to daily.
        switch (defaultPrefs.getString("pref_daily_verses", "0")) {
            case "1":
                frequency = "week";
                break;
            case "2":
                frequency = "never";
                break;
            default:
                frequency = "day";
                break;
        }
        // The daily verse uses alarm type 1 with request code 1 and keeps its time under verTime.
        setAlarm(1, defaultPrefs.getString("verTime", getDefaultVerseTime()), context, frequency, "AgainstDeserting", 1, "verTime");
    }

    public boolean isDailyVerseEnabled(Context context) {
        // Only "2" turns it off; the default "0" counts as on.
        return !PreferenceManager.getDefaultSharedPreferences(context).getString("pref_daily_verses", "0").equals("2");
    }

    /** The reminder to go on reading (action "3") fires once, half a day on when asked to remember, else a day on. */
    public void scheduleRemember(Context context, boolean remember) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Each call replaces the pending alarm with request code 3, so calling again moves the
            // reminder later instead of adding a second one.
            long delay = remember ? AlarmManager.INTERVAL_HALF_DAY : AlarmManager.INTERVAL_DAY;
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay,
                    PendingIntent.getBroadcast(context, 3, new Intent(context, RichesPharaoh.class).setAction("3"), pendingFlags()));
        }
    }

    /** The reminder follows the notification setting: "never" stops it as well. */
    public boolean isRememberEnabled(Context context) {
        return isDailyVerseEnabled(context);
    }

    private int pendingFlags() {
        // FLAG_IMMUTABLE exists from Android M and is required from Android 12, so it is added
        // wherever the platform has it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /** A string resource looked up by its name; the name itself if there is none. */
    public String getLocalizedString(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and that case returns the name itself.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }

    // ============================================================
    // Verse backgrounds (drawables verse_bg_0, verse_bg_1, ...)
    // ============================================================

    public int getRandomBackgroundIndex(Context context) {
        int count = 0;
        while (context.getResources().getIdentifier("verse_bg_" + count, "drawable", context.getPackageName()) != 0) {
            count++;
        }
        // Counting stops at the first missing index, so the drawables must be numbered without
        // gaps. With three found the result is 0, 1 or 2; with none, the bound stays 1 and the
        // result is 0.
        return new Random().nextInt(Math.max(count, 1));
    }

    /**
     * This alias and the two below all return a random background index.
     */
    public int getRandomBackground(Context context) { return getRandomBackgroundIndex(context); }

    public int getCardStyle(Context context) { return getRandomBackgroundIndex(context); }

    public int getImageDirectory(Context context) { return getRandomBackgroundIndex(context); }

    public Drawable getBackgroundDrawable(Context context, int index) {
        int id = context.getResources().getIdentifier("verse_bg_" + index, "drawable", context.getPackageName());
        // An index with no drawable falls back to verse_bg_0.
        return ContextCompat.getDrawable(context, id != 0 ? id : R.drawable.verse_bg_0);
    }

    /** The drawable as a bitmap at most 480 px wide, small enough for a notification's RemoteViews. */
    public Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used without copying.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable without an intrinsic size, which reports -1, still gets a 1 by 1 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap.getWidth() > 480) {
            // The height keeps the aspect ratio; for example, 960 by 600 becomes 480 by 300.
            bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
        }
        return bitmap;
    }

    // ============================================================
    // Toolbar service
    // ============================================================

    public boolean isToolbarEnabled(Context context) {
        // Off by default, unlike the caller setting.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public void startToolbarService(Context context) {
        // On Android O and later a service started this way must call startForeground soon after
        // it starts.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    public void setServiceActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("serviceActive", active).apply();
    }

    // ============================================================
    // Permissions
    // ============================================================

    public PermissionRequest createPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // Location and phone state each have their own rationale text; any other permission gets a
        // generic one.
        int rationale = permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ? R.string.location_desc
                : permission.equals(Manifest.permission.READ_PHONE_STATE) ? R.string.phone_state_desc : R.string.no_permission;
        // The request is tied to the fragment, so the answer comes back to that fragment's
        // permission callback.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(rationale))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) { return createPermissionRequest(context, fragment, requestCode, permission); }

    /** True if the app may already draw over other apps; otherwise opens the system screen to allow it. */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Before Android M apps may draw over others without asking, so true is returned at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // Request code 45 marks the result in the fragment's onActivityResult; the caller learns
        // the outcome there, not from the false returned here.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }

    // ============================================================
    // Purchase, ads and remote configuration
    // ============================================================

    /** The purchase flag FgtkxSpeakin stores after a verified purchase. */
    public boolean isPremiumUser(Context context) {
        return getPreferences(context).getBoolean("isPurchased", false);
    }

    public boolean isAdsEnabled(Context context) {
        // Either the purchase flag or a non-zero removeAds value turns ads off.
        return !isPremiumUser(context) && getPreferences(context).getInt("removeAds", 0) == 0;
    }

    /** The ad SDKs have nothing to set up beyond allowing requests, and only while ads are on. */
    public void initializeAds(Context context) {
        // Both flags come from the same test, so right after this call they agree.
        AppState.admobEnabled = isAdsEnabled(context);
        AppState.facebookEnabled = isAdsEnabled(context);
    }

    /** Audience Network ads are asked for only while ads are on and a Facebook app is installed. */
    public boolean canShowFacebookAds(Context context) {
        return isAdsEnabled(context) && isFacebookAvailable(context);
    }

    /** Which ad source a screen tries first (0 none or Facebook without its slot, 1 Facebook, 2 AdMob native, 3 web banner, 4 AdMob banner). */
    public int getAdType(Context context) {
        // Stays 1 until loadAds stores a configured value.
        return getPreferences(context).getInt("adType", 1);
    }

    public int getNativeAdType(Context context) {
        return getPreferences(context).getInt("nativeType", 1);
    }

    public boolean isPopupAllowed(Context context) {
        // Popups are allowed until the configuration says otherwise.
        return getPreferences(context).getBoolean("popups", true);
    }

    public boolean isFeatureEnabled(Context context, String feature) {
        // Any non-zero int stored under the key counts, such as the str or vid values loadAds
        // writes.
        return getPreferences(context).getInt(feature, 0) != 0;
    }

    /** Adaptive banner size for the full width of the screen. */
    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Pixels divided by density gives dp; for example, 1080 px at density 3 makes a 360 dp
        // wide banner.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /** Fills the native ad's views and hands the ad to its view; the media view shows only when asked. */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showMedia) {
        // The media view may be absent from a layout, hence the null check. The other three views
        // are required, since their text is set without one.
        View mediaView = adView.findViewById(R.id.admobnativead_media);
        if (mediaView != null) {
            mediaView.setVisibility(showMedia ? View.VISIBLE : View.GONE);
        }
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when an
        // ad lacks a body.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Fetches the ad and feature configuration (server_url + "a/" + package + ".json") and keeps the
     * settings of CONFIG_KEYS it holds. The requests carry the context as tag, to be cancelled with it.
     */
    public RequestQueue loadAds(final Context context) {
        // A new queue is built on each call and returned so the caller can cancel the request by
        // its context tag.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET,
                context.getString(R.string.server_url) + "a/" + context.getPackageName() + ".json", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SharedPreferences.Editor editor = getPreferences(context).edit();
                        // Only listed keys present in the reply are written; absent keys keep
                        // their stored values.
                        for (String key : CONFIG_KEYS) {
                            if (!response.has(key)) {
                                continue;
                            }
                            if (key.equals("popups")) {
                                // optBoolean and optInt turn a value of the wrong type into their
                                // defaults, true and 0, instead of failing.
                                editor.putBoolean(key, response.optBoolean(key, true));
                            } else if (key.equals("alert")) {
                                editor.putString(key, response.optString(key));
                            } else {
                                editor.putInt(key, response.optInt(key));
                            }
                        }
                        // One apply for every key, so the stored settings change together.
                        editor.apply();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves every stored setting as it was.
                        Log.d("AppHelper", "Configuration not loaded: " + error);
                    }
                });
        request.setTag(context);
        queue.add(request);
        return queue;
    }

    // ============================================================
    // Network and audio
    // ============================================================

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable(Context context) { return isOnline(context); }

    public boolean isInternetAllowed(Context context) { return isOnline(context); }

    /** ConnectivityManager type of the active network (1 = Wi-Fi), -1 when offline. */
    public int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // The type comes straight from NetworkInfo, so callers compare it with the
        // ConnectivityManager constants.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** The media volume is at a fifth of its range or below, too low to hear the reading. */
    public boolean isVolumeLow(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // For example, with a maximum of 15 the limit is 3, so volume 3 is low and 4 is not. A
        // missing audio service counts as not low.
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5;
    }

    public boolean isAudioWarningNeeded(Context context) { return isVolumeLow(context); }

    // ============================================================
    // Dialogs: rate, alert; shortcut
    // ============================================================

    /** Asks to rate the app; "Yes" opens the store page and stops the asking from this source ("tool", "dial", "now"). */
    public Dialog showRateDialog(final Context context, String source) {
        // Any source other than tool or dial shares the rateMeNow key.
        final String key = source.equals("tool") ? "rateMeTool" : source.equals("dial") ? "rateMeCall" : "rateMeNow";
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.menu_rateus)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store opens, so it holds even if opening
                        // fails.
                        getPreferences(context).edit().putInt(key, 1).apply();
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.exit_no, null)
                .create();
        // A finishing activity can no longer show a window, so the dialog is only created; the
        // caller still gets it back.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public Dialog showRateNowDialog(Context context, Activity activity) {
        // The activity is passed, not the context, because a dialog needs an activity window.
        return showRateDialog(activity, "now");
    }

    public void showPromotion(AnalyticsTracker tracker, Context context, Activity activity) { showRateNowDialog(context, activity); }

    /** On the third chapter opened in this session, until the user has rated. */
    public void showRateDialogIfNeeded(Context context, Activity activity) {
        // The count must be exactly 3, so the check passes only at that moment; if the device is
        // offline then, the prompt is skipped.
        if (getPreferences(context).getInt("rateMeNow", 0) == 0 && ViolencLevite.chaptersOpened == 3 && canShowRateNow(context)) {
            showRateNowDialog(context, activity);
        }
    }

    /** The store page can only open online. */
    public boolean canShowRateNow(Context context) {
        return isOnline(context);
    }

    public void rateApp(Context context) {
        // The store app's scheme is tried first; without an app to handle it, the web page opens
        // instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /** A message from the configuration that has not been shown yet. */
    public boolean shouldShowAlert(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String alert = prefs.getString("alert", "");
        // The last shown text is compared, so each new message appears once and an unchanged one
        // never again.
        return !alert.isEmpty() && !alert.equals(prefs.getString("alertShown", ""));
    }

    public void showAlert(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String alert = prefs.getString("alert", "");
        // The text is marked as shown before the dialog opens, so it is not repeated even if the
        // user dismisses it at once.
        prefs.edit().putString("alertShown", alert).apply();
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(alert)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Logs the launch with its source and the launches counted so far. */
    public void registerLaunch(Context context, AnalyticsTracker tracker, String source) {
        if (tracker != null) {
            // The label is the stored numRun count; this method does not increase it.
            tracker.logEvent(context, "Launch", source, String.valueOf(getPreferences(context).getInt("numRun", 0)));
        }
    }

    public int getShortcutVersion(Context context) {
        // Stays 1 until loadAds stores a configured version.
        return getPreferences(context).getInt("shortcutVersion", 1);
    }

    public boolean canCreateShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Pins a launcher shortcut to the app and records the shortcut version it installed. */
    public void createShortcut(Context context, AnalyticsTracker tracker) {
        // The fixed id "main" makes a repeated request refer to the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "main")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(new Intent(context, DivideServic.class).setAction(Intent.ACTION_MAIN))
                .build();
        // requestPinShortcut returns true once the request is sent to the launcher, so the version
        // is recorded before the user confirms the pin.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
            if (tracker != null) {
                tracker.logEvent(context, "Shortcut", "Create", String.valueOf(getShortcutVersion(context)));
            }
        }
    }

    // ============================================================
    // Opening screens and links
    // ============================================================

    /** The chapter screen at the verse; daily = 1 when it comes from the daily verse. */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily, String source) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("kalmonZqnd", source);
        // A context that is not an activity has no task to join, so the screen starts in a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) { openChapter(context, bookName, chapter, bookId, verse, chapterCount, daily, null); }

    /** The verse screen showing the given (daily) verse on its background; from is the screen asking. */
    public void openDailyVerse(Context context, String from, int chapterCount, String text, String bookName, String verse, int chapter, int bookId, int background) {
        shareVerseCard(context, from, chapterCount, text, bookName, verse, chapter, bookId, background);
    }

    /** The verse card for the verse; ref is the screen it was opened from ("Verse"), its source. */
    public void shareVerseCard(Context context, String ref, int chapterCount, String text, String bookName, String verse, int chapter, int bookId, int background) {
        Intent intent = new Intent(context, StreetsPrinces.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        // verse must hold an integer string, or parseInt throws before the screen opens.
        intent.putExtra("v_number", Integer.parseInt(verse));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", background);
        intent.putExtra("kalmonZqnd", ref);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void shareVerseAsImage(Context context, String ref, int chapterCount, String text, String bookName, String verse, int chapter, int bookId, int background) { shareVerseCard(context, ref, chapterCount, text, bookName, verse, chapter, bookId, background); }

    /** The home screen as a new task, told where it was opened from. */
    public void openActivity(Context context, String source) {
        Intent intent = new Intent(context, ClothiGather.class);
        intent.putExtra("kalmonZqnd", source);
        // CLEAR_TASK together with NEW_TASK removes every screen of the task first, leaving the
        // home screen as its only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The web section ("str" store, "vid" videos) that ExtendAnger loads from the URL base. */
    public void openFeature(Context context, String feature) {
        Intent intent = new Intent(context, ExtendAnger.class);
        intent.putExtra("whoUrl", feature);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openSection(Context context, String feature) { openFeature(context, feature); }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a link open from a context that is not an activity; a missing handler is
        // logged and otherwise ignored.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("AppHelper", "No app opens " + url);
        }
    }

    public void openExternalLink(Context context, String url) { openUrl(context, url); }

    // ============================================================
    // Sharing
    // ============================================================

    /** The verse with its reference; WhatsApp ("WA") and other apps also get the store link. */
    public String buildShareText(Context context, String target, String bookName, String chapter, String verse, String text) {
        String share = "\"" + text + "\" " + bookName + " " + chapter + ":" + verse;
        // For text Love, book Ruth, chapter 1 and verse 2, the share is Love in double quotes
        // followed by Ruth 1:2. FB gets only this; every other target also gets the store link,
        // with medium wa for WA and other for the rest.
        if (target.equals("FB")) {
            return share;
        }
        String medium = target.equals("WA") ? "wa" : "other";
        // The referrer is already percent-encoded (%3D for =, %26 for &), so the store receives it
        // as one parameter.
        return share + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName()
                + "&referrer=utm_source%3Dapp%26utm_medium%3D" + medium + "%26utm_term%3D" + context.getPackageName();
    }

    public String buildShareMessage(Context context, String target, String bookName, String chapter, String verse, String text) { return buildShareText(context, target, bookName, chapter, verse, text); }

    /** The view as drawn on screen. */
    public Bitmap getBitmapFromView(View view) {
        // A view not yet laid out has a width or height of 0; the max keeps the bitmap at least 1
        // by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the share image and returns a Uri the share intents can send: into the gallery (with
     * title and description) when storage may be written, else as fileName in the app's cache,
     * served by the FileProvider; null if it could not be saved.
     */
    public Uri saveImage(Context context, Bitmap bitmap, boolean toGallery, String title, String description, String fileName, String folder, boolean jpeg) {
        try {
            if (toGallery) {
                // insertImage returns null when the gallery does not take the image, and the cache
                // file below is used instead.
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
                if (url != null) {
                    return Uri.parse(url);
                }
            }
            File dir = new File(context.getCacheDir(), "images/" + folder);
            // If the folder cannot be made, opening the stream throws and null is returned.
            dir.mkdirs();
            File file = new File(dir, fileName + (jpeg ? ".jpg" : ".png"));
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 affects only JPEG; PNG ignores it.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            Log.d("AppHelper", "Share image not saved: " + e);
            return null;
        }
    }

    public Uri saveShareImage(Context context, Bitmap bitmap, boolean toGallery, String title, String description, String fileName, String folder, boolean jpeg) { return saveImage(context, bitmap, toGallery, title, description, fileName, folder, jpeg); }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask only whether the package exists, without loading any extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    public boolean isWhatsappInstalled(Context context) { return isWhatsAppInstalled(context); }

    public boolean isInstagramInstalled(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookAvailable(Context context) {
        // Any one of four Facebook app packages counts.
        return isAppInstalled(context, "com.facebook.katana") || isAppInstalled(context, "com.facebook.orca")
                || isAppInstalled(context, "com.facebook.android") || isAppInstalled(context, "com.facebook.lite");
    }

    // ============================================================
    // Text
    // ============================================================

    public String getLanguage(Context context) {
        // The same key that loadSettings copies into AppState.textMode.
        return getPreferences(context).getString("fgarrisoFoolis", "DEFAULT");
    }

    public String getTextConversion(Context context) { return getLanguage(context); }

    public String convertText(String text, String mode) { return formatText(text, mode); }

    public String convertForLanguage(String text, String mode) { return formatText(text, mode); }

    public String localizeText(String text, String mode) { return formatText(text, mode); }

    public String formatBookName(String text, String mode) { return formatText(text, mode); }

    public String capitalize(String text) {
        // Only the first character is upper-cased, in the default locale; null and empty text come
        // back unchanged.
        return text == null || text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /** The text with every occurrence of token in the given colour. */
    public CharSequence colorize(String text, String token, int color) {
        SpannableString spannable = new SpannableString(text);
        // The search resumes after each match, so matches never overlap: the token "aa" in "aaaa"
        // colours two spans, at 0 and 2. An empty token ends the loop at once.
        for (int i = text.indexOf(token); i >= 0 && !token.isEmpty(); i = text.indexOf(token, i + token.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public String extractDigits(String text) {
        // For example, "Ruth 3:12" gives "312".
        return text.replaceAll("\\D+", "");
    }

    /** A text size that shrinks with longer texts, so that the verse fits its picture. */
    public float fitTextSize(int size, String text) {
        // Past 80 characters the size shrinks with the square root of the length; for example, 320
        // characters halve it, so 40 becomes 20.
        return text.length() <= 80 ? size : (float) (size * Math.sqrt(80.0 / text.length()));
    }

    // ============================================================
    // Mark colours
    // ============================================================

    public int colorCode(String colorKey) {
        // A key not in MARK_COLORS gives 0, since indexOf returns -1.
        return Arrays.asList(MARK_COLORS).indexOf(colorKey) + 1;
    }

    public int getColorIndex(String colorKey) { return colorCode(colorKey); }

    /** The colour a stored mark shows: a code 1..10 of the newer screens, else the colour value the older screens store. */
    public int getMarkColor(Context context, int mark) {
        // Codes 1 to 10 map to the mark colour resources; any other int, such as a full ARGB
        // value, is returned as it is.
        return mark >= 1 && mark <= MARK_COLORS.length ? resolveColor(context, MARK_COLORS[mark - 1]) : mark;
    }

    public int resolveColor(Context context, String colorKey) {
        // An unknown key gives id 0, for which getColor throws, so callers pass only names that
        // exist.
        return ContextCompat.getColor(context, context.getResources().getIdentifier(colorKey, "color", context.getPackageName()));
    }

    public int getColorValue(Context context, String colorKey) { return resolveColor(context, colorKey); }

    // ============================================================
    // Views, window and sizes
    // ============================================================

    /** Status bar in the app's dark primary colour. */
    public void setupWindow(Context context, Window window) {
        // The colour needs the system-bar flag, and both calls exist only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void applyWindowStyle(Context context, Window window) { setupWindow(context, window); }

    public void loadPreferences(Context context, Window window) { setupWindow(context, window); }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity is set directly so sp sizes follow the new scale at once;
        // updateConfiguration then applies both to this context's resources.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    /** Fades the background from one colour to the other; the flag (the screen's Daily value) does not change the fade. */
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int flag) {
        if (view == null) {
            return;
        }
        // ArgbEvaluator blends each channel, so a fade from black to white passes through greys.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void animateBackgroundColor(Context context, View view, int fromColor, int toColor, int duration, int flag) { animateBackground(context, view, fromColor, toColor, duration, flag); }

    public void fadeBackground(Context context, View view, int fromColor, int toColor, int duration, int flag) { animateBackground(context, view, fromColor, toColor, duration, flag); }

    /** Fades a list in while it reloads, taking no taps until it has faded in. */
    public void lockView(final View view, int duration) {
        view.setEnabled(false);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        });
    }

    public void animateView(View view, int duration) { lockView(view, duration); }

    /** The row view of a list position, also when it is scrolled out of sight. */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    /** A short message at the bottom of the screen ("SHORT" or "LONG"); the kind (0 plain, 1 favourite, 2 notice, 3 mark, 4 volume) shows alike. */
    public void showSnackbar(Context context, View view, String message, String length, int kind) {
        // Without a view there is no anchor for a snackbar, so a toast of the same length is
        // shown; any length other than "LONG" is short.
        if (view == null) {
            Toast.makeText(context, message, length.equals("LONG") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        Snackbar.make(view, message, length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackbar(Context context, View view, String message, String length) { showSnackbar(context, view, message, length, 0); }

    public void showMessage(Context context, View view, String message, String length) { showSnackbar(context, view, message, length, 0); }

    public void showMessage(Context context, View view, String message, String length, int kind) { showSnackbar(context, view, message, length, kind); }

    public void showToast(Context context, View view, String message, String length, int kind) { showSnackbar(context, view, message, length, kind); }

    public int dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.625 is 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, float px) {
        // Rounded, so 42 px at density 2.625 gives 16 dp; a round trip can differ by one.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getNavigationBarHeight(Context context) {
        // Looked up among the platform's own dimensions; 0 when the name is not there. The value
        // says nothing about whether a bar is shown.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public int getOrientation(Context context) {
        // A Configuration orientation constant, such as 1 for portrait or 2 for landscape.
        return context.getResources().getConfiguration().orientation;
    }
}
