/*
 * Marks seventeen verses and notes one, then opens the highlights list from the home menu and
 * checks each row's text, the reader intent, note copying, row recycling and unmarking. `text`
 * reads one `TextView` of a row. The database file persists across tests, so verses are cleared
 * both before the work and in `tearDown`.
 */
package bible.free.download.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bible.free.download.ChapterActivity;
import bible.free.download.ClothiGather;
import bible.free.download.Phone;
import bible.free.download.R;
import bible.free.download.robesmouke.JordaReveale;

import database.BibleDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightsActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The database file outlives the test: leave the verses as the next test expects them. */
    @After
    public void tearDown() {
        Phone.clearVerses();
    }

    @Test
    public void homeMenuListsTheMarkedVersesWithCommentaryAndNoteAndItsMenusActOnThem() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        Phone.clearVerses();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BibleDatabase db = BibleDatabase.getInstance(app);
        // Verse ids 1 to 17 all get colour 3, so the list should hold seventeen verses.
        for (int id = 1; id <= 17; id++) {
            db.setMark(String.valueOf(id), 3);
        }
        // This is the note the list shows on Genesis 1:1.
        db.saveNote(10, 1, 1, "In the beginning");

        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        shadowOf(home).clickMenuItem(R.id.menu_high);
        HighlightsActivity screen = Phone.open(Phone.next(home));
        ListView list = screen.findViewById(R.id.qfaithMornin);
        // 18 items for seventeen marked verses. The first verse sits at position 1, and
        // `getChildAt(1)` reads it.
        assertEquals(18, list.getCount());
        View first = list.getChildAt(1);
        // Book, chapter and verse come from three separate views and are joined with spaces.
        assertEquals("Genesis 1: 1", text(first, R.id.ver_book) + " " + text(first, R.id.aphilisIniquit) + " " + text(first, R.id.kplacesHouseh));
        assertEquals("The first verse of the Bible tells of the creation of all things.", text(first, R.id.ver_com));
        assertEquals("In the beginning", text(first, R.id.fcornerSpeak));

        first.performClick();
        Intent reader = Phone.next(screen);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        // The reader learns it came from the marks list through the `"Mark"` origin, and which
        // verse to show through `"Ver"`.
        assertEquals("Mark", reader.getStringExtra("kalmonZqnd"));
        assertEquals(1, reader.getIntExtra("Ver", 0));

        // `Phone.pick` reports whether the row's menu offered the item. Item 7777 copies the
        // verse's note, as the clipboard check shows.
        assertTrue(Phone.pick(first.findViewById(R.id.ver_menu), 7777));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("In the beginning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Scrolling down reuses Genesis 1:1's row for verses without a note: none may offer that note.
        for (int i = 0; i < 50 && list.getFirstVisiblePosition() < 3; i++) {
            list.scrollListBy(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // No row on screen, including the recycled one, may offer the note item.
            assertFalse(Phone.pick(list.getChildAt(i).findViewById(R.id.ver_menu), 7777));
        }

        // Unmarking the top visible row removes that verse from the database (17 to 16 marked) and
        // from the list (18 to 17 items).
        assertTrue(Phone.pick(list.getChildAt(0).findViewById(R.id.ver_menu), R.id.mark));
        assertEquals(16, db.getMarkedVerses().getCount());
        assertEquals(17, list.getCount());

        shadowOf(screen).clickMenuItem(R.id.menu_notes);
        assertEquals(JordaReveale.class.getName(), Phone.next(screen).getComponent().getClassName());
    }
}
