/*
 * Robolectric tests for the verse image screen. Opened from the reader's verse sheet, it shows the
 * chosen verse, links back to the reader, can reload itself, and goes home on Back only when
 * started without the referrer. The sharing test follows the storage permission flow for both a
 * denied and a granted reply. Opened without a verse, the screen shows a random one under the ad
 * banner rules. tearDown turns ads back off because AppState.admobEnabled is static and would
 * otherwise carry into later tests.
 */
package bible.free.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import database.AppHelper;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomsNeighborsTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        Phone.forgetSharedFolders();
    }

    @After
    public void tearDown() {
        AppState.admobEnabled = false;
    }

    /** The reader at Genesis 1:2, as the lists open it; its verse sheet's "image" button. */
    private CustomsNeighbors openFromTheReader() {
        AppHelper.INSTANCE.openChapter(app, "Genesis", 1, 1, 2, 2, 0);
        ChapterActivity reader = Phone.open(shadowOf(app).getNextStartedActivity());
        ListView verses = reader.findViewById(android.R.id.list);
        // Position 2 is verse 2, since position 0 is the reader's header; the image button on its
        // sheet starts the screen under test.
        verses.performItemClick(verses.getAdapter().getView(2, null, verses), 2, verses.getItemIdAtPosition(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_img).performClick();
        return Phone.open(Phone.next(reader));
    }

    private static Intent sent(CustomsNeighbors screen) {
        // Share intents arrive wrapped in a chooser, and this unwraps the inner intent.
        return Phone.next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareImageFromTheReaderShowsTheVerseOpensItAndBackReturns() {
        CustomsNeighbors screen = openFromTheReader();
        assertEquals("Genesis 1:2", ((TextView) screen.findViewById(R.id.verseNumber)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.verseTitle)).getText().toString()
                .startsWith("\"And the earth was without form, and void;"));

        screen.findViewById(R.id.verseTitle).performClick();
        Intent reader = Phone.next(screen);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("Ver", 0));

        // Reload keeps the verse; the new screen, without the referrer, goes home on Back.
        screen.findViewById(R.id.btn_reload).performClick();
        // Reload is expected to finish this screen and start a new one for the same verse.
        assertTrue(screen.isFinishing());
        CustomsNeighbors reloaded = Phone.open(Phone.next(screen));
        assertEquals("Genesis 1:2", ((TextView) reloaded.findViewById(R.id.verseNumber)).getText().toString());
        reloaded.onBackPressed();
        assertEquals(ClothiGather.class.getName(), Phone.next(reloaded).getComponent().getClassName());

        screen.onBackPressed();
        // The first screen, opened with the referrer, is expected to start nothing on Back.
        assertNull(Phone.next(screen));
    }

    @Test
    public void sharingAsksForStorageAndSavesToTheGalleryOnlyWhenGranted() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        // The gallery's store for the two images this test inserts.
        Uri gallery = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        Uri second = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2");
        // Registered output streams let the content resolver accept the image writes for those two
        // ids.
        shadowOf(app.getContentResolver()).registerOutputStream(gallery, new ByteArrayOutputStream());
        shadowOf(app.getContentResolver()).registerOutputStream(second, new ByteArrayOutputStream());
        CustomsNeighbors screen = openFromTheReader();

        screen.findViewById(R.id.btn_whats).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The request uses code 14, and the test replies with the same code: -1 is the platform's
        // denied value and 0 its granted value.
        assertEquals(14, asked.requestCode);
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        Phone.next(screen);
        screen.onRequestPermissionsResult(14, new String[]{STORAGE}, new int[]{-1});
        Intent denied = sent(screen);
        assertEquals("com.whatsapp", denied.getPackage());
        assertEquals("image/jpeg", denied.getType());
        // When denied, the image is shared through the app's file provider instead of the gallery.
        assertEquals("bible.free.download.fileprovider", ((Uri) denied.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        shadowOf(app).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(14, new String[]{STORAGE}, new int[]{0});
        Intent granted = sent(screen);
        // When granted, the image goes to the gallery under the first id; the plain share button
        // then takes the second id and sets no package.
        assertEquals(gallery, granted.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.share_text), granted.getStringExtra(Intent.EXTRA_SUBJECT));

        screen.findViewById(R.id.btn_share).performClick();
        Intent held = sent(screen);
        assertNull(held.getPackage());
        assertEquals(second, held.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void randomVerseWithAdsFallingBackToTheWebBannerAndNoneWhenPurchased() {
        AppState.admobEnabled = true;
        CustomsNeighbors screen = Phone.open(new Intent(app, CustomsNeighbors.class));
        // With no extras a random verse is shown in the form "Book c:v".
        assertTrue(((TextView) screen.findViewById(R.id.verseNumber)).getText().toString().matches("[\\w ]+ \\d+:\\d+"));
        WebView banner = screen.findViewById(R.id.iframe_view);
        // The expected URL is server_url plus a fixed path, loaded as the web banner.
        assertEquals(app.getString(R.string.server_url) + "a/bible.free.download.banner.html",
                shadowOf(banner).getLastLoadedUrl());

        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isPurchased", true).apply();
        banner = Phone.open(new Intent(app, CustomsNeighbors.class)).findViewById(R.id.iframe_view);
        // With isPurchased set, the banner is hidden and no URL is loaded.
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(shadowOf(banner).getLastLoadedUrl());
    }
}
