/*
 * Checks the note dialog that a favourite row's note item opens. A helper finds the dialog's text
 * field, types into it and confirms. The test checks that a blank note is never stored, that a
 * written note is stored and confirmed with a snackbar, and that reopening the dialog shows the
 * saved text. Verses are wiped before and after, as the database file persists between tests.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import database.BibleDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteDialogTest {

    /**
     * The note field is the first child of the AlertDialog's custom frame; this holds only while
     * the latest dialog is the note dialog.
     */
    private static EditText editor() {
        return (EditText) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    /**
     * Asserts the field starts empty, so it only suits a verse with no note yet; confirming and
     * settling lets the save finish before the database is read.
     */
    private static void type(String text) {
        EditText note = editor();
        assertEquals("", note.getText().toString());
        note.setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    /** The database file outlives the test: leave the verses as the next test expects them. */
    @After
    public void tearDown() {
        Phone.clearVerses();
    }

    @Test
    public void favouritesNoteItemWritesANewNoteAndLeavesAnEmptyOneUnwritten() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        Phone.clearVerses();
        BibleDatabase db = BibleDatabase.getInstance(app);
        // The single bookmark on verse "2" makes favourites row 1 that verse, which
        // getNoteText(10, 1, 2) looks up below.
        db.toggleBookmark("2");
        // Opened as the toolbar notification opens it.
        FavoritesActivity screen = Phone.open(new Intent(app, FavoritesActivity.class));
        ListView list = screen.findViewById(R.id.versiculosList);

        assertTrue(Phone.pick(list.getChildAt(1).findViewById(R.id.ver_menu), R.id.note));
        // A lone space counts as empty: no note row is written and the lookup returns null.
        type(" ");
        assertNull(db.getNoteText(10, 1, 2));

        assertTrue(Phone.pick(list.getChildAt(1).findViewById(R.id.ver_menu), R.id.note));
        type("Without | form");
        // The stored value begins with the typed text and a "|" with more after it, and a "|"
        // inside the note itself is kept.
        assertTrue(db.getNoteText(10, 1, 2).startsWith("Without | form|"));
        assertEquals(screen.getString(R.string.pbyjfgQmnsg),
                ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        // Reopening fills the field with just the note text, without the stored trailing part;
        // type() would fail now, so the field is read directly.
        assertTrue(Phone.pick(list.getChildAt(1).findViewById(R.id.ver_menu), R.id.note));
        assertEquals("Without | form", editor().getText().toString());
    }
}
