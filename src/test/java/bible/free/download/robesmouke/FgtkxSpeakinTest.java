/*
 * Checks the remove-ads screen that the home's menu opens once the stored `canbuy` setting is 1. A
 * purchase attempt with nothing queued shows an error toast and changes nothing. A purchase queued
 * through `PurchaseHelper` for the next request makes the user premium, turns the ads off and
 * stores the purchase. The OK button on the restart dialog then schedules a relaunch of the start
 * activity and ends the process. A temporary security manager turns that exit into an exception
 * the test can catch.
 */
package bible.free.download.robesmouke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import bible.free.download.ClothiGather;
import bible.free.download.Phone;
import bible.free.download.R;

import billing.PurchaseHelper;

import com.anjlab.android.iab.v3.PurchaseInfo;

import database.AppHelper;

import java.security.Permission;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FgtkxSpeakinTest {

    @Test
    public void removeAdsFailsUnpaidAndAVerifiedPurchaseIsStoredEndsTheAdsAndRestartsThroughTheStart() {
        Phone.awaitDatabase();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
        prefs.edit().putInt("canbuy", 1).apply(); // the stored setting that enables the buy button
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        FgtkxSpeakin screen = Phone.open(Phone.next(home));
        Button buy = screen.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());

        // With no purchase queued, the request fails: a toast is shown, neither purchase key is
        // written, and the ads stay on.
        buy.performClick();
        assertEquals(app.getString(R.string.lperfoReigne), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("purchaseInfo") || prefs.contains("isPurchased"));
        assertTrue(AppHelper.INSTANCE.isAdsEnabled(app));

        PurchaseInfo purchase = new PurchaseInfo();
        purchase.purchaseData.purchaseTime = new Date();
        // The queued purchase answers only the next request, and it carries a purchase time.
        PurchaseHelper.setPurchaseForNextRequestInTest(purchase);
        buy.performClick();
        assertTrue(AppHelper.INSTANCE.isPremiumUser(app));
        assertFalse(AppHelper.INSTANCE.isAdsEnabled(app));
        // The stored purchase string is non-empty, and the fallback `""` makes a missing key fail
        // the check.
        assertFalse(prefs.getString("purchaseInfo", "").isEmpty());

        // OK on the restart dialog ends the process; here that exit is stopped and the relaunch read.
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.maccouGtksh);
        // The previous manager is kept so `finally` can put it back. Without that, later tests in
        // the same JVM would have exit refused and every permission check skipped.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops the exit and unwinds out of `performClick` into the catch
                // block below.
                throw new SecurityException("exit");
            }
        });
        try {
            ok.performClick();
            // This line runs only if the click returned without trying to exit.
            fail("the app goes on instead of restarting");
        } catch (SecurityException exited) {
        } finally {
            System.setSecurityManager(none);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Before exiting, the app schedules an alarm whose pending intent relaunches the start
        // activity, and the test reads that intent back.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(DivideServic.class.getName(), relaunch.getComponent().getClassName());
    }
}
