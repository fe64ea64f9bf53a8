/*
 * Payment settings: a billing key and products keyed by id string, each with a sku and a
 * consumable flag.
 */
package com.support.google;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
	public static class PaymentConfig {
		public String billingKey;
		public Map<String, Product> products = new HashMap<String, Product>();

		public static class Product {
			public String sku;
			public boolean consumable;
		}
	}
}
