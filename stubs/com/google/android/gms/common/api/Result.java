package com.google.android.gms.common.api;

/** Stand-in for Google Play services (common.api.Result): the outcome of an asynchronous call. */
public interface Result {
	Status getStatus();
}
