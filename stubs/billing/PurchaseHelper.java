// Stand-in for the Play billing helper, which needs the Play Store: it holds no purchase and every request ends in onBillingError.
package billing;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.PurchaseInfo;

public class PurchaseHelper {
    private static PurchaseInfo testPurchase;

    private final PurchaseListener listener;
    private boolean initialized;
    private PurchaseInfo delivered;

    public PurchaseHelper(Context context, String licenseKey, String merchantId, PurchaseListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next subscribe request succeeds with this purchase. */
    public static void setPurchaseForNextRequestInTest(PurchaseInfo purchase) {
        testPurchase = purchase;
    }

    public static boolean isAvailable(Context context) {
        return true;
    }

    public void initialize() {
        initialized = true;
        listener.onBillingInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSubscriptionSupported() {
        return true;
    }

    public void subscribe(Activity activity, String productId) {
        if (testPurchase == null) {
            // 3: billing unavailable, as there is no store here.
            listener.onBillingError(3, new IllegalStateException("Billing unavailable"));
            return;
        }
        delivered = testPurchase;
        testPurchase = null;
        listener.onProductPurchased(productId, delivered);
    }

    /** Only the purchase this helper handed over passes. */
    public boolean verifyPurchase(PurchaseInfo details) {
        return details != null && details == delivered;
    }

    public void release() {
        initialized = false;
    }

    public interface PurchaseListener {

        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
