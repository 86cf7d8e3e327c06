/*
 * Holds the one play queue of song ids and the current index, and pushes changes to registered
 * QueueListener objects and to the player exposed by the AudioCommunicator connection. Most
 * mutators build a fresh currentEvent and call dispatchEvent, which notifies listeners
 * synchronously and then hands the list and index to the player, starting playback only for
 * QUEUE_NEW_LOADED. next, previous and jumpTo only move the index and post onQueueUpdated, leaving
 * the player alone. Events share the queue list by reference, so later edits show in earlier
 * events.
 */
package com.lanrario;

import android.content.Context;
import android.content.Intent;

import com.belmenix.audio.AudioService;
import com.belmenix.audio.queue.QueueEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

/**
 * Class responsible for management and keeping in sync music queue.
 * 
 *
 */
public class MusicQueueManager {
	private static MusicQueueManager instance = null;
	
	private ArrayList<QueueListener> listeners = new ArrayList<QueueListener>();
	/**
	 * Replaced outright by loadQueue, replaceQueue and clearQueue, so a reference obtained earlier
	 * can point at a list that is no longer the queue.
	 */
	public LinkedList<Long> queue = null;
	/**
	 * clampIndex pulls this back into 0..size-1, and for an empty queue clamping gives 0.
	 */
	private int currentIndex = 0;
	/**
	 * jumpTo dereferences this without a null check, so an earlier queue change must have created
	 * it.
	 */
	private QueueEvent currentEvent = null;
	
	protected Timer timer = null;
	
	private AudioCommunicator serviceConnection = null;
	
	private MusicQueueManager() {
		queue = new LinkedList<Long>();
		timer = new Timer();
	}
	
	public static MusicQueueManager getInstance() {
		if (instance == null) {
			instance = new MusicQueueManager();
		}
		
		return instance;
	}

	/**
	 * Until serviceConnection.player is non-null, dispatchEvent updates listeners only and skips
	 * the player.
	 */
	public void bindService(Context context){
		serviceConnection = new AudioCommunicator();
		context.bindService(new Intent(context, AudioService.class), serviceConnection.connection, Context.BIND_AUTO_CREATE);
	}
	
	public LinkedList<Long> loadQueue(LinkedList<Long> songList, int currentIndex) {
		return loadQueue(songList, currentIndex, false);
	}
	
	/**
	 * Loads a new song queue and sets the current playing song. 
	 */
	public LinkedList<Long> loadQueue(LinkedList<Long> songList, int currentIndex, boolean keepView) {
		// Stored unchecked. If it is out of range, dispatchEvent resets only the event's index to
		// 0 for the player, while this field keeps the original value.
		this.currentIndex = currentIndex;
		currentEvent = new QueueEvent(this);
		currentEvent.currentSongIndx = this.currentIndex;

		// The clone becomes the live queue, so later caller edits to songList don't reach it. The
		// method returns the caller's original list, not the queue.
		LinkedList<Long> clonedList = (LinkedList<Long>) (songList.clone());
		currentEvent.songList = clonedList;

		this.queue = clonedList;
		

		currentEvent.eventType = QueueEvent.QUEUE_NEW_LOADED;
		
		// Without keepView, the two flags keep QueueEvent's own initial values.
		if (keepView) {
			currentEvent.gotoPlayMode = false;
			currentEvent.hideDrawers = false;
		} 
		
		dispatchEvent(currentEvent);
		
		return songList;
	}
	
	/**
	 * Unlike loadQueue, the given list becomes the queue without being copied.
	 */
	public void replaceQueue(LinkedList<Long> queue, int currentIndex) {
		this.queue = queue;
		this.currentIndex = currentIndex;
		clampIndex(0);
		
		if (currentEvent != null) {
			currentEvent.currentSongIndx = this.currentIndex;
			currentEvent.songList = this.queue;
		} else {
			currentEvent = new QueueEvent(this);
			currentEvent.currentSongIndx = this.currentIndex;
			currentEvent.songList = this.queue;
		}
		
		// Dispatches QUEUE_CHANGED, so the player receives the new list and index without a
		// playIndex call.
		notifyQueueChanged();
	}
	
	/**
	 * Sent as QUEUE_NEW_LOADED with an empty list, which dispatchEvent turns into an empty player
	 * playlist followed by stop.
	 */
	public void clearQueue() {
		currentEvent = new QueueEvent(this);
		currentEvent.currentSongIndx = 0;
		currentEvent.songList = new LinkedList<Long>();
		currentEvent.eventType = QueueEvent.QUEUE_NEW_LOADED;
		currentEvent.gotoPlayMode = false; 
		currentEvent.hideDrawers = false;
		
		queue = currentEvent.songList;
		
		dispatchEvent(currentEvent);
	}
	
	public void moveItem(int fromPos, int toPos) {
		// On out-of-range positions the method only logs a stack trace and re-dispatches the
		// unchanged queue, so listeners still get a QUEUE_CHANGED event.
		if (fromPos < 0 || fromPos >= queue.size() || toPos < 0 || toPos >= queue.size()) {
			DebugLog.logError("MusicQueueProvider", "changePosInsideQueue error >> from " + fromPos + " to " + toPos + " queue " + queue.size() + ", printing stack and continuing");
			Exception e = new Exception();
			e.fillInStackTrace();
			e.printStackTrace();
			notifyQueueChanged();
			return;
		}
		
		//We need to track the current entry by position, so we can change our index to point to it.
		int oldIndex = currentIndex;
		
		// The index follows the same song. For example, with current at 2, moving 0 to 3 makes it
		// 1, moving 4 to 1 makes it 3, and moving 2 to 4 makes it 4. Moves entirely on one side of
		// it leave it unchanged.
		Long itemToMove = queue.remove(fromPos);
		queue.add(toPos, itemToMove);
		
		//Change currentIndex.
		if (fromPos == oldIndex) {
			currentIndex = toPos;
		} else if (fromPos < oldIndex && toPos >= oldIndex) {
			currentIndex = oldIndex - 1;
		} else if (fromPos > oldIndex && toPos <= oldIndex) {
			currentIndex = oldIndex + 1;
		}
		
		notifyQueueChanged();
	}
	
	public void jumpTo(int index) {
		// Out-of-range or unchanged indices are ignored. The player isn't told here; only
		// listeners get onQueueUpdated.
		if(index < 0 || index >= queue.size() || index == currentIndex) {
			return;
		}
		
		currentIndex = index;
		
		currentEvent.currentSongIndx = currentIndex;
		notifyListeners();
	}
	
	public void next() {
		// Wraps from the last song to 0; on an empty queue it also lands on 0.
		currentIndex++;
		if(currentIndex >= queue.size()) {	
			currentIndex = 0;
		}
		
		if(currentEvent != null)
			currentEvent.currentSongIndx = currentIndex;
		
		notifyListeners();
	}
	
	public void previous() {
		currentIndex--;
		// Wraps from 0 to the last song; on an empty queue this gives -1.
		if(currentIndex < 0) {	
			currentIndex = queue.size()-1;
		}
		
		if(currentEvent != null)
			currentEvent.currentSongIndx = currentIndex;
		
		notifyListeners();
	}
	

	/**
	 * Gets the index of the title currently played.
	 */
	public int getCurrentIndex() {
		return currentIndex; 
	}
	
	/**
	 * Add songs to existing queue, right after the current song.
	 */
	public void addItems(LinkedList<Long> songList) {
		// Into an empty queue the songs go in as they are. Otherwise they are inserted at
		// currentIndex+1: with current 2 in [a,b,c,d], they land before d.
		if(queue.size() == 0) {
			queue.addAll(songList);
		} else {
			queue.addAll(currentIndex +1, songList);
		}
		
		currentEvent = new QueueEvent(this);
		clampIndex(0);
		currentEvent.currentSongIndx = currentIndex;
		currentEvent.songList = queue;
		
		currentEvent.eventType = QueueEvent.QUEUE_CHANGED;
		dispatchEvent(currentEvent);
	}
	
	/**
	 * Unlike the list overload, a single id is appended at the end rather than after the current
	 * song.
	 */
	public void addItems(Long id) {
		queue.add(id);
		clampIndex(0);
		
		currentEvent = new QueueEvent(this);
		currentEvent.currentSongIndx = currentIndex;
		currentEvent.songList = queue;
		
		currentEvent.eventType = QueueEvent.QUEUE_CHANGED;
		dispatchEvent(currentEvent);
	}
	
	/**
	 * Append songs to the end of the queue.
	 */
	public void appendItems(LinkedList<Long> songList) {
		// The queue's emptiness before appending picks the event type. Appending to an empty queue
		// counts as a new load, so the player starts at the clamped current index.
		boolean empty = queue.size() == 0;
		queue.addAll(songList);
		clampIndex(0);
		
		currentEvent = new QueueEvent(this);
		currentEvent.currentSongIndx = currentIndex;
		currentEvent.songList = queue;
		
		if (!empty) {
			currentEvent.eventType = QueueEvent.QUEUE_CHANGED;
		} else {
			currentEvent.eventType = QueueEvent.QUEUE_NEW_LOADED;
		}
		
		dispatchEvent(currentEvent);
	}
	
	/**
	 * Remove a song from the queue. Will automatically update current song index if the song removed if before the one currently playing.
	 */
	public void removeItem(int pos) {
		DebugLog.logDebug("MusicQueueProvider", "removeFromQueue pos " + pos + " currentQueue size " + queue.size() + " currentIndex " + currentIndex);

		if (pos >= queue.size()) {
			DebugLog.logWarning("MusicQueueProvider", "removeFromQueue trying to remove invalid position " + pos + ". Ignoring!");
			return;
		}
		
		
        // Removing the current song is a QUEUE_NEW_LOADED, so the player plays whatever now sits
        // at the index. Removing any other song is QUEUE_CHANGED.
        if (currentIndex == pos){
        	queue.remove(pos);
        	
        	currentEvent =  new QueueEvent(this);
        	currentEvent.songList = queue;
        	
			// Here pos equals currentIndex, so the index drops only when the last song was
			// removed: index 4 of five songs makes 3 current. Removing the only song gives -1,
			// which dispatchEvent answers with an empty playlist and stop.
			if(currentIndex == queue.size() || pos < currentIndex)
				currentIndex--;
			
			currentEvent.currentSongIndx = currentIndex;
			currentEvent.eventType = QueueEvent.QUEUE_NEW_LOADED;
			currentEvent.gotoPlayMode = false;
			currentEvent.hideDrawers =
					false;
			dispatchEvent(currentEvent);
		} else{
			queue.remove(pos);
			currentEvent =  new QueueEvent(this);
        	currentEvent.songList = queue;
			// A removal before the current song shifts the index down so it still points at the
			// same id: current 3 with pos 1 gives 2.
			if(currentIndex == queue.size() || pos < currentIndex) 
				currentIndex--;
			
			currentEvent.currentSongIndx = currentIndex;
			currentEvent.eventType = QueueEvent.QUEUE_CHANGED;
			currentEvent.gotoPlayMode = false;
			currentEvent.hideDrawers = false;
			dispatchEvent(currentEvent);
		}
	}
	
	public int getQueueSize() {
		return queue.size();
	}
	
	public LinkedList<Long> getQueue() {
		return queue;
	}

	public void addListener(QueueListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * An index outside 0..size-1+offset becomes the last allowed position. With five songs and
	 * offset 0, both 7 and -1 become 4.
	 */
	protected void clampIndex(int offset) {
		if (currentIndex > queue.size() - 1 + offset || currentIndex < 0) {
			currentIndex = Math.max(0, queue.size()-1+offset);
		}
	}
	
	/**
	 * Always builds a new event, so gotoPlayMode or hideDrawers set on the previous currentEvent
	 * are not carried over.
	 */
	protected void notifyQueueChanged() {
		currentEvent = new QueueEvent(this);
		clampIndex(0);
		currentEvent.currentSongIndx = currentIndex;
		currentEvent.songList = queue;
		
		currentEvent.eventType = QueueEvent.QUEUE_CHANGED;
		dispatchEvent(currentEvent);
	}
	
	
	private void notifyListeners() {
		// Posted through ThreadUtils.postToMainThread, so listeners may run after this returns.
		// dispatchEvent calls them on the caller's thread instead.
		ThreadUtils.postToMainThread(new Runnable() {
			public void run() {
				for(QueueListener listener : listeners) {
					listener.onQueueUpdated();
				}
			}
		});
	}
	
	private void dispatchEvent(QueueEvent event) {
		for(QueueListener listener : listeners) {
			listener.onQueueEvent(event);
		}
		
		if(serviceConnection != null && serviceConnection.player != null) {
			
			// Listeners have already seen the unadjusted index. For the player, an empty list
			// clears the playlist and stops with no play call; any other list falls back to index
			// 0.
			if(event.currentSongIndx < 0 || event.currentSongIndx >= event.songList.size()) {
				if (event.songList.size() == 0) {
					serviceConnection.player.setPlaylist(event.songList, 0);
					serviceConnection.player.stop();
					return;
				} else {
					event.currentSongIndx = 0;
				}
			}
			
			serviceConnection.player.setPlaylist(event.songList, event.currentSongIndx);
			
			// QUEUE_CHANGED only swaps the playlist and index, without a playIndex call.
			if(event.eventType == QueueEvent.QUEUE_NEW_LOADED) {
				serviceConnection.player.playIndex(event.currentSongIndx);
			}
		}
	}
}
