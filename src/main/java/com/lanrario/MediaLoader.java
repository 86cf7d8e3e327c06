package com.lanrario;

/**
 * AVTransportService passes cantPlay true only for NMusicTrack items, which also supply path.
 */
public interface MediaLoader {

    public void reset();
    public void loadAudio(long instance, String metaUri, String metaData, boolean cantPlay, String path);
    public void loadVideo(long instance, String metaUri, String metaData, boolean cantPlay, String path);
    public void loadImage(long instance, String metaUri, String metaData, boolean cantPlay, String path);

}
