package com.google.android.gms.common.api;

/** Stand-in for Google Play services (common.api.Status): whether a call succeeded. */
public final class Status implements Result {
	public static final Status SUCCESS = new Status(true), FAILURE = new Status(false);
	private final boolean success;

	private Status(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
