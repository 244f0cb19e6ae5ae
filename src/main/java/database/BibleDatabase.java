/*
 * Wraps a bundled SQLite Bible file as one shared instance and answers lookups on books, chapters,
 * verses, notes, subheadings, commentary, marks, bookmarks and a rotating blessing verse. Startup
 * goes getInstance, then initialize. initialize either flags the data ready at once or runs a
 * background task that copies the asset file or adds the bless table, and then sets
 * AppState.databaseReady. Many lookups cache their answer in SharedPreferences under a prefix plus
 * an id, so only the first call reaches SQL. One `database` handle is shared by every method and
 * guarded by the openDatabase/releaseDatabase counter. Methods that never open it themselves need
 * a caller to have opened it first.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.free.download.AppState;
import bible.free.download.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Uses SQLiteOpenHelper only for its constructor and close. onCreate and onUpgrade do nothing, and
 * every query goes through the `database` field, which is opened directly by file path rather than
 * through the helper's getters.
 */
public class BibleDatabase extends SQLiteOpenHelper {
    /**
     * Created once by getInstance, keeping the Context passed on that first call.
     */
    private static BibleDatabase instance;
    /**
     * Null until the first openDatabase. After releaseDatabase or close it stays non-null but
     * closed, which is why the lookups check isOpen as well as null.
     */
    private SQLiteDatabase database;
    private SharedPreferences prefs;
    private Context context;
    /**
     * Mirrors the "isUpgraded" preference, which turns true once the asset file has been copied or
     * the bless table has been filled.
     */
    private boolean upgraded;
    private final AppHelper prefsHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    // Number of callers currently holding the database open
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Reads the stored text mode into AppState.textMode, "DEFAULT" when unset. Every later
     * formatText call uses that mode.
     */
    public BibleDatabase(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
        prefs = prefsHelper.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        AppState.textMode = prefs.getString("fgarrisoFoolis", "DEFAULT");

        File dbFile = context.getDatabasePath("bible.db");
        if (dbFile != null) {
            String.valueOf(dbFile);
        }
    }

    /**
     * Returns true only when the file at the fixed path exists and opens read-write. On the way it
     * sets locale, locking and user version 1 on the file, then closes it. An SQLiteException is
     * logged and leaves checkDB null, so the result is false.
     */
    private boolean isDatabaseReady() {
        SQLiteDatabase checkDB = null;
        try {
            File file = new File("data/data/bible.free.download/databases/bible.db");
            if (file.exists() && !file.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase("data/data/bible.free.download/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
                checkDB.setLocale(Locale.getDefault());
                checkDB.setLockingEnabled(true);
                checkDB.setVersion(1);

            } else {
                return false;
            }
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }
        // Closes the probe handle so this check never keeps the file open alongside the shared
        // `database` handle.
        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Synchronized so two threads making the first call still get a single instance.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Runs only while "isUpgraded" is false. It creates the bless table and executes bless.sql
     * inside one transaction. The flag is set in finally, so after a failed asset read the step is
     * not attempted again on later launches.
     */
    private void createBlessTable() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                openDatabase();
                // Begins the transaction in IMMEDIATE mode rather than exclusive. The inserts then
                // take the write lock without blocking readers in WAL mode.
                database.beginTransactionNonExclusive();
                database.execSQL("CREATE TABLE IF NOT EXISTS bless ("
                        + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, "
                        + "book int(11) NOT NULL, "
                        + "chapter int(11) NOT NULL, "
                        + "verse TEXT NOT NULL, "
                        + "sent int(4) NOT NULL" + ");");
                // The asset holds one SQL statement per line
                String stmt = readStream(context.getResources().getAssets().open("bless.sql"));
                // execSQL runs one statement per call, so the asset is split by line before each
                // piece is executed.
                Scanner scanner = new Scanner(stmt);
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    database.execSQL(line);
                }
                scanner.close();

            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            }
            finally {
                // The commit and the flag both sit in finally, so any lines that ran before an
                // IOException are kept and the table is considered done.
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Decodes the stream as UTF-8 in 2048-character chunks into a StringWriter. The input stream
     * is closed in finally even when reading throws.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        finally {
            inputStream.close();
        }
        return writer.toString();
    }

    /**
     * Copies the asset byte for byte in 1024-byte chunks over the fixed database path. An
     * IOException is logged and rethrown as an Error, which ends the background task before any
     * readiness flag is set.
     */
    private void copyDatabaseFromAssets() {
        InputStream myInput;
        OutputStream myOutput;
        byte[] buffer = new byte[1024];
        int length;
        try {
            myInput = context.getAssets().open("bible.db");

            myOutput = new FileOutputStream("data/data/bible.free.download/databases/bible.db");
            // read returns -1 at end of stream, and a 0 read also ends the loop.
            while ( (length = myInput.read(buffer)) > 0 ) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Fast path: when the file opens and is already upgraded, the flags are set synchronously.
     * Otherwise the flags are set only later in onPostExecute on the main thread, so callers must
     * wait for AppState.databaseReady before querying.
     */
    public void initialize() {
        if (isDatabaseReady() && upgraded) {
            prefs.edit().putBoolean("zdestruEntices", true).apply();
            AppState.databaseReady = true;
        } else {
            new DatabaseInitTask(this).execute();
        }
    }

    /**
     * Non-static inner class, so doInBackground and onPostExecute reach the outer instance's prefs
     * and methods directly.
     */
    private class DatabaseInitTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<BibleDatabase> dbRef;

        DatabaseInitTask(BibleDatabase db) {
            dbRef = new WeakReference<>(db);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A missing file is replaced by the bundled copy and marked upgraded without calling
            // createBlessTable. An existing file gets the bless table instead, and
            // createBlessTable returns at once if it was already added.
            if (!isDatabaseReady()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else  {
                createBlessTable();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            prefs.edit().putBoolean("zdestruEntices", true).apply();
            AppState.databaseReady = true;
            // A stored 0 means the books were never counted. getBookCount needs an open handle and
            // does not open one itself, hence the open/release pair around it.
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", getBookCount()).apply();
                releaseDatabase();
            }
        }
    }

    /**
     * Returns the _id of the first note on that verse, or 0 when none exists. saveNote reads 0 as
     * "no note yet". The shared handle must already be open.
     */
    public int findNoteId(int book, int chapter, int verse) {
        Cursor cursor = database.rawQuery("SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
        int noteId = 0;
        if (cursor != null && cursor.moveToFirst()) {
            noteId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return noteId;
    }

    /**
     * Maps a libros._id to its book_number and caches it under "dpursuPilate_" plus the id. A 0
     * result is indistinguishable from "not cached", so a missing book is queried on every call.
     */
    public int getBookNumber(int bookId) {
        int bookNumber = prefs.getInt("dpursuPilate_" + bookId, 0);
        if (bookNumber == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT book_number FROM libros WHERE _id = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookNumber = cursor.getInt(0);
                    prefs.edit().putInt("dpursuPilate_" + bookId, bookNumber).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookNumber;
    }

    /**
     * Creates an empty cabezales table when the file lacks one, so the select below cannot fail on
     * a missing table. The method returns the formatted subheading, or null.
     */
    public String getSubheading(int book, int chapter, int verse) {
        database.execSQL("CREATE TABLE IF NOT EXISTS cabezales ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " book_number int(11) NOT NULL,"
                + " chapter int(11) NOT NULL,"
                + " verse int(11) NOT NULL,"
                + " subheading text NOT NULL" + ");");

        Cursor cursor = database.rawQuery("SELECT subheading FROM cabezales "
                + "WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
        String result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = prefsHelper.formatText(cursor.getString(0), AppState.textMode);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Checks sqlite_master for a row with that table name. It takes the handle as a parameter, so
     * it works on any open database, not just the shared one.
     */
    public boolean tableExists(SQLiteDatabase database, String table) {
        Cursor cursor = database.rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + table +
                        "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Matches only the starting chapter and verse of a commentary entry. A verse inside a range
     * but not at its start yields null, as does a file without comentarios.
     */
    public String getCommentary(int book, int chapter, int verse) {
        String result = null;
        if (tableExists(database, "comentarios")) {
            Cursor cursor = database.rawQuery("SELECT text FROM comentarios "
                    + "WHERE book_number = " + book + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = prefsHelper.formatText(cursor.getString(0), AppState.textMode);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The schema comes with the bundled file, so there is nothing to create or migrate here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  }

    /**
     * Caches the already formatted name under "tofferedFjpo_" plus the id. A later change of
     * AppState.textMode therefore still returns the name in the mode used the first time.
     */
    public String getBookNameById(int bookId) {
        String bookName = prefs.getString("tofferedFjpo_" + bookId, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT nombre FROM libros WHERE _id = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = prefsHelper.formatText(cursor.getString(0), AppState.textMode);
                    prefs.edit().putString("tofferedFjpo_" + bookId, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Same as getBookNameById but keyed by book_number, with its own cache under "wstronghGtzvu_"
     * plus the number.
     */
    public String getBookNameByNumber(int bookNumber) {
        String bookName = prefs.getString("wstronghGtzvu_" + bookNumber, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT nombre FROM libros WHERE book_number = " + bookNumber, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookName = prefsHelper.formatText(cursor.getString(0), AppState.textMode);
                    prefs.edit().putString("wstronghGtzvu_" + bookNumber, bookName).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Keeps at most one note per verse by upserting. If findNoteId returns 7, row _id = 7 gets the
     * new text and timestamp; if it returns 0, a new row is inserted. The timestamp uses the
     * pattern yyyy-MM-dd HH:mm:ss in the default locale.
     */
    public void saveNote(int book, int chapter, int verse, String text) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        int noteId = findNoteId(book, chapter, verse);
        ContentValues insertValues = new ContentValues();
        insertValues.put("book_number", book);
        insertValues.put("chapter", chapter);
        insertValues.put("verse", verse);
        insertValues.put("text", text);
        insertValues.put("date", dateFormat.format(date));
        if (noteId == 0) {
            try {
                database.beginTransaction();
                database.insert("notas", null, insertValues);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update("notas", insertValues, "_id = " + noteId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Deletes by _id inside a transaction. An unknown id deletes nothing and does not throw.
     */
    public void deleteNote(int noteId) {
        try {
            database.beginTransaction();
            database.delete("notas", "_id = " +noteId, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Packs the note as text, date and _id joined by "|". Text "Amen" with id 12 gives "Amen|" +
     * date + "|12". Text that itself contains "|" shifts the fields for a caller that splits on
     * it.
     */
    public String getNoteText(int book, int chapter, int verse) {
        Cursor cursor = database.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " +
                chapter + " AND verse = " + verse, null);
        String result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Takes a book_number and converts it through getBookId, because versiculos.libro holds
     * libros._id. The cursor is returned already on its first row, or past the end when nothing
     * matches, and the caller closes it.
     */
    public Cursor getVerse(int book, int chapter, int verse) {
        int bookId = getBookId(book);

        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"
        };

        String AND = " AND ";
        String selection = "libro = " +bookId + AND +
                "capitulo = " +chapter + AND +
                "numero = " + verse;

        // The text is returned raw here. Unlike getChapterVerses, it does not go through
        // formatText.
        Cursor cursor = database.query("versiculos", columns, selection, null, null, null, null);

        if(cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * The first verse of the table, shown as the sample text of the font size dialog. The caller
     * moves and closes the cursor.
     */
    public Cursor getSampleVerse() {
        return database.rawQuery("SELECT _id, numero, texto FROM versiculos ORDER BY _id LIMIT 1", null);
    }

    /**
     * Copies each row into a MatrixCursor with texto run through formatText. The caller thus gets
     * formatted text in a cursor that no longer depends on the database. Rows come in the table's
     * query order, since no ORDER BY is given.
     */
    public Cursor getChapterVerses(int bookId, int chapterNumber) {
        prefs = prefsHelper.getPreferences(context);
        MatrixCursor resultCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});

        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"
        };

        String AND = " AND ";
        String selection = "libro = " +bookId + AND +
                "capitulo = " +chapterNumber;

        Cursor cursor = database.query("versiculos", columns, selection, null, null, null, null);

        // The source cursor is closed after the copy. Only the in-memory result is returned.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String textResult = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                textResult = prefsHelper.formatText(textResult, AppState.textMode);

                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
                int capitulo = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
                int libro = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
                int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));

                resultCursor.addRow(new Object[]{
                        id, numero, capitulo, libro, textResult, bis, mark
                });

                cursor.moveToNext();
            }
            cursor.close();
        }
        return resultCursor;
    }

    /**
     * Builds HTML colour strings from resources with the alpha byte masked off. For example
     * 0xFFFFEB3B & 0x00FFFFFF gives 0xFFEB3B, which prints as "ffeb3b".
     */
    public Cursor searchVerses(int bookId, int chapterNumber, String searchTerm) {
        String markedText = Integer.toHexString(ContextCompat.getColor(context, R.color.searchText) & 0x00FFFFFF);
        String highlight = Integer.toHexString(ContextCompat.getColor(context,R.color.searchHighlight) & 0x00FFFFFF);

        MatrixCursor resultCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});

        Cursor originalCursor = getChapterVerses(bookId, chapterNumber);

        if (originalCursor != null) {
            originalCursor.moveToFirst();
            int i = 0;
            while (!originalCursor.isAfterLast()) {
                String textResult = originalCursor.getString(originalCursor.getColumnIndexOrThrow("texto"));
                // Pattern.quote makes the term literal and (?i) makes it case-insensitive. $0 puts
                // back the matched text in its own casing, so "lord" wraps "Lord" without changing
                // it.
                textResult = textResult.replaceAll("(?i)" + Pattern.quote(searchTerm), "<span style='background-color: #" + highlight + "'><font color='#" + markedText + "'>$0</font></span>");

                int id = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("_id"));
                int numero = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("numero"));
                int capitulo = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("capitulo"));
                int libro = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("libro"));
                int bis = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("bis"));
                int mark = originalCursor.getInt(originalCursor.getColumnIndexOrThrow("mark"));

                // Only verses containing the search term are kept
                if(!textResult.equals(originalCursor.getString(originalCursor.getColumnIndexOrThrow("texto")))){
                    resultCursor.addRow(new Object[]{
                            id, numero, capitulo, libro, textResult, bis, mark
                    });
                    i +=1;
                }
                originalCursor.moveToNext();
            }
            // When nothing matched, the caller receives a closed cursor rather than an open empty
            // one.
            if (i == 0)
                resultCursor.close();
        }

        return resultCursor;
    }

    /**
     * Counts distinct capitulo values for a libros._id and caches the count under "kmizpaMany_"
     * plus the id. A count of 0 is not remembered, so it is queried again next time.
     */
    public int getChapterCount(int bookId) {
        int chapterCount = prefs.getInt("kmizpaMany_" + bookId, 0);
        if (chapterCount == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + bookId, null);
                if (cursor != null && cursor.moveToFirst()) {
                    chapterCount = cursor.getInt(0);
                    prefs.edit().putInt("kmizpaMany_" + bookId, chapterCount).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return chapterCount;
    }

    /**
     * Counts libros rows and returns 0 when the handle was never set. It never opens the database
     * itself.
     */
    public int getBookCount() {
        int bookCount = 0;
        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (cursor != null && cursor.moveToFirst()) {
                bookCount = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookCount;
    }

    /**
     * Any mark value other than 0 is included. The text is unformatted and the cursor starts on
     * its first row.
     */
    public Cursor getMarkedVerses() {
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"
        };

        String selection = "mark != 0";

        Cursor cursor = database.query("versiculos", columns, selection, null, null, null, null);

        if(cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * Builds one row per note, in note _id order, joining the verse's columns with the note text
     * and its date. The verse is looked up through getVerse, so the note's book_number goes
     * through the book_number to _id mapping.
     */
    public Cursor getAllNotes() {
        Cursor cursor;
        Cursor versesCursor = null;
        MatrixCursor resultCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});

        String[] columns = {
                "_id",
                "book_number",
                "chapter",
                "verse",
                "text",
                "date"
        };

        String sortOrder = "_id";
        cursor = database.query("notas", columns, null, null, null, null, sortOrder);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int bookNumber = cursor.getInt(cursor.getColumnIndexOrThrow("book_number"));
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("chapter"));
                int verseNum = cursor.getInt(cursor.getColumnIndexOrThrow("verse"));

                // Only one verse cursor is held at a time. The previous one is closed before the
                // next lookup, and the last one after the loop.
                if (versesCursor != null) versesCursor.close();
                versesCursor = getVerse(bookNumber, chapter, verseNum);

                int id = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("_id"));
                int numero = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("numero"));
                int capitulo = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("capitulo"));
                int libro = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("libro"));
                String texto = versesCursor.getString(versesCursor.getColumnIndexOrThrow("texto"));
                int bis = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("bis"));
                int mark = versesCursor.getInt(versesCursor.getColumnIndexOrThrow("mark"));

                // formatDate's output is wrapped in parentheses, for example "(" + formatted +
                // ")".
                String dateString = "(" + prefsHelper.formatDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))) + ")";

                resultCursor.addRow(new Object[]{
                        id, numero, capitulo, libro, texto, bis, mark, cursor.getString(cursor.getColumnIndexOrThrow("text")), dateString
                });

                cursor.moveToNext();
            }
            cursor.close();
        }
        if(versesCursor!= null)
            versesCursor.close();

        return resultCursor;
    }

    /**
     * Grouping by capitulo yields one row per chapter. As SQLite does for a bare column in GROUP
     * BY, the _id comes from one of that chapter's rows.
     */
    public Cursor getChapterList(int bookId) {

        String[] columns = {
                "_id",
                "capitulo"
        };

        Cursor cursor = database.query("versiculos", columns, "libro = " + bookId, null, "capitulo", null, null, null);

        if(cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * The BETWEEN range is inclusive, so limits 1 and 5 return books with _id 1, 2, 3, 4 and 5.
     * The result is null if the database could not be opened.
     */
    public Cursor getBooksInRange(int lowerLimit, int upperLimit) {

        String[] columns = {
                "_id",
                "nombre"
        };

        Cursor cursor = null;

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (database != null && database.isOpen()) {
            cursor = database.query(
                    "libros",
                    columns,
                    "_id BETWEEN " + lowerLimit + " AND " + upperLimit,
                    null,
                    null,
                    null,
                    null);

            if(cursor != null)
                cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Unlike the other verse queries, this projection has no mark column.
     */
    public Cursor getVerseById(int _id) {

        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis"
        };

        String selection = "_id" +" = " +_id;

        Cursor cursor = database.query("versiculos", columns, selection, null, null, null, null);

        if(cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * Any stored mark other than 0 reads as marked here.
     */
    public boolean isVerseMarked(String _id) {
        String[] projection = {"mark"};
        String selection = "_id = ?";
        String[] selectionArgs = {_id};
        // The id is bound as a selection argument rather than joined into the SQL text.
        Cursor cursor = database.query("versiculos", projection, selection, selectionArgs, null, null, null);
        boolean isMarked = false;

        if (cursor != null && cursor.moveToFirst()) {
            String isAlreadyMarked = cursor.getString(0);
            isMarked = !isAlreadyMarked.equals("0");
        }

        if (cursor != null) {
            cursor.close();
        }
        return isMarked;
    }

    /**
     * Stores the given mark value when the verse is unmarked, and 0 when it is marked, then
     * returns the new state. With mark 3 on an unmarked verse it stores 3 and returns true. A
     * second call stores 0 and returns false, whatever mark is passed.
     */
    public boolean toggleVerseMark(String _id, int mark) {
        ContentValues updateValues = new ContentValues();
        boolean isMarked;
        if (!isVerseMarked(_id)) {
            updateValues.put("mark", mark);
            isMarked = true;
        } else {
            updateValues.put("mark","0");
            isMarked = false;
        }
        try {
            database.beginTransaction();
            database.update("versiculos", updateValues, "_id = ?", new String[]{_id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return isMarked;
    }

    // The list screens' name for toggleVerseMark
    public boolean setMark(String _id, int mark) {
        return toggleVerseMark(_id, mark);
    }

    /**
     * Only a stored value of exactly "1" counts as bookmarked. Marks, by contrast, count any value
     * other than "0".
     */
    public boolean isBookmarked(String _id) {
        String[] projection = {"bis"};
        String selection = "_id = ?";
        String[] selectionArgs = {_id};
        Cursor cursor = database.query("versiculos", projection, selection, selectionArgs, null, null, null);
        boolean isBookmarked = false;

        if (cursor != null && cursor.moveToFirst()) {
            String isAlreadyBookmarked = cursor.getString(0);
            isBookmarked = isAlreadyBookmarked.equals("1");
        }

        if (cursor != null) {
            cursor.close();
        }

        return isBookmarked;
    }

    /**
     * Flips bis between "1" and "0" in a single update and returns true when the verse is now
     * bookmarked.
     */
    public boolean toggleBookmark(String _id) {
        ContentValues updateValues = new ContentValues();
        boolean isBookmarked;
        if (!isBookmarked(_id)) {
            updateValues.put("bis", "1");
            isBookmarked = true;
        } else {
            updateValues.put("bis","0");
            isBookmarked = false;
        }
        try {
            database.beginTransaction();
            database.update("versiculos", updateValues, "_id = ?", new String[]{_id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return isBookmarked;
    }

    /**
     * The cursor is positioned on its first row, and the text is unformatted.
     */
    public Cursor getBookmarkedVerses() {
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"
        };

        String selection = "bis = 1";

        Cursor cursor = database.query("versiculos", columns, selection, null, null, null, null);

        if(cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    // Opens the database for the first concurrent user, or again while no open handle is held
    public void openDatabase() {
        // Every call increments the counter, matched by one releaseDatabase. The file is reopened
        // for the first user or whenever the shared handle is missing or closed. A failed open is
        // only logged, and the count still goes up.
        if (openCount.incrementAndGet() == 1 || database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase("data/data/bible.free.download/databases/bible.db",
                        null, SQLiteDatabase.OPEN_READWRITE);
                // WAL journaling lets reads continue while a write transaction is open.
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    // Closes the database once the last user releases it
    public void releaseDatabase() {
        // Two opens followed by one release leave the count at 1 and the handle open. The second
        // release brings it to 0 and closes it.
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Maps a book_number to libros._id and caches it under "tinjuredFcyhb_" plus the number.
     * getVerse relies on this mapping, and a 0 result is queried again on each call.
     */
    public int getBookId(int book_number) {
        int bookId = prefs.getInt("tinjuredFcyhb_" + book_number, 0);
        if (bookId == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT _id FROM libros WHERE book_number = " + book_number, null);
                if (cursor != null && cursor.moveToFirst()) {
                    bookId = cursor.getInt(0);
                    prefs.edit().putInt("tinjuredFcyhb_" + book_number, bookId).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return bookId;
    }

    /**
     * Closes the handle without touching openCount. The next openDatabase still reopens it,
     * because the isOpen check fails.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    public boolean isDatabaseOpen() {
        if (database != null) {
            return database.isOpen();
        } else {
            return false;
        }
    }

    // Picks the least sent blessing verse and increments its sent counter
    public ArrayList<String> getBlessing() {
        ArrayList<String> items = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (database != null) {
            if (upgraded && tableExists(database, "bless")) {
                try {
                    // Rows are read by position, in the created order id, book, chapter, verse,
                    // sent. The least-sent rows come first and ties are broken at random, so with
                    // sent counts 0, 0 and 2 one of the two 0 rows is picked.
                    Cursor cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    Cursor verseCursor = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int book = cursor.getInt(1);
                            int chapter = cursor.getInt(2);
                            int verse = cursor.getInt(3);
                            // The bless book column goes through getVerse as a book_number. The
                            // items returned are numero, the libros._id, capitulo, the book name
                            // and the formatted text.
                            verseCursor = getVerse(book, chapter, verse);
                            if (verseCursor != null) {
                                if (verseCursor.moveToFirst()) {
                                    items.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("numero")));
                                    items.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
                                    items.add(verseCursor.getString(verseCursor.getColumnIndexOrThrow("capitulo")));
                                    items.add(getBookNameById(Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")))));
                                    String textResult = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                                    items.add(prefsHelper.formatText(textResult, AppState.textMode));
                                    // The chosen row's sent count goes up by one, so it sinks
                                    // behind rows not yet shown.
                                    int val = cursor.getInt(4) + 1;
                                    int id = cursor.getInt(0);
                                    ContentValues updateValues = new ContentValues();
                                    updateValues.put("sent", val);
                                    String id_text = String.valueOf(id);
                                    String whereClause = "id=?";
                                    try {
                                        database.beginTransaction();
                                        database.update("bless", updateValues, whereClause, new String[]{id_text});
                                        database.setTransactionSuccessful();
                                    }
                                    finally {
                                        database.endTransaction();
                                    }
                                }
                            }
                        }
                    }
                    if (verseCursor != null) {
                        verseCursor.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Retries recursively while the shared AppState.blessingAttempts stays under 10.
                // The counter is not reset here, so after ten empty results later calls stop
                // retrying.
                if (items.isEmpty()) {
                    AppState.blessingAttempts++;
                    if (AppState.blessingAttempts < 10) {
                        items = getBlessing();
                    }
                }
            } else  if (!tableExists(database, "bless")) {
                createBlessTable();
            }
        }

        return items;
    }

    // Picks one verse at random, in the item order of getBlessing
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> items = new ArrayList<>();
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        // Returns an empty list when the open fails or versiculos has no rows. The number fields
        // come back as strings, while libro is read as an int for the name lookup.
        if (database != null && database.isOpen()) {
            Cursor cursor = database.rawQuery("SELECT numero, libro, capitulo, texto FROM versiculos ORDER BY RANDOM() LIMIT 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                items.add(cursor.getString(0));
                items.add(cursor.getString(1));
                items.add(cursor.getString(2));
                items.add(getBookNameById(cursor.getInt(1)));
                items.add(prefsHelper.formatText(cursor.getString(3), AppState.textMode));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
