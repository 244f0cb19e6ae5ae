package bible.free.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import database.AppHelper;

public class PhoneStateReceiver extends BroadcastReceiver {

    private final AppHelper appHelper = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The "state" extra is only read when appHelper.isEnabled returns true for this context.
        if (appHelper.isEnabled(context)) {
            intent.getStringExtra("state");
        }
    }
}
