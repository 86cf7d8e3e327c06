/*
 * Handles UPnP renderer requests to load video, image or audio. When the service renders locally,
 * video and image URIs go to ShareActivity. Otherwise video and audio DIDL metadata are parsed on
 * the Handler's thread, and enqueueItem registers the item in the ItemRegistry and replaces the
 * music queue with it alone. Each video or image load first stops the current playback.
 */
package com.lanrario;

import android.os.Handler;
import android.util.Log;

import com.belmenix.upnp.service.ServiceUpnp;
import com.belmenix.upnp.service.ShareActivity;

import java.util.LinkedList;

import org.teleal.cling.support.model.item.Item;

public class MediaRequestListener implements MediaLoader {

	ServiceUpnp service;
	
	public MediaRequestListener(ServiceUpnp service) {
		this.service = service;
	}

	@Override
	public void loadVideo(final long instanceId, final String uri, final String metadata, final boolean isLocalTrack, final String localPath) {
		service.getPlayback().stopPlayback();
		if (service.isLocalRenderer()) {
			ShareActivity.start(service, uri, "video/*", true);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Item requestedItem = DidlUtils.parseItem(metadata);
					enqueueItem(requestedItem);
				}
			});
		}
	}


	@Override
	public void loadImage(final long instanceId, final String uri, final String metadata, final boolean isLocalTrack, final String localPath) {		
		service.getPlayback().stopPlayback();
		if (service.isLocalRenderer()) {
			ShareActivity.start(service, uri, "image/*", true);
		}
	}



	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this listener.
	 */
	Handler handler = new Handler();
	@Override
	public void loadAudio(final long instanceId, final String uri, final String metadata, final boolean isLocalTrack, final String localPath) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Item requestedItem = DidlUtils.parseItem(metadata);

				TrackInfo currentItem = service.getPlayback().getCurrentItem();
				TrackQueueItem item = null;
				if (currentItem instanceof TrackQueueItem) {
					item = (TrackQueueItem) currentItem;
				}
				if (item != null) {
					// A request for the URI of the track already playing is only logged, so
					// playback is not restarted.
					if (DidlUtils.getItemUri(requestedItem).equals(item.getPath())) {
						Log.d("n7.MediaRequestListener", "This item already playing");
					} else {
						enqueueItem(requestedItem);				
					}
				} else {
					enqueueItem(requestedItem);
				}
				
			}

		});
	}
	
	private void enqueueItem(Item item) {
		// The cast needs TrackRepository's library interface to be an ItemRegistry; otherwise it
		// throws ClassCastException.
		ItemRegistry registry = (ItemRegistry)(TrackRepository.getInstance().getLibraryInterface());
		Long requestedTrackId = registry.addItem(item);
		LinkedList<Long> list = new LinkedList<Long>();
		list.add(requestedTrackId);
		// The new queue holds only this id and starts at index 0.
		MusicQueueManager.getInstance().replaceQueue(list, 0);
		Log.d("n7.MediaRequestListener", "Queue is load");

		Long torender =  MusicQueueManager.getInstance().queue.getFirst();
		TrackInfo firstTorenderInfo = TrackRepository.getInstance().getItem(torender);
		if (item != null) {
			Log.d("n7.MediaRequestListener", "Load track: " + item.getTitle() + " Queue track: " + firstTorenderInfo.getName());
		}
		
	}

	@Override
	public void reset() {
		// Switches back to the local renderer only while a remote one is selected.
		if (!service.isLocalRenderer()) {
			service.getRendererManager().setRenderer(service.getLocalRendererInfo(), false);
		}
	}

}
