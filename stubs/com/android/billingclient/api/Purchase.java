// Stand-in for Play Billing 2.x Purchase (billing 2.x not served): one purchase held by the
// stand-in store in BillingClient. Only test code placed in this package can make one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    /**
     * Only PURCHASED here; Play Billing also has PENDING and UNSPECIFIED_STATE.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    /** Answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final String developerPayload;
    private volatile boolean acknowledged;

    Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged, String developerPayload) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.developerPayload = developerPayload;
    }

    /**
     * Play Billing's Purchase never changes; here acknowledging flips this object, so
     * isAcknowledged then reads true.
     */
    void acknowledge() {
        acknowledged = true;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
