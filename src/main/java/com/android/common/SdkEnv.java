/*
 * Screen-size and density helpers read from the system display metrics, plus a helper that shows a
 * view in a cancelable dialog filling the screen.
 */
package com.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class SdkEnv {
    private static final SdkEnv ENV = new SdkEnv();
    /**
     * Read once, when the single ENV instance is built at class load.
     */
    public final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static SdkEnv env() {
        return ENV;
    }

    public static int fixDp(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static AlertDialog showDialog(Activity activity, View view) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(true).create();
        dialog.show();
        // Sized after show(), so the full-screen layout applies to the window that is already
        // shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
