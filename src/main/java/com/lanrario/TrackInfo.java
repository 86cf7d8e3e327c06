/*
 * Describes one library track. TrackRepository returns instances, and Scrobbler reads artist,
 * album, name and duration from them.
 */
package com.lanrario;

public interface TrackInfo {
	public String getArtistName();

	public String getName();

	public String getAlbumName();

	public String getCoverPath();

	public String getPath();

	public long getDuration();

	public String getFormattedDuration();

	public Long getItemId();

	public String getHttpUrl();

	public String getMimetype();

	public void actualizeUrl();

	public Object getRawObject();
}
