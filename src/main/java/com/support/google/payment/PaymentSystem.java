/*
 * Contract for a payment backend: set up billing with a config and listener, verify or launch
 * purchases by product id, pass activity results back, and dispose; attachActivity moves it to
 * another activity.
 */
package com.support.google.payment;

import android.app.Activity;
import android.content.Intent;

import com.support.google.PaymentListener;
import com.support.google.SdkConfig;

public interface PaymentSystem {
	void setUpBilling(Activity activity, SdkConfig.PaymentConfig c, PaymentListener l);

	void attachActivity(Activity activity);

	void verifyPurchase(int productId);

	void launchPurchase(int productId);

	void handleActivityResult(int requestCode, int resultCode, Intent data);

	void dispose();
}
