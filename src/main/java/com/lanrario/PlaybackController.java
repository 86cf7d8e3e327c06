/*
 * Playback operations that AVTransportService forwards per instance id: transport commands, a seek
 * that takes milliseconds, and queries for transport state and position.
 */
package com.lanrario;

import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportState;

public interface PlaybackController {
    public void play(long instance);
    public TransportState getTransportState(long instance);
    public PositionInfo getPositionInfo(long instance);
    public void stop(long instance);
    public void pause(long instance);
    public void seek(long instance, long time);
    public void next(long instance);
    public void previous(long instance);
}
