// Stand-in for Play Billing 2.x ConsumeResponseListener (billing 2.x not served): gets the
// outcome of consuming a purchase in the stand-in store, with the purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
