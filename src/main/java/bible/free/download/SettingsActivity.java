/*
 * Turns on the Up arrow and, on first creation only, places one SettingsFragment in the content
 * area. Pressing Up runs the same path as the system Back key, so the user returns to whichever
 * screen opened settings.
 */
package bible.free.download;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

/**
 * The settings screen, opened from every menu's settings item and from the notification settings
 * entry. It hosts {@link SettingsFragment}; Up behaves like Back.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the action bar that the Up press was handled.
        onBackPressed();
        return true;
    }
}
