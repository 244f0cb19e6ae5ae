/*
 * Checks the toolbar notification that ToolbarService posts in the foreground, whose six buttons
 * each lead to the screen for one action. toolbar starts the service and inflates the
 * notification's RemoteViews so the buttons can be clicked. tap runs NotificationIntentService on
 * the intent that a click starts and waits for the activity it opens. Until a purchase, every
 * button opens the DivideServic gate with its action; after the billing helper's test purchase,
 * each opens its own screen. The test changes Build.VERSION.SDK_INT, which restoreSdk puts back.
 */
package bible.free.download.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import bible.free.download.ClothiGather;
import bible.free.download.FavoritesActivity;
import bible.free.download.Phone;
import bible.free.download.R;
import bible.free.download.SettingsActivity;
import bible.free.download.robesmouke.DivideServic;
import bible.free.download.robesmouke.FgtkxSpeakin;
import bible.free.download.robesmouke.JordaReveale;
import bible.free.download.robesmouke.StreetsPrinces;

import billing.PurchaseHelper;

import com.anjlab.android.iab.v3.PurchaseInfo;

import database.AppHelper;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps a button of the notification and runs the service its intent starts; the screen that opens. */
    private Intent tap(View toolbar, int button) {
        // Clicking a view inflated from RemoteViews sends that button's PendingIntent, which here
        // starts a service that is read back on the next line.
        toolbar.findViewById(button).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services on its own, so the service is built and
        // started by hand with that intent.
        Robolectric.buildIntentService(NotificationIntentService.class, started).create().startCommand(0, 1);
        // The screen may open only later, so Phone.settle is repeated until an activity is
        // started, for at most 100 rounds. If none is started, null comes back and the caller's
        // assert fails.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Phone.settle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the toolbar service; the notification's buttons. */
    private View toolbar() {
        // create and startCommand run the service's start, which posts the foreground notification
        // read below.
        ToolbarService service = Robolectric.buildService(ToolbarService.class,
                new Intent(app, ToolbarService.class)).create().startCommand(0, 1).get();
        // The notification must be foreground with id 1, and a tap on its body must open
        // ClothiGather.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(ClothiGather.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // contentView is the notification's custom RemoteViews; applying it into a FrameLayout
        // gives real views whose clicks fire their PendingIntents.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @After
    public void restoreSdk() {
        // SDK_INT is changed by reflection in the test, so it is set back to VANILLA_ICE_CREAM
        // after each test to keep R from carrying into others.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }

    @Test
    public void toolbarButtonsOpenTheirScreensThroughTheAdGateUntilThePurchase() {
        Phone.awaitDatabase();
        // buttons and actions are parallel arrays: button i must lead to action i, so eeudmEntra
        // leads to Random.
        int[] buttons = {R.id.wfoughtHts, R.id.rcompassPgam, R.id.kvnsbDifficu, R.id.ukydnmYtu, R.id.eeudmEntra, R.id.lprofiVisions};
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        // From Android 12 a tap opens the start itself, as a service may not open a screen there.
        View toolbar = toolbar();
        for (int i = 0; i < buttons.length; i++) {
            toolbar.findViewById(buttons[i]).performClick();
            // No service is started; the click opens the DivideServic activity directly, with the
            // action in its extras.
            assertNull(shadowOf(app).getNextStartedService());
            Intent gate = shadowOf(app).getNextStartedActivity();
            assertEquals(DivideServic.class.getName(), gate.getComponent().getClassName());
            assertEquals(actions[i], gate.getStringExtra("Action"));
        }

        // Before it, the tap runs NotificationIntentService.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        toolbar = toolbar();
        for (int i = 0; i < buttons.length; i++) {
            // Under R each tap goes through NotificationIntentService, and without a purchase it
            // still ends at the DivideServic gate with the same action.
            Intent gate = tap(toolbar, buttons[i]);
            assertEquals(DivideServic.class.getName(), gate.getComponent().getClassName());
            assertEquals(actions[i], gate.getStringExtra("Action"));
        }

        // canbuy set to 1 lets the buy screen offer the purchase; the purchase set next is handed
        // over by the billing helper's subscribe when buy is clicked.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("canbuy", 1).apply();
        FgtkxSpeakin buy = Phone.open(new Intent(app, FgtkxSpeakin.class));
        PurchaseInfo purchase = new PurchaseInfo();
        // purchaseTime is the only field of the purchase given a value, and it is set to the
        // current time.
        purchase.purchaseData.purchaseTime = new Date();
        PurchaseHelper.setPurchaseForNextRequestInTest(purchase);
        buy.findViewById(R.id.buy).performClick();
        // The daily verse as RichesPharaoh saves it: Genesis 1:2 on background 0.
        AppHelper.INSTANCE.getPreferences(app).edit()
                .putString("dailyVerse", "1|10|1|2|0|2|Genesis|And the earth was without form").apply();
        // screens is parallel to buttons as well; Daily and Random both open StreetsPrinces.
        Class<?>[] screens = {ClothiGather.class, FavoritesActivity.class, JordaReveale.class,
                StreetsPrinces.class, StreetsPrinces.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent screen = tap(toolbar, buttons[i]);
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // Each tap also stores its action in the ExtraData preference.
            assertEquals(actions[i], AppHelper.INSTANCE.getPreferences(app).getString("ExtraData", null));
        }
        // The daily tap carries the fields of the saved dailyVerse: text "And the earth was
        // without form", chapter 1 and verse 2, and kalmonZqnd set to Daily.
        Intent daily = tap(toolbar, R.id.ukydnmYtu);
        assertEquals("And the earth was without form", daily.getStringExtra("v_text"));
        assertEquals(2, daily.getIntExtra("v_number", 0));
        assertEquals(1, daily.getIntExtra("c_number", 0));
        assertEquals("Daily", daily.getStringExtra("kalmonZqnd"));
    }
}
