/*
 * Defines the contract for controlling a playback device from the app: volume and mute, seeking,
 * play, pause and stop, track navigation, loading a MusicTrack and showing an ImageItem. Several
 * operations report back asynchronously through ResultCallback2 or ValueCallback. Ongoing updates
 * such as progress, track and song changes, state and errors go to every PlayerListener added with
 * addListener, until it is removed with removeListener.
 */
package com.belmenix.audio.remote;

import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;

public interface RemotePlayer {
	/**
	 * Delivers a value and an error message together in onResult, with onDone as a separate call.
	 */
	public interface ResultCallback2<T>{
		public void onResult(T result, String errorMessage);
		public void onDone();
	}
	
	public interface ValueCallback<T>{
		public void onValue(T value);
	}
	
	public interface NameProvider{
		public String getName();
	}
	
	public interface PlayerListener {
		public void onProgress(int position, int duration);
		public void onTrackChanged(NameProvider track);
		public void onSongChanged(Long songId, int queuePosition);
		public void onStateChanged(int newState);
		public void onError(PlayerError error);
	}
	
	public class PlayerError extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	public void setVolume(float volume);
	public int getVolume();
	public void addListener(PlayerListener playerListener);
	public void setMuted(boolean mute);
	public void seekWithCallback(int msec, ResultCallback2<Integer> callback);
	public void stopWithCallback(ValueCallback<Boolean> callback);
	public void testConnection(ValueCallback<Boolean> callback);
	public void adjustVolume(float delta);
	public Long getCurrentSongId();
	public void seekTo(int pos);
	public void setSongId(Long songId);
	public void play();
	public void pause();	
	public long getMaxVolume();
	public long getDuration();
	public void stop();
	public void next();
	public void previous();
	public int getElapsedMs();
	public void disconnect();
	public void setTrack(MusicTrack musicTrack) throws RemotePlayerNotAvailableException;
	public void showImage(ImageItem imageItem);
	public void removeListener(PlayerListener playerListener);
	
	/**
	 * Thrown by setTrack and carries a STATE value that tells callers why it failed.
	 */
	public class RemotePlayerNotAvailableException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public enum STATE {
			STATUS_DESTROYED,
			STATUS_REMOTE_DEVICE_DISCONNECTED,
			UNKNOWN,
		}
		
		/**
		 * The only constructor overwrites this UNKNOWN default with the state it is given.
		 */
		private STATE state = STATE.UNKNOWN;

		public RemotePlayerNotAvailableException(String string, STATE state2) {
			super(string);
			state = state2;
		}
		
		public STATE getErrorState(){
			return state;
		}
	}
}
