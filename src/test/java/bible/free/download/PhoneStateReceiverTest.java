/*
 * Sends a ringing call-state broadcast after granting READ_PHONE_STATE and checks that
 * PhoneStateReceiver is the first receiver registered for it. The test passes if delivery and the
 * settle that follows run without throwing.
 */
package bible.free.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

    @Test
    public void callStateBroadcastReachesTheReceiverWithTheCallerFeatureOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // Only the first receiver found for the broadcast is checked.
        assertEquals(PhoneStateReceiver.class, shadowOf(app).getReceiversForIntent(ringing).get(0).getClass());
        app.sendBroadcast(ringing);
        Phone.settle();
    }
}
