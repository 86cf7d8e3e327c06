/*
 * Passes its arguments to PlaylistContainer, with the DIDL id taken from DidlUtils.playlistUri and
 * a child count of zero.
 */
package com.belmenix.upnp.mediaserver.mediastore;

import com.lanrario.DidlUtils;

import org.teleal.cling.support.model.container.PlaylistContainer;

public class NPlaylist extends PlaylistContainer {

	private static final long serialVersionUID = 1L;

	public NPlaylist(String deviceId, String id, String name) {
		super(DidlUtils.playlistUri(deviceId, id), name, id, id,
                0);
	}

}
