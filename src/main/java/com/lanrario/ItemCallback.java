/*
 * Callback that receives a single PlaybackQueueSnapshot through onItem.
 */
package com.lanrario;

public interface ItemCallback {
	void onItem(PlaybackQueueSnapshot item);
}
