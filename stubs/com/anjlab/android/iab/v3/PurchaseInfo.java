// Stand-in for the in-app billing library, which no registry here serves: a purchase; only a test makes one.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseInfo {
    /** The purchase as the store sent it (JSON). */
    public String n;
    public final PurchaseData purchaseData = new PurchaseData();

    public static class PurchaseData {
        public Date purchaseTime;
        public boolean autoRenewing;
        /** Order id. */
        public String s;
        /** Purchase token. */
        public String m;
        /** Purchase state. */
        public String q;
    }
}
