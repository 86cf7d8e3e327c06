/*
 * onQueueEvent receives full queue changes; onQueueUpdated only signals that the current index
 * moved.
 */
package com.lanrario;

import com.belmenix.audio.queue.QueueEvent;

/**
 * Listener for queue updates. 
 * 
 *
 */
public interface QueueListener {
	public void onQueueEvent(QueueEvent event);
	public void onQueueUpdated();
}
