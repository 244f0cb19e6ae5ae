package bible.free.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
 * Lists the verses that carry a highlight mark. Each row has a menu to share, copy, favorite, mark
 * or annotate the verse. Its loader callbacks load the list through loader 112.
 */
public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * This activity as a Context, set in onCreate and passed to every appHelper call for messages,
     * animations, language and mark colors.
     */
    public Context activity;
    /**
     * Holds the sheet built by the latest saveColorAndShowSheet call; it stays null until the
     * first mark request, hence the null check before dismissing.
     */
    private BottomSheetDialog colorSheet;
    /**
     * Built during field initialization with this activity; the note menu item hands it the verse
     * id parsed as an int.
     */
    private NoteDialog noteLauncher = new NoteDialog(this);
    private ListView versesList;
    private SimpleCursorAdapter adapter;
    /**
     * These fields are reassigned on every getView call, so they point at the row bound last; the
     * click and menu handlers look up views inside their own row instead.
     */
    private TextView idView, textVerse, chapterView, bookView, numberView, markView, toolbarTitle, bookIdView;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Recomputed per row as pixel size divided by scaledDensity, giving sp; for example 42 px at
     * scaledDensity 3 is 14.
     */
    private float textSizeVerse, textSizeNumber;
    /**
     * grayColor is the unmarked row background: unmark and failed-save animations end on it, and
     * onCreateContextMenu compares the row background with it to title the mark item.
     */
    private int grayColor, markColor, fontSize;
    /**
     * Full-screen cover shown until the first load finishes.
     */
    private RelativeLayout loadingOverlay;
    private BibleDatabase database;
    /**
     * Set to this in onCreate and used as the LoaderManager scope, so restarts from listeners and
     * menu handlers all reach loader 112.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Language code from appHelper.getLanguage, applied to book names and verse text in getView.
     */
    private String language;
    /**
     * The "BiblePreferences" file: it holds fontSize, the pending mark target (ver_id_color,
     * ver_position_color) and ExtraData, which onResume clears.
     */
    private SharedPreferences preferences;

    /**
     * Cursor column names mapped by index to columnIds, so both arrays must keep the same length
     * and order; for example "mark" at index 5 fills R.id.ver_mark.
     */
    String[] projection = {"_id", "texto", "numero", "capitulo", "libro", "mark"};
    /**
     * The loader passes a null projection, so the provider's cursor must include all six names
     * above for the adapter to bind.
     */
    int[] columnIds = {R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark};

    /**
     * Takes the clicked swatch view and picks the color from its id; the verse id and list
     * position come from preferences, defaulting to "1" and 0 when nothing was saved.
     */
    public void ajonathanBlue(View view) {
        String id = preferences.getString("ver_id_color", "1");
        int position = preferences.getInt("ver_position_color", 0);
        // The position is the adapter position from the context menu, which counts the header view
        // at 0.
        View rowView = appHelper.getViewByPosition(position, versesList);
        int gray = getResources().getColor(R.color.xremainedTimothy);
        int blue = getResources().getColor(R.color.afurthermoreSlept);
        int green = getResources().getColor(R.color.dcarpentersPeople);
        int skyblue = getResources().getColor(R.color.ganimalsEngraver);
        int marineblue = getResources().getColor(R.color.eappointedDoesnt);
        int pink = getResources().getColor(R.color.juncleanCities);
        int yellow = getResources().getColor(R.color.zredeemerEphraim);
        int orange = getResources().getColor(R.color.egoldFollowed);
        int violet = getResources().getColor(R.color.ddaysCoriander);
        int brown = getResources().getColor(R.color.bmanassehSuffered);
        boolean update = false;

        // Store the chosen color; if saving fails, the row fades back to the default background
        switch (view.getId()) {
            case R.id.gray:
                // The chosen color int itself is written as the verse's mark value, and getView
                // later parses that value back to paint the swatch.
                update = database.setMark(id, gray);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, gray, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, gray, grayColor, 300, 0);
                }
                break;

            case R.id.blue:
                update = database.setMark(id, blue);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, blue, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, blue, grayColor, 300, 0);
                }
                break;

            case R.id.green:
                update = database.setMark(id, green);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, green, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, green, grayColor, 300, 0);
                }
                break;

            case R.id.skyblue:
                update = database.setMark(id, skyblue);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, skyblue, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, skyblue, grayColor, 300, 0);
                }
                break;

            case R.id.pink:
                update = database.setMark(id, pink);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, pink, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, pink, grayColor, 300, 0);
                }
                break;

            case R.id.yellow:
                update = database.setMark(id, yellow);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, yellow, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, yellow, grayColor, 300, 0);
                }
                break;

            case R.id.orange:
                update = database.setMark(id, orange);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, orange, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, orange, grayColor, 300, 0);
                }
                break;

            case R.id.violet:
                update = database.setMark(id, violet);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, violet, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, violet, grayColor, 300, 0);
                }
                break;

            case R.id.brown:
                update = database.setMark(id, brown);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, brown, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, brown, grayColor, 300, 0);
                }
                break;

            // A view whose id matches no case writes nothing, but the loader still restarts and
            // the sheet still closes.
            case R.id.marineblue:
                update = database.setMark(id, marineblue);
                if (update) {
                    appHelper.animateBackground(activity, rowView, grayColor, marineblue, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appHelper.animateBackground(activity, rowView, marineblue, grayColor, 300, 0);
                }
                break;
        }

        // Flags the tapped swatch as selected before the sheet goes away.
        view.setSelected(true);
        // Reloading makes getView rebind every row, so the book name picks up the new swatch color
        // from the stored mark.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);

        if (colorSheet != null) {
            colorSheet.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the slide animation for the exit triggered by super.onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position includes the list header, matching what appHelper.getViewByPosition
        // expects in ajonathanBlue.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // The cast requires each row's root to be a RelativeLayout; the layout's background is
        // later read as a ColorDrawable.
        RelativeLayout layout = (RelativeLayout) info.targetView;
        TextView idView = layout.findViewById(R.id.ver_id);
        TextView numberView = layout.findViewById(R.id.ver_num);
        TextView textView = layout.findViewById(R.id.ver_texto);
        TextView chapterView = layout.findViewById(R.id.ver_chap);
        TextView bookView = layout.findViewById(R.id.ver_book);
        TextView markView = layout.findViewById(R.id.ver_mark);
        String id = String.valueOf(idView.getText());
        String number = String.valueOf(numberView.getText());
        String chapter = String.valueOf(chapterView.getText());
        String verse = String.valueOf(textView.getText());
        String book = String.valueOf(bookView.getText());
        String mark = String.valueOf(markView.getText());
        String text = book.replace("\u2588", "\u271d") + " " + chapter + number + "\n\n\"" + verse + "\"\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent intent;
        ClipboardManager clipboard;
        boolean update = false;
        switch (item.getItemId()) {
            case R.id.share:
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
                return true;
            // Targets the WhatsApp package directly with no chooser; onCreateContextMenu shows
            // this item only when appHelper reports the app installed.
            case R.id.whats:
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");
                startActivity(intent);
                return true;
            case R.id.copy:
                // Uses the older android.text.ClipboardManager, which takes plain text through
                // setText.
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(text);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.fav:
                // The boolean decides the message: true shows fav_ok and false shows fav_ok_del.
                update = database.toggleBookmark(id);
                if (update) {
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                // The reload lets the next context menu pick the bookmark title from the database
                // again.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // Read before any change so an unmark can fade from the row's current color to
                // grayColor.
                int color = ((ColorDrawable) layout.getBackground()).getColor();
                // Mark "0" means unmarked: the sheet opens and the write happens later in
                // ajonathanBlue; any other value is cleared to 0 at once.
                if (mark.equals("0")) {
                    saveColorAndShowSheet(id, position);
                } else {
                    update = database.setMark(id, 0);
                    appHelper.animateBackground(activity, layout, color, grayColor, 300, 0);
                    appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // This also runs in the "0" branch, so the list reloads while the sheet is still
                // open, before a color is chosen.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // The id comes from the row's _id column, so parseInt expects digits only.
                noteLauncher.show(Integer.parseInt(id));
                return true;
            default:
                // Items not handled here, such as the hidden listen item, fall through to the
                // framework.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the list with id versiculosList, which is looked up further
        // down.
        setContentView(R.layout.mothers_jebusite);
        activity = HighlightedActivity.this;
        loaderOwner = this;
        appHelper.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom title view is inflated without a parent; toolbarTitle points into it.
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.fathers_darkness, null);
            toolbarTitle = mCustomView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // logScreen is called only when the tracker singleton is present.
        if (analytics != null) {
            analytics.logScreen(this, "Highlighted");
        }

        toolbarTitle.setText(getResources().getString(R.string.highlighted));
        preferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        language = appHelper.getLanguage(activity);
        // A stored fontSize of 0, the default, keeps the row layout's own text sizes.
        fontSize = preferences.getInt("fontSize", 0);
        // Uses the same id, 112, as every restartLoader call, so all reloads return to
        // onLoadFinished below.
        LoaderManager.getInstance(HighlightedActivity.this).initLoader(112, null, this);
        grayColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);
        // openDatabase here pairs with releaseDatabase in onDestroy; getView, the menus and
        // ajonathanBlue all query this instance.
        database = BibleDatabase.getInstance(this);
        database.openDatabase();
        versesList = findViewById(R.id.versiculosList);

        // A white full-screen overlay with a centered 100x100 spinner is laid over the content
        // view. onLoadFinished hides it once data arrives.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // One spinner serves both as the list's empty view and as the overlay child.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        versesList.setEmptyView(progressBar);

        // RelativeLayout.LayoutParams sizes are in pixels, so the spinner is 100 px square on any
        // density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar, params);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingOverlay);

        // The list header is a title view; setTextSize(34) is in sp.
        TextView mTextView = new TextView(this);
        mTextView.setText(getResources().getString(R.string.highlighted));
        mTextView.setTextSize(34);
        mTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        // dpToPx converts 15 dp of padding to pixels for the start, top and bottom edges.
        mTextView.setPadding(appHelper.dpToPx(activity, 15), appHelper.dpToPx(activity, 15), 0, appHelper.dpToPx(activity, 15));
        mTextView.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch builds AbsListView params,
        // which a ListView header needs.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) mTextView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTextView.setLayoutParams(layoutParams);
        // Passing false makes the header unselectable, but it still takes position 0, so row
        // positions are one higher than cursor positions.
        versesList.addHeaderView(mTextView, null, false);

        // Starts with no cursor and flags 0; onLoadFinished supplies the cursor through
        // swapCursor.
        adapter = new SimpleCursorAdapter(this, R.layout.female_fruits, null, projection, columnIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the raw columns first, so the code below reads the raw
                // values before overwriting them.
                View v = super.getView(position, convertView, parent);
                idView = v.findViewById(R.id.ver_id);
                textVerse = v.findViewById(R.id.ver_texto);
                numberView = v.findViewById(R.id.ver_num);
                markView = v.findViewById(R.id.ver_mark);
                chapterView = v.findViewById(R.id.ver_chap);
                bookView = v.findViewById(R.id.ver_book);
                bookIdView = v.findViewById(R.id.book_id);
                ImageView menuItem = v.findViewById(R.id.ver_menu);

                // The book column holds a numeric id, which must be parsed before bookView's text
                // is replaced with the name.
                int book_id = Integer.parseInt(bookView.getText().toString());
                String bookName = database.getBookNameById(book_id);
                String chapterText = chapterView.getText().toString();
                String bookTrans = appHelper.convertForLanguage(bookName, language);
                String verseTrans = appHelper.convertForLanguage(textVerse.getText().toString(), language);
                String mark = String.valueOf(markView.getText());

                // Keeps the numeric book id in book_id, since bookView loses it below and the row
                // click needs it.
                bookIdView.setText(bookView.getText().toString());
                // Verse text may carry HTML markup, which Html.fromHtml renders.
                textVerse.setText(Html.fromHtml(verseTrans));
                // A mark 1..10 is a mark code of the newer screens; any other nonzero value is the
                // color. For example, mark "-16776961" paints the swatch with that int.
                int color = appHelper.getMarkColor(activity, Integer.parseInt(mark));

                // Resets the typeface because recycled rows may carry an earlier style.
                bookView.setTypeface(Typeface.DEFAULT);

                if (!mark.equals("0")) {
                    bookView.setText(appHelper.colorize("\u2588" + " " + bookTrans, "\u2588", color));
                } else {
                    bookView.setText(bookTrans);
                }

                // The trailing ":" lets the share text read "1:3"; the row click extracts the
                // digits back.
                chapterView.setText(chapterText + ":");

                textSizeVerse = textVerse.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                textSizeNumber = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Labels get two sizes above the verse; for example fontSize 16 makes book,
                // chapter and number 18 sp and the verse 16 sp.
                if (fontSize > 0) {
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    numberView.setTextSize(fontSize + 2);
                    textVerse.setTextSize(fontSize);
                }

                // Row tap reads the views inside the tapped row rather than the shared fields,
                // which hold only the last bound row.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView numberView = v.findViewById(R.id.ver_num);
                        TextView bookView = v.findViewById(R.id.ver_book);
                        TextView chapterView = v.findViewById(R.id.ver_chap);
                        TextView idView = v.findViewById(R.id.book_id);
                        String bookName = bookView.getText().toString();
                        // extractDigits turns "12:" back into "12" for parseInt.
                        String chapterText = appHelper.extractDigits(chapterView.getText().toString());
                        int chapter = Integer.parseInt(chapterText);
                        int book_id = Integer.parseInt(idView.getText().toString());
                        int verse = Integer.parseInt(numberView.getText().toString());
                        int chapterCount = database.getChapterCount(book_id);
                        // The prefix is removed so openChapter gets the plain book name along with
                        // the chapter, book id, verse number and chapter count.
                        appHelper.openChapter(activity, bookName.replace("\u2588 ", ""), chapter, book_id, verse, chapterCount, 0);
                    }
                });

                // Tapping the row's menu icon opens the same context menu that a long press brings
                // up.
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        openContextMenu(mView);
                    }
                });

                return v;
            }
        };

        versesList.setAdapter(adapter);
        // Long press on a row builds the menu in onCreateContextMenu with AdapterContextMenuInfo
        // for that row.
        registerForContextMenu(versesList);

        // Item taps select the row and reload the list; the id view looked up here is not used
        // further.
        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                RelativeLayout layout = view.findViewById(R.id.ver_holder);
                TextView holder_id = layout.findViewById(R.id.ver_id);
                view.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Inflates the full menu, then adjusts visibility and titles for this row.
        inflater.inflate(R.menu.before_sinners, menu);
        MenuItem item1 = menu.findItem(R.id.fav);
        MenuItem item2 = menu.findItem(R.id.mark);
        MenuItem item3 = menu.findItem(R.id.whats);
        MenuItem item4 = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout layout = (RelativeLayout) info.targetView;
        TextView textView = layout.findViewById(R.id.ver_id);
        String id = String.valueOf(textView.getText());
        // The listen item is always hidden on this screen.
        item4.setVisible(false);

        if (appHelper.isWhatsAppInstalled(activity)) {
            item3.setVisible(true);
        } else {
            item3.setVisible(false);
        }

        // The title switches to fav_del only when the verse is already bookmarked; otherwise the
        // menu's own title stays.
        if (database.isBookmarked(id)) {
            item1.setTitle(getResources().getText(R.string.fav_del));
        }

        // The mark title follows the row background: grayColor gives "mark", any other color gives
        // "mark_del"; onContextItemSelected decides instead from the mark text.
        int color = ((ColorDrawable) layout.getBackground()).getColor();

        if (color == grayColor) {
            item2.setTitle(getResources().getText(R.string.mark));
        } else {
            item2.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the database opened in onCreate, after the superclass teardown.
        database.releaseDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the activity and still passes the item to the superclass.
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
        // Writes an empty ExtraData string each time the screen resumes.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Swatch clicks reach ajonathanBlue with only the clicked view, so the verse id and position
     * are saved here first. apply() updates the in-memory preferences at once, so the later read
     * sees them.
     */
    public void saveColorAndShowSheet(String verse_id, int position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ver_id_color", verse_id);
        editor.putInt("ver_position_color", position);
        editor.apply();
        // Each call builds a new sheet and replaces the reference. ajonathanBlue dismisses only
        // the most recent one.
        View v = getLayoutInflater().inflate(R.layout.after_perizzites, null);
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(v);
        colorSheet.show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri MARK_URI = BibleContentProvider.getInstance().highlightsUri;
        // A null projection, selection and sort order leave the columns and row order to the
        // provider.
        return new CursorLoader(this, MARK_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the overlay on every load; it is never shown again afterwards.
        loadingOverlay.setVisibility(View.INVISIBLE);
        // swapCursor keeps the old cursor open, since the loader owns and closes its cursors.
        adapter.swapCursor(data);
        int size = data.getCount();
        // An empty result shows a long message, and this repeats on every reload that returns no
        // rows.
        if (size == 0) {
            appHelper.showMessage(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.highlighted_empty)), "LONG");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
