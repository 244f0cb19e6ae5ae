/*
 * onCreate and onStartCommand both call startForegroundNotification. That method builds the
 * channel, the six-button layout and the notification once per instance, then starts the
 * foreground. It then marks the service active in AppHelper and stops BackgroundService. onDestroy
 * clears the active flag. Removing the task clears both the active and the toolbar-enabled flags.
 */
package bible.free.download.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.free.download.ClothiGather;
import bible.free.download.R;
import bible.free.download.robesmouke.DivideServic;

import database.AnalyticsTracker;
import database.AppHelper;

/**
 * Foreground service holding the toolbar notification. Each of its buttons sends an action string
 * to NotificationIntentService, or from Android 12 to DivideServic.
 */
public class ToolbarService extends Service {

    public String channelId;
    private final AppHelper appPreferences = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * This stays false if startForeground throws, so the next onStartCommand builds the
     * notification and tries again.
     */
    private boolean foregroundStarted = false;

    public ToolbarService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(ToolbarService.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appPreferences.setServiceActive(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(ToolbarService.this);

        // A null intent means the system restarted the service after killing it. Returning
        // START_NOT_STICKY then stops further automatic restarts; a normal start returns
        // START_STICKY.
        return intent == null ? Service.START_NOT_STICKY : Service.START_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        appPreferences.setServiceActive(getApplicationContext(), false);
        // Only removing the task turns the toolbar setting off. A plain onDestroy leaves that
        // setting as it is.
        appPreferences.setToolbarEnabled(getApplicationContext(), false);
    }

    private void startForegroundNotification(Context context) {

        if (!foregroundStarted) {
            // Set before createNotificationChannel, which reads channelId.
            channelId = getPackageName() + ".toolbarService";

            createNotificationChannel();
            Intent launchIntent = new Intent(context, ClothiGather.class);

            int layoutId;
            // Picks the layout by API level: 31 and up, 21 to 30, and below 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layoutId = R.layout.prosti_gleaned;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutId = R.layout.exceedi_through;
            } else {
                layoutId = R.layout.image_field;
            }

            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), layoutId);
            // From Android 12 a service that a notification tap starts may not open a screen, so
            // there the buttons open the start (DivideServic) with the action in "Action", the
            // route NotificationIntentService takes for users due an ad.
            boolean opensScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
            Class<?> target = opensScreen ? DivideServic.class : NotificationIntentService.class;
            Intent iBible = new Intent(this, target);
            Intent iFavorites = new Intent(this, target);
            Intent iNotes = new Intent(this, target);
            Intent iDaily = new Intent(this, target);
            Intent iRandom = new Intent(this, target);
            Intent iSettings = new Intent(this, target);
            iBible.setAction("Bible").putExtra("Action", "Bible");
            iFavorites.setAction("Favorites").putExtra("Action", "Favorites");
            iNotes.setAction("Notes").putExtra("Action", "Notes");
            iDaily.setAction("Daily").putExtra("Action", "Daily");
            iRandom.setAction("Random").putExtra("Action", "Random");
            iSettings.setAction("Settings").putExtra("Action", "Settings");

            PendingIntent piBible;
            PendingIntent piFavorites;
            PendingIntent piNotes;
            PendingIntent piDaily;
            PendingIntent piRandom;
            PendingIntent piSettings;

            // From API 31 a PendingIntent must state its mutability, or creating it throws
            // IllegalArgumentException when the app targets that level.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            }

            // Request codes 0 to 5 and distinct actions keep each button's PendingIntent separate.
            // Without them, FLAG_UPDATE_CURRENT would overwrite one button's extras with
            // another's. The same flag value serves both the getActivity and getService branches.
            piBible = opensScreen ? PendingIntent.getActivity(this, 0, iBible, flag) : PendingIntent.getService(this, 0, iBible, flag);
            piFavorites = opensScreen ? PendingIntent.getActivity(this, 1, iFavorites, flag) : PendingIntent.getService(this, 1, iFavorites, flag);
            piNotes = opensScreen ? PendingIntent.getActivity(this, 2, iNotes, flag) : PendingIntent.getService(this, 2, iNotes, flag);
            piDaily = opensScreen ? PendingIntent.getActivity(this, 3, iDaily, flag) : PendingIntent.getService(this, 3, iDaily, flag);
            piRandom = opensScreen ? PendingIntent.getActivity(this, 4, iRandom, flag) : PendingIntent.getService(this, 4, iRandom, flag);
            piSettings = opensScreen ? PendingIntent.getActivity(this, 5, iSettings, flag) : PendingIntent.getService(this, 5, iSettings, flag);

            notificationLayout.setOnClickPendingIntent(R.id.wfoughtHts, piBible);
            notificationLayout.setOnClickPendingIntent(R.id.rcompassPgam, piFavorites);
            notificationLayout.setOnClickPendingIntent(R.id.kvnsbDifficu, piNotes);
            notificationLayout.setOnClickPendingIntent(R.id.ukydnmYtu, piDaily);
            notificationLayout.setOnClickPendingIntent(R.id.eeudmEntra, piRandom);
            notificationLayout.setOnClickPendingIntent(R.id.lprofiVisions, piSettings);

            // Tapping the notification body opens ClothiGather directly; below API 31 it passes no
            // flags.
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                    PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_MUTABLE) :
                    PendingIntent.getActivity(context, 0, launchIntent, 0);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(getResources().getString(R.string.nsheepfAmorite));
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.nsheepfAmorite))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(notificationLayout)
                    .setStyle(bigTextStyle)
                    .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // Putting the same layout in bigContentView shows the six buttons when the
            // notification is expanded too.
            notification.bigContentView = notificationLayout;

            try {
                // Notification id 1. If the platform refuses the foreground start, the exception
                // is logged as an analytics event and the service keeps running.
                startForeground(1, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }
            // This runs whether or not startForeground succeeded.
            appPreferences.setServiceActive(getApplicationContext(), true);
            stopService(new Intent(this, BackgroundService.class));
        }

    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts without sound. Channels exist only from API 26, and calling
            // this again with the same id does not add a second channel.
            NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
