/*
 * Adds no behaviour to androidx Preference. Its three constructors pass their arguments straight
 * through, so it can be inflated from XML with or without a style attribute.
 */
package bible.free.download.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class PlainPreference extends Preference {
    public PlainPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlainPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainPreference(Context context) {
        super(context);
    }
}
