package bible.free.download.tools;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import bible.free.download.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleContentProviderTest {

    /**
     * Returns the row count of one query and closes the cursor through try-with-resources; a null
     * cursor ends in a NullPointerException at getCount.
     */
    private static int count(ContentResolver resolver, String path, String selection, String sortOrder) {
        try (Cursor cursor = resolver.query(Uri.parse("content://bible.free.download/" + path),
                null, selection, null, sortOrder)) {
            return cursor.getCount();
        }
    }

    @Test
    public void providerAnswersBooksChaptersAndVersesFromTheBundledDatabase() throws Exception {
        Phone.awaitDatabase();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        assertEquals(66, count(resolver, "books", null, null));
        // The old and new testament lists split the 66 books as 39 plus 27.
        assertEquals(39, count(resolver, "books_old", null, null));
        assertEquals(27, count(resolver, "books_new", null, null));
        // With "1" as the sort-order argument, chaps answers 2 rows, and vers with "1" in both
        // slots answers 5, the counts the card test relies on for Genesis 1.
        assertEquals(2, count(resolver, "chaps", null, "1"));
        try (Cursor verses = resolver.query(Uri.parse("content://bible.free.download/vers"), null, "1", null, "1")) {
            assertEquals(5, verses.getCount());
            verses.moveToFirst();
            assertEquals("In the beginning God created the heaven and the earth.",
                    verses.getString(verses.getColumnIndexOrThrow("texto")));
        }
    }
}
