/*
 * Handles toolbar taps, running each intent in turn on the IntentService worker thread. The
 * intent's action is logged and saved under "ExtraData" in preferences. Users who are not premium
 * and have ads enabled go to DivideServic, which carries the action. Everyone else goes straight
 * to the screen mapped to the action, and "Daily" is filled from the stored "dailyVerse" list. An
 * unknown or null action starts nothing.
 */
package bible.free.download.tools;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import bible.free.download.ClothiGather;
import bible.free.download.FavoritesActivity;
import bible.free.download.SettingsActivity;
import bible.free.download.robesmouke.BitternContro;
import bible.free.download.robesmouke.DivideServic;
import bible.free.download.robesmouke.JordaReveale;
import bible.free.download.robesmouke.StreetsPrinces;

import java.util.ArrayList;

import database.AnalyticsTracker;
import database.AppHelper;

public class NotificationIntentService extends IntentService {
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appPreferences = AppHelper.INSTANCE;

    public NotificationIntentService() {
        super("notificationIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();

        Intent activityIntent = null;
        String actionExtra = null;

        if (intent != null) {
            // The action string is the routing key; ToolbarService sets it on each button's
            // intent.
            actionExtra = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", actionExtra);
        }

         // This runs even when the action is null. SharedPreferences treats putString with null as
         // removing "ExtraData".
         appPreferences.getPreferences(context).edit().putString("ExtraData", actionExtra).apply();

        if (actionExtra != null) {
            // Users who are not premium, and are due an ad, are sent to DivideServic with the
            // action in "Action" instead of straight to the target screen.
            if (!appPreferences.isPremiumUser(context) && appPreferences.isAdsEnabled(context)) {
                activityIntent = new Intent(context, DivideServic.class);
                activityIntent.putExtra("Action", actionExtra);
            } else {
                // Any action not listed leaves activityIntent null, so the check below starts
                // nothing.
                switch (actionExtra) {
                    case "Bible":
                        activityIntent = new Intent(context, ClothiGather.class);
                        break;
                    case "Favorites":
                        activityIntent = new Intent(context, FavoritesActivity.class);
                        break;
                    case "Daily":
                        activityIntent = new Intent(context, StreetsPrinces.class);
                        ArrayList<String> list_daily = appPreferences.getStringList(context, "dailyVerse");
                        // An empty list opens StreetsPrinces without extras. A non-empty list needs
                        // at least 8 entries, with integer strings at 0, 2, 4, 5 and 7, or this
                        // throws.
                        if (list_daily.size() > 0) {
                            int chapQuant = Integer.parseInt(list_daily.get(0));
                            String vText = list_daily.get(1);
                            int b_id = Integer.parseInt(list_daily.get(2));
                            String b_name = list_daily.get(3);
                            int vNumber = Integer.parseInt(list_daily.get(4));
                            int cNumber = Integer.parseInt(list_daily.get(5));
                            // Index 6 of the list is never read.
                            int imgId = Integer.parseInt(list_daily.get(7));

                            activityIntent.putExtra("ChapQuant", chapQuant);
                            activityIntent.putExtra("v_text", vText);
                            activityIntent.putExtra("b_name", b_name);
                            activityIntent.putExtra("v_number", vNumber);
                            activityIntent.putExtra("c_number", cNumber);
                            activityIntent.putExtra("b_id", b_id);
                            activityIntent.putExtra("imgBg", imgId);
                            activityIntent.putExtra("kalmonZqnd", "Daily");
                        }
                        break;
                    case "Notes":
                        activityIntent = new Intent(context, JordaReveale.class);
                        break;
                    case "Random":
                        // "Random" opens the same screen as "Daily" but with no extras, as "Daily"
                        // does when its list is empty.
                        activityIntent = new Intent(context, StreetsPrinces.class);
                        break;
                    case "Settings":
                        activityIntent = new Intent(context, SettingsActivity.class);
                        break;
                    case "Remember":
                        activityIntent = new Intent(context, BitternContro.class);
                        break;
                }
            }
            if (activityIntent != null) {
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses
                // an existing instance of the target and drops the activities above it.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(activityIntent);
            }
        }

    }
}
