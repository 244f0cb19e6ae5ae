package bible.free.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import database.AnalyticsTracker;
import database.AppHelper;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * The {@link Application} of the Bible app.
 *
 * <p>Keeps the application context and shared state flags, and shows a
 * full-screen splash ad when the app moves to the foreground, provided the
 * splash preference is enabled.</p>
 */
public class ViolencLevite extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    // ============================================================
    // Shared state flags
    // ============================================================

    /** Set once the splash ad manager has been created. */
    public static boolean initialized         = false;

    /**
     * These static flags and counters are shared by the whole process without synchronization.
     */
    public static int     readerOrientation   = 0;

    public static boolean dataReady           = false;

    public static boolean networkAvailable    = false;

    public static boolean premiumUser         = false;

    public static boolean nightMode           = false;

    public static boolean firstLaunch         = false;

    public static boolean debugEnabled        = false;

    public static boolean rateAppShown        = false;

    /** Mirrors the "zdestruEntices" preference read by {@link BaseActivity}. */
    public static boolean databaseInstalled   = false;

    public static boolean shareEnabled        = false;

    public static boolean soundEnabled        = false;

    public static boolean vibrateEnabled      = false;

    /**
     * Splash ad is enabled at this point in the session.
     * <p>Read from the "splash" preference in {@link #onCreate()}; used by
     * {@link #onActivityStarted} to gate splash presentation.</p>
     */
    public static boolean splashEnabled       = false;

    /** A splash ad has been shown at least once this process run. */
    public static boolean adShown             = false;

    /** Set when a splash ad load finishes; cleared when an ad is shown or dismissed. */
    public static boolean splashLoaded        = false;

    public static String  versionName;

    // ------------------------------------------------------------------
    // Counters
    // ------------------------------------------------------------------

    public static int sessionCount   = 0;

    public static int launchCount    = 0;

    public static int clickCount     = 0;

    public static int pageViews      = 0;

    public static int startCount     = 0;

    public static int chaptersOpened = 0;

    public static int highlightCount = 0;

    public static int noteCount      = 0;
    /** Back presses on the reading screens; from the tenth the exit dialog shows. */
    public static int backPressCount = 0;

    /** Last location from the intro's location updates (LocationUpdater). */
    public static Location lastLocation;

    // ============================================================
    // Private / internal state
    // ============================================================

    private int     state;

    /** Activities created and not yet destroyed. */
    private int     activityCount;

    /**
     * Set once in onCreate, so getAppContext returns null until the Application has been created.
     */
    private static Context appContext;

    private Activity foregroundActivity;

    private final AnalyticsTracker logger          = AnalyticsTracker.INSTANCE;
    private final AppHelper settingsManager = AppHelper.INSTANCE;

    /**
     * Manages the splash ad lifecycle (load &rarr; show &rarr;
     * dismiss &rarr; reload).
     */
    public SplashAdManager splashManager;

    /** Called when showing a splash ad has finished or was skipped. */
    public interface AdCallback {
        void onComplete();
    }

    // ============================================================
    // Static accessor
    // ============================================================

    /** @return the application context established in {@link #onCreate()}. */
    public static Context getAppContext() {
        return appContext;
    }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public int getActivityCount() { return activityCount; }

    /** Shows a splash ad if one is available and then calls {@code callback}. */
    public void showAd(Activity activity, AdCallback callback) {
        // splashManager is created only when splashEnabled was true during onCreate; otherwise
        // this throws NullPointerException.
        splashManager.showAdThen(activity, callback);
    }

    // ============================================================
    // onCreate — application entry point
    // ============================================================

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Register this object as the activity-lifecycle listener so we can
        // track which Activity is in the foreground.
        registerActivityLifecycleCallbacks(this);

        // Must be assigned before the main-process check below, which reads the package name
        // through appContext.
        appContext = getApplicationContext();

        // ── WebView data directory isolation (API ≥ 28) ──────────────────
        // Applied when the process name does not match the package name
        // (i.e. running in a non-main process).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28+ processes cannot share one WebView data directory, so each non-main
            // process gets its own suffix; it must be set before the first WebView in that
            // process.
            String processName = currentProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // ── Main-process-only initialisation ─────────────────────────────
        if (currentProcessName(this).equals(appContext.getPackageName())) {
            // Settings and data are loaded only in the process whose name equals the package name.
            settingsManager.loadSettings(appContext.getApplicationContext());
            settingsManager.initData(appContext.getApplicationContext());
        }

        // ── Splash ad system, gated on the "splash" preference ────────────
        SharedPreferences preferences = appContext.getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // A stored int overrides the default; if the key is missing, R.string.vdoingsHinder is
        // parsed as the default, and parseInt throws if that string is not an integer. Any
        // non-zero value enables the splash.
        splashEnabled = preferences.getInt("splash", Integer.parseInt(getString(R.string.vdoingsHinder))) != 0;
        settingsManager.setContext(appContext);
        if (splashEnabled) {
            // The observer and splashManager exist only when the splash is enabled, so
            // onMoveToForeground and showAd rely on the same flag.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashManager = new SplashAdManager();
        }

        // ── Legacy Android: hide hardware menu button if possible ─────────
        // On API < 31 ViewConfiguration's sHasPermanentMenuKey flag is
        // cleared via reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Any reflection failure is swallowed and leaves the menu-key setting as the platform
            // reported it.
            try {
                ViewConfiguration viewConfig  = ViewConfiguration.get(this);
                Field hasPermanentMenuKey =
                        ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                hasPermanentMenuKey.setAccessible(true);
                hasPermanentMenuKey.setBoolean(viewConfig, false);
            } catch (Exception ignored) {
            }
        }

    }

    // ============================================================
    // ActivityLifecycleCallbacks
    // ============================================================

    @Override public void onActivityCreated(Activity activity, Bundle bundle) { activityCount++; }
    /**
     * Empty bodies are required by ActivityLifecycleCallbacks; only onActivityStarted and the
     * activity count do anything.
     */
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override public void onActivityDestroyed(Activity activity) { activityCount--; }

    /**
     * Remembers the started Activity so it can be used as the host when a
     * splash ad is presented from {@link #onMoveToForeground()}.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Only cache the foreground activity when splash ads are
        // enabled AND no splash is currently showing.
        if (splashEnabled && !splashManager.isShowing) {
            // Skipped while a splash is showing, so an Activity started during the splash is not
            // kept as the next host. The short-circuit on splashEnabled also keeps splashManager
            // from being read when it was never created.
            foregroundActivity = activity;
        }
    }

    // ============================================================
    // Process lifecycle — foreground detection
    // ============================================================

    /**
     * Called through {@link ProcessLifecycleOwner} when the application
     * process moves to the foreground.  Presents a splash ad if the feature
     * is enabled.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (splashEnabled) {
            splashManager.showSplash(foregroundActivity);
            // Reset the cached foreground Activity.
            foregroundActivity = null;
        }
    }

    // ============================================================
    // Private helpers
    // ============================================================

    /**
     * Returns the name of the current process by looking up its PID via
     * {@link ActivityManager}.  Returns {@code null} if the context
     * is {@code null} or the system service is unavailable.
     */
    private String currentProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Matches by PID; if no entry has this process's PID, the method falls through and
            // returns null.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    // ============================================================
    // SplashAdManager — splash ad lifecycle manager
    // ============================================================

    /**
     * Loads and shows the splash ad:
     * <ol>
     *   <li>Only one ad is shown at a time</li>
     *   <li>If no fresh ad is loaded, the callback runs at once and a
     *       new ad is requested</li>
     *   <li>A loaded ad expires after four hours</li>
     * </ol>
     */
    private class SplashAdManager {

        /** Ad unit ID for splash ads. */
        private final String adUnitId = appContext.getResources().getString(R.string.gspokeAnswere);

        /**
         * Null until a load succeeds, and set back to null after every show ends, dismissed or failed.
         */
        private AppOpenAd    splashAd            = null;
        private boolean      isLoading           = false;
        private boolean      isShowing           = false;
        /**
         * Wall-clock milliseconds of the last successful load; 0 until then, which makes isFresh
         * false.
         */
        private long         loadTime            = 0;

        public SplashAdManager() {
            // The static flag records that a manager exists; nothing here resets it.
            initialized = true;

        }

        // ── Show on foreground, with nothing to do afterwards ─────────────

        private void showSplash(Activity activity) {
            // The callback does nothing, because the foreground path has nothing to resume.
            showAdThen(activity, new AdCallback() {
                @Override public void onComplete() {
                }
            });
        }

        // ── Core show logic ───────────────────────────────────────────────

        private void showAdThen(Activity activity, AdCallback callback) {
            // A second call during a show returns without running its callback at all.
            if (isShowing) {
                return;
            }

            if (!isAdAvailable()) {
                // No ad ready: continue right away, then start loading one.
                callback.onComplete();
                loadAd(activity);
                return;
            }

            // Both dismiss and show failure clear splashAd and isShowing and run the callback once;
            // the shown callback only records that an ad was shown.
            splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Release the reference so isAdAvailable() returns false
                    // until loadAd() succeeds again.
                    splashAd  = null;
                    isShowing = false;
                    splashLoaded = false;
                    callback.onComplete();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    splashAd     = null;
                    isShowing    = false;
                    callback.onComplete();
                    splashLoaded = false;
                    logger.logEvent(appContext, "Admob", "FullScreen",
                            "Error: " + error.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    adShown = true;
                    splashLoaded = false;
                }
            });

            // Set before show(activity), so a handler that runs during that call still leaves the
            // flag cleared.
            isShowing = true;
            splashAd.show(activity);
        }

        // ── Helpers ───────────────────────────────────────────────────────

        /** Returns {@code true} if a non-expired splash ad instance exists. */
        private boolean isAdAvailable() {
            // Ads older than four hours count as unavailable even while splashAd is still
            // non-null.
            return splashAd != null && isFresh(4);
        }

        /**
         * Requests one splash ad.
         * A no-op if one is already loading or a fresh ad is cached.
         */
        private void loadAd(Context context) {
            // This guard ensures at most one request is in flight, and no request is made while a
            // fresh ad is cached.
            if (isLoading || isAdAvailable()) {
                return; // Guard: only one simultaneous load.
            }

            isLoading = true;

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.setHttpTimeoutMillis(10000);
            AdRequest request = adRequestBuilder.build();
            AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    logger.logEvent(context, "Admob", "Splash",
                            "Error: " + loadAdError.getMessage());
                    isLoading    = false;
                    // Set on failure as well, so splashLoaded means that a load finished, not that
                    // an ad is ready.
                    splashLoaded = true;
                }

                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    splashAd  = appOpenAd;
                    isLoading = false;
                    splashLoaded = true;
                    // Starts the four-hour freshness window checked by isFresh.
                    loadTime    = new Date().getTime();
                }
            });
        }

        /**
         * Returns {@code true} if the cached ad was loaded within the last
         * {@code numHours} hours.
         *
         * @param numHours Maximum age threshold in hours.
         * @return {@code true} when the ad is still fresh enough to show.
         */
        private boolean isFresh(long numHours) {
            // For example, numHours 4 gives a maxAge of 14,400,000 ms; an ad exactly that old is
            // stale because the comparison is strict.
            long maxAge = DateUtils.HOUR_IN_MILLIS * numHours;
            // This uses the wall clock, so if the clock is set back the difference can go negative
            // and the ad stays fresh.
            long dateDifference   = new Date().getTime() - loadTime;
            return dateDifference < maxAge;
        }
    }
}
