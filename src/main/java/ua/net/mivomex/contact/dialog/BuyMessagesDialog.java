/*
 * Shows a messages dialog whose Cancel button dismisses it. The constructor asks
 * BillingManager.updateMessagesPaymentInfo for up-to-date SKU details and wires the get-messages
 * button only inside that callback, so the button gets no listener from here until the callback
 * runs. A press with a non-empty map closes the dialog and starts BuyMessagesActivity with the
 * original and current prices of the small and medium packs as string extras. A null or empty map
 * shows a connection-problem toast instead. The dialog is shown at once, without waiting for the
 * billing callback.
 */
package ua.net.mivomex.contact.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

import ua.net.mivomex.contact.BuyMessagesActivity;
import ua.net.mivomex.contact.R;
import ua.net.mivomex.contact.billing.BillingManager;
import ua.net.mivomex.contact.billing.PurchaseInfoCallback;

public class BuyMessagesDialog {

    /**
     * Kept as a field so the billing callback can reach the inflated view after the constructor
     * has returned.
     */
    private View dialogView;

    public BuyMessagesDialog(final Activity activity, BillingManager billingManager) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        String title = activity.getResources().getString(R.string.messages);
        builder.setTitle(title);

        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.buy_messages_dialog, null);
        builder.setView(dialogView);

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        billingManager.updateMessagesPaymentInfo(new PurchaseInfoCallback() {

            @Override
            public void onReceiveUpToDateInfo(final Map<String, SkuDetails> messagesSkuDetails) {

                Button getMessagesButton = dialogView.findViewById(R.id.getMessagesButton);
                getMessagesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The map is checked on each press, not when the callback arrives, so a
                        // null or empty result still leaves the button active but only ever shows
                        // the toast.
                        if (messagesSkuDetails != null && !messagesSkuDetails.isEmpty()){

                            dialog.dismiss();

                            // Create and start the new activity to buy messages.

                            Intent intent = new Intent(activity, BuyMessagesActivity.class);

                            // Keys are matched by exact string and other keys are skipped. If a
                            // pack is missing from the map, its two extras are simply absent from
                            // the intent.
                            for (Map.Entry<String, SkuDetails> entry : messagesSkuDetails.entrySet()) {
                                if (entry.getKey().equals("Messages small pack")){

                                    intent.putExtra("Messages small original price", entry.getValue().getOriginalPrice());
                                    intent.putExtra("Messages small current price", entry.getValue().getPrice());

                                } else if (entry.getKey().equals("Messages medium pack")){

                                    intent.putExtra("Messages medium original price", entry.getValue().getOriginalPrice());
                                    intent.putExtra("Messages medium current price", entry.getValue().getPrice());
                                }
                            }

                            activity.startActivity(intent);

                        } else {

                            // No price details available.

                            String errorGetPrice = activity.getResources().getString(R.string.problem_connect);
                            Toast.makeText(activity, errorGetPrice, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        dialog.show();
    }
}
