/*
 * Reads the sku from productId and the token from purchaseToken, throwing JSONException if either
 * is missing.
 */
package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public final String sku;
	public final String token;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		sku = o.getString("productId");
		token = o.getString("purchaseToken");
	}
}
