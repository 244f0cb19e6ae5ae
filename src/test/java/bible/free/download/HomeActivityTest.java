/*
 * Checks HomeActivity as the marked-verses screen's home item opens it. The first test sets a tab
 * preference through ClothiGather, then checks the book grid's counts as tabs are tapped and
 * swiped, and that a book opens its chapter list. The second test walks every menu item and the
 * title and back dialogs, then the routes that DivideServic leaves as an "Action" extra for the
 * home screen to act on. A shared helper turns each started intent into a class name or an action
 * so that both kinds compare as strings.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;

import bible.free.download.activities.ChaptersActivity;
import bible.free.download.activities.HighlightsActivity;
import bible.free.download.robesmouke.DivideServic;
import bible.free.download.robesmouke.ExtendAnger;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.StreetsPrinces;

import database.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The fields are set up again for each test instance; prefs is the store AppHelper hands out,
     * where the tab choice is saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);

    @Before
    public void databaseReady() {
        Phone.awaitDatabase();
        // Runs before every test, so each test starts with the database copied and notification
        // permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The old home as the marked verses' home item opens it. */
    private HomeActivity openFromMarkedVerses() {
        HighlightsActivity marked = Phone.open(new Intent(app, HighlightsActivity.class));
        shadowOf(marked).clickMenuItem(R.id.menu_home);
        return Phone.open(Phone.next(marked));
    }

    /**
     * Explicit intents compare by class name and implicit ones by action, so browser views and
     * share choosers fit into the same string table.
     */
    private static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void afterTheNewHomeSavedItsTabItShowsTheBooksTabsSwipeAndABookOpensItsChapters() {
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        // The click and the settle let ClothiGather save its tab before HomeActivity reads the
        // preference.
        home.findViewById(R.id.dbesidesEnlarge).performClick();
        Phone.settle();

        HomeActivity old = openFromMarkedVerses();
        GridView grid = old.findViewById(R.id.librosList);
        // All 66 books show at first; the oldBooks tab narrows the grid to 39.
        assertEquals(66, grid.getAdapter().getCount());
        old.findViewById(R.id.oldBooks).performClick();
        Phone.settle();
        assertEquals(39, grid.getAdapter().getCount());
        // A finger moving left (x 500 to 100) switches to the 27 new books and saves "newBooks" as
        // lastTab; moving right (100 to 500) goes back to 39.
        Phone.swipe(grid, 500, 100);
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals("newBooks", prefs.getString("lastTab", ""));
        Phone.swipe(grid, 100, 500);
        assertEquals(39, grid.getAdapter().getCount());

        // Position 1 in the 39-book grid is the second book, so the chapter screen must get Book
        // 2, "Exodus".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        Intent chapters = Phone.next(old);
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exodus", chapters.getStringExtra("BookName"));
    }

    @Test
    public void titleBackMenuItemsAndPendingRoutesOpenTheirScreens() {
        HomeActivity old = openFromMarkedVerses();
        // Tapping the toolbar title shows a dialog rather than starting a screen.
        old.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // items and targets are parallel arrays: item i must start targets[i], and the item's
        // resource name labels a failed assertion.
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_rateus, R.id.menu_more,
                R.id.menu_feedback, R.id.menu_settings, R.id.menu_ads, R.id.menu_share, R.id.menu_store, R.id.menu_video};
        String[] targets = {FavoritesActivity.class.getName(), NotesActivity.class.getName(),
                HighlightsActivity.class.getName(), Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER,
                SettingsActivity.class.getName(), FgtkxSpeakin.class.getName(), Intent.ACTION_CHOOSER,
                ExtendAnger.class.getName(), ExtendAnger.class.getName()};
        for (int i = 0; i < items.length; i++) {
            shadowOf(old).clickMenuItem(items[i]);
            assertEquals(old.getResources().getResourceEntryName(items[i]), targets[i], target(Phone.next(old)));
        }
        // Back asks for confirmation; only the dialog's yes button finishes the screen.
        old.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(old.isFinishing());

        // An action the start left for the home screen (the marked verses clear it on resume, so the
        // old home is opened here with their intent alone).
        String[] actions = {"Favorites", "Notes", "Daily", "Random", "Settings"};
        String[] screens = {FavoritesActivity.class.getName(), NotesActivity.class.getName(),
                StreetsPrinces.class.getName(), StreetsPrinces.class.getName(), SettingsActivity.class.getName()};
        for (int i = 0; i < actions.length; i++) {
            // Each DivideServic start leaves its action for the next HomeActivity, which must
            // start the matching screen; "Daily" and "Random" both lead to StreetsPrinces.
            Robolectric.buildActivity(DivideServic.class, new Intent(app, DivideServic.class).putExtra("Action", actions[i])).setup();
            assertEquals(actions[i], screens[i], target(Phone.next(Phone.open(new Intent(app, HomeActivity.class)))));
        }
    }
}
