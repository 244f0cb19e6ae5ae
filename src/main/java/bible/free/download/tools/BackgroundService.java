/*
 * A started service with no lifecycle work of its own; onBind returns null, so a bindService call
 * gets no binder.
 */
package bible.free.download.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the app, which ToolbarService stops once its foreground notification is
 * up. It does no work of its own and cannot be bound.
 */
public class BackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
