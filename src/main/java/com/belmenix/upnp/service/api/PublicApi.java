package com.belmenix.upnp.service.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Client of the player's intent API for other apps: sends the requests to the player's service and
 * hands the broadcast replies to a Callback. Each request returns its REQ_CODE.
 */
public class PublicApi {

	private static final String PLAYER_PACKAGE = "com.belmenix.simpleupnpplayer";
	private static final String PREFIX = "com.belmenix.upnpplayer.";

	public static class Callback {
		public void onResponseInfo(long reqCode, int statusCode, String description) {}
		public void onPositionChange(long position, long duration) {}
		public void onStateChange(int state) {}
		public void onVolumeChanged(int volume, long reqCode) {}
		public void onDisconnected(String clientPackage, int code, String description) {}
	}

	private final Context context;
	private Callback callback = new Callback();
	private long lastReqCode = 0;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction().substring(PREFIX.length());
			if (action.equals("RESPONSE_INFO"))
				callback.onResponseInfo(intent.getLongExtra("REQ_CODE", -1L), intent.getIntExtra("REQ_STATUS_CODE", 0), intent.getStringExtra("INFO_DESCRIPTION"));
			else if (action.equals("RECEIVE_POSITION_CHANGE"))
				callback.onPositionChange(intent.getLongExtra("POSITION", 0L), intent.getLongExtra("MEDIA_DURATION", 0L));
			else if (action.equals("RECEIVE_STATE_CHANGE"))
				callback.onStateChange(intent.getIntExtra("STATE_CODE", 0));
			else if (action.equals("RECEIVE_VOLUME_CHANGED"))
				callback.onVolumeChanged(intent.getIntExtra("VOLUME", 0), intent.getLongExtra("REQ_CODE", -1L));
			else
				callback.onDisconnected(intent.getStringExtra("CLIENT_PACKAGE"), intent.getIntExtra("DISCONNECT_CODE", 0), intent.getStringExtra("DISCONNECT_DESCRIPTION"));
		}
	};

	public PublicApi(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "RESPONSE_INFO", "RECEIVE_POSITION_CHANGE", "RECEIVE_STATE_CHANGE", "RECEIVE_VOLUME_CHANGED", "RECEIVE_DEVICE_DISCONNECTED" })
			filter.addAction(PREFIX + action);
		context.registerReceiver(receiver, filter);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Opens the player's renderer chooser; its choice becomes the renderer of this client. */
	public void chooseRenderer(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent().setClassName(PLAYER_PACKAGE, "com.belmenix.simpleupnpplayer.simpleplayer.api.ActivityDeviceChooser"), requestCode);
	}

	public long register() {
		return send(request("ACTION_REGISTER_APPLICATION"));
	}

	public long unregister() {
		return send(request("ACTION_UNREGISTER_APPLICATION"));
	}

	public long setRenderer(String deviceUdn) {
		return send(request("ACTION_SET_RENDERER").putExtra("DEVICE_UDN", deviceUdn));
	}

	public long play() {
		return send(request("ACTION_AV_PLAY"));
	}

	public long pause() {
		return send(request("ACTION_AV_PAUSE"));
	}

	public long stop() {
		return send(request("ACTION_AV_STOP"));
	}

	public long getVolume() {
		return send(request("ACTION_GET_VOLUME"));
	}

	/** @param volume 0-100 */
	public long setVolume(int volume) {
		return send(request("ACTION_SET_VOLUME").putExtra("VOLUME", volume));
	}

	public long riseVolume(float level) {
		return send(request("ACTION_RISE_VOLUME").putExtra("VOLUME_LVL", level));
	}

	public long seek(long millis) {
		return send(request("ACTION_SEEK").putExtra("SEEK_MILIS", millis));
	}

	/** Plays an audio file of this device on the renderer; sizes in bytes, bitrate in bit/s, duration in ms. */
	public long playItem(String path, String title, String album, String creator, String coverPath, long size, long bitrate, long duration, boolean notificationEnabled) {
		return send(request("ACTION_PLAY_ITEM").putExtra("ITEM_PATH", path).putExtra("ITEM_TITLE", title).putExtra("ITEM_ALBUM", album)
				.putExtra("ITEM_CREATOR", creator).putExtra("ITEM_COVERART_PATH", coverPath).putExtra("ITEM_SIZE", size)
				.putExtra("ITEM_BITRATE", bitrate).putExtra("ITEM_DURATION", duration).putExtra("NOTIFICATION_ENABLED", notificationEnabled));
	}

	/** Unregisters this client from the player and stops receiving its replies. */
	public void release(Context context) {
		unregister();
		context.unregisterReceiver(receiver);
	}

	private Intent request(String action) {
		return new Intent(PREFIX + action).setPackage(PLAYER_PACKAGE).putExtra("CLIENT_PACKAGE", context.getPackageName());
	}

	private long send(Intent request) {
		long reqCode = ++lastReqCode;
		context.startService(request.putExtra("REQ_CODE", reqCode));
		return reqCode;
	}
}
