/*
 * Stores a queue position with its track ids and, through the three-argument constructor, the
 * tracks. The lists are copied when passed in and again on each getter call.
 */
package com.lanrario;

import java.util.Collection;
import java.util.LinkedList;

import org.teleal.cling.support.model.item.MusicTrack;

public class PlaybackQueueSnapshot {
  private int position;
  private LinkedList<MusicTrack> tracks;
  private LinkedList<Long> trackIds;

  public PlaybackQueueSnapshot() {

  }

  public PlaybackQueueSnapshot(int position, LinkedList<Long> trackIds) {
    // Cloning and then copying gives a separate list, so later changes to the caller's list do not
    // reach the snapshot.
    this.trackIds = new LinkedList<Long>((Collection<Long>) trackIds.clone());
    this.position = position;
  }

  public PlaybackQueueSnapshot(int position, LinkedList<Long> trackIds, LinkedList<MusicTrack> tracks) {
    this.trackIds = new LinkedList<Long>(trackIds);
    this.position = position;
    // Only the list is copied; the MusicTrack objects inside are shared with the caller.
    this.tracks = new LinkedList<MusicTrack>(tracks);
  }

  public synchronized int getPosition() {
    return position;
  }

  /**
   * Each call returns a new list, so callers can change it without touching the snapshot's own
   * list.
   */
  public synchronized LinkedList<MusicTrack> getTracks() {
    return new LinkedList<MusicTrack>(tracks);
  }

  public synchronized LinkedList<Long> getTrackIds() {
    return new LinkedList<Long>(trackIds);
  }
}
