package com.lanrario;

/**
 * A response code of the store (0 is success; PurchaseHelper knows the others) and its message.
 */
public class BillingResult {

	private int response;
	private String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Turns the result into the "verification failed" failure (-1003).
	 */
	public void invalidate() {
		response = -1003;
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (" + response + ")";
	}
}
