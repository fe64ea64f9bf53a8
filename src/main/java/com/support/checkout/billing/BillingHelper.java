/*
 * Wraps the billing service for in-app products. An inventory query loads the inapp and subs
 * purchases into a static owned map. A purchase starts the store screen and finishes in
 * handleActivityResult, and consume deletes a purchase from the service and from owned. Because
 * owned is static, every helper and isPurchased share it. Only one purchase can be pending per
 * helper, held in purchaseListener.
 */
package com.support.checkout.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.common.SdkLog;
import com.android.vending.billing.BillingService;
import com.support.checkout.Payment;

import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingHelper {
	/**
	 * Keyed by sku, so a later purchase of the same sku replaces the earlier one.
	 */
	private static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
	private final String billingKey;
	private boolean debug;
	/**
	 * Set by launchPurchaseFlow and cleared once its result is handled or the helper is disposed.
	 */
	private OnPurchaseFinishedListener purchaseListener;

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inv);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase info);
	}

	public static class BillingException extends Exception {
		public BillingException(String message) {
			super(message);
		}
	}

	public BillingHelper(Context context, String billingKey) {
		this.billingKey = billingKey;
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	private void log(String message) {
		if (debug)
			SdkLog.log("BillingHelper: " + message);
	}

	public static boolean isPurchased(String sku) {
		return owned.containsKey(sku);
	}

	public void startSetup(OnSetupFinishedListener listener) {
		int response = BillingService.isBillingSupported("inapp");
		// Response 0 means supported, and any other code yields a failing result; the listener is
		// called at once, on the caller's thread.
		listener.onSetupFinished(new BillingResult(response, response == 0 ? "OK" : "Billing unavailable"));
	}

	/**
	 * The query itself runs on the caller's thread; only the listener call is posted to the main
	 * looper. If a purchase fails to parse, it throws before owned is touched, so owned keeps its
	 * previous contents.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws BillingException {
		final Inventory inv = new Inventory();
		try {
			for (String type : new String[] { "inapp", "subs" })
				for (String data : BillingService.getPurchases(type)) {
					Purchase p = new Purchase(data);
					// subs is read after inapp, so a sku present in both ends up mapped to its
					// subs purchase.
					inv.purchases.put(p.sku, p);
				}
		} catch (JSONException e) {
			throw new BillingException(e.getMessage());
		}
		// Replaces owned with exactly what the service reports now.
		owned.clear();
		owned.putAll(inv.purchases);
		log("inventory: " + owned.keySet());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new BillingResult(0, "OK"), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, OnPurchaseFinishedListener listener, String payload) {
		// An owned sku is answered at once with response 7 and the stored purchase; no store
		// screen opens and any pending listener stays.
		if (owned.containsKey(sku)) {
			listener.onPurchaseFinished(new BillingResult(7, "Item already owned"), owned.get(sku));
			return;
		}
		purchaseListener = listener;
		// The result comes back through the activity's onActivityResult, which must pass it on to
		// handleActivityResult.
		activity.startActivityForResult(BillingService.getBuyIntent(sku, itemType), Payment.requestCode);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnPurchaseFinishedListener listener = purchaseListener;
		// A result with another request code, or one arriving when nothing is pending, is ignored.
		if (requestCode != Payment.requestCode || listener == null)
			return;
		// Cleared before reporting, so a repeated result cannot fire the same listener twice.
		purchaseListener = null;
		// Any resultCode other than RESULT_OK is reported as -1005 with a null purchase.
		BillingResult result = new BillingResult(-1005, "User cancelled");
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK) {
			try {
				// A missing RESPONSE_CODE defaults to 0 and counts as success; for example, code 0
				// with valid purchase data records the sku in owned.
				result = new BillingResult(data.getIntExtra("RESPONSE_CODE", 0), "Purchase");
				if (result.isSuccess()) {
					purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
					owned.put(purchase.sku, purchase);
				}
			} catch (Exception e) {
				// Any exception while reading or parsing the extras gives -1002, and the purchase
				// stays null when its parsing fails.
				result = new BillingResult(-1002, "Bad purchase data");
			}
		}
		listener.onPurchaseFinished(result, purchase);
	}

	public void consume(Purchase purchase) throws BillingException {
		// Response 0 means consumed; any other code throws and leaves owned unchanged.
		int response = BillingService.consumePurchase(purchase.token);
		log("consume " + purchase.sku + ": " + response);
		if (response != 0)
			throw new BillingException("Error consuming " + purchase.sku + ": " + response);
		owned.remove(purchase.sku);
	}

	public void disposeWhenFinished() {
		purchaseListener = null;
	}
}
