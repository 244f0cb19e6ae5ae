/*
 * Checks that the process coming to the foreground asks for an app-open ad, and that with no fill
 * the launcher start still hands on and may ask once more. Requests are counted by the
 * `"Analytics"` log lines that begin with `"Admob/Splash/Error"`. The `@Before` step drops the
 * lifecycle observers left by earlier tests' Applications and installs the process lifecycle
 * provider, which Robolectric does not start by itself. The `@After` step moves the process back
 * to `CREATED`, so the next Application starts out seeing a background process.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import bible.free.download.robesmouke.DivideServic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ViolencLeviteTest {

    /**
     * Android starts the manifest's ProcessLifecycleOwnerInitializer before the app; Robolectric leaves providers
     * out, so it is set up here, without the Applications of earlier tests that still observe the process.
     */
    @Before
    @SuppressWarnings("unchecked")
    public void processLifecycleAsOnThePhone() throws Exception {
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // `mObserverMap` is a private field of `LifecycleRegistry` and is read by reflection, so
        // this step depends on that class's internals.
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> e : (Iterable<Map.Entry<LifecycleObserver, ?>>) map.get(registry)) {
            // Only the current test's Application stays registered; every other observer belongs
            // to an earlier test.
            if (e.getKey() != RuntimeEnvironment.getApplication()) {
                stale.add(e.getKey());
            }
        }
        // Observers are removed after the loop rather than during it, so the map is not changed
        // while it is being iterated.
        for (LifecycleObserver observer : stale) {
            registry.removeObserver(observer);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "bible.free.download.lifecycle-process");
    }

    /** Later tests' Applications start observing it in the background, as on the phone. */
    @After
    public void processInTheBackground() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
    }

    private static long splashRequestsAnswered() {
        // Each request answered without fill leaves one such log line, so the count equals the
        // number of answered requests.
        return ShadowLog.getLogsForTag("Analytics").stream()
                .filter(log -> log.msg.startsWith("Admob/Splash/Error")).count();
    }

    @Test
    public void comingToTheForegroundAsksForAnAppOpenAdAndWithNoFillTheStartGoesOnAndMayAskAgain() {
        Phone.awaitDatabase();
        // The process comes to the foreground with its task's home screen.
        Phone.open(new Intent(RuntimeEnvironment.getApplication(), ClothiGather.class));
        // Opening the home screen brings the process to the foreground, and that yields exactly
        // one answered request.
        assertEquals(1, splashRequestsAnswered());

        DivideServic start = Robolectric.buildActivity(DivideServic.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The start screen still hands on to another screen even though no ad was shown.
        assertNotNull(Phone.next(start));
        Phone.settle();
        // Only after the main looper settles is a second request answered, which brings the count
        // to 2.
        assertEquals(2, splashRequestsAnswered());
    }
}
