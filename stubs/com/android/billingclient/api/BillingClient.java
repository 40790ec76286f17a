// Stand-in for the Play Billing 2.x client (com.android.billingclient:billing 2.x is not served,
// and a real store needs Google Play on a phone). It is a store that answers unpaid: it connects
// at once, prices the products in its own small price list, takes no payment and consumes or
// acknowledges only purchases it holds. A purchase flow reports the purchases the store holds of
// the flow's product; while it holds none, the buyer backs out (USER_CANCELED).
//
// Test hooks, both package-private: the store's held purchases live in the static list
// BillingClient.heldPurchases, and the static flag BillingClient.reachable (true by default) says
// whether the store can be reached at all; while it is false, startConnection sets up no
// connection and answers BILLING_UNAVAILABLE. No public method adds a purchase or changes either;
// only test code placed in package com.android.billingclient.api under src/test/java can.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Response codes the store answers with. */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** The store's own price list for in-app products: product id to {price, original price}. */
    private static final Map<String, String[]> PRICE_LIST = new LinkedHashMap<>();

    static {
        PRICE_LIST.put("messages_small", new String[]{"$0.99", "$0.99", "1000 messages"});
        PRICE_LIST.put("messages_medium", new String[]{"$2.99", "$3.99", "5000 messages"});
    }

    /**
     * Purchases the store holds (all users of this process share one store). Package-private on
     * purpose: only tests in this package may put a purchase here.
     */
    static final List<Purchase> heldPurchases = Collections.synchronizedList(new ArrayList<Purchase>());

    /** Test hook (package-private): false while the store cannot be reached. */
    static volatile boolean reachable = true;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = reachable;
                stateListener.onBillingSetupFinished(connected ? new BillingResult(BillingResponseCode.OK, "")
                        : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Store not reachable"));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> result = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (heldPurchases) {
                result.addAll(heldPurchases);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), result);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result;
        final List<SkuDetails> details = new ArrayList<>();
        if (!connected) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else if (params.getSkuType() == null) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU type not set");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            if (SkuType.INAPP.equals(params.getSkuType()) && params.getSkusList() != null) {
                for (String sku : params.getSkusList()) {
                    String[] entry = PRICE_LIST.get(sku);
                    if (entry != null) {
                        details.add(new SkuDetails(sku, SkuType.INAPP, entry[0], entry[1], entry[2]));
                    }
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result,
                        result.getResponseCode() == BillingResponseCode.OK ? details : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        if (params == null || params.getSkuDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No SKU details given");
        }
        // The flow is shown, but this store takes no payment: it reports what it holds of the
        // product, and with nothing held the buyer backs out.
        final List<Purchase> owned = new ArrayList<>();
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getSku().equals(params.getSkuDetails().getSku())) owned.add(purchase);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owned.isEmpty()) {
                    listener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "No payment is taken"), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), owned);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = heldPurchase(token);
                if (purchase != null) {
                    heldPurchases.remove(purchase);
                }
                responseListener.onConsumeResponse(new BillingResult(answer(purchase), ""), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = heldPurchase(token);
                if (purchase != null) {
                    purchase.acknowledge();
                }
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(answer(purchase), ""));
            }
        });
    }

    /** The purchase the store holds under token, or null; none while the store is not connected. */
    private Purchase heldPurchase(String token) {
        if (connected) {
            synchronized (heldPurchases) {
                for (Purchase purchase : heldPurchases) {
                    if (purchase.getPurchaseToken().equals(token)) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    private int answer(Purchase heldPurchase) {
        if (!connected) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        return heldPurchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }
}
