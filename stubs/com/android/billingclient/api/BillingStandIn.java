// Stand-in for Google Play Billing (com.android.billingclient): no store exists here, so every
// purchase answers unpaid. Only a test's own call to setPaidForTest can make it answer paid.
//
// API for callers:
//   String BillingStandIn.purchase(Context context, String productId)
//       asks to buy productId; returns the purchase token, or null when unpaid (always, unless a
//       test called setPaidForTest). It writes nothing; the caller decides what a token unlocks.
//   void BillingStandIn.setPaidForTest(String token)
//       for tests only: the next purchases answer paid with this token (null: unpaid again).
package com.android.billingclient.api;

import android.content.Context;
import android.util.Log;

public final class BillingStandIn {
    private static String paidToken;

    private BillingStandIn() {
    }

    public static synchronized String purchase(Context context, String productId) {
        Log.i("BillingStandIn", "purchase " + productId + (paidToken == null ? ": unpaid" : ": paid"));
        return paidToken;
    }

    public static synchronized void setPaidForTest(String token) {
        paidToken = token;
    }
}
