// Stand-in for Google Play in-app billing and its IabHelper library: a store that lists each SKU whose
// last segment is a price in cents, answers at once and, unless a test sets it paid, answers unpaid.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper
{
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final int IABHELPER_USER_CANCELLED = -1005;
    static final int ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    /** Unpaid by default; only tests set it. */
    public static boolean paid = false;
    /** Bought and not yet consumed, by SKU; kept across activities, as the store keeps them. */
    static final Map<String, Purchase> owned = new HashMap<>();

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    public static class IabAsyncInProgressException extends Exception {}

    /**
     * Ignores both arguments, unlike the library's IabHelper, which keeps the context and uses the
     * key to check purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {}

    public void enableDebugLogging(boolean enable) {}

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        // Reports success at once on the caller's thread, whereas the library binds to the Play
        // billing service and reports once connected.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    static String priceOf(String sku)
    {
        String cents = sku.substring(sku.lastIndexOf('.') + 1);
        if (!cents.matches("\\d+")) return null;
        int c = Integer.parseInt(cents);
        return String.format("$%d.%02d", c / 100, c % 100);
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus) throws IabException
    {
        Inventory inv = new Inventory();
        for (String sku : itemSkus) {
            String price = priceOf(sku);
            if (price != null) inv.skuDetails.put(sku, new SkuDetails(price));
            Purchase purchase = owned.get(sku);
            if (purchase != null) inv.purchases.put(sku, purchase);
        }
        return inv;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
        try {
            listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                    queryInventory(querySkuDetails, itemSkus, subsSkus));
        } catch (IabException e) {
            listener.onQueryInventoryFinished(new IabResult(6, e.toString()), null);
        }
    }

    /**
     * Answers at once without any store screen; the library launches the Play purchase screen and
     * calls the listener only from handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
    {
        if (priceOf(sku) == null) {
            listener.onIabPurchaseFinished(new IabResult(ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
        } else if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}";
            Purchase purchase = new Purchase(sku, json, "");
            owned.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
        if (owned.remove(purchase.getSku(), purchase)) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        }
    }
}
