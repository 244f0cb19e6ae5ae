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

import database.AnalyticsTracker;
import database.AppHelper;

/**
 * Foreground service holding the toolbar notification. Each of its buttons sends an action string
 * to NotificationIntentService.
 */
public class ToolbarService extends Service {

    public String channelId;
    private final AppHelper appPreferences = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private boolean foregroundStarted = false;

    public ToolbarService() {
    }

    @Override
    public IBinder onBind(Intent intentk) {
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
    public int onStartCommand(Intent intentk, int flags, int startId) {
        startForegroundNotification(ToolbarService.this);

        // A null intent means the system restarted the service. Returning NOT_STICKY then stops
        // further automatic restarts; otherwise it stays sticky.
        return intentk == null ? Service.START_NOT_STICKY : Service.START_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away marks the service inactive and also switches the toolbar setting
        // off.
        appPreferences.setServiceActive(getApplicationContext(), false);
        appPreferences.setToolbarEnabled(getApplicationContext(), false);
    }

    private void startForegroundNotification(Context context) {

        // The flag is set only after startForeground succeeds. A failed attempt is retried on the
        // next onStartCommand, and a successful one is not rebuilt.
        if (!foregroundStarted) {
            channelId = getPackageName() + ".toolbarService";

            createNotificationChannel();
            Intent launchIntent = new Intent(context, ClothiGather.class);

            int layoutId;
            // The notification layout is chosen by API level: one for Android 12 and up, one from
            // Lollipop, and a fallback below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layoutId = R.layout.prosti_gleaned;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutId = R.layout.exceedi_through;
            } else {
                layoutId = R.layout.image_field;
            }

            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), layoutId);
            Intent iBible = new Intent(this, NotificationIntentService.class);
            Intent iFavorites = new Intent(this, NotificationIntentService.class);
            Intent iNotes = new Intent(this, NotificationIntentService.class);
            Intent iDaily = new Intent(this, NotificationIntentService.class);
            Intent iRandom = new Intent(this, NotificationIntentService.class);
            Intent iSettings = new Intent(this, NotificationIntentService.class);
            iBible.setAction("Bible");
            iFavorites.setAction("Favorites");
            iNotes.setAction("Notes");
            iDaily.setAction("Daily");
            iRandom.setAction("Random");
            iSettings.setAction("Settings");

            PendingIntent piBible;
            PendingIntent piFavorites;
            PendingIntent piNotes;
            PendingIntent piDaily;
            PendingIntent piRandom;
            PendingIntent piSettings;

            // Android 12 and up require an explicit mutability flag on every PendingIntent, or
            // creating it throws.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            }

            // Distinct request codes 0 to 5 keep each button's PendingIntent separate, so
            // FLAG_UPDATE_CURRENT on one button never replaces another.
            piBible = PendingIntent.getService(this, 0, iBible, flag);
            piFavorites = PendingIntent.getService(this, 1, iFavorites, flag);
            piNotes = PendingIntent.getService(this, 2, iNotes, flag);
            piDaily = PendingIntent.getService(this, 3, iDaily, flag);
            piRandom = PendingIntent.getService(this, 4, iRandom, flag);
            piSettings = PendingIntent.getService(this, 5, iSettings, flag);

            notificationLayout.setOnClickPendingIntent(R.id.wfoughtHts, piBible);
            notificationLayout.setOnClickPendingIntent(R.id.rcompassPgam, piFavorites);
            notificationLayout.setOnClickPendingIntent(R.id.kvnsbDifficu, piNotes);
            notificationLayout.setOnClickPendingIntent(R.id.ukydnmYtu, piDaily);
            notificationLayout.setOnClickPendingIntent(R.id.eeudmEntra, piRandom);
            notificationLayout.setOnClickPendingIntent(R.id.lprofiVisions, piSettings);

            // The same mutability rule applies to the content intent. Before Android 12, flags 0
            // is accepted.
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
            // Setting bigContentView as well makes the expanded notification show the same button
            // layout.
            notification.bigContentView = notificationLayout;

            // A failed startForeground is only logged. The service is still marked active and
            // BackgroundService is still stopped.
            try {
                startForeground(1, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }
            appPreferences.setServiceActive(getApplicationContext(), true);
            stopService(new Intent(this, BackgroundService.class));
        }

    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. IMPORTANCE_LOW posts silently, and creating a
            // channel whose id already exists does not add a second one.
            NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
