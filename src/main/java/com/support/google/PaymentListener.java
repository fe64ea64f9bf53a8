/*
 * Callbacks reporting whether billing works and how a numbered product's purchase ended.
 */
package com.support.google;

public interface PaymentListener {
	void onPaymentSystemValid();

	void onPaymentSystemError(int code, String message);

	void onPaymentSuccess(int productId);

	void onPaymentFail(int productId);

	void onPaymentCanceled(int productId);
}
