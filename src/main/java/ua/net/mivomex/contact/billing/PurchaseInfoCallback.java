/*
 * Receives pack details keyed by pack name, or null when fetching failed.
 */
package ua.net.mivomex.contact.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

public interface PurchaseInfoCallback {
    void onReceiveUpToDateInfo(Map<String, SkuDetails> detailsMap);
}
