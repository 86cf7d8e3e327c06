/*
 * Turns string keys, mostly MediaStore row ids, into file paths for audio, video, images and their
 * thumbnails, as the StringResolver interface requires. Media paths come from single-row
 * MediaStore queries. Image thumbnail paths are cached in thumbnailPaths, filled in bulk on the
 * first lookup and per image afterwards, and mini thumbnails are generated when none exist. Video
 * thumbnails and the default icon are written as PNG files into the app's files directory under
 * the key's name, after isInFilesDir checks that the name stays directly inside it. Album art
 * needs a MediaStoreLoader set through setFallbackLookup.
 */
package com.lanrario;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.belmenix.simpleupnpplayer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MediaThumbnailResolver implements StringResolver {
	/**
	 * Maps an image id to its thumbnail file path; nothing here ever removes entries.
	 */
	private HashMap<Long, String> thumbnailPaths = new HashMap<Long, String>();
	private MediaStoreLoader thumbnailLookup;

	@Override
	public String resolveAudioPath(Context context, String s) {
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA };

		// Make the query.
		Cursor cur = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media._ID + "=?", new String[] { s }, null);
		// Stays null when no row matches the id.
		String path = null;
		int dataColumn = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		if (cur.moveToFirst() && !cur.isAfterLast()) {
			path = cur.getString(dataColumn);
		}
		cur.close();
		return path;
	}

	@Override
	public String resolveVideoPath(Context context, String s) {
		String[] projection = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA };

		// Make the query.
		Cursor cur = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media._ID + "=?", new String[] { s }, null);
		String path = null;
		int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		if (cur.moveToFirst() && !cur.isAfterLast()) {
			path = cur.getString(dataColumn);
		}
		cur.close();
		return path;
	}

	@Override
	public String resolveImagePath(Context context, String s) {
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };

		// Make the query.
		Cursor cur = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media._ID + "=?", new String[] { s }, null);
		String path = null;
		int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
		if (cur.moveToFirst() && !cur.isAfterLast()) {
			path = cur.getString(dataColumn);
		}
		cur.close();
		return path;
	}

	@Override
	public String resolveAlbumArtPath(Context context, String s) {
		// Until setFallbackLookup is called there is no album art source, and every call gives
		// null.
		if (thumbnailLookup == null)
			return null;

		// s must be a decimal number; otherwise Long.parseLong throws NumberFormatException.
		return thumbnailLookup.getAlbumArtPath(Long.parseLong(s));
	}

	@Override
	public String resolveImageThumbnailPath(Context context, String s) {
		return findImageThumbnailPath(context, Long.parseLong(s));
	}

	public void setFallbackLookup(MediaStoreLoader l) {
		thumbnailLookup = l;
	}

	public String findImageThumbnailPath(Context context, Long imageId) {
		// On the first call the cache is empty, so the else branch loads every thumbnail row at
		// once. After that, only the rows for this image are queried and merged in. Both branches
		// store each row's DATA under its IMAGE_ID, so an image with several thumbnail kinds keeps
		// whichever row came last.
		if (thumbnailPaths.get(imageId) != null || thumbnailPaths.size() > 0) {
			String[] p2 = new String[] {
					MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.DATA,
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.KIND };
			Cursor c2 = context.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, p2,
					MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
					new String[] { "" + imageId }, null);
			int dataColumn2 = c2
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			int idColumn2 = c2
					.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);

			c2.moveToFirst();
			while (!c2.isAfterLast()) {
				String data = c2.getString(dataColumn2);
				Long id = c2.getLong(idColumn2);

				if (data != null)
					thumbnailPaths.put(id, data);

				c2.moveToNext();
			}
			c2.close();
		} else {
			String[] p2 = new String[] {
					MediaStore.Images.Thumbnails._ID,
					MediaStore.Images.Thumbnails.DATA,
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.KIND };
			Cursor c2 = context.getContentResolver().query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, p2,
					null, null, null);
			int dataColumn2 = c2
					.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			int idColumn2 = c2
					.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);

			c2.moveToFirst();
			while (!c2.isAfterLast()) {
				String data = c2.getString(dataColumn2);
				Long id = c2.getLong(idColumn2);

				if (data != null)
					thumbnailPaths.put(id, data);

				c2.moveToNext();
			}
			c2.close();
		}
		String thumbnailPath = thumbnailPaths.get(imageId);

		// If the image is still not cached, a mini thumbnail is queried. If none exists, one is
		// generated and the mini thumbnail is queried once more.
		if (thumbnailPath == null) {
			Cursor c2 = MediaStore.Images.Thumbnails.queryMiniThumbnail(
					context.getContentResolver(), imageId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (c2 != null && c2.getCount() > 0) {
				c2.moveToFirst();
				thumbnailPath = c2.getString(c2
						.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
				thumbnailPaths.put(imageId, thumbnailPath);
				if (c2 != null)
					c2.close();
			} else {
				if (c2 != null)
					c2.close();

				// Makes the platform create the mini thumbnail if it is missing. The returned
				// bitmap is not used; only the row that the following query then finds matters.
				requestThumbnail(context, imageId);
				c2 = MediaStore.Images.Thumbnails.queryMiniThumbnail(
						context.getContentResolver(), imageId,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (c2 != null) {
					if (c2.moveToFirst()) {
						thumbnailPath = c2.getString(c2
								.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
						thumbnailPaths.put(imageId, thumbnailPath);
					}
					c2.close();
				}
			}

		}

		return thumbnailPath;
	}

	public void requestThumbnail(Context context, Long imageId) {
		MediaStore.Images.Thumbnails.getThumbnail(
				context.getContentResolver(),// ContentResolver cr
				imageId,// long origId
				MediaStore.Images.Thumbnails.MINI_KIND,// int kind
				null // BitmapFactory.Options options
		);
	}

	@Override
	public String resolveVideoThumbnailPath(Context context, String s) {
		String result = null;
		// Rejects names that would resolve outside the files directory or into a subfolder, such
		// as "../x" or "a/b", before any file is read or written.
		if (!isInFilesDir(context, s))
			return null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(context.getFilesDir().getAbsolutePath());
			final String filename = "/" + s;
			sb.append(filename);
			File f = new File(sb.toString());
			// A thumbnail written by an earlier call is reused as is.
			if (f.exists()) {
				result = sb.toString();
			} else {
				// try thumbnail lookup
				BitmapFactory.Options options = new BitmapFactory.Options();
				// s doubles as the video id here; a non-numeric name throws, and the outer catch
				// turns that into null.
				Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
						Long.parseLong(s), MediaStore.Video.Thumbnails.MINI_KIND, options);
				if (b == null)
					return null;
				try {
					String name = s;
					// Written under the same name that the exists check looks for, so the next
					// call returns it directly.
					FileOutputStream fos = context.openFileOutput(name,
							Context.MODE_PRIVATE);

					try {
						b.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					sb = null;
				} catch (IOException e) {
					e.printStackTrace();
					sb = null;
				}

				// Either catch sets sb to null, which is how a failed write becomes a null result.
				if (sb != null) {
					result = sb.toString();
				} else {
					result = null;
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	@Override
	public String resolveDefaultIconPath(Context context, String s) {
		if (!isInFilesDir(context, s))
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append(context.getFilesDir().getAbsolutePath());
		final String filename = "/" + s;
		sb.append(filename);
		Resources res = context.getResources();
		// The icon is rewritten on every call; any exception from the write is logged, and the
		// path is returned regardless.
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.icon1);
		try {
			String name = s;
			FileOutputStream fos = context.openFileOutput(name,
					Context.MODE_PRIVATE);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * True only when name is a direct child of the files directory after both paths are
	 * canonicalized. For example, "42" passes, while "../42" and "sub/42" fail. A null name or an
	 * IOException gives false.
	 */
	private static boolean isInFilesDir(Context context, String name) {
		if (name == null)
			return false;
		try {
			File base = context.getFilesDir().getCanonicalFile();
			File f = new File(base, name).getCanonicalFile();
			return base.equals(f.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String resolveStoredPath(Context context, String s) {
		// s must parse as a long, which is the key the path is fetched under.
		return TimestampStorage.getInstance().fetch(Long.valueOf(s));
	}

	@Override
	public String resolveStoredPathSecondary(Context context, String s) {
		// Same lookup as resolveStoredPath.
		return TimestampStorage.getInstance().fetch(Long.valueOf(s));
	}
}
