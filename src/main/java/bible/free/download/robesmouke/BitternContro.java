/*
 * Shows a chapter's verses for marking, bookmarking, notes, sharing, search and speech. Rows come
 * from loader 112, whose cursor onLoadFinished swaps into the adapter from createVerseAdapter;
 * mark and bookmark changes restart that loader so the rows redraw. Chapter moves start a new
 * instance of this activity with Book, Chap, ChapQuant and BookName extras. Speech uses one
 * TextToSpeech engine shared through a static SoftReference and the static isTtsReady flag, and
 * startSpeech builds it before speakChapter or speakVerse can speak. One ad placement loads in
 * onCreate; failures walk through native and banner requests counted by adAttempts and end in a
 * web banner.
 */
package bible.free.download.robesmouke;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.free.download.BaseActivity;
import bible.free.download.ClickableMovementMethod;
import bible.free.download.ClothiGather;
import bible.free.download.FavoritesActivity;
import bible.free.download.FontSettingsDialog;
import bible.free.download.NoteDialog;
import bible.free.download.R;
import bible.free.download.SettingsActivity;
import bible.free.download.SwipeGestureListener;
import bible.free.download.ViolencLevite;
import bible.free.download.activities.ChaptersActivity;
import bible.free.download.activities.HighlightsActivity;
import bible.free.download.tools.BibleContentProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the search box's text listener and the callbacks for loader 112 itself, so the
 * SearchView and the LoaderManager call straight back into this activity.
 */
public class BitternContro extends BaseActivity
        implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    //Creamos un objeto de la clase SimpleCursorAdapter
    //que nos permitira asignar los valores de la base de datos a los objetos graficos correspondientes
    private adapters.VerseAdapter verseAdapter;

    //Columnas del cursor. Al usar SimpleCursorAdapter se puede especificar que columnas queremos mostrar
    private final String[] fromColumns = new String[]{"numero", "texto"};

    //La vision (los IDs) de los elementos graficos donde se trasladara la informacion obtenida de la base de datos
    private final int[] toViews = new int[]{R.id.xbabyloVqods, R.id.dcamelDisappo};

    //The cursor
    private Cursor cursor;

    //The menu
    private Menu menu_item;

    /**
     * Full-screen overlay with a centered spinner, added over the content in onCreate and hidden
     * by onLoadFinished when the first load returns, even if that load gives no cursor.
     */
    private RelativeLayout loadingLayout;

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
    private ListView verseList;
    /**
     * The same object as this, set in onCreate; used for LoaderManager lookups, for isFinishing
     * checks before dialogs are shown, and as the Toast context.
     */
    private AppCompatActivity verseActivity;

    // tts params
    private String audioLang;
    private String audioVoice;
    /**
     * Speech rate and pitch as passed to the engine: a stored preference n gives n / 10, and the
     * default 0 gives 1.1 for the rate and 0.8 for the pitch.
     */
    private double audioRate;
    private double audioPitch;
    /**
     * Static, so the engine built by one instance of this screen is the one every other instance
     * checks, stops and shuts down. A SoftReference can also be cleared by the collector, so
     * callers check both the reference and get() for null.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /**
     * Holds the listener installed on the current engine; clearing this field in onPause, onStop
     * and stopSpeechAndReset drops only this reference, not the listener the engine already holds.
     */
    private UtteranceProgressListener ttsListener;
    private ImageView xb_sound;
    private ImageView xb_comments;
    private ImageView xb_notes;
    private ImageView xb_numbers;

    private int bookNumber;
    private String bookNameStr;
    /**
     * 1-based verse number from the Ver extra, 0 when absent; a nonzero value scrolls the list to
     * position highlightedVerse - 1 and colors that row in getView.
     */
    private int highlightedVerse;
    private int chapterNumber;
    /**
     * Chapter count of the current book from ChapQuant; navigateChapter treats chapterNumber ==
     * chapterQuantity as the last chapter and then crosses into the next book.
     */
    private int chapterQuantity;
    /**
     * The Daily extra. A value of 1 records this chapter as last read, cancels notification 3010
     * and selects the inverted highlight colors in getView; any nonzero value makes
     * navigateChapter finish this screen before opening the next.
     */
    private int sourceValue;
    /**
     * Book count from the bookTotal preference, 0 if unset; it bounds next-book navigation and
     * dims the next button on the last chapter of the last book.
     */
    private int bookTotal;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * The kalmonZqnd extra read as a String. Daily and Remember set ViolencLevite.adShown,
     * Remember also makes onBackPressed open ChaptersActivity, and onResume skips the rate dialog
     * for After, Daily and Remember.
     */
    private String actionName;
    private boolean isPurchased;
    private ViewGroup verseRoot;
    private Dialog exitDialog;
    private int bookIndex;
    private int backgroundColor;
    private int textColor;
    private int verseColor;
    private int highlightTextColor;
    private int underlineColor;
    /**
     * Night mode value handed to AppCompatDelegate, read from modType with default 1;
     * AppCompatDelegate.MODE_NIGHT_NO is 1 and MODE_NIGHT_YES is 2, and the menu toggle switches
     * between them.
     */
    private int themeMode;
    private TextView verseLabel;
    private LinearLayout bottomNav;
    /**
     * Cursor position to resume chapter reading from: onDone adds one per finished Chapter
     * utterance and resets it to 0 after the last verse, after a finished Verse utterance, or on
     * any error.
     */
    private int ttsIndex;
    /**
     * Verse count of the cursor last read by speakChapter; onDone compares it with ttsIndex + 1 to
     * detect the final verse.
     */
    private int ttsQuantity;
    /**
     * Set by getView to the tag of the row it built last; onDestroy clears it.
     */
    private adapters.VerseAdapter.ViewHolder holder;
    private ProgressDialog progress;
    /**
     * Step counter for the ad fallback chain. It starts at 1 and advanceAdStage adds one per
     * skipped or failed request; once it exceeds maxAdStage (6), loadAdmobNative, loadAdmobBanner
     * and loadFacebookNative all load the web banner instead.
     */
    private int adAttempts = 1;
    private final int maxAdStage = 6;
    private TextView searchLabel;
    /**
     * Bottom sheet built by showColorSheet. navigateChapter, onPause, onResume, onDestroy and the
     * start of qobservIron dismiss it and set the field to null.
     */
    private BottomSheetDialog chapterSheet;
    private NativeBannerAd fb_nativeAd;
    private NativeAdLayout nativeAdLayout;
    private NativeAdView admob_nativeAdView;
    private NativeAd admob_nativeAd;
    private LinearLayout nativeAdContainer;
    private AdView admob_adView;
    private LinearLayout fb_adView;
    /**
     * WebView of the web banner, found only when loadWebBanner runs; onPause, onResume and
     * onDestroy act on it only if it was found.
     */
    private WebView wb;
    // Shared like the engine it tells of, so a screen whose engine another one released builds a new one.
    private static boolean isTtsReady;
    /**
     * Set when this screen opens the chapter picker, font dialog or note dialog; onPause, onStop
     * and onDestroy close or release those dialogs only when the matching flag is set.
     */
    private boolean chapterDialogOpen;
    private boolean fontDialogOpen;
    /**
     * True while the search action view is expanded or a non-empty query is typed; speakChapter
     * and speakVerse refuse to speak while it is set.
     */
    private boolean isSearching;
    private boolean noteDialogOpened;
    /**
     * Set by a new orientation in onCreate, by onConfigurationChanged, onRestart and onNewIntent;
     * once set, onResume no longer offers the rate dialog for this instance.
     */
    private boolean notifyUpdate;
    private boolean webBannerFailed;
    /**
     * fontSize preference, defaulting to the integer held in a string resource; onResume turns it
     * into the scale 1.<fontValue>, so 2 gives 1.2.
     */
    private int fontValue;
    /**
     * Handler created with the activity on the main thread; it delays the snackbar posted by
     * onNewIntent.
     */
    private final ChapterHandler delayedHandler = new ChapterHandler(this);
    private Runnable showSnackbarRunnable;
    /**
     * Created with the activity; show is called from the text button and the text-size menu item,
     * and close from onStop and onDestroy only after a show.
     */
    private final FontSettingsDialog fontDialog = new FontSettingsDialog(this);

    /**
     * Handler subclass with no message handling of its own; it holds the activity only through a
     * WeakReference, and this class uses it only to post and remove a Runnable.
     */
    private static class ChapterHandler extends Handler {
        private final WeakReference<BitternContro> activityReference;

        ChapterHandler(BitternContro activity) {
            activityReference = new WeakReference<>(activity);
        }
    }

    /**
     * Stops and shuts down the shared engine and clears ttsRef and isTtsReady, so the next play
     * request goes through startSpeech and builds a new engine. It also drops the listener field
     * and resets the sound icon color. Because ttsRef is static, this ends speech started by any
     * other instance too.
     */
    private void stopSpeechAndReset() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
            isTtsReady = false;
        }
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (xb_sound != null) {
            xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
        }
    }

    /**
     * First step of the Google native path. Without data ready or a container it counts a step and
     * moves to the Facebook ad; with connection type 1 it requests a native ad; any other type
     * goes to the Google banner without counting. Example with every request failing from
     * adAttempts 1, starting at the Facebook ad: Facebook fails (2), native fails (3), banner
     * fails (4), Facebook fails (5), native fails (6), banner fails (7), and the next
     * loadFacebookNative sees 7 > 6 and loads the web banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts > maxAdStage) {
            loadWebBanner();
            return;
        }
        if (!ViolencLevite.dataReady || nativeAdContainer == null) {
            advanceAdStage();
            loadFacebookNative();
        } else if (settingsManager.getConnectionType(context) == 1) {
            AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.zworksWounded));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // The ad can arrive after this screen is finishing or being rebuilt; it is
                    // destroyed then instead of being attached to a view tree that is going away.
                    if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                        nativeAd.destroy();
                        return;
                    }
                    // Only one native ad is kept: the previous one is destroyed before the new one
                    // takes its place in the field and in the container.
                    if (admob_nativeAd != null) {
                        admob_nativeAd.destroy();
                    }
                    admob_nativeAd = nativeAd;
                    admob_nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.dwells_zebulun, null);
                    settingsManager.populateNativeAdView(nativeAd, admob_nativeAdView, false);
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView(admob_nativeAdView);
                }
            });
            // Video in the native ad starts muted.
            VideoOptions options = new VideoOptions.Builder().setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(options).build());
            AdRequest.Builder adConfig = new AdRequest.Builder();
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    logger.trackEvent(context, "Admob", "Native", "Click");
                }

                @Override
                public void onAdClosed() {
                    logger.trackEvent(context, "Admob", "Native", "Closed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    // A failed native request removes any view it left in the container, counts a
                    // step and tries the Google banner.
                    nativeAdContainer.removeView(admob_nativeAdView);
                    logger.trackEvent(context, "Admob", "Native", "Error: " + e);
                    advanceAdStage();
                    loadAdmobBanner();
                }
            }).build().loadAd(adConfig.build());
        } else {
            loadAdmobBanner();
        }
    }

    /**
     * Flips one display flag, 1 for commentary, 2 for notes and 3 for verse numbers, recolors its
     * bottom icon, retitles the matching menu item and saves the flag. Notes only toggle when the
     * database holds at least one note; otherwise a snackbar is shown and the flag stays, though
     * the adapter is still rebuilt below. Any other option changes no flag.
     */
    private void toggleViewOption(int option) {

        // Hides the search result label, since the restarted loader brings back the whole chapter.
        searchLabel.setVisibility(View.GONE);

        MenuItem item1 = null;
        MenuItem item2 = null;
        MenuItem item3 = null;
        // menu_item stays null until onCreateOptionsMenu has run, so the title updates are skipped
        // before then.
        if (menu_item != null) {
            item1 = menu_item.findItem(R.id.comen);
            item2 = menu_item.findItem(R.id.note);
            item3 = menu_item.findItem(R.id.numbers);
        }

        SharedPreferences.Editor edit = prefs.edit();

        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    xb_comments.setColorFilter(getResources().getColor(R.color.zascendiUwmz));
                    if (item1 != null) {
                        item1.setTitle(getResources().getString(R.string.dxbatvHavent));
                    }
                } else {
                    showComments = true;
                    xb_comments.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                    if (item1 != null) {
                        item1.setTitle(getResources().getString(R.string.eoftenCaught));
                    }
                }
                edit.putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // getAllNotes is queried only for its row count; zero notes blocks the toggle.
                if (database.getAllNotes().getCount() == 0) {
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.mmankindHezek)), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        xb_notes.setColorFilter(getResources().getColor(R.color.zascendiUwmz));
                        if (item2 != null) {
                            item2.setTitle(getResources().getString(R.string.fdisastDaniel));
                        }
                    } else {
                        showNotes = true;
                        xb_notes.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                        if (item2 != null) {
                            item2.setTitle(getResources().getString(R.string.mjewsSelah));
                        }
                    }
                    edit.putBoolean("showNotes", showNotes).apply();
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    xb_numbers.setColorFilter(getResources().getColor(R.color.zascendiUwmz));
                    if (item3 != null) {
                        item3.setTitle(getResources().getString(R.string.kdeeplyMurde));
                    }
                } else {
                    showNumbers = true;
                    xb_numbers.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                    if (item3 != null) {
                        item3.setTitle(getResources().getString(R.string.mpursueReprove));
                    }
                }
                edit.putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // The flags are captured when the adapter is built, so a new adapter is needed. It starts
        // empty, and the list fills once loader 112 delivers to onLoadFinished. It keeps the search's query
        // provider, which reads the adapter through the field.
        FilterQueryProvider searchProvider = verseAdapter.getFilterQueryProvider();
        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        verseAdapter.setFilterQueryProvider(searchProvider);
        verseList.setAdapter(verseAdapter);

        LoaderManager.getInstance(verseActivity).restartLoader(112, null, this);
        settingsManager.lockView(verseList, 650);
        verseAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Builds the screen: reads preferences and the chapter extras, picks an ad placement, starts
     * loader 112, builds the adapter, and wires the bottom bar, row taps, the search filter and
     * swipes.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.believ_bridegr);
        int orientation = getResources().getConfiguration().orientation;
        // readerOrientation holds the orientation seen at the last creation, with 0 meaning none yet.
        // Configuration orientations are nonzero. A creation in a different orientation sets
        // notifyUpdate, which stops the rate dialog in onResume.
        if (ViolencLevite.readerOrientation == 0) {
            ViolencLevite.readerOrientation = orientation;
        } else if (ViolencLevite.readerOrientation != orientation) {
            notifyUpdate = true;
            ViolencLevite.readerOrientation = orientation;
        }
        verseActivity = this;
        // Set toolbar
        ActionBar sab = getSupportActionBar();
        settingsManager.applyWindowStyle(context, getWindow());
        // Ads are initialised and preloaded only when ViolencLevite.dataReady is set and internet
        // use is allowed.
        if (ViolencLevite.dataReady) {
            if (settingsManager.isInternetAllowed(context)) {
                settingsManager.initializeAds(context.getApplicationContext());
                settingsManager.loadAds(context.getApplicationContext());
            }
        }
        // verseRoot is the window's content view; snackbars attach to it and the loading overlay
        // is added to it.
        verseRoot = findViewById(android.R.id.content);
        bottomNav = findViewById(R.id.wpolluExcept);
        nativeAdContainer = findViewById(R.id.ptingleUnfruit);
        searchLabel = findViewById(android.R.id.empty);
        if (sab != null) {
            sab.setDisplayHomeAsUpEnabled(true);
            sab.setDisplayShowHomeEnabled(true);
            sab.setDisplayShowTitleEnabled(false);
            // The title is a custom view whose label shows the book and chapter and opens the
            // chapter picker when tapped.
            View v = LayoutInflater.from(this).inflate(R.layout.drive_blesse, null);
            verseLabel = v.findViewById(R.id.vpreparSamuel);
            sab.setCustomView(v);
            sab.setDisplayShowCustomEnabled(true);
        }

        // Get preferences
        fontValue = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.bfiveQjzde)));
        bookTotal = prefs.getInt("bookTotal", 0);
        // The three display flags default to shown when they were never saved.
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean hideAds = prefs.getBoolean("noBanner", false);
        themeMode = prefs.getInt("modType", 1);
        isPurchased = prefs.getBoolean("isPurchased", false);
        // Counts chapter screens opened, through a static counter on ViolencLevite.
        ViolencLevite.chaptersOpened++;
        ViolencLevite.versionName = prefs.getString("fgarrisoFoolis", "DEFAULT");

        if (logger != null) {
            logger.trackScreen(this, "Verses");
        }
        LinearLayout ly_base = findViewById(R.id.contenido);

        // Load the configured ad placement unless ads are disabled
        if (settingsManager.isInternetAllowed(context)) {
            if (!hideAds && !isPurchased) {
                switch (settingsManager.getAdType(this)) {
                    case 1:
                        loadFacebookNative();
                        break;
                    case 2:
                        loadAdmobNative();
                        break;
                    case 3:
                        loadWebBanner();
                        break;
                    case 4:
                        loadAdmobBanner();
                        break;
                    // No placement collapses the container and removes the base layout's padding.
                    case 0:
                        if (nativeAdContainer != null) {
                            nativeAdContainer.removeAllViews();
                            nativeAdContainer.setVisibility(View.GONE);
                            ly_base.setPadding(0, 0, 0, 0);
                        }
                        break;
                }
            }
        }
        // Ads switched off or purchased collapse the container even when the internet check above
        // failed.
        if (hideAds || isPurchased) {
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
                ly_base.setPadding(0, 0, 0, 0);
            }
        }

        // Set colors
        backgroundColor = getResources().getColor(R.color.xpbrdeAbolish);
        textColor = getResources().getColor(R.color.ahonoraPlenteo);
        verseColor = getResources().getColor(R.color.mhamanPerishe);
        highlightTextColor = getResources().getColor(R.color.ngottenXozr);
        underlineColor = getResources().getColor(R.color.gattaiGrxsi);
        // Applies the saved mode on every creation, so a value saved by the night toggle holds
        // after a restart.
        AppCompatDelegate.setDefaultNightMode(themeMode);


        Bundle bundle = getIntent().getExtras();
        // Without extras the int fields stay 0 and the strings stay null.
        if (bundle != null) {

            bookNumber = bundle.getInt("Book");
            chapterNumber = bundle.getInt("Chap");
            highlightedVerse = bundle.getInt("Ver");
            chapterQuantity = bundle.getInt("ChapQuant");
            bookNameStr = bundle.getString("BookName");
            sourceValue = bundle.getInt("Daily");
            actionName = bundle.getString("kalmonZqnd");

            if (actionName != null) {
                if (actionName.equals("Daily") || actionName.equals("Remember")) {
                    ViolencLevite.adShown = true;
                }
            }

            // A Daily value of 1 saves this chapter under "last" plus the book name, stores the
            // book as lastBook, and cancels notification 3010.
            if (sourceValue == 1) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last" + bookNameStr, String.valueOf(chapterNumber));
                edit.putInt("lastBook", bookNumber);
                edit.apply();
                //Si se entra por boton Daily hay que cerrar cualquier notificacion previa
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }
        verseList = findViewById(android.R.id.list);
        // Text filtering on the list works with the adapter's FilterQueryProvider set below and
        // with onQueryTextChange.
        verseList.setTextFilterEnabled(true);
        verseList.setOnScrollListener(scrollListener);
        // Single choice mode lets a tapped row stay selected, with the selector color drawn behind
        // it.
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.pcoffinObscu);

        // Setup loading layout with a ProgressBar (Spinner)
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.xpbrdeAbolish));
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        spinner.setIndeterminate(true);
        // The spinner is the list's empty view while no cursor is bound. loadingLayout covers the
        // whole content until onLoadFinished hides it.
        verseList.setEmptyView(spinner);
        // The spinner is fixed at 100 by 100 pixels and centered in the overlay; these params
        // replace the MATCH_PARENT params set above when it is added.
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(spinner, spinnerParams);
        verseRoot.addView(loadingLayout);

        // onLoadFinished swaps the result into verseAdapter, so the adapter field assigned a few lines below
        // must be set before the first result arrives.
        LoaderManager.getInstance(verseActivity).initLoader(112, null, this).forceLoad();

        // For bookNameStr X and chapter 3 the label reads "X 3".
        verseLabel.setText(MessageFormat.format("{0} {1}", bookNameStr, chapterNumber));

        // Get book_index (used to check if there is a subheading)
        bookIndex = database.getBookNumber(bookNumber);

        // Make an instance of the SimpleCursorAdapter and assign defaults
        verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);

        verseList.setAdapter(verseAdapter);

        // Verse numbers are 1-based and list positions 0-based, so verse 5 scrolls to position 4.
        // The scroll is posted to the list's queue instead of running inside onCreate, and any
        // exception from it is ignored.
        if (highlightedVerse != 0) {
            verseList.post(new Runnable() {
                public void run() {
                    try {
                        verseList.smoothScrollToPositionFromTop(highlightedVerse - 1, 0, 120);
                        verseList.setSelection(highlightedVerse - 1);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Listener for Home button on bottom navigation bar
        ImageView xb_home = findViewById(R.id.home);
        // Opens ClothiGather without finishing this screen.
        xb_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BitternContro.this, ClothiGather.class);
                startActivity(intent);
            }
        });

        // Listener for Previous button on bottom navigation bar
        ImageView xb_prev = findViewById(R.id.prev);
        // Listener for Next button on bottom navigation bar
        ImageView xb_next = findViewById(R.id.next);

        // Previous is dimmed only on chapter 1 of book 1 and next only on the last chapter of book
        // bookTotal; both stay clickable, and navigateChapter opens nothing past those ends.
        xb_prev.setColorFilter((bookNumber == 1 && chapterNumber == 1) ?
                getResources().getColor(R.color.othirsEntran) : getResources().getColor(R.color.mhamanPerishe));
        xb_next.setColorFilter((bookNumber == bookTotal && chapterNumber == chapterQuantity) ?
                getResources().getColor(R.color.othirsEntran) : getResources().getColor(R.color.mhamanPerishe));

        xb_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("prev");
            }
        });

        xb_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("next");
            }
        });

        // Listener for TTS Plus button on bottom navigation bar
        xb_sound = findViewById(R.id.sound);
        xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
        // A press while the engine speaks stops it but keeps the engine; otherwise a ready engine
        // reads the chapter at once, and a missing one is built by startSpeech, which reads the
        // chapter once initialised.
        xb_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                } else {
                    if (isTtsReady) {
                        speakChapter(verseAdapter.getCursor()); // Read full chapter
                    } else {
                        startSpeech(1, "", ""); // Read full chapter
                    }
                }
            }
        });

        // Listener for comments button on bottom navigation bar
        xb_comments = findViewById(R.id.comments);
        // A string resource reading "0" turns the commentary feature off and hides its button; the
        // notes button below follows the same rule with its own resource.
        if (getResources().getString(R.string.tglorifEmbold).equals("0")) {
            xb_comments.setVisibility(View.GONE);
        } else {
            xb_comments.setColorFilter((showComments) ?
                    getResources().getColor(R.color.mhamanPerishe) : getResources().getColor(R.color.zascendiUwmz));
            //Toggle comments visibility
            xb_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleViewOption(1);
                }
            });
        }

        // Listener for notes button on bottom navigation bar
        xb_notes = findViewById(R.id.notes);
        if (getResources().getString(R.string.mnumberOxtqk).equals("0")) {
            xb_notes.setVisibility(View.GONE);
        } else {
            xb_notes.setColorFilter((showNotes) ?
                    getResources().getColor(R.color.mhamanPerishe) : getResources().getColor(R.color.zascendiUwmz));
            // Toggle notes visibility
            xb_notes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleViewOption(2);
                }
            });
        }

        // Listener for numbers button on bottom navigation bar
        xb_numbers = findViewById(R.id.numbers);
        // The numbers button has no such switch and is never hidden here.
        xb_numbers.setColorFilter((showNumbers) ?
                getResources().getColor(R.color.mhamanPerishe) : getResources().getColor(R.color.zascendiUwmz));
        // Toggle verse numbers visibility
        xb_numbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewOption(3);
            }
        });

        // Listener for fonts big button on bottom navigation bar
        ImageView xb_text = findViewById(R.id.text);
        xb_text.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
        xb_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logger.trackEvent(context, "Chapter", "Click", "Font");
                fontDialog.show(highlightedVerse, bookNumber, chapterNumber, chapterQuantity, bookNameStr, sourceValue);
                fontDialogOpen = true;
            }
        });

        // Enable context menu and assign a listener to handle click actions on the menu items
        registerForContextMenu(verseList);
        // A tap reads the row's mark column: "0" opens the color sheet for that verse, any other
        // value clears the mark (code 0), fades the row back to backgroundColor and shows a
        // snackbar.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // getItem returns the adapter's cursor moved to this position, so the mark read
                // below belongs to the tapped verse; it is also kept in the shared cursor field.
                cursor = (Cursor) verseAdapter.getItem(position);
                if (cursor == null) {
                    return;
                }
                // Get views
                adapters.VerseAdapter.ViewHolder holder = (adapters.VerseAdapter.ViewHolder) itemView.getTag();
                String text = String.valueOf(holder.text.getText());
                String ver = String.valueOf(holder.number.getText());
                String idSel = String.valueOf(id);
                String xb_marker = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                // getView sets every row background with setBackgroundColor, so it is a
                // ColorDrawable here; its color is the start of the fade.
                int colorv = ((ColorDrawable) itemView.getBackground()).getColor();

                if (xb_marker.equals("0")) {
                    showColorSheet(idSel, position, colorv, ver, text);
                } else {
                    database.toggleVerseMark(idSel, 0);
                    settingsManager.animateBackground(context, itemView, colorv, backgroundColor, 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.rfootstYoung)), "SHORT", 3);
                }
                itemView.setSelected(true);

                // Marks changed in the database only show after loader 112 delivers fresh data
                // through onLoadFinished.
                LoaderManager.getInstance(verseActivity).restartLoader(112, null, BitternContro.this);
            }
        });

        // Filters by query length: empty returns the current cursor, two or more characters search
        // this chapter, and one character reloads the whole chapter. So typing "a" shows every
        // verse and "ab" narrows to matches.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence str) {
                if ((str == null) || (str.length() == 0)) {
                    return verseAdapter.getCursor();
                } else if (str.length() > 1) {
                    return database.searchVerses(bookNumber, chapterNumber, str.toString());
                } else {
                    return database.getChapterVerses(bookNumber, chapterNumber);
                }
            }
        });

        // Tapping the title opens the chapter picker for this book; the flag lets onPause and
        // onDestroy close it.
        verseLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogs.ChapterPicker.instance.open(context, bookNumber, chapterQuantity, bookNameStr);
                chapterDialogOpen = true;
            }

        });
        //Swipe events
        verseList.setOnTouchListener(new SwipeGestureListener(context) {

            // Swipe left moves to the next chapter and right to the previous; swipe up hides the
            // bottom bar and swipe down shows it again.
            @Override
            public void onSwipeDown() {
                bottomNav.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeUp() {
                bottomNav.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adjusts the verse menu to the long-pressed row, using the texts its holder shows instead of
     * a new query.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.beersh_appropr, menu);
        MenuItem menu_fav = menu.findItem(R.id.fav);
        MenuItem menu_mark = menu.findItem(R.id.mark);
        MenuItem menu_whats = menu.findItem(R.id.whats);
        MenuItem menu_note = menu.findItem(R.id.note);
        MenuItem menu_copycom = menu.findItem(R.id.copycom);

        // Get views
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // targetView is the row itself, and its tag is the ViewHolder the adapter attached.
        LinearLayout ly = (LinearLayout) info.targetView;
        adapters.VerseAdapter.ViewHolder holder = (adapters.VerseAdapter.ViewHolder) ly.getTag();
        TextView xb_comment = holder.comment;
        TextView xb_notes = holder.note;
        String comment = String.valueOf(xb_comment.getText());
        String verId = String.valueOf(info.id);
        String notesText = String.valueOf(xb_notes.getText());

        if (getResources().getString(R.string.tglorifEmbold).equals("0")) {
            menu_copycom.setVisible(false);
        }
        // Copy commentary is hidden when the row has no commentary text or when that text equals a
        // fixed resource string.
        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.nguiltlWhomev))) {
            menu_copycom.setVisible(false);
        }
        // With notes enabled and a note shown, the note item is retitled and a copy-note item with
        // id 7777 is added at order 9; onContextItemSelected handles that id.
        if (getResources().getString(R.string.mnumberOxtqk).equals("0")) {
            menu_note.setVisible(false);
        } else if (!notesText.equals("") && !notesText.contentEquals(context.getResources().getText(R.string.noughtStrong))) {
            menu_note.setTitle(getResources().getText(R.string.iinclineAeud));
            // Notes -> Copy to clipboard
            menu.add(0, 7777, 9, context.getResources().getText(R.string.uruleBear));
        }
        // The WhatsApp item is visible only when settingsManager finds that app installed.
        menu_whats.setVisible(settingsManager.isWhatsAppInstalled(context));
        if (database.isBookmarked(verId)) {
            menu_fav.setTitle(getResources().getText(R.string.ngonpcSwjv));
        }
        // A row still painted with backgroundColor counts as unmarked and gets one title; any
        // other color, the highlight colors included, gets the other.
        if (((ColorDrawable) ly.getBackground()).getColor() == backgroundColor) {
            menu_mark.setTitle(getResources().getText(R.string.mforesiShzq));
        } else {
            menu_mark.setTitle(getResources().getText(R.string.chittitSynagog));
        }
    }

    /**
     * Shows the web banner: loads a page built from a string-resource base, "a/", the package name
     * and ".banner.html" into the layout's WebView, with JavaScript, DOM storage and multiple
     * windows on. Nothing happens when internet use is not allowed or the layout has no such
     * WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (!settingsManager.isInternetAllowed(context)) {
            return;
        }
        wb = findViewById(R.id.eelijaAdvanc);
        if (wb != null) {
            wb.setVisibility(View.VISIBLE);
            wb.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            WebSettings webSettings = wb.getSettings();
            // Third-party cookies can only be set per WebView from API 21 (Lollipop).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(wb, true);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
            webSettings.setSupportMultipleWindows(true);

            // Popups are allowed only when settingsManager permits: each new window gets a bare
            // WebView whose first navigation is handed to openExternalLink, and returning true
            // tells the page the window was created.
            if (settingsManager.isPopupAllowed(context)) {
                wb.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                                  Message resultMsg) {
                        WebView newWebView = new WebView(view.getContext());
                        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                        resultMsg.sendToTarget();
                        newWebView.setWebViewClient(new WebViewClient() {
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                // The request form added in API 24 forwards to the String form, so
                                // both paths behave alike.
                                return shouldOverrideUrlLoading(view, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                                if (urlNewString != null && !urlNewString.isEmpty()) {
                                    settingsManager.openExternalLink(context, urlNewString);
                                }
                                return false;
                            }
                        });
                        return true;
                    }
                });
            }

            wb.setWebViewClient(new WebViewClient() {
                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view,
                            url, isReload);
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // webBannerFailed is cleared when a page starts and set on any load error. A page that
                    // finishes after an error hides the banner but keeps its space (INVISIBLE).
                    if (webBannerFailed) {
                        wb.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    webBannerFailed = false;
                }

                // Process error
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    webBannerFailed = true;
                }

                // http, https and market links open outside and are consumed; URLs ending in
                // ".banner.html" stay in the WebView, so the banner page itself loads in place.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {//Process on click Url
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://")
                            || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                        settingsManager.openExternalLink(context, url);
                        return true;
                    }
                    return false;
                }
            });
            wb.loadUrl(getResources().getString(R.string.idrawsThirty) + "a/" + this.getPackageName() + ".banner.html");
        }
    }

    /**
     * Moves one chapter for "next" or "prev": it stops speech and starts a new instance of this
     * activity with the new coordinates; any other string only closes the color sheet. Crossing a
     * book edge asks the database for the neighbouring book's name and chapter count. Each move
     * that opens a chapter also saves it as that book's last read chapter.
     */
    public void navigateChapter(String direction) {
        if (chapterSheet != null) {
            chapterSheet.dismiss();
            chapterSheet.cancel();
            chapterSheet = null;
        }
        if (direction.equals("next")) {
            stopSpeech();
            if (chapterNumber != chapterQuantity) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last" + bookNameStr, String.valueOf(chapterNumber + 1));
                edit.apply();
                Intent intent = new Intent(this, BitternContro.class);
                intent.putExtra("Book", bookNumber);
                intent.putExtra("Chap", chapterNumber + 1);
                intent.putExtra("ChapQuant", chapterQuantity);
                intent.putExtra("BookName", bookNameStr);
                intent.putExtra("kalmonZqnd", "Verse");
                // Entries with a nonzero Daily extra finish this screen first; the new intent
                // carries no Daily extra, so later moves from the new screen stack on top instead.
                if (sourceValue != 0) {
                    finish();
                }
                startActivity(intent);
                overridePendingTransition(R.anim.moreov_everyt, R.anim.animals_enterin);
            } else {
                // First chapter of the next book
                int nextBook = bookNumber + 1;
                // Past the last chapter of book bookTotal nothing opens, though speech has already
                // been stopped.
                if (nextBook <= bookTotal) {
                    String nextBookName = database.getBookNameById(nextBook);
                    int nextChapters = database.getChapterCount(nextBook);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("last" + nextBookName, String.valueOf(1));
                    edit.apply();
                    Intent intent = new Intent(this, BitternContro.class);
                    intent.putExtra("Book", nextBook);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", nextChapters);
                    intent.putExtra("BookName", nextBookName);
                    intent.putExtra("kalmonZqnd", "Verse");
                    if (sourceValue != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.moreov_everyt, R.anim.animals_enterin);
                }
            }
        } else if (direction.equals("prev")) {
            stopSpeech();
            if (chapterNumber != 1) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last" + bookNameStr, String.valueOf(chapterNumber - 1));
                edit.apply();
                Intent intent = new Intent(this, BitternContro.class);
                intent.putExtra("Book", bookNumber);
                intent.putExtra("Chap", chapterNumber - 1);
                intent.putExtra("ChapQuant", chapterQuantity);
                intent.putExtra("BookName", bookNameStr);
                intent.putExtra("kalmonZqnd", "Verse");
                if (sourceValue != 0) {
                    finish();
                }
                startActivity(intent);
            } else {
                // Last chapter of the previous book
                int prevBook = bookNumber - 1;
                // Book 1 chapter 1 has no previous chapter, so the method returns before the
                // transition runs.
                if (prevBook == 0) {
                    return;
                }
                String prevBookName = database.getBookNameById(prevBook);
                // For example, previous from book 3 chapter 1 opens book 2 at its last chapter,
                // and that count is also passed as ChapQuant.
                int prevChapters = database.getChapterCount(prevBook);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last" + prevBookName, String.valueOf(prevChapters));
                edit.apply();
                Intent intent = new Intent(this, BitternContro.class);
                intent.putExtra("Book", prevBook);
                intent.putExtra("Chap", prevChapters);
                intent.putExtra("ChapQuant", prevChapters);
                intent.putExtra("BookName", prevBookName);
                intent.putExtra("kalmonZqnd", "Verse");
                if (sourceValue != 0) {
                    finish();
                }
                startActivity(intent);
            }
            // The backward transition runs after both previous-chapter branches.
            overridePendingTransition(R.anim.achsa_obvious, R.anim.portion_distre);
        }
    }

    /**
     * Back presses are counted in a static counter shared by all screens. From the tenth press on,
     * an exit dialog is shown instead of going back, and every dialog button resets the counter.
     * An entry from Remember also starts ChaptersActivity with the book.
     */
    @Override
    public void onBackPressed() {
        // Shuts the shared engine down first, so reading stops whenever this screen is left with
        // back.
        stopSpeechAndReset();
        ViolencLevite.backPressCount++;
        if (actionName != null && actionName.equals("Remember")) {
            Intent intent = new Intent(this, ChaptersActivity.class);
            intent.putExtra("Book", bookNumber);
            intent.putExtra("BookName", bookNameStr);
            intent.putExtra("kalmonZqnd", "Remember");
            startActivity(intent);
        }
        if (ViolencLevite.backPressCount >= 10) {
            // Exit dialog
            exitDialog = new Dialog(this, R.style.tcwsudEnlar);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout exitView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.letter_leopard, null);
            Button btn_yes = exitView.findViewById(R.id.yes);
            Button btn_more = exitView.findViewById(R.id.more);
            Button btn_no = exitView.findViewById(R.id.no);
            exitDialog.setContentView(exitView);
            // The dialog is shown only while this screen is not finishing; the button listeners
            // are attached either way.
            if (verseActivity != null && !verseActivity.isFinishing()) {
                exitDialog.show();
            }
            // Yes clears the counter, turns vibration off, marks the app closed and finishes every
            // activity in the task.
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ViolencLevite.backPressCount = 0;
                    ViolencLevite.vibrateEnabled = false;
                    settingsManager.setAppOpen(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // More opens the URI from a string resource in a viewer, then closes the task the same
            // way.
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ViolencLevite.backPressCount = 0;
                    logger.trackEvent(context, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.bpossesDepar)));
                    startActivity(intent);
                    settingsManager.setAppOpen(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // No resets the counter and performs the normal back step that the dialog held back.
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViolencLevite.backPressCount = 0;
                    exitDialog.dismiss();
                    BitternContro.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs only for configuration changes this activity handles itself; it sets notifyUpdate so
     * onResume skips the rate dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration cnf) {
        super.onConfigurationChanged(cnf);
        notifyUpdate = true;
    }


    /**
     * Acts on the long-pressed verse. Texts come from the row's holder and the verse id from the
     * menu info's row id. Bookmark and mark changes restart loader 112 so the rows redraw.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = verseAdapter.getCursor();

        if ((cursor.getCount() == 0) || (cursor == null)) {
            return super.onContextItemSelected(item);
        }

        // Get views
        LinearLayout ly = (LinearLayout) info.targetView;
        final adapters.VerseAdapter.ViewHolder holder = (adapters.VerseAdapter.ViewHolder) ly.getTag();
        TextView xb_ver = holder.number;
        TextView xb_text = holder.text;
        TextView xb_comment = holder.comment;
        TextView xb_notes = holder.note;

        String verId = String.valueOf(info.id);
        String verseNumber = String.valueOf(xb_ver.getText());
        String verseText = String.valueOf(xb_text.getText());
        String comment = String.valueOf(xb_comment.getText());
        String notesText = String.valueOf(xb_notes.getText());

        // The three messages differ only by the channel tag passed to buildShareMessage: FB, Other
        // or WA.
        String msgText = settingsManager.buildShareMessage(context, "FB", bookNameStr, String.valueOf(chapterNumber), verseNumber, verseText);
        String msgTextOther = settingsManager.buildShareMessage(context, "Other", bookNameStr, String.valueOf(chapterNumber), verseNumber, verseText);
        String msgWa = settingsManager.buildShareMessage(context, "WA", bookNameStr, String.valueOf(chapterNumber), verseNumber, verseText);


        switch (item.getItemId()) {
            case R.id.fav:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Favorites");
                }
                // toggleBookmark's boolean result picks which of two snackbar messages is shown.
                if (database.toggleBookmark(verId)) {
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.bmindAbound)), "SHORT", 1);
                } else {
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.yhardeneThirtyn)), "SHORT", 1);
                }

                LoaderManager.getInstance(verseActivity).restartLoader(112, null, BitternContro.this);
                return true;

            case R.id.listen: //Leer en voz alta (Reproducir audio)
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Listen");
                }
                // Same stop-or-start rule as the sound button, but only this verse is read.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                } else {
                    if (isTtsReady) {
                        speakVerse(verseText, verseNumber);
                    } else {
                        startSpeech(2, verseText, verseNumber);
                    }
                }
                return true;

            case R.id.mark:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Mark");
                }
                // Displays dialog with options (Colors, etc )
                int colorv = ((ColorDrawable) ly.getBackground()).getColor();
                // getItem moves the adapter's cursor to the row, and the mark column index is
                // taken from that same cursor object.
                String xb_marker = ((Cursor) verseAdapter.getItem(position)).getString(cursor.getColumnIndexOrThrow("mark"));

                if (xb_marker.equals("0")) {
                    showColorSheet(verId, position, colorv, verseNumber, verseText);
                } else {
                    database.toggleVerseMark(verId, 0);
                    // Unlike a row tap, this fade passes 0 instead of sourceValue as its last
                    // argument.
                    settingsManager.animateBackground(context, ly, colorv, backgroundColor, 300, 0);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.rfootstYoung)), "SHORT", 3);
                }
                LoaderManager.getInstance(verseActivity).restartLoader(112, null, BitternContro.this);
                return true;

            case R.id.note:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Notes");
                }
                // Opens the note dialog for this verse id; noteDialogOpened makes onDestroy
                // release it.
                NoteDialog.instance.openNote(context, Integer.parseInt(verId), 0);
                noteDialogOpened = true;
                return true;

            // Copies the note text shown in the row.
            case 7777://Notes -> Copy to clipboard
                ClipboardManager copier = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (copier != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),
                            notesText);
                    copier.setPrimaryClip(clip);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.nguiltlWhomev)), "SHORT", 0);
                }
                return true;
            // The message goes straight to the com.whatsapp package; a missing activity is
            // ignored.
            case R.id.whats: //Whatsapp
                if (settingsManager.isWhatsAppInstalled(context)) {
                    try {
                        if (logger != null) {
                            logger.trackEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msgWa);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;

            case R.id.share: //Share with others
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Share");
                }
                // The chooser lets the user pick any app that accepts plain text.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kprofitHim));
                shareIntent.putExtra(Intent.EXTRA_TEXT, msgTextOther);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.gedomiteSurfac)));
                return true;

            case R.id.face:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Facebook");
                }
                // Shares a link to this package's store listing, with the verse message as the
                // quote.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(msgText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                        .build();

                ShareDialog fbHelper = new ShareDialog(this);
                fbHelper.show(content);
                return true;

            case R.id.copy:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),
                            msgTextOther);
                    clipboard.setPrimaryClip(clip);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.nguiltlWhomev)), "SHORT", 0);
                }
                return true;

            case R.id.copycom:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Copy commentary");
                }
                // Empty commentary copies nothing.
                if (!comment.equals("")) {
                    ClipboardManager clip_comment = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clip_comment != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name),
                                comment);
                        clip_comment.setPrimaryClip(clip);
                        settingsManager.showSnackbar(context, verseRoot,
                                String.valueOf(getResources().getText(R.string.nguiltlWhomev)), "SHORT", 0);
                    }
                }

                return true;

            case R.id.share_as_img:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Share with img");
                }
                // Builds a shareable card for the verse in the card style chosen in settings.
                settingsManager.shareVerseCard(context, "Verse", chapterQuantity, verseText, bookNameStr, verseNumber, chapterNumber, bookNumber, settingsManager.getCardStyle(context));
                return true;

            default:
                return super.onContextItemSelected(item);
        }

    }

    /**
     * Builds the top menu from two menu resources, wires the search view to this activity, and
     * retitles the toggle items to match the current flags. The menu is kept in menu_item so
     * toggleViewOption can retitle them later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // called when Menu button is pressed

        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.horse_stren, menu);
        inflater.inflate(R.menu.ypmuz_destro, menu);

        // Searchable
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.xrzgcnNqrct);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The hint names the book and chapter, so for book X chapter 3 it ends with "X 3...".
        searchView.setQueryHint(getResources().getString(R.string.dinduceRdn) + " " + bookNameStr + " " + chapterNumber + "...");
        // Without a SearchManager the query listener is not attached, so typing does not filter.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        // Options menu
        MenuItem menu_comments = menu.findItem(R.id.comen);
        MenuItem menu_notes = menu.findItem(R.id.note);
        MenuItem menu_numbers = menu.findItem(R.id.numbers);
        MenuItem menu_night = menu.findItem(R.id.menu_night);

        // Only flags that are set change titles here; cleared flags keep the titles from the menu
        // resource.
        if (showComments) {
            menu_comments.setTitle(getResources().getString(R.string.eoftenCaught));
        }
        if (showNotes) {
            menu_notes.setTitle(getResources().getString(R.string.mjewsSelah));
        }
        if (showNumbers) {
            menu_numbers.setTitle(getResources().getString(R.string.mpursueReprove));
        }
        // themeMode 2 is night mode, so the night item gets its alternate title.
        if (themeMode == 2) {
            menu_night.setTitle(getResources().getString(R.string.twatchedPetitio));
        }

        // Expanding search sets isSearching, which blocks speech, and dims the sound icon;
        // collapsing clears it, hides the result label and restores the icon color.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                isSearching = false;
                searchLabel.setVisibility(View.INVISIBLE);
                xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                logger.trackEvent(context, "Chapter", "Click", "Search");
                isSearching = true;
                xb_sound.setColorFilter(getResources().getColor(R.color.zascendiUwmz));
                return true; // Return true to expand action view
            }
        });

        menu_item = menu; // saving state of menu

        return true;
    }

    /**
     * Releases what this screen created: the shared engine, the ad objects, the WebView, the
     * adapter's cursor and the dialogs it opened. The adapter is detached and its cursor swapped
     * out before the cursor field is closed.
     */
    @Override
    public void onDestroy() {
        stopSpeechAndReset();
        if (fb_nativeAd != null) {
            fb_nativeAd.destroy();
        }
        if (admob_nativeAd != null) {
            admob_nativeAd.destroy();
        }
        if (admob_adView != null) {
            admob_adView.destroy();
        }

        if (wb != null) {
            wb.destroy();
        }
        if (nativeAdContainer != null) {
            nativeAdContainer.removeAllViews();
        }
        if (holder != null) {
            holder = null;
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }

        // Drops a pending snackbar so it does not run after the views are gone.
        if (delayedHandler != null && showSnackbarRunnable != null) {
            delayedHandler.removeCallbacks(showSnackbarRunnable);
        }
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progress != null) {
            progress.dismiss();
            progress.cancel();
        }
        if (chapterSheet != null) {
            chapterSheet.dismiss();
            chapterSheet.cancel();
            chapterSheet = null;
        }
        // The shared dialog instances are released only when this screen opened them.
        if (noteDialogOpened) {
            NoteDialog.instance.release();
        }
        if (chapterDialogOpen) {
            dialogs.ChapterPicker.instance.close();
        }
        if (fontDialogOpen) {
            fontDialog.close();
        }
        ViolencLevite.vibrateEnabled = false;
        super.onDestroy();
    }

    /**
     * A non-empty query shows the result label and filters through the FilterQueryProvider;
     * clearing the text ends searching and restarts loader 112 so the whole chapter returns.
     * Typing "lo" runs a chapter search, and deleting back to "" reloads every verse.
     */
    @Override
    public synchronized boolean onQueryTextChange(String text) {
        if (text != null && !text.equals("")) {
            searchLabel.setVisibility(View.VISIBLE);
        }
        isSearching = true;
        if (text != null && text.equals("")) {
            verseAdapter.getFilter().filter("");
            isSearching = false;
            LoaderManager.getInstance(verseActivity).restartLoader(112, null, BitternContro.this);
        } else {
            verseAdapter.getFilter().filter(text);
        }
        return true;
    }

    /**
     * Returning false leaves the submit to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Handles a new intent for this running instance: it replaces getIntent and sets notifyUpdate.
     * When kalmonZqnd holds a nonzero int it reloads the verses and shows one of two messages 300
     * ms later, 1 picking the first and any other nonzero value the second.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        notifyUpdate = true;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int messageType = bundle.getInt("kalmonZqnd");
            if (messageType != 0) {
                LoaderManager.getInstance(verseActivity).restartLoader(112, null, BitternContro.this);
                // Show a snackbar message after a short delay
                final int messageId = (messageType == 1) ? R.string.pbyjfgQmnsg : R.string.uoffspriAfford;
                showSnackbarRunnable = new Runnable() {
                    public void run() {
                        settingsManager.showSnackbar(context, verseRoot,
                                String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                };
                // onPause and onDestroy remove this runnable if it has not run yet.
                delayedHandler.postDelayed(showSnackbarRunnable, 300);
            }
        }
    }

    /**
     * Items that open another screen set intent and break to the shared startActivity at the end;
     * items handled here return true at once, and unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // menu listener
        switch (item.getItemId()) {
            case R.id.init:// Home
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(BitternContro.this, ClothiGather.class);
                break;
            case R.id.favorites:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(BitternContro.this, FavoritesActivity.class);
                break;
            case R.id.notes:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(BitternContro.this, JordaReveale.class);
                break;
            case R.id.highlighted:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(BitternContro.this, HighlightsActivity.class);
                break;
            case R.id.chapters:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Chap modal");
                }
                dialogs.ChapterPicker.instance.open(context, bookNumber, chapterQuantity, bookNameStr);
                chapterDialogOpen = true;
                return true;
            case R.id.listen:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Listen");
                }
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                } else {
                    if (isTtsReady) {
                        speakChapter(verseAdapter.getCursor());
                    } else {
                        startSpeech(1, "", "");
                    }
                }
                return true;
            case R.id.comen:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Show comments");
                }
                //This function toggles between show/hide comments, notes, and numbers and also saves the preference.
                toggleViewOption(1);
                return true;
            case R.id.note:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Show notes");
                }
                toggleViewOption(2);
                return true;
            case R.id.numbers:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Show numbers");
                }
                toggleViewOption(3);
                return true;

            case R.id.menu_daily:// Daily
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Daily");
                }
                // The stored daily verse is a string list read by index; index 7 is read, so a
                // non-empty list needs at least eight entries, and entries 0, 2, 5 and 7 must
                // parse as ints.
                ArrayList<String> lastVerse = settingsManager.getStringList(context, "dailyVerse");//From pref we assign values to each array
                if (lastVerse.size() > 0) {
                    int bookN = Integer.parseInt(lastVerse.get(0));
                    String bookTitle = lastVerse.get(1);
                    int chapterQ = Integer.parseInt(lastVerse.get(2));
                    String verseT = lastVerse.get(3);
                    String verseL = lastVerse.get(4);
                    int verseN = Integer.parseInt(lastVerse.get(5));
                    int chapterT = Integer.parseInt(lastVerse.get(7));
                    settingsManager.shareVerseCard(context, "Verse", bookN, bookTitle, verseT, verseL, verseN, chapterQ, chapterT);
                }
                return true;
            case R.id.menu_random:// Random
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Random");
                }
                // Opens StreetsPrinces with the Random action.
                intent = new Intent(BitternContro.this, StreetsPrinces.class);
                intent.putExtra("kalmonZqnd", "Random");
                break;
            case R.id.text_size:// Text size
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Text size");
                }
                //Alter the font size of the text and save the preference.
                fontDialog.show(highlightedVerse, bookNumber, chapterNumber, chapterQuantity, bookNameStr, sourceValue);
                fontDialogOpen = true;
                return true;
            case R.id.menu_ads:// Remove ads
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(BitternContro.this, FgtkxSpeakin.class);
                break;

            case R.id.menu_settings:// Settings
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(BitternContro.this, SettingsActivity.class);
                break;
            case R.id.menu_night:// Theme
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Top Menu", "Night");
                }
                // From mode 1 (MODE_NIGHT_NO) it switches to night; from any other value it
                // switches to day. The mode is saved to modType, then speech is shut down and the
                // screen recreated so the theme applies.
                if (themeMode != 2 && themeMode == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                }
                prefs.edit().putInt("modType", themeMode).apply();
                if (verseActivity != null && !verseActivity.isFinishing()) {
                    stopSpeechAndReset();
                    verseActivity.recreate();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);

        return true;
    }

    /**
     * Pauses the banner WebView and the Google banner, closes the chapter picker, drops a pending
     * snackbar and dismisses the color sheet. Speech itself is not stopped here; onStop does that.
     */
    @Override
    public void onPause() {
        super.onPause();
        ViolencLevite.vibrateEnabled = false;
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (xb_sound != null) {
            xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
        }

        // The WebView is paused only under the same internet check that let it load.
        if (settingsManager.isInternetAllowed(this)) {
            if (wb != null) {
                wb.onPause();
            }
        }

        if (chapterDialogOpen) {
            dialogs.ChapterPicker.instance.close();
        }
        if (admob_adView != null) {
            admob_adView.pause();
        }

        if (delayedHandler != null && showSnackbarRunnable != null) {
            delayedHandler.removeCallbacks(showSnackbarRunnable);
        }

        if (chapterSheet != null) {
            chapterSheet.dismiss();
            chapterSheet.cancel();
            chapterSheet = null;
        }

    }

    /**
     * Coming back from the stopped state sets notifyUpdate, which blocks the rate dialog on the
     * following onResume.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        notifyUpdate = true;
    }

    /**
     * Re-enables vibration, reapplies the font scale, resumes the banners and may offer the rate
     * dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        ViolencLevite.vibrateEnabled = true;
        // The scale is built as text: fontValue 2 gives "1.2f", which parses to 1.2, and 0 gives
        // 1.0. parseFloat accepts the trailing f; fontValue must not be negative for the text to
        // parse.
        String fontScaleStr = "1." + fontValue + "f";
        settingsManager.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleStr));
        if (admob_adView != null) {
            admob_adView.resume();
        }

        if (settingsManager.isInternetAllowed(this)) {
            if (wb != null) {
                wb.onResume();
            }
        }

        if (chapterSheet != null) {
            chapterSheet.dismiss();
            chapterSheet.cancel();
            chapterSheet = null;
        }

        // The rate dialog is offered only for an entry with an action name other than After, Daily
        // or Remember, when notifyUpdate is clear and nothing was purchased.
        if (actionName != null && !notifyUpdate && !actionName.equals("After") && !actionName.equals("Daily")
                && !actionName.equals("Remember") && !isPurchased)
            settingsManager.showRateDialogIfNeeded(context, verseActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Stops speech without shutting the engine down, so isTtsReady stays set and a later press
     * speaks at once. It also destroys the Google native ad and closes the font dialog after the
     * superclass call.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        ViolencLevite.vibrateEnabled = false;
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (xb_sound != null) {
            xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
        }
        if (admob_nativeAd != null) {
            admob_nativeAd.destroy();
        }
        super.onStop();
        if (fontDialogOpen) {
            fontDialog.close();
        }

    }

    /**
     * Click handler for the color sheet's views, dispatched on the clicked view's id. It closes
     * the sheet, then reads the verse that showColorSheet stored in preferences, so it acts on the
     * last verse that opened the sheet. Color ids set that mark code; favorites, note, copy, share
     * and image ids act on the stored verse. Every click ends by restarting loader 112.
     */
    public void qobservIron(View v) {
        //Close the bottom sheet
        if (chapterSheet != null) {
            chapterSheet.dismiss();
            chapterSheet.cancel();
            chapterSheet = null;
        }

        // Load data from preference
        String idSel = prefs.getString("ver_id_color", "1");
        String ver = prefs.getString("kplacesHousehber", "1");
        String text = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);

        // The row is looked up by its stored list position for the color fade.
        View itemView = settingsManager.getViewByPosition(position, verseList);
        String msgTextOther = settingsManager.buildShareMessage(context, "Other", bookNameStr, String.valueOf(chapterNumber), ver, text);

        switch (v.getId()) {
            case R.id.gray:
                // toggleVerseMark's result picks the fade direction: true fades from the prior
                // color to the chosen one and shows a snackbar, false fades from the chosen color
                // back to the prior one. The other color cases repeat this with their own color
                // names.
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("xeagleWonde"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "xeagleWonde"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "xeagleWonde"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.blue:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("utalkMarin"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "utalkMarin"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "utalkMarin"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.pink:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("xthrouOrdaine"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "xthrouOrdaine"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "xthrouOrdaine"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.skyblue:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("bscueChanged"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "bscueChanged"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "bscueChanged"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.marineblue:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("olibyanDpotw"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "olibyanDpotw"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "olibyanDpotw"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.yellow:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("etravelMichal"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "etravelMichal"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "etravelMichal"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.orange:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("efwzcbAhasu"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "efwzcbAhasu"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "efwzcbAhasu"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.violet:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("gascribStature"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "gascribStature"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "gascribStature"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.green:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("iaaronsPetiti"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "iaaronsPetiti"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "iaaronsPetiti"), priorColor, 300, sourceValue);
                }
                break;
            case R.id.brown:
                if (database.toggleVerseMark(idSel, settingsManager.colorCode("ldapplPzxkw"))) {
                    settingsManager.animateBackground(context, itemView, priorColor, settingsManager.resolveColor(context, "ldapplPzxkw"), 300, sourceValue);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.jnaziriGazite)), "SHORT", 3);
                } else {
                    settingsManager.animateBackground(context, itemView, settingsManager.resolveColor(context, "ldapplPzxkw"), priorColor, 300, sourceValue);
                }
                break;
            // Each action below is reachable from two view ids.
            case R.id.rcompassPgam:
            case R.id.txt_favorites:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Bottom menu", "Favorites");
                }
                if (database.toggleBookmark(idSel)) {
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.bmindAbound)), "SHORT", 1);
                } else {
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.yhardeneThirtyn)), "SHORT", 1);
                }
                break;
            case R.id.idrhqcBtvwo:
            case R.id.txt_note:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Bottom menu", "Notes");
                }
                NoteDialog.instance.openNote(context, Integer.parseInt(idSel), 0);
                noteDialogOpened = true;
                break;
            case R.id.snumbersTempte:
            case R.id.txt_copy:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clip != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), text);
                    clip.setPrimaryClip(clipData);
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.nguiltlWhomev)), "SHORT", 0);
                }
                break;
            case R.id.fdisobThrus:
            case R.id.yuprighNaphta:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Share");
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kprofitHim));
                shareIntent.putExtra(Intent.EXTRA_TEXT, msgTextOther);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.gedomiteSurfac)));
                break;
            case R.id.fintenForekn:
            case R.id.txt_img:
                if (logger != null) {
                    logger.trackEvent(context, "Chapter", "Menu", "Share as img");
                }
                settingsManager.shareVerseCard(context, "Verse", chapterQuantity, text, bookNameStr, ver, chapterNumber, bookNumber, settingsManager.getCardStyle(context));
                break;
            // This id only closes the sheet, which the start of the method has already closed.
            case R.id.ywaferIslands:
                if (chapterSheet != null) {
                    chapterSheet.dismiss();
                    chapterSheet.cancel();
                    chapterSheet = null;
                }
                break;
        }
        v.setSelected(true);
        //The cursor has been modified that's why the content loader needs to be reinitiated
        LoaderManager.getInstance(verseActivity).restartLoader(112, null, BitternContro.this);
    }

    /**
     * Saves the verse's id, list position, current color, number and text to preferences for
     * qobservIron, then opens the color bottom sheet on the UI thread, with a different layout
     * below API 21. The sheet is shown only while this screen is not finishing.
     */
    public void showColorSheet(String idSel, int position, int priorColor, String ver, String text) {
        // Displays bottom sheet dialog with options (Colors, etc )
        runOnUiThread(new Runnable() {
            @SuppressLint("InflateParams")
            @Override
            public void run() {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ver_id_color", idSel);
                edit.putInt("ver_position_color", position);
                edit.putInt("ver_prior_color", priorColor);
                edit.putString("kplacesHousehber", ver);
                edit.putString("ver_text", text);
                edit.apply();

                int bsheet = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.there_announc : R.layout.spirits_thousan;
                View view = getLayoutInflater().inflate(bsheet, null);
                chapterSheet = new BottomSheetDialog(BitternContro.this);
                chapterSheet.setContentView(view);
                if (verseActivity != null && !verseActivity.isFinishing()) {
                    chapterSheet.show();
                }
            }
        });
    }

    /**
     * Adds a Google banner to the container and loads it. Without data ready or a container it
     * goes to the Facebook ad without counting a step; on failure it removes the banner, counts a
     * step and tries the Facebook ad.
     */
    private void loadAdmobBanner() {
        if (adAttempts > maxAdStage) {
            loadWebBanner();
            return;
        }
        if (!ViolencLevite.dataReady || nativeAdContainer == null) {
            loadFacebookNative();
            return;
        }
        admob_adView = new AdView(context);
        // The size comes from settingsManager for this activity and the unit id from a string
        // resource.
        admob_adView.setAdSize(settingsManager.getAdSize(context, verseActivity));
        admob_adView.setAdUnitId(getString(R.string.rprovideMua));

        // Center the AdView
        nativeAdContainer.setGravity(Gravity.CENTER);

        AdRequest.Builder adRequest = new AdRequest.Builder();

        // The banner is added to the container before loading, and the listener is set right after
        // loadAd is called.
        nativeAdContainer.addView(admob_adView);
        admob_adView.loadAd(adRequest.build());
        admob_adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                logger.trackEvent(context, "Admob", "Banner", "Click");
            }

            @Override
            public void onAdClosed() {
                logger.trackEvent(context, "Admob", "Banner", "Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                nativeAdContainer.removeView(admob_adView);
                logger.trackEvent(context, "Admob", "Banner", "Error: " + e);
                advanceAdStage();
                loadFacebookNative();
            }


            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    /**
     * The only place adAttempts grows; each caller decides whether its step counts.
     */
    private void advanceAdStage() {
        adAttempts++;
    }

    /**
     * Builds a VerseAdapter over the fixed column-to-view mapping with a getView that styles each
     * row: HTML text, optional subheading, commentary and note, mark or highlight colors, italics
     * for bis rows, and per-row note and share buttons.
     */
    public adapters.VerseAdapter createVerseAdapter(boolean withComments, boolean withNotes, boolean withNumbers) {
        // The adapter starts with a null cursor and is only filled when onLoadFinished swaps in the loader
        // result.
        return new adapters.VerseAdapter(context, R.layout.abraham_jerusal, null, fromColumns, toViews, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // getView refreshes the shared cursor field; super.getView positions the adapter's
                // cursor on this row, so the mark and bis columns read below match it.
                cursor = getCursor();
                View row;
                row = super.getView(position, convertView, parent);
                holder = (adapters.VerseAdapter.ViewHolder) row.getTag();
                final TextView xb_text = holder.text;
                final TextView xb_ver = holder.number;
                final TextView xb_comment = holder.comment;
                TextView xb_notes = holder.note;
                TextView title_item = holder.title;
                ImageView xb_menu = holder.menu;
                ImageView xb_share = holder.share;

                // The bound text is read back from the view and parsed as HTML, so markup in the
                // texto column renders.
                String verText = String.valueOf(xb_text.getText());
                xb_text.setText(Html.fromHtml(verText));

                xb_menu.setColorFilter(context.getResources().getColor(R.color.mhamanPerishe));
                xb_share.setColorFilter(context.getResources().getColor(R.color.tpractMonumen));

                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // The number view holds the verse number bound from the numero column, so it must
                // be numeric for parseInt.
                final int verseNumber = Integer.parseInt(xb_ver.getText().toString());
                final int verId = (int) verseAdapter.getItemId(position);
                // Subheadings appear only when a string resource reads "1", and only for verses
                // the database returns one for.
                boolean titlePref = context.getResources().getString(R.string.cqysmiZerubb).equals("1");
                String subheading = null;
                if (titlePref) {
                    subheading = database.getSubheading(bookIndex, chapterNumber, verseNumber);
                    if (subheading != null) {
                        title_item.setVisibility(View.VISIBLE);
                        title_item.setText(subheading);
                    } else {
                        title_item.setVisibility(View.GONE);
                    }
                } else {
                    title_item.setVisibility(View.GONE);
                }


                // Commentary needs the feature resource, the flag captured at creation and the
                // current showComments field all on. Every branch sets visibility, which recycled
                // rows need.
                boolean commentsEnabled = context.getResources().getString(R.string.tglorifEmbold).equals("1");
                if (commentsEnabled && withComments) {
                    xb_comment.setMovementMethod(ClickableMovementMethod.getInstance());//Make clickable
                    String commentText = database.getCommentary(bookIndex, chapterNumber, verseNumber);
                    if (commentText != null && showComments) {
                        xb_comment.setVisibility(View.VISIBLE);
                        xb_comment.setText(Html.fromHtml(commentText));
                    } else {
                        xb_comment.setVisibility(View.GONE);
                    }
                } else {
                    xb_comment.setVisibility(View.GONE);
                }

                if (context.getResources().getString(R.string.mnumberOxtqk).equals("1") && withNotes) {
                    String storedNote = database.getNoteText(bookIndex, chapterNumber, verseNumber);
                    // Only the text before the first "|" is shown: a stored note "ab|cd" displays
                    // "ab".
                    String noteText = (storedNote != null) ? storedNote.split("\\|")[0] : null;
                    if (noteText != null && showNotes) {
                        xb_notes.setVisibility(View.VISIBLE);
                        xb_notes.setText(noteText);
                    } else {
                        xb_notes.setVisibility(View.GONE);
                    }
                } else {
                    xb_notes.setVisibility(View.GONE);
                }

                // In a Daily entry (sourceValue 1) an unmarked highlighted verse gets inverted
                // colors. Otherwise a marked verse takes its mark color, with lighter details in
                // night mode (themeMode 2), an unmarked highlighted verse gets a fixed highlight
                // color, and other rows get backgroundColor.
                if (sourceValue == 1 && verseNumber == highlightedVerse && mark.equals("0")) {
                    row.setBackgroundColor(verseColor);
                    xb_text.setTextColor(backgroundColor);
                    xb_ver.setTextColor(highlightTextColor);
                    xb_menu.setColorFilter(highlightTextColor);
                    title_item.setTextColor(highlightTextColor);
                    xb_share.setColorFilter(context.getResources().getColor(R.color.wreturnsMales));
                } else {
                    row.setBackgroundColor(backgroundColor);
                    xb_text.setTextColor(textColor);
                    xb_ver.setTextColor(verseColor);
                    xb_menu.setColorFilter(verseColor);
                    title_item.setTextColor(underlineColor);
                    xb_share.setColorFilter(context.getResources().getColor(R.color.tpractMonumen));
                    // mark must parse as an int; settingsManager maps that code to the row color.
                    int code = Integer.parseInt(mark);
                    if (!mark.equals("0")) {
                        row.setBackgroundColor(settingsManager.getMarkColor(context, code));
                        if (themeMode == 2) {
                            title_item.setTextColor(context.getResources().getColor(R.color.ngottenXozr));
                            xb_share.setColorFilter(context.getResources().getColor(R.color.ahonoraPlenteo));
                            xb_menu.setColorFilter(context.getResources().getColor(R.color.ngottenXozr));
                            xb_ver.setTextColor(context.getResources().getColor(R.color.ngottenXozr));
                        }
                    } else if (verseNumber == highlightedVerse) {
                        row.setBackgroundColor(getResources().getColor(R.color.nwafbMagdiel));
                    } else {
                        row.setBackgroundColor(backgroundColor);
                    }
                }
                // bis "1" sets the verse text in italics; any other value resets it to normal,
                // which recycled rows need.
                if (bis.equals("1")) {
                    xb_text.setTypeface(null, Typeface.ITALIC);
                } else {
                    xb_text.setTypeface(null, Typeface.NORMAL);
                }


                // Numbers are hidden only when both the field and the captured flag are off; the
                // number then keeps a 10 dp width and stays invisible rather than gone.
                if (!showNumbers && !withNumbers) {
                    xb_ver.setWidth(settingsManager.dpToPx(context, 10.0F));
                    xb_ver.setVisibility(View.INVISIBLE);
                }

                // Tapping the note opens the note dialog for this verse id.
                xb_notes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteDialog.instance.openNote(context, verId, 0);
                        noteDialogOpened = true;
                    }

                });

                xb_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verseActivity.openContextMenu(v);
                    }

                });

                // The share icon shares to Facebook with the verse quote and this package's store
                // listing link, like the face item of the context menu.
                xb_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String msgText = settingsManager.buildShareMessage(context, "FB", bookNameStr, String.valueOf(chapterNumber), String.valueOf(verseNumber), verText);
                        logger.trackEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(msgText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + BitternContro.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + BitternContro.this.getPackageName()))
                                .build();

                        ShareDialog fbHelper = new ShareDialog(BitternContro.this);
                        fbHelper.show(content);
                    }

                });

                return row;
            }
        };
    }

    /**
     * Queries the provider's verse URI with no projection, the chapter number in the selection
     * argument and the book number in the sort-order argument; the provider must read them from
     * those positions.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri newUri = BibleContentProvider.getInstance().versesUri;
        return new CursorLoader(context, newUri, null,
                String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    /**
     * Hides the overlay first so a failed load does not leave the spinner up, then moves to the
     * first row and swaps the cursor into verseAdapter. Every restart of loader 112 ends here.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        cursor.moveToFirst();
        verseAdapter.swapCursor(cursor);
    }

    /**
     * Detaches the cursor the loader is dropping and closes it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Creates a new engine for each call, releasing the previous one, and speaks once it is ready.
     * Section 1 reads the chapter, section 2 reads the given verse, and any other value only
     * closes the progress dialog. The progress dialog is shown only while the screen is not
     * finishing.
     */
    private void startSpeech(final int section, final String textBody, final String verseNumber) {
        // A new dialog replaces the field on each call; its title depends on whether a verse
        // number was given.
        progress = new ProgressDialog(context);
        progress.setTitle((verseNumber != null && !verseNumber.equals("")) ?
                getResources().getString(R.string.kredeemEwzuv) : getResources().getString(R.string.mfootstoThistle));
        progress.setMessage(getResources().getString(R.string.omordeWarfare));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(true);
        if (verseActivity != null && !verseActivity.isFinishing()) {
            progress.show();
        }
        // Init TextToSpeech parameters
        SharedPreferences shrp = PreferenceManager.getDefaultSharedPreferences(this);
        audioLang = shrp.getString("pref_audio_lang", getString(R.string.tonlyZfakd));
        audioVoice = shrp.getString("pref_audio_voices", null);


        // Stored ints are tenths: speed 15 gives rate 1.5 and the default 0 gives 1.1; pitch 7
        // gives 0.7 and 0 gives 0.8.
        audioRate = shrp.getInt("pref_audio_speed", 0);
        audioPitch = shrp.getInt("pref_audio_voice", 0);
        audioRate = (audioRate == 0) ? 1.1 : ((float) audioRate) / 10f;
        audioPitch = (audioPitch == 0) ? 0.8 : ((float) audioPitch) / 10f;

        // Init TextToSpeech, after shutting down any engine the shared reference still holds
        stopSpeechAndReset();
        // The third constructor argument names the engine package; speaking only starts from
        // onInit, once the engine reports its status.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // if status is success we set speech parameters
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // The language preference is split on "_": "en_US" gives language en
                            // and country US, and a value without "_" gives an empty country.
                            String[] langParts = audioLang.split("_");
                            ttsRef.get().setLanguage(new Locale(langParts[0], langParts.length > 1 ? langParts[1] : ""));
                            ttsRef.get().setPitch((float) audioPitch);
                            ttsRef.get().setSpeechRate((float) audioRate);
                        }
                        // A saved voice is a ";"-separated record: name, locale as
                        // language_country, quality, latency, network flag and a braced feature
                        // list at index 5, such as "n;en_US;400;200;false;{a,b}". The braces are
                        // stripped and the features split on ",". "female" is tested before "male"
                        // because "female" contains "male".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && audioVoice != null && audioVoice.contains(";") && audioVoice.length() > 1) {
                            String[] arrVoices = audioVoice.split(";");//Separar los paquetes de Voces
                            if (arrVoices.length > 1) {
                                String[] finalLang = arrVoices[1].split("_");
                                String edited = arrVoices[5].substring(1, arrVoices[5].length() - 1);//Se quitan { }
                                String[] stringFeatures = edited.split(",");
                                Set<String> mySet = new HashSet<>(Arrays.asList(stringFeatures));

                                if (arrVoices[0].contains("female")) {
                                    mySet.add("female");
                                } else if (arrVoices[0].contains("male")) {
                                    mySet.add("male");
                                }
                                // Finalmente crear la Clase Voice
                                Voice loadVoice = new Voice(arrVoices[0], new Locale(finalLang[0], finalLang[1]), Integer.parseInt(arrVoices[2]),
                                        Integer.parseInt(arrVoices[3]), Boolean.parseBoolean(arrVoices[4]),
                                        mySet);
                                if (ttsRef != null && ttsRef.get() != null) {
                                    ttsRef.get().setVoice(loadVoice);
                                }
                            }
                        }
                        // The flag is set before speaking so speakChapter and speakVerse accept
                        // the call; section then picks what to read.
                        isTtsReady = true;
                        if (section == 1) {
                            speakChapter(verseAdapter.getCursor());
                        } else if (section == 2) {
                            speakVerse(textBody, verseNumber);
                        } else {
                            progress.dismiss();
                        }

                    } catch (NullPointerException e) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // Initialisation failure clears the ready flag, closes the dialog and shows
                    // the first message of a string array.
                    isTtsReady = false;
                    progress.dismiss();
                    Toast.makeText(verseActivity, getResources().getStringArray(R.array.mmysteriJacob)[0], Toast.LENGTH_LONG).show();
                }

            }
        }, "com.google.android.tts"));

        // The listener is set on the new engine right after construction and kept in ttsListener;
        // its start and range callbacks only close the progress dialog, which stays up until the
        // engine begins.
        if (ttsRef != null && ttsRef.get() != null) {
            //Overriding the OnUtteranceProgressListener
            ttsRef.get().setOnUtteranceProgressListener(ttsListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    progress.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progress.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progress.dismiss();
                    // onDone arrives off the main thread, so the sound icon is reset through a
                    // post to the list. Only finished chapter verses advance the counter, so it
                    // is the cursor position to resume from. A finished "Verse" utterance, or the
                    // last chapter verse, counts as the end, and the counter resets to 0.
                    if ((utteranceId.equals("Chapter") && ttsIndex + 1 == ttsQuantity) || (utteranceId.equals("Verse"))) {
                        verseList.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    xb_sound.setColorFilter(getResources().getColor(R.color.mhamanPerishe));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ttsIndex = 0; //Complete
                    } else if (utteranceId.equals("Chapter")) {
                        ttsIndex++;
                    }

                }

                // Any utterance error resets the counter and clears isTtsReady, so the next press
                // builds a new engine. Errors arrive off the main thread like onDone, so the toast
                // is shown on the UI thread.
                @Override
                public void onError(String utteranceId) {
                    ttsIndex = 0;
                    isTtsReady = false;
                    progress.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(verseActivity, getResources().getStringArray(R.array.mmysteriJacob)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }

    }

    /**
     * Queues the chapter on the shared engine: the book and chapter title with a 1000 ms pause
     * when starting from the top, then from position ttsIndex each verse's subheading (900 ms
     * pause) and text (800 ms pause). Header, Silence and Chapter ids let onDone count only
     * finished verses. With 10 verses and ttsIndex 4, the title is skipped and positions 4 to 9
     * are queued; a position past the end queues none. When not ready or searching it closes the
     * dialog and shows a message.
     */
    private void speakChapter(Cursor verses) {
        // Reads out entire chapter
        if (logger != null) {
            logger.trackEvent(context, "Chapter", "TTS", bookNameStr + " " + chapterNumber);
        }
        if (isTtsReady && !isSearching) {
            try {
                if (ttsRef == null || ttsRef.get() == null) {
                    return;
                }
                HashMap<String, String> params = utteranceParams("Chapter");
                HashMap<String, String> paramsHeader = utteranceParams("Header");
                HashMap<String, String> paramsSilence = utteranceParams("Silence");

                if (settingsManager.isAudioWarningNeeded(context)) {
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.qcouldRygdh)), "SHORT", 4);
                }
                xb_sound.setColorFilter(getResources().getColor(R.color.ahonoraPlenteo));

                if (ttsIndex == 0) {// Read book name and chapter
                    String textBody = bookNameStr + " " + chapterNumber;
                    ttsRef.get().speak(textBody, TextToSpeech.QUEUE_ADD, paramsHeader);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);
                }

                if (verses != null && !verses.isClosed()) {
                    // ttsQuantity is the full verse count, not the count left from ttsIndex,
                    // because onDone compares it with the absolute position.
                    ttsQuantity = verses.getCount();//number of verses
                    if (verses.moveToPosition(ttsIndex)) {
                        do {
                            // Subheadings are looked up by the verse number in numero, not by
                            // cursor position.
                            int xb_pos = Integer.parseInt(verses.getString(verses.getColumnIndexOrThrow("numero")));
                            String strSubtitle = database.getSubheading(bookIndex, chapterNumber, xb_pos);
                            if (strSubtitle != null && !strSubtitle.equals("")) {
                                ttsRef.get().speak(strSubtitle, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);
                            }
                            String verse = verses.getString(verses.getColumnIndexOrThrow("texto"));
                            if (verse != null && !verse.equals("")) {
                                ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
                                ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, paramsSilence);
                            }
                        } while (verses.moveToNext());
                    }
                    ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, params);
                }

            } catch (Resources.NotFoundException ignored) {
            }

        } else {
            progress.dismiss();
            Toast.makeText(verseActivity, getResources().getStringArray(R.array.mmysteriJacob)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Queues one verse: "book chapter verse" as a Header with a 1000 ms pause, the subheading if
     * any with a 900 ms pause, then the text under the Verse id, whose onDone resets the icon.
     * Verse 16 of chapter 3 of book X is announced as "X 3 16". number must be an int string for
     * the subheading lookup.
     */
    public void speakVerse(String verse, String number) {
        // Reads out selected verse
        if (isTtsReady && !isSearching && ttsRef != null && ttsRef.get() != null) {
            try {
                HashMap<String, String> params = utteranceParams("Verse");
                HashMap<String, String> paramsHeader = utteranceParams("Header");
                HashMap<String, String> paramsSilence = utteranceParams("Silence");

                if (settingsManager.isAudioWarningNeeded(context)) {
                    settingsManager.showSnackbar(context, verseRoot,
                            String.valueOf(getResources().getText(R.string.qcouldRygdh)), "SHORT", 4);
                }
                xb_sound.setColorFilter(getResources().getColor(R.color.ahonoraPlenteo));
                String textBody = bookNameStr + " " + chapterNumber + " " + number;

                ttsRef.get().speak(textBody, TextToSpeech.QUEUE_ADD, paramsHeader);
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);
                String strSubtitle = database.getSubheading(bookIndex, chapterNumber, Integer.parseInt(number));
                if (strSubtitle != null && !strSubtitle.equals("")) {
                    ttsRef.get().speak(strSubtitle, TextToSpeech.QUEUE_ADD, null);
                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);
                }
                ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
                ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, params);

            } catch (Resources.NotFoundException ignored) {
            }
        } else {
            progress.dismiss();
            Toast.makeText(verseActivity, getResources().getStringArray(R.array.mmysteriJacob)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the parameter map that carries an utterance id; onDone and onError receive that id
     * back.
     */
    private HashMap<String, String> utteranceParams(String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    /**
     * Stops the current speech but keeps the engine and isTtsReady, unlike stopSpeechAndReset.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Requests a Facebook native banner ad. Without permission for those ads, without network or
     * without a container it counts a step and moves to the Google native ad; on an error it
     * counts a step and does the same.
     */
    private void loadFacebookNative() {
        if (adAttempts > maxAdStage) {
            loadWebBanner();
            return;
        }
        if (!settingsManager.canShowFacebookAds(this) || !ViolencLevite.networkAvailable || nativeAdContainer == null) {
            advanceAdStage();
            loadAdmobNative();
            return;
        }
        // The ad is kept in fb_nativeAd so onAdLoaded can read it and onDestroy can destroy it.
        fb_nativeAd = new NativeBannerAd(context, getString(R.string.zbelieFearing));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                logger.trackEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                nativeAdContainer.removeView(fb_adView);
                advanceAdStage();
                loadAdmobNative();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed

                if (fb_nativeAd == null) {
                    logger.trackEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                    nativeAdContainer.removeView(fb_adView);
                    loadAdmobNative();
                    return;
                }

                // Unregister last ad
                fb_nativeAd.unregisterView();

                // Add the Ad view into the ad container.
                nativeAdLayout = findViewById(R.id.vcontraFamily);
                // The ad view is inflated only when the layout has the native ad container;
                // otherwise the loaded ad stays unshown.
                if (nativeAdLayout != null) {
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(BitternContro.this);
                    fb_adView = (LinearLayout) inflater.inflate(R.layout.backwar_houses, nativeAdLayout, false);
                }

                if (fb_adView == null || nativeAdLayout == null) {
                    return;
                }
                nativeAdLayout.addView(fb_adView);

                // Create native UI using the ad metadata.
                MediaView nativeAdIcon = fb_adView.findViewById(R.id.cstrikDanger);
                TextView nativeAdTitle = fb_adView.findViewById(R.id.jarmiePracti);
                TextView nativeAdBody = fb_adView.findViewById(R.id.dreheaKbymq);
                Button nativeAdCallToAction = fb_adView.findViewById(R.id.nfearedPartake);

                // Set the Text.
                nativeAdTitle.setText(fb_nativeAd.getAdvertiserName());
                nativeAdBody.setText(fb_nativeAd.getAdBodyText());
                nativeAdCallToAction.setText(fb_nativeAd.getAdCallToAction());

                // Add the AdOptionsView
                LinearLayout adChoicesContainer = findViewById(R.id.zproseGalilea);
                // The ad choices icon is a single 14 dp icon in the shared tint, and it replaces
                // whatever its container held.
                AdOptionsView adOptionsView = new AdOptionsView(BitternContro.this, fb_nativeAd, nativeAdLayout);
                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.mhamanPerishe));
                adOptionsView.setSingleIcon(true);
                adOptionsView.setIconSizeDp(14);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Register the ad views to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                // Icon, title, body and call-to-action all take clicks, and the icon is also
                // passed as the ad's icon view.
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdCallToAction);
                fb_nativeAd.registerViewForInteraction(fb_adView, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                logger.trackEvent(context, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // load the ad
        fb_nativeAd.loadAd(
                fb_nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

}
