package bible.free.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/** What the tests and the start do as the phone: run queued work, open the screens asked for. */
public class Phone {

    /** Runs the main thread's queue while background work (database copy, loaders) finishes. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the Application's first-start copy of the bundled database. */
    public static void awaitDatabase() {
        for (int i = 0; i < 200 && !AppState.databaseReady; i++) {
            settle();
        }
        assertTrue(AppState.databaseReady);
    }

    /** Opens the screen an intent names, as Android would, and lets it load. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen this one started, or null. */
    public static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
