/*
 * Builds video items reached through proxy or caller-supplied URLs. The three building
 * constructors differ in how the URL, resource name and content format are chosen. Each parses id
 * into itemId, which getRealPath uses as the key into TimestampStorage. The two constructors that
 * take a VideoType also attach a type-specific cover as album art. The copy constructor recovers
 * only the thumbnail, leaving itemId at 0.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.lanrario.TimestampStorage;

import java.net.URI;
import java.net.URISyntaxException;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Protocol;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;

public class ProxyVideoItem extends VideoItem implements NRemoteItem {

  private static final long serialVersionUID = 1L;
  private String thumbnailUrl;
  private String localPath;
	/**
	 * Parsed with Long.decode, so "0x1F" gives 31 and "017" gives 15. A non-numeric id throws
	 * NumberFormatException before any resource is added.
	 */
	private long itemId;

  public ProxyVideoItem(Context context, String id, String title, String creator, String  path, long size, int duration) {
    setTitle(title);
  	setCreator(creator);
  	setParentID("0");
  	setId(id);
		this.itemId=Long.decode(id);

  	// The proxy name is the title plus the last path segment: title "Clip" with path "video/mp4"
  	// gives "Clip.mp4". The content format is fixed to video/mpeg.
  	String extension = title + "." + path.substring(path.lastIndexOf("/") + 1);
  	String proxy_url = UpnpUtilities.buildIdProxyUrl(context, id, IMediaLoader.MediaType.video, path, extension);
  	Res video_res=new Res(new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mpeg", "DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000"),
  			size, ModelUtil.toTimeString(duration/1000), (duration/1000 == 0) ? 16000L : size/(duration/1000), proxy_url);
  	addResource(video_res);
  }

  public ProxyVideoItem(Context context, String id, String title, String creator, String  path, long size, int duration, UpnpUtilities.VideoType videoType) {
    setTitle(title);
  	setCreator(creator);
  	setParentID("0");
  	setId(id);
		this.itemId=Long.decode(id);
  	// Takes the last path segment as the extension, with any segment containing "quicktime" mapped
  	// to "mov", so "video/quicktime" gives "video.mov". path is later used as the content format.
  	String extension = path.substring(path.lastIndexOf("/") + 1);
  	if( extension.contains("quicktime") ) extension = "mov";

  	String proxy_url = UpnpUtilities.buildIdProxyUrl(context, id, IMediaLoader.MediaType.video, path, "video." + extension);

    try {
      // thumbnailUrl is set before URI parsing, so it survives a URISyntaxException even though no
      // property is added.
      thumbnailUrl = UpnpUtilities.getVideoTypeCoverUrl(context, videoType);
      Log.d("n7.ProxyVideoItem", thumbnailUrl);
      DIDLObject.Property.UPNP.ALBUM_ART_URI property = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(thumbnailUrl));
      addProperty(property);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }

  	// Falls back to 16000 whenever duration is under one second, zero included. Otherwise it is
  	// size divided by whole seconds.
  	long datarate = (duration == 0) ? 16000L : ((duration/1000 == 0) ? 16000L : size/(duration/1000));

  	Res video_res=new Res(new ProtocolInfo(Protocol.HTTP_GET, "*", path,
  			"DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000"),
  			size, ModelUtil.toTimeString(duration/1000), datarate, proxy_url);
  	addResource(video_res);
  }

  public ProxyVideoItem(Context context, String id, String title, String creator, String  path, long size, int duration, UpnpUtilities.VideoType videoType, Uri uri) {
    setTitle(title);
  	setCreator(creator);
  	setParentID("0");
  	setId(id);
		this.itemId=Long.decode(id);

  	// The resource points directly at the given Uri rather than at a proxy URL built here.
  	String proxy_url = uri.toString();

    try {
      thumbnailUrl = UpnpUtilities.getVideoTypeCoverUrl(context, videoType);
      Log.d("n7.ProxyVideoItem", thumbnailUrl);
      DIDLObject.Property.UPNP.ALBUM_ART_URI property = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(thumbnailUrl));
      addProperty(property);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }

  	long datarate = (duration/1000 == 0) ? 16000L : size/(duration/1000);

  	Res video_res=new Res(new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mpeg", "DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000"),
  			size, ModelUtil.toTimeString(duration/1000), datarate, proxy_url);
  	addResource(video_res);
  }


  
  /**
   * itemId stays 0, so getRealPath on a copied item looks up key 0.
   */
  public ProxyVideoItem(VideoItem item) {
    super(item);
    Property<URI> albumArtUri = item.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
    if(albumArtUri != null) {
      thumbnailUrl = albumArtUri.getValue().toString();
    }
  }

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	@Override
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * Result depends on what TimestampStorage holds for itemId.
	 */
	public String getRealPath(){
			return TimestampStorage.getInstance().fetch(itemId);
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

}
