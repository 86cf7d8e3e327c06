/*
 * Contract shared by media-store items for reading title and thumbnail URL and tracking a local
 * path.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import java.io.Serializable;

public interface NRemoteItem extends Serializable{
	public String getTitle();
	public String getThumbnailUrl();
	public String getLocalPath();
	public void setLocalPath(String localPath);
}
