/*
 * Checks the permission intro that the launcher opens while permissions are missing. The setup
 * registers the first autostart intent's activity with the package manager and then opens the
 * intro from the launcher. The tests walk the pager: the next button goes through every page and
 * then opens the home, the location page's grant feeds location updates into the shared static
 * fields, and the other pages each start their own request. The last page's "never" choice makes
 * later launches skip the intro. The `intro` and `pager` fields are set fresh before each test.
 */
package bible.free.download.robesmouke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import bible.free.download.AppState;
import bible.free.download.ClothiGather;
import bible.free.download.LocationUpdater;
import bible.free.download.Phone;
import bible.free.download.R;
import bible.free.download.ViolencLevite;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import database.AppHelper;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlessiBrokenTest {

    /**
     * The platform's permission-request intent carries the asked permission names under this
     * extra. Robolectric records that request as a started intent, so the tests read the names
     * from it and send them back in the result.
     */
    private static final String ASKED = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The setup registers this intent's component as an installed activity, and the page count of
     * six includes an autostart page.
     */
    private final Intent autostart = AppHelper.INSTANCE.autostartIntents.get(0);
    private BlessiBroken intro;
    private ViewPager pager;

    /** The intro as the launcher opens it on a phone with an autostart settings screen. */
    @Before
    public void openIntro() {
        // The launcher activity reads the database when it decides where to go, so it must be
        // ready first.
        Phone.awaitDatabase();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart.getComponent());
        DivideServic start = Robolectric.buildActivity(DivideServic.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // No permission has been granted, so the launcher starts the intro, and the activity under
        // test is opened from that intent.
        intro = Phone.open(Phone.next(start));
        pager = intro.findViewById(R.id.wcharioStagg);
    }

    /**
     * The pager is switched without animation and then settled, so the page's fragment exists and
     * is laid out. `instantiateItem` then gives back the fragment the adapter already holds for
     * that position, and its view is the one on screen.
     */
    private View page(int position) {
        pager.setCurrentItem(position, false);
        Phone.settle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void nextGoesThroughAPagePerMissingPermissionAndTheLastOpensTheHome() {
        // First, location, phone state, overlay, autostart, last.
        assertEquals(6, pager.getAdapter().getCount());
        Button next = intro.findViewById(R.id.button);
        // Five clicks move the pager from page 0 to page 5, and the button keeps its first label
        // on every page before the last.
        for (int i = 0; i < 5; i++) {
            assertEquals(intro.getString(R.string.hdamasDeris), next.getText().toString());
            next.performClick();
            Phone.settle();
        }
        assertEquals(5, pager.getCurrentItem());
        // On the last page the button's label changes, and the next click leaves the pager and
        // starts the home.
        assertEquals(intro.getString(R.string.lratherBringi), next.getText().toString());
        next.performClick();
        Intent home = Phone.next(intro);
        assertEquals(ClothiGather.class.getName(), home.getComponent().getClassName());
        // The home is told which screen opened it through this extra.
        assertEquals("IntroActivity", home.getStringExtra("kalmonZqnd"));
    }

    @Test
    public void locationPageAsksForThePermissionThenKeepsTheLastLocation() {
        // Static fields and the `LocationUpdater` singleton last for the whole test run. Clearing
        // them means only this grant can set the callback and the location asserted below.
        ViolencLevite.lastLocation = null;
        ReflectionHelpers.setField(LocationUpdater.getInstance(), "locationCallback", null);
        // Page 1 is the location page, and it has its own allow button rather than the shared
        // action button.
        page(1).findViewById(R.id.allowButton).performClick();
        Intent ask = Phone.next(intro);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ask.getStringArrayExtra(ASKED));

        // The user allows it; the updates start, and the location service answers them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission result is delivered as the system does, with the names and the granted
        // codes in the platform's extras, and that result starts the location updates.
        shadowOf(intro).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(ASKED, ask.getStringArrayExtra(ASKED))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        Phone.settle();
        // The test takes the callback the updater registered and calls it directly in place of the
        // location service.
        LocationCallback updates = ReflectionHelpers.getField(LocationUpdater.getInstance(), "locationCallback");
        Location here = new Location("fused");
        here.setLatitude(31.77);
        updates.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        // The same `Location` object reaches both static holders, so the comparison is by
        // identity.
        assertSame(here, ViolencLevite.lastLocation);
        assertSame(here, AppState.location);
    }

    @Test
    public void eachOtherPageButtonDoesItsActionAndNeverIsRemembered() {
        // Pages 2 to 4 each start something different: a phone-state permission request, the
        // overlay settings screen, and the registered autostart activity.
        page(2).findViewById(R.id.action_button).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, Phone.next(intro).getStringArrayExtra(ASKED));
        page(3).findViewById(R.id.action_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Phone.next(intro).getAction());
        page(4).findViewById(R.id.action_button).performClick();
        assertEquals(autostart.getComponent(), Phone.next(intro).getComponent());
        // Opening the autostart screen also records the choice in two places: the app's own
        // preferences hold 1, and the default preferences hold true.
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        assertEquals(1, prefs.getInt("chinesePermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_autostart", false));

        // The last page's button opens a confirmation dialog, and only its positive button stores
        // the "never" flag.
        page(5).findViewById(R.id.action_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(prefs.getBoolean("neverPermissions", false));
        // A new launch now goes straight to the home, even though no permission was ever granted,
        // because of the stored flag.
        DivideServic start = Robolectric.buildActivity(DivideServic.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(ClothiGather.class.getName(), Phone.next(start).getComponent().getClassName());
    }
}
