/*
 * Static entry point that holds the current activity weakly, the builder given at creation, and a
 * running flag that onCreate and onResume set and onPause clears. Ad requests are posted as
 * runnables to that activity's UI thread. URL fetches go to SdkCache with a CacheCallbackForwarder
 * as their callback.
 */
package com.android.client;

import android.app.Activity;

import com.android.common.SdkCache;

import java.lang.ref.WeakReference;

public class AndroidSdk {
    /**
     * Weak so that this static field does not keep a finished activity alive. Each onCreate
     * replaces it, so the most recently created activity wins.
     */
    static WeakReference<Activity> activityWeakReference;
    public static Builder builder;
    public static RewardAdListener rewardAdListener;
    private static boolean running;

    public static class Builder {
        public SdkCache.CacheCallback urlListener;
        public RewardAdListener rewardAdListener;
    }

    public static void onCreate(Activity activity, Builder builder) {
        activityWeakReference = new WeakReference<Activity>(activity);
        AndroidSdk.builder = builder;
        running = true;
    }

    public static void onPause() {
        running = false;
    }

    public static void onResume() {
        // Resuming turns running on only after some onCreate has stored a builder, so a resume
        // before any create leaves it false.
        running = builder != null;
    }

    static boolean isRunning() {
        return running;
    }

    public static void showRewardAd(String tag, int rewardId) {
        // Needs onCreate to have run first; the runnable executes on the activity's UI thread, not
        // the caller's.
        activityWeakReference.get().runOnUiThread(new FreeCoinAdTestRunnable(tag, rewardId));
    }

    public static void showNativeAd(String tag, int yPercent) {
        activityWeakReference.get().runOnUiThread(new NativeAdRunnable(tag, yPercent));
    }

    public static void cacheUrl(int requestCode, String url) {
        SdkCache.cacheUrl(requestCode, url, new CacheCallbackForwarder());
    }
}
