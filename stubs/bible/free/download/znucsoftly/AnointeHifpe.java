// Stand-in for the sync of a purchase record to the maker's server, which isn't here: it only logs.
package bible.free.download.znucsoftly;

import android.content.Context;
import android.util.Log;

public class AnointeHifpe {
    private static AnointeHifpe instance;

    public static synchronized AnointeHifpe getInstance() {
        if (instance == null) {
            instance = new AnointeHifpe();
        }
        return instance;
    }

    /** The purchase stays in this device's preferences; no server is called. */
    public void sync(Context context) {
        Log.i("AnointeHifpe", "Purchase kept on this device; no server to sync with");
    }
}
