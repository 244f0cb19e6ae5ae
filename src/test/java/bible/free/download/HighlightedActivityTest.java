/*
 * Checks the highlighted-verses screen that ChapterActivity's menu opens. Marks are written
 * straight into BibleDatabase, the list is checked for their rows and labels, a row tap must open
 * the reader at that verse, and the row menu's mark item must remove a mark. Like the other screen
 * tests, it waits for the database and wipes the verses before the test and again in tearDown.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import database.BibleDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightedActivityTest {

    /** The old reader at Genesis 1, as AppHelper.openChapter opens it. */
    static Intent genesis(Application app) {
        return new Intent(app, ChapterActivity.class).putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 1)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genesis").putExtra("Daily", 0);
    }

    /** The database file outlives the test: leave the verses as the next test expects them. */
    @After
    public void tearDown() {
        Phone.clearVerses();
    }

    @Test
    public void oldReaderMenuListsTheMarkedVersesAndRemovesAMark() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        Phone.clearVerses();
        BibleDatabase db = BibleDatabase.getInstance(app);
        // Any non-zero mark counts as marked here: both the value 1 and a full ARGB value give a
        // listed row.
        db.setMark("1", 1);
        db.setMark("10", 0xff90caf9);

        ChapterActivity reader = Phone.open(genesis(app));
        shadowOf(reader).clickMenuItem(R.id.highlighted);
        HighlightedActivity screen = Phone.open(Phone.next(reader));
        ListView list = screen.findViewById(R.id.versiculosList);
        // Two marked verses plus one extra row make three; the Exodus verse is row 2.
        assertEquals(3, list.getCount());
        View exodus = list.getChildAt(2);
        // This screen puts a prefix character and a space before the book name, where the
        // favourites screen shows the bare name.
        assertEquals("\u2588 Exodus", ((TextView) exodus.findViewById(R.id.ver_book)).getText().toString());

        exodus.performClick();
        Intent opened = Phone.next(screen);
        assertEquals(ChapterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Exodus", opened.getStringExtra("BookName"));
        // The intent carries the verse as well as the book name, so the reader can open at that
        // verse.
        assertEquals(2, opened.getIntExtra("Ver", 0));

        // On an already-marked verse the mark item clears the mark at once, with no colour sheet:
        // one mark is left and the list shrinks to two rows.
        assertTrue(Phone.pick(exodus.findViewById(R.id.ver_menu), R.id.mark));
        assertEquals(1, db.getMarkedVerses().getCount());
        assertEquals(2, list.getCount());
    }
}
