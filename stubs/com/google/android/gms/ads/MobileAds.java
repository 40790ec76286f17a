// Stand-in for the old rewarded-video API of Google Mobile Ads (play-services-ads is not served and
// an ad service needs Google's servers; no ad service is rebuilt here). A plain player: loadAd
// reports the ad loaded, and show plays a blank ad to its end, calling opened, started, completed,
// rewarded and closed in that order. All callbacks are posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null");
        // Nothing to set up: the stand-in player needs no ad service.
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null");
        return new BlankRewardedVideoAd();
    }

    /** One ad slot: loads a blank video and plays it; callbacks wait while the slot is paused. */
    private static final class BlankRewardedVideoAd implements RewardedVideoAd {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Runnable> heldWhilePaused = new ArrayList<>();
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private boolean loading;
        private boolean paused;
        private boolean destroyed;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            if (destroyed || loading || loaded) return;
            loading = true;
            deliver(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    if (adUnitId == null || adUnitId.isEmpty() || request == null) {
                        if (listener != null) listener.onRewardedVideoAdFailedToLoad(1); // invalid request
                        return;
                    }
                    loaded = true;
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded && !destroyed;
        }

        @Override
        public void show() {
            if (!isLoaded()) return;
            // A shown video is used up; a new one has to be loaded.
            loaded = false;
            deliver(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoAdListener l = listener;
                    if (l == null) return;
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    // The blank video plays to its end.
                    l.onRewardedVideoCompleted();
                    l.onRewarded(new BlankReward());
                    l.onRewardedVideoAdClosed();
                }
            });
        }

        @Override
        public void pause(Context context) {
            paused = true;
        }

        @Override
        public void resume(Context context) {
            paused = false;
            List<Runnable> held = new ArrayList<>(heldWhilePaused);
            heldWhilePaused.clear();
            for (Runnable r : held) deliver(r);
        }

        @Override
        public void destroy(Context context) {
            destroyed = true;
            loaded = false;
            listener = null;
            heldWhilePaused.clear();
        }

        private void deliver(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;
                    if (paused) {
                        heldWhilePaused.add(callback);
                    } else {
                        callback.run();
                    }
                }
            });
        }
    }

    /** The reward a blank video grants. */
    private static final class BlankReward implements RewardItem {
        @Override
        public String toString() {
            return "RewardItem{coins, 1}";
        }
    }
}
