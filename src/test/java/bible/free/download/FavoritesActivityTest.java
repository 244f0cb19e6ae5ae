/*
 * Drives the favourites screen through Robolectric. Bookmarks are seeded straight into
 * BibleDatabase, the screen is reached from ClothiGather's menu or by a direct intent, and its
 * rows are checked, tapped and worked through their context menus. Both tests share the on-disk
 * database, so each waits for it and wipes the verses first, and tearDown wipes them again. The
 * second test also shows that a mark set in BitternContro, the favourites list or
 * HighlightsActivity shows up in the others, because all of them read the same verse table.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bible.free.download.activities.HighlightsActivity;
import bible.free.download.robesmouke.BitternContro;

import database.BibleDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /** The database file outlives the test: leave the verses as the next test expects them. */
    @After
    public void tearDown() {
        Phone.clearVerses();
    }

    @Test
    public void homeMenuListsTheFavouritesAndTheirMenuMarksAndRemovesThem() {
        Application app = RuntimeEnvironment.getApplication();
        // The database must finish its first-start copy before clearVerses opens it, so the wait
        // comes first.
        Phone.awaitDatabase();
        Phone.clearVerses();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BibleDatabase db = BibleDatabase.getInstance(app);
        // Two bookmarks give a list count of three, so row 0 is not one of them; verse id "9" ends
        // up as row 2, the Exodus row.
        db.toggleBookmark("1");
        db.toggleBookmark("9");

        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        // clickMenuItem only records the start; Phone.next takes that intent and Phone.open builds
        // the screen it names.
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        FavoritesActivity screen = Phone.open(Phone.next(home));
        ListView list = screen.findViewById(R.id.versiculosList);
        assertEquals(3, list.getCount());
        View exodus = list.getChildAt(2);
        assertEquals("Exodus", ((TextView) exodus.findViewById(R.id.ver_book)).getText().toString());

        // Tapping a favourite starts ChapterActivity at that verse's book: Exodus is book 2.
        exodus.performClick();
        Intent reader = Phone.next(screen);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("Book", 0));
        assertEquals("Exodus", reader.getStringExtra("BookName"));

        // An unmarked verse's "mark" opens the colour sheet; green is stored as its colour.
        assertTrue(Phone.pick(exodus.findViewById(R.id.ver_menu), R.id.mark));
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        // Lets the colour write and the list refresh run before the cursor and row background are
        // read.
        Phone.settle();
        int green = screen.getColor(R.color.colorGreen);
        Cursor marked = db.getMarkedVerses();
        assertEquals(1, marked.getCount());
        assertEquals(green, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        // The row is fetched again because the list may have rebuilt its child views after the
        // refresh.
        assertEquals(green, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        // A colour mark reads as marked, so toggling it again clears it.
        assertFalse(db.toggleVerseMark("9", green));
        assertEquals(0, db.getMarkedVerses().getCount());

        // Row 1 is the bookmark with id "1"; its fav item removes the bookmark, leaving one verse
        // row plus the extra row, 2 in all.
        assertTrue(Phone.pick(list.getChildAt(1).findViewById(R.id.ver_menu), R.id.fav));
        assertFalse(db.isBookmarked("1"));
        assertEquals(2, list.getCount());
    }

    /**
     * Only valid for rows whose background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void aMarkMadeInTheNewerReaderShowsInTheFavouritesAndOneMadeThereInTheMarkedVerses() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        Phone.clearVerses();
        BibleDatabase db = BibleDatabase.getInstance(app);
        db.toggleBookmark("1");
        db.toggleBookmark("9");
        // The reader is opened at Genesis 1 with the extras ChapterActivity also takes; its row 0
        // is the first verse.
        BitternContro reader = Phone.open(new Intent(app, BitternContro.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis"));
        ListView verses = reader.findViewById(android.R.id.list);
        assertTrue(Phone.pick(verses.getChildAt(0).findViewById(R.id.ver_menu), R.id.mark));
        ShadowDialog.getLatestDialog().findViewById(R.id.yellow).performClick();

        FavoritesActivity favourites = Phone.open(new Intent(app, FavoritesActivity.class));
        ListView list = favourites.findViewById(R.id.versiculosList);
        // Row 1 of the favourites is the verse marked yellow in the reader, and it must carry the
        // etravelMichal colour.
        assertEquals(app.getColor(R.color.etravelMichal), background(list.getChildAt(1)));
        // Row 2 (Exodus) is marked blue here, and must then appear with that colour in
        // HighlightsActivity's list.
        assertTrue(Phone.pick(list.getChildAt(2).findViewById(R.id.ver_menu), R.id.mark));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();

        HighlightsActivity marked = Phone.open(new Intent(app, HighlightsActivity.class));
        ListView rows = marked.findViewById(R.id.qfaithMornin);
        assertEquals(app.getColor(R.color.colorBlue), background(rows.getChildAt(2)));
    }
}
