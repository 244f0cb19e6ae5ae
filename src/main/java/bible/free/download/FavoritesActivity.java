/*
 * Shows the user's bookmarked verses in a list fed by a CursorLoader on the content provider's
 * favorites URI. Each verse can be opened, marked with a color, bookmarked or unbookmarked, given
 * a note, copied or shared. onCreate builds the screen, opens the database and starts loader 112,
 * and onLoadFinished hands the cursor to VerseCursorAdapter, whose getView turns raw column values
 * into localized, colored rows. Picking a mark color is split in two: showColorSheet saves the
 * verse id and row position in SharedPreferences, and onColorClick reads them back. Each change to
 * stored marks or bookmarks restarts loader 112 so the list queries the provider again.
 */
package bible.free.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.free.download.tools.BibleContentProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import database.AnalyticsTracker;
import database.AppHelper;
import database.BibleDatabase;

/**
 * The activity is its own loader callback. Loader id 112 is the only id used, and every initLoader
 * and restartLoader call here refers to it.
 */
public class FavoritesActivity
        extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Post-processes each row after SimpleCursorAdapter has copied the raw column values into it.
     * getView reads those raw values back from the views, then replaces them with display text.
     */
    private class VerseCursorAdapter extends SimpleCursorAdapter {

        /**
         * onCreate passes flags 0, so no content observer is registered. The list refreshes only
         * when loader 112 is restarted.
         */
        VerseCursorAdapter(
                final Context context,
                final int layout,
                final Cursor c,
                final String[] from,
                final int[] to,
                final int flags) {

            super(context, layout, c, from, to, flags);

        }

        @Override
        public View getView(
                final int position,
                final View convertView,
                final ViewGroup parent) {

            // super.getView binds the cursor row for this position, so the views hold fresh column
            // values even when convertView is a recycled row.
            final View view = super.getView(position, convertView, parent);
            
            // These lookups write into activity fields, so the fields always hold the views of the
            // row most recently built.
            verseIdView = view.findViewById(R.id.ver_id);
            verseText = view.findViewById(R.id.ver_texto);
            verseNumView = view.findViewById(R.id.ver_num);
            markView = view.findViewById(R.id.ver_mark);
            chapterView = view.findViewById(R.id.ver_chap);
            bookNameView = view.findViewById(R.id.ver_book);
            bookIdView = view.findViewById(R.id.book_id);

            final ImageView verOptions = view.findViewById(R.id.ver_menu);

            final int bookId = Integer.parseInt(bookNameView.getText().toString());

            final String bookName = verseStore.getBookNameById(bookId);
            final String chapter = chapterView.getText().toString();

            // Both the book name and the verse text pass through localizeText for the current
            // language before display.
            final String newBookName = appHelper.localizeText(bookName, language);
            final String newVerseText = appHelper.localizeText(verseText.getText().toString(), language);

            final String marked = String.valueOf(markView.getText());

            // Copies the numeric book id into book_id before ver_book is overwritten. The row
            // click handler reads the id from book_id.
            bookIdView.setText(bookNameView.getText().toString());
            // Verse text is rendered as HTML, so markup stored in the text is formatted rather
            // than shown literally.
            verseText.setText(Html.fromHtml(newVerseText));
            bookNameView.setText(newBookName);
            // A chapter of "3" is shown as "3:". The click handler strips it back to digits, and
            // the share text relies on the colon to form "Book 3:16".
            chapterView.setText(chapter + ":");

            final int thisMark = Integer.parseInt(marked);

            // A stored mark 1..10 is a mark code of the newer screens. Any other non-zero value is
            // an ARGB color int, because onColorClick stores resource colors through markVerse.
            // Colors are often negative, and parseInt accepts them.
            final int findMark = appHelper.getMarkColor(appContext, thisMark);

            // The background is set on every call, because a recycled row would otherwise keep the
            // previous verse's color. A mark of "0" means unmarked and gets whiteColor.
            if (marked.equals("0")) {
                view.setBackgroundColor(whiteColor);
            } else {
                view.setBackgroundColor(findMark);
            }

            // Fontsize Ajustment

            verseTextSize = (verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
            refTextSize = (bookNameView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
            // A stored fontSize of 0 keeps the layout's sizes. For example, a value of 18 gives
            // verse text 18sp and book, chapter and verse number 20sp.
            if (fontSize > 0) {
                bookNameView.setTextSize(fontSize + 2);
                chapterView.setTextSize(fontSize + 2);
                verseNumView.setTextSize(fontSize + 2);
                verseText.setTextSize(fontSize);
            }
            
            // Tapping a row opens the verse in its chapter. Each value is read from the tapped
            // row's own views, not from the shared fields, which may point at another row.
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(final View v) {
                    
                    final TextView mVerseNum = v.findViewById(R.id.ver_num);
                    final TextView mBook = v.findViewById(R.id.ver_book);
                    final TextView mChapter = v.findViewById(R.id.ver_chap);
                    final TextView mBookId = v.findViewById(R.id.book_id);     
                    
                    final String bookClick  = mBook.getText().toString();
                    final String stringChapter = mChapter.getText().toString();
                    // The chapter view shows text such as "3:", so extractDigits is used to get
                    // back the plain number before parsing.
                    final String numChapter = appHelper.extractDigits(stringChapter);
                    final int numChapSum = Integer.parseInt(numChapter);
                    
                    final int bookClickId = Integer.parseInt(mBookId.getText().toString());
                    // The chapter count is looked up by the numeric id kept in book_id, not by the
                    // localized name shown in ver_book.
                    final int booksChap = verseStore.getChapterCount(bookClickId);                    
                    
                    final int verseNum = Integer.parseInt(mVerseNum.getText().toString());
                    
                    appHelper.openChapter(
                            appContext, 
                            bookClick, 
                            numChapSum, 
                            bookClickId, 
                            verseNum, 
                            booksChap, 
                            0
                            );
                    
                }
            });

            // The row's menu button opens the activity's context menu from that button.
            verOptions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View verOptions) {

                    openContextMenu(verOptions);

                }
            });

            return view;
        }
    }
    
    /**
     * Set to the activity itself in onCreate. It is the Context passed to every AppHelper call.
     */
    public Context appContext;
    private TextView verseText;
    private TextView verseNumView;
    private TextView bookIdView;
    private TextView chapterView;
    private TextView bookNameView;
    private TextView verseIdView;

    /**
     * Created in onCreate with no cursor. onLoadFinished and onLoaderReset swap cursors in and
     * out.
     */
    private VerseCursorAdapter versesAdapter;
    private SharedPreferences prefs;
    private ListView versesList;
    private String language;
    private TextView markView;

    /**
     * The color of an unmarked row. onCreateContextMenu compares row backgrounds against it to
     * choose the mark menu title.
     */
    private int whiteColor;
    private int markColor;
    /**
     * Read once in onCreate from preferences. 0 means no override.
     */
    private int fontSize;

    private float refTextSize;
    private float verseTextSize;

    /**
     * Also set to the activity itself. Used as the LoaderManager owner for restarts.
     */
    private AppCompatActivity lifecycleOwner;
    /**
     * Kept so onColorClick can dismiss the sheet that showColorSheet opened.
     */
    private BottomSheetDialog colorSheet;

    /**
     * Full-screen overlay shown while the first load runs. Hidden in onLoadFinished.
     */
    private RelativeLayout loadingLayout;

    /**
     * Opened in onCreate and released in onDestroy.
     */
    private BibleDatabase verseStore;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    
    private final AnalyticsTracker screenTracker = AnalyticsTracker.INSTANCE;
    
    private TextView toolbarTitle;

    /**
     * Built with this activity as its owner, and shows the note for a verse id from the context
     * menu.
     */
    private NoteDialog noteHelper = new NoteDialog(this);
    
    /**
     * Cursor columns, paired by index with viewIds. For example, "libro" goes to ver_book and
     * "mark" goes to ver_mark. Both arrays must keep the same length and order.
     */
    String[] projection = new String[]{
        "_id",
        "texto",
        "numero",
        "capitulo",
        "libro",
        "mark"};
    int[] viewIds = new int[]{
        R.id.ver_id,
        R.id.ver_texto,
        R.id.ver_num,
        R.id.ver_chap,
        R.id.ver_book,
        R.id.ver_mark};

    /**
     * Handles a tap on one of the ten color buttons. It relies on showColorSheet having saved the
     * verse id and row position first.
     */
    public void onColorClick(
            final View v) {

        // If nothing was saved, the defaults are verse id "1" and position 0.
        final String verseId = prefs.getString("ver_id_color", "1");
        final int verPosition = prefs.getInt("ver_position_color", 0);
        // Finds the on-screen row for the saved position so its background can be animated.
        final View verRow = appHelper.getViewByPosition(verPosition, versesList);

        // Resource colors are stored directly as the mark value. getView later turns a non-zero
        // mark back into a background color.
        final int grayColor = getResources().getColor(R.color.colorGray);
        final int blueColor = getResources().getColor(R.color.colorBlue);
        final int greenColor = getResources().getColor(R.color.colorGreen);
        final int skyblueColor = getResources().getColor(R.color.colorSkyblue);
        final int marineblueColor = getResources().getColor(R.color.colorMarineblue);
        final int pinkColor = getResources().getColor(R.color.colorPink);
        final int yellowColor = getResources().getColor(R.color.colorYellow);
        final int orangeColor = getResources().getColor(R.color.colorOrange);
        final int violetColor = getResources().getColor(R.color.colorViolet);
        final int brownColor = getResources().getColor(R.color.colorBrown);

        // On success the row fades from white to the chosen color, otherwise from the color back to white
        switch (v.getId()) {
            case R.id.gray:
                
                if (verseStore.setMark(verseId, grayColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, grayColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, grayColor, whiteColor, 300, 0);
                }
                break;
            case R.id.blue:
                
                if (verseStore.setMark(verseId, blueColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, blueColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, blueColor, whiteColor, 300, 0);
                }
                break;
            case R.id.green:
                
                if (verseStore.setMark(verseId, greenColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, greenColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, greenColor, whiteColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                
                if (verseStore.setMark(verseId, skyblueColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, skyblueColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, skyblueColor, whiteColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                
                if (verseStore.setMark(verseId, marineblueColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, marineblueColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, marineblueColor, whiteColor, 300, 0);
                }
                break;
            case R.id.pink:
                
                if (verseStore.setMark(verseId, pinkColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, pinkColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, pinkColor, whiteColor, 300, 0);
                }
                break;
            case R.id.yellow:
                
                if (verseStore.setMark(verseId, yellowColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, yellowColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, yellowColor, whiteColor, 300, 0);
                }
                break;
            case R.id.orange:
                
                if (verseStore.setMark(verseId, orangeColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, orangeColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, orangeColor, whiteColor, 300, 0);
                }
                break;
            case R.id.violet:
                
                if (verseStore.setMark(verseId, violetColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, violetColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, violetColor, whiteColor, 300, 0);
                }
                break;
            case R.id.brown:
                
                if (verseStore.setMark(verseId, brownColor)) {
                    
                    appHelper.animateBackground(appContext, verRow, whiteColor, brownColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                    
                } else {
                    appHelper.animateBackground(appContext, verRow, brownColor, whiteColor, 300, 0);
                }
                break;       
        }
        // Marks the tapped color button as selected.
        v.setSelected(true);
        
        // Re-queries so the row's "mark" column, and with it the background from getView, matches
        // the database.
        LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
        // colorSheet stays null until showColorSheet has run at least once in this activity.
        if (colorSheet != null) {
            colorSheet.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        
        // The slide transition is set before super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Identifies the long-pressed row. targetView is the row layout, whose child views still
        // hold the values getView left there.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final int mPosition = info.position;
        final RelativeLayout mHolder = (RelativeLayout) info.targetView;
        final TextView mVerseId = mHolder.findViewById(R.id.ver_id);
        final TextView mVerseNum = mHolder.findViewById(R.id.ver_num);
        final TextView mVerseText = mHolder.findViewById(R.id.ver_texto);
        final TextView mVerseChap = mHolder.findViewById(R.id.ver_chap);
        final TextView mVerseBook = mHolder.findViewById(R.id.ver_book);
        final TextView mVerseMark = mHolder.findViewById(R.id.ver_mark);

        final String mId = String.valueOf(mVerseId.getText());
        final String mNumC = String.valueOf(mVerseNum.getText());
        final String mChap = String.valueOf(mVerseChap.getText());
        final String mVText = String.valueOf(mVerseText.getText());
        final String mBook = String.valueOf(mVerseBook.getText());
        final String mMark = String.valueOf(mVerseMark.getText());

        // The reference joins the localized book name, the chapter with its colon and the verse
        // number. For example, "Book", "3:" and "16" give "Book 3:16", followed by the quoted
        // text, the app title and a store link built from the package name.
        final String mShareText
                = "\u271D " + mBook + " " + mChap + mNumC + "\n\n"
                + "\"" + mVText + "\"\n\n"
                + this.getResources().getString(R.string.title)
                + "\n\n"
                + "https://play.google.com/store/apps/details?id="
                + getPackageName();

        // Built before the switch but only used by the share case.
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        switch (item.getItemId()) {
            case R.id.mark:
                
                // getView always sets a plain color background, so the background is a
                // ColorDrawable. Its current color is the start point of the fade to white.
                final int mBack = ((ColorDrawable) mHolder.getBackground()).getColor();

                // An unmarked verse opens the color sheet. A marked one is cleared to 0 straight
                // away.
                if (mMark.equals("0")) {
                    
                    showColorSheet(mId, mPosition);
                } else {
                    
                    // The mark is cleared and the row fades from its current color to white. The
                    // snackbar is shown without checking the result of setMark.
                    verseStore.setMark(mId, 0);
                    appHelper.animateBackground(appContext, mHolder, mBack, whiteColor, 300, 0);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                
                // This restart runs on both paths. When the sheet was just opened, the list
                // reloads before any color is picked.
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);

                return true;
            case R.id.fav:
                
                // A true result shows the fav_ok message and a false result shows fav_ok_del. The
                // list then reloads, since favoritesUri depends on bookmark state.
                if (verseStore.toggleBookmark(mId)) {
                    
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                
                // The verse id text comes from the "_id" column, so it parses as an int.
                noteHelper.show(Integer.parseInt(mId));
                return true;
            case R.id.copy:
                
                // Uses the android.text ClipboardManager, whose setText stores plain text.
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    
                    clipboard.setText(mShareText);
                    appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                
                return true;
            case R.id.whats:
                
                // setPackage limits the send to one messaging app's package. onCreateContextMenu
                // shows this item only when appHelper reports that app as installed.
                final Intent whatsIntent = new Intent();
                whatsIntent.setAction(Intent.ACTION_SEND);
                whatsIntent.setPackage("com.whatsapp");
                whatsIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
                whatsIntent.setType("text/plain");
                startActivity(whatsIntent);
                return true;
            case R.id.share:
                
                // Lets the user pick any app that accepts text/plain, with a localized chooser
                // title.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, this.getResources().getString(R.string.share)));
                
                return true;
            default:
                // Other menu items, including the hidden listen item, fall through to the default
                // handling.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(
            final Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_favorites);        
        
        appContext = this;
        lifecycleOwner = this;
        
        // Window setup is applied right after the layout is set.
        appHelper.setupWindow(this, getWindow());

        final ActionBar actionBar
                = getSupportActionBar();

        if (actionBar != null) {
            
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // A custom view replaces the default title. toolbarTitle is assigned only inside this
            // branch.
            View customView = LayoutInflater.from(this).inflate(R.layout.toolbar_custom, null);
            
            toolbarTitle = customView.findViewById(R.id.toolbar_title);

            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            
        }

        if (screenTracker != null) {
            
            screenTracker.trackScreen(this, "Favorites");            
        }
                
        toolbarTitle.setText(this.getResources().getString(R.string.favorites));
        
        // Preferences file shared with the color-sheet handoff and the fontSize setting.
        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);

        language = appHelper.getLanguage(appContext);
        // Default 0 leaves the text sizes from the layout in place (see getView).
        fontSize = prefs.getInt("fontSize", 0);
        
        // Starts loader 112. Results arrive through onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // Colors are resolved once here and reused for every row and comparison.
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // Opened here and released in onDestroy, so the store stays open for the whole lifetime of
        // the activity.
        verseStore = BibleDatabase.getInstance(this);
        verseStore.openDatabase();
        
        versesList = findViewById(R.id.versiculosList);

        // This white overlay is added over the whole content view. It stays on screen until the
        // first cursor arrives in onLoadFinished, and nothing shows it again.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        // A large indeterminate spinner used while the favorites load.
        final ProgressBar progressBar = new ProgressBar(
                this,
                null,
                android.R.attr.progressBarStyleLarge);

        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // The spinner is registered as the list's empty view and is also added to the overlay
        // below.
        versesList.setEmptyView(progressBar);

        // The spinner is 100 by 100 pixels, centered in the overlay.
        final RelativeLayout.LayoutParams progressBarLayout
                = new RelativeLayout.LayoutParams(100, 100);
        progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progressBar, progressBarLayout);

        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

        // Big title text shown as the list's first row. It uses the same string as the toolbar.
        final TextView pad = new TextView(this);
        pad.setText(this.getResources().getString(R.string.favorites));
        pad.setTextSize(34);
        pad.setTextColor(this.getResources().getColor(R.color.colorPrimary));
        pad.setPadding(
                appHelper.dpToPx(appContext, 15),
                appHelper.dpToPx(appContext, 15), 
                0, 
                appHelper.dpToPx(appContext, 15));
        pad.setGravity(Gravity.START);
        
        // Layout params for the header view
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) pad.getLayoutParams();
        if (params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        pad.setLayoutParams(params);
        
        // isSelectable is false, so the header cannot be clicked. ListView positions count it as
        // position 0, which shifts verse rows by one.
        versesList.addHeaderView(pad, null, false);

        // The adapter starts with no cursor. Rows appear only after onLoadFinished swaps one in.
        versesAdapter = new VerseCursorAdapter(
                this,
                R.layout.verse_item,
                null,
                projection,
                viewIds,
                0);

        versesList.setAdapter(versesAdapter);

        // Lets long presses on list rows build the menu in onCreateContextMenu.
        registerForContextMenu(versesList);

        // Marks the clicked row as selected and reloads the favorites.
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(
                    final AdapterView<?> parent,
                    final View view,
                    final int position,
                    final long id) {
                
                final RelativeLayout mHolder
                        = view.findViewById(R.id.ver_holder);
                
                final TextView mVerseId = mHolder.findViewById(R.id.ver_id);

                view.setSelected(true);
                
                LoaderManager.getInstance(lifecycleOwner).restartLoader(112, null, FavoritesActivity.this);
            }
        });
    }

    /**
     * Builds the verse menu and sets item titles and visibility from the pressed row.
     */
    @Override
    public void onCreateContextMenu(
            final ContextMenu menu,
            final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        
        super.onCreateContextMenu(menu, v, menuInfo);
        
        getMenuInflater().inflate(R.menu.verse_menu, menu);

        final MenuItem fav = menu.findItem(R.id.fav);
        final MenuItem mark = menu.findItem(R.id.mark);
        final MenuItem whats = menu.findItem(R.id.whats);
        // The listen item is always hidden on this screen.
        final MenuItem listen = menu.findItem(R.id.listen);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final RelativeLayout holder = (RelativeLayout) info.targetView;
        final TextView ver_id = holder.findViewById(R.id.ver_id);

        final String id = String.valueOf(ver_id.getText());

        listen.setVisible(false);

        if (appHelper.isWhatsAppInstalled(appContext)) {
            
            whats.setVisible(true);
        } else {
            
            whats.setVisible(false);
        }

        // Titles the bookmark item as "remove" for verses already bookmarked. Otherwise the title
        // from the menu resource is kept.
        if (verseStore.isBookmarked(id)) {
            
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // The mark title is chosen by background color, so a white row reads as unmarked.
        // onContextItemSelected instead decides by the row's mark text.
        final int verBack = ((ColorDrawable) holder.getBackground()).getColor();

        if (verBack == whiteColor) {
            
            mark.setTitle(getResources().getText(R.string.mark));
            
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        
        super.onDestroy();
        // Pairs with openDatabase in onCreate. super.onDestroy runs first.
        verseStore.releaseDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The toolbar up arrow closes the screen. The item still passes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        
        super.onPause();
    }

    @Override
    public void onResume() {
        
        super.onResume();
        
        // Each time the screen resumes, this overwrites the "ExtraData" preference.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(
            final int id,
            final Bundle args) {
        
        // Only the URI is given, and every other argument is null. The cursor from favoritesUri
        // must therefore include "_id", which CursorAdapter needs, and every column in projection.
        final Uri uri = BibleContentProvider.getInstance().favoritesUri;
        return new CursorLoader(
                this,
                uri,
                null,
                null,
                null,
                null);
    }

    /**
     * Saves the verse id and row position for onColorClick, then opens the color picker sheet.
     */
    public void showColorSheet(
            final String verse_id,
            final int position) {

        // apply updates the in-memory preferences at once, so onColorClick can read the values
        // even before they are written to disk.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verse_id);
        editor.putInt("ver_position_color", position);
        editor.apply();

        final View view = getLayoutInflater().inflate(R.layout.color_sheet, null);

        // A new dialog is created on each call and replaces the one in colorSheet.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();

    }

    @Override
    public void onLoadFinished(
            final Loader<Cursor> loader,
            final Cursor data) {
        

        // Hides the white overlay added in onCreate.
        loadingLayout.setVisibility(View.INVISIBLE);
        
        // Rows are built from this cursor. The loader keeps ownership of it and closes it.
        versesAdapter.swapCursor(data);
        
        // With no favorites, the empty list is explained by a long snackbar.
        if(data.getCount() == 0) {
            appHelper.showSnackbar(appContext, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.favorites_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(
            final Loader<Cursor> loader) {
        
        // Drops the adapter's reference before the loader closes the old cursor.
        versesAdapter.swapCursor(null);
    }
}
