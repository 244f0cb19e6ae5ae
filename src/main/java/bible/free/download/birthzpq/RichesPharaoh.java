/*
 * Turns an incoming broadcast into one of three outcomes chosen by its action string: a
 * daily-verse notification built from custom RemoteViews, a plain rescheduling pass, or a reminder
 * notification for the last-read chapter. Every accepted broadcast first opens the database, reads
 * preferences, picks a background bitmap and resolves the layout and small icon through the two
 * SDK helpers, though only the daily branch uses the bitmap and layout. Both notification branches
 * take their channel and notification IDs from substrings of one string resource, store a
 * pipe-separated summary in preferences, and wrap a DivideServic launch in a one-shot
 * PendingIntent. The daily branch ends by calling scheduleRemember and the reminder branch ends by
 * calling scheduleDailyVerse, each only when its AppHelper check passes.
 */
package bible.free.download.birthzpq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.free.download.R;
import bible.free.download.ViolencLevite;
import bible.free.download.robesmouke.DivideServic;
import bible.free.download.robesmouke.StreetsPrinces;

import database.AppHelper;
import database.BibleDatabase;

import java.util.ArrayList;

/**
 * Listens for alarm-broadcast intents (actions 1, 2 &amp; 3) and posts the
 * matching system notification.
 *
 * <h2>Intents handled</h2>
 * <ul>
 *   <li>{@code "1"} — Daily verse notification (only when the
 *       "isUpgraded" preference is set).</li>
 *   <li>{@code "2"} — Re-schedules the notifications.</li>
 *   <li>{@code "3"} — "Remember" notification (last-read chapter).</li>
 * </ul>
 *
 * <h2>API-level layout switching</h2>
 * <pre>
 *   API 31+   →  R.layout.contin_present
 *   API 21-30 →  R.layout.sayin_togethe
 *   API  &lt;21 →  R.layout.blasp_against
 * </pre>
 */
public class RichesPharaoh extends BroadcastReceiver {

    /**
     * Expanded view for the daily notification; it is assigned only on API 21 and up, so on older
     * versions it stays null when it is handed to setCustomBigContentView or bigContentView.
     */
    private RemoteViews   remoteViews;
    /**
     * Set from idSource just before a notification is built; the daily and reminder branches cut
     * it at different offsets.
     */
    public  String channelId;
    /**
     * Also cut from idSource and later passed to Integer.parseInt, so the chosen four characters
     * must be digits or notify throws NumberFormatException before posting.
     */
    public  String notificationId;
    /**
     * Raw string resource that both channelId and notificationId are sliced from; it must be at
     * least seven characters long for the reminder branch's substring(3, 7).
     */
    public  String idSource;

    // =================================================================
    // onReceive
    // =================================================================

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast with no action, or an empty one, matches none of the branches, so it returns
        // here before the database or preferences are touched.
        final String action = intent.getAction();
        if (action == null || action.equals("")) {
            return;
        }
        // Read on every accepted broadcast, even for action "2", which never uses it.
        idSource = context.getResources().getString(R.string.fimpskPharise);

        // Shared preferences and settings accessed in every branch.
        final AppHelper settingsManager = AppHelper.INSTANCE;
        final SharedPreferences prefs       = settingsManager.getPreferences(context);
        // Stored as an int, where any non-zero value counts as true; it is read once here and
        // passed unchanged to scheduleRemember in the daily and reschedule branches.
        boolean remember    = prefs.getInt("isRemember", 0) != 0;

        // The database is opened before the branch is chosen, so action "2" also opens it although
        // it runs no queries.
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.openDatabase();

        // ── Shared system services ────────────────────────────────────────
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default notification ringtone, passed to setSound on both notification builders.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // ── Background image selection ────────────────────────────────────
        final int      bgId       = settingsManager.getRandomBackgroundIndex(context);
        // One random index drives three things in the daily branch: the bitmap shown in both
        // RemoteViews, the fifth field of the stored dailyVerse string and the imgBg extra, so all
        // three stay consistent.
        Bitmap         bmImg       = settingsManager.toBitmap(settingsManager.getBackgroundDrawable(context, bgId));

        // ── API-level-dependent layout and icon resolution ─────────────
        final int    notifLayoutId   = notifLayoutForSdk();
        // Below API 31 this resolves to the launcher icon; the reminder branch may replace it with
        // another icon.
        final int    notifSmallIcon  = notifSmallIconForSdk();

        // Built for every broadcast but only given an extra in the daily branch, and the
        // PendingIntent made from it is never attached to a notification.
        Intent        openIntent        = new Intent(context, StreetsPrinces.class);
        // NO_HISTORY keeps the launched activity out of the back stack once the user leaves it.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // The daily branch runs only when this flag is set; for action "1" without it, neither "2"
        // nor "3" matches either, so the broadcast ends having done nothing.
        boolean isUpgraded = prefs.getBoolean("isUpgraded", false);

        // If the helper reports no context for this receiver's context, the application context is
        // installed so the later helper calls have one.
        if (!settingsManager.hasContext(context)) {
            settingsManager.setContext(ViolencLevite.getAppContext());
        }

        // =============================================================
        // Branch: action "1" — daily verse notification
        // =============================================================
        if (action.equals("1") && isUpgraded) {

            // Characters at indexes 0 to 3 become the channel ID and indexes 2 to 5 the
            // notification ID, so the two overlap by two characters.
            channelId      = idSource.substring(0, 4);
            notificationId = idSource.substring(2, 6);

            // The list is read by position: 0 verse number, 1 book ID, 2 chapter, 3 book name, 4
            // verse text.
            ArrayList<String> blessing = database.getBlessing();

            // An empty list posts no notification and stores no dailyVerse, but the
            // scheduleRemember call below still runs.
            if (blessing.size() > 0) {

                String strResult = blessing.get(4);   // verse text
                String strBook   = blessing.get(3);   // book name
                // Positions 0 to 2 must hold integer strings, otherwise parseInt throws and the
                // broadcast ends without notifying or rescheduling.
                int  verse     = Integer.parseInt(blessing.get(0));
                int  chapter   = Integer.parseInt(blessing.get(2));
                int  bookId    = Integer.parseInt(blessing.get(1));
                // Chapter count of the verse's book, stored in dailyVerse and sent as ChapQuant so
                // the opened screen knows how many chapters the book has.
                int  chapterQuantity = database.getChapterCount(bookId);

                // Example: book John, chapter 3, verse 16 and text T give John 3:16 "T", used as
                // the collapsed content text; the stored dailyVerse string that follows holds
                // eight pipe-separated fields in the order book ID, book number, chapter, verse,
                // background, chapter count, book name, text.
                String verseRef = strBook + " " + chapter + ":" + verse
                        + " \"" + strResult + "\"";

                // Persist the "daily" verse state.
                prefs.edit()
                        .putString("dailyVerse",
                                bookId + "|" + database.getBookNumber(bookId)
                                        + "|" + chapter + "|" + verse + "|" + bgId
                                        + "|" + chapterQuantity + "|"
                                        + strBook + "|" + strResult)
                        .apply();

                // ── Content PendingIntent — opens DivideServic with verse context ──
                Intent    checkIntent = new Intent(context, DivideServic.class);
                // These extras carry everything the DivideServic screen needs to show the verse
                // without querying the random verse again.
                checkIntent.putExtra("Action",      "Daily");
                checkIntent.putExtra("ChapQuant",   chapterQuantity);
                checkIntent.putExtra("v_text",      strResult);
                checkIntent.putExtra("b_name",      strBook);
                checkIntent.putExtra("v_number",    verse);
                checkIntent.putExtra("c_number",    chapter);
                checkIntent.putExtra("b_id",        bookId);
                checkIntent.putExtra("imgBg",       bgId);
                // Action and kalmonZqnd both carry Daily, so the receiving screen can check either
                // key.
                checkIntent.putExtra("kalmonZqnd",  "Daily");
                // PendingIntents are matched by action, component and data but not by extras, so a
                // time-based action keeps a later notification from reusing an earlier
                // PendingIntent that carries an old verse.
                checkIntent.setAction(Long.toString(System.currentTimeMillis()));

                // Marks openIntent as coming from the daily notification, though that intent's
                // PendingIntent is never attached.
                openIntent.putExtra("Daily", 1);

                // API 31+: FLAG_ONE_SHOT | FLAG_IMMUTABLE, otherwise FLAG_ONE_SHOT.
                int buildVerMask;
                // Casting the millisecond clock to int keeps only its low 32 bits, so the request
                // code changes with each call and may be negative.
                int contentRequestCode;
                // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // added; both branches set the same request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    buildVerMask = PendingIntent.FLAG_ONE_SHOT
                            | PendingIntent.FLAG_IMMUTABLE;
                    contentRequestCode = (int) System.currentTimeMillis();
                } else {
                    buildVerMask = PendingIntent.FLAG_ONE_SHOT;
                    contentRequestCode = (int) System.currentTimeMillis();
                }

                // FLAG_ONE_SHOT lets the PendingIntent fire only once, which fits a notification
                // that auto-cancels on tap.
                PendingIntent contentPendingIntent = PendingIntent.getActivity(
                        context, contentRequestCode, checkIntent, buildVerMask);
                // Created but not attached to the notification.
                PendingIntent.getActivity(
                        context, (int) System.currentTimeMillis(), openIntent, buildVerMask);

                // ── RemoteView setup ──────────────────────────────────────
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Expanded layout: the verse text in quotes, the reference and the background
                    // bitmap.
                    remoteViews = new RemoteViews(context.getPackageName(),
                            R.layout.because_angels);
                    remoteViews.setTextViewText(R.id.squestioAngel, "\"" + strResult + "\"");
                    // Example: John, 3 and 16 give John 3:16 as the reference line.
                    remoteViews.setTextViewText(R.id.rdistrNorth, strBook + " " + chapter + ":" + verse);
                    remoteViews.setImageViewBitmap(R.id.zundersBabylon, bmImg);
                }

                // Collapsed layout resolved by notifLayoutForSdk; it shows the same verse with a
                // (+) suffix to hint that more can be expanded.
                RemoteViews fullNotificationView = new RemoteViews(context.getPackageName(),
                        notifLayoutId);

                // The (+) suffix marks the collapsed view only; the expanded view shows the plain
                // quoted text.
                fullNotificationView.setTextViewText(R.id.squestioAngel, "\"" + strResult + "\" (+)");
                fullNotificationView.setTextViewText(R.id.rdistrNorth, strBook + " " + chapter + ":" + verse);
                fullNotificationView.setImageViewBitmap(R.id.zundersBabylon, bmImg);

                // setContent replaces the standard collapsed layout with fullNotificationView,
                // while the title and verseRef text remain for contexts that show the plain text.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(notifSmallIcon)
                        .setContentTitle(context.getResources().getString(R.string.nsheepfAmorite))
                        .setContentText(verseRef)
                        .setAutoCancel(true)
                        .setContent(fullNotificationView)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(notificationSound);

                // setCustomBigContentView is used from API 24; for API 22 and 23 the expanded view
                // is attached after build below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mBuilder.setCustomBigContentView(remoteViews);
                }
                mBuilder.setContentIntent(contentPendingIntent);

                // From API 26 a notification needs a channel; creating one with an existing ID
                // does not make a duplicate, so repeating this on every broadcast is harmless, and
                // the package name serves as the user-visible channel name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel =
                            new NotificationChannel(
                                    channelId,
                                    context.getPackageName(),
                                    NotificationManager.IMPORTANCE_HIGH);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    mBuilder.setChannelId(channelId);
                }

                Notification notification = mBuilder.build();
                // Only API 22 and 23 reach this, because the check is strictly greater than
                // LOLLIPOP, so API 21 gets no expanded view at all.
                if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) &&
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    notification.bigContentView = remoteViews;
                }
                if (notificationManager != null) {
                    // Posting again under the same parsed ID replaces the previous daily
                    // notification instead of stacking a new one.
                    notificationManager.notify(Integer.parseInt(notificationId), notification);
                }
            }

            // Re-schedule the "Remember" notification.
            if (settingsManager.isRememberEnabled(context)) {
                // Runs whether or not a verse was found, so the reminder schedule is renewed on
                // every upgraded daily broadcast.
                settingsManager.scheduleRemember(context, remember);
            }
        }
        // =============================================================
        // Branch: action "2" — re-schedule notifications
        // =============================================================
        else if (action.equals("2")) {

            // Unlike the up-front hasContext check, this branch always installs the application
            // context before scheduling.
            settingsManager.setContext(ViolencLevite.getAppContext());

            // Re-schedule the daily push notification.
            if (settingsManager.isDailyVerseEnabled(context)) {
                settingsManager.scheduleDailyVerse(context);
            }
            // Re-schedule the "Remember" notification.
            if (settingsManager.isRememberEnabled(context)) {
                settingsManager.scheduleRemember(context, remember);
            }
        }
        // =============================================================
        // Branch: action "3" — "Remember" notification
        // =============================================================
        else if (action.equals("3") && settingsManager.isRememberEnabled(context)) {

            // Offsets 1 to 4 and 3 to 6 of idSource give the reminder its own channel and
            // notification IDs.
            channelId      = idSource.substring(1, 5);
            notificationId = idSource.substring(3, 7);

            // On API 21 and below the SDK icon is kept; above that, saying_brother is set first so
            // that an exception from the helper still leaves a usable icon.
            int smallIconFull = notifSmallIcon;
            // Use the helper's icon; fall back to saying_brother if it fails.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                smallIconFull = R.drawable.saying_brother;
                try {
                    smallIconFull = settingsManager.getNotificationIcon();
                } catch (Exception e) {
                    // Ignore — smallIconFull already set above.
                }
            }

            // Zero, the default, means no book has been recorded as last read, and then no
            // reminder is posted.
            int lastBook = prefs.getInt("lastBook", 0);

            if (lastBook != 0) {

                String lastChapter = null;
                String bookName = database.getBookNameById(lastBook);

                if (bookName != null && !bookName.equals("")) {

                    // The chapter is stored per book under "last" plus the book name, for example
                    // lastJohn for John.
                    lastChapter = prefs.getString("last" + bookName, null);

                    // The stored summary has the same eight-field shape as dailyVerse, but its
                    // verse is fixed at 1, its background field is empty and its text is a single
                    // space.
                    if (lastChapter != null && !lastChapter.equals("")) {

                        // Persist the 'remember' state.
                        prefs.edit()
                                .putString("rememberVerse",
                                        lastBook + "|" + database.getBookNumber(lastBook)
                                                + "|" + lastChapter + "|1||"
                                                + database.getChapterCount(lastBook)
                                                + "|" + bookName + "| ")
                                .apply();

                        Intent rem = new Intent(context, DivideServic.class);
                        rem.putExtra("Action",     "Remember");
                        rem.putExtra("Book",       lastBook);
                        // The stored chapter must be an integer string; a non-numeric value throws
                        // here before any notification is posted.
                        rem.putExtra("Chap",       Integer.parseInt(lastChapter));
                        rem.putExtra("ChapQuant", database.getChapterCount(lastBook));
                        rem.putExtra("BookName",  bookName);
                        // Action and kalmonZqnd both carry Remember, matching the pair the daily
                        // branch sets to Daily.
                        rem.putExtra("kalmonZqnd", "Remember");

                        int buildVerMask;
                        int requestCode;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            buildVerMask = PendingIntent.FLAG_ONE_SHOT
                                    | PendingIntent.FLAG_IMMUTABLE;
                            requestCode  = (int) System.currentTimeMillis();
                        } else {
                            buildVerMask = PendingIntent.FLAG_ONE_SHOT;
                            requestCode  = (int) System.currentTimeMillis();
                        }

                        // No unique action is set on this intent, so the changing request code is
                        // what keeps successive reminder PendingIntents apart.
                        PendingIntent contentIntent = PendingIntent.getActivity(
                                context, requestCode, rem, buildVerMask);

                        // Build the notification title and text.
                        String nameNotification =
                                settingsManager.getLocalizedString(context, "mziybcRedemp")
                                        + " " + settingsManager.getLocalizedString(context, "tdoublShadrac");
                        // The helper returns localized strings by resource name; the title joins
                        // two of them with a space.
                        String strRemember   = settingsManager.getLocalizedString(context, "opitcherRelativ");
                        String strRemNot     = " " + bookName + " " + lastChapter;
                        // Example: prefix R, book John and chapter 3 give R John 3, followed by
                        // the app name string; the span below starts right after R, so the space,
                        // book, chapter and app name are bold.
                        String notification = strRemember + strRemNot + ", "
                                + context.getResources().getString(R.string.nsheepfAmorite);

                        // Bold everything after the leading prefix.
                        Spannable contentTitle = new SpannableString(notification);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking
                        // on the bold style.
                        contentTitle.setSpan(new StyleSpan(Typeface.BOLD),
                                strRemember.length(), notification.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // If smallIconFull is 0, use R.drawable.saying_brother
                        // so setSmallIcon never receives 0.
                        int finalSmallIcon = (smallIconFull == 0)
                                ? R.drawable.saying_brother : smallIconFull;

                        // BigTextStyle repeats the spanned text so the full line, bold part
                        // included, shows when the notification is expanded.
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context, channelId)
                                        .setSmallIcon(finalSmallIcon)
                                        .setLargeIcon(
                                                BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.ic_launcher))
                                        .setContentTitle(nameNotification)
                                        .setContentText(contentTitle)
                                        .setAutoCancel(true)
                                        .setContentIntent(contentIntent)
                                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(contentTitle))
                                        .setSound(notificationSound);

                        // Same channel setup as the daily branch, but with the reminder's own
                        // channel ID.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel =
                                    new NotificationChannel(
                                            channelId,
                                            context.getPackageName(),
                                            NotificationManager.IMPORTANCE_HIGH);
                            if (notificationManager != null) {
                                notificationManager.createNotificationChannel(notificationChannel);
                            }
                            mBuilder.setChannelId(channelId);
                        }

                        Notification notification_ = mBuilder.build();
                        if (notificationManager != null) {
                            // Reusing the parsed ID replaces any earlier reminder instead of
                            // adding a second one.
                            notificationManager.notify(
                                    Integer.parseInt(notificationId), notification_);
                        }
                    }
                }
            }

            // Re-schedule the daily push notification.
            if (settingsManager.isDailyVerseEnabled(context)) {
                // Runs even when no reminder was posted, for example when lastBook is 0 or no
                // chapter is stored.
                settingsManager.scheduleDailyVerse(context);
            }
        }
    }

    // =================================================================
    // Helpers
    // =================================================================

    /**
     * Selects the notification layout resource ID based on the
     * current SDK version:
     * <ul>
     *   <li>API 31+ &rarr; {@link R.layout#contin_present}</li>
     *   <li>API 21-30 &rarr; {@link R.layout#sayin_togethe}</li>
     *   <li>&lt;21 &rarr; {@link R.layout#blasp_against}</li>
     * </ul>
     */
    private int notifLayoutForSdk() {
        // Checked from the newest level down, so API 31 and up never reach the LOLLIPOP test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return R.layout.contin_present;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.layout.sayin_togethe;
        } else {
            return R.layout.blasp_against;
        }
    }

    /** API 31+ uses saying_brother; older versions use the launcher icon. */
    private int notifSmallIconForSdk() {
        // Only two outcomes: API 31 and up get saying_brother, and every lower level gets the
        // launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return R.drawable.saying_brother;
        } else {
            return R.drawable.ic_launcher;
        }
    }
}
