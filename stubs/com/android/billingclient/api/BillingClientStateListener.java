// Stand-in for Play Billing 2.x BillingClientStateListener (billing 2.x not served): told when the
// stand-in store's connection is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
