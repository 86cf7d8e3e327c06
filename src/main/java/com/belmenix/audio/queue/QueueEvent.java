package com.belmenix.audio.queue;

import java.util.EventObject;
import java.util.LinkedList;

/**
 * Event describing a queue load or change; fields are public and filled in by the sender after
 * construction.
 */
public class QueueEvent extends EventObject {

	private static final long serialVersionUID = -3742329459598578056L;	
	
	/**
	 * Values for eventType; the default -1 matches neither of them.
	 */
	public static int QUEUE_NEW_LOADED = 1;	
	public static int QUEUE_CHANGED = 2;	
		
	/// loaded song list. may be null
	public LinkedList<Long> songList = null;	
	
	/// position songs from loaded list to start playing 
	public int currentSongIndx = 0; 
	
	/// type of event described above
	public int eventType = -1;
	
	public boolean hideDrawers = true;
	
	public boolean gotoPlayMode = true;

	public QueueEvent(Object source) {
		super(source);
	}
}
