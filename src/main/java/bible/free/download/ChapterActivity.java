/*
 * Shows one Bible chapter as a list of verses loaded by a cursor loader, and lets the reader mark,
 * bookmark, annotate, copy, share and listen to verses. onCreate reads the intent extras and
 * preferences, builds the list, its header and the toolbar handlers, and starts loader 112;
 * onLoadFinished swaps the cursor into an adapter whose getView adds headings, commentary, notes
 * and mark colors to each row. Verse actions write to BibleDatabase and then restart loader 112 so
 * the rows redraw from fresh data. Display toggles save a preference and recreate the activity.
 * The speech engine is rebuilt in onResume and released on pause, stop and back, while three ad
 * loaders hand over to one another to fill the footer.
 */
package bible.free.download;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.tools.BibleContentProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import database.AnalyticsTracker;
import database.AppHelper;
import database.BibleDatabase;
import dialogs.ChapterPicker;

/**
 * Is its own SearchView query listener, so typed text reaches the adapter's filter, and its own
 * loader callback target, so the verses of the current book and chapter arrive through
 * onCreateLoader and onLoadFinished under loader id 112.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to this activity in onCreate, together with loaderContext; both are aliases used from
     * anonymous listeners, where a bare this would mean the listener.
     */
    private Context appContext;
    private TextView titleView;
    /**
     * Book id, chapter number and chapter count come from the "Book", "Chap" and "ChapQuant"
     * extras and drive navigation, the loader query and the database lookups for each row.
     */
    private Integer bookId;
    private Integer chapterNumber;
    private Integer chapterCount;
    /**
     * Verse number from the "Ver" extra, where 0 means none. A nonzero value scrolls the list to
     * that row, and on a daily open it also selects which verse is drawn in the accent color.
     */
    private Integer verseHighlight;
    private ListView chapterList;
    /**
     * Adapter created in onCreate with no cursor; onLoadFinished and onLoaderReset swap cursors in
     * and out, and the search filter replaces its cursor while a query is typed.
     */
    private SimpleCursorAdapter verseAdapter;
    private BibleDatabase verseStore;
    private String bookName;
    /**
     * Base text size in sp read from the "fontSize" preference; 0 leaves every row and title at
     * its layout size, and any positive value sets the sizes through offsets from it.
     */
    private int fontSize;
    /**
     * Number of books read from the "bookTotal" preference. It bounds "next" navigation across
     * books and greys the next arrow on the last chapter of the last book.
     */
    private int bookTotal;
    /**
     * These three display switches are read once in onCreate with a default of true; the toggle
     * methods change them only by saving the preference and recreating the activity.
     */
    private boolean commentsVisible;
    private boolean notesVisible;
    private boolean numbersVisible;
    private int colorAccent;
    private int colorWhite;
    private int colorHighlight;
    private int colorMark;
    private int colorBlack;
    /**
     * Random background index picked once per screen and passed as "imgBg" to the share-as-image
     * screen, so every image shared from this chapter uses the same background.
     */
    private int imageBackground;
    /**
     * Book number looked up from bookId. It is the key for the subheading, commentary and note
     * lookups, which use it in place of bookId.
     */
    private Integer bookCode;
    private String bibleVersion;
    private SharedPreferences prefs;
    /**
     * Value of the "Daily" extra (0 when absent). A value of 1 records reading progress, cancels a
     * notification and enables the verse highlight; any nonzero value makes chapter navigation
     * finish this screen rather than stack a new one on top of it.
     */
    private Integer dailyFlag;
    private AppCompatActivity loaderContext;
    private ImageView notesIcon;
    private ImageView commentsIcon;
    private ImageView numbersIcon;
    private ImageView soundIcon;
    /**
     * True while the search action view is expanded or the query is non-empty; both speech methods
     * do nothing while it is set.
     */
    private boolean searchActive;
    private TextToSpeech tts;
    private String ttsLanguage;
    private String ttsVoices;
    /**
     * Speech rate and pitch are derived in onResume from integer preferences divided by ten, with
     * fallbacks of 1.1 and 0.8 when the stored value is 0.
     */
    private double speechRate;
    private double pitchValue;
    /**
     * Set by the engine's init callback on success; both speech methods check it before touching
     * the engine.
     */
    private boolean ttsReady;
    private TtsProgressListener ttsListener;
    private RelativeLayout loadingLayout;
    private LinearLayout menuTopLayout;
    private LinearLayout adContainer;
    /**
     * Counter shared by the three ad loaders. It starts at 1, and once counted failures push it
     * past 6 each loader gives up and shows the web banner.
     */
    private int adFailCount = 1;
    /**
     * Bottom sheet last opened by showMarkSheet, kept so onMarkOptionClick can dismiss it after a
     * color or action is chosen.
     */
    private BottomSheetDialog chapterSheet;
    private NativeBannerAd fbNativeAd;
    private NativeAdLayout fbAdLayout;
    private UnifiedNativeAdView admobNativeView;
    private AdView admobBannerView;
    private MediaView adMediaView;
    private LinearLayout nativeAdView;
    private WebView webBanner;
    private final FontSettingsDialog fontDialogHelper = new FontSettingsDialog(this);
    private final ChapterPicker chapterModal = ChapterPicker.instance;
    private final NoteDialog noteDialog = new NoteDialog(this);
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Cursor columns bound in order to the row views in toViewIds, so "_id" fills ver_id, "numero"
     * fills ver_numero, "texto" fills ver_texto, "mark" fills ver_mark and "bis" fills ver_bis.
     * getView and the click handlers read these values back from the row views.
     */
    private final String[] fromColumns = {"_id", "numero", "texto", "mark", "bis"};
    private final int[] toViewIds = {R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};

    /**
     * Binds a loaded unified native ad to the inflated admob_native_ad layout. It registers the
     * media, headline, body, action and icon views with the ad view, copies the ad's assets into
     * them, and calls setNativeAd last, once every view is registered and filled.
     */
    private void fillUnifiedAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView){
        adMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(adMediaView);

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // When the ad has no icon, its first image is used in the icon slot. When there is no
        // image either, the icon view keeps what the layout gave it.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> list = nativeAd.getImages();
            if (list.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(list.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            // INVISIBLE, unlike GONE, keeps the slot's space, so the card keeps its height when
            // the ad has no body or call-to-action text.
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

        adView.setNativeAd(nativeAd);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner(){
        if (appHelper.isOnline(this)) {
            webBanner = findViewById(R.id.iframe_banner);

            if (webBanner != null) {
                webBanner.setVisibility(View.VISIBLE);

                // Hardware layering is used from KitKat on and software layering below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webBanner.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are enabled where the API exists (Lollipop and up);
                    // older releases skip this call.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webBanner, true);
                }

                // The page runs with scripts, script-opened windows, DOM storage and multiple
                // windows enabled, and loads in overview mode so it scales to the view width.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webBanner.setWebViewClient(new WebViewClient() {
                    // Links with http, https or market schemes are handed to appHelper.openUrl,
                    // and returning true stops the WebView from loading them itself. Any other
                    // scheme, or a null URL, returns false and loads inside the banner.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            appHelper.openUrl(appContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // The address is the server_url string resource followed by "a/", the package name
                // and ".banner.html", so each app package gets its own banner page.
                String statusURL = this.getResources().getString(R.string.server_url) + "a/" + this.getPackageName() + ".banner.html";
                webBanner.loadUrl(statusURL);
            }
        }
    }

    /**
     * Builds an anchored adaptive banner size for the current orientation from the screen width in
     * dp. The width is widthPixels divided by density, truncated; for example, 1080 px at density
     * 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * One link of the ad fallback chain. While adFailCount is at most 6, it adds an adaptive AdMob
     * banner to adContainer, or passes to loadFacebookBanner when AdMob is off or there is no
     * container. A failed banner counts a failure and passes on to the Facebook banner, whose
     * failure passes to loadAdmobNative, whose failure comes back here. Starting from 1, six
     * counted failures give 7, and the next loader called shows the web banner.
     */
    private void loadAdmobBanner() {
        if (adFailCount <= 6) {
            if (AppState.admobEnabled && adContainer != null) {
                // The banner is built on the application context and sized by getAdSize before the
                // unit id is set and the request is made.
                admobBannerView = new AdView(appContext.getApplicationContext());
                admobBannerView.setAdSize(getAdSize());
                admobBannerView.setAdUnitId(getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                // The location from AppState is attached to the request only when one has been
                // set.
                if (AppState.location != null) {
                    adRequest.setLocation(AppState.location);
                }
                // The view goes into the container before the load starts; the failure callback
                // removes it again so a failed banner leaves no empty slot.
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(adRequest.build());
                admobBannerView.setAdListener(new AdListener() {
                    public void onAdOpened() {}

                    public void onAdClosed() {
                        analytics.trackEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    // A failed load removes the banner, logs the error text, counts one failure
                    // and moves on to the Facebook native banner.
                    public void onAdFailedToLoad(LoadAdError error) {
                        adContainer.removeView(admobBannerView);
                        analytics.trackEvent(appContext, "Admob", "Banner", "Error: " + error.toString());
                        countAdFailure();
                        loadFacebookBanner();
                    }

                    public void onAdLeftApplication() {}

                    public void onAdLoaded() {}

                    public void onAdClicked() {
                        analytics.trackEvent(appContext, "Admob", "Banner", "Click");
                    }
                });
            } else {
                // This branch does not count a failure itself; the count is added by the next
                // loader's own disabled branch if that one is also off.
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Stops any speech, shuts the engine down and drops both references, so speaking again needs
     * the new engine that onResume creates. Called from onPause, onStop, onBackPressed and
     * onDestroy; when tts is already null the engine steps are skipped.
     */
    private void stopSpeech(){
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        if (ttsListener != null) {
            ttsListener = null;
        }
    }

    /**
     * Second link of the chain. It needs appHelper.canShowFacebookAds, AppState.facebookEnabled
     * and a container. It requests a native banner ad whose result arrives through the listener
     * below: on success the ad is inflated into the native_banner_ad_container layout rather than
     * adContainer; on error one failure is counted and loadAdmobNative runs. When any condition
     * fails, it counts a failure at once and moves on.
     */
    private void loadFacebookBanner(){
        if (adFailCount <= 6) {
            if (appHelper.canShowFacebookAds(this) && AppState.facebookEnabled && adContainer != null) {
                fbNativeAd = new NativeBannerAd(appContext.getApplicationContext(), getString(R.string.fb_native));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) { }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The error is logged with the library's message before the chain moves
                        // on.
                        analytics.trackEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdView);
                        countAdFailure();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                      // If fbNativeAd is null here, the case is logged and the chain moves to
                      // AdMob native without counting a failure.
                      if (fbNativeAd != null) {
                          // Any earlier view registration is released before the new views are
                          // bound.
                          fbNativeAd.unregisterView();
                          fbAdLayout = findViewById(R.id.native_banner_ad_container);
                          fbAdLayout.setVisibility(View.VISIBLE);
                          LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
                          // The layout is inflated with attachToRoot false and then added
                          // explicitly, and only when both it and the container were found.
                          nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad, fbAdLayout, false);
                          if (nativeAdView != null && fbAdLayout != null) {
                              fbAdLayout.addView(nativeAdView);
                              com.facebook.ads.MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                              TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                              TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                              Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                              nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                              nativeAdBody.setText(fbNativeAd.getAdBodyText());
                              nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                              // The AdChoices icon goes into ad_choices_container, which is
                              // cleared first so repeated loads leave a single icon at index 0,
                              // tinted with the primary color at 14 dp.
                              LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                              AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, fbNativeAd, fbAdLayout);
                              adOptionsView.setIconColor(ContextCompat.getColor(appContext,R.color.colorPrimary));
                              adOptionsView.setSingleIcon(true);
                              adOptionsView.setIconSizeDp(14);
                              adChoicesContainer.removeAllViews();
                              adChoicesContainer.addView(adOptionsView, 0);

                              // Icon, title, body and button are all clickable; the icon view is
                              // passed both as the icon to register and as one of the click
                              // targets.
                              List<View> clickableViews = new ArrayList<>();
                              clickableViews.add(nativeAdIcon);
                              clickableViews.add(nativeAdTitle);
                              clickableViews.add(nativeAdBody);
                              clickableViews.add(nativeAdCallToAction);
                              fbNativeAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
                          }
                      } else {
                          analytics.trackEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                          adContainer.removeView(nativeAdView);
                          loadAdmobNative();
                      }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.trackEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                // The listener is attached through the load config, and every outcome above
                // arrives through it after this call returns.
                fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                countAdFailure();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adFailCount <= 6) {
            if(AppState.admobEnabled && adContainer != null) {
                boolean nativeRandom = appHelper.getNativeAdType(appContext) == 1;
                if (nativeRandom) {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext.getApplicationContext(), getString(R.string.admob_native));
                    AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The view is inflated with no parent and then added to adContainer,
                            // so each loaded ad adds one view below any existing children.
                            admobNativeView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad, null);
                            fillUnifiedAdView(unifiedNativeAd, admobNativeView);
                            adContainer.addView(admobNativeView);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // On failure the last native view is removed from the container, the
                            // error is logged and counted, and the banner loader takes over.
                            adContainer.removeView(admobNativeView);
                            analytics.trackEvent(appContext, "Admob", "Native", "Error: " + adError.toString());
                            countAdFailure();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.trackEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.trackEvent(appContext, "Admob", "Native", "Closed");
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().
                            setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();
                    // The request carries the AppState location only when one is set, in the same
                    // way as the banner request.
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    if (AppState.location != null) {
                        adRequest.setLocation(AppState.location);
                    }
                    adLoader.loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                countAdFailure();
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Only writer of adFailCount after its initial value; the checks for at most 6 in the three
     * loaders read it.
     */
    private void countAdFailure() {
        adFailCount++;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads one verse aloud, or stops speech if it is already speaking, so a second tap acts as
     * stop. The reference is spoken first, then a one-second pause, then the verse text. For
     * example, bookName "John", chapter 3 and verse "16" queue "John 3 16", 1000 ms of silence,
     * and then the text.
     */
    public void speakVerse(String verse, String verseNumber) {
        // A low-volume warning is shown, but speech still goes ahead.
        if (appHelper.isVolumeLow(appContext)) {
            appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        // Nothing is spoken until the engine has reported success, or while a search is active.
        if (ttsReady && !searchActive) {
            HashMap<String, String> params = new HashMap<>();
            // Only the speak calls that get this map carry the utterance id "id"; the reference
            // and the silence carry none.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            // While the engine is speaking, a tap stops it and puts the icon back to the primary
            // color.
            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else if (tts != null) {
                String fullVerse = bookName + " " + chapterNumber + " " + verseNumber;
                tts.speak(fullVerse, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                tts.speak(verse, TextToSpeech.QUEUE_ADD, params);
                // The icon turns black while the verse plays; TtsProgressListener.onDone sets it
                // back to the primary color.
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                tts.speak(null, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }

    /**
     * Flips the "showNumbers" preference and recreates the activity, so onCreate reads
     * numbersVisible again and every row is rebound. The black tint set when hiding shows only
     * until the recreated screen sets the icon's tint again.
     */
    public void toggleNumbers(){
        boolean showNumbers;

        if (numbersVisible) {
            showNumbers = false;
            numbersIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            showNumbers = true;
        }

        prefs.edit().putBoolean("showNumbers", showNumbers).apply();
        recreate();
    }

    /**
     * Opens the color sheet for one verse. The sheet's buttons call onMarkOptionClick, which
     * receives only the clicked view, so the verse id, list position, prior background color,
     * number and text are passed through preferences under the ver_* keys. This method must run
     * before that handler for it to act on the right verse; apply updates the in-memory values at
     * once, so the later reads see them.
     */
    public void showMarkSheet(String verseId, int position, int color, String verseNumber, String verse){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("ver_id_color", verseId);
        ed.putInt("ver_position_color", position);
        ed.putInt("ver_prior_color", color);
        ed.putString("ver_number", verseNumber);
        ed.putString("ver_text", verse);
        ed.apply();

        // Lollipop and up use mark_sheet, and older releases use mark_sheet_legacy.
        int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.mark_sheet : R.layout.mark_sheet_legacy;
        View sheetView = getLayoutInflater().inflate(layoutId, null);
        // Each call makes a new dialog and replaces the stored reference, so only the most recent
        // sheet can be dismissed by onMarkOptionClick.
        chapterSheet = new BottomSheetDialog(this);
        chapterSheet.setContentView(sheetView);
        chapterSheet.show();
    }

    /**
     * Opens the previous or next chapter as a new ChapterActivity. At a book boundary it crosses
     * to the neighbouring book, and at the first or last book it does nothing. Each move saves the
     * target chapter under "last" plus the target book name. Any other direction string returns
     * without effect.
     */
    public void navigateChapter(String direction){
        Intent intent;
        int animationIn;
        int animationOut;
        switch (direction) {
            case "prev":
                // Speech is stopped before leaving, so the old chapter does not keep playing over
                // the new one.
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }

                animationIn = R.anim.slide_in_left;
                animationOut = R.anim.slide_out_right;

                // At chapter 1 the target is the last chapter of the previous book; for example,
                // book 5 chapter 1 goes to book 4 at its chapter count. Book 1 gives id 0, and the
                // method returns without navigating.
                if (chapterNumber == 1) {
                    int bookIdPrev = bookId - 1;
                    if (bookIdPrev == 0) return;

                    // The target book's name is read from the database and formatted for the
                    // current Bible version before it is used as a preference key and an extra.
                    String bookNamePrev = appHelper.formatBookName(verseStore.getBookNameById(bookIdPrev), bibleVersion);
                    int bookChapterTotal = verseStore.getChapterCount(bookIdPrev);
                    SharedPreferences.Editor ed = prefs.edit();
                    // The progress key is "last" plus the book name and stores the chapter as a
                    // string. onCreate writes the same key for daily opens.
                    ed.putString("last" + bookNamePrev, String.valueOf(bookChapterTotal));
                    ed.apply();

                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookIdPrev);
                    intent.putExtra("Chap", bookChapterTotal);
                    intent.putExtra("ChapQuant", bookChapterTotal);
                    intent.putExtra("BookName", bookNamePrev);
                    // Only a screen opened with a nonzero Daily extra finishes here; a normal
                    // screen stays under the new one on the back stack.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    SharedPreferences.Editor ed2 = prefs.edit();
                    ed2.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    ed2.apply();

                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                break;

            case "next":
                if (tts != null && tts.isSpeaking()) {
                    tts.stop();
                }

                animationIn = R.anim.slide_in_right;
                animationOut = R.anim.slide_out_left;

                // equals compares the boxed values, so chapter 50 of a 50-chapter book is treated
                // as the last chapter and moves to the next book.
                if (chapterNumber.equals(chapterCount)) {
                    int bookIdNext = bookId + 1;
                    // Past the last book nothing happens. When bookTotal is 0 because the
                    // preference was never stored, every next id exceeds it, so the next book is
                    // never reached.
                    if (bookIdNext > bookTotal) return;

                    String bookNameNext = appHelper.formatBookName(verseStore.getBookNameById(bookIdNext), bibleVersion);
                    int bookChapterTotal = verseStore.getChapterCount(bookIdNext);
                    SharedPreferences.Editor ed = prefs.edit();
                    // The next book opens at chapter 1, and that chapter is saved as its progress.
                    ed.putString("last" + bookNameNext, String.valueOf(1));
                    ed.apply();

                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookIdNext);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", bookChapterTotal);
                    intent.putExtra("BookName", bookNameNext);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    SharedPreferences.Editor ed2 = prefs.edit();
                    ed2.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    ed2.apply();

                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                break;
            default:
                // Unknown directions return here before the transition, so both animation ids are
                // assigned on every path that reaches overridePendingTransition.
                return;
        }
        // The transition is applied after startActivity: "prev" slides in from the left, "next"
        // from the right.
        overridePendingTransition(animationIn, animationOut);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
    }

    // Click handler for the buttons of the verse mark bottom sheet.
    @SuppressLint("NonConstantResourceId")
    public void onMarkOptionClick(View v){
        // These values were stored by showMarkSheet. When they are missing, the defaults are verse
        // id and number "1", an empty text, position 0 and a white prior color.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("ver_number", "1");
        String verse = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", colorWhite);
        // Position is the list position, header included, saved when the sheet was opened; it
        // finds the row view whose background is animated.
        View markViewBg = appHelper.getViewByPosition(position, chapterList);
        // The share text is built in the "Other" format from the chapter's book name and number
        // plus the stored verse.
        String textShare = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verse);

        // Gray stands for "no color" among the sheet's choices, and the other nine are the mark
        // colors; all are read from resources on each click.
        int notSelected = getResources().getColor(R.color.colorMarkGray);
        int blue = getResources().getColor(R.color.colorMarkBlue);
        int green = getResources().getColor(R.color.colorMarkGreen);
        int skyBlue = getResources().getColor(R.color.colorMarkSkyBlue);
        int marineBlue = getResources().getColor(R.color.colorMarkMarineBlue);
        int pink = getResources().getColor(R.color.colorMarkPink);
        int yellow = getResources().getColor(R.color.colorMarkYellow);
        int orange = getResources().getColor(R.color.colorMarkOrange);
        int violet = getResources().getColor(R.color.colorMarkViolet);
        int brown = getResources().getColor(R.color.colorMarkBrown);

        switch(v.getId()){
            // The sheet's copy puts only the verse text on the clipboard, whereas the context
            // menu's copy uses the full share text.
            case R.id.btn_copy:
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verse);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;

            case R.id.btn_share:
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, textShare);
                sendIntent.setType("text/plain");
                sendIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share));
                startActivity(sendIntent);
                break;

            case R.id.btn_note:
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
                }
                // Notes are keyed by the numeric verse id, so the stored id must parse as an
                // integer.
                noteDialog.show(Integer.parseInt(verseId));
                break;

            case R.id.btn_img:
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Menu", "Share as img");
                }
                // The image screen gets the chapter count, verse text, book name, numbers, book id
                // and this screen's background index. setAction stamps a distinct action string on
                // each launch.
                Intent imgIntent = new Intent(appContext, CustomsNeighbors.class);
                imgIntent.putExtra("ChapQuant", chapterCount);
                imgIntent.putExtra("v_text", verse);
                imgIntent.putExtra("b_name", bookName);
                imgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                imgIntent.putExtra("c_number", chapterNumber);
                imgIntent.putExtra("b_id", bookId);
                imgIntent.putExtra("imgBg", imageBackground);
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);
                break;

            case R.id.btn_favorites:
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                }
                // toggleBookmark returns true when the verse is now saved and false when it was
                // removed, and the snackbar text follows that result.
                if (verseStore.toggleBookmark(verseId)) {
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                break;

            // Every color case follows one rule: toggleVerseMark returning true means the color is
            // now set, so the row fades from its prior color to the new one over 300 ms and a
            // snackbar confirms; false fades back from that color to the prior one.
            case R.id.brown:
                if (verseStore.toggleVerseMark(verseId, brown)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, brown, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, brown, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.blue:
                if (verseStore.toggleVerseMark(verseId, blue)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, blue, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, blue, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.green:
                if (verseStore.toggleVerseMark(verseId, green)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, green, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, green, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.skyblue:
                if (verseStore.toggleVerseMark(verseId, skyBlue)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, skyBlue, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, skyBlue, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.marineblue:
                if (verseStore.toggleVerseMark(verseId, marineBlue)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, marineBlue, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, marineBlue, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.pink:
                if (verseStore.toggleVerseMark(verseId, pink)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, pink, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, pink, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.yellow:
                if (verseStore.toggleVerseMark(verseId, yellow)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, yellow, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, yellow, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.orange:
                if (verseStore.toggleVerseMark(verseId, orange)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, orange, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, orange, priorColor, 300, dailyFlag);
                }
                break;

            case R.id.violet:
                if (verseStore.toggleVerseMark(verseId, violet)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, violet, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, violet, priorColor, 300, dailyFlag);
                }
                break;

            // Gray goes through the same toggle, so choosing it stores the gray value as the mark.
            case R.id.gray:
                if (verseStore.toggleVerseMark(verseId, notSelected)) {
                    appHelper.animateBackground(appContext, markViewBg, priorColor, notSelected, 300, dailyFlag);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(appContext, markViewBg, notSelected, priorColor, 300, dailyFlag);
                }
                break;
            default:
                break;
        }

        // After any button, the clicked view is marked selected, loader 112 is restarted so every
        // row is rebound from the updated database, and the sheet is closed if one is open.
        v.setSelected(true);
        LoaderManager.getInstance(loaderContext).restartLoader(112, null, this);
        if (chapterSheet != null) {
            chapterSheet.dismiss();
        }
    }

    /**
     * Reads the whole chapter aloud, or stops it if speech is running. It queues "Book chapter",
     * one second of silence, and then each verse's text followed by 800 ms of silence. For
     * example, a three-verse chapter queues one heading, the one-second pause and three texts,
     * each with its own pause. It has the same guards as speakVerse: ready engine and no active
     * search.
     */
    public void speakChapter(Cursor mCursor){
        if (analytics != null) {
            analytics.trackEvent(appContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        if (appHelper.isVolumeLow(appContext)) {
            appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.volume_up)), "SHORT");
        }

        if (ttsReady && !searchActive) {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");

            if (tts != null && tts.isSpeaking()) {
                tts.stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                soundIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                // Unlike speakVerse, this branch has no tts null check and relies on ttsReady
                // being set.
                tts.speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, null);
                tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                // A missing or closed cursor skips the verses and the flush after them; the
                // heading and pause have already been queued.
                if (mCursor != null && !mCursor.isClosed()) {
                    if(mCursor.moveToFirst()){
                        do {
                            // The column index is looked up by name on each row, and the cursor is
                            // walked from first to last.
                            @SuppressLint("Range") String value = mCursor.getString(mCursor.getColumnIndex("texto"));
                            tts.speak(value, TextToSpeech.QUEUE_ADD, params);
                            tts.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (mCursor.moveToNext());
                    }
                    tts.speak(null, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

    /**
     * Flips the "showComments" preference and recreates the activity, so commentsVisible is read
     * again and every row decides again whether to show its commentary.
     */
    public void toggleComments(){
        boolean showComments;

        if (commentsVisible) {
            showComments = false;
            commentsIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            showComments = true;
        }

        prefs.edit().putBoolean("showComments", showComments).apply();
        recreate();
    }

    /**
     * Flips the "showNotes" preference and recreates the activity, so notesVisible is read again
     * for every row.
     */
    public void toggleNotes(){
        boolean showNotes;

        if (notesVisible) {
            showNotes = false;
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        } else {
            showNotes = true;
        }

        prefs.edit().putBoolean("showNotes", showNotes).apply();
        recreate();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        stopSpeech();
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // All verse data comes from the long-pressed row's views, which getView filled from the
        // cursor. info.position counts the header as 0, so it matches the positions used by
        // getViewByPosition.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout verseHolder = (RelativeLayout) info.targetView;
        TextView vIdView = verseHolder.findViewById(R.id.ver_id);
        TextView vNum = verseHolder.findViewById(R.id.ver_numero);
        TextView vText = verseHolder.findViewById(R.id.ver_texto);
        TextView vMark = verseHolder.findViewById(R.id.ver_mark);
        TextView vBis = verseHolder.findViewById(R.id.ver_bis);
        String checkMark = String.valueOf(vMark.getText());
        String verseId = String.valueOf(vIdView.getText());
        String verseNumber = String.valueOf(vNum.getText());
        String verse = String.valueOf(vText.getText());

        // Three share formats are built in advance: "FB" for the share dialog, "WA" for the
        // messaging app and "Other" for copy and the system share sheet.
        String textFB = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verse);
        String textWA = appHelper.buildShareText(appContext, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verse);
        String textShare = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verse);

        int id = item.getItemId();
        if (id == R.id.copy) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copy here uses the share text, which includes the reference, not only the verse.
                clipboard.setText(textShare);
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
            }
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Share with img");
            }
            Intent imgIntent = new Intent(appContext, CustomsNeighbors.class);
            imgIntent.putExtra("ChapQuant", chapterCount);
            imgIntent.putExtra("v_text", verse);
            imgIntent.putExtra("b_name", bookName);
            imgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
            imgIntent.putExtra("c_number", chapterNumber);
            imgIntent.putExtra("b_id", bookId);
            imgIntent.putExtra("imgBg", imageBackground);
            imgIntent.putExtra("ref", "Verses");
            imgIntent.putExtra("from", "verse");
            imgIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(imgIntent);
            return true;
        } else if (id == R.id.share) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Share");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
            sendIntent.putExtra(Intent.EXTRA_TEXT, textShare);
            sendIntent.setType("text/plain");
            sendIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share));
            startActivity(sendIntent);
            return true;
        } else if (id == R.id.whats) {
            // The direct share runs only when appHelper reports the messaging app as installed. If
            // no activity handles the intent, the error is swallowed, and the item counts as
            // handled in every case.
            if (appHelper.isWhatsappInstalled(appContext)) {
                try {
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent sendIntentWA = new Intent();
                    sendIntentWA.setAction(Intent.ACTION_SEND);
                    sendIntentWA.setPackage("com.whatsapp");
                    sendIntentWA.putExtra(Intent.EXTRA_TEXT, textWA);
                    sendIntentWA.setType("text/plain");
                    startActivity(sendIntentWA);
                } catch (ActivityNotFoundException ex) {
                    return true;
                }
            }
            return true;
        } else if (id == R.id.face) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Facebook");
            }
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setQuote(textFB);
            // The shared link is this package's store page, with a URL-encoded referrer naming the
            // app, fb and the package as source, medium and term.
            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
            ShareLinkContent content = builder.build();
            ShareDialog share = new ShareDialog(this);
            share.show(content);
            return true;
        } else if (id == R.id.note) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Notes");
            }
            // The verse id from the row must parse as an integer, as in the sheet's note button.
            noteDialog.show(Integer.parseInt(verseId));
            return true;
        } else if (id == R.id.listen) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Listen");
            }
            // Listening to one verse goes through speakVerse, with its toggle and guards.
            speakVerse(verse, verseNumber);
            return true;
        } else if (id == R.id.fav) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Favorites");
            }
            if (verseStore.toggleBookmark(verseId)) {
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
            } else {
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
            }
            // The loader is restarted so the row is rebound after its bookmark state changes.
            LoaderManager.getInstance(loaderContext).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.mark) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Menu", "Mark");
            }
            // The row's background is a ColorDrawable because getView and animateBackground set it
            // as a plain color; its current color is the starting point of the fade.
            ColorDrawable cd = (ColorDrawable) verseHolder.getBackground();
            int color = cd.getColor();
            // A mark of "0" opens the color sheet. Any other mark is cleared by storing 0, and the
            // row fades to white; here the flag passed to animateBackground is 0 rather than
            // dailyFlag.
            if (checkMark.equals("0")) {
                showMarkSheet(verseId, position, color, verseNumber, verse);
            } else {
                verseStore.toggleVerseMark(verseId, 0);
                appHelper.animateBackground(appContext, verseHolder, color, colorWhite, 300, 0);
                appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
            }
            LoaderManager.getInstance(loaderContext).restartLoader(112, null, this);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the whole screen in order: toolbar, preferences, shortcut check, ads, colors,
        // night mode, and then, only when extras are present, the loading overlay, loader,
        // database, list header, adapter and controls. The filter, title and swipe handlers after
        // that block use the list and adapter created inside it.
        super.onCreate(savedInstanceState);
        setContentView((R.layout.activity_chapter));

        appContext = this;
        loaderContext = this;
        ActionBar actionBar = getSupportActionBar();
        // Window setup and ad SDK setup run before any ad loader is called below.
        appHelper.setupWindow(appContext, getWindow());
        menuTopLayout = findViewById(R.id.menuTop);
        adContainer = findViewById(R.id.adLayout);
        appHelper.initializeAds(ChapterActivity.this);
        imageBackground = appHelper.getRandomBackgroundIndex(appContext);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The title is a custom toolbar view; titleView is kept so the title text and its tap
            // handler can be set once the book and chapter are known.
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_toolbar, null);
            titleView = mCustomView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        prefs = appHelper.getPreferences(appContext);
        bibleVersion = appHelper.getLanguage(appContext);
        // fontSize 0 and bookTotal 0 are the defaults when the preferences were never stored.
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        commentsVisible = prefs.getBoolean("showComments", true);
        notesVisible = prefs.getBoolean("showNotes", true);
        numbersVisible = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        // The "modType" night mode defaults to 1 and is applied through AppCompatDelegate further
        // down.
        int nightMode = prefs.getInt("modType", 1);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        // The key "ShorcutInstalled" holds the shortcut version last created; a mismatch with
        // appHelper's current version triggers creation again.
        int shortcutVersion = prefs.getInt("ShorcutInstalled", 0);

        // openCount lives in AppState and grows on every chapter screen opened, so a shortcut is
        // offered from the second open on, and only when the versions differ and creation is
        // allowed.
        AppState.openCount++;
        if (AppState.openCount >= 2 && (shortcutVersion != appHelper.getShortcutVersion(appContext) && appHelper.canCreateShortcut(appContext))) {
            appHelper.createShortcut(appContext, analytics);
        }

        if(analytics != null) {
            analytics.trackScreen(ChapterActivity.this, "Verses");
        }

        LinearLayout footerLayout = findViewById(R.id.footer);
        LinearLayout contentLayout = findViewById(R.id.contenido);
        // Ads are requested only when online and neither "noBanner" nor "isPurchased" is set.
        // getAdType picks the first loader: 0 hides the footer and then tries the Facebook banner,
        // 1 tries the Facebook banner, 2 tries AdMob native, 3 shows the web banner, and any other
        // value loads nothing.
        if (appHelper.isOnline(appContext) && !noBanner && !isPurchased) {
            int showAd = appHelper.getAdType(ChapterActivity.this);
            switch (showAd) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        footerLayout.setVisibility(View.GONE);
                        contentLayout.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookBanner();
                    break;

                case 3:
                    loadWebBanner();
                    break;

                case 2:
                    loadAdmobNative();
                    break;

                case 1:
                    loadFacebookBanner();
                    break;
            }
        }

        // Without ads, the footer is hidden and the content padding removed, so the verses use the
        // full height.
        if (noBanner || isPurchased) {
            footerLayout.setVisibility(View.GONE);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        // These colors are read once here and used by getView and the mark handlers for
        // comparisons and fades.
        colorWhite = getResources().getColor(R.color.colorWhite);
        colorBlack = getResources().getColor(R.color.colorBlack);
        colorMark = getResources().getColor(R.color.colorMark);
        colorAccent = getResources().getColor(R.color.colorPrimary);
        colorHighlight = getResources().getColor(R.color.colorYellow);

        AppCompatDelegate.setDefaultNightMode(nightMode);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so no "Ver" means no highlight and no
            // "Daily" means a normal open.
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseHighlight = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // A daily open saves this chapter as progress for its book, stores the book as
            // "lastBook", and cancels the notification with id 3010.
            if (dailyFlag == 1) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("last" + bookName, String.valueOf(chapterNumber));
                ed.putInt("lastBook", bookId);
                ed.apply();

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }

            chapterList = findViewById(android.R.id.list);
            // Text filtering on the list lets the SearchView query reach the adapter's filter.
            chapterList.setTextFilterEnabled(true);

            // This overlay covers the content until the first cursor arrives. onLoadFinished then hides it.
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pb.setIndeterminate(true);
            // The progress bar also serves as the list's empty view, and it is placed 100 px
            // square at the centre of the overlay.
            chapterList.setEmptyView(pb);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(pb, lp);
            ViewGroup contentView = findViewById(android.R.id.content);
            // The overlay is added on top of the activity content and stays there until
            // onLoadFinished hides it.
            contentView.addView(loadingLayout);

            // Loader 112 delivers the verses through onLoadFinished; every later refresh in this
            // screen restarts this same id.
            LoaderManager.getInstance(this).initLoader(112, null, this);

            // The database is opened here, before bookCode is looked up and before getView runs
            // its per-row lookups.
            verseStore = BibleDatabase.getInstance(this);
            verseStore.openDatabase();

            titleView.setText(bookName + " " + chapterNumber);
            bookCode = verseStore.getBookNumber(bookId);
            LinearLayout v = new LinearLayout(this);
            v.setOrientation(LinearLayout.VERTICAL);
            TextView chapterTitle = new TextView(this);
            chapterTitle.setText(bookName + " " + chapterNumber);
            // The header title is 13 sp larger than the base size; for example, fontSize 18 gives
            // 31 sp, and the default 0 gives 34 sp.
            chapterTitle.setTextSize(fontSize > 0 ? fontSize + 13 : 34);
            chapterTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            chapterTitle.setPadding(appHelper.dpToPx(appContext,15.0f), appHelper.dpToPx(appContext,15.0f), 0, appHelper.dpToPx(appContext,15.0f));
            chapterTitle.setGravity(Gravity.START);
            // A new LinearLayout has no layout params yet, so the else branch supplies list params
            // with full width and content height.
            AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) v.getLayoutParams();
            if (headerParams != null) {
                headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            v.setPadding(0, appHelper.dpToPx(appContext,10.0f), 0, 0);
            v.setLayoutParams(headerParams);
            v.addView(chapterTitle);
            // The header is added as not selectable, so it takes list position 0 and verse rows
            // start at position 1.
            chapterList.addHeaderView(v, null, false);

            chapterTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chapter header opens the chapter picker for this book.
                    chapterModal.open(ChapterActivity.this, bookId, chapterCount, bookName);
                }
            });

            // Starts with no cursor and flag 0, so no automatic requery is done; loader deliveries
            // supply the data.
            verseAdapter = new SimpleCursorAdapter(this, R.layout.verse_item, null, fromColumns, toViewIds, 0) {
                @SuppressLint({"Range", "NewApi"})
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // super.getView binds the five mapped columns as text; the rest of this method
                    // reads them back from the views as strings.
                    final View vv = super.getView(position, convertView, parent);
                    TextView vIdView = vv.findViewById(R.id.ver_id);
                    TextView vText = vv.findViewById(R.id.ver_texto);
                    TextView vNumero = vv.findViewById(R.id.ver_numero);
                    TextView vMark = vv.findViewById(R.id.ver_mark);
                    TextView vBis = vv.findViewById(R.id.ver_bis);
                    TextView vCom = vv.findViewById(R.id.ver_com);
                    TextView vNota = vv.findViewById(R.id.ver_nota);
                    TextView vCab = vv.findViewById(R.id.ver_head);
                    ImageView vMenu = vv.findViewById(R.id.ver_menu);
                    ImageView vBtn = vv.findViewById(R.id.share_fb);
                    String verse = String.valueOf(vText.getText());
                    // The verse column may contain HTML, which is rendered here; the share text is
                    // built from the raw string read before this conversion.
                    vText.setText(Html.fromHtml(verse));
                    vMenu.setColorFilter(ChapterActivity.this.getResources().getColor(R.color.colorPrimary));
                    vBtn.setColorFilter(ChapterActivity.this.getResources().getColor(R.color.colorFB));
                    String checkMark = String.valueOf(vMark.getText());
                    String checkBis = String.valueOf(vBis.getText());
                    // Both numero and _id must be numeric strings, as they are parsed to ints for
                    // the lookups and the note click.
                    int currentVerseNumber = Integer.parseInt(vNumero.getText().toString());
                    int vId = Integer.parseInt(vIdView.getText().toString());
                    String textFB = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(currentVerseNumber), verse);
                    // Each optional feature is switched on per build by a string resource equal to
                    // "1": headers for subheadings, commentaries and notary below.
                    boolean headers = ChapterActivity.this.getResources().getString(R.string.headers).equals("1");

                    if (headers) {
                        // The subheading is fetched from the database on every bind, keyed by
                        // bookCode, chapter and verse number; null hides the heading view, and
                        // with a base size the heading is 3 sp larger.
                        String vCabText = verseStore.getSubheading(bookCode, chapterNumber, currentVerseNumber);
                        if (vCabText != null) {
                            vCab.setVisibility(View.VISIBLE);
                            vCab.setText(vCabText);
                            if (fontSize > 0) {
                                vCab.setTextSize(fontSize + 3);
                            }
                        } else {
                            vCab.setVisibility(View.GONE);
                        }
                    } else {
                        vCab.setVisibility(View.GONE);
                    }

                    boolean hasCom = ChapterActivity.this.getResources().getString(R.string.commentaries).equals("1");
                    if (hasCom) {
                        // This movement method makes links inside the commentary's HTML respond to
                        // taps.
                        vCom.setMovementMethod(ClickableMovementMethod.getInstance());
                        String aux_txt = verseStore.getCommentary(bookCode, chapterNumber, currentVerseNumber);
                        if (aux_txt != null && commentsVisible) {
                            vCom.setVisibility(View.VISIBLE);
                            vCom.setText(Html.fromHtml(aux_txt));
                            if (fontSize > 0) {
                                // Commentary and note text are 4 sp smaller than the base; for
                                // example, fontSize 18 gives 14 sp.
                                vCom.setTextSize(fontSize - 4);
                            }
                        } else {
                            vCom.setVisibility(View.GONE);
                        }
                    } else {
                        vCom.setVisibility(View.GONE);
                    }

                    boolean hasNotes = ChapterActivity.this.getResources().getString(R.string.notary).equals("1");
                    if (hasNotes) {
                        String aux_txt = verseStore.getNoteText(bookCode, chapterNumber, currentVerseNumber);
                        if (aux_txt != null && notesVisible) {
                            vNota.setVisibility(View.VISIBLE);
                            // Only the part before the first "|" is shown, so "a|b" displays "a",
                            // and a note with no bar is shown whole.
                            String[] txt_array = aux_txt.split("\\|");
                            vNota.setText(txt_array[0]);
                            if (fontSize > 0) {
                                vNota.setTextSize(fontSize - 4);
                            }
                        } else {
                            vNota.setVisibility(View.GONE);
                        }
                    } else {
                        vNota.setVisibility(View.GONE);
                    }

                    // The accent highlight needs a daily open, a matching verse number and an
                    // unmarked verse, so a color mark takes precedence over the daily highlight.
                    if (dailyFlag == 1 && currentVerseNumber == verseHighlight && checkMark.equals("0")) {
                        vv.setBackgroundColor(colorAccent);
                        vText.setTextColor(colorWhite);
                        vNumero.setTextColor(colorHighlight);
                        vMenu.setColorFilter(colorHighlight);
                        vBtn.setColorFilter(ChapterActivity.this.getResources().getColor(R.color.colorSoft));
                    } else {
                        vv.setBackgroundColor(colorWhite);
                        vText.setTextColor(colorBlack);
                        vNumero.setTextColor(colorAccent);
                        vMenu.setColorFilter(colorAccent);
                        vBtn.setColorFilter(ChapterActivity.this.getResources().getColor(R.color.colorFB));
                        // A mark of "0" means unmarked and white. Any other value is a mark code
                        // of the newer screens or the ARGB color that was stored for the verse.
                        int markCode = Integer.parseInt(checkMark);
                        markCode = appHelper.getMarkColor(appContext, markCode);
                        vv.setBackgroundColor(checkMark.equals("0") ? colorWhite : markCode);
                    }

                    // A bis value of "1" sets the verse in italics, and any other value in normal
                    // type.
                    if (checkBis.equals("1")) {
                        vText.setTypeface(null, Typeface.ITALIC);
                    } else {
                        vText.setTypeface(null, Typeface.NORMAL);
                    }

                    if (fontSize > 0) {
                        // The verse number is drawn 2 sp larger than the text; for example,
                        // fontSize 18 gives 20 sp numbers.
                        vNumero.setTextSize((float) fontSize + 2);
                        vText.setTextSize((float) fontSize);
                    }
                    // With numbers hidden, ver_numero keeps the number for the handlers that read it
                    // from the row.
                    if (!numbersVisible) {
                        // INVISIBLE leaves the number's space, so the text column stays aligned
                        // when numbers are hidden.
                        vNumero.setVisibility(View.INVISIBLE);
                    }

                    // Listeners are set on every bind because rows are recycled; each bind
                    // replaces them so they act on this row's vId and textFB.
                    vNota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noteDialog.show(vId);
                        }
                    });

                    vMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row's menu icon is passed to openContextMenu, giving tap access
                            // to the menu as well as long press.
                            openContextMenu(view);
                        }
                    });

                    vBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (analytics != null) {
                                analytics.trackEvent(appContext, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                            builder.setQuote(textFB);
                            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                            ShareLinkContent content = builder.build();
                            ShareDialog share = new ShareDialog(ChapterActivity.this);
                            share.show(content);
                        }
                    });

                    return vv;
                }
            };
            chapterList.setAdapter(verseAdapter);

            // The scroll is posted so it runs after the adapter is attached. Since the header is
            // position 0, position N is the Nth verse row.
            if (verseHighlight != 0) {
                chapterList.post(new Runnable() {
                    public void run() {
                        chapterList.setSelection(verseHighlight);
                    }
                });
            }

            ImageView homeButton = findViewById(R.id.home);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    intent = new Intent(ChapterActivity.this, ClothiGather.class);
                    startActivity(intent);
                }
            });

            ImageView button_b = findViewById(R.id.prev);
            ImageView button_n = findViewById(R.id.next);
            // Arrows turn gray at the first chapter of book 1 and the last chapter of the last
            // book. This only changes the tint; navigateChapter does its own bounds checks.
            button_b.setColorFilter((bookId == 1 && chapterNumber.equals(1)) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));
            button_n.setColorFilter((bookId == bookTotal && chapterNumber.equals(chapterCount)) ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorPrimary));

            button_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("prev");
                }
            });
            button_n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateChapter("next");
                }
            });

            soundIcon = findViewById(R.id.sound);
            soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The speaker button reads the adapter's current cursor aloud.
                    speakChapter(verseAdapter.getCursor());
                }
            });

            commentsIcon = findViewById(R.id.comments);
            // The comments and notes icons are hidden when their resource flag is "0", and
            // otherwise tinted primary or black by the current preference.
            boolean hasCom = !this.getResources().getString(R.string.commentaries).equals("0");
            if (hasCom) {
                commentsIcon.setColorFilter(commentsVisible ? this.getResources().getColor(R.color.colorPrimary) : this.getResources().getColor(R.color.colorBlack));
                commentsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            } else {
                commentsIcon.setVisibility(View.GONE);
            }

            notesIcon = findViewById(R.id.notes);
            boolean hasNotes = !this.getResources().getString(R.string.notary).equals("0");
            if (hasNotes) {
                notesIcon.setColorFilter(notesVisible ? this.getResources().getColor(R.color.colorPrimary) : this.getResources().getColor(R.color.colorBlack));
                notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            } else {
                notesIcon.setVisibility(View.GONE);
            }

            numbersIcon = findViewById(R.id.numbers);
            numbersIcon.setColorFilter(numbersVisible ? this.getResources().getColor(R.color.colorPrimary) : this.getResources().getColor(R.color.colorBlack));
            numbersIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumbers();
                }
            });

            ImageView textIcon = findViewById(R.id.text);
            textIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            textIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (analytics != null) {
                        analytics.trackEvent(appContext, "Chapter", "Click", "Font");
                    }
                    fontDialogHelper.show(verseHighlight, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                }
            });

            // Registering the list makes long-press build the menu in onCreateContextMenu and
            // route choices to onContextItemSelected.
            registerForContextMenu(chapterList);
            chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View vi, int position, long id) {
                    // A tap reads the row's hidden fields. An unmarked verse opens the color
                    // sheet; a marked one is cleared at once and fades to white. Either way loader
                    // 112 is restarted so the rows redraw.
                    RelativeLayout verseHolder = vi.findViewById(R.id.ver_holder);
                    String verseId = String.valueOf(((TextView) verseHolder.findViewById(R.id.ver_id)).getText());
                    String checkMark = String.valueOf(((TextView) verseHolder.findViewById(R.id.ver_mark)).getText());
                    String verse = String.valueOf(((TextView) verseHolder.findViewById(R.id.ver_texto)).getText());
                    String verseNumber = String.valueOf(((TextView) verseHolder.findViewById(R.id.ver_numero)).getText());
                    // The tapped row's current background color becomes the fade's starting color,
                    // or the prior color stored by showMarkSheet.
                    ColorDrawable cd = (ColorDrawable) vi.getBackground();
                    int color = cd.getColor();
                    if (checkMark.equals("0")) {
                        showMarkSheet(verseId, position, color, verseNumber, verse);
                    } else {
                        verseStore.toggleVerseMark(verseId, 0);
                        appHelper.animateBackground(appContext, verseHolder, color, colorWhite, 300, dailyFlag);
                        appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    vi.setSelected(true);
                    LoaderManager.getInstance(loaderContext).restartLoader(112, null, ChapterActivity.this);
                }
            });
        }

        // The query decides the cursor: empty returns the adapter's current cursor, one character
        // returns the whole chapter, and two or more search this book and chapter. For example,
        // "l" shows every verse, while "lo" searches for "lo".
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return verseAdapter.getCursor();
                } else {
                    if (constraint.length() > 1) {
                        return verseStore.searchVerses(bookId, chapterNumber, constraint.toString());
                    } else {
                        return verseStore.getChapterVerses(bookId, chapterNumber);
                    }
                }
            }
        });

        // Tapping the toolbar title opens the same chapter picker as the header.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chapterModal.open(ChapterActivity.this, bookId, chapterCount, bookName);
            }
        });

        // Swipes on the list drive the screen: down shows the top menu, up hides it, right goes to
        // the previous chapter and left to the next.
        chapterList.setOnTouchListener(new SwipeGestureListener(ChapterActivity.this) {

            @Override
            public void onSwipeDown() {
                menuTopLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeUp() {
                menuTopLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the verse long-press menu and adjusts it to the row. The note item is hidden when
     * notary is "0", the messaging item appears only when that app is installed, and the bookmark
     * title switches to "remove" for a saved verse. The mark title depends on the row's
     * background: white offers "mark", and any other color offers "remove mark".
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.verse_context_menu, menu);
        MenuItem favUpdate = menu.findItem(R.id.fav);
        MenuItem markUpdate = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout verseHolder = (RelativeLayout) info.targetView;
        TextView vIdView = verseHolder.findViewById(R.id.ver_id);
        String verseId = String.valueOf(vIdView.getText());
        if (this.getResources().getString(R.string.notary).equals("0")) {
            note.setVisible(false);
        }
        if (appHelper.isWhatsappInstalled(appContext)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        if (verseStore.isBookmarked(verseId)) {
            favUpdate.setTitle(getResources().getText(R.string.fav_del));
        }
        ColorDrawable cd = (ColorDrawable) verseHolder.getBackground();
        int color = cd.getColor();
        if (color == colorWhite) {
            markUpdate.setTitle(getResources().getText(R.string.mark));
        } else {
            markUpdate.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chapter_menu, menu);
        inflater.inflate(R.menu.chapter_menu_extra, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(this.getResources().getString(R.string.search_verse) + " " + bookName + " " + chapterNumber + "...");

        // The search view gets searchable info, a submit button and this activity as query
        // listener only when the search service is available.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        menu.findItem(R.id.notes);
        MenuItem comentarios = menu.findItem(R.id.comen);
        MenuItem notas = menu.findItem(R.id.note);
        MenuItem numeros = menu.findItem(R.id.numbers);

        if (commentsVisible) {
            comentarios.setTitle(getResources().getString(R.string.menu_hide_com));
        }

        if (notesVisible) {
            notas.setTitle(getResources().getString(R.string.menu_hide_note));
        }

        if (numbersVisible) {
            numeros.setTitle(getResources().getString(R.string.hide_num));
        }

        // Expanding search sets searchActive, which blocks speech, and greys the speaker icon.
        // Collapsing clears it, restores the tint and restarts loader 112 so the full chapter
        // replaces any filtered cursor.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.trackEvent(appContext, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(loaderContext).restartLoader(112, null, ChapterActivity.this);
                return true;
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        stopSpeech();
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (admobNativeView != null) {
            admobNativeView.destroy();
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (webBanner != null) {
            webBanner.destroy();
        }
        if(adContainer != null) {
            adContainer.removeAllViews();
        }
        if(adMediaView != null) {
            adMediaView.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        int id = item.getItemId();
        if (id == R.id.init) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Home");
            }
            intent = new Intent(this, ClothiGather.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.favorites) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.text_size) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Text size");
            }
            // The font dialog receives the verse, book, chapter, count, name and daily flag so the
            // chapter can be reopened in the same place.
            fontDialogHelper.show(verseHighlight, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
            return true;
        } else if (id == R.id.notes) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.highlighted) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(this, HighlightedActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(this, FgtkxSpeakin.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.chapters) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Chap modal");
            }
            chapterModal.open(ChapterActivity.this, bookId, chapterCount, bookName);
            return true;
        } else if (id == R.id.listen) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Listen");
            }
            speakChapter(verseAdapter.getCursor());
            return true;
        } else if (id == R.id.comen) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show comments");
            }
            toggleComments();
            return true;
        } else if (id == R.id.note) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show notes");
            }
            toggleNotes();
            return true;
        } else if (id == R.id.numbers) {
            if (analytics != null) {
                analytics.trackEvent(appContext, "Chapter", "Top Menu", "Show numbers");
            }
            toggleNumbers();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the speaker icon when an utterance with an id finishes. Progress callbacks arrive off
     * the main thread, so the view change is posted to the UI thread.
     */
    public class TtsProgressListener extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onError(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }
    }

    @Override
    public void onPause() {
        stopSpeech();

        if (appHelper.isOnline(this)) {
            if (webBanner != null) {
                webBanner.onPause();
            }
        }

        if (admobBannerView != null) {
            admobBannerView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (admobBannerView != null) {
            admobBannerView.resume();
        }

        if (appHelper.isOnline(this)) {
            if (webBanner != null) {
                webBanner.onResume();
            }
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The language defaults to the tts_lang resource, and no stored voice leaves the engine's
        // default voice.
        ttsLanguage = sharedPref.getString("pref_audio_lang", ChapterActivity.this.getString(R.string.tts_lang));
        ttsVoices = sharedPref.getString("pref_audio_voices", null);
        speechRate = sharedPref.getInt("pref_audio_speed", 0);
        pitchValue = sharedPref.getInt("pref_audio_voice", 0);
        speechRate = speechRate == 0.0 ? 1.1 : (float) speechRate / 10;
        pitchValue = pitchValue == 0.0 ? 0.8 : (float) pitchValue / 10;
        // Init runs in the background with the engine package named as the third argument;
        // language, pitch, voice and rate are set only after a successful status.
        tts = new TextToSpeech(appContext.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @SuppressLint("NewApi")
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        // Language strings split on "_": "pt_BR" gives Locale("pt", "BR"), and
                        // "en" gives Locale("en", "") with an empty country.
                        String[] langParts = ttsLanguage.split("_");
                        tts.setLanguage(new Locale(langParts[0], langParts.length > 1 ? langParts[1] : ""));
                        tts.setPitch((float) pitchValue);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A stored voice is a ";"-separated record: name, locale with "_",
                            // quality, latency, network flag, and a bracketed comma list of
                            // features. For example, "v;en_US;400;200;false;[a,b]" builds a voice
                            // named v with features a and b.
                            if (ttsVoices != null && ttsVoices.contains(";")) {
                                String[] voices = ttsVoices.split(";");
                                String[] lang = voices[1].split("_");
                                // The first and last characters of the sixth field are the
                                // brackets; they are cut off before the list is split on commas.
                                String[] featuresRaw = voices[5].substring(1, voices[5].length() - 1).split(",");
                                Set<String> features = new HashSet<>(Arrays.asList(featuresRaw));
                                // "female" is tested first because it contains "male"; a name with
                                // either word gets that word added as a feature.
                                if (voices[0].contains("female")) {
                                    features.add("female");
                                } else if (voices[0].contains("male")) {
                                    features.add("male");
                                }

                                Voice voice = new Voice(voices[0], new Locale(lang[0], lang[1]), Integer.parseInt(voices[2]), Integer.parseInt(voices[3]), Boolean.parseBoolean(voices[4]), features);
                                tts.setVoice(voice);
                            }
                        }

                        tts.setSpeechRate((float) speechRate);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");

        // The progress listener is attached straight after construction, before init reports, so
        // it covers every later utterance of this engine.
        ttsListener = new TtsProgressListener();
        tts.setOnUtteranceProgressListener(ttsListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Speech is also released on stop, covering screens that are hidden without a back press.
        stopSpeech();
        super.onStop();
    }

    /**
     * A non-empty query marks speech as blocked, and the empty one the collapse sends lifts it.
     * The query filters through the FilterQueryProvider set in onCreate.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        searchActive = !query.isEmpty();
        verseAdapter.getFilter().filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; the list is already filtered
        // as the text changes.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        baseUri = BibleContentProvider.getInstance().versesUri;
        // Queries the verses URI of BibleContentProvider, passing the chapter number in the
        // selection argument and the book id in the sort-order argument.
        return new CursorLoader(this, baseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor when the loader resets, so no row reads from the old data.
        verseAdapter.swapCursor(null);
    }
}
