/*
 * Shows one slide of an intro sequence, choosing its title, message, image and background from
 * four parallel arrays by the position stored in its arguments, and lets the user start the
 * permission or settings step tied to that slide. A slide's title string id also serves as its
 * action code. Tapping the image or the button runs performActionForPosition for this slide.
 * Becoming visible runs performAction with a code kept in the application object, which action
 * slides set when shown and onDestroy resets to 0. Permission results come back through the
 * EasyPermissions callbacks, which log analytics and show a toast on denial.
 */
package app.intro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bible.free.download.ViolencLevite;

import java.lang.ref.WeakReference;
import java.util.List;

import database.AnalyticsTracker;
import database.AppHelper;
import pub.devrel.easypermissions.EasyPermissions;

public class IntroSliderFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Set once in onCreate from getContext; onViewCreated and the action methods use it, so they
     * rely on onCreate having run while attached.
     */
    private Context context;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper settingsHelper = AppHelper.INSTANCE;

    /**
     * Slide index read from the arguments; it indexes all four arrays, so it must be 0 to 6.
     */
    private int position;
    private SharedPreferences prefs;
    private int fontSize;
    /**
     * Action code read from the application state in onCreate: 0 or a title string id, and 0
     * matches no branch of performAction.
     */
    private int pendingAction = 0;
    private Runnable pendingRunnable;
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Entry i of each of the four arrays describes slide i; the title id is also the action code,
     * so each action slide needs a distinct title.
     */
    private static final int[] titleIds = {
            bible.free.download.R.string.introWelcomeTitle,
            bible.free.download.R.string.introSecondTitle,
            bible.free.download.R.string.introPhoneStateTitle,
            bible.free.download.R.string.introOverlayTitle,
            bible.free.download.R.string.introAutostartTitle,
            bible.free.download.R.string.introBackgroundStartTitle,
            bible.free.download.R.string.introLastTitle
    };

    /**
     * The autostart and background-start slides share one description.
     */
    private static final int[] messageIds = {
            bible.free.download.R.string.introWelcomeDescription,
            bible.free.download.R.string.introSecondDescription,
            bible.free.download.R.string.introPhoneStateDescription,
            bible.free.download.R.string.introOverlayDescription,
            bible.free.download.R.string.introStartupDescription,
            bible.free.download.R.string.introStartupDescription,
            bible.free.download.R.string.introLastDescription
    };

    private static final int[] imageIds = {
            bible.free.download.R.drawable.intro_welcome,
            bible.free.download.R.drawable.intro_second,
            bible.free.download.R.drawable.intro_phone_state,
            bible.free.download.R.drawable.intro_overlay,
            bible.free.download.R.drawable.intro_autostart,
            bible.free.download.R.drawable.intro_background_start,
            bible.free.download.R.drawable.intro_last
    };

    private static final int[] backgroundIds = {
            bible.free.download.R.drawable.intro_slide_background,
            bible.free.download.R.drawable.intro_slide_background,
            bible.free.download.R.drawable.intro_slide_background,
            bible.free.download.R.drawable.intro_slide_background,
            bible.free.download.R.drawable.intro_slide_background,
            bible.free.download.R.drawable.intro_slide_background,
            bible.free.download.R.drawable.intro_slide_background
    };


    /**
     * Holds the fragment only through a weak reference, so a queued callback does not keep it
     * reachable.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<IntroSliderFragment> fragmentRef;

        public WeakHandler(IntroSliderFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Stores position and quantity in the argument bundle so they survive fragment recreation;
     * onCreate reads them back under the same keys.
     */
    public static IntroSliderFragment newInstance(int position, int quantity) {
        IntroSliderFragment fragment = new IntroSliderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("slider-position", position);
        bundle.putInt("slider-quantity", quantity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        if(context != null){
            this.prefs = settingsHelper.getPreferences(context);
            // When the key is absent, the defaultFontSize string resource is parsed as an int; a
            // non-numeric resource would throw NumberFormatException.
            this.fontSize = prefs.getInt("fontSize",
                    Integer.parseInt(context.getString(bible.free.download.R.string.defaultFontSize)));
        }
        // The hosting application must be a ViolencLevite; its state is shared by every slide.
        ViolencLevite app = (ViolencLevite) requireActivity().getApplication();
        pendingAction = app.getState();

        if (getArguments() != null ) {
            this.position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(bible.free.download.R.layout.fragment_intro_slide, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Resetting the shared state to 0 keeps a slide created later from replaying this slide's
        // action.
        pendingAction = 0;
        ViolencLevite app = (ViolencLevite) requireActivity().getApplication();
        app.setState(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first slide never runs a pending action. The code run is the one read in onCreate,
        // not the current application state.
        if (isVisibleToUser && position > 0) {
            performAction(pendingAction);
            // Remember the action of this slide so it can be run when the next slide becomes visible
            // The stored value is a title string id, not a position, and it is what performAction
            // compares against. The second slide's title matches no branch in performAction, so
            // storing it only overwrites the previous action. The welcome and last slides store
            // nothing, so any earlier state is left as it was.
            if(titleIds[position] == bible.free.download.R.string.introSecondTitle
                    || titleIds[position] == bible.free.download.R.string.introPhoneStateTitle
                    || titleIds[position] == bible.free.download.R.string.introOverlayTitle
                    || titleIds[position] == bible.free.download.R.string.introAutostartTitle
                    || titleIds[position] == bible.free.download.R.string.introBackgroundStartTitle
            ){
                ViolencLevite app = (ViolencLevite) requireActivity().getApplication();
                app.setState(titleIds[position]);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(context != null){
            // Builds the scale by appending the size as decimals, e.g. fontSize 2 gives "1.2f",
            // parsed to 1.2, and 15 gives 1.15; parseFloat accepts the trailing f.
            String fontScale = "1."+fontSize+"f";
            settingsHelper.applyFontScale(context,getResources().getConfiguration(),Float.parseFloat(fontScale));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The drawable is loaded with the context saved in onCreate.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[position]));

        TextView title = (TextView) view.findViewById(bible.free.download.R.id.title);
        TextView message = (TextView) view.findViewById(bible.free.download.R.id.description);
        ImageView image = (ImageView) view.findViewById(bible.free.download.R.id.image);
        title.setText(titleIds[position]);
        message.setText(messageIds[position]);
        image.setImageResource(imageIds[position]);

        TextView moreButton = (TextView) view.findViewById(bible.free.download.R.id.action_button);
        // The welcome slide hides the button. The last slide relabels it, and that label is what
        // the click listener tests.
        if(moreButton != null) {
            if (titleIds[position] == bible.free.download.R.string.introWelcomeTitle) {
                moreButton.setVisibility(View.GONE);
            } else if (titleIds[position] == bible.free.download.R.string.introLastTitle) {
                moreButton.setText(getString(bible.free.download.R.string.neverPermissionsButton));
            }
        }

        if(moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the shown text with the resource text instead of the position, so
                    // only the relabelled last-slide button opens the dialog.
                    if (moreButton.getText().toString().equals(
                            context.getText(bible.free.download.R.string.neverPermissionsButton).toString())) {

                        // The dialog is not cancelable, so the user must choose. Cancel has no
                        // listener and only closes it.
                        new AlertDialog.Builder(context, bible.free.download.R.style.IntroDialogTheme)
                                .setTitle(context.getString(bible.free.download.R.string.neverPermissionsTitle))
                                .setMessage(context.getString(bible.free.download.R.string.neverPermissionsMessage))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(bible.free.download.R.string.neverPermissionsConfirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // prefs is null if context was null in onCreate; the
                                        // analytics event is logged either way.
                                        if (prefs != null) {
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        analytics.logEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(bible.free.download.R.string.neverPermissionsCancel), null)
                                .show();
                    } else {
                        performActionForPosition(position);
                    }
                }
            });
        }


        // The image runs the same step as the button, but on the welcome, second and last slides
        // the title matches no branch, so nothing happens.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performActionForPosition(position);
            }
        });
    }

    /**
     * Dispatches on a title string id. Any other value, including 0 and the welcome, second and
     * last titles, does nothing.
     */
    private void performAction(int action) {
        if (action == bible.free.download.R.string.introPhoneStateTitle) {
            requestPhoneStatePermission();
        } else if (action == bible.free.download.R.string.introOverlayTitle) {
            settingsHelper.requestOverlayPermission(context, this);
        } else if (action == bible.free.download.R.string.introAutostartTitle) {
            // Tries the helper's autostart intents in order and starts only the first that
            // resolves to an activity. It then marks the step in both the helper preferences and
            // the default shared preferences; if none resolves, nothing is stored.
            for (Intent intent : settingsHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs!=null) prefs.edit().putInt("chinesePermission",1).apply();

                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();

                    break;
                }
            }
        } else if (action == bible.free.download.R.string.introBackgroundStartTitle) {
            // Targets an explicit component. Unlike the autostart branch, it is not checked with
            // resolveActivity before starting, and the flags are written right after.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs!=null) prefs.edit().putInt("xiaomiPermission",1).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    private void requestPhoneStatePermission() {
        // Requests only when not already granted, using request code 35, which the granted and
        // denied callbacks match to log the State events.
        if (!EasyPermissions.hasPermissions(context, "android.permission.READ_PHONE_STATE")) {
            EasyPermissions.requestPermissions(settingsHelper.createPermissionRequest(context,this, 35, "android.permission.READ_PHONE_STATE"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 25 logs Location events; this class itself only requests code 35.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
        } else if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
        }
        // Every denial shows the toast, whatever the request code.
        Toast.makeText(context, String.valueOf(getResources().getText(bible.free.download.R.string.permissionDeniedMessage)), Toast.LENGTH_LONG).show();
    }

    /**
     * Same dispatch as performAction but keyed by the given slide's title. The overlay branch also
     * logs Granted when requestOverlayPermission returns true.
     */
    public void performActionForPosition(int position) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (titleIds[position] == bible.free.download.R.string.introPhoneStateTitle) {
            requestPhoneStatePermission();
        } else if (titleIds[position] == bible.free.download.R.string.introOverlayTitle) {
            boolean perm = settingsHelper.requestOverlayPermission(context, this);
            if (perm) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[position] == bible.free.download.R.string.introAutostartTitle) {
            for (Intent intent : settingsHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs!=null) prefs.edit().putInt("chinesePermission",1).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[position] == bible.free.download.R.string.introBackgroundStartTitle) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs!=null) prefs.edit().putInt("xiaomiPermission",1).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // canDrawOverlays exists from API 23; below that there is no check or toast. Any activity
        // result triggers the check, whatever its request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(bible.free.download.R.string.permissionDeniedMessage)), Toast.LENGTH_LONG).show();
            }
        }
    }
}
