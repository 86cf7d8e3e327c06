/*
 * Builds a music track reached through a proxy URL, for sources without local album data. It uses
 * a fixed "Internet" cover as album art and takes the content format and DLNA info from
 * NMusicTrack's helpers. The copy constructor recovers the thumbnail from the first album-art
 * property.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;
import android.util.Log;

import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.IMediaLoader;

import java.net.URI;
import java.net.URISyntaxException;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;

public class ProxyMusicTrack extends MusicTrack  implements NRemoteItem {

	private static final long serialVersionUID = 1L;
	public static final String TAG = "n7.ProxyMusicTrack";

	private String thumbnailUrl;
	private String localPath;
	
	/**
	 * A null creator becomes "unknown"; the parent ID is always "0".
	 */
	public ProxyMusicTrack(Context context, String id, String title, String creator, String path, long size, int duration, String extenstion) {
		String creator_;
		setTitle(title);
		if(creator == null){
			creator_ = "unknown"; 
		}
		else{
			creator_ = creator;
		}
		setCreator(creator_);
		setParentID("0");
		setId(id);
		
		String proxy_url;
		// The extension sets the name given to the proxy URL, so "mp3" yields "music.mp3" and null
		// yields "music".
		if(extenstion != null) {
			proxy_url = UpnpUtilities.buildIdProxyUrl(context, id, IMediaLoader.MediaType.music, path, "music." + extenstion);
		}
		else {
			proxy_url = UpnpUtilities.buildIdProxyUrl(context, id, IMediaLoader.MediaType.music, path, "music");
		}

    try {
      // thumbnailUrl is assigned before URI parsing, so a URISyntaxException leaves it set while
      // no album-art property is added.
      thumbnailUrl = UpnpUtilities.getMusicTypeCoverUrl(context, UpnpUtilities.MusicType.Internet);
      Log.d(TAG, thumbnailUrl);
      DIDLObject.Property.UPNP.ALBUM_ART_URI property = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(thumbnailUrl));
      addProperty(property);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }

		// path, not a MIME type, drives the format choice, so a path containing "flac" gives
		// audio/flac. duration is in milliseconds: 205000 becomes 205 s, formatted with ".000"
		// appended, and 4,100,000 bytes gives a bitrate of 20,000. Under 1000 ms the whole seconds
		// are 0 and the bitrate is null.
		addResource(new Res(new ProtocolInfo(Protocol.HTTP_GET, "*", NMusicTrack.getContentFormat(path), NMusicTrack.getAdditionalInfo(path)),
				size, ModelUtil.toTimeString(duration/1000)+".000", (duration/1000 > 0 ? size/(duration/1000) : null), proxy_url));
	}
	
	public ProxyMusicTrack(MusicTrack track) {
    super(track);
    Property<URI> albumArtUri = track.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
    if (albumArtUri != null)
      thumbnailUrl = albumArtUri.getValue().toString();
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	

	@Override
	public String getLocalPath() {
		return localPath;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
