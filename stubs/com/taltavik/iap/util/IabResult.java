package com.taltavik.iap.util;

/**
 * Stand-in for the billing client's IabResult (see IabHelper): a response code and its message.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
