/*
 * Shows the user's notes as a list, loaded through a CursorLoader with id 112 from the notes URI
 * of BibleContentProvider. A SimpleCursorAdapter binds each row, then rewrites it: the book id
 * becomes a name, the font-size preference and mark background are applied, and the row turns
 * italic when bis is "1". The context menu of each row can share, copy, bookmark, mark or add a
 * note. Marking goes through showColorPicker, which saves the verse id and position in
 * preferences, and ajonathanBlue, which reads them back, writes the mark and animates the row.
 * After each change the loader restarts so the list queries again, and the database opened in
 * onCreate is released in onDestroy.
 */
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

import com.google.android.material.bottomsheet.BottomSheetDialog;

import bible.free.download.tools.BibleContentProvider;

import database.AnalyticsTracker;
import database.AppHelper;
import database.BibleDatabase;

/**
 * The activity is its own LoaderCallbacks, so initLoader and every restartLoader pass this and the
 * same id 112, and each restart replaces the one loader.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds the same object as this; the adapter's inner listeners and the AppHelper calls use it
     * as their Context.
     */
    public Context context;
    private SharedPreferences prefs;
    private RelativeLayout loadingOverlay;
    private ListView verseList;
    private SimpleCursorAdapter adapter;
    /**
     * getView overwrites these fields on every bind, so they only point at the most recently bound
     * row; the click and menu handlers look their views up again from the row instead.
     */
    private TextView verseText, verseNumView, verseIdView, chapterView, bookView, bookIdView, bisView, markView;
    /**
     * Built during field initialisation with this activity, which happens before onCreate runs.
     */
    private NoteDialog notesHelper = new NoteDialog(this);

    private String language;
    /**
     * Read from preferences with a default of 0, and 0 leaves the text sizes from the row layout
     * untouched.
     */
    int fontSize;
    int whiteColor;
    int markColor;
    /**
     * Stored in sp on every bind, so they hold the values of the last row drawn.
     */
    float verseTextScale, bookTextScale;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private BottomSheetDialog bottomSheet;
    private AppCompatActivity owner;

    /**
     * Mapped by position onto viewIds, so both arrays must keep the same length and order: _id
     * goes to ver_id, texto to ver_texto, and so on down to date going to note_date.
     */
    String[] columns = new String[] {
            "_id",
            "texto",
            "numero",
            "capitulo",
            "libro",
            "mark",
            "bis",
            "notas",
            "date"
    };

    /**
     * book_id is not in this mapping; getView fills it by hand from the book column.
     */
    int[] viewIds = new int[] {
            R.id.ver_id,
            R.id.ver_texto,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.ver_book,
            R.id.ver_mark,
            R.id.ver_bis,
            R.id.ver_nota,
            R.id.note_date
    };

    private TextView toolbarTitle;
    private BibleDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.conscience_behalf);

        this.context = this;
        this.owner = this;

        appHelper.setupWindow(this, getWindow());

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setDisplayShowHomeEnabled(true);

            // Hides the default title, because the custom toolbar view set below carries the title
            // text.
            actionBar.setDisplayShowTitleEnabled(false);

            // Cria view personalizada para ToolBar
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.fathers_darkness, null);

            // toolbarTitle is only assigned inside this branch.
            toolbarTitle = (TextView) actionBarView.findViewById(R.id.toolbar_title);

            actionBar.setCustomView(actionBarView);

            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }

        // Atualiza título
        toolbarTitle.setText(getResources().getString(R.string.notes));

        // prefs must be set here, since getView, onResume and the color picker all read or write
        // it later.
        prefs = appHelper.getPreferences(context);
        language = appHelper.getLanguage(context);

        fontSize = prefs.getInt("fontSize", 0);

        // Results come back through onLoadFinished, which uses loadingOverlay and adapter, both
        // created further down in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this);
        whiteColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        // The shared database instance is opened here and released in onDestroy, and getView uses
        // it to look up book names.
        database = BibleDatabase.getInstance(this);
        database.openDatabase();

        verseList = (ListView) findViewById(R.id.versiculosList);

        // A white layer with a spinner is added over the whole content; it hides the list until
        // the first cursor arrives.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);

        // setEmptyView only switches the visibility of the given view, so the same spinner that
        // sits in the overlay is also shown or hidden by the list depending on whether it has
        // items.
        verseList.setEmptyView(progress);

        // These 100 by 100 pixel centered params replace the MATCH_PARENT params set on the
        // spinner above when it is added to the overlay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingOverlay.addView(progress, lp);

        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        // Added last to android.R.id.content, so it draws on top of the activity layout.
        rootView.addView(loadingOverlay);

        // make a TextView
        TextView tv = new TextView(this);

        //  set title
        tv.setText(getResources().getString(R.string.notes));

        // set text size in tv
        tv.setTextSize(34f);

        // set text color in tv
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));

        // Pads 15dp on the left, top and bottom, and nothing on the right.
        tv.setPadding(appHelper.dpToPx(context, 15f), appHelper.dpToPx(context, 15f), 0, appHelper.dpToPx(context, 15f));

        tv.setGravity(Gravity.START);

        // Usa AbsListView.LayoutParams para o cabeçalho da lista
        AbsListView.LayoutParams lparams = (AbsListView.LayoutParams) tv.getLayoutParams();
        if (lparams != null) {
            lparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lparams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tv.setLayoutParams(lparams);

        // Passing false makes the header unselectable. As a header it takes list position 0, so
        // list positions such as the context menu's are one ahead of cursor rows.
        verseList.addHeaderView(tv, null, false);

        // Flag 0 sets no auto-requery observer; the cursor stays null until onLoadFinished swaps
        // one in.
        adapter = new SimpleCursorAdapter(this, R.layout.livestock_place, null, columns, viewIds, 0) {

            @Override
            public View getView(final int position, View view, ViewGroup parent) {

                // super.getView binds the raw column values first, so below ver_book holds the
                // numeric book id, ver_chap the chapter number, ver_mark the mark and ver_bis the
                // flag. This is also why the rewrite works on recycled rows.
                View v = super.getView(position, view, parent);

                verseIdView = (TextView) v.findViewById(R.id.ver_id);

                verseText = (TextView) v.findViewById(R.id.ver_texto);
                verseNumView = (TextView) v.findViewById(R.id.ver_num);
                markView = (TextView) v.findViewById(R.id.ver_mark);
                chapterView = (TextView) v.findViewById(R.id.ver_chap);
                bookView = (TextView) v.findViewById(R.id.ver_book);
                bookIdView = (TextView) v.findViewById(R.id.book_id);
                ImageView menu = (ImageView) v.findViewById(R.id.ver_menu);
                bisView = (TextView) v.findViewById(R.id.ver_bis);

                // Throws NumberFormatException if the book column is not an integer.
                int book_id = Integer.parseInt(bookView.getText().toString());
                String bookName = database.getBookNameById(book_id);
                String chapter = chapterView.getText().toString();
                String bookName_new = appHelper.formatText(bookName, language);
                String verseText_new = appHelper.formatText(verseText.getText().toString(), language);
                String bis = String.valueOf(bisView.getText());
                String markCurrent = String.valueOf(markView.getText());

                // Insere Id do Livro
                bookIdView.setText(bookView.getText().toString());

                // Insere Texto na View
                verseText.setText(Html.fromHtml(verseText_new));

                // Guarda Text-Size em sp
                verseTextScale = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                bookView.setText(bookName_new);
                // Shows the chapter as "3:". The click handler strips the colon again, and the
                // share message uses it as the separator, as in "3:16".
                chapterView.setText(chapter + ":");

                // Guarda Text-Size em sp
                bookTextScale = bookView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Altera fontsize (Zoom)
                if (fontSize > 0){
                    bookView.setTextSize(fontSize + 2);
                    chapterView.setTextSize(fontSize + 2);
                    verseNumView.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                // Define cor do marcador que está no banco de dados
                int mark = Integer.parseInt(markCurrent);
                int verseColor;

                verseColor = appHelper.getMarkColor(context, mark);

                // atualiza cor da celula
                v.setBackgroundColor(markCurrent.equals("0") ? whiteColor : verseColor);

                // Exibe versículo em Itálico
                if (bis.equals("1")) {

                    verseText.setTypeface(null, Typeface.ITALIC);

                } else {

                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // Set again on each bind. The v parameter is the row itself, so views are looked
                // up from it rather than from the fields, which may belong to another row.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        TextView verseNumView  = (TextView) v.findViewById(R.id.ver_num );
                        TextView bookView = (TextView) v.findViewById(R.id.ver_book);
                        TextView chapterView = (TextView) v.findViewById(R.id.ver_chap);
                        TextView bookIdView = (TextView) v.findViewById(R.id.book_id);

                        String book = bookView.getText().toString();
                        // extractDigits turns the displayed "3:" back into 3 before parsing.
                        int chapterNumber = Integer.parseInt(appHelper.extractDigits(chapterView.getText().toString()));
                        int bookId = Integer.parseInt(bookIdView.getText().toString());
                        int verseNum = Integer.parseInt(verseNumView.getText().toString());

                        // Opens the chapter with the book name, chapter, book id, verse number and
                        // the chapter count of that book from the database.
                        appHelper.openChapter(context, book, chapterNumber, bookId, verseNum, database.getChapterCount(bookId), 0);
                    }
                });

                // The menu icon asks for the context menu; the request travels up to the list
                // registered below, which supplies the row's AdapterContextMenuInfo.
                menu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        openContextMenu(v);
                    }
                });

                return(v);
            }
        };

        verseList.setAdapter(adapter);

        // Long press (context menu)
        registerForContextMenu(verseList);

        // Click on Item
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Looks inside the tapped row's ver_holder container for its ver_id view.
                RelativeLayout verseContainer = (RelativeLayout) view.findViewById(R.id.ver_holder);
                TextView verseIdView = (TextView) verseContainer.findViewById(R.id.ver_id);

                view.setSelected(true);

                // Restarts loader 112, so the list queries the notes again and rebinds every row.
                LoaderManager.getInstance(owner).restartLoader(112, null, NotesActivity.this);

            }
        });

    }

    /**
     * Builds the row menu and sets its items from that row: listen is always hidden, whats is only
     * shown when the helper reports the app installed, and the fav and mark titles flip to their
     * remove texts when the verse is bookmarked or colored.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.before_sinners, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The cast needs the root view of the row layout to be a RelativeLayout.
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView verseIdView = (TextView) relativeLayout.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdView.getText());

        listen.setVisible(false);

        if(appHelper.isWhatsAppInstalled(context)){
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }
        // Mudar estado do item para Remover Favorito
        if(database.isBookmarked(verseId))
            fav.setTitle(getResources().getText(R.string.fav_del));

        // getView always gives the row a plain color background, so it is a ColorDrawable; white
        // means the mark was "0".
        if(((ColorDrawable) relativeLayout.getBackground()).getColor() == whiteColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else
            mark.setTitle(getResources().getText(R.string.mark_del));
    }

    /**
     * Reads the row's views again from the menu's target view and builds one message that the
     * whats, copy and share actions all send.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Counts the list header, so the first note is position 1; showColorPicker stores this
        // value as it is.
        int position = info.position;
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;

        TextView verseIdView     = (TextView) relativeLayout.findViewById(R.id.ver_id);
        TextView verseNumView    = (TextView) relativeLayout.findViewById(R.id.ver_num );
        TextView verseTextView   = (TextView) relativeLayout.findViewById(R.id.ver_texto);
        TextView chapterView     = (TextView) relativeLayout.findViewById(R.id.ver_chap);
        TextView bookView        = (TextView) relativeLayout.findViewById(R.id.ver_book);
        TextView markView        = (TextView) relativeLayout.findViewById(R.id.ver_mark);

        String verseId   = String.valueOf(verseIdView.getText());
        String verseNum  = String.valueOf(verseNumView.getText());
        // Holds the chapter with its colon, so the message reads book, then "3:16".
        String chapterId = String.valueOf(chapterView.getText());
        String verseText2= String.valueOf(verseTextView.getText());
        String bookName  = String.valueOf(bookView.getText());
        String markValue = String.valueOf(markView.getText());

        String title     = getResources().getString(R.string.title);
        // Assembled as the symbol, book and reference, the quoted verse, the title string and a
        // store link built from getPackageName.
        String message   = "\u271d " + bookName + " " + chapterId + verseNum + "\n\n\"" + verseText2 + "\"\n\n" + title + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {

            case R.id.whats:
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                // setPackage limits the send to that single package, which onCreateContextMenu
                // only offers when the helper reports it installed.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
                whatsappIntent.setType("text/plain");
                startActivity(whatsappIntent);

                return true;

            case R.id.copy:
                // Uses the older android.text.ClipboardManager; setText stores the message as
                // plain text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(message);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

            case R.id.fav:

                // A true result shows the fav_ok message and a false one fav_ok_del, and the
                // loader then restarts so the row shows the new state.
                if(database.toggleBookmark(verseId))
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                else
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                LoaderManager.getInstance(owner).restartLoader(112, null, this);

                return true;

            case R.id.share:
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                sharingIntent.setType("text/plain");
                // createChooser lets the user pick any app that accepts text/plain.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));

                return true;

            case R.id.mark:
                int verseColor = ((ColorDrawable) relativeLayout.getBackground()).getColor();

                // Mark "0" opens the color picker; any other mark is cleared to 0 in the database
                // and the row fades from its current color to white over 300 ms.
                if(markValue.equals("0")){
                    // Exibe cores disponíveis para marcar o versículo
                    showColorPicker(verseId, position);
                } else {
                    // Remove marcação do versículo
                    database.setMark(verseId, 0);
                    // Altera a cor apenas do item clicado
                    appHelper.animateBackgroundColor(context, relativeLayout, verseColor, whiteColor, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // Also runs right after the picker opens; the chosen color triggers its own
                // restart in ajonathanBlue.
                LoaderManager.getInstance(owner).restartLoader(112, null, this);

                return true;

            case R.id.note:
                // Throws NumberFormatException if the row's id text is not an integer.
                notesHelper.show(Integer.parseInt(verseId));

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with openDatabase in onCreate.
        database.releaseDatabase();
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The home arrow finishes the activity, and the super result is still returned.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each time the activity resumes, the ExtraData preference is reset to an empty string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    /**
     * Atualiza cor do marcador do marcador e salva no banco de dados
     */
    public void ajonathanBlue(View view) {

        String verseId = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);

        // position includes the list header, as the context menu reported it.
        View v = appHelper.getViewByPosition(position, verseList);

        // Cores disponíveis para marcadores
        int cinza         = getResources().getColor(R.color.xremainedTimothy);    // 1
        int azul          = getResources().getColor(R.color.afurthermoreSlept);   // 2
        int verde         = getResources().getColor(R.color.dcarpentersPeople);   // 3
        int azul_ceu      = getResources().getColor(R.color.ganimalsEngraver);    // 4
        int azul_marinho  = getResources().getColor(R.color.eappointedDoesnt);    // 5
        int rosa          = getResources().getColor(R.color.juncleanCities);      // 6
        int amarelo       = getResources().getColor(R.color.zredeemerEphraim);    // 7
        int laranja       = getResources().getColor(R.color.egoldFollowed);       // 8
        int roxo          = getResources().getColor(R.color.ddaysCoriander);      // 9
        int marrom        = getResources().getColor(R.color.bmanassehSuffered);   // 10

        switch (view.getId()) {

            case R.id.gray:

                // A false result from setMark fades the row from the color back to white; a true
                // result fades it from white to the color and shows mark_ok. Every case below
                // follows this pattern.
                if (!database.setMark(verseId, cinza)) {
                    appHelper.animateBackgroundColor(context, v, cinza, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, cinza, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.blue:

                // Same pattern as the first case, with the second color.
                if (!database.setMark(verseId, azul)) {
                    appHelper.animateBackgroundColor(context, v, azul, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, azul, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.green:

                if (!database.setMark(verseId, verde)) {
                    appHelper.animateBackgroundColor(context, v, verde, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, verde, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.skyblue:

                if (!database.setMark(verseId, azul_ceu)) {
                    appHelper.animateBackgroundColor(context, v, azul_ceu, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, azul_ceu, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.marineblue:

                if (!database.setMark(verseId, azul_marinho)) {
                    appHelper.animateBackgroundColor(context, v, azul_marinho, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, azul_marinho, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.pink:

                // Same pattern, with the sixth color.
                if (!database.setMark(verseId, rosa)) {
                    appHelper.animateBackgroundColor(context, v, rosa, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, rosa, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.yellow:

                if (!database.setMark(verseId, amarelo)) {
                    appHelper.animateBackgroundColor(context, v, amarelo, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, amarelo, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.orange:

                if (!database.setMark(verseId, laranja)) {
                    appHelper.animateBackgroundColor(context, v, laranja, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, laranja, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.violet:

                if (!database.setMark(verseId, roxo)) {
                    appHelper.animateBackgroundColor(context, v, roxo, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, roxo, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;

            case R.id.brown:

                // Same pattern, with the last of the ten colors.
                if (!database.setMark(verseId, marrom)) {
                    appHelper.animateBackgroundColor(context, v, marrom, whiteColor, 300, 0);
                } else {
                    appHelper.animateBackgroundColor(context, v, whiteColor, marrom, 300, 0);
                    appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                }

                break;
        }

        // Marca item clicado
        view.setSelected(true);

        // Queries the list again so each row rebinds its color from the database.
        LoaderManager.getInstance(owner).restartLoader(112, null, this);

        // bottomSheet stays null when this runs before showColorPicker ever opened a sheet.
        if (bottomSheet != null) {

            // Fecha card
            bottomSheet.dismiss();
        }
    }

    /**
     * Salva o id e posição do item clicado e exibe view com opção de cores
     * @param verseId | ID do versiculo clicado
     * @param position | Posição do item
     */
    public void showColorPicker(String verseId, int position) {

        // cria uma instancia do editor
        SharedPreferences.Editor editor = prefs.edit();

        // atualiza Shared preferences
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();

        // Exibe cores disponíveis para marcar o versículo
        // Cria o modal Bottom Sheet View
        View sheetview = this.getLayoutInflater().inflate(R.layout.after_perizzites, null);

        // Prepara e exibe o modal windows
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(sheetview);
        bottomSheet.show();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Oculte a visualização de carregamento agora
        loadingOverlay.setVisibility(View.INVISIBLE);

        // swapCursor hands the old cursor back without closing it; the CursorLoader closes the
        // cursors it owns.
        adapter.swapCursor(data);

        // Exibir Nenhum resultado encontrado
        if (data.getCount() == 0) {

            appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Null projection, selection and sort order ask the provider for all columns and every row
        // it returns for this URI.
        Uri baseUri = BibleContentProvider.getInstance().notesUri;

        return new CursorLoader(this, baseUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the adapter's cursor when the loader resets, so it no longer reads from a cursor
        // that is about to be closed.
        adapter.swapCursor(null);
    }

}
