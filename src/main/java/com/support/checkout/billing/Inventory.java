/*
 * Purchases found by an inventory query, keyed by sku, with a membership check.
 */
package com.support.checkout.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	public Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
