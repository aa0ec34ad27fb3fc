package com.qualedex.vampire;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Test code only: purchases the billing stand-in never makes, handed to the game through its own
 * billing listener as Play Billing would after a payment.
 */
final class Purchases {
    private Purchases() {
    }

    static Purchase purchase(String product, int jsonState, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + jsonState
                + ",\"purchaseToken\":\"token-" + product + "\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A paid, not yet acknowledged unlock, as the purchase flow reports it. */
    static void unlock(Game game) throws Exception {
        game.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(purchase("complete_unlock", 0, false)));
    }
}
