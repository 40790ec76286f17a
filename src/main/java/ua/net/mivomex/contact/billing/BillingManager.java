/*
 * Wraps the Play Billing client to sell two in-app message packs and credit them to a message
 * counter in default shared preferences. One client is built lazily by whichever of
 * checkIfMessagesPurchased or updateMessagesPaymentInfo runs first, and each of them then connects
 * and reports to its callback on success, failure or disconnect. Owned purchases, whether found by
 * query or pushed to the purchase listener, go through updateMessagesPurchasedStatus, which
 * consumes each purchased pack and adds 1000 or 5000 to "Available messages" once consumption
 * succeeds. showBuyProposal uses the client and the SkuDetails fetched by
 * updateMessagesPaymentInfo, so it must follow one of those calls.
 */
package ua.net.mivomex.contact.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ua.net.mivomex.contact.R;

public class BillingManager {

    /**
     * Created on first use and reused afterwards; the listener given at build time receives the
     * results of purchase flows started by showBuyProposal.
     */
    private BillingClient mBillingClient;


    /**
     * Set by receiveUpToDateInfo when the store returns details for the matching product id.
     */
    private SkuDetails messagesDetailsMedium;
    private SkuDetails messagesDetailsSmall;

    private Context context;
    private SharedPreferences sharedPreferences;

    public static final String MESSAGES_SMALL_ORIGINAL_PRICE = "Messages small original price";
    public static final String MESSAGES_SMALL_CURRENT_PRICE = "Messages small current price";
    public static final String MESSAGES_MEDIUM_ORIGINAL_PRICE = "Messages medium original price";
    public static final String MESSAGES_MEDIUM_CURRENT_PRICE = "Messages medium current price";

    /**
     * Store product ids that purchases and details are matched against; the PackName constants are
     * the keys callers read from the details map.
     */
    private static final String MESSAGES_SMALL = "messages_small";
    public static final String MessagesSmallPackName = "Messages small pack";
    private static final String MESSAGES_MEDIUM = "messages_medium";
    public static final String MessagesMediumPackName = "Messages medium pack";

    public BillingManager(Context context) {
        this.context = context;
        // The same default preferences file holds the "Available messages" counter updated after
        // consumption.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void checkIfMessagesPurchased(final BillingCallback callback) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                    int responseCode = billingResult.getResponseCode();
                    // Only successful updates with at least one purchase are processed; cancelled
                    // or failed purchase flows change nothing.
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                        updateMessagesPurchasedStatus(purchases);
                    }
                }
            }).enablePendingPurchases().build();
        }

        // A connection is started on every call, and the check runs only after setup reports its
        // result.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Cached in-app purchases are read synchronously once connected; a null or
                    // empty list is handled in checkMessagesPurchases.
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    checkMessagesPurchases(result.getPurchasesList(), callback);
                } else {
                    // Failure and disconnect also end the check, so the caller can go on without
                    // purchase data.
                    callback.onPurchasedCheckFinish();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                callback.onPurchasedCheckFinish();
            }
        });
    }

    public void updateMessagesPaymentInfo(final PurchaseInfoCallback callback) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                        updateMessagesPurchasedStatus(purchases);
                    }
                }
            }).enablePendingPurchases().build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Details are queried only over a working connection; every failure reports
                    // null to the caller.
                    receiveUpToDateInfo(callback);
                } else {
                    callback.onReceiveUpToDateInfo(null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                callback.onReceiveUpToDateInfo(null);
            }
        });
    }

    /**
     * The Activity parameter shadows the context field, so both the purchase flow and the toast
     * use the caller's activity; a null sku means details were never fetched, and the user is told
     * about a connection problem instead.
     */
    public void showBuyProposal(Activity context, SkuDetails sku) {
        if (sku != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build();
            mBillingClient.launchBillingFlow(context, billingFlowParams);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.problem_connect), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both branches finish the check; purchases are processed only when the list is non-empty.
     */
    private void checkMessagesPurchases(List<Purchase> purchasesResult, BillingCallback callback) {
        if (purchasesResult != null && !purchasesResult.isEmpty()) {
            updateMessagesPurchasedStatus(purchasesResult);
            callback.onPurchasedCheckFinish();
        } else {
            callback.onPurchasedCheckFinish();
        }
    }

    /**
     * Only purchases in PURCHASED state with a known product id are credited, consumed,
     * acknowledged and announced with a toast; other states and unknown ids are skipped. Example:
     * a messages_medium purchase in PURCHASED state calls addPurchasedMessages(5000, ...), so a
     * stored count of 200 becomes 5200 once consumption succeeds.
     */
    private void updateMessagesPurchasedStatus(List<Purchase> purchases) {
        //Определяем, пакет какого размера покупался
        //По всем доступным покупкам
        for (int i = 0; i < purchases.size(); i++) {
            //Определяем код каждой покупки - их ид
            String sku = purchases.get(i).getSku();

            //Если код маленькой покупки, то проверяем наличие покупки с таким кодом
            if (TextUtils.equals(MESSAGES_SMALL, sku)) {
                Purchase purchase = purchases.get(i);
                int purchaseState = purchase.getPurchaseState();
                //Если покупка с таким кодом проходит, то выдаем соответствующий пакет
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    addPurchasedMessages(1000, purchase);
                    acknowledgeIfNeeded(purchase);
                    String text = context.getResources().getString(R.string.thousand_messages_added);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
                //Иначе, если покупается средний пакет, то проверяем наличие покупки с таким кодом
            } else if (TextUtils.equals(MESSAGES_MEDIUM, sku)) {
                Purchase purchase = purchases.get(i);
                int purchaseState = purchase.getPurchaseState();
                //Если покупка с таким кодом проходит, то выдаем соответствующий пакет
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    addPurchasedMessages(5000, purchase);
                    acknowledgeIfNeeded(purchase);
                    String text = context.getResources().getString(R.string.five_thousand_messages_added);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Already acknowledged purchases return early; the acknowledgement result is not inspected.
     */
    private void acknowledgeIfNeeded(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

            }
        });
    }

    private void receiveUpToDateInfo(final PurchaseInfoCallback callback) {
        // Both product ids are requested in one asynchronous call.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(MESSAGES_SMALL);
        skuList.add(MESSAGES_MEDIUM);
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // The map holds only the products the store returned, so a caller may get both
                    // entries, one or none; its keys are the pack-name constants, not the product
                    // ids.
                    Map<String, SkuDetails> map = new HashMap<>();
                    for (SkuDetails sku : skuDetailsList) {
                        String localSku = sku.getSku();
                        if (MESSAGES_SMALL.equals(localSku)) {
                            messagesDetailsSmall = sku;
                            map.put(MessagesSmallPackName, messagesDetailsSmall);
                        } else if (MESSAGES_MEDIUM.equals(localSku)) {
                            messagesDetailsMedium = sku;
                            map.put(MessagesMediumPackName, messagesDetailsMedium);
                        }
                    }
                    callback.onReceiveUpToDateInfo(map);
                } else {
                    callback.onReceiveUpToDateInfo(null);
                }
            }
        });
    }

    /**
     * Messages are credited only inside the consume response and only when it reports OK, so a
     * failed consumption adds nothing.
     */
    private void addPurchasedMessages(final int number, Purchase purchase) {
        String token = purchase.getPurchaseToken();
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).setDeveloperPayload(purchase.getDeveloperPayload()).build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The count is read inside the callback, so the increment starts from the
                    // stored value at that moment; a missing key counts as 0, so a first
                    // 1000-message pack stores 1000.
                    int originalMessages = sharedPreferences.getInt("Available messages", 0);
                    int newTotal = originalMessages + number;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("Available messages", newTotal);
                    editor.apply();
                }
            }
        });
    }
}
