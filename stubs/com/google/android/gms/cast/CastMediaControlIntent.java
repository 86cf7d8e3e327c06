package com.google.android.gms.cast;

import android.os.Bundle;
import android.support.v7.media.MediaRouter;

import java.util.Collections;

/**
 * Stand-in for Google Play services Cast (cast.CastMediaControlIntent): the media route category
 * of a receiver application. Asking for it is how the app starts looking for Cast devices, so the
 * stand-in's route provider then offers the present device to the media router for that category.
 */
public final class CastMediaControlIntent {
	public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

	public static String categoryForCast(String applicationId) {
		String category = CATEGORY_CAST + "/" + applicationId;
		CastDevice device = CastDevice.present();
		// The router stand-in keeps one router whatever the context.
		MediaRouter router = MediaRouter.getInstance(null);
		if (device == null)
			return category;
		for (MediaRouter.RouteInfo r : router.getRoutes())
			if (r.getId().equals(device.getDeviceId()))
				return category;
		Bundle extras = new Bundle();
		device.putInBundle(extras);
		router.addRoute(new MediaRouter.RouteInfo(device.getDeviceId(), device.getFriendlyName(), "com.google.android.gms",
				MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE, Collections.singletonList(category), extras));
		return category;
	}
}
