/*
 * Serves read-only cursors from BibleDatabase through content URIs. The constructor maps each path
 * under the authority to an integer code, and query turns the matched code into one database call.
 * onCreate must run first to fetch the database, and query reopens it if it has been closed. For
 * chapters and verses, the sortOrder and selection arguments carry integer ids as strings instead
 * of SQL. Insert, update, delete and getType return fixed values and change nothing.
 */
package bible.free.download.tools;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import bible.free.download.ViolencLevite;
import bible.free.download.R;

import database.BibleDatabase;

public class BibleContentProvider extends ContentProvider {

    /**
     * Static and rewritten from a string resource on every query. It is the boundary between the
     * book ranges served for code 6 and code 7.
     */
    public static int splitIndex;
    private static BibleContentProvider instance;
    public final String authority = "bible.free.download";
    public final String baseUri = "content://" + authority;

    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chaptersUri = Uri.parse(baseUri + "/chaps");
    public final Uri versesUri = Uri.parse(baseUri + "/vers");
    public final Uri favoritesUri = Uri.parse(baseUri + "/favs");
    public final Uri notesUri = Uri.parse(baseUri + "/nots");
    public final Uri highlightsUri = Uri.parse(baseUri + "/high");

    public final Uri booksOldUri = Uri.parse(baseUri + "/books_old");
    public final Uri booksNewUri = Uri.parse(baseUri + "/books_new");

    BibleDatabase database;

    private final UriMatcher uriMatcher;

    public BibleContentProvider() {
        // A URI with no registered path matches as NO_MATCH, falls through the switch and gets
        // null. Code 8 is registered out of order, so keep each code in step with its case in
        // query.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // add URIs with mapping values to match
        uriMatcher.addURI(authority, "books", 1);
        uriMatcher.addURI(authority, "chaps", 2);
        uriMatcher.addURI(authority, "vers", 3);
        uriMatcher.addURI(authority, "favs", 4);
        uriMatcher.addURI(authority, "nots", 5);
        uriMatcher.addURI(authority, "high", 8);

        uriMatcher.addURI(authority, "books_old", 6);
        uriMatcher.addURI(authority, "books_new", 7);
    }

    /**
     * A provider made here never has onCreate called by this method. Its database field stays null
     * until onCreate runs on it, and until then query returns null for every URI.
     */
    public static synchronized BibleContentProvider getInstance(){
        if (instance == null){
            instance = new BibleContentProvider();
        }
        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // not implemented
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // not implemented
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // not implemented
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int uriType = uriMatcher.match(uri);
        // Throws NumberFormatException if the resource text is not an integer, before any URI is
        // served.
        splitIndex = Integer.parseInt(ViolencLevite.getAppContext().getString(R.string.unorthwaBlotted));

        if (database != null && !database.isDatabaseOpen()){
            database.openDatabase();
        }

        if (database != null) {
            switch (uriType) {
                case 1:
                    return database.getBooksInRange(0, 100);

                case 2:
                    // sortOrder holds the id as an integer string; a null or non-numeric value
                    // throws NumberFormatException.
                    return database.getChapterList(Integer.parseInt(sortOrder));

                case 3:
                    // sortOrder supplies the first argument and selection the second, both parsed
                    // as integers.
                    return database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));

                case 4:
                        return database.getBookmarkedVerses();

                case 5:
                    return database.getAllNotes();

                case 6:
                    // With splitIndex 38, code 6 asks for bounds 0 to 38.
                    return database.getBooksInRange(0, splitIndex);

                case 7:
                    // Code 7 then asks for 39 to 100; the +1 starts this range just past code 6's
                    // upper bound.
                    return database.getBooksInRange(splitIndex + 1, 100);

                case 8:
                    return database.getMarkedVerses();
            }
        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // not implemented
        return 0;
    }
}
