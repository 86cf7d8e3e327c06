/*
 * Declares lookups that turn a key into a path string for audio, video, images, album art,
 * thumbnails, a default icon and two stored locations. Each lookup takes an Android Context with
 * the key.
 */
package com.lanrario;

import android.content.Context;

public interface StringResolver {
	public String resolveAudioPath(Context ctx, String key);
	public String resolveVideoPath(Context ctx, String key);
	public String resolveImagePath(Context ctx, String key);
	public String resolveAlbumArtPath(Context ctx, String key);
	public String resolveImageThumbnailPath(Context ctx, String key);
	public String resolveVideoThumbnailPath(Context ctx, String key);
	public String resolveDefaultIconPath(Context ctx, String key);
	public String resolveStoredPath(Context ctx, String key);
	public String resolveStoredPathSecondary(Context ctx, String key);
}
