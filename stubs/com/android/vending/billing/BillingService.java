/*
 * Stand-in for the store's billing service, which is not part of this project. It answers unpaid:
 * it owns nothing until a test's own call to purchase() records a purchase, as the store's
 * purchase screen would on a paid purchase.
 */
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingService {
	private static final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

	public static int isBillingSupported(String type) {
		return 0;
	}

	public static synchronized List<String> getPurchases(String type) {
		List<String> data = new ArrayList<String>();
		for (String[] purchase : purchases.values())
			if (purchase[0].equals(type))
				data.add(purchase[1]);
		return data;
	}

	public static Intent getBuyIntent(String sku, String type) {
		return new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("type", type);
	}

	public static synchronized int consumePurchase(String token) {
		return purchases.remove(token) == null ? 8 : 0;
	}

	public static synchronized String purchase(String sku, String type) throws JSONException {
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("productId", sku).put("purchaseToken", token).toString();
		purchases.put(token, new String[] { type, data });
		return data;
	}
}
