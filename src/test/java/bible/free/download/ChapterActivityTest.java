/*
 * Robolectric tests that drive the chapter reader end to end. Each test opens Genesis through
 * AppHelper's openChapter, starts the launched activity, and then checks the verse list, dialogs,
 * preferences and database state it leaves behind. setUp runs the Phone helpers and seeds the book
 * count before every test, so no test relies on another test's data. A custom text-to-speech
 * shadow is installed for the whole class, so the listen test can read back the spoken text.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import bible.free.download.robesmouke.FgtkxSpeakin;
import database.AppHelper;
import database.BibleDatabase;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChapterActivityTest.PhoneSpeech.class)
public class ChapterActivityTest {

    /** The speech engine as on the phone, whose service refuses a null text instead of failing. */
    @Implements(TextToSpeech.class)
    public static class PhoneSpeech extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // Returns ERROR for a null text instead of handing it to Robolectric's recording, so a
            // null utterance behaves as on the device; any other text is recorded and later
            // appears in getSpokenTextList.
            return text == null ? TextToSpeech.ERROR : super.speak(text, queueMode, params, utteranceId);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BibleDatabase db;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.awaitDatabase();
        Phone.clearVerses();
        db = BibleDatabase.getInstance(app);
        prefs = AppHelper.INSTANCE.getPreferences(app);
        // The book count the first start of the app stores.
        prefs.edit().putInt("bookTotal", 66).apply();
    }

    /** The reader as the favourites, highlights, notes and share screens open it. */
    private ChapterActivity genesis(int chapter, int verse) {
        // The started intent is read back from the application's shadow and opened as a real
        // activity.
        AppHelper.INSTANCE.openChapter(app, "Genesis", chapter, 1, verse, 2, 0);
        return Phone.open(shadowOf(app).getNextStartedActivity());
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading laid-out children, so a row can
        // be checked whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openChapterShowsTheChapterUnderAHeaderThatOpensThePickerAndSwipesCrossBooks() {
        int green = app.getColor(R.color.colorMarkGreen);
        // Bookmarking verse 2, marking verse 3 green and noting verse 4 before opening lets rows 2
        // to 4 show italics, a green background and the note.
        db.toggleBookmark("2");
        db.setMark("3", green);
        // Only the part of the note before the '|' separator, "Evening", is expected under verse
        // 4.
        db.saveNote(10, 1, 4, "Evening|2024-01-01");
        ChapterActivity reader = genesis(1, 0);
        ListView list = reader.findViewById(android.R.id.list);
        // Six rows are expected: position 0 holds the header, so verse n of the seeded text sits
        // at position n.
        assertEquals(6, list.getCount());
        TextView header = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals("Genesis 1", header.getText().toString());
        assertEquals("In the beginning God created the heaven and the earth.", text(row(list, 1), R.id.ver_texto));
        assertEquals("The Creation", text(row(list, 1), R.id.ver_head));
        assertEquals(Typeface.ITALIC, ((TextView) row(list, 2).findViewById(R.id.ver_texto)).getTypeface().getStyle());
        assertEquals(green, ((ColorDrawable) row(list, 3).getBackground()).getColor());
        assertEquals("Evening", text(row(list, 4), R.id.ver_nota));

        header.performClick();
        ViewGroup dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        GridView picker = (GridView) ((ViewGroup) dialog.getChildAt(0)).getChildAt(1);
        // Grid position 1 becomes chapter 2 through the picker's position + 1.
        picker.performItemClick(picker.getChildAt(1), 1, 1);
        Intent chapter2 = Phone.next(reader);
        assertEquals(ChapterActivity.class.getName(), chapter2.getComponent().getClassName());
        assertEquals(2, chapter2.getIntExtra("Chap", 0));

        ChapterActivity genesis2 = Phone.open(chapter2);
        // The swipe on Genesis 2 is expected to cross into Exodus and store chapter 1 under
        // lastExodus; prev on Exodus 1 is then expected to store 2 under lastGenesis.
        Phone.swipe(genesis2.findViewById(android.R.id.list), 400, 50);
        Intent exodus = Phone.next(genesis2);
        assertEquals("Exodus", exodus.getStringExtra("BookName"));
        assertEquals("1", prefs.getString("lastExodus", null));
        Phone.open(exodus).findViewById(R.id.prev).performClick();
        assertEquals("2", prefs.getString("lastGenesis", null));
    }

    @Test
    public void theSheetAndTheVerseMenuShareTheTappedVerseAlsoWithNumbersHidden() {
        // Numbers are switched off on one reader, and a second reader is opened so the setting
        // applies from creation.
        genesis(1, 0).findViewById(R.id.numbers).performClick();
        assertFalse(prefs.getBoolean("showNumbers", true));
        ChapterActivity reader = genesis(1, 0);
        ListView list = reader.findViewById(android.R.id.list);

        // Tapping verse 3 opens the verse sheet, whose image button is expected to start
        // CustomsNeighbors with v_number 3.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_img).performClick();
        Intent image = Phone.next(reader);
        assertEquals(CustomsNeighbors.class.getName(), image.getComponent().getClassName());
        assertEquals(3, image.getIntExtra("v_number", 0));

        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        Phone.settle();
        Cursor marked = db.getMarkedVerses();
        assertEquals(app.getColor(R.color.colorMarkGreen), marked.getInt(marked.getColumnIndexOrThrow("mark")));
        marked.close();
        // A third tap on the same marked verse is expected to leave no marked verses at all.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        try (Cursor none = db.getMarkedVerses()) {
            assertEquals(0, none.getCount());
        }

        View verse2 = list.getChildAt(2).findViewById(R.id.ver_menu);
        // Each pick goes through verse 2's row menu. The copy assertion expects the reference
        // right after a closing quote.
        assertTrue(Phone.pick(verse2, R.id.share_as_img));
        assertEquals(2, Phone.next(reader).getIntExtra("v_number", 0));
        assertTrue(Phone.pick(verse2, R.id.copy));
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("\" Genesis 1:2"));
        assertTrue(Phone.pick(verse2, R.id.share));
        // The share action is wrapped in a chooser, so the inner intent is unwrapped from
        // EXTRA_INTENT.
        Intent shared = Phone.next(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_text), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(Phone.pick(verse2, R.id.fav));
        assertTrue(db.isBookmarked("2"));
    }

    @Test
    public void afterASearchListenReadsTheChapterInTheChosenVoiceUntilLeaving() {
        // The first field of the voices preference is the voice name the engine is then expected
        // to use, while pref_audio_lang en_GB is expected to become Locale.UK.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_audio_voices", "en-us-x-iom;en_US;400;200;false;[local]").putString("pref_audio_lang", "en_GB").apply();
        ChapterActivity reader = genesis(1, 0);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires the init callback with SUCCESS by hand, and the voice and language
        // assertions below depend on it.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("en-us-x-iom", shadowOf(engine).getCurrentVoice().getName());
        assertEquals(Locale.UK, shadowOf(engine).getCurrentLanguage());

        ListView list = reader.findViewById(android.R.id.list);
        MenuItem search = ((Toolbar) reader.findViewById(R.id.action_bar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        Phone.settle();
        ((SearchView) search.getActionView()).setQuery("light", false);
        Phone.settle();
        // The query "light" narrows the list to four rows, and collapsing the search brings back
        // all six.
        assertEquals(4, list.getCount());
        search.collapseActionView();
        Phone.settle();
        assertEquals(6, list.getCount());

        reader.findViewById(R.id.sound).performClick();
        // Listening speaks the header first and then each verse: six utterances for the six rows.
        assertEquals(Arrays.asList("Genesis 1", "In the beginning God created the heaven and the earth."),
                shadowOf(engine).getSpokenTextList().subList(0, 2));
        assertEquals(6, shadowOf(engine).getSpokenTextList().size());
        reader.onBackPressed();
        // Leaving with Back is expected to shut the engine down.
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void secondOpeningOffersTheShortcutAndFontTogglesAndMenuReachTheirScreens() {
        // An openCount of 1 is expected to pin a shortcut with id "main" and to store 1 under
        // ShorcutInstalled.
        AppState.openCount = 1;
        ChapterActivity reader = genesis(1, 1);
        assertEquals("main", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));

        reader.findViewById(R.id.text).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.fontSeekBar)).setProgress(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(28, prefs.getInt("fontSize", 0));
        Intent reopened = Phone.next(reader);
        assertEquals(ChapterActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(1, reopened.getIntExtra("Ver", 0));

        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.notes).performClick();
        assertFalse(prefs.getBoolean("showComments", true));
        assertFalse(prefs.getBoolean("showNotes", true));

        int[] items = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {ClothiGather.class, FavoritesActivity.class, NotesActivity.class, HighlightedActivity.class,
                SettingsActivity.class, FgtkxSpeakin.class};
        // The two arrays are paired by index, so they must keep the same length and order.
        for (int i = 0; i < items.length; i++) {
            shadowOf(reader).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), Phone.next(reader).getComponent().getClassName());
        }
    }
}
