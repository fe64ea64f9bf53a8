/*
 * Hosts the game in one activity and passes its create, resume and pause events to AndroidSdk,
 * whose onCreate must come first because it stores the activity and builder.
 */
package com.alrelin.jewelsblock;

import android.app.Activity;
import android.os.Bundle;

import com.android.client.AndroidSdk;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty Builder leaves urlListener and rewardAdListener null until other code fills
        // them.
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume();
    }

    @Override
    protected void onPause() {
        AndroidSdk.onPause();
        super.onPause();
    }
}
