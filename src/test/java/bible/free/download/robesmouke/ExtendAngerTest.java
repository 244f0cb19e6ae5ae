/*
 * Checks the web page screen that the home's store and video menu items open. Each item loads the
 * string resource base followed by "str/" or "vid/" and shows its own title in the custom action
 * bar. The page's client hands dial and mail links to other apps and lets the page load its own
 * links. Both up and back finish the screen. With no active network, the store screen loads
 * nothing and shows a snackbar instead.
 */
package bible.free.download.robesmouke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import bible.free.download.ClothiGather;
import bible.free.download.Phone;
import bible.free.download.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtendAngerTest {

    /**
     * The title sits in the action bar's custom view, not in the standard title.
     */
    private static String title(ExtendAnger screen) {
        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.vpreparSamuel);
        return title.getText().toString();
    }

    @Test
    public void storeAndVideoItemsLoadTheirPagesFromTheUrlBaseElseTellTheyAreOffline() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        // Both menu intents are captured up front, so the store intent can be opened again later
        // in the offline case.
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        shadowOf(home).clickMenuItem(R.id.menu_store);
        Intent store = Phone.next(home);
        shadowOf(home).clickMenuItem(R.id.menu_video);
        Intent video = Phone.next(home);

        ExtendAnger page = Phone.open(store);
        WebView web = page.findViewById(R.id.mvbesEbuor);
        assertEquals(app.getString(R.string.idrawsThirty) + "str/", shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.uhigherHimse), title(page));

        // Links the page may hold: the phone's own apps take dial and mail links, the page the rest.
        WebViewClient links = shadowOf(web).getWebViewClient();
        // A true result means the client started an intent itself instead of letting the WebView
        // load the link.
        assertTrue(links.shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, Phone.next(page).getAction());
        assertTrue(links.shouldOverrideUrlLoading(web, "mailto:a@b.c"));
        // Mail links are wrapped in a chooser, while dial links go straight to a dial intent.
        assertEquals(Intent.ACTION_CHOOSER, Phone.next(page).getAction());
        // A deeper link under the same base returns false, so the WebView loads it in place.
        assertFalse(links.shouldOverrideUrlLoading(web, app.getString(R.string.idrawsThirty) + "str/2/"));

        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());

        page = Phone.open(video);
        assertEquals(app.getString(R.string.idrawsThirty) + "vid/",
                shadowOf((WebView) page.findViewById(R.id.mvbesEbuor)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.qqzgStandin), title(page));
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // With the active network set to null, the screen counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page = Phone.open(store);
        // No URL is loaded at all, so the snackbar is the only thing the page shows.
        assertNull(shadowOf((WebView) page.findViewById(R.id.mvbesEbuor)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.arevealMorning),
                ((TextView) page.findViewById(R.id.snackbar_text)).getText().toString());
    }
}
