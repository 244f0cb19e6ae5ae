/*
 * Subscription screen that sets up a PurchaseHelper, enables its buy button only when nothing is
 * bought and buying is allowed, and starts the subscription flow only once billing reports it is
 * ready. The "cancel" text opens the store's subscription page for this product. A verified
 * purchase is written to prefs as an encrypted, pipe-joined record with flags that mark ads
 * removed, then synced, and a dialog makes the user restart the app. The helper is released on
 * pause and destroy, and the stored font size is applied as a font scale on every resume.
 */
package bible.free.download.robesmouke;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import bible.free.download.BaseActivity;
import bible.free.download.R;
import bible.free.download.ViolencLevite;
import bible.free.download.znucsoftly.AnointeHifpe;

import com.anjlab.android.iab.v3.PurchaseInfo;

import billing.PurchaseHelper;

public class FgtkxSpeakin extends BaseActivity implements PurchaseHelper.PurchaseListener {
    /**
     * Static, so the value read in onCreate is shared by every instance and used by both click
     * handlers.
     */
    private static String productSku;
    private PurchaseHelper purchaseHelper;
    private AppCompatActivity host;
    /**
     * Set only by onBillingInitialized; until then the buy button's click does nothing.
     */
    private boolean billingReady;
    private String userId;
    private int fontSize;

    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.someon_theref, null);

        Button ok = view.findViewById(R.id.maccouGtksh);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Schedule a relaunch shortly after the process exits
                Intent mStartActivity = new Intent(FgtkxSpeakin.this, DivideServic.class);
                // A fixed request code, so with FLAG_CANCEL_CURRENT a new restart intent replaces
                // any pending one with the same code.
                int mPendingIntentId = 3432456;
                PendingIntent mPendingIntent;
                // From Android 12 every PendingIntent must state whether it is mutable, so
                // FLAG_IMMUTABLE is added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mPendingIntent = PendingIntent.getActivity(FgtkxSpeakin.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    mPendingIntent = PendingIntent.getActivity(FgtkxSpeakin.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (mgr != null) {
                    // An RTC alarm 100 ms in the future starts DivideServic after System.exit
                    // below has killed the process, so the app comes back up with the new purchase
                    // state.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                System.exit(0);
            }
        });

        dialog.setContentView(view);
        // Not cancelable, so the OK button and the restart it triggers are the only way out.
        dialog.setCancelable(false);

        // Showing a dialog from a finishing activity would attach it to a window that is going
        // away, so it is skipped then.
        if (host != null && !host.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.familie_stree);

        ViolencLevite.highlightCount = 0;

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        host = this;

        settingsManager.loadPreferences(context, getWindow());

        if (logger != null) {
            logger.trackScreen(this,"Subscription");
        }

        productSku = context.getResources().getString(R.string.psustaiThirtys);
        String merchant_id = context.getResources().getString(R.string.qpriceVessel);

        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        // Any nonzero stored value for "canbuy" allows buying; a missing key reads as 0.
        boolean canbuy = prefs.getInt("canbuy", 0) != 0;

        userId = settingsManager.getUserId(context);

        // The default comes from a string resource parsed as an int, which throws if that string
        // is not numeric.
        fontSize = prefs.getInt("fontSize",
                Integer.parseInt(context.getString(R.string.bfiveQjzde)));

        if (isPurchased) {
            // Keeps "removeAds" set whenever a purchase is already recorded.
            prefs.edit().putInt("removeAds", 1).apply();
        }

        purchaseHelper = new PurchaseHelper(context.getApplicationContext(),
                "YOUR_GOOGLE_PLAY_LICENSE_KEY"
                , merchant_id
                , this);

        purchaseHelper.initialize();

        Button buyBtn = findViewById(R.id.buy);
        if (isPurchased || !canbuy)
        {
            buyBtn.setEnabled(false);
        }

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every condition must hold; if any one fails the click is silently ignored.
                if (purchaseHelper != null && settingsManager.isNetworkAvailable(context) && billingReady && PurchaseHelper.isAvailable(context.getApplicationContext()))
                {
                    if (purchaseHelper.isInitialized() && purchaseHelper.isSubscriptionSupported()) {
                        purchaseHelper.subscribe(host, productSku);
                    }
                }
            }
        });

        TextView cancel = findViewById(R.id.jwayeatValle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsManager.isNetworkAvailable(context))
                {
                    // The product id and package name are passed as query parameters so the store
                    // page opens on this subscription.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productSku + "&package=" + context.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (purchaseHelper != null) {
            purchaseHelper.release();
            // Nulling the field makes the click handler's null check skip the released helper.
            purchaseHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        if (purchaseHelper != null) {
            purchaseHelper.release();
            purchaseHelper = null;
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // fontSize 5 gives "1.5f", read as 1.5; fontSize 12 gives "1.12f", read as 1.12.
        // Float.parseFloat accepts the trailing f, but a negative value would form "1.-3f" and
        // throw.
        String fontSizeString = "1." + fontSize + "f";
        settingsManager.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontSizeString));

        // "ExtraData" is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // A missing or unverified purchase goes to the else branch: the failure is logged and a
        // toast is shown.
        if (details != null && purchaseHelper.verifyPurchase(details)) {
            String purchaseInfo;

            long purchaseTime = details.purchaseData.purchaseTime.getTime();
            String orderId = details.purchaseData.s;
            String purchaseToken = details.purchaseData.m;
            // The Date's text form and its millisecond value are both stored, in that order.
            String purchaseTimeString = String.valueOf(details.purchaseData.purchaseTime);
            String purchaseStateString = String.valueOf(details.purchaseData.q);
            int autoRenew = details.purchaseData.autoRenewing ? 1 : 0;

            String originalJson = details.n;

            // Field order: userId, productId, orderId, time text, time in ms, JSON, token, state,
            // then autoRenew as 1 or 0.
            purchaseInfo =  userId + "|" +
                            productId + "|" +
                            orderId + "|" +
                            purchaseTimeString + "|" +
                            purchaseTime + "|" +
                            originalJson + "|" +
                            purchaseToken + "|" +
                            purchaseStateString + "|" +
                            autoRenew;

            SharedPreferences.Editor editor = prefs.edit();
            // Only the encrypted form from settingsManager goes into prefs.
            editor.putString("purchaseInfo", settingsManager.encrypt(purchaseInfo));
            editor.putBoolean("isPurchased", true);
            editor.putInt("removeAds", 1);
            editor.apply();

            AnointeHifpe.getInstance().sync(context);

            if (logger != null) {
                logger.trackEvent(context,"Subscription", "Result", "Success");
            }

            // The restart dialog comes after the flags are saved, so the relaunched app reads
            // them.
            showRestartDialog();
        } else {
            if (logger != null) {
                logger.trackEvent(context,"Subscription", "Result", "Error: Invalid market");
            }
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.lperfoReigne),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (logger != null) {
            // String concatenation uses the Throwable's toString, so a null error is logged as
            // "Error: null".
            logger.trackEvent(context,"Subscription", "Result", "Error: " + error);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.lperfoReigne),Toast.LENGTH_LONG).show();
    }
}
