/*
 * Checks the notes screen that the home's menu opens. Two notes are saved straight into the
 * database, and the list then shows three rows, one for each note and one more before them.
 * Tapping a note opens the chapter reader, and each row's menu opens an editor dialog. Saving in
 * that editor stores the text, or deletes the note when the text is empty, and then starts the
 * screen again. `saveNote` hands that new intent back to the open screen and waits until the list
 * is refreshed. The verses are cleared before and after so the database file left for later tests
 * is not touched.
 */
package bible.free.download.robesmouke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import bible.free.download.ChapterActivity;
import bible.free.download.ClothiGather;
import bible.free.download.Phone;
import bible.free.download.R;

import database.BibleDatabase;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JordaRevealeTest {

    /** Types the text into the open note editor and presses OK; the editor reopens the screen, as Android delivers it. */
    private static void saveNote(JordaReveale screen, String text) {
        // The editor is the newest dialog, and its `EditText` is the first child of the dialog's
        // custom frame.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText note = (EditText) ((FrameLayout) editor.findViewById(R.id.custom)).getChildAt(0);
        note.setText(text);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // Saving starts the notes screen again. The test hands that intent to the open screen as a
        // new intent, so the same list is refreshed.
        Intent again = Phone.next(screen);
        assertEquals(JordaReveale.class.getName(), again.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, again);
        // The main looper's clock moves forward 300 ms, so work posted with a delay after the new
        // intent runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Phone.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The database file outlives the test: leave the verses as the next test expects them. */
    @After
    public void tearDown() {
        Phone.clearVerses();
    }

    @Test
    public void homeMenuListsTheNotesAndTheNoteEditorChangesAndDeletesThem() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        // Clearing at the start as well keeps verses left by an earlier test out of the row count.
        Phone.clearVerses();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BibleDatabase db = BibleDatabase.getInstance(app);
        db.saveNote(10, 1, 1, "Light");
        db.saveNote(20, 1, 1, "Names");

        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        shadowOf(home).clickMenuItem(R.id.menu_notes);
        JordaReveale screen = Phone.open(Phone.next(home));
        ListView list = screen.findViewById(R.id.qfaithMornin);
        // Two notes give three rows. Row 1 is the note saved under 10, and row 2 is the one saved
        // under 20, shown with the book Exodus.
        assertEquals(3, list.getCount());
        assertEquals("\"Light\"", text(list.getChildAt(1), R.id.fcornerSpeak));
        assertEquals("Exodus", text(list.getChildAt(2), R.id.ver_book));

        list.getChildAt(2).performClick();
        Intent reader = Phone.next(screen);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        // The reader learns it was opened from the notes through the launch extra.
        assertEquals("Note", reader.getStringExtra("kalmonZqnd"));

        // `Phone.pick` opens the row's menu and chooses the note item, and the test asserts it
        // returns true.
        assertTrue(Phone.pick(list.getChildAt(1).findViewById(R.id.ver_menu), R.id.note));
        saveNote(screen, "Let there be light");
        // The stored text begins with the typed words followed by a `|` and more text.
        assertTrue(db.getNoteText(10, 1, 1).startsWith("Let there be light|"));
        assertEquals("\"Let there be light\"", text(list.getChildAt(1), R.id.fcornerSpeak));
        assertEquals(screen.getString(R.string.pbyjfgQmnsg), text(screen.getWindow().getDecorView(), R.id.snackbar_text));

        // An emptied note is deleted.
        assertTrue(Phone.pick(list.getChildAt(2).findViewById(R.id.ver_menu), R.id.note));
        // Saving empty text removes the note from the database and drops the list to two rows.
        saveNote(screen, "");
        assertNull(db.getNoteText(20, 1, 1));
        assertEquals(2, list.getCount());
        assertEquals(screen.getString(R.string.uoffspriAfford), text(screen.getWindow().getDecorView(), R.id.snackbar_text));
    }
}
