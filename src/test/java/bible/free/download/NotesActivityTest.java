/*
 * Checks the notes screen that ChapterActivity's menu opens. A note is saved straight into
 * BibleDatabase, the list must show its text, a row tap must start the reader, and the row menu's
 * mark item, through the colour sheet, must store a colour and paint the row. Verses are wiped
 * before and after, since the database file persists between tests.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import database.BibleDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    /** The database file outlives the test: leave the verses as the next test expects them. */
    @After
    public void tearDown() {
        Phone.clearVerses();
    }

    @Test
    public void oldReaderMenuListsTheNotesAndTheColourSheetMarksAVerse() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        Phone.clearVerses();
        BibleDatabase db = BibleDatabase.getInstance(app);
        // One note gives a list of two rows, the note being row 1.
        db.saveNote(10, 1, 1, "Light");

        ChapterActivity reader = Phone.open(HighlightedActivityTest.genesis(app));
        shadowOf(reader).clickMenuItem(R.id.notes);
        NotesActivity screen = Phone.open(Phone.next(reader));
        ListView list = screen.findViewById(R.id.versiculosList);
        assertEquals(2, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("Light", ((TextView) row.findViewById(R.id.ver_nota)).getText().toString());

        row.performClick();
        assertEquals(ChapterActivity.class.getName(), Phone.next(screen).getComponent().getClassName());

        // This verse has no mark yet, so the mark item opens the colour sheet instead of clearing
        // anything.
        assertTrue(Phone.pick(row.findViewById(R.id.ver_menu), R.id.mark));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        Phone.settle();
        // The blue button is checked against the afurthermoreSlept colour resource, both in the
        // stored mark and in the row background.
        int blue = screen.getColor(R.color.afurthermoreSlept);
        Cursor marked = db.getMarkedVerses();
        assertEquals(blue, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        assertEquals(blue, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
    }
}
