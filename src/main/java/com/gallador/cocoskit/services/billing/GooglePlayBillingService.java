/*
 * Connects a native game layer to the Play Billing client for one-time in-app products, and
 * reports each result back through the native methods declared here. The static entry points look
 * up the service through ServicesManager and forward to the matching Impl method, which sends a
 * billing-client request. Replies are moved onto ThreadHelper.callOnGLThread before any shared map
 * is changed. productInfoRequest must run first: it fills productConsumableMap, which decides
 * consume versus acknowledge, restore and reprocessing, and productDetailsMap, which makePurchase
 * needs. onCreate builds the client, onStart connects it, and onDestroy ends the connection.
 */
package com.gallador.cocoskit.services.billing;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Both listener roles live on this instance because onCreate passes this as the purchase listener
 * and startConnection passes it as the state listener.
 */
public class GooglePlayBillingService extends Service implements BillingClientStateListener, PurchasesUpdatedListener
{
    private static final String LOG_TAG = "GPBillingService";

    /**
     * Outcome codes sent as the int argument of the native onPurchaseResult.
     */
    private static final int PURCHASE_OUTCOME_SUCCESS = 0;
    private static final int PURCHASE_OUTCOME_FAILED = 1;
    private static final int PURCHASE_OUTCOME_CANCELLED = 2;
    private static final int PURCHASE_OUTCOME_RESTORED = 3;
    private static final int PURCHASE_OUTCOME_PENDING = 4;

    private static final boolean ALLOW_PENDING = false;

    /**
     * Start a new purchase flow with the given product id.
     *
     * @param productId The product id.
     */
    public static void makePurchase(final String productId)
    { getInstance().makePurchaseImpl(productId); }

    /**
     * See onPurchaseResult(int, String productId, String orderId, String originalJson,
     * String signature, String purchaseToken)
     *
     * @param outcome The purchase outcome.
     * @param productId The product id (can be empty or null).
     * @param purchase The purchase object (can be null).
     */
    public static void onPurchaseResult(int outcome, String productId, final Purchase purchase)
    {
        // A missing product id becomes an empty string, so the native call never gets a null
        // product id.
        if (productId == null) productId = "";
        // A null purchase sends empty strings for order id, JSON, signature and token, as the
        // cancel and failure paths do.
        if (purchase != null)
        {
            Log.i(LOG_TAG, "onPurchaseResult outcome: " + outcome + " purchase: " +
                    purchase.getPurchaseToken() + " product: " + productId);
            onPurchaseResult(outcome, productId, purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getPurchaseToken());
        }
        else
        {
            Log.i(LOG_TAG, "onPurchaseResult outcome: " + outcome + " purchase: null product: " +
                    productId);
            onPurchaseResult(outcome, productId, "", "", "", "");
        }
    }

    /**
     * Process any incomplete (purchased but not yet acknowledged) purchases.
     *
     * Unacknowledged consumable purchases are consumed if they were already finalised, otherwise
     * they are reported to the game again as successful purchases.
     */
    public static void processIncompletePurchases()
    { getInstance().processIncompletePurchasesImpl(); }

    /**
     * Request product info/details.
     *
     * @param productIds Array of product ids to request info for.
     * @param productsAreConsumable Array the same size as productIds: true if the corresponding
     *                              product is consumable, false if not.
     */
    public static void productInfoRequest(final String[] productIds, final boolean[] productsAreConsumable)
    { getInstance().productInfoRequestImpl(productIds, productsAreConsumable); }

    public static boolean canMakePurchases()
    {
        return getInstance().canMakePurchasesImpl();
    }

    public static boolean hasIncompletePurchases()
    {
        return getInstance().hasIncompletePurchasesImpl();
    }

    /**
     * The token should come from an earlier SUCCESS report; finalisePurchaseImpl consumes the
     * purchase or acknowledges it, depending on productConsumableMap.
     */
    public static void finalisePurchase(final String productId, final String purchaseToken)
    { getInstance().finalisePurchaseImpl(productId, purchaseToken); }

    public static void restorePurchases()
    { getInstance().restorePurchasesImpl(); }

    /**
     * Keyed by product id and replaced as a whole by each productInfoRequest; an id not present
     * counts as neither consumable nor non-consumable.
     */
    private HashMap<String, Boolean> productConsumableMap;
    /**
     * Filled only from a successful product-details reply; makePurchaseImpl fails at once for any
     * id missing here.
     */
    private HashMap<String, ProductDetails> productDetailsMap;

    /**
     * Null after onDestroy, so the Impl methods that use it must not run after that.
     */
    private BillingClient billingClient;

    /**
     * Unacknowledged purchases keyed by purchase token; hasIncompletePurchasesImpl only checks
     * whether this map is empty.
     */
    private HashMap<String, Purchase> incompletePurchases;
    /**
     * Tokens the game finalised during this process. They are never removed, which lets
     * processIncompletePurchasesImpl consume such a purchase again instead of reporting it as a
     * new success.
     */
    private HashSet<String> finalisedPurchases;

    public static GooglePlayBillingService getInstance()
    {
        return ServicesManager.getInstance().getService(GooglePlayBillingService.class);
    }

    @Override
    public void onBillingSetupFinished(@NonNull final BillingResult billingResult)
    {
        ThreadHelper.callOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // On a successful setup, withPurchases rebuilds incompletePurchases from owned
                // purchases; the listener passed adds nothing beyond that refresh, and a failed
                // setup does nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    withPurchases(new PurchasesResponseListener() // Add incomplete purchases to the list.
                    {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<Purchase> list)
                        {
                        }
                    });
            }
        });
    }

    /**
     * Only logs; the client was built with enableAutoServiceReconnection, and onStart and
     * canMakePurchasesImpl call startConnection again while the state is DISCONNECTED.
     */
    @Override
    public void onBillingServiceDisconnected()
    {
        Log.w(LOG_TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onCreate(final Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        Log.i(LOG_TAG, "onCreate");
        productConsumableMap = new HashMap<>();
        productDetailsMap = new HashMap<>();
        incompletePurchases = new HashMap<>();
        finalisedPurchases = new HashSet<>();
        // Pending purchases are enabled for one-time products, as the billing client builder is
        // given here.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts().build();
        // Needs a live activity from ActivityLocator when onCreate runs.
        billingClient = BillingClient.newBuilder(ActivityLocator.getActivity())
                .setListener(this).enablePendingPurchases(pendingPurchasesParams)
                .enableAutoServiceReconnection().build();
    }

    @Override
    public void onDestroy()
    {
        Log.i(LOG_TAG, "onDestroy");
        billingClient.endConnection();
        billingClient = null;
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult,
                                   @Nullable final List<Purchase> list)
    {
        ThreadHelper.callOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A null list with OK is sent to the failure branch instead of being iterated.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                {
                    Log.i(LOG_TAG, "onPurchasesUpdated");
                    // Runs before reporting, so a new unacknowledged token is already in
                    // incompletePurchases while the game handles the success.
                    updateIncompletePurchases(list);
                    // One SUCCESS report is sent per product of each purchase, all sharing that
                    // purchase's token.
                    for (Purchase p : list)                         // TODO: Can the list of purchases ever have multiple entries in the first place?
                        for (String product : p.getProducts())      // Catch any error on the Cocos side?
                            GooglePlayBillingService.onPurchaseResult(PURCHASE_OUTCOME_SUCCESS, product, p);
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                {
                    Log.e(LOG_TAG, "onPurchasesUpdated: " + billingResult);
                    // Cancel and failure reports carry no product or purchase, so the native side
                    // gets empty strings for every field.
                    onPurchaseResult(PURCHASE_OUTCOME_CANCELLED, null, null);
                }
                else
                {
                    Log.e(LOG_TAG, "onPurchasesUpdated: " + billingResult);
                    onPurchaseResult(PURCHASE_OUTCOME_FAILED, null, null);
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        Log.i(LOG_TAG, "onStart");
        super.onStart();
        // Connecting here, not in onCreate, means the client connects on each start, but only when
        // it is currently disconnected.
        startConnection();
    }

    /**
     * Called once per product that has a one-time offer, before emitProductsRequestResult ends the
     * batch.
     */
    public static native void populateProductInfo(final String productId, final String formatPrice,
                                                  final String currencyCode, final float priceMillis);

    public static native void emitProductsRequestResult();

    public static native void onPurchaseResult(int outcome, String productId, String orderId,
                                               String originalJson, String signature, String purchaseToken);

    public static native void onIncompletePurchasesProcessed();

    public static native void onPurchasesRestored();

    /**
     * True only when the id was registered as consumable; an unknown id gives false.
     */
    private boolean productIsConsumable(final String product)
    {
        final Boolean p = productConsumableMap.get(product);
        return (p != null && p);
    }

    /**
     * True only when the id was registered as non-consumable; an unknown id also gives false, so
     * unknown ids fail both checks.
     */
    private boolean productIsNotConsumable(final String product)
    {
        final Boolean p = productConsumableMap.get(product);
        return (p != null && !p);
    }

    private void startConnection()
    {
        // The check keeps startConnection from being called again while the client is CONNECTING
        // or CONNECTED.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED)
        {
            Log.i(LOG_TAG, "startConnection");
            billingClient.startConnection(this);
        }
    }

    /**
     * Merges a purchase list into incompletePurchases: acknowledged tokens are removed and
     * unacknowledged ones are added or replaced. Tokens not in the list stay, so a caller wanting
     * a full snapshot must clear first, as withPurchases does.
     */
    private void updateIncompletePurchases(final List<Purchase> purchases)
    {
        for (Purchase p : purchases)
            if (p.isAcknowledged())
            {
                Log.i(LOG_TAG, "updateIncompletePurchases acknowledged purchase: " + p.getPurchaseToken());
                incompletePurchases.remove(p.getPurchaseToken());
            }
            else
            {
                Log.i(LOG_TAG, "updateIncompletePurchases unacknowledged purchase: " + p.getPurchaseToken());
                incompletePurchases.put(p.getPurchaseToken(), p);
            }
    }

    /**
     * Queries owned INAPP purchases and then, on the GL thread, clears incompletePurchases and
     * rebuilds it only on OK, so a failed query leaves the map empty. The listener is called
     * afterwards on that thread with the same result and list, so callers see the refreshed map.
     */
    private void withPurchases(final PurchasesResponseListener listener)
    {
        final QueryPurchasesParams params = QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult,
                                                 @NonNull final List<Purchase> list)
            {
                ThreadHelper.callOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        incompletePurchases.clear();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            updateIncompletePurchases(list);
                        listener.onQueryPurchasesResponse(billingResult, list);
                    }
                });
            }
        });
    }

    /**
     * Starts connecting if needed but returns the current isReady value, so the first call after a
     * disconnect gives false while the connection is still being set up.
     */
    public boolean canMakePurchasesImpl()
    {
        startConnection();
        boolean result = billingClient.isReady();
        Log.i(LOG_TAG, "canMakePurchases: " + result);
        return result;
    }

    public void finalisePurchaseImpl(final String productId, final String purchaseToken)
    {
        Log.i(LOG_TAG, "finalisePurchase purchase: " + purchaseToken + " product: " + productId);
        // The token is marked finalised before the async request, so even if consuming or
        // acknowledging fails, a later processIncompletePurchasesImpl retries the consume instead
        // of reporting the purchase again.
        incompletePurchases.remove(purchaseToken);
        finalisedPurchases.add(purchaseToken);
        // Consumable products are consumed; every other id, including unknown ones, is
        // acknowledged. Both reply handlers only log and send nothing to the native side.
        if (productIsConsumable(productId))
        {
            final ConsumeParams consumeParams = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        Log.i(LOG_TAG, "finalisePurchase onConsumeResponse purchase: " + purchaseToken + " OK");
                    else
                        Log.e(LOG_TAG, "finalisePurchase onConsumeResponse purchase: " + purchaseToken + " " + billingResult);
                }
            });
        }
        else
        {
            final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener()
            {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        Log.i(LOG_TAG, "finalisePurchase onAcknowledgePurchaseResponse purchase: " + purchaseToken + " OK");
                    else
                        Log.e(LOG_TAG, "finalisePurchase onAcknowledgePurchaseResponse purchase: " + purchaseToken + " " + billingResult);
                }
            });
        }
    }

    public boolean hasIncompletePurchasesImpl()
    {
        boolean result = !incompletePurchases.isEmpty();
        Log.i(LOG_TAG, "hasIncompletePurchases: " + result);
        return result;
    }

    /**
     * A successful launch reports nothing here; the outcome comes later through
     * onPurchasesUpdated. Only launch failures are reported directly.
     */
    public void makePurchaseImpl(final String productId)
    {
        Log.i(LOG_TAG, "makePurchase product: " + productId);
        final ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails == null)
        {
            Log.e(LOG_TAG, "makePurchase: no product details for product: " + productId);
            onPurchaseResult(PURCHASE_OUTCOME_FAILED, productId, null);
        }
        else
        {
            final BillingFlowParams.ProductDetailsParams productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
            ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
            list.add(productDetailsParams);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(list).build();
            BillingResult billingResult = billingClient.launchBillingFlow(ActivityLocator.getActivity(), billingFlowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                Log.i(LOG_TAG, "makePurchase launchBillingFlow OK");
            else
            {
                Log.e(LOG_TAG, "makePurchase launchBillingFlow: " + billingResult);
                // An owned product goes through purchaseAlreadyOwned, which reports RESTORED for a
                // registered non-consumable and FAILED otherwise.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    purchaseAlreadyOwned(productId);
                else
                    onPurchaseResult(PURCHASE_OUTCOME_FAILED, productId, null);
            }
        }
    }

    public void processIncompletePurchasesImpl()
    {
        withPurchases(new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult,
                                                 @NonNull final List<Purchase> list)
            {
                // This runs after withPurchases has rebuilt the map and empties it again, so
                // hasIncompletePurchasesImpl returns false once processing has run.
                incompletePurchases.clear();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.i(LOG_TAG, "processIncompletePurchases");
                    for (Purchase p : list)
                    {
                        String purchaseToken = p.getPurchaseToken();
                        if (p.isAcknowledged())
                        {
                            Log.i(LOG_TAG, "processIncompletePurchases: already-acknowledged purchase: " + purchaseToken);
                        }
                        else
                        {
                            // For an unacknowledged consumable, a token finalised in this process
                            // is consumed again through finalisePurchase; otherwise SUCCESS is
                            // reported so the game grants the item and calls finalisePurchase
                            // itself.
                            for (String product : p.getProducts())
                                if (productIsConsumable(product))
                                {
                                    if (finalisedPurchases.contains(purchaseToken))
                                        finalisePurchase(product, purchaseToken);
                                    else
                                        onPurchaseResult(PURCHASE_OUTCOME_SUCCESS, product, p);
                                }
                                else
                                    Log.i(LOG_TAG, "processIncompletePurchases: unknown or non-consumable product: " + product + " purchase: " + purchaseToken);
                        }
                    }
                }
                else
                    Log.e(LOG_TAG, "processIncompletePurchases: " + billingResult);
                // Sent once per call, whether the query succeeded, failed or found nothing.
                onIncompletePurchasesProcessed();
            }
        });
    }

    /**
     * productIds and productIsConsumable are parallel arrays; a shorter consumable array throws
     * ArrayIndexOutOfBoundsException in this loop. The consumable map is replaced at once, while
     * productDetailsMap is replaced only when the reply arrives.
     */
    public void productInfoRequestImpl(final String[] productIds, final boolean[] productIsConsumable)
    {
        productConsumableMap.clear();
        for (int i = 0; i < productIds.length; i++)
        {
            Log.i(LOG_TAG, "productInfoRequest product: " + productIds[i] + " consumable: " + productIsConsumable[i]);
            productConsumableMap.put(productIds[i], productIsConsumable[i]);
        }
        Log.i(LOG_TAG, "productInfoRequest");
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id is queried as an INAPP product; subscriptions are not requested.
        for (String s : productIds)
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).setProductId(s).build());
        final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener()
        {
            @Override
            public void onProductDetailsResponse(@NonNull final BillingResult billingResult,
                                                 @NonNull final QueryProductDetailsResult result)
            {
                ThreadHelper.callOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final List<ProductDetails> details = result.getProductDetailsList();
                        // Cleared even when the reply fails, so after a failed request every
                        // makePurchase call fails until a later request succeeds.
                        productDetailsMap.clear();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            Log.i(LOG_TAG, "productInfoRequest onProductDetailsResponse");
                            // The map is filled completely before any populateProductInfo call, so
                            // product details are already stored while the native side handles
                            // those calls.
                            for (ProductDetails d : details)
                                productDetailsMap.put(d.getProductId(), d);
                            for (ProductDetails d : details)
                            {
                                Log.i(LOG_TAG, "productInfoRequest product: " + d.getProductId() + " details: " + d);
                                final ProductDetails.OneTimePurchaseOfferDetails offerDetails = d.getOneTimePurchaseOfferDetails();
                                // Products without a one-time offer stay in productDetailsMap but
                                // send no price. The price argument is micros divided by 1000, so
                                // 1990000 micros is sent as 1990.0.
                                if (offerDetails != null)
                                    populateProductInfo(d.getProductId(), offerDetails.getFormattedPrice(),
                                            offerDetails.getPriceCurrencyCode(), offerDetails.getPriceAmountMicros() / 1000.0f);
                            }
                        }
                        else
                            Log.e(LOG_TAG, "productInfoRequest onProductDetailsResponse: " + billingResult);
                        // Called once per reply, including failures, so the native side always
                        // gets an end-of-batch signal.
                        emitProductsRequestResult();
                    }
                });
            }
        });
    }

    /**
     * Looks up the owned purchase that contains the product, using the first match. Only a
     * registered non-consumable is reported as RESTORED; the return skips the FAILED report at the
     * end, which every other path reaches.
     */
    public void purchaseAlreadyOwned(final String product)
    {
        withPurchases(new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult,
                                                 @NonNull final List<Purchase> list)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.i(LOG_TAG, "purchaseAlreadyOwned");
                    Purchase purchase = null;
                    for (Purchase p : list)
                        if (p.getProducts().contains(product))
                        {
                            purchase = p;
                            break;
                        }
                    if (purchase != null)
                    {
                        if (productIsNotConsumable(product))
                        {
                            GooglePlayBillingService.onPurchaseResult(PURCHASE_OUTCOME_RESTORED, product, purchase);
                            return;
                        }
                        else
                            Log.e(LOG_TAG, "purchaseAlreadyOwned: unknown or non-consumable product: " + product);
                    }
                    else
                        Log.e(LOG_TAG, "purchaseAlreadyOwned: purchase not found for product: " + product);
                }
                else
                    Log.e(LOG_TAG, "purchaseAlreadyOwned: " + billingResult);
                onPurchaseResult(PURCHASE_OUTCOME_FAILED, product, null);
            }
        });
    }

    public void restorePurchasesImpl()
    {
        // TODO: Work out how to "error" if there are no purchases to restore.
        withPurchases(new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult,
                                                 @NonNull final List<Purchase> list)
            {
                // Every owned purchase is checked, acknowledged or not, and a RESTORED report is
                // sent for each product registered as non-consumable.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.i(LOG_TAG, "restorePurchases");
                    for (Purchase p : list)
                        for (String product : p.getProducts())
                            if (productIsNotConsumable(product))
                            {
                                GooglePlayBillingService.onPurchaseResult(PURCHASE_OUTCOME_RESTORED, product, p);
                            }
                            else
                                Log.i(LOG_TAG, "restorePurchases: unknown or consumable product: " + product);
                }
                else
                    Log.e(LOG_TAG, "restorePurchases: " + billingResult);
                // Sent once per call, whether the query succeeded and restored anything, restored
                // nothing, or failed.
                onPurchasesRestored();
            }
        });
    }
}
