/*
 * Connects the app's payment interface to a billing helper. Setup connects the helper, queries
 * owned items, reports readiness or an error to the listener, and consumes consumable items that
 * are still owned. A purchase looks up the product by its numeric id in the config, launches a
 * flow on the held activity, and turns the helper's result into a success, cancel or fail
 * callback. setUpBilling must run first, because it creates the helper, listener and config that
 * every other method reads.
 */
package com.support.checkout;

import android.app.Activity;
import android.content.Intent;

import com.android.common.SdkLog;
import com.support.checkout.billing.BillingHelper;
import com.support.checkout.billing.BillingResult;
import com.support.checkout.billing.Inventory;
import com.support.checkout.billing.Purchase;
import com.support.google.PaymentListener;
import com.support.google.SdkConfig;
import com.support.google.payment.PaymentSystem;

import java.lang.ref.WeakReference;

public class Payment implements PaymentSystem {
	PaymentListener paymentListener;
	SdkConfig.PaymentConfig productConfig;

	BillingHelper billingHelper;
	Inventory inventory;
	/**
	 * Held weakly so this object does not keep a finished activity alive; attachActivity replaces
	 * it after the activity is recreated, and launchPurchase fails if it has been cleared.
	 */
	WeakReference<Activity> activityRef;
	public static final int requestCode = 942215732;

	public Payment() {
	}

	@Override
	public void setUpBilling(Activity activity, SdkConfig.PaymentConfig c, PaymentListener l) {
		// Checked up front because every result path below reports to this listener.
		if (l == null)
			throw new RuntimeException("pay listener is empty");
		activityRef = new WeakReference<Activity>(activity);
		paymentListener = l;
		productConfig = c;

		// The application context is passed so the helper does not hold on to the activity.
		billingHelper = new BillingHelper(activity.getApplicationContext(), productConfig.billingKey);
		billingHelper.enableDebugLogging(SdkLog.debug());

		BillingHelper.OnSetupFinishedListener onIabSetupFinishedListener = new BillingHelper.OnSetupFinishedListener() {

			@Override
			public final void onSetupFinished(BillingResult result) {
				if (result.isSuccess())
					try {
						BillingHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new BillingHelper.QueryInventoryFinishedListener() {

							@Override
							public final void onQueryInventoryFinished(BillingResult result, Inventory inv) {
								inventory = inv;
								if (result.isSuccess()) {
									paymentListener.onPaymentSystemValid();
								} else {
									paymentListener.onPaymentSystemError(result.response,
											result.message);
								}
								// consume consumable products that are still owned
								for (SdkConfig.PaymentConfig.Product pi : productConfig.products.values()) {
									// Runs after the listener has been told the query outcome,
									// whether it succeeded or not; a failed consume is only
									// logged.
									if (pi.consumable && inv.hasPurchase(pi.sku)) {
										try {
											billingHelper.consume(inv.purchases.get(pi.sku));
										} catch (BillingHelper.BillingException e) {
											e.printStackTrace();
										}
									}
								}
							}
						};

						billingHelper.queryInventoryAsync(queryInventoryFinishedListener);
					} catch (BillingHelper.BillingException e) {
						// A thrown exception has no response code, so its hash code is passed as
						// the code.
						paymentListener.onPaymentSystemError(e.hashCode(),
								e.getMessage());
					}
				else
					paymentListener.onPaymentSystemError(result.response,
							result.message);
			}

		};
		billingHelper.startSetup(onIabSetupFinishedListener);
	}

	@Override
	public void attachActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public void verifyPurchase(int productId) {
		try {
			// Products are keyed by the decimal string of the id, so id 3 looks up "3"; an unknown
			// id yields null, and the resulting exception lands in the catch, which reports fail.
			SdkConfig.PaymentConfig.Product pi = productConfig.products.get(String
					.valueOf(productId));
			if (BillingHelper.isPurchased(pi.sku))
				paymentListener.onPaymentSuccess(productId);
			else
				paymentListener.onPaymentFail(productId);
		} catch (Exception e) {
			paymentListener.onPaymentFail(productId);
		}
	}

	@Override
	public void launchPurchase(final int productId) {
		try {
			final SdkConfig.PaymentConfig.Product pi = productConfig.products
					.get(String.valueOf(productId));
			final Activity activity = activityRef.get();
			if (activity == null)
				throw new RuntimeException("activity is null");
			SdkLog.log("Payment#checkout launch... " + productId);

			BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {

				@Override
				public final void onPurchaseFinished(BillingResult result, Purchase info) {
					if (result.isSuccess()) {
						try {
							// A consumable is consumed before success is reported; if consuming
							// throws, it is logged and success is still reported.
							if (pi.consumable)
								billingHelper.consume(info);
						} catch (BillingHelper.BillingException e1) {
							e1.printStackTrace();
						}
						paymentListener.onPaymentSuccess(productId);
					} else {
						// -1005: the user cancelled the purchase
						if (result.response == -1005) {
							paymentListener.onPaymentCanceled(productId);
						} else if (!pi.consumable) {
							// For a non-consumable, response 7 counts as success and any other
							// failure counts as fail.
							if (result.response == 7)
								paymentListener.onPaymentSuccess(productId);
							else
								paymentListener.onPaymentFail(productId);
						} else {
							// For a consumable, response 7 leads to a consume attempt, and fail is
							// still reported.
							if (result.response == 7)
								try {
									billingHelper.consume(info);
								} catch (BillingHelper.BillingException e) {
									e.printStackTrace();
								}
							paymentListener.onPaymentFail(productId);
						}
					}
				}
				
			};
			// Consumables use the "inapp" flow and every other product uses "subs", so a
			// non-consumable is bought as a subscription.
			if (pi.consumable)
				billingHelper.launchPurchaseFlow(activity,
						pi.sku, "inapp", purchaseFinishedListener, "");
			else
				billingHelper.launchPurchaseFlow(activity,
						pi.sku, "subs", purchaseFinishedListener, "");
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.log("Payment#checkout error: " + e.getMessage()
					+ " \nbill: " + productId);
			// Guards the case where launchPurchase runs before setUpBilling, when the config is
			// also null and the lookup has already thrown into this catch.
			if (paymentListener != null)
				paymentListener.onPaymentFail(productId);
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		// Passes activity results to the helper so it can finish the purchase flow it started.
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void dispose() {
		try {
			// Errors while disposing are only logged.
			billingHelper.disposeWhenFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
