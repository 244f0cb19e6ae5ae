/*
 * Shared helpers that play the device for the Robolectric tests. settle pumps the main looper
 * while background threads finish, and open, awaitDatabase and swipe all rely on it. open, next
 * and pick build screens, take the intents they start and drive their row menus. clearVerses and
 * the two reflective resets undo state that outlives a single test: the database file,
 * FileProvider's folder cache and AppCompat's list of open screens.
 */
package bible.free.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import database.BibleDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests and the start do as the phone: run queued work, open the screens asked for. */
public class Phone {

    /** Runs the main thread's queue while background work (database copy, loaders) finishes. */
    public static void settle() {
        // Twenty-five rounds of running the queue with a 20 ms sleep between them give background
        // threads about half a second to post their results; an interrupt ends the wait early.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // A last idle runs whatever the final sleep let a background thread post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the Application's first-start copy of the bundled database. */
    public static void awaitDatabase() {
        // Up to 200 settles, about 100 seconds at most; the assertion fails the test if the flag
        // is still false by then.
        for (int i = 0; i < 200 && !AppState.databaseReady; i++) {
            settle();
        }
        assertTrue(AppState.databaseReady);
    }

    /** Opens the screen an intent names, as Android would, and lets it load. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must be explicit, and T must match the named class or the caller's
            // assignment throws ClassCastException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the screen through create, start and resume, so its views exist when it
            // is returned.
            T screen = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the FileProvider's folders, which it keeps from the first test's app for the whole run. */
    public static void forgetSharedFolders() {
        try {
            // FileProvider holds this cache as a static field; clearing it by reflection makes the
            // next lookup read the current app's folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Flings a finger across the view from x = fromX to x = toX, as a swipe. */
    public static void swipe(View view, float fromX, float toX) {
        // Three events 20 ms apart at a fixed height of 300: from 500 to 100 the move passes x
        // 300, giving a 400-pixel fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        settle();
    }

    /** Opens a row's context menu through its menu button and taps the item; false (menu closed) if it has none. */
    public static boolean pick(View menuButton, int itemId) {
        menuButton.performClick();
        // The row menu is expected to be the latest dialog and a framework AlertDialog whose list
        // items are MenuItems.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                settle();
                return true;
            }
        }
        // Closed when no item matches, so a missing item does not leave the menu open.
        menu.dismiss();
        return false;
    }

    /** Takes every mark, bookmark and note off the verses: the database file keeps them from test to test. */
    public static void clearVerses() {
        BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Opened first so the queries below have a database to read.
        db.openDatabase();
        Cursor notes = db.getAllNotes();
        while (notes.moveToNext()) {
            // Each note's id is looked up again from columns 3, 2 and 1 of its cursor row, column
            // 3 passing through getBookNumber first.
            db.deleteNote(db.findNoteId(db.getBookNumber(notes.getInt(3)), notes.getInt(2), notes.getInt(1)));
        }
        // The ids are gathered and the cursor closed before any write, so clearing rows does not
        // change the set being walked.
        for (Cursor verses : new Cursor[]{db.getMarkedVerses(), db.getBookmarkedVerses()}) {
            List<String> ids = new ArrayList<>();
            for (boolean row = verses.moveToFirst(); row; row = verses.moveToNext()) {
                ids.add(verses.getString(0));
            }
            verses.close();
            for (String id : ids) {
                // Every listed verse loses its mark; the bookmark is toggled only when set,
                // because toggling an unset one would add it.
                db.setMark(id, 0);
                if (db.isBookmarked(id)) {
                    db.toggleBookmark(id);
                }
            }
        }
    }

    /**
     * Day/night mode back to the system's, after forgetting the screens of earlier tests that AppCompat
     * still counts as open: a change of mode would recreate them on a looper that is gone.
     */
    public static void dayMode() {
        try {
            // AppCompat keeps open screens in this static collection; emptying it stops the mode
            // change from recreating screens of earlier tests.
            Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            open.setAccessible(true);
            ((java.util.Collection<?>) open.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The next screen this one started, or null. */
    public static Intent next(Activity screen) {
        // Each call takes the oldest recorded start off the screen's queue, so a second call
        // returns the start after it.
        return shadowOf(screen).getNextStartedActivity();
    }
}
