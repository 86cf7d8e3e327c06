package com.belmenix.simpleupnpplayer.service;

import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.belmenix.upnp.service.ServiceUpnp;
import com.lanrario.MediaStoreLoader;
import com.lanrario.MediaThumbnailResolver;
import com.lanrario.StringResolver;

/**
 * The app's UPnP service: the phone's library through MediaStoreLoader, made at first use, files
 * resolved by MediaThumbnailResolver, and the phone as a renderer. The media server waits for the home
 * screen's switch. This app has nothing more to start beside the media server, the audio module
 * or an API client, so those hooks are empty.
 */
public class NServiceUpnp extends ServiceUpnp {

	private MediaStoreLoader mediaLoader;
	private MediaThumbnailResolver serverHandler = new MediaThumbnailResolver();

	@Override
	public boolean shouldCreateMediaServer() {
		return false;
	}

	@Override
	public boolean shouldCreateRenderer() {
		return true;
	}

	@Override
	public IMediaLoader getMediaLoader() {
		if (mediaLoader == null) {
			mediaLoader = new MediaStoreLoader(this);
			serverHandler.setFallbackLookup(mediaLoader);
		}
		return mediaLoader;
	}

	@Override
	public StringResolver createServerHandler() {
		return serverHandler;
	}

	@Override
	public Class<?> getServiceClass() {
		return NServiceUpnp.class;
	}

	@Override
	public void startAdditionalServices() {
	}

	@Override
	public void stopAdditionalServices() {
	}

	@Override
	public void enableAudioControl() {
	}

	@Override
	public void disableAudioControl() {
	}

	@Override
	public void connectApiClient() {
	}

	@Override
	public void disconnectApiClient() {
	}
}
