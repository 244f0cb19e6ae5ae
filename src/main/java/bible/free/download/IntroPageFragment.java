/*
 * Shows one page of an intro slider and asks for the permission that page covers: location, phone
 * state, drawing over other apps, or an autostart settings screen. The request runs either when
 * the user taps the button or icon, or when the page becomes visible. On becoming visible, the
 * page carries out the action the application's state held when it was created, then stores its
 * own title id for a later page. Title resource ids serve as the action keys throughout.
 * Permission results arrive through EasyPermissions and are logged, and a location grant starts
 * LocationUpdater with this page as listener.
 */
package bible.free.download;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import database.AnalyticsTracker;
import database.AppHelper;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One slide of the permission intro. slidePosition picks this slide's entries from the parallel
 * arrays below. ViolencLevite's state carries one slide's request over to the next
 * slide that becomes visible.
 */
public class IntroPageFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationUpdater.OnLocationUpdateListener {

    private AnalyticsTracker analytics;
    private AppHelper utils;
    private Context context;

    /**
     * The four arrays are parallel and indexed by slidePosition, so that value must lie in 0..5.
     * The title ids also act as the keys that pick each page's permission action.
     */
    private final static int[] TITLE_RES_IDS = {R.string.permissions_subtitle,
            R.string.location_title, R.string.phone_state_title,
            R.string.overlay_title, R.string.autostart_title, R.string.finish_title};

    private final static int[] DESC_RES_IDS =  {R.string.permissions_desc,
            R.string.location_desc, R.string.phone_state_desc,
            R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};

    private final static int[] ICON_RES_IDS =  {R.drawable.ic_list,
            R.drawable.ic_location, R.drawable.ic_phone_state,
            R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};

    private final static int[] BACKGROUND_RES_IDS =  {R.drawable.gradient_bg,
            R.drawable.gradient_bg, R.drawable.gradient_bg,
            R.drawable.gradient_bg, R.drawable.gradient_bg, R.drawable.gradient_bg};

    private int slidePosition;
    /**
     * Holds a title resource id naming the action to run when this page becomes visible, or 0 for
     * none.
     */
    private int pendingAction;
    private SharedPreferences preferences;

    private Handler handler = new IntroPageFragment.WeakHandler(this);
    private Runnable hideRunnable;

    private static class WeakHandler extends Handler {

        public WeakHandler(IntroPageFragment introPageFragment) {
            new WeakReference<>(introPageFragment);
        }
    }

    public IntroPageFragment() {
        analytics = AnalyticsTracker.INSTANCE;
        utils = AppHelper.INSTANCE;
        this.pendingAction = 0;
    }

    /**
     * Position and count travel in the arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static IntroPageFragment newInstance(int slidePosition, int sliderQuantity) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", slidePosition);
        args.putInt("slider-quantity", sliderQuantity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // preferences stays null when there is no context, which is why every write below checks
        // it.
        if(context != null) this.preferences = this.utils.getPreferences(this.context);
        // The cast requires the app's Application class to be ViolencLevite. The value is read
        // once here, not again when the page becomes visible.
        this.pendingAction = ((ViolencLevite)requireActivity().getApplication()).getState();
        if (getArguments() != null) {
            this.slidePosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied with
        // request code 25 or 35.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        return inflater.inflate(R.layout.jerusalem_shall, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(hideRunnable);
        // Clearing the shared state keeps a page created later from running this page's request
        // again.
        pendingAction = 0;
        ViolencLevite bibleApplication = (ViolencLevite) requireActivity().getApplication();
        bibleApplication.setState(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only for pages after the first. For example, if the state held
        // R.string.location_title when this page was created, becoming visible asks for location
        // and then stores this page's title. The finish page has no case, so it leaves the state
        // as it is.
        if (isVisibleToUser && this.slidePosition > 0) {
            handlePermissionAction(this.pendingAction);
            switch (TITLE_RES_IDS[this.slidePosition]) {
                case R.string.permissions_subtitle:
                    break;
                case R.string.location_title:
                    ViolencLevite bibleApplication = (ViolencLevite) requireActivity().getApplication();
                    bibleApplication.setState(R.string.location_title);
                    break;
                case R.string.phone_state_title:
                    bibleApplication = (ViolencLevite) requireActivity().getApplication();
                    bibleApplication.setState(R.string.phone_state_title);
                    break;
                case R.string.overlay_title:
                    bibleApplication = (ViolencLevite) requireActivity().getApplication();
                    bibleApplication.setState(R.string.overlay_title);
                    break;
                case R.string.autostart_title:
                    bibleApplication = (ViolencLevite) requireActivity().getApplication();
                    bibleApplication.setState(R.string.autostart_title);
                    break;
            }
        }
    }

    /**
     * Runs the same actions as handlePermissionClick but picks them by title id. The value 0, left
     * by a cleared state, matches no case because resource ids are never 0.
     */
    private void handlePermissionAction(int titleId) {

        switch (titleId) {
            case R.string.permissions_subtitle:
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.overlay_title:
                // The return value is not used here; handlePermissionClick logs it.
                this.utils.requestOverlayPermission(this.context, this);
                break;
            case R.string.autostart_title:
                // Only the first intent that resolves to an activity is started, and only then are
                // both autostart flags written. If none resolves, nothing happens.
                for (Intent intent : this.utils.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        this.startActivity(intent);
                        if(preferences != null) preferences.edit().putInt("chinesePermission", 1).apply();
                        // Write permission preferences
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
        }
    }

    private void requestLocationPermission() {
        // With coarse location already granted, updates start at once with this fragment as
        // listener. Otherwise the request uses code 25, and onPermissionsGranted calls back here
        // to start the updates.
        if (EasyPermissions.hasPermissions(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationHelper = LocationUpdater.getInstance();
            locationHelper.startLocationUpdates(this.context, this);
        } else {
            EasyPermissions.requestPermissions(this.utils.createPermissionRequest(this.context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
    }

    private void requestPhoneStatePermission() {
        // Only asks when phone state is missing; an existing grant leads to no callback.
        if(!EasyPermissions.hasPermissions(this.context, Manifest.permission.READ_PHONE_STATE)) {
            EasyPermissions.requestPermissions(this.utils.createPermissionRequest(this.context, this, 35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All six entries name the same gradient, so every page shares one background.
        view.setBackground(requireActivity().getDrawable(BACKGROUND_RES_IDS[this.slidePosition]));
        TextView subTitleText = view.findViewById(R.id.subTitle);
        TextView descriptionText = view.findViewById(R.id.description);
        ImageView logoIcon = view.findViewById(R.id.logoIcon);
        subTitleText.setText(TITLE_RES_IDS[this.slidePosition]);
        descriptionText.setText(DESC_RES_IDS[this.slidePosition]);
        logoIcon.setImageResource(ICON_RES_IDS[this.slidePosition]);
        final TextView allowButton = view.findViewById(R.id.allowButton);
        // The first page hides the button and the finish page relabels it, so the click handler
        // tells the two cases apart by the button's text.
        if (allowButton != null) {
            if (TITLE_RES_IDS[this.slidePosition] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            } else if (TITLE_RES_IDS[this.slidePosition] == R.string.finish_title) {
                allowButton.setText(getString(R.string.never_permission));
            }
        }
        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(allowButton.getText().toString().contentEquals(context.getText(R.string.never_permission))) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.popupRationaleStyle);
                        alert.setTitle(context.getString(R.string.are_you_sure));
                        alert.setMessage(context.getString(R.string.never_permission_body));
                        alert.setCancelable(false);
                        alert.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive choice stores "neverPermissions"; the negative
                                // button just closes the alert.
                                if(preferences != null) preferences.edit().putBoolean("neverPermissions", true).apply();
                                analytics.logEvent(context, "Intro", "Click", "Never permissions");
                            }
                        });
                        alert.setNegativeButton(context.getString(R.string.exit_no), null);
                        alert.show();
                    } else {
                        handlePermissionClick(slidePosition);
                    }
                }
            });
        }
        // The icon always runs the page's request, even on the finish page, where the request
        // matches no case.
        logoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePermissionClick(slidePosition);
            }
        });
    }

    /**
     * The slidePosition parameter hides the field. Unlike handlePermissionAction, the overlay
     * branch here logs a grant when requestOverlayPermission reports one.
     */
    public void handlePermissionClick(int slidePosition) {
        handler.removeCallbacks(hideRunnable);
        switch (TITLE_RES_IDS[slidePosition]) {
            case R.string.permissions_subtitle:
                break;
            case R.string.location_title:
                requestLocationPermission();
                break;
            case R.string.phone_state_title:
                requestPhoneStatePermission();
                break;
            case R.string.autostart_title:
                // Same autostart steps as in handlePermissionAction.
                for (Intent intent : this.utils.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        this.startActivity(intent);
                        if(preferences != null) preferences.edit().putInt("chinesePermission", 1).apply();
                        // Write permission preferences
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                break;
            case R.string.overlay_title:
                boolean isGranted = this.utils.requestOverlayPermission(this.context, this);
                if(isGranted) this.analytics.logEvent(context, "Permission", "Overlay", "Granted");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        switch (requestCode) {
            case 25:
                this.analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                this.analytics.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        // The toast shows for any denied request code, not only 25 and 35.
        Toast.makeText(this.context, this.getResources().getText(R.string.no_permission_alert).toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        switch (requestCode) {
            case 25:
                // Calling back in now finds the permission granted and starts location updates.
                this.requestLocationPermission();
                this.analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                this.analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // locationHelper is set only once location permission is held, so pages that never reached
        // that point skip this.
        if(locationHelper != null) locationHelper.stopLocationUpdates();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request code and result. On API 23 and later it warns when the overlay
        // permission is still missing; below that it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.context.getApplicationContext())) {
                Toast.makeText(this.context, this.getResources().getText(R.string.no_permission_alert).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // ------------- Location Tracking --------------- //

    private LocationUpdater locationHelper;

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Null results are ignored. Otherwise the latest location is published process-wide
        // through ViolencLevite.lastLocation.
        if (locationResult != null) {
            // getLastLocation gives the newest location in the result.
            Location location = locationResult.getLastLocation();
            ViolencLevite.lastLocation = location;
            // The older ad requests read it as AppState.location.
            AppState.location = location;
        }
    }
}
