// Stand-in for Play Billing 2.x PurchasesUpdatedListener (billing 2.x not served): told the outcome
// of a purchase flow of the stand-in store.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
