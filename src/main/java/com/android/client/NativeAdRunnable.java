/*
 * While the SDK is running, shows a full-width button labelled "native ad" on the activity's decor
 * view, SdkEnv.fixDp(170) tall, replacing any earlier view with the same tag.
 */
package com.android.client;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.common.SdkEnv;

final class NativeAdRunnable implements Runnable {
    final String tag;
    final int yPercent;

    NativeAdRunnable(final String tag, final int yPercent) {
        this.tag = tag;
        this.yPercent = yPercent;
    }

    @Override
    public void run() {
        if (AndroidSdk.isRunning()) {
            Button v = new Button(AndroidSdk.activityWeakReference.get());
            v.setText("native ad");
            FrameLayout decorView = (FrameLayout) AndroidSdk.activityWeakReference.get().getWindow().getDecorView();
            // The lookup by tag keeps at most one view per tag across repeated runs.
            View native_scroll = decorView.findViewWithTag("native_scroll_" + tag);
            if (native_scroll != null) {
                decorView.removeView(native_scroll);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SdkEnv.fixDp(170));
            // The top margin is yPercent of screenHeight, truncated: yPercent 25 on a 2000-pixel
            // screen gives 500.
            lp.topMargin = (int) (yPercent * (SdkEnv.env().screenHeight / 100.0f));
            v.setTag("native_scroll_" + tag);
            decorView.addView(v, lp);
        }
    }

}
