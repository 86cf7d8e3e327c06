/*
 * Plays a Shoutcast stream in an Android service and broadcasts playback and track-title events. A
 * start command with a "casturl" extra launches two threads. One runs a ShoutcastDownloader that
 * splits the ICY stream into audio blocks, enqueues them on the StreamRelay buffer and parses the
 * interleaved metadata for StreamTitle. The other prepares a MediaPlayer that reads from a
 * loopback HTTP address. The relay and the AudioProxyServer2 are made once in onCreate and shut
 * down in onDestroy, which also releases the player and tells the downloader to stop. All events
 * leave through sendEvent as "Shoutcast.Event" broadcasts.
 */
package com.belmenix.upnp.shoutcast;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanrario.AudioProxyServer2;
import com.lanrario.ExceptionHandlingThread;
import com.lanrario.StreamRelay;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

public class AudioService extends Service {
	
	/**
	 * Enum class to describe Audio threads events
	 */
	public static enum AudioEvent implements Serializable {
		/**
		 * Invoked when media player prepared to play
		 */
		PREPARED,
		/**
		 * Invoked when download metadata about actual played track from Shoutcast stream
		 */
		METADATA_CHANDGED,
		/**
		 * Invoked when exception occurs
		 */
		ERROR, 
		/**
		 * Invoked when Shoutcast stream stoped
		 */
		STOPED
	}

	/** Binder returned to clients of this service. */
	public class ServiceBinder extends Binder {
		
		
	}
	
	/**
	 * Handed out by onBind; ServiceBinder declares no members, so a bound client gets nothing
	 * beyond the binding itself.
	 */
	private final IBinder binder = new ServiceBinder();
	
	/**
	 * Created lazily by startPlayback on the playback thread, and released then set to null in
	 * onDestroy.
	 */
	private MediaPlayer player = null;
	/**
	 * Shared with the downloader thread, which enqueues audio blocks into its buffer; its streams
	 * are closed on each start command and it is shut down in onDestroy.
	 */
	private StreamRelay cache = null;
	private AudioProxyServer2 proxy = null;
	/**
	 * The downloader of the latest start command; a new command tells the previous one to stop
	 * before replacing it.
	 */
	private ShoutcastDownloader downloader = null;
	/**
	 * Sent as the name in metadata events; it keeps its last value when a start intent has no NAME
	 * extra.
	 */
	private String stationName = "Radio";
	
	
	private class ShoutcastDownloader {
		
		/**
		 * Volatile because onDestroy and the next start thread clear it while download loops on
		 * another thread; the loop sees the change only after its current blocking read returns.
		 */
		public volatile boolean running = true;
		
		/**
		 * Blocks until running is cleared or the stream ends. End of stream surfaces as
		 * EOFException, and it and any other IOException are printed and swallowed, so the caller
		 * just returns.
		 */
		public void download(String casturl) {
			try {
				
				// Making an HTTP Connection to get the Bytes data
				URLConnection conection;
				conection = new URL(casturl).openConnection();
				// Asks the server to interleave metadata; the icy-metaint response header then
				// gives the number of audio bytes between metadata blocks.
				conection.setRequestProperty("Icy-MetaData", "1");
				String strMetaInt = conection.getHeaderField("icy-metaint");
				
				int metaInt;
				try {
					// A missing header becomes an empty string and, like any other non-number,
					// maps to -1; " 16000 " parses to 16000.
					metaInt = Integer.parseInt(strMetaInt == null ? "" : strMetaInt.trim());
				} catch (NumberFormatException nfe) {
					metaInt = -1;
				}
				// Without a positive block size the stream cannot be split, so the connection is
				// closed and nothing is enqueued.
				if (metaInt <= 0) {
					Log.d("SHOUTCAST", "invalid icy-metaint: " + strMetaInt);
					conection.getInputStream().close();
					return;
				}
				Log.d("SHOUTCAST", "icy-metaint: " + metaInt);
			  
				InputStream reader = conection.getInputStream();
				try {
			  
				Log.d("SHOUTCAST", "Downloader thread started");
			 
				// Each pass handles one frame: metaInt audio bytes, one length byte, then 16 times
				// that many metadata bytes. With metaInt 16000 and a length byte of 2, it reads
				// 16000, then 1, then 32 bytes.
				while (running) {
					int bufLen;
					byte[] buf = new byte[metaInt];
					int toRead = metaInt;
					bufLen = 0;
					
					while (bufLen < metaInt)
					{
						// read may return fewer bytes than asked, so the block is filled in pieces
						// and toRead shrinks each time; -1 means the server closed the stream.
						int read = reader.read(buf, bufLen, toRead);
						if (read < 0)
							throw new EOFException();
						bufLen += read;
						toRead -= read;				
					}

					// Checked again because a stop may arrive during the blocking reads; a block
					// read after the stop is dropped and no metadata is parsed.
					if (running) 
					{
						cache.buffer.enqueue(buf);

						byte[] bufMeta;
						int metaLenByte = reader.read();
						if (metaLenByte < 0)
							throw new EOFException();
						// The byte is 0 to 255, so metadata runs from 0 to 4080 bytes; 0 means
						// there is no metadata in this frame.
						int metaLength = 16*metaLenByte;					
					
						bufMeta = new byte[metaLength];
						bufLen = 0;
						toRead = bufMeta.length;
						while (bufLen < metaLength)
						{
							int read = reader.read(bufMeta, bufLen, toRead);
							if (read < 0)
								throw new EOFException();
							bufLen += read;
							toRead = metaLength-bufLen;
						}
						// Uses the platform default charset; trim also drops NUL padding, since it
						// removes every character up to and including the space.
						String meta = new String(bufMeta).trim();
						
						
						if (metaLength > 0) 
						{
							Log.d("SHOUTCAST", "meta lenght: " + metaLength + ", meta: " + meta);
							int titleStart = meta.indexOf("StreamTitle='");
							// titleEnd points just before the first semicolon, so the closing
							// quote is cut off. In "StreamTitle='Abc';" the semicolon is at 17,
							// titleEnd is 16, and substring(13, 16) gives "Abc", 13 being the
							// length of "StreamTitle='". With no semicolon, titleEnd is -2 and
							// nothing is sent.
							int titleEnd = meta.indexOf(";") - 1;
							if (titleStart >= 0 && titleEnd >= titleStart + 13)
							{
								String extractedMeta = meta.substring(titleStart + 13, titleEnd);
								Log.d("SHOUTCAST", "meta extracted: " + extractedMeta);
								sendEvent(AudioEvent.METADATA_CHANDGED, stationName, extractedMeta);
							}
						}
					}
				}			
				Log.d("SHOUTCAST", "Downloader thread finished");
				} finally {
					// Runs on every exit path, including EOF and a normal stop.
					reader.close();
				}
				
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
		}

	}

	/**
	 * Internal method for logging
	 * @param logString - string to log
	 */
	private static void log(String logString) {
		Log.d("AudioService", logString);
	}
	
	
	/**
	 * The relay and proxy are made once per service instance, before any start command;
	 * startManager is paired with stopServer in onDestroy.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate");					
		
		this.cache = new StreamRelay();
		this.proxy = new AudioProxyServer2();
		this.proxy.startManager();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		log("onStartCommand");
		
		// A null intent, or one without extras, starts nothing; the method only returns its start
		// mode.
		if (intent != null && intent.getExtras() != null)
		{
			final String casturl = intent.getExtras().getString("casturl");			
			String name = intent.getExtras().getString("NAME");

			if (name != null)
				stationName = name;
			
	    	// Without casturl neither download nor playback starts, though a NAME extra is still
	    	// stored.
	    	if (casturl != null) 
	    	{
    			Thread t = new ExceptionHandlingThread( new Runnable() 
    			{    					
    				@Override
    				public void run() 
    				{
    					
	                    // Runs on the new thread, so the old downloader is only flagged here and
	                    // ends once its pending read returns; its finally block then closes its
	                    // connection.
	                    if (downloader != null) {
	                          downloader.running = false;
	                    }
	                    
	                    downloader = new ShoutcastDownloader();
						downloader.download(casturl);
					}
				}, "AudioService On Start" );
				
				// 5 equals Thread.NORM_PRIORITY.
				t.setPriority(5);
				t.start();								
				// Runs on the calling thread right after the downloader thread is started, not
				// inside that thread.
				this.cache.closeStreams();
				
				// Start player
				Thread threadStartPlayback = new ExceptionHandlingThread(
						new Runnable() 
				{
					
					@Override
					public void run() 
					{
						startPlayback();						
					}
				}, 
				"Start Play Thread");
				
				// Player setup runs on its own thread, in parallel with the download thread.
				threadStartPlayback.start();
			}
		}		
		// If the process is killed, the system does not recreate the service until another start
		// command arrives.
		return START_NOT_STICKY; 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");		
		try 
		{
			try 
			{
				// player is null when no playback was ever started; the catch covers that and any
				// release error, so the shutdown steps below still run.
				player.release();
			} catch (Exception e) {}
			
			player = null;		
			// Only flagged; the downloader thread finishes after its current blocking read.
			if (downloader != null)
				downloader.running = false;
				
			cache.shutdown();
			proxy.stopServer();
		}
		finally
		{
			// Runs even if the cache or proxy shutdown throws.
			stopForeground(true);
		}
	}
	
		
	public IBinder onBind(Intent intent) {		
		return binder;
	}
	
	private void sendEvent(AudioEvent eventType, String name, String meta)
	{
		// Receivers listen for this action. eventType travels as a Serializable enum, and name and
		// meta are null for PREPARED and ERROR.
		Intent intent = new Intent("Shoutcast.Event");
		intent.putExtra("eventType", eventType);
		intent.putExtra("name", name);
		intent.putExtra("meta", meta);
		sendBroadcast(intent);		
	}
	
	private void startPlayback()
	{	
		android.util.Log.d("MediaPlayer", "Media player start");
		// The player is reused across start commands. A playing player is stopped and reset, and
		// an idle one is only reset, so setDataSource below finds the idle state it requires.
		if (player == null)
			player = new MediaPlayer();
		if (player.isPlaying())
		{
			try {
				player.stop();
				player.reset();
			} 
			catch(IllegalStateException ex) 
			{
				// If stop or reset fails, the player is released and replaced; a failed release
				// only sets the field to null before the new instance is assigned.
				try {
					player.release();
				} catch(IllegalStateException exx) {
					player = null;
				}
				player = new MediaPlayer();			
			}
			
		}
		else
			player.reset();

		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			// The player reads from port 8088 on the loopback address, not from casturl directly.
			player.setDataSource("http://127.0.0.1:8088/");
			
			
			player.setOnPreparedListener(new OnPreparedListener()
			{
				public void onPrepared(MediaPlayer arg0) {
					 log("MediaPlayer:onPrepared()");
					 // Playback begins only after asynchronous preparation succeeds, and PREPARED
					 // is broadcast after start.
					 player.start();
					 sendEvent(AudioEvent.PREPARED, null, null);
				}					 
			});

			player.setOnErrorListener(new OnErrorListener() 
			{
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("MediaPlayer:onError()");
					sendEvent(AudioEvent.ERROR, null, null);
					stopSelf();
					// Returning false tells MediaPlayer the error was not handled, so it also
					// calls the completion listener, which broadcasts ERROR and calls stopSelf
					// again.
					return false;
				}
			});
			
			player.setOnCompletionListener(new OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp) {
					log("MediaPlayer:onCompletion()");
					// Reaching the end of the loopback stream is reported as ERROR, and the
					// service is stopped.
					sendEvent(AudioEvent.ERROR, null, null);
					stopSelf();
				}
				
			});
			// After the listeners, so that a quick prepare finds them.
			player.prepareAsync();
			
			
		}
	    catch(Exception ex) { ex.printStackTrace();}	    	    
	}
}
