/*
 * Exercises the chapter grid screen as it is reached from the home screen. `openGenesis` opens the
 * home screen, taps its first book and opens whatever screen that tap started. `target` reduces an
 * intent to its component class or its action, so explicit screens and implicit share or view
 * intents can be compared in one array. The tests cover the reader extras for a chapter tap, the
 * last-read mark on return, each menu item, the book-list dialog behind the title, and Back from a
 * chapter opened by a reminder.
 */
package bible.free.download.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import bible.free.download.ClothiGather;
import bible.free.download.FavoritesActivity;
import bible.free.download.Phone;
import bible.free.download.R;
import bible.free.download.SettingsActivity;
import bible.free.download.birthzpq.RichesPharaoh;
import bible.free.download.robesmouke.BitternContro;
import bible.free.download.robesmouke.ExtendAnger;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.JordaReveale;
import bible.free.download.robesmouke.StreetsPrinces;

import database.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void databaseReady() {
        // Waits for the database before any screen reads books or chapters.
        Phone.awaitDatabase();
        // Granted before each test, so every screen sees the notification permission as already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Genesis' chapters, as a tap on it in the home screen opens them. */
    private ChaptersActivity openGenesis() {
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        GridView books = home.findViewById(R.id.mreubenLearned);
        books.performItemClick(books.getAdapter().getView(0, null, books), 0, books.getAdapter().getItemId(0));
        // Opens whatever the book tap started; a null intent here would fail inside `Phone.open`.
        return Phone.open(Phone.next(home));
    }

    private static String target(Intent intent) {
        // Explicit intents compare by class name and implicit ones by action. For example, the
        // share item yields `Intent.ACTION_CHOOSER` and the rate item yields `Intent.ACTION_VIEW`.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void aChapterOpensInTheReaderAndTheLastReadIsMarkedAndSelected() {
        ChaptersActivity chapters = openGenesis();
        GridView grid = chapters.findViewById(R.id.qalreadPydhz);
        // The data behind this test holds two chapters for Genesis, which is also the `ChapQuant`
        // the reader receives below.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Intent reader = Phone.next(chapters);
        assertEquals(BitternContro.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        // The chapter list stays open under the reader, so Back returns to it.
        assertFalse(chapters.isFinishing());

        // The second visit shows chapter 1 as last read: its label is white, and it is the only
        // item checked and selected.
        grid = openGenesis().findViewById(R.id.qalreadPydhz);
        assertEquals(Color.WHITE, ((TextView) grid.getChildAt(0).findViewById(R.id.ktradersLame)).getCurrentTextColor());
        assertTrue(grid.isItemChecked(0));
        assertFalse(grid.isItemChecked(1));
        assertEquals(0, grid.getSelectedItemPosition());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        // Sets the same `isUpgraded` flag that `RichesPharaohTest` gives fresh preferences.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isUpgraded", true).apply();
        // Runs the receiver for action `"1"`, which `RichesPharaohTest` shows posting and saving a
        // daily verse, so the daily item has a verse to open.
        new RichesPharaoh().onReceive(app, new Intent(app, RichesPharaoh.class).setAction("1"));
        ChaptersActivity chapters = openGenesis();
        int[] items = {R.id.menu_home, R.id.menu_notes, R.id.menu_fav, R.id.menu_high, R.id.menu_daily,
                R.id.menu_random, R.id.menu_share, R.id.menu_rateus, R.id.menu_feedback, R.id.menu_more,
                R.id.menu_settings, R.id.menu_ads, R.id.menu_store, R.id.menu_video};
        // Matches `items` index by index. The daily and random items both lead to
        // `StreetsPrinces`, and the ads item leads to `FgtkxSpeakin`.
        String[] targets = {ClothiGather.class.getName(), JordaReveale.class.getName(), FavoritesActivity.class.getName(),
                HighlightsActivity.class.getName(), StreetsPrinces.class.getName(), StreetsPrinces.class.getName(),
                Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW,
                SettingsActivity.class.getName(), FgtkxSpeakin.class.getName(), ExtendAnger.class.getName(),
                ExtendAnger.class.getName()};
        for (int i = 0; i < items.length; i++) {
            shadowOf(chapters).clickMenuItem(items[i]);
            // The failure message is the item's resource name, so a wrong target names the menu
            // item that caused it.
            assertEquals(chapters.getResources().getResourceEntryName(items[i]), targets[i], target(Phone.next(chapters)));
        }
        shadowOf(chapters).clickMenuItem(R.id.menu_night);
        // The night toggle turns the stored `modType` from its default of 1 into 2.
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 1));
        shadowOf(chapters).clickMenuItem(android.R.id.home);
        // The up arrow finishes the screen without starting another one.
        assertTrue(chapters.isFinishing());
        assertNull(Phone.next(chapters));
    }

    @Test
    public void theTitleOpensTheBookListWhoseBookOpensItsChapters() {
        ChaptersActivity chapters = openGenesis();
        chapters.findViewById(R.id.vpreparSamuel).performClick();
        ListView books = ShadowDialog.getLatestDialog().findViewById(R.id.librosListing);
        // The dialog lists 67 rows. Position 2 opens book 2, Exodus, so list positions and book
        // numbers match here.
        assertEquals(67, books.getAdapter().getCount());
        books.performItemClick(books.getAdapter().getView(2, null, books), 2, books.getAdapter().getItemId(2));
        Intent exodus = Phone.next(chapters);
        assertEquals(ChaptersActivity.class.getName(), exodus.getComponent().getClassName());
        assertEquals(2, exodus.getIntExtra("Book", 0));
        assertEquals("Exodus", exodus.getStringExtra("BookName"));
        // Choosing a book also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backFromARememberedChapterGoesHome() {
        // As the reader opens it on Back from a chapter the reminder opened.
        ChaptersActivity chapters = Phone.open(new Intent(app, ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis").putExtra("kalmonZqnd", "Remember"));
        chapters.onBackPressed();
        Intent home = Phone.next(chapters);
        assertEquals(ClothiGather.class.getName(), home.getComponent().getClassName());
        // The `"Remember"` origin travels on to the home screen, so it knows how the chapter was
        // reached.
        assertEquals("Remember", home.getStringExtra("kalmonZqnd"));
    }
}
