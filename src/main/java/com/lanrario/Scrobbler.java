/*
 * Reports playback to other apps through broadcast intents, but only while the boolean preference
 * scrobbler_pref_lastfm_key is true in the default shared preferences. If it is false or unset,
 * nothing is sent. The metadata intent is assembled on a new thread, while the paused and complete
 * intents go out directly.
 */
package com.lanrario;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class Scrobbler {
	private static Scrobbler instance;
	
	private Scrobbler() {
		
	}
	
	public static Scrobbler getInstance() {
		if (instance == null) {
			instance = new Scrobbler();
		}
		
		return instance;
	}
	
	/**
	 * The broadcast is built on a thread started through ThreadUtils.startThread, so this returns
	 * before it is sent. context and track are captured and must stay usable until then.
	 */
	public void sendNowPlaying(final Context context, final TrackInfo track, final long position) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("scrobbler_pref_lastfm_key", false)){
            ThreadUtils.startThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent("fm.last.android.metachanged");
                    String artist = null, album = null, trackName = null;
                   
                    if(track != null){
                    	artist = track.getArtistName();
                    	album = track.getAlbumName();
                    	trackName = track.getName();
                    }
                    
                    if ((track != null) && ((artist == null) || (artist.equals("")))) artist = track.getArtistName();
                    if ((track != null) && ((album == null) || (album.equals("")))) album = track.getAlbumName();
                    if ((track != null) && ((trackName == null) || (trackName.equals("")))) trackName = track.getName();
                    
                    // With a null track, artist, album and track are put as null extras and
                    // duration is left out. position is added only when greater than 0, so a
                    // position of 0 looks the same to receivers as an absent one.
                    intent.putExtra("artist", artist );
                    intent.putExtra("album", album);
                    intent.putExtra("track", trackName);
                    if(track!=null)
	                    intent.putExtra("duration", track.getDuration());
                    if(position>0){
	                     intent.putExtra("position", position);
                    }
                    
                    context.sendBroadcast(intent);
                }
            }, "Scrobbler Thread");
       }
    }
	
	/**
	 * Sent synchronously on the caller's thread, unlike sendNowPlaying.
	 */
	public void notifyPlaybackPaused(Context context) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("scrobbler_pref_lastfm_key", false)){
	    	context.sendBroadcast(new Intent("fm.last.android.playbackpaused"));
        }
	}
	
	public void notifyPlaybackComplete(Context context) {
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("scrobbler_pref_lastfm_key", false)){
	        context.sendBroadcast(new Intent("fm.last.android.playbackcomplete"));
        }
	}
}
