/*
 * Builds the settings screen: it shows the app version and wires buttons for the default-page
 * screen, the about screen, a share chooser and the message purchase screen. onCreateView must
 * inflate the layout before the helpers run, because each helper looks up its views in
 * fragmentView. The BaseFragment overrides tie this fragment to the options navigation entry and
 * make the main navigation button open help. The purchase button goes through BillingManager,
 * whose callback turns the returned product details into price extras for BuyMessagesActivity.
 */
package ua.net.mivomex.contact;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

import ua.net.mivomex.contact.billing.BillingManager;
import ua.net.mivomex.contact.billing.PurchaseInfoCallback;

public class SettingsFragment extends BaseFragment {

    private View fragmentView;
    private BillingManager billingManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the helper methods and the billing callback look up views
        // through it.
        fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);

        setVersion();

        // A new BillingManager is made each time the view is created. The purchase button uses it
        // only when clicked.
        this.billingManager = new BillingManager(getActivity());

        addGetMessagesButtonHandler();
        addActivityButtonHandler(R.id.defaultPageButton, DefaultPageActivity.class);
        addShareButtonHandler();
        addActivityButtonHandler(R.id.aboutUsButton, AboutUsActivity.class);

        return fragmentView;
    }

    @Override
    public int getNavigationId() {
        return MainActivity.OPTIONS_FRAGMENT_ID;
    }

    @Override
    public int getNavigationMainButtonIcon() {
        return R.drawable.ic_nav_help;
    }

    @Override
    public void handleMainButtonClick() {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        startActivity(intent);
    }

    private void setVersion() {
        if (getActivity() == null) {
            return;
        }
        try {
            // Flags 0 asks for basic package info, which includes versionName.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            TextView versionTextView = (TextView) fragmentView.findViewById(R.id.versionTextView);
            // Appends the version to the label text from the layout. On any failure, the error is
            // logged and the label keeps its layout text.
            versionTextView.setText(versionTextView.getText() + " " + version);
        } catch (Exception e) {
            Log.e("package info problem", "Could not get version in settings");
        }
    }

    private void addGetMessagesButtonHandler() {
        Button giveMessageButton = (Button) fragmentView.findViewById(R.id.getMessagesButton);
        giveMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAvailablePurchaseInfoAndOpenPage();
            }
        });
    }

    private void addActivityButtonHandler(int buttonId, final Class<? extends AppCompatActivity> activityClass) {
        Button button = (Button) fragmentView.findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activityClass);
                startActivity(intent);
            }
        });
    }

    private void addShareButtonHandler() {
        Button button = (Button) fragmentView.findViewById(R.id.shareButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareSubject = getResources().getString(R.string.share_title);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                // The shared text is a store link built from this app's package name.
                String shareBody =  "https://play.google.com/store/apps/details?id=" + v.getContext().getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                String shareVia = getResources().getString(R.string.share_via);
                startActivity(Intent.createChooser(sharingIntent, shareVia));
            }
        });
    }

    private void getAvailablePurchaseInfoAndOpenPage() {
        billingManager.updateMessagesPaymentInfo(new PurchaseInfoCallback() {
            @Override
            public void onReceiveUpToDateInfo(Map<String, SkuDetails> skuDetailsMap) {
                // The answer may arrive after the fragment has been detached; in that case nothing
                // is shown.
                if (getActivity() == null) return;
                // A null or empty map is treated as a connection problem, and the purchase screen
                // is not opened.
                if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
                    Toast.makeText(
                            getActivity(),
                            fragmentView.getResources().getString(R.string.problem_connect),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), BuyMessagesActivity.class);
                // Only two product keys are used, each giving an original-price and a
                // current-price extra. Other entries are ignored, and a missing key leaves its
                // extras out of the intent.
                for (Map.Entry<String, SkuDetails> pair : skuDetailsMap.entrySet()) {
                    if (pair.getKey().equals("Messages small pack")) {
                        intent.putExtra("Messages small original price", pair.getValue().getOriginalPrice());
                        intent.putExtra("Messages small current price", pair.getValue().getPrice());
                    } else if (pair.getKey().equals("Messages medium pack")) {
                        intent.putExtra("Messages medium original price", pair.getValue().getOriginalPrice());
                        intent.putExtra("Messages medium current price", pair.getValue().getPrice());
                    }
                }

                startActivity(intent);
            }
        });
    }
}
