/*
 * Shows the home screen: a grid of book names loaded through a CursorLoader from one of three
 * BibleContentProvider URIs, chosen by three tabs or by swiping across the grid. The current URI
 * lives in currentUri. selectTab sets it and restyles the tabs, and each tab tap saves the tab
 * key, calls selectTab and restarts loader 112, so onCreateLoader reads the new URI and
 * onLoadFinished swaps the cursor into the adapter. Tapping a book stores it as lastBook and opens
 * ChaptersActivity; lastBook later drives the delayed scroll in scrollToPosition. onCreate also
 * counts launches to time rating dialogs and a one-time alarm, and onResume turns a pending
 * ExtraData value into a single launch of another screen.
 */
package bible.free.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import bible.free.download.activities.ChaptersActivity;
import bible.free.download.activities.HighlightsActivity;
import bible.free.download.robesmouke.BitternContro;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.JordaReveale;
import bible.free.download.robesmouke.StreetsPrinces;
import bible.free.download.tools.BibleContentProvider;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Acts as the loader callback for the books cursor and as the EasyPermissions receiver.
 * settingsManager, prefs, context and logger, used throughout, come from BaseActivity.
 */
public class ClothiGather extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * Each grid cell shows the cursor's "nombre" column in the view with this id. The two arrays
     * are matched by index, so they must stay the same length.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViewIds = {R.id.pfoundeThunder};
    /**
     * Read from a string resource in onCreate. Below 30 it hides the top menu, and selectTab uses
     * it as the offset that turns lastBook into a position on the old or new tab. It is public and
     * static, so other classes see the last value set.
     */
    public static int pageSize;
    private String extraData;
    private AppCompatActivity activity;
    private SimpleCursorAdapter cursorAdapter;
    private Filter cursorFilter;
    private Dialog exitDialog;
    private TextView selectedBookView;
    private Dialog promoDialog;
    private Dialog toolDialog;
    private TextView actionBarTitle;
    private TextView booksNewTab;
    private TextView booksOldTab;
    private TextView booksTab;
    private GridView gridView;
    /**
     * Holds only the most recently posted scroll from scrollToPosition; onPause and onDestroy
     * remove it from the grid's queue.
     */
    private Runnable pendingScroll;
    /**
     * The books URI the loader queries. selectTab sets it, and navigatePage compares it by
     * reference.
     */
    private Uri currentUri;
    /**
     * Where the activity was started from, taken from the "kalmonZqnd" extra. "nulo" marks no
     * source, so the equals checks in onCreate never meet null.
     */
    private String launchSource = "nulo";
    private int fontSize;
    /**
     * Provider id of the last book opened, or 0 when none; a value of 0 or less makes the posted
     * scroll do nothing.
     */
    private int lastBook;
    /**
     * Passed straight to AppCompatDelegate, where 1 is MODE_NIGHT_NO and 2 is MODE_NIGHT_YES.
     */
    private int modType;
    /**
     * One editor over prefs, created in onCreate and reused by the tab and book listeners; each of
     * those uses ends in apply().
     */
    private SharedPreferences.Editor editor;

    /**
     * Builds the rationale dialog that EasyPermissions shows around the request for perm. reqId
     * comes back through onRequestPermissionsResult to the two callbacks below.
     */
    private PermissionRequest buildPermissionRequest(int reqId, String perm) {
        PermissionRequest.Builder builder = new PermissionRequest.Builder(this, reqId, perm)
                .setRationale(context.getString(R.string.awhoeverAnythin))
                .setPositiveButtonText(context.getString(R.string.qfloodQyfo))
                .setTheme(R.style.tcwsudEnlar);

        return builder.build();
    }

    @Override
    public void onPermissionsGranted(int reqId, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int reqId, List<String> perms) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Called by LoaderManager on initLoader and on each restartLoader. It falls back to all
        // books when no tab has set currentUri yet. No projection, selection or sort order is
        // passed, so the provider's defaults decide the columns and their order.
        if (currentUri == null)
            currentUri = BibleContentProvider.getInstance().booksUri;
        return new CursorLoader(activity, currentUri, null, null, null, null);
    }

    /**
     * Called by the grid's swipe listener. performClick runs the target tab's own click listener,
     * so the saved tab, the highlight, the scroll and the reload all happen exactly as for a tap.
     */
    public void navigatePage(String strFilter) {

        switch (strFilter) {
            case "prev":
                // Uris are compared by reference, which matches only because selectTab assigns
                // currentUri from these same BibleContentProvider fields. "next" cycles all books, old, new
                // and back to all; "prev" runs the other way. If currentUri is none of them, or
                // strFilter is any other string, nothing happens.
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    booksNewTab.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
                    booksTab.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
                    booksOldTab.performClick();
                }
                break;
            case "next":
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    booksOldTab.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
                    booksNewTab.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
                    booksTab.performClick();
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the old one without closing it, because the CursorLoader closes
        // the cursors it delivered. A null or closed cursor is not handed to the adapter, and the
        // grid keeps its previous rows.
        if (data != null && !data .isClosed())
            cursorAdapter.swapCursor(data);
    }

    @Override
    public void onBackPressed() {

        exitDialog = new Dialog(this, R.style.tcwsudEnlar);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so the system back key or a touch outside dismisses it like No.
        exitDialog.setCancelable(true);

        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.letter_leopard, null);
        Button yesBut = view.findViewById(R.id.yes);
        Button moreBut = view.findViewById(R.id.more);
        Button noBut = view.findViewById(R.id.no);
        ImageView closeBut = view.findViewById(R.id.ywaferIslands);

        exitDialog.setContentView(view);

        // activity is set in onCreate; the dialog is not shown while the activity is already
        // finishing. The listeners below are attached after show(), which is enough because clicks
        // arrive only later.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }

        yesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                settingsManager.setAppActive(getApplicationContext(), false);
                //Exit the app
                finishAffinity();
            }
        });

        moreBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                logger.logEvent(context, "Exit menu", "Button", "More");

                // Opens the bpossesDepar string resource as a URI with ACTION_VIEW before leaving;
                // the More apps menu item opens the same target.
                Intent inBrowser = new Intent(Intent.ACTION_VIEW);
                inBrowser.setData(Uri.parse(getString(R.string.bpossesDepar)));
                startActivity(inBrowser);

                settingsManager.setAppActive(getApplicationContext(), false);
                //Exit the app
                finishAffinity();
            }
        });

        noBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        closeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.statut_jeshu);

        // The same instance, kept as the context for the loader, the back-dialog check and
        // recreate().
        activity = ClothiGather.this;

        settingsManager.setupWindow(context, getWindow());

        booksTab = findViewById(R.id.xrulesPtqd);
        booksOldTab = findViewById(R.id.capostleResidue);
        booksNewTab = findViewById(R.id.dbesidesEnlarge);

        LinearLayout topMenu = findViewById(R.id.xamaleOrdin);
        // parseInt needs the resource to be a plain integer. A value of 20 hides the top menu; 30
        // or more leaves it shown.
        pageSize = Integer.parseInt(context.getString(R.string.unorthwaBlotted));
        if (pageSize < 30) {
            topMenu.setVisibility(View.GONE);
        }

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // These reads restore the state of the last session from the inherited prefs: font size,
        // last book, last tab, launch counters, night mode and any pending ExtraData.
        ViolencLevite.versionName = prefs.getString("fgarrisoFoolis", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.bfiveQjzde)));
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "xrulesPtqd");
        int rateMeNow, rateMeTool, numRun;
        int isAlarm;
        numRun = prefs.getInt("numRun", 0);
        isAlarm = prefs.getInt("isAlarm", 0);
        rateMeNow = prefs.getInt("rateMeNow", 0);
        rateMeTool = prefs.getInt("rateMeTool", 0);
        modType = prefs.getInt("modType", 1);
        // Read before setDefaultValues below, so on a first run with nothing stored the
        // settingsManager default time is used.
        String verStr = defaultPrefs.getString("verTime", settingsManager.getDefaultVerseTime());
        extraData = prefs.getString("ExtraData", "");

        // The three current permission states are copied into default preferences on every
        // creation, so the stored flags follow the live state. Overlay counts as missing below API
        // 23.
        boolean permLocation = (EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION));
        boolean permState = (EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE));
        boolean permOverlay = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));

        defaultPrefs.edit().putBoolean("pref_perm_location", permLocation).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", permState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", permOverlay).apply();

        // With readAgain false, the pref.xml defaults are written only the first time and never
        // overwrite values already stored.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        editor = prefs.edit();

        // Applied before any view is set up. The stored modType defaults to 1, which is light
        // mode.
        AppCompatDelegate.setDefaultNightMode(modType);

        //Capture additional parameters
        Bundle extras = getIntent().getExtras();
        // getString returns null when the extra is absent; the next check turns that into "nulo".
        if (extras != null && !extras.isEmpty()) {
            launchSource = extras.getString("kalmonZqnd");
        }
        if (launchSource == null || launchSource.isEmpty()) {
            launchSource = "nulo";
        }

        // Track the screen view
        if (logger != null) {
            logger.logScreen(this, "Home");
        }

        // Only launches from the splash or intro screen are counted, so returning to this screen
        // from inside the app does not advance numRun.
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")){

            // Increment the launch counter
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            // The daily verse's alarm is set once, on the first counted launch.
            if (isAlarm == 0 && getResources().getString(R.string.notification).equals("1")) {
                settingsManager.setAlarm(1, verStr, context, "day", "AgainstDeserting", 1, "verTime");
                // Once isAlarm is 1, later counted launches skip this block even if the
                // notification resource changes.
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            if (settingsManager.shouldShowAlert(context)) {
                settingsManager.showAlert(context);
            }

            //Show alert or not
            if (rateMeTool == 0) {
                // Until rateMeTool is nonzero, the tool dialog appears on every even launch from 2
                // on: numRun 4 shows it and numRun 5 does not.
                if (numRun >= 2 && (numRun % 2 == 0)) {
                    toolDialog = settingsManager.showRateDialog(context, "tool");
                }
            }
            if (rateMeNow == 0) {
                // The rate-now dialog follows a fixed list of launch numbers. numRun 11 shows it
                // when canShowRateNow agrees; numRun 12 never does.
                if (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15
                        || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) {
                    if (settingsManager.canShowRateNow(context) && launchSource != null && logger != null) {
                        promoDialog = settingsManager.showRateNowDialog(context, activity);
                    }
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is a custom view inflated without a parent. It replaces the default title
            // text and is the view clicked for the rate dialog below.
            @SuppressLint("InflateParams") View customActionBarView = LayoutInflater.from(this).inflate(
                    R.layout.drive_blesse, null);
            actionBarTitle = customActionBarView.findViewById(R.id.vpreparSamuel);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);

            actionBarTitle.setText(getResources().getString(R.string.nsheepfAmorite));
        }

        // The grid must be found before selectTab, which runs next and sets currentUri before
        // initLoader, so the first load already uses the saved tab.
        gridView = findViewById(R.id.mreubenLearned);

        gridView.setTextFilterEnabled(true);
        // Single choice mode lets the view.setSelected call in the click handler mark one book at
        // a time.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        //Get the lastTab
        selectTab(lastTab, gridView);

        // Prepare the loader.
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // The adapter starts with no cursor; the first one arrives in onLoadFinished.
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter register a content observer on each
        // cursor it is given.
        cursorAdapter = new SimpleCursorAdapter(context, R.layout.judgm_absalom, null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };

        gridView.setAdapter(cursorAdapter);

        // The three tab listeners differ only in their key. Each saves the key as lastTab,
        // restyles through selectTab and restarts loader 112, so onCreateLoader reads the
        // currentUri just set.
        booksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsManager.lockView(gridView, 1000);

                editor.putString("lastTab", "xrulesPtqd").apply();

                selectTab("xrulesPtqd", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, ClothiGather.this);
            }
        });

        booksOldTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsManager.lockView(gridView, 1000);

                editor.putString("lastTab", "capostleResidue").apply();

                selectTab("capostleResidue", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, ClothiGather.this);
            }
        });

        booksNewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsManager.lockView(gridView, 1000);

                editor.putString("lastTab", "dbesidesEnlarge").apply();

                selectTab("dbesidesEnlarge", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, ClothiGather.this);
            }
        });

        // Handle select book in list view
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // The id argument will be the book ID; CursorAdapter gives us this for free
                selectedBookView = view.findViewById(R.id.pfoundeThunder);
                // The name is taken from the tapped cell's text rather than from the cursor row.
                String bookName = selectedBookView.getText().toString();
                // Narrowed from the adapter's long item id to the int that the extras and prefs
                // carry.
                int book = (int) id;

                //Save last book read
                editor.putInt("lastBook", book);
                editor.apply();
                // Updating the field as well keeps the next selectTab scroll in step without
                // rereading prefs.
                lastBook = book;

                view.setSelected(true);

                // Create an explicit Intent to send to Android
                Intent viewResourceIntent = new Intent(ClothiGather.this, ChaptersActivity.class);

                // Stash the selected book in the intent
                viewResourceIntent.putExtra("Book", book);
                viewResourceIntent.putExtra("BookName", bookName);
                // Tells ChaptersActivity it was opened from this screen.
                viewResourceIntent.putExtra("kalmonZqnd", "Main");

                // Send the intent to the Android OS
                startActivity(viewResourceIntent);
            }
        });

        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                logger.logEvent(context, "Home title", "Click", "Play");

                promoDialog = settingsManager.showRateNowDialog(context, ClothiGather.this);

            }
        });

        // Swipes over the grid step through the tabs in navigatePage's cycle.
        gridView.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onSwipePrevious() {
                navigatePage("prev");
            }

            @Override
            public void onSwipeNext() {
                navigatePage("next");
            }
        });

        //To get settings values
        settingsManager.loadSettings(ViolencLevite.getAppContext());

        // Handle the permissions for notifications for Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip
            // the request. The request uses code 20.
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionRequest permReq = buildPermissionRequest(20, Manifest.permission.POST_NOTIFICATIONS);
                EasyPermissions.requestPermissions(permReq);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.forsake_baskets, menu);

        MenuItem itemNight = menu.findItem(R.id.menu_night);

        MenuItem itemStore = menu.findItem(R.id.menu_store);
        MenuItem itemVideo = menu.findItem(R.id.menu_video);

        // The store and video items stay visible only when settingsManager reports the matching
        // feature enabled.
        if (!settingsManager.isFeatureEnabled(context, "str")) {
            itemStore.setVisible(false);
        }

        if (!settingsManager.isFeatureEnabled(context, "vid")) {
            itemVideo.setVisible(false);
        }

        // In night mode the night item shows the other title, matching the toggle in
        // onOptionsItemSelected.
        if (modType == 2) {
            itemNight.setTitle(getResources().getString(R.string.twatchedPetitio));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The method then releases what the screen holds. It detaches the adapter, drops its
        // cursor, dismisses the three dialogs and removes the pending scroll. Last, it writes an
        // empty ExtraData into the BiblePreferences file.
        settingsManager.setForeground(this, false);

        extraData = null;
        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (cursorFilter != null) {
            cursorFilter = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if (gridView != null && pendingScroll != null) {
            gridView.removeCallbacks(pendingScroll);
        }

        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE |
                        Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("ExtraData", "")
                .apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        int itemId = item.getItemId();

        // Every branch falls through to return true, as do ids that match no branch, so each menu
        // event counts as handled.
        if (itemId == R.id.menu_fav) {
            if (logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Favorites");
            }

            //Start activity Favorites
            intent = new Intent(ClothiGather.this, FavoritesActivity.class);
            startActivity(intent);

        } else if (itemId == R.id.menu_notes) {
            if (logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Notes");
            }

            //Start activity Notes
            intent = new Intent(ClothiGather.this, JordaReveale.class);
            startActivity(intent);

        } else if (itemId == R.id.menu_high) {
            if (logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Marked");
            }

            //Start activity Marked
            intent = new Intent(ClothiGather.this, HighlightsActivity.class);
            startActivity(intent);

        } else if (itemId == R.id.menu_daily) {
            if (logger != null) {
                logger.logEvent(context, "Chapter menu", "Click", "Daily");
            }

            //Get the saved daily verse
            ArrayList<String> versiculo = settingsManager.getSavedVerse(context, "dailyVerse");
            // The saved verse list is read by fixed positions: 0 chapter count, 1 text, 2 book, 3
            // book name, 4 verse, 5 chapter, 7 background. Position 6 is not read. An empty list
            // falls back to the random verse screen.
            if (versiculo.size() > 0) {
                int book;
                int chap;
                int chapQuant;
                int bckId;
                String bookName;
                String text;
                String vers;

                chapQuant = Integer.parseInt(versiculo.get(0));
                text = versiculo.get(1);
                book = Integer.parseInt(versiculo.get(2));
                bookName = versiculo.get(3);
                vers = versiculo.get(4);
                chap = Integer.parseInt(versiculo.get(5));
                bckId = Integer.parseInt(versiculo.get(7));

                settingsManager.openDailyVerse(context, "Main", chapQuant, text, bookName, vers, chap, book, bckId);

            } else {

                //Start activity StreetsPrinces (random verses)
                intent = new Intent(ClothiGather.this, StreetsPrinces.class);
                intent.putExtra("kalmonZqnd", "Random");
                startActivity(intent);
            }

        } else if (itemId == R.id.menu_random) {
            if (logger != null) {
                logger.logEvent(context, "Chapter menu", "Click", "Random");
            }

            //Start activity StreetsPrinces (random verses)
            intent = new Intent(ClothiGather.this, StreetsPrinces.class);
            intent.putExtra("kalmonZqnd", "Random");
            startActivity(intent);

        } else if (itemId == R.id.menu_night) {
            //Toggle night mode
            if(logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Night");
            }

            // Any modType other than 1 switches to day mode, and only 1 switches to night: 2
            // becomes 1 and 1 becomes 2.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            // Saved before recreate(), because onCreate reads modType back from prefs and applies
            // it again.
            prefs.edit().putInt("modType", modType).apply();

            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }

        } else if (itemId == R.id.menu_rateus) {
            if(logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Rate Us");
            }

            settingsManager.rateApp(context);

        } else if (itemId == R.id.menu_more) {
            //Open the more apps link
            if (logger != null) {
                logger.logEvent(context, "Home menu", "Click", "More apps");
            }

            Intent inBrowser = new Intent(Intent.ACTION_VIEW);
            inBrowser.setData(Uri.parse(getResources().getString(R.string.bpossesDepar)));
            startActivity(inBrowser);

        } else if (itemId == R.id.menu_feedback) {
            //Start activity with feedback email
            if (logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Feedback");
            }

            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.gdoorZfkio)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xithamaThirtyf) +
                    ": " + getPackageName());
            //need this to prompts email client only
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, getResources().getString(R.string.vredisJabesh)));

        } else if (itemId == R.id.menu_settings) {
            //Start activity Settings
            if(logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Settings");
            }

            intent = new Intent(ClothiGather.this, SettingsActivity.class);
            startActivity(intent);

        } else if (itemId == R.id.menu_ads) {
            //Start activity Purchase to remove Ads
            if(logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Remove ads");
            }

            //Check if both skus are ready
            String skuRem = getResources().getString(R.string.psustaiThirtys);
            String ammRem = getResources().getString(R.string.qpriceVessel);
            // If either the product string or the price string is empty, the screen is not opened
            // and the item still counts as handled.
            if (skuRem.equals("") || ammRem.equals("")) {
                return true;
            }

            //Start activity Remove Ads
            intent = new Intent(ClothiGather.this, FgtkxSpeakin.class);
            startActivity(intent);

        } else if (itemId == R.id.menu_share) {
            //Share the app link
            if(logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Share app");
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wcollecOffsp));
            // Appends the store link, built from this app's package name, to the share text.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sbullsYbgks) +
                    "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.vreadiRejoici)));

        } else if (itemId == R.id.menu_store) {
            if(logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Store");
            }

            settingsManager.openFeature(context, "str");

        } else if (itemId == R.id.menu_video) {
            if(logger != null) {
                logger.logEvent(context, "Home menu", "Click", "Video");
            }

            settingsManager.openFeature(context, "vid");

        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A scroll posted less than 500 ms ago is dropped when the screen pauses.
        if (gridView != null && pendingScroll != null) {
            gridView.removeCallbacks(pendingScroll);
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqId, String[] perms, int[] res) {
        super.onRequestPermissionsResult(reqId, perms, res);
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity with the same reqId.
        EasyPermissions.onRequestPermissionsResult(reqId, perms, res, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = null;

        // finish() does not end this method, so the font scale and the ExtraData handling below
        // still run.
        if (settingsManager.shouldFinish(this)) {
            finish();
        }

        // The scale puts fontSize's decimal digits after "1.". fontSize 5 gives "1.5f", parsed as
        // 1.5, and fontSize 12 gives 1.12. Float.parseFloat accepts the trailing f.
        String strFont = "1." + fontSize + "f";
        settingsManager.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(strFont));

        // ExtraData names a screen to open once on resume. Known values pick the target; any other
        // value leaves intent null, so nothing starts and the value stays stored.
        if (extraData != null && !extraData.equals("")) {

            switch (extraData) {
                case "Daily": {

                    intent = new Intent(context, StreetsPrinces.class);
                    //Check if we have a daily verse
                    ArrayList<String> dailyVerse = settingsManager.getSavedVerse(context, "dailyVerse");
                    // Without a saved daily verse, the verse screen still opens, only without the
                    // verse extras.
                    if (dailyVerse.size() > 0) {

                        //Start StreetsPrinces
                        int book;
                        int chap;
                        int chapQuant;
                        int imgBg;
                        String bookName;
                        String text;
                        int vers;
                        chapQuant = Integer.parseInt(dailyVerse.get(0));
                        text = dailyVerse.get(1);
                        book = Integer.parseInt(dailyVerse.get(2));
                        bookName = dailyVerse.get(3);
                        vers = Integer.parseInt(dailyVerse.get(4));
                        chap = Integer.parseInt(dailyVerse.get(5));
                        imgBg = Integer.parseInt(dailyVerse.get(7));

                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", text);
                        intent.putExtra("b_name", bookName);
                        intent.putExtra("v_number", vers);
                        intent.putExtra("c_number", chap);
                        intent.putExtra("b_id", book);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("kalmonZqnd", "Daily");

                    }
                    break;
                }

                case "Remember": {

                    intent = new Intent(context, BitternContro.class);
                    // Reads the same positions as the daily verse list but skips the text and the
                    // background.
                    ArrayList<String> rememberVerse = settingsManager.getSavedVerse(context, "rememberVerse");
                    if (rememberVerse.size() > 0) {

                        //Start BitternContro
                        int book;
                        int chap;
                        int vers;
                        int chapQuant;
                        String bookName;
                        chapQuant = Integer.parseInt(rememberVerse.get(0));
                        book = Integer.parseInt(rememberVerse.get(2));
                        bookName = rememberVerse.get(3);
                        chap = Integer.parseInt(rememberVerse.get(5));
                        vers = Integer.parseInt(rememberVerse.get(4));

                        intent.putExtra("Book", book);
                        intent.putExtra("Chap", chap);
                        intent.putExtra("Ver", vers);
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("Daily", 0);
                        intent.putExtra("kalmonZqnd", "Remember");
                    }
                    break;
                }

                case "Random":
                    intent = new Intent(context, StreetsPrinces.class);
                    break;

                case "Favorites":
                    intent = new Intent(context, FavoritesActivity.class);
                    break;

                case "Notes":
                    intent = new Intent(context, JordaReveale.class);
                    break;

                case "Settings":
                    intent = new Intent(context, SettingsActivity.class);
                    break;
            }

            if (intent != null) {

                // The field and the stored value are both cleared before starting, so the same
                // ExtraData does not open the screen again on the next resume.
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }

    }

    @Override
    public void onStart() {

        super.onStart();

        // The activity is about to become visible.
        if (settingsManager.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
    }

    /**
     * After 500 ms, selects position lastBook - 1 and smooth-scrolls over 120 ms so that position
     * lastBook - 2 sits at the top. For example, lastBook 10 selects 9 and scrolls to 8, while 0
     * or less does nothing. The runnable is stored in pendingScroll so it can be removed later.
     */
    public void scrollToPosition (GridView gridView, int lastBook) {
        if (gridView != null) {
            gridView.postDelayed(pendingScroll = new Runnable() {
                public void run() {
                    if (lastBook > 0) {
                        gridView.setSelection(lastBook - 1);
                        gridView.smoothScrollToPositionFromTop(lastBook - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    /**
     * Highlights the tab for the given key, points currentUri at its URI and posts a scroll to
     * lastBook mapped into that tab. An unknown key falls to the all-books branch. No reload
     * happens here; the callers init or restart loader 112 afterwards.
     */
    public void selectTab(String strLastTab, GridView gridView) {

        switch (strLastTab) {
            case "capostleResidue":

                booksOldTab.setBackgroundResource(R.drawable.right_sorrows);

                booksNewTab.setBackgroundResource(0);
                booksTab.setBackgroundResource(0);

                booksTab.setTextColor(Color.WHITE);
                booksNewTab.setTextColor(Color.WHITE);
                booksOldTab.setTextColor(getResources().getColor(R.color.ngottenXozr));

                currentUri = BibleContentProvider.getInstance().booksOldUri;

                // On the old tab, positions match lastBook directly. A book past pageSize lies on
                // the new tab, so 0 is passed and nothing scrolls. With pageSize 30, lastBook 12
                // scrolls to book 12 and lastBook 40 does not scroll.
                if (lastBook > pageSize) {
                    scrollToPosition(gridView, 0);
                } else {
                    scrollToPosition(gridView, lastBook);
                }

                break;

            case "dbesidesEnlarge":

                booksNewTab.setBackgroundResource(R.drawable.right_sorrows);

                booksTab.setBackgroundResource(0);
                booksOldTab.setBackgroundResource(0);

                booksTab.setTextColor(Color.WHITE);
                booksNewTab.setTextColor(getResources().getColor(R.color.ngottenXozr));
                booksOldTab.setTextColor(Color.WHITE);

                currentUri = BibleContentProvider.getInstance().booksNewUri;

                // On the new tab, lastBook is shifted down by pageSize: with pageSize 30, lastBook
                // 40 becomes 10. A book below pageSize, or equal to it, yields 0 and no scroll.
                if (lastBook < pageSize) {
                    scrollToPosition(gridView, 0);
                } else {
                    scrollToPosition(gridView, (lastBook - pageSize));
                }
                break;

            default:

                booksTab.setBackgroundResource(R.drawable.right_sorrows);

                booksNewTab.setBackgroundResource(0);
                booksOldTab.setBackgroundResource(0);

                booksTab.setTextColor(getResources().getColor(R.color.ngottenXozr));
                booksNewTab.setTextColor(Color.WHITE);
                booksOldTab.setTextColor(Color.WHITE);

                currentUri = BibleContentProvider.getInstance().booksUri;

                // The all-books tab uses lastBook unchanged.
                scrollToPosition(gridView, lastBook);

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clear the Cursor we were using with another call to the swapCursor()
        if (cursorAdapter != null) {
            // Called when the loader is reset. The adapter lets go of its cursor, and the cursor
            // it returns is closed here.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
