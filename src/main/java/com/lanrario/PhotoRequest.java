package com.lanrario;

/**
 * A photo to show: AirDeviceConnection PUTs the local file (photoType) when there is one, else the
 * bytes at the URL.
 */
public class PhotoRequest extends AirPlayRequest {

	private String photoUrl;
	private String photoType;

	public PhotoRequest(String photoUrl, String photoType) {
		super("PUT", "/photo", null);
		this.photoUrl = photoUrl;
		this.photoType = photoType;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPhotoType() {
		return photoType;
	}
}
