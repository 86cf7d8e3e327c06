/*
 * Abstract base that answers content-directory requests by mapping object IDs to abstract loaders
 * that subclasses implement. loadContainer handles browse requests. It builds the root and music
 * levels itself as small in-memory lists, sends fixed names to list loaders, and otherwise parses
 * the ID as a URI whose last path segment and query parameters pick the loader. loadObject returns
 * metadata for a single ID in the same way: fixed containers are built here, and URI IDs go to
 * per-type getters chosen by scheme. search picks a loader or search method from the request's
 * StorageType, and loadByMediaType picks one from a MediaType.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.belmenix.upnp.support.StorageType;
import com.lanrario.MediaContentDirectory.MediaPage;
import com.lanrario.R;
import com.lanrario.SearchCriteria;

import java.util.LinkedList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.StorageFolder;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.VideoItem;

public abstract class BasicMediaLoader implements IMediaLoader {

	public abstract MediaPage<NMusicTrack> loadTracks(Context context, long firstResult, long maxResults);

	public abstract MediaPage<NMusicAlbum> loadAlbums(Context context, String parentID, long firstResult,
			long maxResults);

	public abstract MediaPage<NMusicArtist> loadArtists(Context context, String parentID, long firstResult,
			long maxResults);

	public abstract MediaPage<NPlaylist> loadPlaylists(Context context, String parentID, long firstResult,
			long maxResults);

	public abstract MediaPage<VideoItem> loadVideos(Context context, long firstResult, long maxResults);

	public abstract MediaPage<ImageItem> loadPictures(Context context, long firstResult, long maxResults);

	public abstract MediaPage<StorageFolder> loadFolders(Context context, String parentID, long firstResult,
			long maxResults);

	public abstract MediaPage<DIDLObject> loadFileBrowser(Context context, String parentID, long firstResult,
			long maxResults);

	public abstract MediaPage<NMusicTrack> loadAlbumTracks(Context context, long firstResult, long maxResults,
			String parentID);

	public abstract MediaPage<NMusicAlbum> loadArtistAlbums(Context context, String parentID, String artistName,
			long firstResult, long maxResults);

	public abstract MediaPage<NMusicTrack> loadPlaylistTracks(Context context, String parentID, long firstResult,
			long maxResults);

	@Override
	public MediaPage loadContainer(Context context, String objectID, long firstResult, long maxResults) {
		// Stays null when the ID matches no branch, so callers get null here rather than an empty
		// page.
		MediaPage containers = null;
		// Only the URI-style branches near the end read this parsed value.
		Uri uri = Uri.parse(objectID);
		// The root ID is matched exactly, while every later fixed name is matched ignoring case.
		if (objectID.equals("0"))// root
		{
			List<DIDLObject> items = new LinkedList<DIDLObject>();
			items.add(new StorageFolder("music", "0", context.getString(R.string.container_music),
					"exampleco", 1, 1l));
			items.add(new StorageFolder("video", "0", context.getString(R.string.container_videos),
					"exampleco", 1, 1l));
			items.add(new StorageFolder("pictures", "0", context.getString(R.string.container_pictures),
					"exampleco", 1, 1l));

			List<DIDLObject> itemsToSend = new LinkedList<DIDLObject>();
			// Pages over the fixed list. With firstResult=1 and maxResults=5, i=1 and i=2 are
			// added and i=3 breaks, giving 2 items. A firstResult past the end, or maxResults of
			// 0, gives an empty page.
			for (int i = (int) firstResult; i - firstResult < maxResults; i++) {
				if (i < items.size()) {
					itemsToSend.add(items.get(i));
				} else
					break;
			}
			// The total is the full list size, not the page size, so a client can request the
			// remaining entries.
			containers = new MediaPage<DIDLObject>(itemsToSend, items.size());
		} else if (objectID.equalsIgnoreCase("music")) {

			List<DIDLObject> items = new LinkedList<DIDLObject>();
			items.add(new StorageFolder("artists", "music", context.getString(R.string.container_artists),
					"exampleco"));
			items.add(new StorageFolder("albums", "music", context.getString(R.string.container_albums),
					"exampleco"));
			items.add(new StorageFolder("tracks", "music", context.getString(R.string.container_tracks),
					"exampleco"));
			items.add(new StorageFolder("playlist", "music",
					context.getString(R.string.container_playlists), "exampleco"));

			List<DIDLObject> itemsToSend = new LinkedList<DIDLObject>();
			// Same paging over four entries. With firstResult=2 and maxResults=1, only the tracks
			// folder is sent.
			for (int i = (int) firstResult; i - firstResult < maxResults; i++) {
				if (i < items.size())
					itemsToSend.add(items.get(i));
				else
					break;
			}
			containers = new MediaPage<DIDLObject>(itemsToSend, items.size());
		} else if (objectID.equalsIgnoreCase("folders")) {
			// The root and music lists built above do not include "folders", so this branch runs
			// only when that ID is requested directly.
			containers = loadFolders(context, "folders", firstResult, maxResults);
		} else if (objectID.equalsIgnoreCase("artists")) {
			containers = loadArtists(context, "artists", firstResult, maxResults);
		} else if (objectID.equalsIgnoreCase("albums")) {
			containers = loadAlbums(context, "albums", firstResult, maxResults);
		} else if (objectID.equalsIgnoreCase("tracks")) {
			containers = loadTracks(context, firstResult, maxResults);
		} else if (objectID.equalsIgnoreCase("playlist")) {
			containers = loadPlaylists(context, "playlist", firstResult, maxResults);
		} else if (objectID.equalsIgnoreCase("video")) {
			containers = loadVideos(context, firstResult, maxResults);
		} else if (objectID.equalsIgnoreCase("15")) {
			// The IDs "15" and "16" go to the option-taking loaders with ms_xbox, while "video"
			// and "pictures" use the plain loaders.
			containers = loadVideosWithOptions(context, firstResult, maxResults, VideoLoadOptions.ms_xbox);
		} else if (objectID.equalsIgnoreCase("pictures")) {
			containers = loadPictures(context, firstResult, maxResults);
		} else if (objectID.equalsIgnoreCase("16")) {
			containers = loadImagesWithOptions(context, firstResult, maxResults, ImageLoadOptions.ms_xbox);
		} else if ("artist".equalsIgnoreCase(uri.getLastPathSegment())) {
			String artistId = uri.getQueryParameter("artistId");
			String name = uri.getQueryParameter("artistName");
			// Unlike the other loaders, this one takes the artist ID before the name and paging
			// values.
			containers = loadArtistAlbums(context, artistId, name, firstResult, maxResults);
		} else if ("album".equalsIgnoreCase(uri.getLastPathSegment())) {
			// The album ID is the last argument here, after the paging values.
			containers = loadAlbumTracks(context, firstResult, maxResults, uri.getQueryParameter("albumId"));
		} else if ("playlist".equalsIgnoreCase(uri.getLastPathSegment())) {

			containers = loadPlaylistTracks(context, uri.getQueryParameter("playlistId"), firstResult, maxResults);
		} else if (uri.getScheme() != null && uri.getScheme().contains("filebrowser")) {

			containers = loadFileBrowser(context, uri.getPath(), firstResult, maxResults);
		}

		return containers;
	}

	@Override
	public DIDLObject loadObject(Context context, String id) {
		Log.d("exampleco", "getMetadata objectId: " + id);
		// Remains null unless a fixed ID matches below, because the URI branches return their
		// result directly.
		DIDLObject container = null;
		// Matching in this method is case-sensitive, unlike loadContainer, so an ID such as
		// "Music" falls through to URI parsing.
		if (id.equals("0"))// root
		{
			Container root = new Container();
			container = root;
			root.setId("0");
			// The root's parent is "-1", and it is marked restricted and not searchable with the
			// plain container class.
			root.setParentID("-1");
			root.setTitle("Root");
			root.setRestricted(true);
			root.setSearchable(false);
			root.setClazz(new DIDLObject.Class("object.container"));
		} else if (id.equals("music"))
			container = new StorageFolder("music", "0", context.getString(R.string.container_music),
					"exampleco");
		else if (id.equals("video"))
			container = new StorageFolder("video", "0", context.getString(R.string.container_videos),
					"exampleco");
		else if (id.equals("pictures"))
			container = new StorageFolder("pictures", "0", context.getString(R.string.container_pictures),
					"exampleco");
		else if (id.equals("artists"))
			container = new StorageFolder("artists", "music", context.getString(R.string.container_artists),
					"exampleco");
		else if (id.equals("albums"))
			container = new StorageFolder("albums", "music", context.getString(R.string.container_albums),
					"exampleco");
		else if (id.equals("tracks"))
			container = new StorageFolder("tracks", "music", context.getString(R.string.container_tracks),
					"exampleco");
		else if (id.equals("playlist"))
			container = new StorageFolder("playlist", "music",
					context.getString(R.string.container_playlists), "exampleco");
		else {
			String param = id;
			Uri uri = Uri.parse(param);
			if (uri != null) {
				// For the music scheme, the first path segment picks the type, and the whole ID
				// string is passed on so the getter can read its own query parameters. The query
				// value is used here only for logging.
				if ("music".equals(uri.getScheme())) {
					if ("track".equalsIgnoreCase(uri.getPathSegments().get(0))) {
						Log.d("exampleco.BaseMediaLoader", "Find track id : " + uri.getQueryParameter("trackId"));
						return getTrackObject(context, param);
					} else if ("artist".equalsIgnoreCase(uri.getPathSegments().get(0))) {
						Log.d("exampleco.BaseMediaLoader", "Find artist id : " + uri.getQueryParameter("artistId"));
						return getArtistObject(context, param);
					} else if ("album".equalsIgnoreCase(uri.getPathSegments().get(0))) {
						Log.d("exampleco.BaseMediaLoader", "Find album id : " + uri.getQueryParameter("albumId"));
						return getAlbumObject(context, param);
					}
				} else if ("video".equals(uri.getScheme())) {
					// The video and image branches pass only the extracted query value, not the
					// full ID string.
					String videoId = uri.getQueryParameter("videoId");
					Log.d("exampleco.BaseMediaLoader", "Find video id : " + videoId);
					return getVideoItem(context, videoId);
				} else if ("image".equals(uri.getScheme())) {
					String imageId = uri.getQueryParameter("imageId");
					Log.d("exampleco.BaseMediaLoader", "Find picture id : " + imageId);
					return getPictureObject(context, imageId);
				}
			}
			// Reached when no URI branch returned, so null is returned.
			Log.d("exampleco", "Metadata return null");
		}
		return container;
	}

	public abstract DIDLObject getTrackObject(Context context, String param);

	public abstract DIDLObject getArtistObject(Context context, String param);

	public abstract DIDLObject getAlbumObject(Context context, String param);

	/**
	 * Unlike the track, artist and album getters, this one is called with just the imageId query
	 * value.
	 */
	public abstract DIDLObject getPictureObject(Context context, String param);

	public abstract MediaPage<VideoItem> loadVideosWithOptions(Context context, long firstResult, long maxResults,
			VideoLoadOptions options);

	public abstract MediaPage<ImageItem> loadImagesWithOptions(Context context, long firstResult, long maxResults,
			ImageLoadOptions options);

	@Override
	public MediaPage loadByMediaType(Context context, MediaType type, long firstResult, long maxResults) {
		MediaPage page = null;
		if (type == MediaType.music) {
			page = loadTracks(context, firstResult, maxResults);
		} else if (type == MediaType.video) {
			page = loadVideos(context, firstResult, maxResults);
		} else if (type == MediaType.image) {
			page = loadPictures(context, firstResult, maxResults);
		}
		return page;
	}

	@Override
	public MediaPage search(Context context, SearchCriteria request, String uri, long firstResult,
			long maxResults) {
		MediaPage page = null;

		if (request.getStorageType() == StorageType.audio) {
			if (request.isBrowseAll()) {
				try {
					// A null uri makes Uri.parse throw, and any exception here falls back to
					// listing all tracks.
					Uri u = Uri.parse(uri);
					String albumId = u.getQueryParameter("albumId");
					if (albumId != null) {
						page = loadAlbumTracks(context, firstResult, maxResults, albumId);
					} else
						page = loadTracks(context, firstResult, maxResults);
				} catch (Exception e) {
					e.printStackTrace();
					page = loadTracks(context, firstResult, maxResults);
				}

			} else {
				List<NMusicTrack> tracks = searchTracks(context, request.getCriteria(), request.getFilter());
				page = new MediaPage<NMusicTrack>(tracks, tracks.size());
			}
		} else if (request.getStorageType() == StorageType.musicAlbum) {
			if (request.includesChildren()) {
				// The result is copied into a raw LinkedList to widen it to DIDLObject, with
				// albums first and matching tracks after.
				LinkedList<DIDLObject> base = new LinkedList(searchAlbums(context, request.getCriteria(),
						request.getFilter()));
				LinkedList<DIDLObject> tracks = new LinkedList(searchTracks(context, request.getCriteria(),
						request.getFilter()));
				base.addAll(tracks);
				page = new MediaPage<DIDLObject>(base, base.size());
			} else {
				LinkedList<DIDLObject> albums = new LinkedList(searchAlbums(context, request.getCriteria(),
						request.getFilter()));
				page = new MediaPage<DIDLObject>(albums, albums.size());
			}
		} else if (request.getStorageType() == StorageType.musicArtist) {
			if (request.includesChildren()) {
				LinkedList<DIDLObject> base = new LinkedList(searchAlbums(context, request.getCriteria(),
						request.getFilter()));
				LinkedList<DIDLObject> tracks = new LinkedList(searchTracks(context, request.getCriteria(),
						request.getFilter()));
				// Three searches run with the same criteria and filter, and the result is ordered
				// artists, then albums, then tracks.
				LinkedList<DIDLObject> artists = new LinkedList(searchArtists(context, request.getCriteria(),
						request.getFilter()));
				base.addAll(tracks);
				artists.addAll(base);
				page = new MediaPage<DIDLObject>(artists, artists.size());
			} else {
				LinkedList<DIDLObject> artists = new LinkedList(searchArtists(context, request.getCriteria(),
						request.getFilter()));
				page = new MediaPage<DIDLObject>(artists, artists.size());
			}
		} else {
			// Other storage types give an empty page with total 0 rather than null.
			LinkedList<DIDLObject> base = new LinkedList();
			page = new MediaPage<DIDLObject>(base, base.size());
		}

		return page;
	}

	public enum ImageLoadOptions {
		normal, ms_xbox
	}

	public enum VideoLoadOptions {
		normal, ms_xbox
	}

}
