/*
 * Callbacks for player state codes, playback progress, current item changes and queue changes,
 * each with a position.
 */
package com.lanrario;

import java.util.LinkedList;

public interface AudioStateListener {
	void onStateChanged(int state);
	void onProgressChanged(int position, int duration);
	void onItemChanged(Long item, int position);
	void onQueueChanged(LinkedList<Long> queue, int position);
}
