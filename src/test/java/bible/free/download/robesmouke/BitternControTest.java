/*
 * Tests the chapter reader `BitternContro`: how verses render with bookmarks, marks, subheadings,
 * commentary and notes, and how it moves between chapters and books. It also covers the tap sheet,
 * verse menus, search, speech, display toggles, the options menu and the exit prompt. `setUp`
 * resets shared state before each test: verses, the stored book count, the static back-press
 * counter and the shared speech flag. `dayMode` undoes the process-wide night mode. `genesis`
 * builds the intent the chapter grid would send, `row` and `background` build a fresh row for a
 * position and read its holder or colour, and `tap` sends a real down-and-up touch so the list's
 * own click handling runs.
 */
package bible.free.download.robesmouke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import adapters.VerseAdapter;
import bible.free.download.ClothiGather;
import bible.free.download.FavoritesActivity;
import bible.free.download.Phone;
import bible.free.download.R;
import bible.free.download.SettingsActivity;
import bible.free.download.ViolencLevite;
import bible.free.download.activities.ChaptersActivity;
import bible.free.download.activities.HighlightsActivity;
import database.AppHelper;
import database.BibleDatabase;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BitternControTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched again in `setUp` for every test.
     */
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
        // The counter is static and outlives each test; the exit test raises it to 9.
        ViolencLevite.backPressCount = 0;
        // The readers share their speech engine: an earlier test's may still count as ready.
        ReflectionHelpers.setStaticField(BitternContro.class, "isTtsReady", false);
    }

    @After
    public void dayMode() {
        // The default night mode is static in `AppCompatDelegate`, so the night-mode test would
        // otherwise leak into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Genesis as the chapter grid opens it. */
    private Intent genesis(int chapter) {
        // `ChapQuant` 2 is Genesis' chapter count, which the arrow and swipe tests rely on at the
        // book's end. `"Chap"` marks the chapter grid as the origin.
        return new Intent(app, BitternContro.class).putExtra("Book", 1).putExtra("Chap", chapter)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genesis").putExtra("kalmonZqnd", "Chap");
    }

    private static VerseAdapter.ViewHolder row(ListView list, int position) {
        // A null convert view builds a fresh row from the adapter's current data rather than
        // reading a row laid out earlier. The row's tag holds its `ViewHolder`.
        return (VerseAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    private static int background(ListView list, int position) {
        // Assumes every row's background is a `ColorDrawable`; any other drawable makes the cast
        // fail.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** A finger's tap on the row, as the list sees it. */
    private static void tap(ListView list, View row) {
        long down = SystemClock.uptimeMillis();
        // Touches the row's vertical centre, in the list's coordinates, at a fixed x of 100.
        float y = (row.getTop() + row.getBottom()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        // About 150 ms pass between down and up, less than Android's long-press timeout, so the
        // list treats it as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Phone.settle();
    }

    @Test
    public void chapterGridOpensTheChapterWithFavouritesMarksSubheadingCommentaryAndNotes() {
        // Verse 2 is bookmarked, verse 3 gets mark colour 4, and verse 4 gets a note. Only the
        // part of the note before `|` is expected on screen, as `"Evening"`.
        db.toggleBookmark("2");
        db.setMark("3", 4);
        db.saveNote(10, 1, 4, "Evening|2024-01-01");
        ChaptersActivity chapters = Phone.open(new Intent(app, ChaptersActivity.class).putExtra("Book", 1)
                .putExtra("BookName", "Genesis").putExtra("kalmonZqnd", "Main"));
        GridView grid = chapters.findViewById(R.id.qalreadPydhz);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        BitternContro reader = Phone.open(Phone.next(chapters));

        assertEquals("Genesis 1", text(reader.getSupportActionBar().getCustomView().findViewById(R.id.vpreparSamuel)));
        ListView list = reader.findViewById(android.R.id.list);
        // Five verses form Genesis 1 in the test data.
        assertEquals(5, list.getCount());
        VerseAdapter.ViewHolder first = row(list, 0);
        assertEquals("In the beginning God created the heaven and the earth.", text(first.text));
        assertEquals("The Creation", text(first.title));
        assertEquals("The first verse of the Bible tells of the creation of all things.", text(first.comment));
        // The bookmarked verse (row 1) is set in italics.
        assertEquals(Typeface.ITALIC, row(list, 1).text.getTypeface().getStyle());
        // The marked verse, row 2, shows the background colour for mark 4.
        assertEquals(reader.getColor(R.color.bscueChanged), background(list, 2));
        assertEquals("Evening", text(row(list, 3).note));
    }

    @Test
    public void rememberOpensTheChapterAtItsVerseAndBackGoesToTheChapterList() {
        // The extras the home screen gives a Remember entry.
        BitternContro reader = Phone.open(genesis(1).putExtra("Ver", 3).putExtra("Daily", 0).putExtra("kalmonZqnd", "Remember"));
        ListView list = reader.findViewById(android.R.id.list);
        assertEquals(reader.getColor(R.color.nwafbMagdiel), background(list, 2));

        // Back from a remembered chapter goes to the chapter list, not to an earlier reader, and
        // passes `"Remember"` on.
        reader.onBackPressed();
        Intent back = Phone.next(reader);
        assertEquals(ChaptersActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Remember", back.getStringExtra("kalmonZqnd"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void arrowsAndSwipesMoveAcrossBookEndsAndSaveTheLastChapter() {
        BitternContro genesis2 = Phone.open(genesis(2));
        // On Genesis 2, the last chapter according to `ChapQuant`, a forward swipe crosses into
        // Exodus 1 and stores `"lastExodus"` as `"1"`.
        Phone.swipe(genesis2.findViewById(android.R.id.list), 400, 50);
        Intent exodus = Phone.next(genesis2);
        assertEquals("Exodus", exodus.getStringExtra("BookName"));
        assertEquals(1, exodus.getIntExtra("Chap", 0));
        assertEquals("1", prefs.getString("lastExodus", null));

        BitternContro exodus1 = Phone.open(exodus);
        // The previous arrow on Exodus 1 goes back to the last chapter of Genesis and stores it as
        // `"lastGenesis"`.
        exodus1.findViewById(R.id.prev).performClick();
        Intent back = Phone.next(exodus1);
        assertEquals("Genesis", back.getStringExtra("BookName"));
        assertEquals(2, back.getIntExtra("Chap", 0));
        assertEquals("2", prefs.getString("lastGenesis", null));

        BitternContro genesis1 = Phone.open(genesis(1));
        // A swipe the other way on Genesis 1, the very first chapter, starts nothing.
        Phone.swipe(genesis1.findViewById(android.R.id.list), 50, 400);
        assertNull(Phone.next(genesis1));
    }

    @Test
    public void tappingAVerseOpensTheSheetWhoseColourMarksItAndTappingItAgainClearsTheMark() {
        BitternContro reader = Phone.open(genesis(1));
        ListView list = reader.findViewById(android.R.id.list);
        // Verse 1 shows a commentary, whose links must leave the row its taps.
        tap(list, list.getChildAt(0));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // This sheet button bookmarks verse 1.
        sheet.findViewById(R.id.rcompassPgam).performClick();
        assertTrue(db.isBookmarked("1"));

        tap(list, list.getChildAt(0));
        // Choosing green marks the verse, and the row background turns to the green mark's colour.
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        Phone.settle();
        assertEquals(reader.getColor(R.color.iaaronsPetiti), background(list, 0));

        // A tap on a verse that is already marked clears the mark instead of opening the sheet,
        // and the background returns to the unmarked colour.
        tap(list, list.getChildAt(0));
        assertEquals(reader.getColor(R.color.xpbrdeAbolish), background(list, 0));
    }

    @Test
    public void verseMenuCopiesSharesBookmarksAndMarksThePressedVerse() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // With this package installed the menu offers the WhatsApp item, and its intent is aimed
        // at that package.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        db.saveNote(10, 1, 1, "Light first");
        // Verse 4 starts out marked, so `R.id.mark` on its row below clears the mark directly.
        db.setMark("4", 2);
        BitternContro reader = Phone.open(genesis(1));
        ListView list = reader.findViewById(android.R.id.list);
        View first = list.getChildAt(0).findViewById(R.id.ver_menu);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);

        assertTrue(Phone.pick(first, R.id.copy));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith("\"In the beginning God created the heaven and the earth.\" Genesis 1:1"));
        assertTrue(Phone.pick(first, R.id.copycom));
        assertEquals("The first verse of the Bible tells of the creation of all things.", clipboard.getPrimaryClip().getItemAt(0).getText());
        // Item 7777 copies the verse's note; verse 1 has one here, so it is offered.
        assertTrue(Phone.pick(first, 7777));
        assertEquals("Light first", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertTrue(Phone.pick(first, R.id.note));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Phone.pick(first, R.id.whats));
        assertEquals("com.whatsapp", Phone.next(reader).getPackage());
        assertTrue(Phone.pick(first, R.id.share));
        // Sharing goes through a chooser; the actual share intent travels in
        // `Intent.EXTRA_INTENT`.
        Intent shared = Phone.next(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(reader.getString(R.string.kprofitHim), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(Phone.pick(first, R.id.fav));
        assertTrue(db.isBookmarked("1"));

        assertTrue(Phone.pick(first, R.id.mark));
        // On an unmarked verse the mark item opens the colour dialog instead of changing anything.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.green).isShown());
        assertTrue(Phone.pick(list.getChildAt(3).findViewById(R.id.ver_menu), R.id.mark));
        assertEquals(reader.getColor(R.color.xpbrdeAbolish), background(list, 3));
    }

    @Test
    public void searchOfTwoLettersOrMoreFiltersAndHighlightsTheChapter() {
        BitternContro reader = Phone.open(genesis(1));
        ListView list = reader.findViewById(android.R.id.list);
        // The search item sits in the toolbar with the `action_bar` id and is expanded here, as a
        // tap on it would do.
        MenuItem search = ((Toolbar) reader.findViewById(R.id.action_bar)).getMenu().findItem(R.id.xrzgcnNqrct);
        search.expandActionView();
        Phone.settle();
        SearchView query = (SearchView) search.getActionView();

        query.setQuery("light", false);
        Phone.settle();
        // `"light"` leaves three verses. The first of them holds the word twice, so two colour
        // spans mark the hits.
        assertEquals(3, list.getCount());
        Spanned found = (Spanned) row(list, 0).text.getText();
        assertEquals("And God said, Let there be light: and there was light.", found.toString());
        assertEquals(2, found.getSpans(0, found.length(), ForegroundColorSpan.class).length);

        query.setQuery("l", false);
        Phone.settle();
        // A single letter does not filter, so all five verses return.
        assertEquals(5, list.getCount());
        // A toggle gives the list a new adapter, whose search still queries the chapter.
        reader.findViewById(R.id.numbers).performClick();
        Phone.settle();
        query.setQuery("light", false);
        Phone.settle();
        assertEquals(3, list.getCount());

        // Speech is refused while searching, and its progress dialog closes.
        reader.findViewById(R.id.sound).performClick();
        // Robolectric's speech engine only reports it is ready when the test calls its init
        // listener.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listenReadsTheChapterInTheChosenVoiceAndStopsOnLeaving() {
        // From these settings the asserts below expect language and voice `es_ES`, speech rate 150
        // from speed 15 and pitch 50 from voice 5, each ten times the stored number.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_audio_lang", "es_ES")
                .putString("pref_audio_voices", "es-es-x-eea;es_ES;400;200;false;[local]")
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 5).apply();
        BitternContro genesis1 = Phone.open(genesis(1));
        genesis1.findViewById(R.id.sound).performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Phone.settle();
        // The heading, then each verse after its subheading.
        assertEquals(7, shadowOf(engine).getSpokenTextList().size());
        assertEquals(Arrays.asList("Genesis 1", "The Creation"), shadowOf(engine).getSpokenTextList().subList(0, 2));
        assertEquals(new Locale("es", "ES"), shadowOf(engine).getCurrentLanguage());
        assertEquals("es-es-x-eea", shadowOf(engine).getCurrentVoice().getName());
        // `mParams` is a private field of `TextToSpeech`, read by reflection to see the rate and
        // pitch that were passed.
        Bundle tuning = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(150, tuning.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, tuning.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        genesis1.findViewById(R.id.next).performClick();
        // Moving to the next chapter stops the speech at once.
        assertTrue(shadowOf(engine).isStopped());
        BitternContro genesis2 = Phone.open(Phone.next(genesis1));
        genesis2.onBackPressed();
        // The engine is shared by the readers, so Back from Genesis 2 shuts down the same engine
        // Genesis 1 was using.
        assertTrue(shadowOf(engine).isShutdown());

        // Back on Genesis 1 the sound button builds a new engine for the released one.
        genesis1.findViewById(R.id.sound).performClick();
        // The shut-down engine is not reused; the sound button creates a new one.
        assertNotSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        genesis1.onBackPressed();
    }

    @Test
    public void readingGoesOnFromTheNextVerseAndAnErrorOnTheEnginesThreadShowsItsToast() throws InterruptedException {
        BitternContro genesis1 = Phone.open(genesis(1));
        genesis1.findViewById(R.id.sound).performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        UtteranceProgressListener heard = shadowOf(engine).getUtteranceProgressListener();
        engine.setOnUtteranceProgressListener(null); // the test reports the utterances instead
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Heading and its silence, the subheading's silence, then verse 1 and its silence.
        for (String done : new String[]{"Header", "Silence", "Silence", "Chapter", "Silence"}) {
            // `"Chapter"` done for verse 1 records it as read, so reading later resumes from verse
            // 2.
            heard.onDone(done);
        }
        // Genesis 2 releases the engine on its way back; the next press reads on from verse 2.
        genesis1.findViewById(R.id.next).performClick();
        Phone.open(Phone.next(genesis1)).onBackPressed();
        genesis1.findViewById(R.id.sound).performClick();
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> read = shadowOf(engine).getSpokenTextList();
        // Verses 2 to 5 remain, which makes four utterances, starting with Genesis 1:2.
        assertEquals(4, read.size());
        assertTrue(read.get(0).startsWith("And the earth was without form"));

        // An error the engine reports on its own thread.
        UtteranceProgressListener second = shadowOf(engine).getUtteranceProgressListener();
        Throwable[] thrown = new Throwable[1];
        // `onError` runs on a thread other than the main one, as the engine's own callbacks do.
        // Anything it throws is kept in `thrown` so the test can assert nothing escaped.
        Thread engineThread = new Thread(() -> {
            try {
                second.onError("Chapter");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        engineThread.start();
        engineThread.join();
        assertNull(thrown[0]);
        // Settling runs the work that the error handler posted to the main thread, which shows the
        // toast.
        Phone.settle();
        assertEquals(genesis1.getResources().getStringArray(R.array.mmysteriJacob)[0], ShadowToast.getTextOfLatestToast());
        genesis1.onBackPressed();
    }

    @Test
    public void togglesChapterPickerFontDialogAndNightMode() {
        BitternContro reader = Phone.open(genesis(1));
        ListView list = reader.findViewById(android.R.id.list);
        // Numbers and commentary toggle off: numbers become `INVISIBLE`, so they keep their space,
        // while commentary becomes `GONE`.
        reader.findViewById(R.id.numbers).performClick();
        reader.findViewById(R.id.comments).performClick();
        Phone.settle();
        assertFalse(prefs.getBoolean("showNumbers", true));
        assertEquals(View.INVISIBLE, row(list, 0).number.getVisibility());
        assertEquals(View.GONE, row(list, 0).comment.getVisibility());
        // Notes don't toggle while there are none.
        reader.findViewById(R.id.notes).performClick();
        assertTrue(prefs.getBoolean("showNotes", true));
        // Once the chapter has a note, the same press does switch `"showNotes"` off.
        db.saveNote(10, 1, 4, "Evening");
        reader.findViewById(R.id.notes).performClick();
        assertFalse(prefs.getBoolean("showNotes", true));

        reader.getSupportActionBar().getCustomView().findViewById(R.id.vpreparSamuel).performClick();
        ViewGroup dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The picker is the second child of the dialog's root layout. Position 1 is chapter 2.
        GridView picker = (GridView) ((ViewGroup) dialog.getChildAt(0)).getChildAt(1);
        picker.performItemClick(picker.getChildAt(1), 1, 1);
        Intent chapter2 = Phone.next(reader);
        assertEquals(BitternContro.class.getName(), chapter2.getComponent().getClassName());
        assertEquals(2, chapter2.getIntExtra("Chap", 0));

        reader.findViewById(R.id.text).performClick();
        Dialog font = ShadowDialog.getLatestDialog();
        ((SeekBar) font.findViewById(R.id.fontSeekBar)).setProgress(2);
        font.findViewById(R.id.ok).performClick();
        assertEquals(24, prefs.getInt("fontSize", 0));
        Intent reopened = Phone.next(reader);
        assertEquals(BitternContro.class.getName(), reopened.getComponent().getClassName());
        assertEquals(1, reopened.getIntExtra("Chap", 0));

        shadowOf(reader).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 1));
        // Night mode sets the stored `modType` to 2 and switches the app to `MODE_NIGHT_YES`;
        // `dayMode` resets this afterwards.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void optionsMenuOpensEachScreenAndTheTenthBackOffersToExit() {
        BitternContro reader = Phone.open(genesis(1));
        int[] items = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_random, R.id.menu_ads, R.id.menu_settings};
        Class<?>[] screens = {ClothiGather.class, FavoritesActivity.class, JordaReveale.class, HighlightsActivity.class,
                StreetsPrinces.class, FgtkxSpeakin.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(reader).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), Phone.next(reader).getComponent().getClassName());
        }
        // The daily verse as the daily notification saves it: Genesis 1:2.
        prefs.edit().putString("dailyVerse", "1|10|1|2|0|2|Genesis|And the earth was without form").apply();
        shadowOf(reader).clickMenuItem(R.id.menu_daily);
        Intent card = Phone.next(reader);
        assertEquals(StreetsPrinces.class.getName(), card.getComponent().getClassName());
        // The card gets its verse number, 2, from the saved daily verse.
        assertEquals(2, card.getIntExtra("v_number", 0));

        // With the counter at 9 this Back is the tenth press. It shows the exit dialog instead of
        // finishing, and choosing yes finishes the reader and resets the counter to 0.
        ViolencLevite.backPressCount = 9;
        reader.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(reader.isFinishing());
        exit.findViewById(R.id.yes).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(0, ViolencLevite.backPressCount);
    }
}
