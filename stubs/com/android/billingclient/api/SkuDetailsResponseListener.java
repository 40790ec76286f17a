// Stand-in for Play Billing 2.x SkuDetailsResponseListener (billing 2.x not served): gets the
// stand-in store's product details.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
