/*
 * Lets the user raise a stored message allowance in two ways: by watching a rewarded video ad,
 * which adds five to the "Available messages" preference, or by buying a pack through
 * BillingManager. The ad instance is loaded in onCreate, is paused, resumed and destroyed along
 * with the activity, and is reloaded after each close. The pack buttons get click handlers only
 * once the billing callback supplies entries whose keys match the pack names.
 */
package ua.net.mivomex.contact;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

import ua.net.mivomex.contact.billing.BillingManager;
import ua.net.mivomex.contact.billing.PurchaseInfoCallback;

public class BuyMessagesActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set when a reward is granted and cleared once the confirming toast is shown, so the toast
     * appears after the ad closes rather than over it.
     */
    private boolean displayEarned = false;

    private SharedPreferences sharedPreferences;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_messages);

        // Zero animation resources turn off the enter transition; onBackPressed does the same on
        // exit.
        overridePendingTransition(0, 0);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is registered before the first load so the load, reward and close callbacks
        // reach this activity.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        ImageButton buyDialogButton = (ImageButton) findViewById(R.id.buy5Button);
        buyDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before loading finishes, or after a failed load, only shows a toast.
                // onRewardedVideoAdFailedToLoad does not retry, so the next request happens only
                // after an ad is closed or the activity is created again.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    String text = getResources().getString(R.string.video_not_ready);
                    Toast.makeText(BuyMessagesActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        billingManager = new BillingManager(this);
        billingManager.updateMessagesPaymentInfo(new PurchaseInfoCallback() {
            @Override
            public void onReceiveUpToDateInfo(final Map<String, SkuDetails> messagesPackages) {
                // A null or empty map is treated as a connection problem, and both pack buttons
                // are left without click handlers.
                if (messagesPackages == null || messagesPackages.isEmpty()) {
                    String text = getResources().getString(R.string.problem_connect);
                    Toast.makeText(BuyMessagesActivity.this, text, Toast.LENGTH_LONG).show();
                    return;
                }
                // Keys are matched exactly and any other key is ignored. The entry is final so
                // each listener keeps its own SkuDetails to pass to showBuyProposal.
                for (final Map.Entry<String, SkuDetails> entry : messagesPackages.entrySet()) {
                    if (entry.getKey().equals("Messages small pack")) {
                        Button smallPackButton = (Button) findViewById(R.id.buySmallPackButton);
                        smallPackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                billingManager.showBuyProposal(BuyMessagesActivity.this, entry.getValue());
                            }
                        });
                    } else if (entry.getKey().equals("Messages medium pack")) {
                        Button mediumPackButton = (Button) findViewById(R.id.buyMediumPackButton);
                        mediumPackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                billingManager.showBuyProposal(BuyMessagesActivity.this, entry.getValue());
                            }
                        });
                    }
                }
            }
        });

        addBackButtonHandler();
    }

    @Override
    public void onResume() {
        // The ad is told about the activity's lifecycle so it can pause and resume with the
        // screen.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad instance before the activity goes away.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void addBackButtonHandler() {
        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onBackPressed makes the on-screen button act like the system
                // back key, including the disabled exit animation.
                onBackPressed();
            }
        });
    }

    private void loadRewardedVideoAd() {
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedVideoAd.loadAd(adUnitId, adRequest);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        displayEarned = true;
        // Read-modify-write of the counter. A missing key counts as 0, so a first reward stores 5,
        // and a stored 3 becomes 8. apply updates the in-memory value at once and writes to disk
        // in the background.
        int availableMessages = sharedPreferences.getInt("Available messages", 0);
        availableMessages += 5;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Available messages", availableMessages);
        editor.apply();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (displayEarned) {
            Toast.makeText(this, getResources().getString(R.string.five_messages_added), Toast.LENGTH_SHORT).show();
            displayEarned = false;
        }

        // A shown ad is not reused, so a new one is requested for the next click.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
