// Stand-in for Google Play Billing's BillingClient (a store these machines cannot reach). It answers
// unpaid: a billing flow is cancelled unless a test's own call has made the next flow pay, and only a
// test's own call fills the store's catalog. Listeners are called back on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    // The store: the catalog a test filled, and the purchases it keeps, by token.
    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static boolean nextFlowPays;
    private static int orderCount;

    /** For tests only: the store sells this product. */
    public static void addToCatalog(String productId, long priceAmountMicros, String currencyCode, String formattedPrice) {
        catalog.put(productId, new ProductDetails(productId,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode)));
    }

    /** For tests only: the next billing flow is paid instead of cancelled. */
    public static void setNextFlowPays(boolean pays) {
        nextFlowPays = pays;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and build() accepts a missing listener, where the library's builder
     * rejects one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, so pending purchases never occur: every paid flow gives a
         * completed purchase.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // The state becomes CONNECTED at once, before the callback is posted; the library stays in
        // CONNECTING until setup has finished.
        connectionState = ConnectionState.CONNECTED;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    private BillingResult result(int responseCode) {
        return new BillingResult(isReady() ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList)
            if (isReady() && catalog.containsKey(product.productId))
                found.add(catalog.get(product.productId));
        final BillingResult billingResult = result(BillingResponseCode.OK);
        handler.post(() -> detailsListener.onProductDetailsResponse(billingResult, new QueryProductDetailsResult(found)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady())
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        // Only the first product of the flow is bought; the library can take several products in
        // one flow.
        final String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase owned : purchases.values())
            if (owned.getProducts().contains(productId))
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);

        if (!nextFlowPays) {
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        nextFlowPays = false;
        final Purchase purchase = purchase(productId, "GPA." + (++orderCount), UUID.randomUUID().toString(), false);
        purchases.put(purchase.getPurchaseToken(), purchase);
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The params are ignored: every kept purchase is answered, whatever product type was asked
     * for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> owned = new ArrayList<>(isReady() ? purchases.values() : Collections.<Purchase>emptyList());
        final BillingResult billingResult = result(BillingResponseCode.OK);
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(billingResult, owned));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final Purchase consumed = isReady() ? purchases.remove(params.purchaseToken) : null;
        final BillingResult billingResult = result(consumed != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> consumeListener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        Purchase kept = isReady() ? purchases.get(params.purchaseToken) : null;
        if (kept != null)
            purchases.put(params.purchaseToken, purchase(kept.getProducts().get(0), kept.getOrderId(), params.purchaseToken, true));
        final BillingResult billingResult = result(kept != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(billingResult));
    }

    private static Purchase purchase(String productId, String orderId, String token, boolean acknowledged) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseToken", token)
                    .put("acknowledged", acknowledged);
            // The signature is empty, where Play signs each purchase's JSON; the JSON also lacks
            // fields Play sends, such as purchase time and state.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
