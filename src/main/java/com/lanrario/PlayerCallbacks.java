/*
 * Host contract giving fragments the UpnpManager and a now-playing fragment registry.
 */
package com.lanrario;

import com.belmenix.upnpcomp.player.FragmentNowPlaying;

public interface PlayerCallbacks {
	UpnpManager getUpnpHost();

	void registerFragment(FragmentNowPlaying fragmentNowPlaying);

	void unregisterFragment(FragmentNowPlaying fragmentNowPlaying);
}
