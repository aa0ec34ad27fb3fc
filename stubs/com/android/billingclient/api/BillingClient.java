// Stand-in for Google Play Billing's BillingClient: an unpaid store that answers later on the main thread and never sells anything.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract boolean isReady();

    public abstract int getConnectionState();

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params,
                                                  ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params,
                                             AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener too, where Play Billing throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new UnpaidBillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final class UnpaidBillingClient extends BillingClient {
        private final PurchasesUpdatedListener purchasesUpdatedListener;
        private int connectionState = ConnectionState.DISCONNECTED;

        UnpaidBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
        }

        private static BillingResult result(int responseCode) {
            return BillingResult.newBuilder().setResponseCode(responseCode).build();
        }

        private static void later(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            connectionState = ConnectionState.CONNECTING;
            // The connection always succeeds here with OK, posted to the main looper, and
            // onBillingServiceDisconnected is never called.
            later(() -> {
                connectionState = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            });
        }

        @Override
        public boolean isReady() {
            return connectionState == ConnectionState.CONNECTED;
        }

        @Override
        public int getConnectionState() {
            return connectionState;
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                             ProductDetailsResponseListener listener) {
            // Gives one detail object for every requested product, known to the store or not,
            // unlike Play Billing, which returns only configured products.
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                details.add(new ProductDetails(product.getProductId(), product.getProductType()));
            }
            later(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            // Always reports an empty purchase list.
            later(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The user always backs out of the purchase screen: nothing is ever paid.
            later(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                        AcknowledgePurchaseResponseListener listener) {
            // Reports OK for any token, without checking that such a purchase exists.
            later(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
        }
    }
}
