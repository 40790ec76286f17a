/*
 * Signals that the purchase check has ended, whether or not it succeeded.
 */
package ua.net.mivomex.contact.billing;

public interface BillingCallback {
    void onPurchasedCheckFinish();
}
