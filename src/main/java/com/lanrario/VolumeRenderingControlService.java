/*
 * Maps UPnP rendering-control volume and mute onto Android's music stream through AudioManager,
 * converting between a 0 to 100 percentage and the stream's own step range. Mute is both applied
 * to the stream and cached in a field, and getMute reports the field instead of querying the
 * system.
 */
package com.lanrario;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.belmenix.upnp.BaseApplication;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.renderingcontrol.AbstractAudioRenderingControl;

public class VolumeRenderingControlService extends AbstractAudioRenderingControl {

    /**
     * Reflects only changes made through setMuted, not mute changes made elsewhere on the device.
     */
    private boolean muted = false;

    @Override
    public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {

        Log.d("n7.AudioRenderingControlService", "getMute" + muted);

        return isMuted();
    }

    @Override
    public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
        AudioManager audioManager = (AudioManager) BaseApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float volumePercent = (float) currentVolume / maxVolume;

        // The percentage is truncated: with a max of 15 and a current value of 7, 7/15 is about
        // 0.467, which gives 46.
        return new UnsignedIntegerTwoBytes((long) (100 * volumePercent));
    }

    @Override
    public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {

        Log.d("n7.AudioRenderingControlService", "setMute " + desiredMute + "instance " + instanceId.getValue().longValue());

        setMuted(desiredMute);
    }

    @Override
    public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) {
        // Any volume change also unmutes the stream and clears the cached flag.
        setMuted(false);

        AudioManager audioManager = (AudioManager) BaseApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        double newVolumeRate = desiredVolume.getValue().intValue() / 100.0d;

        // Truncated to a whole step: 50 percent of a max of 15 is 7.5, so 7 is set. Flag 0
        // requests no UI or sound feedback.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (newVolumeRate * maxVolume), 0);
    }

    protected boolean isMuted() {
        return muted;
    }

    protected void setMuted(boolean muted) {
        AudioManager audioManager = (AudioManager) BaseApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // The stream is changed before the cached flag, so isMuted matches the last mute request
        // passed to AudioManager.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);

        this.muted = muted;
    }
}
