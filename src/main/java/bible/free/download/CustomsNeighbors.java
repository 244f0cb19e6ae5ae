/*
 * Shows one Bible verse over a background image and lets the user open its chapter, reload, or
 * share a snapshot of the verse view. The verse comes from the launching intent's extras, from
 * saved instance state, or as a random row from BibleDatabase. Sharing first checks the storage
 * permission, and EasyPermissions reports the result back through callbacks keyed by request codes
 * 12 to 15. Ads follow a fallback chain: Facebook native, then AdMob native, then AdMob banner,
 * then back to Facebook native. Counted failures raise loadAttempts, and past six the chain ends
 * in a web banner. A posted layout runnable picks the native ad layouts from the measured ad
 * container height.
 */
package bible.free.download;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import bible.free.download.tools.LineBackgroundTextView;

import database.AnalyticsTracker;
import database.AppHelper;
import database.BibleDatabase;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements EasyPermissions.PermissionCallbacks so that
 * EasyPermissions.onRequestPermissionsResult can report grant or denial back to this activity. The
 * fields are filled in onCreate and then read by the click, share and ad methods.
 */
public class CustomsNeighbors extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * The verse fields come from the extras, the saved state or the random query in onCreate. They
     * are written back in onSaveInstanceState and in the reload extras. referrer stays null unless
     * "ref" is passed, and a null or empty value makes back navigation open ClothiGather.
     */
    private String verseText, bookName, shareFileName, reference, referrer;
    /**
     * nativeAdLayoutId and fbNativeLayoutId are the layouts inflated when an AdMob or Facebook
     * native ad arrives. onCreate sets defaults, and layoutRunnable may replace them once the ad
     * container has been measured.
     */
    private int verseNumber, chapterNumber, bookId, chapterCount, backgroundId, textSize, nativeAdLayoutId, fbNativeLayoutId;
    /**
     * True only when onCreate drew the verse at random. btn_reload uses it to decide whether to
     * pass the current verse to the new instance.
     */
    private boolean isRandomVerse;
    /**
     * Kept in a field so that onPause and onDestroy can remove it from adContainer's queue if it
     * has not run yet.
     */
    private Runnable layoutRunnable;
    private RelativeLayout verseImageLayout;
    private LinearLayout adContainer, fbAdView;
    private UnifiedNativeAdView admobNativeView;
    private MediaView admobMediaView;
    private AdView admobBannerView;
    private WebView bannerWebView;
    private NativeAdLayout facebookAdLayout;
    private NativeAdListener facebookAdListener;
    private NativeAd facebookNativeAd;
    private com.facebook.ads.MediaView fbAdIconView, fbAdMediaView;
    private Context context;
    /**
     * Starts at 1 and is raised by incrementLoadAttempts on counted ad failures. Each loader
     * checks loadAttempts <= 6, so after six increments (value 7) the next loader call becomes
     * loadWebBanner.
     */
    private int loadAttempts = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar;
        // Window features must be requested before setContentView, which the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // Lollipop and later use one layout and older releases another; both must supply every id
        // looked up below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.people_bronze);
        } else {
            setContentView(R.layout.camelslet_testify);
        }
        actionBar = getSupportActionBar();
        helper.setupWindow(context, getWindow());
        // adContainer must exist in both layouts because onCreate later posts to it without a null
        // check.
        verseImageLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);
        LineBackgroundTextView txtVerse = findViewById(R.id.verseTitle);
        TextView txtNumber = findViewById(R.id.verseNumber);
        TextView txtShow = findViewById(R.id.pkgName);
        txtShow.setText(context.getPackageName());
        // Defaults for the 151 to 190 dp bracket. They are used by any ad that loads before
        // layoutRunnable runs, or if it never runs.
        nativeAdLayoutId = R.layout.blue_tabernacle;
        fbNativeLayoutId = R.layout.wrote_destroy;
        textSize = 12;
        textSize = 15;
        if (actionBar != null) {
            actionBar.hide();
        }
        if (tracker != null) {
            tracker.trackScreen(this, "After");
        }
        // Ads are skipped entirely when the user is offline, has purchased the app, or has turned
        // banners off.
        final SharedPreferences sp = helper.getPreferences(context);
        final boolean isPurchased = sp.getBoolean("isPurchased", false);
        final boolean noBanner = sp.getBoolean("noBanner", false);
        if (helper.isOnline(context)) {
            if (!noBanner && !isPurchased) {
                // Values 0 and 1 both start with Facebook native (0 first empties adContainer), 2
                // starts with AdMob native, and 3 goes straight to the web banner. Any other value
                // loads no ad. The failure callbacks of the first loader then walk the rest of the
                // chain.
                final int adOrder = helper.getAdType(CustomsNeighbors.this);
                switch (adOrder) {
                    // Facebook first
                    case 1:
                        loadFacebookNative();
                        break;
                    // Admob first
                    case 2:
                        loadAdmobNative();
                        break;
                    case 0:
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        loadFacebookNative();
                        break;
                    case 3:
                        loadWebBanner();
                        break;
                }
            }
        }
        // Extras are checked before saved state, so an activity started with extras keeps reading
        // its intent after recreation. Saved state is used only for a launch without extras, which
        // lets a random verse survive rotation instead of being redrawn.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            chapterCount = extras.getInt("ChapQuant");
            backgroundId = extras.getInt("imgBg");
            referrer = extras.getString("ref");
            extras.getString("from");
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else {
            // Reached only on a fresh launch with no extras and no saved state. The database is
            // opened before the query and released after it.
            isRandomVerse = true;
            BibleDatabase verseStore = BibleDatabase.getInstance(context);
            verseStore.openDatabase();
            final ArrayList<String> rndText = verseStore.getRandomVerse();
            // With no row returned, the fields keep their defaults (null text and name, zero
            // numbers), and those are what get displayed.
            if (rndText.size() > 0) {
                // ВЕРС[0], КАНОН[1], ГЛАВА[2], КНИГА[3], ТЕКСТ[4]
                verseText = rndText.get(4);
                bookName = rndText.get(3);
                verseNumber = Integer.parseInt(rndText.get(0));
                chapterNumber = Integer.parseInt(rndText.get(2));
                bookId = Integer.parseInt(rndText.get(1));
                // The chapter count is queried separately for the verse's book because openChapter
                // needs it.
                chapterCount = verseStore.getChapterCount(bookId);
                backgroundId = helper.getRandomBackground(context);
            }
            verseStore.releaseDatabase();
        }
        final String meditTitle = bookName + " " + chapterNumber + ":" + verseNumber + " \"" + verseText + "\"";
        // The digits are joined with no separator. For example, book 43, chapter 3, verse 16 gives
        // "<package>_43316".
        shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        // images
        verseImageLayout.setBackground(helper.getBackgroundDrawable(context, backgroundId));
        final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        verseImageLayout.startAnimation(animationFadeIn);
        String title = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;
        // fitTextSize derives the display size in sp from the current base textSize and the quoted
        // title.
        txtVerse.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.fitTextSize(textSize, title));
        txtVerse.setText(title);
        txtNumber.setText(reference);
        // click on the title | reference
        final View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                helper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        };
        txtVerse.setOnClickListener(ocl);
        txtNumber.setOnClickListener(ocl);
        // post queues the runnable on the UI thread, so it runs after onCreate returns, by which
        // time the first layout pass has normally given adContainer its height.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Height brackets in dp: up to 150 picks the smallest layouts and size 9, 151 to
                // 190 gives size 12, 191 to 200 gives size 13, and above 200 gives size 17. A
                // container of 175 dp gets blue_tabernacle and wrote_destroy, the same layouts
                // onCreate set as defaults.
                final int adHeight = helper.pxToDp(context, adContainer.getHeight());
                if (adHeight <= 150) {
                    nativeAdLayoutId = R.layout.forefather_escaped;
                    fbNativeLayoutId = R.layout.prostitute_dedicates;
                    textSize = 9;
                } else if (150 < adHeight && adHeight <= 190) {
                    nativeAdLayoutId = R.layout.blue_tabernacle;
                    fbNativeLayoutId = R.layout.wrote_destroy;
                    textSize = 12;
                } else if (190 < adHeight && adHeight <= 200) {
                    nativeAdLayoutId = R.layout.served_said;
                    fbNativeLayoutId = R.layout.sparkled_encourage;
                    textSize = 13;
                } else {
                    textSize = 17;
                    nativeAdLayoutId = R.layout.explained_jeroboam;
                    fbNativeLayoutId = R.layout.finished_examining;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroys each ad view and the web view that was created, and cancels any pending
        // layoutRunnable before emptying adContainer. The Facebook fields are set to null after
        // they are released.
        super.onDestroy();
        if (admobNativeView != null) {
            admobNativeView.destroy();
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (admobMediaView != null) {
            admobMediaView.removeAllViews();
        }
        if (adContainer != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (fbAdIconView != null) {
            fbAdIconView.destroy();
        }
        if (fbAdMediaView != null) {
            fbAdMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner and the web view, and cancels layoutRunnable; if it had not run yet,
        // the layout ids stay at their onCreate defaults. super.onPause is called last.
        if (bannerWebView != null) {
            bannerWebView.onPause();
        }
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (adContainer != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, @NonNull final List<String> list) {
        tracker.trackEvent(context, "Permission", "Write external", "Granted");
        // The request codes must match the ones afterClick requests. On grant, the image is shared
        // with permGranted true.
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, true, "all");
                break;
            case 13:
                shareImage(verseImageLayout, true, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, true, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, true, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, @NonNull final List<String> list) {
        // Uses the same code-to-target table as onPermissionsGranted, so a new share target needs
        // a case in both callbacks and a code in afterClick.
        tracker.trackEvent(context, "Permission", "Write external", "Denied");
        // Denial still shares the image, with permGranted false, so saveImage keeps it out of
        // the gallery.
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onResume() {
        // Resumes the banner and web view paused in onPause. Either may be null if its loader
        // never created it.
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        if (bannerWebView != null) {
            bannerWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that onCreate reads from extras, so a recreation without extras
        // restores the shown verse and its background, including a random one.
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", referrer);
    }

    public void afterClick(final View v) {
        // Click handler matched by view id. Each share button first checks WRITE_EXTERNAL_STORAGE,
        // then either shares at once or asks with its own request code.
        switch (v.getId()) {
            case R.id.btn_reload: {
                // Reload starts a new instance of this activity, finishes the current one, and
                // fades between them.
                final Intent i = new Intent(CustomsNeighbors.this, CustomsNeighbors.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A random verse passes no extras. The new instance then finds both extras and
                // saved state null and draws another random verse. A chosen verse is kept and only
                // gets a new random background. referrer is not passed, so back from the new
                // instance goes to ClothiGather.
                if (!isRandomVerse) {
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("v_text", verseText);
                    i.putExtra("b_name", bookName);
                    i.putExtra("v_number", verseNumber);
                    i.putExtra("c_number", chapterNumber);
                    i.putExtra("b_id", bookId);
                    i.putExtra("imgBg", helper.getRandomBackground(context));
                }
                startActivity(i);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
            // Share request codes: 12 shares to any app, 13 to Facebook, 14 to WhatsApp, 15 to
            // Instagram. The permission callbacks use the code to resume the right share.
            case R.id.btn_whats:
                // Checking whether permission has been granted
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "wp");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(14, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_face:
                // Checking whether permission has been granted
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "fb");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(13, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_ig:
                // Checking whether permission has been granted
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "ig");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(15, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_share:
                // Checking whether permission has been granted
                if (EasyPermissions.hasPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "all");
                } else {
                    EasyPermissions.requestPermissions(createPermissionDialog(12, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            // The book name and the verse image both open ClothiGather without finishing this
            // activity.
            case R.id.bibleName:
            case R.id.imgVerse:
                startActivity(new Intent(this, ClothiGather.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A null or empty referrer means there is no caller to return to, so ClothiGather is
        // started with CLEAR_TOP and NEW_TASK. With a referrer, the activity only finishes and the
        // back stack decides what shows next.
        if (referrer == null || referrer.equals("")) {
            final Intent homeIntent = new Intent(CustomsNeighbors.this, ClothiGather.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    /**
     * AdMob banner
     */
    private void loadAdmobBanner() {
        // Past six attempts, the chain ends at loadWebBanner. A disabled AdMob flag or a missing
        // container skips to Facebook native without counting an attempt, whereas loadAdmobNative
        // counts them in the same cases.
        if (loadAttempts <= 6) {
            if (AppState.admobEnabled) {
                if (adContainer != null) {
                    admobBannerView = new AdView(getApplicationContext());
                    // createAdSize supplies an anchored adaptive size for the current orientation,
                    // based on the screen width.
                    admobBannerView.setAdSize(createAdSize());
                    admobBannerView.setAdUnitId(context.getString(R.string.admob_banner));
                    adContainer.setGravity(Gravity.CENTER);
                    final AdRequest.Builder builder = new AdRequest.Builder();
                    // AppState.location is attached to the request only when it is set.
                    if (AppState.location != null) {
                        builder.setLocation(AppState.location);
                    }
                    // The view is added to the centred container before loading, and the failure
                    // callback removes it again.
                    adContainer.addView(admobBannerView);
                    admobBannerView.loadAd(builder.build());
                    admobBannerView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // nothing
                        }

                        @Override
                        public void onAdFailedToLoad(final LoadAdError loadAdError) {
                            // On failure, the banner is removed, an attempt is counted, and
                            // control moves on to Facebook native, which closes the loop of the
                            // chain.
                            adContainer.removeView(admobBannerView);
                            tracker.trackEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                            incrementLoadAttempts();
                            loadFacebookNative();
                        }

                        @Override
                        public void onAdOpened() {
                            // nothing
                        }

                        @Override
                        public void onAdClicked() {
                            tracker.trackEvent(context, "Admob", "Banner", "Click");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // nothing
                        }

                        @Override
                        public void onAdClosed() {
                            tracker.trackEvent(context, "Admob", "Banner", "Closed");
                        }
                    });
                } else {
                    loadFacebookNative();
                }
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * AdMob native layout
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // Native ads are requested only when helper.getOrientation returns portrait. For any other value
        // the call moves straight to the banner without counting an attempt.
        if (loadAttempts <= 6) {
            if (AppState.admobEnabled) {
                if (adContainer != null) {
                    final int orient = helper.getOrientation(context);
                    if (orient == Configuration.ORIENTATION_PORTRAIT) {
                        // The loaded ad is inflated from nativeAdLayoutId as it stands when the ad
                        // arrives, so the size chosen by layoutRunnable applies only if it has
                        // already run.
                        final AdLoader adLoader = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native))
                                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                    // OnUnifiedNativeAdLoadedListener implementation.
                                    @Override
                                    public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                                        // Inflated with no parent, hence the InflateParams
                                        // suppression, and added to adContainer only after
                                        // populateAdView has bound its assets.
                                        admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                                        populateAdView(unifiedNativeAd, admobNativeView);
                                        adContainer.addView(admobNativeView);
                                    }
                                }).withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(final LoadAdError loadAdError) {
                                        // On failure, an attempt is counted and control falls back
                                        // to the AdMob banner.
                                        adContainer.removeView(admobNativeView);
                                        tracker.trackEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                                        incrementLoadAttempts();
                                        loadAdmobBanner();
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        tracker.trackEvent(context, "Admob", "Native", "Click");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        tracker.trackEvent(context, "Admob", "Native", "Closed");
                                    }
                                }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();

                        final AdRequest.Builder builder = new AdRequest.Builder();
                        if (AppState.location != null) {
                            builder.setLocation(AppState.location);
                        }
                        adLoader.loadAd(builder.build());
                    } else {
                        loadAdmobBanner();
                    }
                } else {
                    // A missing container or a disabled AdMob flag counts an attempt and hands
                    // over to Facebook native.
                    incrementLoadAttempts();
                    loadFacebookNative();
                }
            } else {
                incrementLoadAttempts();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    // Facebook native
    private void loadFacebookNative() {
        // Facebook native needs the helper's availability check, the AppState flag and a
        // container. If any of these fails, an attempt is counted and AdMob native is tried.
        if (loadAttempts <= 6) {
            if (helper.isFacebookAvailable(this)) {
                if (AppState.facebookEnabled) {
                    if (adContainer != null) {
                        // Each run creates a new NativeAd and stores it in facebookNativeAd,
                        // replacing any earlier one.
                        facebookNativeAd = new NativeAd(this, getString(R.string.fb_native));
                        facebookAdListener = new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(final Ad ad) {
                                // Native ad finished downloading all assets
                            }

                            @Override
                            public void onError(final Ad ad, final AdError adError) {
                                // A load error removes the last inflated Facebook view, counts an
                                // attempt and falls back to AdMob native.
                                tracker.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                                adContainer.removeView(fbAdView);
                                incrementLoadAttempts();
                                loadAdmobNative();
                            }

                            @Override
                            public void onAdLoaded(final Ad ad) {
                                // Inflate Native Ad into Container
                                if (facebookNativeAd != null) {
                                    // Clears any earlier registration before the views are
                                    // registered again below.
                                    facebookNativeAd.unregisterView();
                                    // Add the Ad view into the the Container for Network
                                    facebookAdLayout = findViewById(R.id.native_banner_ad_container);
                                    facebookAdLayout.setVisibility(View.VISIBLE);
                                    final LayoutInflater inflater = LayoutInflater.from(CustomsNeighbors.this);
                                    // Inflate the Ad view into the the Container for Network
                                    fbAdView = (LinearLayout) inflater.inflate(fbNativeLayoutId, facebookAdLayout, false);
                                    if (fbAdView != null && facebookAdLayout != null) {
                                        facebookAdLayout.addView(fbAdView);
                                        fbAdIconView = fbAdView.findViewById(R.id.native_ad_icon);
                                        final TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                                        final TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                                        fbAdMediaView = fbAdView.findViewById(R.id.native_ad_media);
                                        final Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);
                                        // Set the Text.
                                        nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                        nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                                        // Add the AdChoices icon
                                        final LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                        final AdOptionsView adOptionsView = new AdOptionsView(CustomsNeighbors.this, facebookNativeAd, facebookAdLayout);
                                        adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                        adOptionsView.setSingleIcon(true);
                                        adOptionsView.setIconSizeDp(15);
                                        adChoicesContainer.removeAllViews();
                                        adChoicesContainer.addView(adOptionsView, 0);
                                        // Views that respond to clicks
                                        final List<View> clickableViews = new ArrayList<>();
                                        clickableViews.add(fbAdIconView);
                                        clickableViews.add(nativeAdTitle);
                                        clickableViews.add(nativeAdBody);
                                        clickableViews.add(nativeAdCallToAction);
                                        // Register the views for interaction
                                        facebookNativeAd.registerViewForInteraction(fbAdView, fbAdMediaView, fbAdIconView, clickableViews);
                                    }
                                } else {
                                    // This branch falls back to AdMob native without counting an
                                    // attempt.
                                    tracker.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                                    adContainer.removeView(fbAdView);
                                    loadAdmobNative();
                                }
                            }

                            @Override
                            public void onAdClicked(final Ad ad) {
                                tracker.trackEvent(context, "Facebook", "Native", "Click");
                            }

                            @Override
                            public void onLoggingImpression(final Ad ad) {
                                // native ad displayed
                            }
                        };
                        // load the  native Facebook ad.
                        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
                    } else {
                        incrementLoadAttempts();
                        loadAdmobNative();
                    }
                } else {
                    incrementLoadAttempts();
                    loadAdmobNative();
                }
            } else {
                incrementLoadAttempts();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private void incrementLoadAttempts() {
        // The only place loadAttempts changes. Callers invoke it before moving on to the next
        // loader.
        loadAttempts++;
    }

    // WeB Banner
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Does nothing when offline or when the layout has no iframe_view. Unlike the other
        // loaders, it has no fallback.
        if (helper.isOnline(this)) {
            bannerWebView = findViewById(R.id.iframe_view);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // Uses hardware layers from KitKat on and software layers before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                final WebSettings webSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies can be enabled per WebView only from Lollipop on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                // JavaScript, automatic window opening, multiple windows, DOM storage and the app
                // cache are all enabled for the banner page.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        // hand external links to the helper and prevent WebView from following them
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            helper.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // The page address is server_url, then "a/", the package name and ".banner.html",
                // so the page is chosen by package name.
                bannerWebView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    // Native Admob layout
    private void populateAdView(final UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
        // Set the media view.
        admobMediaView = adView.findViewById(R.id.admobnativead_media);
        // Set other ad assets.
        adView.setMediaView(admobMediaView);
        // Each asset view is registered with adView first, because the getters below read it back
        // and cast it to ImageView, TextView or Button.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // Without an icon, the first ad image is shown in its place.
        if (nativeAd.getIcon() == null) {
            final List<com.google.android.gms.ads.formats.NativeAd.Image> adImages = nativeAd.getImages();
            if (adImages.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(adImages.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call-to-action is hidden with INVISIBLE, which keeps its space in the
        // layout.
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
        // Assign native ad object to the native view.
        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        // FIT_CENTER scales the media image to fit inside the view without cropping.
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        // setNativeAd comes last, after every asset view has been filled in.
        adView.setNativeAd(nativeAd);
    }

    private com.google.android.gms.ads.AdSize createAdSize() {
        // Converts the screen width to dp for the adaptive size. For example, 1080 px at density
        // 2.625 gives 411.4, which is truncated to 411.
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        final float widthPixels = outMetrics.widthPixels;
        final float density = outMetrics.density;
        final int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Share image
     */
    private void shareImage(final View v, final boolean permGranted, final String targetPkg) {
        // The shared image is a bitmap of the given view. helper.saveImage stores it under
        // shareFileName with the reference and verse text and returns a Uri; when it returns null,
        // nothing is shared.
        final Bitmap bitmap = helper.getBitmapFromView(v);
        final Uri imgUri = helper.saveImage(context, bitmap, permGranted, reference, verseText, shareFileName, "", true);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        if (imgUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            // "all" sets no package. "wp" and "ig" set a package only when that app is installed;
            // otherwise the chooser lists every app that accepts image/jpeg.
            switch (targetPkg) {
                case "wp":
                    if (helper.isWhatsappInstalled(context)) {
                        try {
                            if (tracker != null) {
                                tracker.trackEvent(context, "After", "Share image", "Whatsapp");
                            }
                            shareIntent.setPackage("com.whatsapp");
                        } catch (final ActivityNotFoundException ignored) {
                        }
                    }
                    break;
                case "ig":
                    if (helper.isInstagramInstalled(context)) {
                        try {
                            if (tracker != null) {
                                tracker.trackEvent(context, "After", "Share image", "Instagram");
                            }
                            shareIntent.setPackage("com.instagram.android");
                        } catch (final ActivityNotFoundException ignored) {
                        }
                    }
                    break;
                case "fb":
                    if (helper.isFacebookAvailable(context)) {
                        if (tracker != null) {
                            tracker.trackEvent(context, "After", "Share image", "Facebook");
                        }
                        // Facebook packages are tried in the order katana, orca, android, lite. If
                        // none is installed, the intent is left unrestricted.
                        if (helper.isAppInstalled(context, "com.facebook.katana")) {
                            shareIntent.setPackage("com.facebook.katana");
                        } else if (helper.isAppInstalled(context, "com.facebook.orca")) {
                            shareIntent.setPackage("com.facebook.orca");
                        } else if (helper.isAppInstalled(context, "com.facebook.android")) {
                            shareIntent.setPackage("com.facebook.android");
                        } else if (helper.isAppInstalled(context, "com.facebook.lite")) {
                            shareIntent.setPackage("com.facebook.lite");
                        }
                    }
                    break;
            }
            // The chooser is shown even when a package has been set.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        }
    }

    private PermissionRequest createPermissionDialog(int requestCode, String requestPerm) {
        // Builds the rationale dialog for a single permission. requestCode is the value the
        // permission callbacks later receive.
        final PermissionRequest.Builder builder = new PermissionRequest.Builder(this, requestCode, requestPerm);
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);
        return builder.build();
    }
}
