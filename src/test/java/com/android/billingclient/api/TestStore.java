package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The tests' side of the stand-in store: only here can a purchase be put in it. */
public final class TestStore {
    /** Billing 2.x Purchase.PurchaseState.PENDING: ordered, not yet paid. */
    private static final int PENDING = 2;

    private TestStore() {
    }

    /** An empty, reachable store. */
    public static void reset() {
        BillingClient.heldPurchases.clear();
        BillingClient.reachable = true;
    }

    /** The buyer has paid for sku: the store holds a new unacknowledged purchase of it. */
    public static void holdPaid(String sku) {
        hold(sku, Purchase.PurchaseState.PURCHASED);
    }

    /** The buyer has ordered sku but not paid yet. */
    public static void holdPending(String sku) {
        hold(sku, PENDING);
    }

    public static void setReachable(boolean reachable) {
        BillingClient.reachable = reachable;
    }

    /** The products of the purchases the store still holds (not consumed). */
    public static List<String> heldSkus() {
        List<String> skus = new ArrayList<>();
        synchronized (BillingClient.heldPurchases) {
            for (Purchase purchase : BillingClient.heldPurchases) skus.add(purchase.getSku());
        }
        return skus;
    }

    private static void hold(String sku, int state) {
        BillingClient.heldPurchases.add(new Purchase(sku, "token-" + UUID.randomUUID(), state, false, ""));
    }
}
