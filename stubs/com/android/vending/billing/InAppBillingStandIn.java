/*
 * Stand-in for the Play store's billing service, which does not run here. It answers as for a
 * user who bought nothing: no owned items, no catalogue of its own, and no buy intent, so nothing
 * can be bought. Only a test's own call to addOwnedItem makes an item owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final ArrayList<String> mOwnedItems = new ArrayList<>();

    /**
     * For tests: the item counts as owned from now on.
     */
    public void addOwnedItem(String sku) {
        mOwnedItems.add(sku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", RESULT_OK);
        // Unlike the real service, this gives no INAPP_PURCHASE_DATA_LIST or
        // INAPP_DATA_SIGNATURE_LIST.
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mOwnedItems));
        return purchases;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle details = new Bundle();
        details.putInt("RESPONSE_CODE", RESULT_OK);
        return details;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle buyIntent = new Bundle();
        buyIntent.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return buyIntent;
    }
}
