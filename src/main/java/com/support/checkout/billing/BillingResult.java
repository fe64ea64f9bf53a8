/*
 * Pairs a numeric billing response with a message; only response 0 counts as success.
 */
package com.support.checkout.billing;

public class BillingResult {
	public int response;
	public String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}
}
