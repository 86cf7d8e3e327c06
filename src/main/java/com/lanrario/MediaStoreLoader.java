/*
 * Serves an Android device's MediaStore content (audio tracks, albums, artists, playlists, videos
 * and images) as DIDL objects for a UPnP media server. Most listing methods query a MediaStore
 * table through the ContentResolver, skip to startIndex and collect rows until requestedCount is
 * reached, returning them in a MediaPage with the query's full row count. Built items are kept in
 * per-type HashMaps keyed by MediaStore _ID, so later pages, lookups and create calls can return
 * the same instance. refresh clears the audio and video caches, while the image caches persist.
 * Album art is indexed at construction and on every refresh into a key-to-path table; the keys
 * travel with tracks and albums and are resolved back through getAlbumArtPath.
 */
package com.lanrario;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.belmenix.upnp.mediaserver.mediastore.BasicMediaLoader;
import com.belmenix.upnp.mediaserver.mediastore.NImageItem;
import com.belmenix.upnp.mediaserver.mediastore.NMusicAlbum;
import com.belmenix.upnp.mediaserver.mediastore.NMusicArtist;
import com.belmenix.upnp.mediaserver.mediastore.NMusicTrack;
import com.belmenix.upnp.mediaserver.mediastore.NPlaylist;
import com.belmenix.upnp.mediaserver.mediastore.NVideoItem;
import com.belmenix.upnp.mediaserver.mediastore.NXImageItem;
import com.belmenix.upnp.mediaserver.mediastore.NXVideoItem;
import com.belmenix.upnp.support.ParameterSearch;
import com.lanrario.MediaContentDirectory.MediaPage;
import com.lanrario.TrackRepository.LibraryInterface;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.StorageFolder;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

/**
 * Extends BasicMediaLoader and overrides its loading hooks. Paging queries read
 * EXTERNAL_CONTENT_URI tables, while the create methods query a Uri given by the caller.
 */
public class MediaStoreLoader extends BasicMediaLoader {
	
	/**
	 * Maps an album _ID to the key under which its art path sits in albumArtPaths. Albums whose
	 * ALBUM_ART is null get no entry, so lookups for them return null.
	 */
	private HashMap<Long, Long> albumArtKeys = new HashMap<Long, Long>();  // albumId -> albumArtKey 
	/**
	 * Reverse side of the art index, read by getAlbumArtPath. The key is the album id plus the
	 * path's hashCode, so album 7 with a path hashing to 1000 is stored under 1007.
	 */
	private HashMap<Long, String> albumArtPaths = new HashMap<Long, String>();   // albumArtKey -> artPath
	/**
	 * Item caches keyed by MediaStore _ID. A row's later changes show up only after refresh
	 * drops its cached item.
	 */
	private HashMap<Long, NMusicAlbum> albumCache = new HashMap<Long, NMusicAlbum>();
	/**
	 * Track items by audio _ID, filled by the paging, create and lookup methods. A track first
	 * built by one of them is reused by the others with the parent id it was first built with.
	 */
	private HashMap<Long, NMusicTrack> trackCache = new HashMap<Long, NMusicTrack>();
	/**
	 * Artist items by artist _ID. An artist first built by getArtistObject keeps parent id 0 even
	 * when later listed by loadArtists under another container.
	 */
	private HashMap<Long, NMusicArtist> artistCache = new HashMap<Long, NMusicArtist>();
	/**
	 * Video items by video _ID. Only loadVideos puts entries here; the other video methods only
	 * read it.
	 */
	private HashMap<Long, NVideoItem> videoCache = new HashMap<Long, NVideoItem>();
	/**
	 * Image items built by loadPictures. refresh does not clear this map, so these items live as
	 * long as the loader.
	 */
	private HashMap<Long, NImageItem> imageCache = new HashMap<Long, NImageItem>();
	/**
	 * JPEG items for the ms_xbox image option. They are kept apart from imageCache because they
	 * are built as NXImageItem with their own Res.
	 */
	private HashMap<Long, NImageItem> jpegImageCache = new HashMap<Long, NImageItem>();
	/**
	 * Holds the id the item registry returned when loadPictures first registered an image. Cached
	 * images reuse that id instead of being registered again.
	 */
	private HashMap<Long, Long> imageObjectIds = new HashMap<Long, Long>(); // imageId -> objectId
	/**
	 * Image _ID to thumbnail file path. The bulk index is read only while this map is empty;
	 * per-image query results are added afterwards.
	 */
	private HashMap<Long, String> imageThumbnailPaths = new HashMap<Long, String>();

	/**
	 * Filled in one pass from the video thumbnail table the first time a lookup misses while the
	 * map is empty. refresh does not clear it.
	 */
	private HashMap<Long, String> videoThumbnailPaths = new HashMap<Long, String>();   // videoId -> thumbPath

	/**
	 * Builds the album-art index immediately, so tracks and albums created by the first requests
	 * can already carry art keys.
	 */
	public MediaStoreLoader(Context context) {
		super();
		
		loadAlbumArt(context);
	}
	
	/**
	 * Reads every album row's _ID and ALBUM_ART and records an art key for each album that has a
	 * path. Existing entries are overwritten but never removed, which is why refresh clears both
	 * maps before calling this. A null cursor leaves the index as it was.
	 */
	public void loadAlbumArt(Context context) {

		String[] proj = {
				MediaStore.Audio.Albums._ID, 
				MediaStore.Audio.Albums.ALBUM_ART };

		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, null, null, null);

		if (cur != null) {
			int idCol = cur.getColumnIndex(MediaStore.Audio.Albums._ID);
			int artCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

			if (cur.moveToFirst()) {
				while (!cur.isAfterLast()) {
					long albumId = cur.getLong(idCol);
					String path = cur.getString(artCol);
					// Albums without an art path are skipped, so neither map gets an entry for
					// them.
					if (path != null) {
						// The key mixes the album id with the path hash, so an album whose art
						// path changes typically gets a new key after refresh. Example: albumId 7
						// with a hash of 1000 gives key 1007; a negative hash can make the key
						// smaller than the id.
						long albumArtKey = albumId + path.hashCode();
						albumArtKeys.put(albumId, albumArtKey);
						albumArtPaths.put(albumArtKey, path);
					}
					cur.moveToNext();
				}
			}
			if (cur != null) cur.close();
		}
	}

	/**
	 * Resolves a key handed out with tracks and albums back to the art file path. Returns null for
	 * a key not recorded since the last refresh.
	 */
	public String getAlbumArtPath(Long artKey) {
		return albumArtPaths.get(artKey);
	}
	
	/**
	 * Pages through the artists table in its default order. Each item gets the artist _ID in
	 * string form as its object id and the given objectId as its parent. total is the full row
	 * count, not the page size, so a caller can work out further pages.
	 */
	@Override
	public MediaPage loadArtists(Context context, String objectId, long startIndex, long requestedCount) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;
		
		String[] proj = { "*" };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, proj, null, null, null);

		int artistCol = cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Artists._ID);
		// moveToFirst followed by move(startIndex) lands on row startIndex. If startIndex is at or
		// past the end, move fails and the page is empty while total still reports every row.
		// Example: 10 rows, startIndex 5, requestedCount 3 gives rows 5, 6 and 7.
		if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			int loaded = 0;
			// The count check runs after a row is added, so a requestedCount of 0 still returns
			// one row. Otherwise the loop ends after the last row or once loaded reaches
			// requestedCount.
			do {
				String artistName = cur.getString(artistCol);
				long attrId = cur.getLong(idCol);
				// A cached artist is returned as it is, so a name change in MediaStore shows only
				// after refresh clears artistCache.
				NMusicArtist item = artistCache.get(attrId);
				if (item == null) {
					item = new NMusicArtist("" + attrId, artistName, objectId);
					artistCache.put(attrId, item);
				}
				objects.add(item);
				loaded++;
			} while (cur.moveToNext() && loaded < requestedCount);
		}
		
		int total = cur.getCount();
		if (cur != null) cur.close();
		
		return new MediaPage<DIDLObject>(objects, total);
	}

	/**
	 * Lists albums whose ARTIST equals artistName, paged the same way as loadArtists. Album items
	 * are shared with loadAlbums through albumCache, so whichever method builds an album first
	 * fixes its parent and artist fields.
	 */
	@Override
	public MediaPage loadArtistAlbums(Context context, String objectId, String artistName, long startIndex, long requestedCount) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;
		
		String[] proj = { 
				MediaStore.Audio.Albums._ID, 
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART
		};

		// The name is bound through a ? placeholder, so quotes in an artist name need no escaping
		// and the match is on the whole value.
		String selection = MediaStore.Audio.Albums.ARTIST + "=?";
		String[] selectionArgs = new String[] { artistName };
		
		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

		int albumCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Albums._ID);
		int albumArtPathCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
		if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			int loaded = 0;
			do {
				String album = cur.getString(albumCol);
				Long attrId = cur.getLong(idCol);
				String localArtPath = cur.getString(albumArtPathCol);
				NMusicAlbum item = albumCache.get(attrId);
				if (item == null) {
					// The art URL is derived from the album's key in albumArtKeys; that key is
					// null for albums without ALBUM_ART.
					item = new NMusicAlbum("" + attrId, album, objectId, artistName, UpnpUtilities.getAlbumArtUrl(context, albumArtKeys.get(attrId)));
					// The local art path read in this query is stored beside the URL, so the item
					// carries both.
					item.setThumbnailLocalPath(localArtPath);
					albumCache.put(attrId, item);
				}
				objects.add(item);
				loaded++;
			} while (cur.moveToNext() && loaded < requestedCount);
		}
		
		int total = cur.getCount();
		if (cur != null) cur.close();
		
		return new MediaPage<DIDLObject>(objects, total);
	}
	
	/**
	 * Lists the tracks whose ALBUM_ID equals parentId, which is a MediaStore album id in string
	 * form, and pages them like the other listing methods. New tracks get parentId as their parent
	 * and are cached in trackCache.
	 */
	@Override
	public MediaPage loadAlbumTracks(Context context, long startIndex, long requestedCount, String parentId) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;
		
		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DURATION, 
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.SIZE };

		// parentId is bound as the value ALBUM_ID must equal.
		String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
		String[] selectionArgs = new String[] { parentId };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

		int dataCol = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		int mimeCol = cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int titleCol = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int durationCol = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		int albumIdCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int sizeCol = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			int loaded = 0;
			do {
				Long attrId = cur.getLong(idCol);
				NMusicTrack musicTrack = trackCache.get(attrId);
				if (musicTrack == null) {
					String mime = cur.getString(mimeCol);
					String data = cur.getString(dataCol);
					String artist = cur.getString(artistCol);
					String title = cur.getString(titleCol);
					long duration = cur.getLong(durationCol); // ms
					long albumId = cur.getLong(albumIdCol);
					long fileSize = cur.getLong(sizeCol);
					String album = cur.getString(albumCol);
					
					// The extension is taken from the last dot in the full path, e.g. /music/a.mp3
					// gives .mp3, and the stream name for track 42 becomes 42.mp3. A path with no
					// dot, or with a dot only at index 0, gives an empty extension.
					String extension = data.lastIndexOf('.') > 0 ? data.substring(data.lastIndexOf('.')) : "";

					// An empty or missing album name becomes none, so the track's album title is
					// never null or empty.
					if (album == null || album.length() == 0) album = "none";
					
					// Duration is divided by 1000 before formatting, so 200000 ms is formatted as
					// 200 seconds. The bitrate comes from computeBitrate, and the art key comes
					// from the index built by loadAlbumArt and is null for albums without art.
					musicTrack = new NMusicTrack(context, "" + attrId, title, 
							parentId, album, 
							artist, data,
								fileSize, 
								ModelUtil.toTimeString(duration / 1000), 
								computeBitrate(fileSize, duration),
								mime,
								attrId + extension,
								albumArtKeys.get(albumId));
					trackCache.put(attrId, musicTrack);
				}
				objects.add(musicTrack);
				loaded++;
			} while (cur.moveToNext() && loaded <requestedCount);
		}
		
		int total = cur.getCount();
		if (cur != null) cur.close();
		
		return new MediaPage<DIDLObject>(objects, total);
	}
	
	/**
	 * Pages through every audio row in the table's default order and logs how long the page took.
	 * Unlike the other paging methods it returns null, not an empty page, when the query yields no
	 * cursor. Each new track's parent is its own album id.
	 */
	@Override
	public MediaPage loadTracks(Context context, long startIndex, long requestedCount) {
		long startTime = System.currentTimeMillis();
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;
		
		String[] proj = { 
				MediaStore.Audio.Media._ID, 
				MediaStore.Audio.Media.DATA, 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE
		};

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

		// Returning here keeps the column lookups below from running on a null cursor.
		if (cur == null) {
			return null;
		}

		int mimeCol = cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int albumIdCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int titleCol = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		int durationCol = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int dataCol = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		int sizeCol = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);

		if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			NMusicTrack musicTrack = null;
			// the extension is reset for each track and stays empty when a path has none
			String extension = "";
			int loaded = 0;
			do {
				Long attrId = cur.getLong(idCol);
				musicTrack = trackCache.get(attrId);
				if (musicTrack == null) {
					String mime = cur.getString(mimeCol);
					String album = cur.getString(albumCol);
					long albumId = cur.getLong(albumIdCol);
					String artist = cur.getString(artistCol);
					String title = cur.getString(titleCol);
					long fileSize = cur.getLong(sizeCol);
					long duration = cur.getLong(durationCol); // ms
					String path = cur.getString(dataCol);
					
					extension = "";
					if (path.lastIndexOf('.') > 0) {
						extension = path.substring(path.lastIndexOf('.'));
					}
					
					// Null when the album has no art; the value is passed to NMusicTrack
					// unchanged.
					Long albumArtKey = albumArtKeys.get(albumId);
					if (album == null || album.length() <= 0) album = "none";
					musicTrack = new NMusicTrack(context, "" + attrId, title, "" + albumId, 
							album, artist, path,
								fileSize, 
								ModelUtil.toTimeString(duration / 1000), 
								computeBitrate(fileSize, duration),
								mime,
								attrId + extension,
								albumArtKey);
					trackCache.put(attrId, musicTrack);
				}
				objects.add(musicTrack);
				loaded++;
			} while (cur.moveToNext() && loaded < requestedCount);
		}
		
		int total = cur.getCount();
		if (cur != null) cur.close();

		Log.d("acme.time", "getAllMusicTracks time: " + (System.currentTimeMillis() - startTime) + "ms");
		
		return new MediaPage<DIDLObject>(objects, total);
	}

	/**
	 * Returns bits per millisecond, which is the same number as kilobits per second. Example:
	 * 4,000,000 bytes over 200,000 ms gives 32,000,000 / 200,000 = 160. A zero duration returns
	 * 128 instead of dividing by zero. Integer division truncates, so 1,000 bytes over 3,000 ms
	 * gives 2.
	 */
	public static long computeBitrate(long filesize, long durationMs) {
		return durationMs == 0 ? 128 : (8 * filesize) / durationMs; 
	}
	
	/**
	 * Chooses a video listing by option. normal delegates to loadVideos, ms_xbox builds
	 * NXVideoItem entries here, and any other value returns null.
	 */
	@Override
	public MediaPage loadVideosWithOptions(Context context, long startIndex, long requestedCount, VideoLoadOptions options) {
		MediaPage page;
		if (options == VideoLoadOptions.normal) {
			page = loadVideos(context, startIndex, requestedCount);
		} else if (options == VideoLoadOptions.ms_xbox) {
			// The ms_xbox branch reads rows in default order rather than by date, and builds a new
			// item for every row without reading or filling videoCache.
			List<VideoItem> objects = new LinkedList<VideoItem>();
			Cursor cur;
			
			String[] proj = {
					MediaStore.Video.Media._ID, 
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.DATA,
			};
	
			ContentResolver resolver = context.getContentResolver();
			cur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
	
			int idCol = cur.getColumnIndex(MediaStore.Video.Media._ID);
			int mimeCol = cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
			int titleCol = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
			int durationCol = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
			int dataCol = cur.getColumnIndex(MediaStore.Video.Media.DATA);
			int sizeCol = cur.getColumnIndex(MediaStore.Video.Media.SIZE);
			if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
				int loaded = 0;
				do {
					NVideoItem item = null;
					Long attrId = cur.getLong(idCol);
					String mime = cur.getString(mimeCol);
					String title = cur.getString(titleCol);
					long duration = cur.getLong(durationCol);
					String path = cur.getString(dataCol);
					long fileSize = cur.getLong(sizeCol);
					
					Log.d("acme.MediaStoreLoader", attrId + "--" + title + " [" + mime + "]");
	
					// A row without a MIME type is served as video/mpeg, so the stream URL built
					// below always carries a type.
					if (mime == null) {
						mime = "video/mpeg";
					}
					
					String extension = path.lastIndexOf('.') > 0 ? path.substring(path.lastIndexOf('.')) : "";
					// The stream URL carries the video id, the media type, the MIME type and a
					// file name of id plus extension, e.g. 15.mp4 for a path ending in .mp4.
					// parsableUri is the object id that DidlUtils builds from the same id.
					String contentUri = UpnpUtilities.buildStreamUrl(context, "" + attrId, IMediaLoader.MediaType.video, mime, attrId + extension);
					String parsableUri = DidlUtils.videoUri("" + attrId);

					item = new NXVideoItem(context, parsableUri, title, "<unknown>", 
							computeBitrate(fileSize, duration), fileSize, 
							ModelUtil.toTimeString(duration / 1000), mime, path, contentUri, "" + attrId);
					
					objects.add(item);
					loaded++;
				} while (cur.moveToNext() && loaded < requestedCount);
			}
			int total = cur.getCount();
			if (cur != null) cur.close();
			page = new MediaPage<VideoItem>(objects, total);
		} else {
			page = null;
		}
		return page;
	}

	/**
	 * normal lists images through loadPictures, which registers them and returns registry ids.
	 * ms_xbox lists them through getJpegImages, which builds prebuilt JPEG resources. Any other
	 * option returns null.
	 */
	@Override
	public MediaPage loadImagesWithOptions(Context context, long startIndex, long requestedCount, 
			MediaStoreLoader.ImageLoadOptions options) {
		MediaPage page;
		if (options == ImageLoadOptions.normal) {
			page = loadPictures(context, startIndex, requestedCount);
		} else if (options == ImageLoadOptions.ms_xbox) {
			page = getJpegImages(context, startIndex, requestedCount);
		} else {
			page = null;
		}
		return page;

	}

	/**
	 * Pages through images whose MIME type matches the LIKE pattern, newest first by DATE_ADDED.
	 * The filter is applied in the query, so total counts only matching rows.
	 */
	public MediaPage getJpegImages(Context context, long startIndex, long requestedCount) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;

		final String[] proj = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED
		};

		// Same filter and newest-first order as loadPictures, so both image options page over the
		// same rows in the same sequence.
		final String cond = MediaStore.Images.Media.MIME_TYPE + " like ?";
        final String[] args = {"%jp%" };   // jpg, jpeg

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, cond, args, 
                                MediaStore.Images.Media.DATE_ADDED + " DESC");

		int idCol = cur.getColumnIndex(MediaStore.Images.Media._ID);
        int mimeCol = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int titleCol = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
        int sizeCol = cur.getColumnIndex(MediaStore.Images.Media.SIZE);

		if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			int loaded = 0;
			do {
				NImageItem item = null;
				Long attrId = cur.getLong(idCol);

				// Cached by _ID in jpegImageCache only; the normal-mode item for the same image in
				// imageCache is a separate object.
				item = jpegImageCache.get(attrId);
				if (item == null) {
                    String mime = cur.getString(mimeCol);
                    String title = cur.getString(titleCol);
                    long size = cur.getLong(sizeCol);

                    // Every item is advertised as image/jpeg with a fixed DLNA parameter string,
                    // whatever the row's MIME value. The stream URL still receives the row's MIME
                    // type and the name image.
                    ProtocolInfo protocol = new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg", "DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                    Res res = new Res(protocol, size, UpnpUtilities.buildStreamUrl(context, "" + attrId, IMediaLoader.MediaType.image, mime, "image"));
                    item = new NXImageItem(context, "" + attrId, "0", title, "...", res);
                    jpegImageCache.put(attrId, item);
				}
				objects.add(item);
				loaded++;
			} while (cur.moveToNext() && loaded < requestedCount);
		}
		int total = cur.getCount();
		if (cur != null) cur.close();

		return new MediaPage<DIDLObject>(objects, total);
	}

	/**
	 * Pages through the same images as getJpegImages, newest first. It builds NImageItem objects
	 * with local and thumbnail paths and registers each new one with the library interface. The
	 * returned page carries a list of registry ids that runs parallel to its objects. A
	 * requestedCount of -1 lists every remaining row.
	 */
	@Override
	public MediaPage loadPictures(Context context, long startIndex, long requestedCount) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;

		final String[] proj = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE
		};
		
		final String cond = MediaStore.Images.Media.MIME_TYPE + " like ?";
        final String[] args = {"%jp%" };   // jpg, jpeg

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, cond, args, 
                                MediaStore.Images.Media.DATE_ADDED + " DESC");

		int idCol = cur.getColumnIndex(MediaStore.Images.Media._ID);
        int mimeCol = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int titleCol = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
        int sizeCol = cur.getColumnIndex(MediaStore.Images.Media.SIZE);
        int dataCol = cur.getColumnIndex(MediaStore.Images.Media.DATA);

        // The registry is the TrackRepository singleton's library interface when that interface
        // implements ItemRegistry. Each image not yet cached is added to it below.
        ItemRegistry registry = null;
        LibraryInterface contentTree = TrackRepository.getInstance().getLibraryInterface();
        if (contentTree instanceof ItemRegistry) {
        	registry = (ItemRegistry)contentTree;
        }

        LinkedList<Long> ids = new LinkedList<Long>();
        if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			int loaded = 0;
			do {
				NImageItem item = null;
				Long attrId = cur.getLong(idCol);
				// Looked up before the cache check, so a cached image contributes the id it was
				// registered under on its first build.
				Long objectId = imageObjectIds.get(attrId);

				item = imageCache.get(attrId);
				if (item == null) {
                    String mime = cur.getString(mimeCol);
                    String title = cur.getString(titleCol);
                    long size = cur.getLong(sizeCol);
                    String data = cur.getString(dataCol);
                    // The item is keyed by the numeric _ID with parent 0, and the row's DATA path
                    // is stored as its local path.
                    item = new NImageItem(context, attrId, "0", title, "...", size, mime);
                    item.setLocalPath(data);
                    
                    // fall back to the image itself when there is no thumbnail
                    String thumbPath = getImageThumbnailPath(context, attrId);
                    if (thumbPath == null) {
                    	thumbPath = data;
                    }
                    item.setThumbnailLocalPath(thumbPath);
                    
                    imageCache.put(attrId, item);
                    // Registration happens only when an image is first built, keeping one registry
                    // entry per image _ID while imageCache holds it.
                    objectId = registry.addItem(item);
                    imageObjectIds.put(attrId, objectId);
				}
				// ids and objects grow together, so entry i of one belongs to entry i of the
				// other.
				ids.add(objectId);
				objects.add(item);
				loaded++;
			} while (cur.moveToNext() && (requestedCount == -1 || loaded < requestedCount));
		}
		int total = cur.getCount();
		if (cur != null) cur.close();

		MediaPage<DIDLObject> page = new MediaPage<DIDLObject>(objects, total);
		page.setIds(ids);
		return page;
	}
	
	/**
	 * Returns a thumbnail file path for an image _ID, or null. The first miss while the index is
	 * empty loads every row of the thumbnail table. Later misses run one queryMiniThumbnail call
	 * for that image and store any path found.
	 */
	public String getImageThumbnailPath(Context context, Long attrId) {
		String path = null;

		// init index
		String absPath = imageThumbnailPaths.get(attrId);
		// Only an empty map triggers the bulk load. Once any path is stored, new thumbnails are
		// found only through the per-image query below.
		if (absPath == null && imageThumbnailPaths.size() == 0) {
			final String[] thumbColumns = { MediaStore.Images.Thumbnails._ID, 
					MediaStore.Images.Thumbnails.DATA,
					MediaStore.Images.Thumbnails.IMAGE_ID, 
					MediaStore.Images.Thumbnails.KIND };

			ContentResolver resolver = context.getContentResolver();
			Cursor mImageCursor = resolver.query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);

			int dataCol = mImageCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			int imageIdCol = mImageCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);

			mImageCursor.moveToFirst();
			while (!mImageCursor.isAfterLast()) {
				absPath = mImageCursor.getString(dataCol);
				Long imageId = mImageCursor.getLong(imageIdCol);
				if (absPath != null) {
					// When an image has several thumbnail rows, each put overwrites the previous
					// one, so the last row read wins whatever its KIND.
					imageThumbnailPaths.put(imageId, absPath);
				}
				mImageCursor.moveToNext();
			}
			mImageCursor.close();
		}
		Cursor mImageCursor = null;
		absPath = imageThumbnailPaths.get(attrId);
		// This is a miss after the bulk load, so MediaStore is asked for the MINI_KIND thumbnail
		// of this image. An empty cursor leaves the result null and stores nothing, so the same
		// query runs again on the next call.
		if (absPath == null) {
			ContentResolver resolver = context.getContentResolver();
			mImageCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, attrId,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (mImageCursor != null && mImageCursor.getCount() > 0) {
				mImageCursor.moveToFirst();
				int dataCol = mImageCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				path = mImageCursor.getString(dataCol);
				imageThumbnailPaths.put(attrId, path);      // save it for later
				if (mImageCursor != null) mImageCursor.close();
			} else {
				if (mImageCursor != null) mImageCursor.close();
			}
		} else {
			path = absPath;
		}
		return path;
	}
	
	/**
	 * Builds the same kind of bulk index as for images, keyed by VIDEO_ID, but has no per-video
	 * fallback. A video absent from the table at load time gets null from then on, since refresh
	 * does not empty this map.
	 */
	public String getVideoThumbnailPath(Context context, Long attrId) {
		// init index
		String absPath = videoThumbnailPaths.get(attrId);
		if (absPath == null && videoThumbnailPaths.size() == 0) {
			final String[] thumbColumns = { MediaStore.Video.Thumbnails._ID, 
					MediaStore.Video.Thumbnails.DATA,
					MediaStore.Video.Thumbnails.VIDEO_ID, 
					MediaStore.Video.Thumbnails.KIND };

			ContentResolver resolver = context.getContentResolver();
			Cursor mImageCursor = resolver.query(
					MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);

			int dataCol = mImageCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
			int imageIdCol = mImageCursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);

			mImageCursor.moveToFirst();
			while (!mImageCursor.isAfterLast()) {
				absPath = mImageCursor.getString(dataCol);
				Long imageId = mImageCursor.getLong(imageIdCol);
				if (absPath != null) {
					videoThumbnailPaths.put(imageId, absPath);
				}
				mImageCursor.moveToNext();
			}
			mImageCursor.close();
		}

		return videoThumbnailPaths.get(attrId);
	}

	
	/**
	 * Pages through all albums in default order, sharing albumCache with loadArtistAlbums and
	 * reading it in getAlbumObject. total is set only inside the paging branch, so a startIndex
	 * past the end returns a total of 0 rather than the row count.
	 */
	@Override
	public MediaPage loadAlbums(Context context, String objectId, long startIndex, long requestedCount) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;
		
		String[] proj = { 
				MediaStore.Audio.Albums._ID, 
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART
		};

		ContentResolver resolver = context.getContentResolver();
		
		cur = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, null, null, null);

		int total = 0;
		if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			int albumCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
			int idCol = cur.getColumnIndex(MediaStore.Audio.Albums._ID);
			int artistCol = cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
			int albumArtPathCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
			int loaded = 0;
			do {
				String album = cur.getString(albumCol);
				Long attrId = cur.getLong(idCol);
				String artist = cur.getString(artistCol);
				String localArtPath = cur.getString(albumArtPathCol);
				NMusicAlbum item = albumCache.get(attrId);
				if (item == null) {
					// The album's own ARTIST is passed as both the third and the fourth argument.
					// loadArtistAlbums instead passes the container objectId and the artist.
					item = new NMusicAlbum("" + attrId, album, artist, artist, UpnpUtilities.getAlbumArtUrl(context, albumArtKeys.get(attrId)));
					item.setThumbnailLocalPath(localArtPath);
					albumCache.put(attrId, item);
				}
				objects.add(item);
				loaded++;
			} while (cur.moveToNext() && loaded < requestedCount);
			total = cur.getCount();
		}
		if (cur != null) cur.close();
		
		return new MediaPage<DIDLObject>(objects, total);
	}
	
	/**
	 * Lists every playlist row, with its _ID as the string id and objectId as the parent.
	 * startIndex and requestedCount are not applied, so the page holds the whole table and total
	 * equals its size.
	 */
	@Override
	public MediaPage loadPlaylists(Context context, String objectId, long startIndex, long requestedCount) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;
		
		String[] proj = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, null, null, null);

		int idCol = cur.getColumnIndex(MediaStore.Audio.Playlists._ID);
		int nameCol = cur.getColumnIndex(MediaStore.Audio.Playlists.NAME);
		if (cur.moveToFirst()) {
			String title;
			String playlistId;
			while (cur.isAfterLast() == false) {
				playlistId = cur.getString(idCol);
				title = cur.getString(nameCol);
				objects.add(new NPlaylist(playlistId, title, objectId));
				cur.moveToNext();
			}
		}
		int total = cur.getCount();
		if (cur != null) cur.close();

		return new MediaPage<DIDLObject>(objects, total);
	}

	/**
	 * Lists all members of the playlist whose numeric id is objectId; Long.parseLong throws
	 * NumberFormatException for a non-numeric id. startIndex and requestedCount are not applied,
	 * and tracks are built fresh each call without trackCache.
	 */
	@Override
	public MediaPage loadPlaylistTracks(Context context, String objectId, long startIndex, long requestedCount) {
		List<DIDLObject> objects = new LinkedList<DIDLObject>();
		Cursor cur;

		String[] proj = { "*" };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(objectId)), proj, null, null, null);
		if (cur == null) {
			return null;
		}
		int dataCol = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		int mimeCol = cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int titleCol = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int durationCol = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
		// The member table's AUDIO_ID, not its own _ID, becomes the track id, so the id matches
		// the one other methods use for the same audio row.
		int idCol = cur.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		int albumIdCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int sizeCol = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
		if (cur.moveToFirst()) {
			while (cur.isAfterLast() == false) {
				String data = cur.getString(dataCol);
				String mime = cur.getString(mimeCol);
				String album = cur.getString(albumCol);
				long albumId = cur.getLong(albumIdCol);
				String artist = cur.getString(artistCol);
				String title = cur.getString(titleCol);
				String id = cur.getString(idCol);
				long duration = cur.getLong(durationCol);
				long fileSize = cur.getLong(sizeCol);
				
				String extension = data.lastIndexOf('.') > 0 ? data.substring(data.lastIndexOf('.')) : "";
				
				// Art key 0 is passed instead of a lookup in albumArtKeys, and the parent is the
				// track's album id.
				objects.add(new NMusicTrack(context, id, title, 
						"" + albumId, album, artist, data,
						fileSize, 
						ModelUtil.toTimeString(duration / 1000), 
						computeBitrate(fileSize, duration),
						mime, 
						id + extension,
						0l));

				cur.moveToNext();
			}
		}
		int total = cur.getCount();
		if (cur != null) cur.close();
		
		return new MediaPage<DIDLObject>(objects, total);
	}

	/**
	 * Returns tracks whose TITLE starts with searchString, using LIKE with a trailing % bound as
	 * an argument. whereToSearch is not read, and % or _ inside searchString act as wildcards.
	 * Items are new on each call, are not cached, and carry art key 0.
	 */
	@Override
	public LinkedList<NMusicTrack> searchTracks(Context context, String searchString, ParameterSearch whereToSearch) {
		LinkedList<NMusicTrack> matches = new LinkedList<NMusicTrack>();
		Cursor cur;
		
		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, 
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE, 
				MediaStore.Audio.Media.SIZE, 
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID, 
				MediaStore.Audio.Media.DURATION };

		String selection = MediaStore.Audio.Media.TITLE + " like ?";
		String[] selectionArgs = new String[] { searchString + '%' };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				proj, selection, selectionArgs, null);

		int mimeCol = cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int albumIdCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int titleCol = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		int durationCol = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int dataCol = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		int sizeCol = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
		if (cur.moveToFirst()) {
			while (cur.isAfterLast() == false) {
				String mime = cur.getString(mimeCol);
				String album = cur.getString(albumCol);
				// The album id is read as text here and passed straight on as the parent id.
				String albumId = cur.getString(albumIdCol);
				String artist = cur.getString(artistCol);
				String title = cur.getString(titleCol);
				String id = cur.getString(idCol);
				long duration = cur.getLong(durationCol);
				String data = cur.getString(dataCol);
				long fileSize = cur.getLong(sizeCol);
				
				String extension = data.lastIndexOf('.') > 0 ? data.substring(data.lastIndexOf('.')) : "";
				
				NMusicTrack newMusicTrack = new NMusicTrack(context, id, title, 
						albumId, album, artist, data,
							fileSize, 
							ModelUtil.toTimeString(duration / 1000), 
							computeBitrate(fileSize, duration),
							mime, id + extension, 0l);
				matches.add(newMusicTrack);
				cur.moveToNext();
			}
		}
		if (cur != null) cur.close();

		return matches;
	}

	/**
	 * Searches albums by title prefix when whereToSearch is null or title, and by ARTIST when it
	 * is artist. The artist pattern has no % appended, so it matches the whole value unless
	 * searchString itself holds wildcards.
	 */
	@Override
	public LinkedList<NMusicAlbum> searchAlbums(Context context, String searchString, ParameterSearch whereToSearch) {
		LinkedList<NMusicAlbum> matches = new LinkedList<NMusicAlbum>();
		Cursor cur=null;
		String[] proj = { 
				MediaStore.Audio.Albums._ID, 
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART
		};
		if (whereToSearch == null || whereToSearch == ParameterSearch.title) {  
			String selection = MediaStore.Audio.Albums.ALBUM + " like ?";
			String[] selectionArgs = new String[] { searchString + '%' };

			ContentResolver resolver = context.getContentResolver();
			cur = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
		} else if (whereToSearch == ParameterSearch.artist) {
			String selection = MediaStore.Audio.Albums.ARTIST + " like ?";
			String[] selectionArgs = new String[] { searchString };

			ContentResolver resolver = context.getContentResolver();
			cur = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
		}
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Albums._ID);
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
		int albumArtPathCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
		if (cur.moveToFirst()) {
			while (cur.isAfterLast() == false) {
				String album = cur.getString(albumCol);
				String attrId = cur.getString(idCol);
				String artist = cur.getString(artistCol);
				String localArtPath = cur.getString(albumArtPathCol);
				// Results are new NMusicAlbum objects that are neither taken from nor stored in
				// albumCache. The art key is looked up with the id column read again as a long.
				NMusicAlbum newMusicAlbum = new NMusicAlbum(attrId, album, artist, UpnpUtilities.getAlbumArtUrl(context, albumArtKeys.get(cur.getLong(idCol))));
				newMusicAlbum.setThumbnailLocalPath(localArtPath);
				matches.add(newMusicAlbum);
				cur.moveToNext();
			}
		}
		if (cur != null) cur.close();
		
		return matches;
	}

	/**
	 * Returns new artist items whose name starts with searchString. whereToSearch is not read, and
	 * artistCache is neither read nor filled.
	 */
	@Override
	public LinkedList<NMusicArtist> searchArtists(Context context, String searchString, ParameterSearch whereToSearch) {
		LinkedList<NMusicArtist> matches = new LinkedList<NMusicArtist>();
		Cursor cur;
		
		String[] proj = { MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST };
		
		String selection = MediaStore.Audio.Artists.ARTIST + " like ?";
		String[] selectionArgs = new String[] { searchString + '%' };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

		int artistCol = cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Artists._ID);
		if (cur.moveToFirst()) {
			while (cur.isAfterLast() == false) {
				String artist = cur.getString(artistCol);
				String attrId = cur.getString(idCol);
				NMusicArtist newMusicArtist = new NMusicArtist(attrId, artist);
				matches.add(newMusicArtist);
				cur.moveToNext();
			}
		}
		if (cur != null) cur.close();

		return matches;
	}
	

	/**
	 * Looks up one video by the _ID given in parsedObjectId and builds an NVideoItem whose Res
	 * carries size, duration, bitrate and stream URL. Returns null when no row matches, and the
	 * built item is not stored in videoCache.
	 */
	@Override
	public VideoItem getVideoItem(Context context, String parsedObjectId) {
		Log.d("acme.MediaStoreLoader", "getVideoItem");

		Cursor cur;
		
		final String[] proj = {
				MediaStore.Video.Media._ID, 
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE,
		};
		
		final String cond = MediaStore.Video.Media._ID + "=?";
		final String[] args = new String[] { parsedObjectId };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, cond, args, null);

		final int mimeCol = cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
		final int titleCol = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
		final int durationCol = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
		final int dataCol = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		final int sizeCol = cur.getColumnIndex(MediaStore.Video.Media.SIZE);
		NVideoItem item = null;
		// _ID is unique, so at most one row can match and only the first is read.
		if (cur != null && cur.moveToFirst()) {
			Log.d("acme.MediaStoreLoader", "find video");
			String mime = cur.getString(mimeCol);
			String title = cur.getString(titleCol);
			long duration = cur.getLong(durationCol);
			String path = cur.getString(dataCol);
			long fileSize = cur.getLong(sizeCol);

			item = videoCache.get(parsedObjectId);
			if (item == null) {
				String extension = path.lastIndexOf('.') > 0 ? path.substring(path.lastIndexOf('.')) : "";
				
				// The stream URL uses the row's MIME type, while the Res protocol info below is
				// fixed to video/mpeg.
				String contentUri = UpnpUtilities.buildStreamUrl(context, parsedObjectId, IMediaLoader.MediaType.video, mime, parsedObjectId + extension);
				Res res = new Res(
						new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mpeg", 
								"DLNA.ORG_OP=01;DLNA.ORG_CI=0;" +
								"DLNA.ORG_FLAGS=01700000000000000000000000000000"),
								fileSize, ModelUtil.toTimeString(duration / 1000), computeBitrate(fileSize, duration),
								contentUri);
				item = new NVideoItem(context, DidlUtils.videoUri(parsedObjectId), 
						"0", title, "none", res, path, parsedObjectId); 
			}
		}
		if (cur != null) cur.close();
		
		return item;
	}
	
	/**
	 * Builds a video item from a content Uri that points at a video row. Returns null when the
	 * query gives no cursor or no row. For a row with null DATA it returns only what videoCache
	 * holds, since no extension or stream name can be derived without a path.
	 */
	@Override
	public VideoItem createVideoItem(Context context, Uri uri) {
		NVideoItem videoItem = null;
		Cursor cur;
		
		String[] proj = {
				MediaStore.Video.Media._ID, 
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE,
				};

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(uri, proj, null, null, null);

		if (cur == null) {
			return null;
		}
		int idCol = cur.getColumnIndex(MediaStore.Video.Media._ID);
		int mimeCol = cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
		int titleCol = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
		int durationCol = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
		int dataCol = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		int sizeCol = cur.getColumnIndex(MediaStore.Video.Media.SIZE);
		if (cur != null && cur.moveToFirst()) {
			String attrId = cur.getString(idCol);
			String mime = cur.getString(mimeCol);
			String title = cur.getString(titleCol);
			long duration = cur.getLong(durationCol);
			String path = cur.getString(dataCol);
			long fileSize = cur.getLong(sizeCol);

			videoItem = videoCache.get(attrId);
			if (path == null) {
				cur.close();
				return videoItem;
			}
			if (videoItem == null) {
				String extension = path.lastIndexOf('.') > 0 ? path.substring(path.lastIndexOf('.')) : "";

				String contentUri = UpnpUtilities.buildStreamUrl(context, attrId, IMediaLoader.MediaType.video, mime, attrId + extension);
				Res res = new Res(
						new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mpeg", 
								"DLNA.ORG_OP=01;DLNA.ORG_CI=0;" +
										"DLNA.ORG_FLAGS=01700000000000000000000000000000"),
										fileSize, ModelUtil.toTimeString(duration / 1000), computeBitrate(fileSize, duration),
										contentUri);
				videoItem = new NVideoItem(context, DidlUtils.videoUri(attrId), 
						"0", title, "none", res, path, attrId); 
			}
		}
		if (cur != null) cur.close();

		return videoItem;
	}

	/**
	 * Builds or reuses the track for the audio row at uri, caching it by _ID like the paging
	 * methods, and returns null when there is no row. As in loadTracks, the parent is the track's
	 * album id.
	 */
	@Override
	public MusicTrack createAudioItem(Context context, Uri uri) {
		long startTime = System.currentTimeMillis();
		NMusicTrack musicTrack = null;
		Cursor cur;
		
		String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE
			};

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(uri, proj, null, null, null);
		int mimeCol = cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int albumIdCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int titleCol = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		int durationCol = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int dataCol = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		int sizeCol = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
		if (cur != null && cur.moveToFirst()) {
			String extension = "";
			long attrId = cur.getLong(idCol);
			musicTrack = trackCache.get(attrId);
			if (musicTrack == null) {
				String mime = cur.getString(mimeCol);
				String album = cur.getString(albumCol);
				long albumId = cur.getLong(albumIdCol);
				String artist = cur.getString(artistCol);
				String title = cur.getString(titleCol);
				long fileSize = cur.getLong(sizeCol);
				long duration = cur.getLong(durationCol); // ms
				String path = cur.getString(dataCol);
				if (path.lastIndexOf('.') > 0) {
					extension = path.substring(path.lastIndexOf('.'));
				}
				Long albumArtKey = albumArtKeys.get(albumId);

				musicTrack = new NMusicTrack(context, "" + attrId, title, 
						"" + albumId, album,
						artist, path,
							fileSize, 
							ModelUtil.toTimeString(duration / 1000), 
							computeBitrate(fileSize, duration),
							mime, 
							attrId + extension,
							albumArtKey);
				trackCache.put(attrId, musicTrack);
			}
		}
		if (cur != null) cur.close();

		Log.d("acme.time", "getAudioItem time: " + (System.currentTimeMillis() - startTime) + "ms");
		
		return musicTrack;
	}

	/**
	 * Builds a new NImageItem for the image row at uri, with empty parent and creator strings. No
	 * cache or registry is involved, and null is returned when the cursor has no row.
	 */
	@Override
	public ImageItem createImageItem(Context context, Uri uri) {
		NImageItem image = null;
		Cursor cur;
		
		String[] proj = { 
				MediaStore.Images.Media._ID, 
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATA,
				};

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(uri, proj, null, null, null);

		int idCol = cur.getColumnIndex(MediaStore.Images.Media._ID);
        int mimeCol = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int titleCol = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
        int sizeCol = cur.getColumnIndex(MediaStore.Images.Media.SIZE);
        int dataCol = cur.getColumnIndex(MediaStore.Images.Media.DATA);

        if (cur.moveToFirst() && !cur.isAfterLast()) {
            Long attrId = cur.getLong(idCol);
            String mime = cur.getString(mimeCol);
            String title = cur.getString(titleCol);
            long size = cur.getLong(sizeCol);
            String data = cur.getString(dataCol);
            String extension = data != null && data.lastIndexOf('.') > 0 ? data.substring(data.lastIndexOf('.')) : "";

            image = new NImageItem(context, attrId, "", title, "", size, mime);
		}
		if (cur != null) cur.close();
		return image;
	}
	
	/**
	 * Counts audio rows with a query that projects only _ID, so no other columns are read. Returns
	 * 0 when no cursor comes back.
	 */
	@Override
	public int getMusicCount(Context context) {
		Cursor cur;

		String[] proj = { MediaStore.Audio.Media._ID };
 
		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

		if (cur == null) {
			return 0;
		}
		
		int total = cur.getCount();
		if (cur != null) cur.close();
		
		return total;
	}


	/**
	 * objectId is parsed as a Uri, and its trackId query parameter selects the audio row; e.g. an
	 * object id ending in ?trackId=42 loads _ID 42. The track is reused from or added to
	 * trackCache, elapsed time is logged, and null is returned when nothing matches.
	 */
	@Override
	public DIDLObject getTrackObject(Context context, String objectId) {
		NMusicTrack musicTrack = null;
		Cursor cur;
		
		Uri parsedObjectUri = Uri.parse(objectId);
		
		String trackId = parsedObjectUri.getQueryParameter("trackId");
		
		long startTime = System.currentTimeMillis();
		
		String[] proj = { 
				MediaStore.Audio.Media._ID, 
				MediaStore.Audio.Media.DATA, 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, 
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE, 
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE };

		String selection = MediaStore.Audio.Media._ID + "=?";
		String[] selectionArgs = new String[] { trackId };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

		int mimeCol = cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int albumIdCol = cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int titleCol = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Media._ID);
		int durationCol = cur.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int dataCol = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
		int sizeCol = cur.getColumnIndex(MediaStore.Audio.Media.SIZE);
		if (cur != null && cur.moveToFirst()) {
			long attrId = cur.getLong(idCol);
			musicTrack = trackCache.get(attrId);
			if (musicTrack == null) {
				String mime = cur.getString(mimeCol);
				String album = cur.getString(albumCol);
				long albumId = cur.getLong(albumIdCol);
				String artist = cur.getString(artistCol);
				String title = cur.getString(titleCol);
				long fileSize = cur.getLong(sizeCol);
				long duration = cur.getLong(durationCol);
				String data = cur.getString(dataCol);
				
				String extension = data.lastIndexOf('.') > 0 ? data.substring(data.lastIndexOf('.')) : "";
				
				Long albumArtKey = albumArtKeys.get(albumId);
				
				musicTrack = new NMusicTrack(context, "" + attrId, title, 
						"" + albumId, album, 
						artist, data,
							fileSize, 
							ModelUtil.toTimeString(duration / 1000), 
							computeBitrate(fileSize, duration),
							mime, 
							attrId + extension,
							albumArtKey);
				trackCache.put(attrId, musicTrack);
			}
		}
		if (cur != null) cur.close();

		Log.d("acme.time", "getMusicTracks time: " + (System.currentTimeMillis() - startTime) + "ms");
		return musicTrack;
	}

	/**
	 * Reads the albumId query parameter of parsedObjectId and returns the cached album or a new
	 * one. A newly built album here is not put into albumCache, so repeated calls build new
	 * objects until a listing method caches that album.
	 */
	@Override
	public DIDLObject getAlbumObject(Context context, String parsedObjectId) {
		NMusicAlbum musicAlbum = null;
		Cursor cur;
		
		Uri parsedObjectUri = Uri.parse(parsedObjectId);
		String albumId = parsedObjectUri.getQueryParameter("albumId");

		String[] proj = { 
				MediaStore.Audio.Albums._ID, 
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART
		};

		String selection = MediaStore.Audio.Albums._ID + "=?";
		String[] selectionArgs = new String[] { albumId };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

		int artistCol = cur.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Albums._ID);
		int albumCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
		int albumArtPathCol = cur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
		if (cur != null && cur.moveToFirst()) {
			String artist = cur.getString(artistCol);
			String album = cur.getString(albumCol);
			Long attrId = cur.getLong(idCol);
			String localArtPath = cur.getString(albumArtPathCol);
			musicAlbum = albumCache.get(attrId);
			if (musicAlbum == null) {
				musicAlbum = new NMusicAlbum("" + attrId, album, artist, UpnpUtilities.getAlbumArtUrl(context, albumArtKeys.get(attrId)));
				musicAlbum.setThumbnailLocalPath(localArtPath);
			}
		}
		if (cur != null) cur.close();
		
		return musicAlbum;
	}

	/**
	 * Reads the artistId query parameter and returns the cached artist or a new one with parent 0.
	 * A new artist is cached, so later listings reuse it with that parent.
	 */
	@Override
	public DIDLObject getArtistObject(Context context, String parsedObjectId) {
		NMusicArtist musicArtist = null;
		Cursor cur;
		
		Uri parsedObjectUri = Uri.parse(parsedObjectId);
		String artistId = parsedObjectUri.getQueryParameter("artistId");

		String[] proj = { "*" };

		String selection = MediaStore.Audio.Artists._ID + "=?";
		String[] selectionArgs = new String[] { artistId };

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
		
		int artistCol = cur.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
		int idCol = cur.getColumnIndex(MediaStore.Audio.Artists._ID);
		if (cur != null && cur.moveToFirst()) {
			String artistName = cur.getString(artistCol);
			long attrId = cur.getLong(idCol);
			musicArtist = artistCache.get(attrId);
			if (musicArtist == null) {
				musicArtist = new NMusicArtist("" + attrId, artistName, "0");
				artistCache.put(attrId, musicArtist);
			}
		}
		if (cur != null) cur.close();
		
		return musicArtist;
	}

    /**
     * Takes objectId as the image _ID directly, not as a Uri. It builds a new NImageItem on each
     * call without consulting imageCache or the registry.
     */
    @Override
    public DIDLObject getPictureObject(Context context, String objectId) {
        NImageItem image = null;
        Cursor cur;
        
        String[] proj = { 
                MediaStore.Images.Media._ID, 
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                };

        String selection = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = new String[] { objectId };

        ContentResolver resolver = context.getContentResolver();
        cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);

        int idCol = cur.getColumnIndex(MediaStore.Images.Media._ID);
        int mimeCol = cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        int titleCol = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
        int sizeCol = cur.getColumnIndex(MediaStore.Images.Media.SIZE);
        int dataCol = cur.getColumnIndex(MediaStore.Images.Media.DATA);

        if (cur.moveToFirst() && !cur.isAfterLast()) {
            Long attrId = cur.getLong(idCol);
            String mime = cur.getString(mimeCol);
            String title = cur.getString(titleCol);
            long size = cur.getLong(sizeCol);
            
            String data = cur.getString(dataCol);
            String extension = data.lastIndexOf('.') > 0 ? data.substring(data.lastIndexOf('.')) : "";

            image = new NImageItem(context, attrId, "", title, "", size, mime);
        }
        if (cur != null) cur.close();
        
        return image;
    }

	/**
	 * Drops the cached album, artist, track and video items together with the art index, then
	 * rebuilds the index so items built afterwards carry current art keys. Image items, JPEG
	 * items, registry ids and both thumbnail indexes are left in place.
	 */
	@Override
	public void refresh(Context context) {
		albumCache.clear();
		// The art maps are cleared before loadAlbumArt because it only adds and overwrites
		// entries. Without clearing, keys for deleted or changed art would remain resolvable.
		albumArtKeys.clear();
		albumArtPaths.clear();
		artistCache.clear();
		trackCache.clear();
		videoCache.clear();
		
		loadAlbumArt(context);
	}

	/**
	 * Pages through videos newest first by DATE_ADDED. New items are cached by _ID and given a
	 * local thumbnail path from getVideoThumbnailPath.
	 */
	@Override
	public MediaPage<VideoItem> loadVideos(Context context, long startIndex, long requestedCount) {
		List<VideoItem> objects = new LinkedList<VideoItem>();
		Cursor cur;
		
		String[] proj = {
				MediaStore.Video.Media._ID, 
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATA,
		};

		ContentResolver resolver = context.getContentResolver();
		cur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

		int idCol = cur.getColumnIndex(MediaStore.Video.Media._ID);
		int mimeCol = cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
		int titleCol = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
		int durationCol = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
		int dataCol = cur.getColumnIndex(MediaStore.Video.Media.DATA);
		int sizeCol = cur.getColumnIndex(MediaStore.Video.Media.SIZE);
		if (cur != null && cur.moveToFirst() && cur.move((int)startIndex)) {
			int loaded = 0;
			do {
				NVideoItem item = null;
				Long attrId = cur.getLong(idCol);
				String mime = cur.getString(mimeCol);
				String title = cur.getString(titleCol);
				long duration = cur.getLong(durationCol);
				String path = cur.getString(dataCol);
				long fileSize = cur.getLong(sizeCol);
				
				Log.d("acme.MediaStoreLoader", attrId + "--" + title);
				
				item = videoCache.get(attrId);
				if (item == null) {
					// A row with no DATA is skipped. continue in a do-while jumps to the while
					// condition, which moves to the next row without counting this one toward
					// requestedCount.
					if (path == null) {
						continue;
					}
					
					String extension = path.lastIndexOf('.') > 0 ? path.substring(path.lastIndexOf('.')) : "";
					
					String contentUri = UpnpUtilities.buildStreamUrl(context, "" + attrId, IMediaLoader.MediaType.video, mime, attrId + extension);
					String parsableUri = DidlUtils.videoUri("" + attrId);
					
					long bitrate = computeBitrate(fileSize, duration);
					String sduration = ModelUtil.toTimeString(duration / 1000);
					// May be null when the video has no thumbnail row; the item is created either
					// way.
					String thumbPath = getVideoThumbnailPath(context, attrId);
					
					item = new NVideoItem(context, parsableUri, "0", title, "none",
											bitrate, fileSize, sduration,
											mime, path, contentUri, "" + attrId);
					
					item.setLocalThumbnail(thumbPath);
					videoCache.put(attrId, item);
				}
				objects.add(item);
				loaded++;
			} while (cur.moveToNext() && loaded < requestedCount);
		}
		int total = cur.getCount();
		if (cur != null) cur.close();

		return new MediaPage<VideoItem>(objects, total);
	}

	/**
	 * Returns a fixed page without querying MediaStore: two StorageFolder entries, both with id
	 * folders, the container_folders label and child count 1, parented to objectId, with total 2.
	 * index and requested are not used.
	 */
	@Override
	public MediaPage<StorageFolder> loadFolders(Context context,
			String objectId, long index, long requested) {
		
		MediaPage<StorageFolder> page = new MediaPage<StorageFolder>();
		page.setTotalMatches(2L);
		
		LinkedList<StorageFolder> folders = new LinkedList<StorageFolder>();
		folders.add(new StorageFolder("folders", objectId, context.getString(R.string.container_folders),
				"acme", 1, 1l));
		folders.add(new StorageFolder("folders", objectId, context.getString(R.string.container_folders),
				"acme", 1, 1l));
		page.setObjects(folders);
		
		return page;
	}

	/**
	 * Provides no file-browser listing; callers receive null.
	 */
	@Override
	public MediaPage<DIDLObject> loadFileBrowser(Context context,
			String objectId, long index, long requested) {
		return null;
	}

}
