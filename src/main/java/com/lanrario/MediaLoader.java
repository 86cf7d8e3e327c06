package com.lanrario;

/**
 * AVTransportService passes isLocalTrack true only for NMusicTrack items, which also supply localPath.
 */
public interface MediaLoader {

    public void reset();
    public void loadAudio(long instanceId, String uri, String metadata, boolean isLocalTrack, String localPath);
    public void loadVideo(long instanceId, String uri, String metadata, boolean isLocalTrack, String localPath);
    public void loadImage(long instanceId, String uri, String metadata, boolean isLocalTrack, String localPath);

}
