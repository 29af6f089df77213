/*
 * Drives GooglePlayBillingService through the BillingClient the launched game connects to.
 * Products are added to that client's catalog and then requested by id, each with a consumable
 * flag. They are bought in flows that the test sets to pay or not. Every outcome reaches the game
 * as a recorded native call, so the tests run queued work with idle() before comparing
 * Native.calls. A purchase result carries status, product id, order id, the purchase JSON and,
 * last, the purchase token, with empty fields when it fails or is cancelled.
 */
package com.gallador.cocoskit.services.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.gallador.LaunchedGame;
import com.gallador.Native;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

public class GooglePlayBillingServiceTest extends LaunchedGame {
    /**
     * Status codes as they appear second in each onPurchaseResult call.
     */
    private static final int SUCCESS = 0, FAILED = 1, CANCELLED = 2, RESTORED = 3;

    private static BillingClient client() throws Exception {
        // Reflection reads the singleton's private billingClient, so tests can inspect or end that
        // exact connection.
        Field field = GooglePlayBillingService.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        return (BillingClient) field.get(GooglePlayBillingService.getInstance());
    }

    /** The store sells the products; the game asks for their details. */
    private static void load(String[] ids, boolean[] consumable) {
        for (String id : ids)
            BillingClient.addToCatalog(id, 1_990_000, "EUR", "1,99 €");
        GooglePlayBillingService.productInfoRequest(ids, consumable);
        // Running queued work lets the details and the emit call arrive before they are cleared
        // away.
        idle();
        Native.calls.clear();
    }

    /** Buys a product in a flow that the test makes pay; answers the purchase token. */
    private static String buy(String id) throws Exception {
        BillingClient.setNextFlowPays(true);
        GooglePlayBillingService.makePurchase(id);
        idle();
        // The purchase token is the last space-separated field of the success result.
        String result = Native.calls("onPurchaseResult " + SUCCESS + " " + id).get(0);
        return result.substring(result.lastIndexOf(' ') + 1);
    }

    @Test
    public void theClientConnectsOnStartAndTheConnectionEndsOnDestroy() throws Exception {
        assertTrue(GooglePlayBillingService.canMakePurchases());
        // The client is captured before destroy so the check reads the connection that was open.
        BillingClient connected = client();
        controller.pause().stop().destroy();
        assertFalse(connected.isReady());
    }

    @Test
    public void productInfoIsReportedForKnownProductsThenEmitted() throws Exception {
        BillingClient.addToCatalog("gems_100", 990_000, "EUR", "0,99 €");
        GooglePlayBillingService.productInfoRequest(new String[] {"gems_100", "not_sold"}, new boolean[] {true, false});
        idle();
        // Only the catalogued product yields populateProductInfo, and "not_sold" is skipped
        // silently. The expected price field is 990.0 for 990,000 micros, so the test expects
        // micros divided by 1000. emitProductsRequestResult follows once at the end.
        assertEquals(List.of("populateProductInfo gems_100 0,99 € EUR 990.0", "emitProductsRequestResult"), Native.calls);

        Native.calls.clear();
        // With the connection ended, a request still emits its result with no products, so the
        // game is not left waiting.
        client().endConnection();
        GooglePlayBillingService.productInfoRequest(new String[] {"gems_100"}, new boolean[] {true});
        idle();
        assertEquals(List.of("emitProductsRequestResult"), Native.calls);
    }

    @Test
    public void aPurchaseFailsWithoutDetailsIsCancelledUnpaidAndSucceedsWhenPaid() throws Exception {
        // No details were loaded, so the failure is reported at once without idle(), with four
        // empty fields after the id.
        GooglePlayBillingService.makePurchase("never_loaded");
        assertEquals(List.of("onPurchaseResult " + FAILED + " never_loaded    "), Native.calls);

        load(new String[] {"gems_500"}, new boolean[] {true});
        // The flow was not set to pay, so the result is CANCELLED with every field empty, the
        // product id included.
        GooglePlayBillingService.makePurchase("gems_500");
        idle();
        assertEquals(List.of("onPurchaseResult " + CANCELLED + "     "), Native.calls);

        Native.calls.clear();
        String token = buy("gems_500");
        String[] result = Native.calls.get(0).split(" ", 5);
        // The purchase JSON starts at field 4. Cutting it at the first '}' relies on that JSON
        // holding no nested object.
        JSONObject json = new JSONObject(result[4].substring(0, result[4].indexOf('}') + 1));
        assertEquals(result[3], json.getString("orderId"));
        assertEquals(token, json.getString("purchaseToken"));
        assertEquals("gems_500", json.getJSONArray("productIds").getString(0));
        // A paid purchase that has not been finalised counts as incomplete.
        assertTrue(GooglePlayBillingService.hasIncompletePurchases());
    }

    @Test
    public void anOwnedProductIsRestoredWhenNonConsumableAndFailsOtherwise() throws Exception {
        load(new String[] {"castle_skin", "gems_1000"}, new boolean[] {false, true});
        buy("castle_skin");
        buy("gems_1000");
        Native.calls.clear();

        // Buying an owned product again gives different results. The non-consumable answers
        // RESTORED with its order id, while the consumable answers FAILED with empty fields.
        GooglePlayBillingService.makePurchase("castle_skin");
        GooglePlayBillingService.makePurchase("gems_1000");
        idle();
        assertTrue(Native.calls.get(0).startsWith("onPurchaseResult " + RESTORED + " castle_skin GPA."));
        assertEquals("onPurchaseResult " + FAILED + " gems_1000    ", Native.calls.get(1));
    }

    @Test
    public void finalisingConsumesConsumablesAndAcknowledgesTheRest() throws Exception {
        load(new String[] {"gold_pile", "crown"}, new boolean[] {true, false});
        String gold = buy("gold_pile");
        String crown = buy("crown");

        // Finalising consumes the consumable and acknowledges the other, so the following
        // incomplete-purchase scan finds nothing and only reports that it finished.
        GooglePlayBillingService.finalisePurchase("gold_pile", gold);
        GooglePlayBillingService.finalisePurchase("crown", crown);
        idle();
        Native.calls.clear();
        GooglePlayBillingService.processIncompletePurchases();
        idle();
        assertEquals(List.of("onIncompletePurchasesProcessed"), Native.calls);

        Native.calls.clear();
        // Only "crown" is restored, now acknowledged, because the consumed "gold_pile" is no
        // longer owned; onPurchasesRestored closes the list.
        GooglePlayBillingService.restorePurchases();
        idle();
        assertEquals(Native.calls.toString(), 2, Native.calls.size());
        assertTrue(Native.calls.get(0).startsWith("onPurchaseResult " + RESTORED + " crown ") && Native.calls.get(0).contains("\"acknowledged\":true"));
        assertEquals("onPurchasesRestored", Native.calls.get(1));

        Native.calls.clear();
        // buy takes the first success call. If "gold_pile" were still owned the answer would be
        // FAILED, and that lookup would throw.
        buy("gold_pile"); // consumed, so it can be bought again
    }

    @Test
    public void incompleteConsumablesAreReportedAgain() throws Exception {
        load(new String[] {"potion"}, new boolean[] {true});
        String token = buy("potion");
        Native.calls.clear();

        // An unfinalised consumable is reported again as a success with its same token, before the
        // closing onIncompletePurchasesProcessed.
        GooglePlayBillingService.processIncompletePurchases();
        idle();
        // The first 25 characters are exactly "onPurchaseResult 0 potion": 16 + 1 + 1 + 1 + 6.
        assertEquals("onPurchaseResult " + SUCCESS + " potion", Native.calls.get(0).substring(0, 25));
        assertTrue(Native.calls.get(0).endsWith(token));
        assertEquals("onIncompletePurchasesProcessed", Native.calls.get(Native.calls.size() - 1));
    }
}
