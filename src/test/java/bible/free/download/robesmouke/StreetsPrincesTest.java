/*
 * Robolectric tests of the StreetsPrinces verse card, reached the ways the app reaches it: the
 * home menu's random and daily items, a start with no extras, and the reader's share-as-image
 * dialog. Each test clicks real views and reads the next started intent through Phone.next or the
 * shadow application. It then checks that intent's target and extras against the card's TextViews.
 * setUp stores a daily verse in the shared preferences that the daily test reads back, and
 * tearDown clears the static ViolencLevite flags that one test sets. One test swaps the static
 * BibleDatabase instance by reflection and puts it back in a finally block, so later tests see the
 * real database.
 */
package bible.free.download.robesmouke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import bible.free.download.ChapterActivity;
import bible.free.download.ClothiGather;
import bible.free.download.Phone;
import bible.free.download.R;
import bible.free.download.ViolencLevite;

import database.AppHelper;
import database.BibleDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StreetsPrincesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Phone.awaitDatabase();
        Phone.forgetSharedFolders();
        // The daily verse as RichesPharaoh saves it: Genesis 1:2 on background 0.
        AppHelper.INSTANCE.getPreferences(app).edit()
                .putString("dailyVerse", "1|10|1|2|0|2|Genesis|And the earth was without form").apply();
    }

    @After
    public void tearDown() {
        // These flags are static, so they outlive the test; the ads test sets dataReady to true,
        // and without this reset later tests would start with it still set.
        ViolencLevite.dataReady = false;
        ViolencLevite.adShown = false;
    }

    /**
     * Reads the shown text of the TextView with the given id; a ClassCastException here means the
     * id names some other kind of view.
     */
    private static String text(StreetsPrinces card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps the reference and checks the reader is opened at it, with the book's chapter count. */
    private void assertOpensInTheReader(StreetsPrinces card) {
        card.findViewById(R.id.rdistrNorth).performClick();
        // The reader is checked through the intent the card started, by class name and extras,
        // without opening it.
        Intent reader = Phone.next(card);
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        int book = reader.getIntExtra("Book", 0);
        // The card's reference must rebuild from the extras: BookName Genesis, Chap 1 and Ver 2
        // give "Genesis 1:2", the form the daily test also checks.
        assertEquals(text(card, R.id.rdistrNorth), reader.getStringExtra("BookName") + " "
                + reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0));
        // ChapQuant must equal the database's chapter count for the same Book extra, whichever
        // book was drawn.
        assertEquals(BibleDatabase.getInstance(app).getChapterCount(book), reader.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void randomVerseFromTheHomeMenuOpensInTheReaderAndRefreshDrawsAnother() {
        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        // clickMenuItem sends the item straight to the activity's menu handler, with no menu shown
        // on screen.
        shadowOf(home).clickMenuItem(R.id.menu_random);
        StreetsPrinces card = Phone.open(Phone.next(home));
        // The home menu marks this start with kalmonZqnd set to Random; the start in the next test
        // carries no extras at all.
        assertEquals("Random", card.getIntent().getStringExtra("kalmonZqnd"));
        // The verse is shown in quotes: the pattern needs a double quote, at least ten characters,
        // then a closing quote, so "\"And the earth was without form\"" passes, while bare quotes
        // around a short or missing verse fail.
        assertTrue(text(card, R.id.jlawfulComma).matches("\".{10,}\""));
        assertOpensInTheReader(card);

        // Five refreshes in a row: each new draw must again show a quoted verse and a reference
        // whose reader intent has matching extras.
        for (int i = 0; i < 5; i++) {
            card.findViewById(R.id.jshekeRealm).performClick();
            assertTrue(text(card, R.id.jlawfulComma).matches("\".{10,}\""));
            assertOpensInTheReader(card);
        }

        // No app takes an image here: the verse goes as text to the chooser.
        card.findViewById(R.id.yuprighNaphta).performClick();
        // The chooser wraps the share, and its EXTRA_INTENT is the send intent itself.
        Intent send = Phone.next(card).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Only the start of the shared text is pinned: it must begin with the quoted verse as
        // shown, and anything added after it is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(card, R.id.jlawfulComma)));

        // autterlQmntb leads back by starting ClothiGather, as the next intent shows.
        card.findViewById(R.id.autterlQmntb).performClick();
        assertEquals(ClothiGather.class.getName(), Phone.next(card).getComponent().getClassName());
    }

    @Test
    public void randomVerseWithoutExtrasStillDrawsAfterRecreationAndOpensWhenNoVerseComesBack() throws Exception {
        // As the "Random" notification opens it: no extras. Turned, it keeps its verse; refresh draws others.
        ActivityController<StreetsPrinces> launch = Robolectric.buildActivity(StreetsPrinces.class,
                new Intent(app, StreetsPrinces.class)).setup();
        Phone.settle();
        String first = text(launch.get(), R.id.rdistrNorth);
        // recreate rebuilds the activity as a rotation does, through saved state; the same
        // reference afterwards shows the verse was kept rather than drawn again.
        StreetsPrinces card = launch.recreate().get();
        Phone.settle();
        assertEquals(first, text(card, R.id.rdistrNorth));
        // A random draw can repeat the verse shown, so refresh is tapped up to five times and
        // stops at the first reference that differs; the assert after it needs one of those draws
        // to differ.
        for (int i = 0; i < 5 && first.equals(text(card, R.id.rdistrNorth)); i++) {
            card.findViewById(R.id.jshekeRealm).performClick();
        }
        assertNotEquals(first, text(card, R.id.rdistrNorth));

        // A verse table that gives no row, as before the first copy: the screen still opens. The
        // flags are those of a finished start, so the stand-in redoes no first-start work beside it.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isUpgraded", true)
                .putBoolean("zdestruEntices", true).apply();
        // BibleDatabase keeps its singleton in a private static field named instance, which is
        // read here and then replaced by reflection.
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object real = instance.get(null);
        // The subclass is built on the app context and overrides only getRandomVerse, which
        // answers with an empty list, as if the query had matched no row.
        instance.set(null, new BibleDatabase(app) {
            @Override
            public ArrayList<String> getRandomVerse() {
                return new ArrayList<>();
            }
        });
        // The real instance is put back in finally, so a failing assert still leaves later tests
        // with the real database.
        try {
            // isFinishing being false means the screen stays open even with no verse to show.
            assertFalse(Phone.open(new Intent(app, StreetsPrinces.class)).isFinishing());
        } finally {
            instance.set(null, real);
        }
    }

    @Test
    public void dailyVerseFromTheHomeMenuSharesItsImageToWhatsAppAndBackReturnsToTheHome() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ComponentName send = new ComponentName("com.whatsapp", "com.whatsapp.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, images);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        ClothiGather home = Phone.open(new Intent(app, ClothiGather.class));
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        StreetsPrinces card = Phone.open(shadowOf(app).getNextStartedActivity());
        // All three texts come from the dailyVerse preference written in setUp: the verse in
        // quotes, then book Genesis with chapter 1 and verse 2, then the daily label.
        assertEquals("\"And the earth was without form\"", text(card, R.id.jlawfulComma));
        assertEquals("Genesis 1:2", text(card, R.id.rdistrNorth));
        assertEquals(app.getString(R.string.bpraisesArrang), text(card, R.id.purzmsBecam));

        card.findViewById(R.id.bcoveredQuietne).performClick();
        // The chooser carries its own title string, and the send intent for the app sits in its
        // EXTRA_INTENT.
        Intent chooser = Phone.next(card);
        assertEquals(app.getString(R.string.gedomiteSurfac), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // setPackage aims the share at the one installed app that takes images.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"And the earth was without form\" Genesis 1:2"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is handed over as a content URI of the app's FileProvider, not as a file path,
        // so the receiving app can read it through a ContentResolver.
        assertEquals("bible.free.download.fileprovider", image.getAuthority());
        // Read through the FileProvider (left open: closing it needs java.io opened to Robolectric).
        Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image));
        View drawn = card.findViewById(R.id.zundersBabylon);
        // The JPEG has the pixel size of the zundersBabylon view, so the image is that view drawn
        // at its laid-out size.
        assertEquals(drawn.getWidth(), sent.getWidth());
        assertEquals(drawn.getHeight(), sent.getHeight());

        // Opened from the home menu, back only finishes the card and starts no other activity.
        card.onBackPressed();
        assertTrue(card.isFinishing());
        assertNull(Phone.next(card));
    }

    @Test
    public void shareAsImageFromTheReaderOpensTheCardWhoseBackReturns() {
        // The reader opens Genesis chapter 1 with the same extras that assertOpensInTheReader
        // finds on the card's reader intents.
        BitternContro reader = Phone.open(new Intent(app, BitternContro.class).putExtra("Book", 1)
                .putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis"));
        ListView verses = reader.findViewById(android.R.id.list);
        // Chapter 1 of the bundled database holds 5 verses, so the last row is position 4, verse
        // 5, which the card later shows as "Genesis 1:5".
        int row = verses.getCount() - 1;
        // The row view is made by the adapter and passed with its position and id, as a tap on
        // that row would pass them.
        verses.performItemClick(verses.getAdapter().getView(row, null, verses), row, verses.getItemIdAtPosition(row));
        // The row tap opens a dialog, and txt_img is its share-as-image choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_img).performClick();
        Intent opened = Phone.next(reader);
        // The reader marks this start with kalmonZqnd set to Verse, unlike the Random and Daily
        // starts from the menus.
        assertEquals("Verse", opened.getStringExtra("kalmonZqnd"));

        StreetsPrinces card = Phone.open(opened);
        assertEquals("Genesis 1:5", text(card, R.id.rdistrNorth));
        assertTrue(text(card, R.id.jlawfulComma).startsWith("\"And God called the light Day"));
        // Opened from the reader, back again finishes the card and starts nothing.
        card.onBackPressed();
        assertTrue(card.isFinishing());
        assertNull(Phone.next(card));
    }

    @Test
    public void adsFallBackToTheWebBannerAndNoneLoadForAPurchasedUser() {
        // With dataReady set, the card shows ads to a user who has not bought.
        ViolencLevite.dataReady = true;
        Intent random = new Intent(app, StreetsPrinces.class).putExtra("kalmonZqnd", "Random");
        StreetsPrinces card = Phone.open(random);
        WebView banner = card.findViewById(R.id.eelijaAdvanc);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(R.string.idrawsThirty) + "a/bible.free.download.banner.html",
                shadowOf(banner).getLastLoadedUrl());
        // The native ad container stays empty: every native load in this build ends in onError
        // with No fill, so only the web banner shows.
        assertEquals(0, ((ViewGroup) card.findViewById(R.id.vhittiFoxes)).getChildCount());

        // A new card is opened after the flag is set, so the flag is in place before that card is
        // created.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isPurchased", true).apply();
        card = Phone.open(random);
        banner = card.findViewById(R.id.eelijaAdvanc);
        assertEquals(View.GONE, banner.getVisibility());
        // No URL was ever loaded into the banner; the native container is only checked to exist.
        assertNull(shadowOf(banner).getLastLoadedUrl());
        assertNotNull(card.findViewById(R.id.vhittiFoxes));
    }
}
