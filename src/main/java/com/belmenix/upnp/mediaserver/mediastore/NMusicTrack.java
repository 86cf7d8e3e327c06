/*
 * Builds DLNA music-track items for the media server, each with a single HTTP-GET resource. Both
 * building constructors derive that resource's content format and DLNA info from getContentFormat
 * and getAdditionalInfo on the same MIME string, so the two fields always agree. They then attach
 * an album-art URI tagged with the JPEG_TN profile. thumbnailUrl mirrors whatever album-art URI
 * was attached, and localPath is held separately for NRemoteItem callers. The copy constructor
 * rebuilds an item from an existing MusicTrack and recovers only the thumbnail.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;

import com.lanrario.DidlUtils;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.lanrario.MusicEntry;

import java.net.URI;
import java.net.URISyntaxException;

import org.teleal.cling.support.model.DIDLAttribute;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class NMusicTrack extends MusicTrack implements NRemoteItem, MusicEntry {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Set only when an album-art URI parsed and was attached, so it stays null if parsing fails
	 * or, in the second constructor, no art URL is given.
	 */
	private String thumbnailUrl;
	private String localPath;
	
	/**
	 * Streams from a URL built out of deviceId, MIME type and fileName. The album art comes from
	 * aaid, or from the local-music cover when that lookup returns null.
	 */
	public NMusicTrack(Context context, String deviceId, String id, String albumId,
			String albumName, String artist, String localPath, Long size,
			String duration, Long bitrate, String mimeType, String fileName, Long aaid) {
		// The album URI is passed as the parent ID and id as the title. artist fills both creator
		// and artist, and ".000" turns a duration such as "0:03:25" into "0:03:25.000".
		super(DidlUtils.trackUri(deviceId, id), 
				DidlUtils.albumUri(albumId, albumName),
				id, artist, albumName, artist, 
				new Res(new ProtocolInfo(Protocol.HTTP_GET, "*", getContentFormat(mimeType), getAdditionalInfo(mimeType)), size, duration + ".000", bitrate,
						UpnpUtilities.buildStreamUrl(context, deviceId, IMediaLoader.MediaType.music, mimeType, fileName)));
		
		// A second artist entry carrying the role "AlbumArtist", alongside the plain artist set by
		// the superclass.
		addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(artist, "AlbumArtist")));
		setOriginalTrackNumber(0);
		setGenres(new String[]{"(12)"});
		setDate("2013-01-01");
		
		String albumArtUrl = UpnpUtilities.getAlbumArtUrl(context, aaid);
		try {
			// Falls back to the generic local-music cover, so a missing album-art entry still
			// yields a URL.
			if (albumArtUrl == null) {
				albumArtUrl = UpnpUtilities.getMusicTypeCoverUrl(context, UpnpUtilities.MusicType.Local);
			}
			
			// If new URI throws URISyntaxException, no property is added, thumbnailUrl stays null
			// and construction carries on.
			DIDLObject.Property.UPNP.ALBUM_ART_URI property = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(albumArtUrl));
      property.addAttribute(new DIDLObject.Property.DLNA.PROFILE_ID(
              new DIDLAttribute("urn:schemas-dlna-org:metadata-1-0/", "dlna", "JPEG_TN")
      ));
      addProperty(property);
      thumbnailUrl = albumArtUrl;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	 MimeType.valueOf("audio/mpeg");
		
		this.localPath = localPath;
	}

	/**
	 * Matches by substring, checking "flac" before "ogg". So "audio/x-flac" gives audio/flac, a
	 * string holding both gives audio/flac, and null or anything else gives audio/mpeg.
	 */
	public static String getContentFormat(String mimeType) {
		if(mimeType == null)
			return "audio/mpeg";
		else if(mimeType.contains("flac"))
			return "audio/flac";
		else if(mimeType.contains("ogg"))
			return "audio/ogg";
		else
			return "audio/mpeg";
	}

	public static String getAdditionalInfo(String mimeType) {
		// FLAC and Ogg get no DLNA.ORG_PN profile. Everything else, null included, is labelled
		// with the MP3 profile, matching getContentFormat's audio/mpeg default.
		if(mimeType != null && (mimeType.contains("flac") || mimeType.contains("ogg")))
			return  "DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
		else
			return  "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
	}
	
	/**
	 * The caller supplies a ready stream URL and album-art URL. The parent ID is fixed to "0" and
	 * albumId is stored as the album name.
	 */
	public NMusicTrack(Context context, String deviceId, String id,
			String albumId, String artist, String localPath, Long size,
			String duration, Long bitrate, String mimeType, String url, String albumArtUrl) {
		super(DidlUtils.trackUri(deviceId, id), 
				"0",
				id, artist, albumId, artist, 
			new Res(new ProtocolInfo(Protocol.HTTP_GET, "*", getContentFormat(mimeType), getAdditionalInfo(mimeType)), size, duration + ".000", bitrate,
					url));

		// With a null albumArtUrl no art property is added and thumbnailUrl stays null; there is
		// no fallback cover here.
		if(albumArtUrl != null) {
			try {
				DIDLObject.Property.UPNP.ALBUM_ART_URI property = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(albumArtUrl));
		    property.addAttribute(new DIDLObject.Property.DLNA.PROFILE_ID(
	            new DIDLAttribute("urn:schemas-dlna-org:metadata-1-0/", "dlna", "JPEG_TN")
		    ));
	      addProperty(property);
	      thumbnailUrl = albumArtUrl;
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
    MimeType.valueOf("audio/mpeg");
		
		this.localPath = localPath;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	@Override
	public void actualizeUrl() {
		
	}

	public void setLocalUrl(String url) {
		
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public String getHttpUrl() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public String getArtistName() {
		return null;
	}

	@Override
	public String getAlbumName() {
		return null;
	}

	@Override
	public String getCoverPath() {
		return null;
	}

	@Override
	public Object getRawObject() {
		return null;
	}

	@Override
	public MusicTrack getMusicTrack() {
		return null;
	}

	@Override
	public Long getItemId() {
		return 0L;
	}

	@Override
	public String getMimetype() {
		return null;
	}

	public String getMetadata() {
		return null;
	}

	@Override
	public String getFormattedDuration() {
		return null;
	}

	/**
	 * Returns the value given to a building constructor or to setLocalPath; the copy constructor
	 * leaves it null.
	 */
	@Override
	public String getLocalPath() {
		return localPath;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

  /**
   * Only thumbnailUrl is recovered, from the first ALBUM_ART_URI property if any; localPath stays
   * null.
   */
  public NMusicTrack(MusicTrack track) {
    super(track);
    Property<URI> albumArtUri = track.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
    if (albumArtUri != null)
      thumbnailUrl = albumArtUri.getValue().toString();
  }

}
