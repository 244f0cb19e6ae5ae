package bible.free.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import database.AnalyticsTracker;
import database.AppHelper;
import database.BibleDatabase;

/**
 * Common base class for Activities.  Opens the {@link BibleDatabase} and
 * keeps the {@link SharedPreferences}, the {@link AppHelper} and the
 * {@link AnalyticsTracker} at hand.
 */
public class BaseActivity extends AppCompatActivity {

    // ============================================================
    // Instance fields
    // ============================================================

    /** Shared settings helper. */
    public final AppHelper settingsManager = AppHelper.INSTANCE;

    /** Bible text database accessor. */
    public BibleDatabase database;

    /** {@code SharedPreferences} obtained from {@link #settingsManager}. */
    public SharedPreferences preferences;

    /** The same preferences under the name the screens use. */
    public SharedPreferences prefs;

    /** This Activity (set in onCreate). */
    public Context context;

    /** Analytics/data logger. */
    public final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;

    /** Value of the "zdestruEntices" preference. */
    public boolean databaseInstalled;

    private static BaseActivity instance;

    public static synchronized BaseActivity getInstance() {
        if (instance == null) {
            instance = new BaseActivity();
        }
        return instance;
    }

    public BibleDatabase openDatabase(Context context) {
        // Loaded lazily here because onCreate calls openDatabase before it assigns preferences
        // itself.
        if (preferences == null) {
            preferences = loadPreferences(context);
        }

        databaseInstalled = preferences.getBoolean("zdestruEntices", false);
        // Copies the preference into the process-wide flag that ViolencLevite exposes.
        ViolencLevite.databaseInstalled = databaseInstalled;

        try {
            database = BibleDatabase.getInstance(context.getApplicationContext());
        } catch (Exception e) {
            // Ignored; database keeps its previous value.
        }

        if (!databaseInstalled) {
            database.initialize();
        } else {
            // When the flag is set, the database is opened only if it is not already open;
            // otherwise initialize runs.
            if (database != null && !database.isDatabaseOpen()) {
                database.openDatabase();
            }
        }

        return database;
    }

    public SharedPreferences loadPreferences(Context context) {
       return settingsManager.getPreferences(context.getApplicationContext());
    }

    // ============================================================
    // Lifecycle overrides
    // ============================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openDatabase(this);
        // Fetches the same helper preferences again after openDatabase has already set them.
        preferences = loadPreferences(this);
        prefs = preferences;
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only onCreate sets this back to true, so after any Activity pauses, no splash is shown
        // for the rest of the process.
        ViolencLevite.splashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as foreground on both start and resume; neither stop nor pause clears it
        // here.
        settingsManager.setForeground(getApplicationContext(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        settingsManager.setForeground(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
