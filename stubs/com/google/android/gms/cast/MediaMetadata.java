package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Play services Cast (cast.MediaMetadata): type, texts and images of a media item. */
public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1, MEDIA_TYPE_MUSIC_TRACK = 3, MEDIA_TYPE_PHOTO = 4;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";
	public static final String KEY_ALBUM_TITLE = "com.google.android.gms.cast.metadata.ALBUM_TITLE";

	private final int mediaType;
	private final Map<String, String> strings = new HashMap<>();
	private final List<WebImage> images = new ArrayList<>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void putString(String key, String value) {
		strings.put(key, value);
	}

	public String getString(String key) {
		return strings.get(key);
	}

	public void addImage(WebImage image) {
		images.add(image);
	}

	public List<WebImage> getImages() {
		return images;
	}
}
