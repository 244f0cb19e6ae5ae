/*
 * Launcher screen. It sets the data and network flags and copies any incoming "Action" into
 * preferences. Then, after the splash ad if the splash is on, openNext checks which permissions
 * and device settings are still missing. It opens either the intro, with those results as extras,
 * or the home screen, and finishes itself either way.
 */
package bible.free.download.robesmouke;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import bible.free.download.BaseActivity;
import bible.free.download.ClothiGather;
import bible.free.download.R;
import bible.free.download.ViolencLevite;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The start (launcher; also opened by the notifications and the toolbar with an "Action"). Shows
 * the splash ad when the splash is on, then the intro while a permission it asks for is missing,
 * else the home screen. The "Action" is left in ExtraData for the home screen to route.
 */
public class DivideServic extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data ships with the app; the ad SDKs and the remote configuration also need a network.
        ViolencLevite.dataReady = true;
        ViolencLevite.networkAvailable = settingsManager.isOnline(context);

        // There is no extra when the screen is started from the launcher icon, and then any
        // earlier ExtraData is left as it was.
        String action = getIntent().getStringExtra("Action");
        if (action != null) {
            // apply updates the in-memory preferences at once, so a later reader in the same
            // process sees the value even before it reaches disk.
            prefs.edit().putString("ExtraData", action).apply();
        }

        // splashManager exists only while the splash is on, so showAd is called only then.
        if (ViolencLevite.splashEnabled) {
            ((ViolencLevite) getApplication()).showAd(this, new ViolencLevite.AdCallback() {
                @Override
                public void onComplete() {
                    // openNext waits for the ad callback, so no next screen starts behind the ad.
                    openNext();
                }
            });
        } else {
            openNext();
        }
    }

    private void openNext() {
        boolean permLocation = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permState = EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
        // Before Android M the check is skipped and the value is false.
        boolean permOverlay = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context));
        // Both are stored as ints, and only the value 1 counts as granted.
        boolean permChinese = prefs.getInt("chinesePermission", 0) == 1;
        boolean permXiaomi = prefs.getInt("xiaomiPermission", 0) == 1;
        // An autostart settings screen exists on this device, as on the intro's autostart page.
        boolean isChinese = false;
        // One resolving screen is enough, so the loop stops at the first match.
        for (Intent intent : settingsManager.autostartIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                break;
            }
        }
        boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        // find and state switch the location check and the phone-state check. A stored value
        // overrides the resource default, and only 1 turns a check on.
        int find = prefs.getInt("find", Integer.parseInt(getString(R.string.xrzgcnNqrct)));
        int state = prefs.getInt("state", Integer.parseInt(getString(R.string.odontHonest)));

        // A stored neverPermissions of true sends the user to the home screen whatever else is
        // missing.
        Intent intent;
        // The intro's own pages decide (BlessiBroken); "never" on its last page stops it.
        if (!prefs.getBoolean("neverPermissions", false)
                && ((!permLocation && find == 1) || ((!permState || !permOverlay) && state == 1)
                || (isChinese && !permChinese) || (isXiaomi && !permXiaomi))) {
            // For example, denied location with find 1 opens the intro even if everything else is
            // granted. With find 0, the same device goes home unless another condition holds.
            intent = new Intent(this, BlessiBroken.class);
            // All seven results travel as extras, so the intro receives exactly the state computed
            // here.
            intent.putExtra("Perm_Location", permLocation);
            intent.putExtra("Perm_State", permState);
            intent.putExtra("Perm_Overlay", permOverlay);
            intent.putExtra("Perm_Chinese", permChinese);
            intent.putExtra("Perm_Xiaomi", permXiaomi);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Is_Xiaomi", isXiaomi);
        } else {
            intent = new Intent(this, ClothiGather.class);
            // The extra tells the home screen that it was opened from this start screen.
            intent.putExtra("kalmonZqnd", "Splash");
        }
        startActivity(intent);
        // finish removes this screen, so it is not left under the next screen in the back stack.
        finish();
    }
}
