package com.lanrario;

import com.belmenix.upnp.service.BrowseError;

import org.teleal.cling.support.model.DIDLObject;

/**
 * Browses a container page by page and hands each page to the listener as it arrives.
 */
public class MetadataDownloader {
	private static final int PAGE_SIZE = 50;
	private final UpnpManager upnpManager;
	private final String containerId;
	private final String deviceId;
	private final DownloadListener listener;
	private int offset = 0;

	public interface DownloadListener {
		public void onPartReady(MediaContentDirectory.MediaPage<?> content, UpnpManager upnpService);

		public void onDownloadComplete(MediaContentDirectory.MediaPage<?> content, UpnpManager upnpService);
	}

	public MetadataDownloader(UpnpManager upnpManager, String containerId, String deviceId, DownloadListener listener) {
		this.upnpManager = upnpManager;
		this.containerId = containerId;
		this.deviceId = deviceId;
		this.listener = listener;
		loadNext();
	}

	private void loadNext() {
		upnpManager.browse(containerId, offset, PAGE_SIZE, new ExtendedCallback<MediaContentDirectory.MediaPage<?>, BrowseError>() {
			@Override
			public void onValue(MediaContentDirectory.MediaPage<?> page) {
				int count = page.getObjects().size();
				offset += count;
				listener.onPartReady(page, upnpManager);
				if (count > 0 && offset < page.getTotalMatches()) {
					loadNext();
				} else {
					listener.onDownloadComplete(page, upnpManager);
				}
			}

			@Override
			public void onExtra(BrowseError error) {
				listener.onDownloadComplete(new MediaContentDirectory.MediaPage<DIDLObject>(), upnpManager);
			}
		}, deviceId);
	}
}
