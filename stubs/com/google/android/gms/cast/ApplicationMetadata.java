package com.google.android.gms.cast;

/** Stand-in for Google Play services Cast (cast.ApplicationMetadata): the receiver application that runs. */
public class ApplicationMetadata {
	private final String applicationId;

	ApplicationMetadata(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}
}
