package com.google.android.gms.common.images;

import android.net.Uri;

/** Stand-in for Google Play services (common.images.WebImage): an image at a URL. */
public class WebImage {
	public WebImage(Uri url) {
	}
}
