package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

/** Stand-in for Google Play services Cast (cast.MediaMetadata): texts and images of a media item, which the device stand-in does not show. */
public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1, MEDIA_TYPE_MUSIC_TRACK = 3, MEDIA_TYPE_PHOTO = 4;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";
	public static final String KEY_ALBUM_TITLE = "com.google.android.gms.cast.metadata.ALBUM_TITLE";

	public MediaMetadata(int mediaType) {
	}

	public void putString(String key, String value) {
	}

	public void addImage(WebImage image) {
	}
}
