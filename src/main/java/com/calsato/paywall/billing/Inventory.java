/*
 * Keeps the billing service's purchases in a map keyed by SKU, which addPurchase fills and the
 * getters read.
 */
package com.calsato.paywall.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    /**
     * A later purchase of an SKU already held replaces the earlier one but keeps its place in the
     * order.
     */
    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
