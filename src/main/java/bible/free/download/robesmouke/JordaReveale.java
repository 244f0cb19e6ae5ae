/*
 * Lists every row the notes content URI returns in a ListView and lets the user act on each verse:
 * share it, bookmark it, edit or copy its note, copy its commentary, and set or clear a colored
 * mark. A CursorLoader with id 112 supplies the cursor, and the NoteCursorAdapter subclass built
 * in onCreate binds each row from that cursor and the inherited database. Actions from the
 * long-press menu and from the color bottom sheet write through database, then restart loader 112
 * so the rows are rebound with the new state. saveAndShowSheet must run before qobservIron,
 * because it saves the chosen row to prefs under keys that qobservIron reads back. Row backgrounds
 * follow one rule: an unmarked row is painted exactly unmarkedColor, and the mark menu compares
 * colors against it.
 */
package bible.free.download.robesmouke;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.free.download.BaseActivity;
import bible.free.download.ClothiGather;
import bible.free.download.FavoritesActivity;
import bible.free.download.NoteDialog;
import bible.free.download.SettingsActivity;
import bible.free.download.ViolencLevite;
import bible.free.download.activities.HighlightsActivity;
import bible.free.download.tools.BibleContentProvider;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.NoteCursorAdapter;

import java.lang.ref.WeakReference;

/**
 * Activity that is also the callback for loader 112, so onCreateLoader, onLoadFinished and
 * onLoaderReset all feed the same notesAdapter.
 */
public class JordaReveale extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate with no cursor. Each onLoadFinished swaps in the loader's cursor, and
     * onDestroy and onLoaderReset swap it back to null.
     */
    private NoteCursorAdapter notesAdapter;
    private ListView listView;
    private TextView titleView;
    /**
     * Background given to every unmarked row in getView. onCreateContextMenu compares row
     * backgrounds with it by exact equality, and unmarking fades back to it.
     */
    private int unmarkedColor;
    /**
     * List position read from the "Ver" extra. It counts the header row, and 0, which is also the
     * value when the extra is missing, means no initial scroll.
     */
    private int initialPosition;
    /**
     * Read once in onCreate. onResume appends its digits after "1." to build the font scale, so it
     * is not used as a number.
     */
    private int fontSize;
    /**
     * Full-screen overlay with a spinner. It covers the content from onCreate until the first
     * onLoadFinished hides it.
     */
    private RelativeLayout loadingLayout;
    /**
     * At most one sheet is held at a time. onPause, onDestroy and qobservIron each dismiss it and
     * set this field back to null.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Set to this in onCreate. It is used for LoaderManager lookups and for the isFinishing check
     * before the sheet is shown.
     */
    private AppCompatActivity activity;
    /**
     * Holder of the most recently bound row, overwritten on every getView call and cleared in
     * onDestroy.
     */
    private NoteCursorAdapter.NoteViewHolder currentHolder;
    /**
     * Set when a note is opened from the context menu or the bottom sheet. onDestroy calls
     * NoteDialog.instance.release only when it is true.
     */
    private boolean noteOpened;
    /**
     * The most recent delayed toast from onNewIntent. A later intent replaces it, so onPause and
     * onDestroy can remove only the latest one.
     */
    private Runnable toastRunnable;

    /**
     * Handler created by the no-argument constructor while the activity is constructed, so it
     * posts to that thread's Looper. Here it is used only for postDelayed and removeCallbacks, and
     * the activity is held weakly.
     */
    private static class NotesHandler extends Handler {
        private final WeakReference<JordaReveale> activityRef;

        public NotesHandler(JordaReveale activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Matched by index with toViews, so "texto" binds to the first id, "numero" to the second, and
     * so on. Both arrays must keep the same length and order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo", "notas", "date"};
    int[] toViews = {bible.free.download.R.id.dcamelDisappo, bible.free.download.R.id.kplacesHouseh, bible.free.download.R.id.aphilisIniquit, bible.free.download.R.id.fcornerSpeak,
            bible.free.download.R.id.tcherethRobbe};
    /**
     * The android.R.id.content frame. It is the anchor for every showToast call and the parent
     * that the loading overlay is added to.
     */
    private ViewGroup rootView;
    /**
     * Shared cursor, reassigned from the adapter in getView and in onContextItemSelected, and
     * closed in onDestroy.
     */
    private Cursor verseCursor;
    /**
     * Created in the field initializer with this, so it exists before onCreate and before any
     * onNewIntent posts to it.
     */
    private final NotesHandler handler = new NotesHandler(this);

    /**
     * Ignores id and args and queries the notes URI with no projection, selection or sort, so the
     * rows appear in whatever order the provider returns them.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri notesUri = BibleContentProvider.getInstance().notesUri;
        return new CursorLoader(context, notesUri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the items inflated in onCreateContextMenu plus the added COPY_NOTE item. Most values
     * are read back from the row's displayed TextViews, not from the cursor; only "mark" and
     * "libro" come from the cursor. Handled items return true, and anything else goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        // Fetched again on every call, because each loader restart swaps a new cursor into the
        // adapter.
        verseCursor = notesAdapter.getCursor();

        // the list has a header view, so cursor rows are shifted by one
        verseCursor.moveToPosition(position - 1);

        if (verseCursor.getCount() != 0 && verseCursor != null) {
            LinearLayout v = (LinearLayout) info.targetView;
            // The adapter stores a NoteViewHolder as the row tag. The cast fails if the target
            // view was not built by that adapter.
            NoteCursorAdapter.NoteViewHolder holder = (NoteCursorAdapter.NoteViewHolder) v.getTag();

            TextView verseNumberView = holder.verseNumberView;
            TextView verseTextView = holder.verseTextView;
            TextView ct = holder.commentaryView;
            TextView nt = holder.notesView;
            TextView ch = holder.chapterView;
            TextView bookNameView = holder.bookNameView;

            // Row id reported by the list for the pressed item. The bookmark, mark and note calls
            // below take it as a decimal string.
            String id = String.valueOf(info.id);
            String verseNumber = String.valueOf(verseNumberView.getText());
            // getView shows the chapter as "3:", so stripping ":" gives back "3" for parseInt and
            // the share text.
            String chapter = String.valueOf(ch.getText()).replace(":", "");
            String verseText = String.valueOf(verseTextView.getText());
            String bookName = String.valueOf(bookNameView.getText());
            String verseComText = String.valueOf(ct.getText());
            String verseNotesText = String.valueOf(nt.getText());
            // All three share texts are built before the switch, one per channel tag ("FB",
            // "Other", "WA"), whichever item was chosen.
            String fbShareText = settingsManager.buildShareText(context, "FB", bookName, chapter, verseNumber, verseText);
            String shareText = settingsManager.buildShareText(context, "Other", bookName, chapter, verseNumber, verseText);
            String whatsappShareText = settingsManager.buildShareText(context, "WA", bookName, chapter, verseNumber, verseText);
            // id of the menu entry that copies the note, added in onCreateContextMenu
            final int COPY_NOTE = 7777;

            switch (item.getItemId()) {
                case bible.free.download.R.id.face:
                    if (logger != null) {
                        logger.logEvent(context, "Chapter", "Menu", "Facebook");
                    }

                    // The shared link is the store page for this package, with a referrer query
                    // that repeats getPackageName. The verse text goes in the quote.
                    ShareLinkContent fbContent = new ShareLinkContent.Builder()
                            .setQuote(fbShareText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();

                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.show(fbContent);
                    break;
                // Plain-text share through the system chooser, using the "Other" share text and a
                // subject from resources.
                case bible.free.download.R.id.share:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(bible.free.download.R.string.kprofitHim));
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources().getString(bible.free.download.R.string.gedomiteSurfac)));
                    break;
                // The explicit-package intent is sent only when isWhatsAppInstalled reports true.
                // ActivityNotFoundException is caught and ignored, so the menu simply closes.
                case bible.free.download.R.id.whats:
                    if (settingsManager.isWhatsAppInstalled(context)) {
                        try {
                            if (logger != null) {
                                logger.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsappShareText);
                            whatsappIntent.setType("text/plain");
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    break;
                // The boolean from toggleBookmark selects which of two toast texts is shown. The
                // loader is then restarted so the list reflects the new state.
                case bible.free.download.R.id.fav:
                    if (database.toggleBookmark(id)) {
                        settingsManager.showToast(context, rootView, String.valueOf(getResources().getText(bible.free.download.R.string.bmindAbound)), "SHORT", 1);
                    } else {
                        settingsManager.showToast(context, rootView, String.valueOf(getResources().getText(bible.free.download.R.string.yhardeneThirtyn)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    break;
                case bible.free.download.R.id.note:
                    // parseInt takes the long row id as a decimal string and throws if it is
                    // outside int range. noteOpened makes onDestroy call release.
                    NoteDialog.instance.openNote(context, Integer.parseInt(id), 2);
                    // Also set by the bottom sheet's note button. Either path makes onDestroy
                    // release the dialog.
                    noteOpened = true;
                    break;
                // Copies the full "Other" share text, not the bare verse text, and confirms with a
                // toast.
                case bible.free.download.R.id.copy:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(bible.free.download.R.string.app_name), shareText);
                        clipboard.setPrimaryClip(clip);
                        String toastPhrase = String.valueOf(getResources().getText(bible.free.download.R.string.nguiltlWhomev));
                        settingsManager.showToast(context, rootView,
                                String.valueOf(toastPhrase), "SHORT", 0);
                    }
                    break;
                // Copies only when the commentary view holds text. With an empty commentary
                // nothing is copied, but the item is still reported as handled.
                case bible.free.download.R.id.copycom:
                    if (!verseComText.equals("")) {
                        ClipboardManager commentaryClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                        if (commentaryClipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(bible.free.download.R.string.app_name), verseComText);
                            commentaryClipboard.setPrimaryClip(clip);
                            String toastPhrase = String.valueOf(getResources().getText(bible.free.download.R.string.nguiltlWhomev));
                            settingsManager.showToast(context, rootView,
                                    String.valueOf(toastPhrase), "SHORT", 0);
                        }
                    }
                    break;
                // COPY_NOTE is a local compile-time constant, so it is allowed as a case label. It
                // must equal the 7777 that onCreateContextMenu passes to menu.add.
                case COPY_NOTE:
                    // Copies the note text as displayed, which includes the surrounding quotes
                    // added in getView and only the part before the first "|".
                    ClipboardManager noteClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                    if (noteClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(bible.free.download.R.string.app_name), verseNotesText);
                        noteClipboard.setPrimaryClip(clip);
                        String toastPhrase = String.valueOf(getResources().getText(bible.free.download.R.string.nguiltlWhomev));
                        settingsManager.showToast(context, rootView,
                                String.valueOf(toastPhrase), "SHORT", 0);
                    }
                    break;
                // The cast holds because getView always calls setBackgroundColor, which leaves a
                // ColorDrawable as the row background.
                case bible.free.download.R.id.mark:
                    ColorDrawable drawable = (ColorDrawable) v.getBackground();
                    int backgroundColor = drawable.getColor();

                    // "mark" and "libro" are read from the cursor, which was moved to position
                    // minus one above, so they belong to the pressed row.
                    String ifMarked = verseCursor.getString(verseCursor.getColumnIndexOrThrow("mark"));
                    int book = Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));

                    // A mark of "0" means unmarked, so the color sheet is opened. Any other value
                    // clears the mark to 0 and fades the row back to unmarkedColor, which is the
                    // unmarked row color.
                    if (ifMarked.equals("0")) {
                        // Passes the list position, including the header, and the current
                        // background as the prior color. The sheet later uses these to find and
                        // fade the same row.
                        saveAndShowSheet(id, position, backgroundColor, verseNumber, verseText, bookName, Integer.parseInt(chapter), book);
                    } else {
                        // Writes mark 0, which getView treats as unmarked on the next bind. The
                        // fade to unmarkedColor makes the change visible immediately.
                        database.toggleVerseMark(id, 0);
                        settingsManager.fadeBackground(context, v, backgroundColor, unmarkedColor, 300, 0);
                        String removedPhrase = String.valueOf(getResources().getText(bible.free.download.R.string.rfootstYoung));
                        settingsManager.showToast(context, rootView,
                                String.valueOf(removedPhrase), "SHORT", 3);
                    }
                    // Reload after either branch. For the "0" branch the mark is still unchanged
                    // at this point, because it is only written once a color is picked in the
                    // sheet.
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    break;
                // The image share needs the book's chapter count, looked up by the "libro" value,
                // together with the displayed verse text and book name.
                case bible.free.download.R.id.share_as_img:
                    if (logger != null) {
                        logger.logEvent(context, "Chapter", "Menu", "Share with img");
                    }

                    int bookImg = Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
                    String text = verseTextView.getText().toString();
                    int maxCh = database.getChapterCount(bookImg);
                    int chapterNumber = Integer.parseInt(chapter);
                    String typeShare = "Verse";
                    settingsManager.shareVerseAsImage(context, typeShare, maxCh, text, bookName, verseNumber, chapterNumber, bookImg, settingsManager.getImageDirectory(context));
                    break;
                default:
                    // Unknown item ids are passed to the superclass, which reports whether it
                    // consumed them.
                    return super.onContextItemSelected(item);
            }
        } else {
            // Reached when the cursor has no rows.
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Order matters. setContentView must run before findViewById. The loader is started here, but
     * onLoadFinished uses loadingLayout and notesAdapter, which are created further down, so this
     * relies on results being delivered only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bible.free.download.R.layout.satis_again);

        activity = this;

        // Styles the window through the inherited settingsManager before any views are measured.
        settingsManager.applyWindowStyle(context, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Custom action bar view whose TextView becomes titleView. The title is set below from
            // the same string as the list header.
            View myView = inflater.inflate(bible.free.download.R.layout.drive_blesse, null);
            titleView = myView.findViewById(bible.free.download.R.id.vpreparSamuel);
            actionBar.setCustomView(myView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Static counter on ViolencLevite, reset each time this screen is created.
        ViolencLevite.highlightCount = 0;

        if (logger != null) {
            logger.logScreen(this, "Notes");
        }

        titleView.setText(getResources().getString(bible.free.download.R.string.kdwellOthni));

        // The default comes from a string resource parsed with parseInt, so that resource must
        // hold a plain integer or onCreate throws.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(bible.free.download.R.string.bfiveQjzde)));
        // Stored statically so that getView can pass it to formatText for every row.
        ViolencLevite.versionName = prefs.getString("fgarrisoFoolis", "DEFAULT");

        // forceLoad makes the CursorLoader query now instead of waiting to be started, and the
        // result comes back through onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        unmarkedColor = getResources().getColor(bible.free.download.R.color.xpbrdeAbolish);

        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is absent, which leaves the list at the top.
            initialPosition = extras.getInt("Ver");
        }

        listView = findViewById(bible.free.download.R.id.qfaithMornin);
        // Single choice mode works with the item click listener below, which marks the pressed row
        // as selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(bible.free.download.R.color.xpbrdeAbolish));

        // The spinner is both the list's empty view and a child of the overlay, so it is drawn
        // inside loadingLayout.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        // 100 by 100 pixels, centered in the overlay. These are raw pixels, not dp.
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progressBar, progressLayoutParams);

        // Adds the overlay on top of the inflated layout, covering the list until onLoadFinished
        // makes it invisible.
        rootView.addView(loadingLayout);

        // Non-selectable title row at list position 0. Every cursor row therefore sits one
        // position lower in the ListView.
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(bible.free.download.R.string.kdwellOthni));
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(bible.free.download.R.color.mhamanPerishe));
        headerTextView.setPadding(settingsManager.dpToPx(context,15),settingsManager.dpToPx(context,15),0,settingsManager.dpToPx(context,15));
        headerTextView.setGravity(Gravity.START);

        // A freshly created view has no layout params, so lp is normally null and the else branch
        // builds AbsListView.LayoutParams.
        ViewGroup.LayoutParams lp = headerTextView.getLayoutParams();
        AbsListView.LayoutParams listLp;
        if (lp != null) {
            listLp = (AbsListView.LayoutParams) lp;
            listLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            listLp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        headerTextView.setLayoutParams(listLp);

        // isSelectable is false, so the header gets no selection or click, but it still shifts
        // positions, which is why onContextItemSelected subtracts one.
        listView.addHeaderView(headerTextView, null, false);

        // Starts with a null cursor and registers a content observer. The last argument, 2, is
        // passed through to NoteCursorAdapter unchanged.
        notesAdapter = new NoteCursorAdapter(this, bible.free.download.R.layout.concei_behold, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // After super.getView the shared cursor is read for "mark", "bis" and "libro",
                // which assumes super.getView leaves it positioned on this row.
                verseCursor = getCursor();

                View v = super.getView(position, convertView, parent);

                // Tag set by the parent adapter. currentHolder is overwritten on every bind, so it
                // refers only to the most recent row.
                currentHolder = (NoteCursorAdapter.NoteViewHolder) v.getTag();
                TextView verseTextView = currentHolder.verseTextView;
                TextView verseNumberView = currentHolder.verseNumberView;
                TextView ch = currentHolder.chapterView;
                TextView bookNameView = currentHolder.bookNameView;
                TextView ct = currentHolder.commentaryView;
                TextView nt = currentHolder.notesView;
                ImageView threedots = currentHolder.menuButton;
                ImageView share = currentHolder.shareButton;

                // Read before the later setText appends ":", so chapter here is the raw value, for
                // example "3", which is what parseInt and the share text need.
                String chapter = ch.getText().toString();
                final String verseNumber = verseNumberView.getText().toString();
                // formatText receives the stored version name, and its result is later parsed as
                // HTML.
                String verseText = settingsManager.formatText(verseTextView.getText().toString(), ViolencLevite.versionName);
                String ifMarked = verseCursor.getString(verseCursor.getColumnIndexOrThrow("mark"));
                // A "bis" value of "1" renders the verse in italics, and any other value renders
                // it in normal style.
                String bis = verseCursor.getString(verseCursor.getColumnIndexOrThrow("bis"));
                final int chapterNumber = Integer.parseInt(chapter);
                final int vNumb = Integer.parseInt(verseNumber);

                final int book = Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
                // The commentary and note lookups are keyed by this number, while openChapter and
                // the chapter count use book.
                final int bookNumber = database.getBookNumber(book);
                // The bound book-name text is replaced with the name that database gives for book.
                final String bookName = database.getBookNameById(book);

                // Html.fromHtml turns markup in the formatted text into styled spans.
                verseTextView.setText(Html.fromHtml(verseText));
                bookNameView.setText(bookName);
                // Adds the colon for display, so "3" becomes "3:". onContextItemSelected strips it
                // off again.
                ch.setText(String.format("%s:", chapter));

                // A non-"0" mark is a color index or a color, drawn through getMarkColor.
                // When modType is 2, marked rows also get their icons and labels recolored.
                if (!ifMarked.equals("0")) {
                    v.setBackgroundColor(settingsManager.getMarkColor(context, Integer.parseInt(ifMarked)));

                    if (prefs.getInt("modType", 1) == 2) {
                        share.setColorFilter(context.getResources().getColor(bible.free.download.R.color.ahonoraPlenteo));
                        threedots.setColorFilter(context.getResources().getColor(bible.free.download.R.color.ngottenXozr));
                        ch.setTextColor(context.getResources().getColor(bible.free.download.R.color.ngottenXozr));
                        verseNumberView.setTextColor(context.getResources().getColor(bible.free.download.R.color.ngottenXozr));
                        bookNameView.setTextColor(context.getResources().getColor(bible.free.download.R.color.ngottenXozr));
                    }
                } else {
                    // Unmarked rows always get exactly unmarkedColor. Both the mark title check
                    // and the unmark fade depend on that.
                    v.setBackgroundColor(unmarkedColor);
                    share.setColorFilter(context.getResources().getColor(bible.free.download.R.color.tpractMonumen));
                    threedots.setColorFilter(context.getResources().getColor(bible.free.download.R.color.mhamanPerishe));
                    ch.setTextColor(context.getResources().getColor(bible.free.download.R.color.ahonoraPlenteo));
                    verseNumberView.setTextColor(context.getResources().getColor(bible.free.download.R.color.ahonoraPlenteo));
                    bookNameView.setTextColor(context.getResources().getColor(bible.free.download.R.color.ahonoraPlenteo));
                }

                // Both branches set the typeface, because recycled row views keep the style of
                // their previous row.
                if (bis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }

                // A string resource equal to "1" enables commentary. With any other value, the
                // commentary view is hidden and cleared.
                if (getResources().getString(bible.free.download.R.string.tglorifEmbold).equals("1")) {
                    // A null lookup hides the view and clears its text, so a recycled row shows no
                    // stale commentary and the copy item stays hidden.
                    String verseComText = database.getCommentary(bookNumber,chapterNumber,vNumb);
                    if (verseComText != null) {
                        ct.setVisibility(View.VISIBLE);
                        ct.setText(Html.fromHtml(verseComText));
                    } else {
                        ct.setVisibility(View.GONE);
                        ct.setText("");
                    }
                } else {
                    ct.setVisibility(View.GONE);
                    ct.setText("");
                }

                if (getResources().getString(bible.free.download.R.string.mnumberOxtqk).equals("1")) {
                    // Keyed by bookNumber, chapter and verse. A null result hides the note view.
                    String verseNoteText = database.getNoteText(bookNumber,chapterNumber,vNumb);

                    if (verseNoteText != null) {
                        nt.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, in quotes. For example,
                        // "pray daily|extra" is shown as "pray daily" with the quote marks.
                        nt.setText(String.format("\"%s\"", verseNoteText.split("\\|")[0]));
                    } else {
                        nt.setVisibility(View.GONE);
                        nt.setText("");
                    }
                } else {
                    // Hidden here, but its text is left as bound, unlike the commentary branch.
                    nt.setVisibility(View.GONE);
                }

                // Each bind replaces the row's click listener, so the click opens the chapter and
                // verse of the row currently shown in that view.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chapter count is looked up when the row is clicked, not when it is
                        // bound. The "Note" tag is passed through to openChapter.
                        settingsManager.openChapter(context, bookName, chapterNumber, book, vNumb, database.getChapterCount(book), 0, "Note");
                    }
                });

                // openContextMenu on the button travels up to the registered ListView, which
                // builds the AdapterContextMenuInfo for this row.
                threedots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });

                // Share button on the row. It opens the Facebook ShareDialog with the same store
                // link as the context menu item.
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the raw chapter and the formatted verse text captured at bind time.
                        String fbShareText = settingsManager.buildShareText(context, "FB", bookName, chapter, verseNumber, verseText);

                        logger.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent fbContent = new ShareLinkContent.Builder()
                                .setQuote(fbShareText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                        ShareDialog dialog = new ShareDialog(JordaReveale.this);
                        dialog.show(fbContent);
                    }
                });

                return v;
            }
        };

        // The header was added before setAdapter. On platform levels before KitKat, calling
        // addHeaderView after setAdapter throws.
        listView.setAdapter(notesAdapter);
        // A long press, or the menu button in a row, goes through onCreateContextMenu and then
        // onContextItemSelected.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                view.setSelected(true);
            }
        });

        // Posted so the selection is applied once the list has been laid out. initialPosition
        // counts the header row.
        if (initialPosition != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialPosition);
                }
            });
        }
    }

    /**
     * Inflates the verse menu, hides entries that do not apply to the pressed row, and adds one
     * item for copying the note. Titles depend on the row's bookmark state and background color.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(bible.free.download.R.menu.beersh_appropr, menu);

        MenuItem fav = menu.findItem(bible.free.download.R.id.fav);
        MenuItem mark = menu.findItem(bible.free.download.R.id.mark);
        MenuItem whats = menu.findItem(bible.free.download.R.id.whats);
        MenuItem noteItem = menu.findItem(bible.free.download.R.id.note);
        MenuItem copyCom = menu.findItem(bible.free.download.R.id.copycom);
        // The listen entry is always hidden on this screen.
        MenuItem listening = menu.findItem(bible.free.download.R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout llayout = (LinearLayout) info.targetView;
        NoteCursorAdapter.NoteViewHolder viewHolder = (NoteCursorAdapter.NoteViewHolder) llayout.getTag();
        TextView ct = viewHolder.commentaryView;
        TextView nt = viewHolder.notesView;
        // Row id used for the bookmark lookup, the same id that onContextItemSelected passes to
        // toggleBookmark.
        String id = String.valueOf(info.id);
        String comText = String.valueOf(ct.getText());
        String vnText = String.valueOf(nt.getText());
        // This must stay equal to COPY_NOTE in onContextItemSelected, which handles the item added
        // below.
        final int COPY_NOTE = 7777;

        listening.setVisible(false);

        // The commentary copy is hidden when the commentary flag resource is "0", and also below
        // when the row shows no commentary or shows that resource text.
        if (getResources().getString(bible.free.download.R.string.tglorifEmbold).equals("0")) {
            copyCom.setVisible(false);
        }

        if (comText.equals("") || comText.contentEquals(context.getResources().getText(bible.free.download.R.string.nguiltlWhomev))) {
            copyCom.setVisible(false);
        }

        // With the note flag resource at "0", the note item is hidden. Otherwise a row that shows
        // a note gets a different note title and the extra copy item.
        if (getResources().getString(bible.free.download.R.string.mnumberOxtqk).equals("0")) {
            noteItem.setVisible(false);
        } else {
            if (!vnText.equals("")) {
                noteItem.setTitle(getResources().getText(bible.free.download.R.string.iinclineAeud));

                // Added with group 0, id COPY_NOTE and order 9. onContextItemSelected matches it
                // by that id.
                menu.add(0, COPY_NOTE, 9, context.getResources().getText(bible.free.download.R.string.uruleBear));
            }
        }

        // WhatsApp availability is checked each time the menu opens, so the share item follows the
        // current install state.
        if (settingsManager.isWhatsAppInstalled(context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // Bookmarked rows get an alternate title for the bookmark item.
        if (database.isBookmarked(id)) {
            fav.setTitle(getResources().getText(bible.free.download.R.string.ngonpcSwjv));
        }

        // Same ColorDrawable cast as in the mark action, which relies on getView having set the
        // background color.
        ColorDrawable drawable = (ColorDrawable) llayout.getBackground();
        int backgroundColor = drawable.getColor();

        // Only unmarked rows have exactly unmarkedColor, so equality selects the title shown for
        // unmarked verses.
        if (backgroundColor == unmarkedColor) {
            mark.setTitle(getResources().getText(bible.free.download.R.string.mforesiShzq));
        } else {
            mark.setTitle(getResources().getText(bible.free.download.R.string.chittitSynagog));
        }
    }

    /**
     * Inflates the overflow menu with group dividers. Store and video are shown only when
     * isFeatureEnabled allows the same keys that openSection later receives.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(bible.free.download.R.menu.place_dungeon, menu);

        MenuItem notes = menu.findItem(bible.free.download.R.id.menu_notes);
        MenuItem store = menu.findItem(bible.free.download.R.id.menu_store);
        MenuItem video = menu.findItem(bible.free.download.R.id.menu_video);

        if (!settingsManager.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }

        if (!settingsManager.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }

        // The notes entry is always hidden here.
        notes.setVisible(false);
        return true;
    }

    /**
     * super.onDestroy runs first, then pending work and resources are dropped. The order is:
     * remove the delayed toast, detach and close the cursor, clear the list adapter, release the
     * note dialog, and close the sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && toastRunnable != null) {
            handler.removeCallbacks(toastRunnable);
        }
        if (notesAdapter != null) {
            // swapCursor returns the old cursor without closing it. The separate close below
            // handles the shared field.
            notesAdapter.swapCursor(null);
        }
        if (verseCursor != null) {
            verseCursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (currentHolder != null) {
            currentHolder = null;
        }

        // The note editor is released only if a note was opened from this screen.
        if (noteOpened == true) {
            // Released only when noteOpened is set, so that openNote and release are called in
            // pairs.
            NoteDialog.instance.release();
        }

        // Calls dismiss and cancel, then drops the field so no later code touches the closed
        // sheet.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
    }

    /**
     * Replaces the stored intent and reacts to the "kalmonZqnd" extra. A value of 0, which is also
     * the value when it is missing, does nothing. A value of 1 selects one message, and any other
     * value selects another. Every non-zero value reloads the list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int action = extras.getInt("kalmonZqnd");

            if (action != 0) {
                // The reload is requested before the toast is posted, so the refreshed rows and
                // the message appear close together.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageRes;
                if (action == 1) {
                    messageRes = bible.free.download.R.string.pbyjfgQmnsg;
                } else {
                    messageRes = bible.free.download.R.string.uoffspriAfford;
                }

                // Kept in a field so that onPause and onDestroy can cancel it if the screen goes
                // away within the 300 ms delay.
                toastRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String message = String.valueOf(getResources().getText(messageRes));
                        settingsManager.showToast(context, rootView, String.valueOf(message), "LONG", 0);
                    }
                };

                // Toast after 300 ms on the handler's thread. A second intent inside that window
                // replaces the field, and both toasts can still run.
                handler.postDelayed(toastRunnable, 300);
            }
        }
    }

    /**
     * Each overflow item logs when logger is present and starts its screen or section. The up
     * arrow calls onBackPressed and then also reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == bible.free.download.R.id.menu_settings) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Settings");
            }

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == bible.free.download.R.id.menu_fav) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Favorites");
            }

            Intent intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            return true;
        }  else if (itemId == bible.free.download.R.id.menu_high) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Marked");
            }

            Intent intent = new Intent(this, HighlightsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == bible.free.download.R.id.menu_store) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Store");
            }

            settingsManager.openSection(context, "str");
            return true;
        } else if (itemId == bible.free.download.R.id.menu_ads) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Remove ads");
            }

            String premium = context.getResources().getString(bible.free.download.R.string.psustaiThirtys);
            String price = context.getResources().getString(bible.free.download.R.string.qpriceVessel);

            // The upgrade screen opens only when both string resources are non-empty. The item
            // returns true either way.
            if (!premium.equals("") && !price.equals("")) {
                Intent intent = new Intent(this, FgtkxSpeakin.class);
                startActivity(intent);
            }
            return true;
        } else if (itemId == bible.free.download.R.id.menu_feedback) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Feedback");
            }

            // The "message/rfc822" type limits the chooser to apps that handle mail. The address
            // and subject come from resources, and the subject ends with the package name.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(bible.free.download.R.string.gdoorZfkio)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(bible.free.download.R.string.xithamaThirtyf) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            Intent selector = Intent.createChooser(emailIntent, getResources().getString(bible.free.download.R.string.vredisJabesh));
            startActivity(selector);
            return true;
        } else if (itemId == bible.free.download.R.id.menu_video) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Video");
            }

            settingsManager.openSection(context, "vid");
            return true;
        } else if (itemId == bible.free.download.R.id.menu_home) {
            if (logger != null) {
                logger.logEvent(context, "Note menu", "Click", "Home");
            }

            Intent intent = new Intent(this, ClothiGather.class);
            startActivity(intent);
            return true;
        }
        // android.R.id.home is not returned early, so it calls onBackPressed and still reaches
        // super.onOptionsItemSelected.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels the pending toast and closes the color sheet whenever the screen leaves the
     * foreground. Sheet state stays in prefs.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && toastRunnable != null) {
            handler.removeCallbacks(toastRunnable);
        }
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
    }

    /**
     * Builds the scale by joining text, not by arithmetic. A fontSize of 5 gives "1.5f", which
     * Float.parseFloat reads as 1.5, and 12 gives "1.12f", which reads as 1.12. Every value
     * therefore falls between 1.0 and 2.0.
     */
    @Override
    public void onResume() {
        super.onResume();
        String scale = "1." + fontSize + "f";
        settingsManager.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));
        // Clears the "ExtraData" preference to an empty string each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Saves the chosen row to prefs, because the sheet's button handler qobservIron gets only the
     * clicked View. The layout is chosen by API level, and the sheet is shown only while the
     * activity is not finishing.
     */
    public void saveAndShowSheet(final String id, final int position, final int priorColor, final String verse, final String verseText, final String bookName, final int chapter, final int book) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These keys must match the ones qobservIron reads, and the verse number uses the
                // key "kplacesHousehber". apply writes to memory at once, so the reads in
                // qobservIron see the new values.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", book);
                editor.putString("kplacesHousehber", verse);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                int layoutRes;
                // Lollipop and newer use one sheet layout, and older versions use the other.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutRes = bible.free.download.R.layout.there_announc;
                } else {
                    layoutRes = bible.free.download.R.layout.spirits_thousan;
                }

                View view = getLayoutInflater().inflate(layoutRes, null);

                bottomSheetDialog = new BottomSheetDialog(JordaReveale.this);
                bottomSheetDialog.setContentView(view);

                // Showing the dialog on a finishing activity could fail, so the sheet is built but
                // not shown in that case.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheetDialog.show();
                }
            }
        });
    }

    // click handler of the buttons in the verse bottom sheet layout
    public void qobservIron(View v) {

        // The sheet is closed before any action runs, so every button acts once and leaves no
        // dialog behind.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
        // These defaults apply only if the sheet is used without saveAndShowSheet having run. They
        // are id "1", position 0, and unmarkedColor as the prior color.
        String id = prefs.getString("ver_id_color", "1");
        String verse = prefs.getString("kplacesHousehber", "1");
        String verseText = prefs.getString("ver_text", "");
        String bookName = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", unmarkedColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int book = prefs.getInt("ver_id_libro", 0);
        // The saved position includes the header, which matches ListView positions, so the row the
        // user pressed is the one that is faded.
        View transparentRow = settingsManager.getViewByPosition(position, listView);

        // Built from the saved values. The chapter int is turned back into text for
        // buildShareText.
        String shareText = settingsManager.buildShareText(context, "Other", bookName, String.valueOf(chapter), verse, verseText);

        // Each color button toggles the mark with its color's index. A true result fades from the
        // prior color to the new color and shows a toast. A false result fades from that color
        // back to the prior color. Each branch differs only in its color key.
        if (v.getId() == bible.free.download.R.id.gray) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("xeagleWonde"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "xeagleWonde"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "xeagleWonde"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.blue) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("utalkMarin"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "utalkMarin"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "utalkMarin"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.pink) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("xthrouOrdaine"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "xthrouOrdaine"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "xthrouOrdaine"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.skyblue) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("bscueChanged"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "bscueChanged"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "bscueChanged"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.marineblue) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("olibyanDpotw"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "olibyanDpotw"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "olibyanDpotw"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.yellow) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("etravelMichal"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "etravelMichal"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "etravelMichal"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.orange) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("efwzcbAhasu"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "efwzcbAhasu"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "efwzcbAhasu"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.violet) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("gascribStature"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "gascribStature"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "gascribStature"), priorColor, 300, 0);
            }
        }  else if (v.getId() == bible.free.download.R.id.green) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("iaaronsPetiti"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "iaaronsPetiti"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "iaaronsPetiti"), priorColor, 300, 0);
            }
        }  else if (v.getId() == bible.free.download.R.id.brown) {
            if (database.toggleVerseMark(id, settingsManager.getColorIndex("ldapplPzxkw"))) {
                settingsManager.fadeBackground(context, transparentRow, priorColor, settingsManager.getColorValue(context, "ldapplPzxkw"), 300, 0);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.jnaziriGazite)), "SHORT", 3);
            } else {
                settingsManager.fadeBackground(context, transparentRow, settingsManager.getColorValue(context, "ldapplPzxkw"), priorColor, 300, 0);
            }
        } else if (v.getId() == bible.free.download.R.id.rcompassPgam) {
            if (logger != null) {
                logger.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }

            if (database.toggleBookmark(id)) {
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.bmindAbound)), "SHORT", 1);
            } else {
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.yhardeneThirtyn)), "SHORT", 1);
            }
        } else if (v.getId() == bible.free.download.R.id.idrhqcBtvwo) {
            if (logger != null) {
                logger.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }

            // Opens the note editor for the saved row id. parseInt throws if the id is not a
            // decimal value within int range.
            NoteDialog.instance.openNote(context, Integer.parseInt(id), 2);
            noteOpened = true;
        } else if (v.getId() == bible.free.download.R.id.snumbersTempte) {
            if (logger != null) {
                logger.logEvent(context, "Chapter", "Menu", "Copy");
            }

            // Copies the bare verse text, unlike the context menu copy, which uses the full share
            // text.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(bible.free.download.R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.nguiltlWhomev)), "SHORT", 0);
            }
        } else if (v.getId() == bible.free.download.R.id.fdisobThrus) {
            if (logger != null) {
                logger.logEvent(context, "Chapter", "Menu", "Share");
            }

            // Plain-text share through the chooser, using the "Other" text built above from the
            // saved row.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(bible.free.download.R.string.kprofitHim));
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(bible.free.download.R.string.gedomiteSurfac)));
        } else if (v.getId() == bible.free.download.R.id.fintenForekn) {
            if (logger != null) {
                logger.logEvent(context, "Chapter", "Menu", "Share as img");
            }

            // The chapter count for the saved book is looked up here, as the context menu does,
            // before the image share.
            int maxc = database.getChapterCount(book);

            String type = "Verse";
            settingsManager.shareVerseAsImage(context, type, maxc, verseText, bookName, verse, chapter, book, settingsManager.getImageDirectory(context));
        }
        // Runs for every button. The list is then reloaded so the new mark or bookmark shows after
        // the fade.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * Hides the overlay on every delivery, then swaps in the cursor only if it is still open.
     * swapCursor does not close the previous cursor, which stays owned by the loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            notesAdapter.swapCursor(data);

            // An empty result still leaves the list showing only its header, and a long toast
            // tells the user there are no rows.
            if (data.getCount() == 0) {
                settingsManager.showToast(context, rootView,
                        String.valueOf(getResources().getText(bible.free.download.R.string.mmankindHezek)), "LONG", 0);
            }
        }
    }

    /**
     * Called when the loader's data is about to go away. The adapter lets go of the cursor, and
     * the one it returns is closed here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (notesAdapter != null) {
            Cursor oldCursor = notesAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
