package database;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide helper: preferences, formatting and the other shared operations of the screens.
 */
public class AppHelper {
    public static final AppHelper INSTANCE = new AppHelper();

    private Context context;

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasContext(Context context) {
        return this.context != null;
    }

    /** Keeps the app context and applies the stored text mode at app start. */
    public void loadSettings(Context context) {
        setContext(context);
        bible.free.download.AppState.textMode = getPreferences(context).getString("fgarrisoFoolis", "DEFAULT");
    }

    /** Installs the bundled Bible database on first start, or checks the installed one. */
    public void initData(Context context) {
        BibleDatabase.getInstance(context).initialize();
    }

    public void setForeground(Context context, boolean foreground) {
        getPreferences(context).edit().putBoolean("isForeground", foreground).apply();
    }

    /** Text for the given text mode; the default mode shows the text as stored. */
    public String formatText(String text, String mode) {
        return text;
    }

    /** "yyyy-MM-dd HH:mm:ss" as the device shows dates; the text as given if it doesn't parse. */
    public String formatDate(String date) {
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** The caller feature: its setting is on and the phone state may be read. */
    public boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
