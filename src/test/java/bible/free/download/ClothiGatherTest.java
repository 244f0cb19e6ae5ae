/*
 * Robolectric tests for the home screen. They cover the book grid tabs and swipes, the rating and
 * exit dialogs, menu navigation, run counting by launch source, and toolbar actions that pass
 * through DivideServic. Before each test the location, phone state, notification and overlay
 * permissions are granted, so the screen takes its normal path instead of asking. The helpers read
 * the book count from the grid adapter and name an intent's target by its class or, for implicit
 * intents, by its action.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import bible.free.download.activities.ChaptersActivity;
import bible.free.download.activities.HighlightsActivity;
import bible.free.download.robesmouke.DivideServic;
import bible.free.download.robesmouke.ExtendAnger;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.JordaReveale;
import bible.free.download.robesmouke.StreetsPrinces;

import database.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ClothiGatherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);

    @Before
    public void permissionsHeld() {
        Phone.awaitDatabase();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static int books(ClothiGather home) {
        return ((GridView) home.findViewById(R.id.mreubenLearned)).getAdapter().getCount();
    }

    private static String target(Intent intent) {
        // Explicit intents are named by class and implicit ones such as view or chooser by action,
        // so both kinds can be compared against one string array.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void tabsAndSwipesPickTheBooksTheTabIsKeptAndABookOpensItsChapters() {
        ActivityController<ClothiGather> screen = Robolectric.buildActivity(ClothiGather.class,
                new Intent(app, ClothiGather.class)).setup();
        ClothiGather home = screen.get();
        Phone.settle();
        // All 66 books show at first. The tab narrows them to 39, a swipe from x 500 to 100 shows
        // the other 27, and the opposite swipe returns to 39 (39 + 27 = 66).
        assertEquals(66, books(home));
        home.findViewById(R.id.capostleResidue).performClick();
        Phone.settle();
        assertEquals(39, books(home));
        GridView grid = home.findViewById(R.id.mreubenLearned);
        Phone.swipe(grid, 500, 100);
        assertEquals(27, books(home));
        Phone.swipe(grid, 100, 500);
        assertEquals(39, books(home));

        // Recreating the activity is expected to keep the 39-book tab.
        home = screen.recreate().get();
        Phone.settle();
        assertEquals(39, books(home));
        grid = home.findViewById(R.id.mreubenLearned);
        // Position 1 in that tab is expected to be Exodus, so the chapters screen receives Book 2
        // and lastBook becomes 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        Intent chapters = Phone.next(home);
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exodus", chapters.getStringExtra("BookName"));
        assertEquals("Main", chapters.getStringExtra("kalmonZqnd"));
        assertEquals(2, prefs.getInt("lastBook", 0));
    }

    @Test
    public void titleAsksForARatingAndBackAsksBeforeLeaving() {
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        home.getSupportActionBar().getCustomView().findViewById(R.id.vpreparSamuel).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        ((AlertDialog) rate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals("market://details?id=bible.free.download", Phone.next(home).getDataString());
        assertEquals(1, prefs.getInt("rateMeNow", 0));

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // No only dismisses the exit dialog, more opens the bpossesDepar page and finishes, and
        // yes finishes without starting anything.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(home.getString(R.string.bpossesDepar), Phone.next(home).getDataString());
        assertTrue(home.isFinishing());

        home = Phone.open(new Intent(app, ClothiGather.class));
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertNull(Phone.next(home));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Store and video start hidden, but clicking them directly still routes to ExtendAnger, as
        // the last two targets show.
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_daily, R.id.menu_random,
                R.id.menu_rateus, R.id.menu_more, R.id.menu_feedback, R.id.menu_settings, R.id.menu_ads,
                R.id.menu_share, R.id.menu_store, R.id.menu_video};
        String[] targets = {FavoritesActivity.class.getName(), JordaReveale.class.getName(),
                HighlightsActivity.class.getName(), StreetsPrinces.class.getName(), StreetsPrinces.class.getName(),
                Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, SettingsActivity.class.getName(),
                FgtkxSpeakin.class.getName(), Intent.ACTION_CHOOSER, ExtendAnger.class.getName(), ExtendAnger.class.getName()};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            // The resource entry name is the assertion message, so a failure names the menu item.
            assertEquals(home.getResources().getResourceEntryName(items[i]), targets[i], target(Phone.next(home)));
        }
        shadowOf(home).clickMenuItem(R.id.menu_night);
        // Night mode is expected to change modType from the default 1 to 2.
        assertEquals(2, prefs.getInt("modType", 1));
    }

    @Test
    public void launchesFromTheStartAreCountedAndAskForARatingOnTheirRuns() {
        // With notifications denied, the first Splash launch requests them and shows no rating
        // dialog.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class).putExtra("kalmonZqnd", "Splash"));
        // Splash and IntroActivity launches each add one to numRun (1, 2, 3), and a Main launch
        // leaves it at 3. The second launch asks for a rating through rateMeTool and the third
        // through rateMeNow.
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Phone.next(home).getAction());
        assertNull(ShadowDialog.getLatestDialog());
        Phone.open(new Intent(app, ClothiGather.class).putExtra("kalmonZqnd", "Splash"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(1, prefs.getInt("rateMeTool", 0));
        Phone.open(new Intent(app, ClothiGather.class).putExtra("kalmonZqnd", "IntroActivity"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(1, prefs.getInt("rateMeNow", 0));
        assertEquals(3, prefs.getInt("numRun", 0));
        Phone.open(new Intent(app, ClothiGather.class).putExtra("kalmonZqnd", "Main"));
        assertEquals(3, prefs.getInt("numRun", 0));
    }

    @Test
    public void toolbarActionsGoThroughTheStartToTheirScreens() {
        String[] actions = {"Random", "Favorites", "Notes", "Settings"};
        String[] targets = {StreetsPrinces.class.getName(), FavoritesActivity.class.getName(),
                JordaReveale.class.getName(), SettingsActivity.class.getName()};
        for (int i = 0; i < actions.length; i++) {
            // Each action starts from a fresh DivideServic, which is expected to hand off to the
            // home screen. The home screen then opens the target and leaves ExtraData as an empty
            // string.
            DivideServic start = Robolectric.buildActivity(DivideServic.class,
                    new Intent(app, DivideServic.class).putExtra("Action", actions[i])).setup().get();
            ClothiGather home = Phone.open(Phone.next(start));
            assertEquals(actions[i], targets[i], target(Phone.next(home)));
            assertEquals("", prefs.getString("ExtraData", null));
        }
    }
}
