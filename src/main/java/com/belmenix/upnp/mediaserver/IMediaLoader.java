/*
 * Contract for the source that feeds a media content directory. It returns pages of DIDL content
 * by media type, by search criteria or by container id, resolves single objects, builds items for
 * given content URIs, and runs music track, album and artist searches under a parent id. Every
 * call takes an Android Context.
 */
package com.belmenix.upnp.mediaserver;

import android.content.Context;
import android.net.Uri;

import com.belmenix.upnp.mediaserver.mediastore.NMusicAlbum;
import com.belmenix.upnp.mediaserver.mediastore.NMusicArtist;
import com.belmenix.upnp.mediaserver.mediastore.NMusicTrack;
import com.belmenix.upnp.support.ParameterSearch;
import com.lanrario.MediaContentDirectory;
import com.lanrario.SearchCriteria;

import java.util.LinkedList;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public interface IMediaLoader {
	/**
	 * Kinds of media a page can be loaded for, including thumbnail, album-art and device-icon
	 * variants next to the main music, video and image types.
	 */
	enum MediaType {
		music, video, image, albumart, imageThumbnail, videoThumbnail, deviceIcon, musicThumbnail
	}

	/**
	 * offset and count select a window of results, the same way as in search and loadContainer.
	 */
	MediaContentDirectory.MediaPage loadByMediaType(Context context, MediaType type, long offset, long count);

	MediaContentDirectory.MediaPage search(Context context, SearchCriteria container, String filter, long offset,
			long count);

	MediaContentDirectory.MediaPage loadContainer(Context context, String containerId, long offset, long count);

	DIDLObject loadObject(Context context, String objectId);

	VideoItem getVideoItem(Context context, String objectId);

	VideoItem createVideoItem(Context context, Uri objectUri);

	MusicTrack createAudioItem(Context context, Uri objectUri);

	ImageItem createImageItem(Context context, Uri objectUri);

	void refresh(Context context);

	int getMusicCount(Context context);

	LinkedList<NMusicTrack> searchTracks(Context ctx, String parentId, ParameterSearch searchParams);

	LinkedList<NMusicAlbum> searchAlbums(Context ctx, String parentId,
			ParameterSearch searchParams);

	LinkedList<NMusicArtist> searchArtists(Context ctx, String parentId,
			ParameterSearch searchParams);
}
