/*
 * Builds a full-screen dark panel with a close button at the top right and a centred label
 * carrying the tag, shows it through SdkEnv.showDialog, then calls AndroidSdk.onPause. Pressing
 * close reports onVideoAdClosed and cancels the dialog. The cancel handler then reports a granted
 * reward for rewardId. Both listeners are optional and are skipped when null.
 */
package com.android.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.SdkEnv;

final class FreeCoinAdTestRunnable implements Runnable {
    /**
     * Shown in the label after the "Free Coin AD Test: " prefix.
     */
    final String tag;
    /**
     * Passed unchanged to onReceiveReward when the dialog is cancelled.
     */
    final int rewardId;

    FreeCoinAdTestRunnable(final String tag, final int rewardId) {
        this.tag = tag;
        this.rewardId = rewardId;
    }

    @Override
    public void run() {
        try {
            // Every view and the dialog use whatever activity the weak reference holds now. An
            // exception while building is printed, and the run ends without pausing the SDK.
            RelativeLayout freeLayout = new RelativeLayout(AndroidSdk.activityWeakReference.get());
            freeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            freeLayout.setBackgroundColor(Color.parseColor("#2E1310"));
            // ****************close*****************///
            RelativeLayout.LayoutParams layoutParamsbuttonclose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the button to the right edge, 20 pixels in from the right and the top.
            layoutParamsbuttonclose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsbuttonclose.rightMargin = 20;
            layoutParamsbuttonclose.topMargin = 20;
            Button buttonclose = new Button(AndroidSdk.activityWeakReference.get());
            buttonclose.setLayoutParams(layoutParamsbuttonclose);
            buttonclose.setTextSize(18);
            buttonclose.setGravity(Gravity.CENTER);
            buttonclose.setText("close");
            buttonclose.setTextColor(Color.WHITE);
            freeLayout.addView(buttonclose);
            // ****************close*****************///
            // ***************text******************///
            RelativeLayout.LayoutParams layoutParamsButtontext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsButtontext.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParamsButtontext.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView buttontext = new TextView(AndroidSdk.activityWeakReference.get());
            buttontext.setLayoutParams(layoutParamsButtontext);
            buttontext.setTextSize(18);
            buttontext.setText("Free Coin AD Test: " + tag);
            buttontext.setTextColor(Color.WHITE);
            freeLayout.addView(buttontext);
            // ***************/text******************///
            final AlertDialog dialog = SdkEnv.showDialog(AndroidSdk.activityWeakReference.get(), freeLayout);

            // **************close***************///
            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the close through the builder's listener before cancelling, so this
                    // event comes ahead of the reward callback that the cancel triggers.
                    if (null != AndroidSdk.builder.rewardAdListener) {
                        AndroidSdk.builder.rewardAdListener.onVideoAdClosed();
                    }
                    dialog.cancel();
                }
            });
            // **************/close***************///
            // **************FreeCoin***************///
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Reads the listener from AndroidSdk itself, not from the builder. Any cancel
                    // of the dialog grants the reward with true and the stored rewardId.
                    if (null != AndroidSdk.rewardAdListener) {
                        AndroidSdk.rewardAdListener.onReceiveReward(true, rewardId);
                    }
                }
            });
            // **************/FreeCoin***************///
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Reached only once the dialog was built and shown. A failure here is printed and
            // otherwise ignored.
            AndroidSdk.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
