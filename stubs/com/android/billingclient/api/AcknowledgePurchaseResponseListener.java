// Stand-in for Play Billing 2.x AcknowledgePurchaseResponseListener (billing 2.x not served): gets
// the outcome of acknowledging a purchase in the stand-in store.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
