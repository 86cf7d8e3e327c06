package com.belmenix.upnp.mediaserver;

import android.content.Context;
import android.net.Uri;

import com.belmenix.upnp.mediaserver.mediastore.NMusicAlbum;
import com.belmenix.upnp.mediaserver.mediastore.NMusicArtist;
import com.belmenix.upnp.mediaserver.mediastore.NMusicTrack;
import com.belmenix.upnp.support.ParameterSearch;
import com.lanrario.MediaContentDirectory;
import com.lanrario.MediaContainer;

import java.util.LinkedList;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public interface IMediaLoader {
	enum MediaType {
		music, video, image, albumart, imageThumbnail, videoThumbnail, deviceIcon, musicThumbnail
	}

	MediaContentDirectory.MediaPage loadPage(Context context, MediaType type, long offset, long count);

	MediaContentDirectory.MediaPage loadPage(Context context, MediaContainer container, String filter, long offset,
			long count);

	MediaContentDirectory.MediaPage loadContainerPage(Context context, String containerId, long offset, long count);

	DIDLObject getObject(Context context, String objectId);

	VideoItem getVideoItem(Context context, String objectId);

	VideoItem getVideoItem(Context context, Uri objectUri);

	MusicTrack getMusicTrack(Context context, Uri objectUri);

	ImageItem getImageItem(Context context, Uri objectUri);

	void refresh(Context context);

	int getCount(Context context);

	LinkedList<NMusicTrack> searchTracks(Context ctx, String parentId, ParameterSearch searchParams);

	LinkedList<NMusicAlbum> searchAlbums(Context ctx, String parentId,
			ParameterSearch searchParams);

	LinkedList<NMusicArtist> searchArtists(Context ctx, String parentId,
			ParameterSearch searchParams);
}
