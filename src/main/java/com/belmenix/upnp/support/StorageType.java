/*
 * Pairs each media kind with a UPnP object class string, empty for video and photo, and matches
 * class names against it ignoring case.
 */
package com.belmenix.upnp.support;

public enum StorageType {
	video(""),
	audio("object.item.audioItem"),
	photo(""),
	musicAlbum("object.container.album.musicAlbum"),
	musicArtist("object.container.person.musicArtist");
	private String objectName;
	private StorageType(String name)
	{
		objectName = name;				
	}
	public String getObjectName()
	{		
		return objectName;
	}
	/**
	 * Throws NullPointerException for a null argument; for video and photo only an empty string
	 * matches.
	 */
	public boolean isEqual(String objectName)
	{
		return objectName.equalsIgnoreCase(this.getObjectName());
	}
}
