/*
 * Implements a UPnP AVTransport service. Each transport command is first checked against the
 * capabilities from the ItemProvider and then forwarded to the PlaybackController. A new media URI
 * is handed to the MediaLoader according to the kind of DIDL item its metadata describes. A load
 * state guarded by stateLock lets a play request that arrives while setAVTransportURI is loading
 * be deferred and replayed once the loader calls return. Media info, device capabilities and
 * transport settings queries return null, while position and state come from the controller when
 * one is set.
 */
package com.lanrario;

import android.util.Log;

import com.belmenix.upnp.mediaserver.mediastore.NMusicTrack;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.AbstractAVTransportService;
import org.teleal.cling.support.model.DeviceCapabilities;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportSettings;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;

/**
 * AVTransport endpoint that forwards commands to the injected controller and loader. Every command
 * first asks the capabilities provider whether it is allowed, so the provider must be set before
 * any request arrives.
 */
public class AVTransportService extends AbstractAVTransportService {

    /**
     * Set to true whenever a play request passes the canPlay check and is forwarded.
     */
    boolean playing = false;
    private PlaybackController playbackController = null;
    private MediaLoader mediaLoader = null;
    private ItemProvider capabilitiesProvider = null;
    // 0 = idle, 1 = loading a new URI, 2 = play requested while loading
    private int loadState = 0;
    /**
     * Monitor for every read and write of loadState, including the check-and-set in play and the
     * read-and-clear in setAVTransportURI.
     */
    private Object stateLock = new Object();

    public int getLoadState() {
        synchronized (stateLock) {
            return loadState;
        }
    }

    public void setLoadState(int state) {
        synchronized (stateLock) {
            loadState = state;
        }
    }

    public void setCapabilitiesProvider(ItemProvider provider) {
        this.capabilitiesProvider = provider;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setMediaLoader(MediaLoader mediaLoader) {
        this.mediaLoader = mediaLoader;
    }

    @Override
    public String getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
        Log.d("n7.services.AVTransport", "getCurrentTransportActions");
        // A fixed list, returned whatever the capabilities provider allows.
        return "play,stop,pause";
    }

    @Override
    public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
        Log.d("n7.services.AVTransport", "getDeviceCapabilities");
        return null;
    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
        Log.d("n7.services.AVTransport", "getMediaInfo");
        return null;
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
        // Stays null when no controller is set; otherwise the controller answers for the numeric
        // instance id.
        PositionInfo positionInfo = null;
        if (playbackController != null) {
            positionInfo = playbackController.getPositionInfo(instanceId.getValue());
        }
        return positionInfo;
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
        // Reported when no controller is set, so a TransportInfo is returned even then.
        TransportState state = TransportState.NO_MEDIA_PRESENT;
        if (playbackController != null) {
            state = playbackController.getTransportState(instanceId.getValue());
        }
        return new TransportInfo(state);
    }

    @Override
    public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
        Log.d("n7.services.AVTransport", "getTransportSettings");
        return null;
    }

    @Override
    public void next(UnsignedIntegerFourBytes instanceId) {

        // A command the capabilities do not allow returns without logging or forwarding anything.
        if (capabilitiesProvider.getTransportCapabilities().canNext()) {
            Log.d("n7.services.AVTransport", "next");
            Log.d("n7.services.AVTransport", "stop");
            if (playbackController != null) {
                // A null instance id is sent as instance 0; the other commands read the id without
                // such a check.
                if (instanceId == null)
                    playbackController.next(0);
                else
                    playbackController.next(instanceId.getValue());
            }
        }
    }

    @Override
    public void pause(UnsignedIntegerFourBytes instanceId) {

        if (capabilitiesProvider.getTransportCapabilities().canPause()) {
            Log.d("n7.services.AVTransport", "pause");
            Log.d("n7.services.AVTransport", "stop");
            if (playbackController != null) {
                playbackController.pause(instanceId.getValue());
            }
        }
    }

    @Override
    public void play(UnsignedIntegerFourBytes instanceId, String speed) {
        synchronized (stateLock) {
            // While a URI is loading (state 1, or already 2), the request is only recorded as
            // state 2. setAVTransportURI replays it after loading, so several plays during one
            // load collapse into a single play.
            if (loadState != 0) {
                loadState = 2;
                return;
            }
        }
        if (capabilitiesProvider.getTransportCapabilities().canPlay()) {
            Log.d("n7.services.AVTransport", "play");
            playing = true;

            if (playbackController != null) {
                playbackController.play(instanceId.getValue());
            }
        }
    }

    @Override
    public void previous(UnsignedIntegerFourBytes instanceId) {
        if (capabilitiesProvider.getTransportCapabilities().canPrevious()) {
            Log.d("n7.services.AVTransport", "stop");
            if (playbackController != null) {
                playbackController.previous(instanceId.getValue());
            }
        }
    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId) {
        Log.d("n7.services.AVTransport", "record");
    }

    @Override
    public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) {

        if (capabilitiesProvider.getTransportCapabilities().canSeek()) {
            Log.d("n7.services.AVTransport", "seek \n unit:" + unit + "\n target:" + target);

            // The target time string is parsed to whole seconds and scaled to milliseconds for the
            // controller; for example, 00:01:30 becomes 90 and then 90000. The unit argument is
            // only logged.
            long seekTime = ModelUtil.fromTimeString(target) * 1000;

            if (playbackController != null) {
                playbackController.seek(instanceId.getValue(), seekTime);
            }
        }
    }

    @Override
    public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String metaUri, String metaData) {

        try {
            // Clears the previous media first; any exception is printed and the new URI is still
            // processed.
            mediaLoader.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here until the pending-play check below, play calls are deferred rather than run
        // against the previous media.
        setLoadState(1);

        if (capabilitiesProvider.getTransportCapabilities().canPlay()) {
            Log.d("n7.services.AVTransport", "setAVTransportURI");

            if (mediaLoader != null) {

                // The item parsed from the DIDL metadata picks the loader method. An item that is
                // not audio, video or image loads nothing, and the state still returns to 0.
                Item item = DidlUtils.parseItem(metaData);

                if (item instanceof AudioItem) {

                    // Only NMusicTrack items pass true with their local path; other audio, video
                    // and images pass false and an empty path.
                    if (item instanceof NMusicTrack) {
                        NMusicTrack t = (NMusicTrack) item;
                        mediaLoader.loadAudio(instanceId.getValue(), metaUri, metaData, true, t.getLocalPath());
                    } else {
                        mediaLoader.loadAudio(instanceId.getValue(), metaUri, metaData, false, "");
                    }

                } else if (item instanceof VideoItem) {
                    Log.d("n7.services.AVTransport", "Video received");
                    mediaLoader.loadVideo(instanceId.getValue(), metaUri, metaData, false, "");
                } else if (item instanceof ImageItem) {
                    mediaLoader.loadImage(instanceId.getValue(), metaUri, metaData, false, "");
                }
            }

            boolean playRequested;
            // Read and cleared in one locked step, so a play arriving just after sees state 0 and
            // runs directly rather than being queued with nothing left to replay it.
            synchronized (stateLock) {
                playRequested = loadState == 2;
                loadState = 0;
            }
            if (playRequested) {

                // The replayed request passes the same canPlay check that play applies.
                if (capabilitiesProvider.getTransportCapabilities().canPlay()) {

                    playing = true;

                    if (playbackController != null) {
                        playbackController.play(instanceId.getValue());
                    }
                }

            }
        }

        // Also runs when canPlay was false, which discards a play deferred during this call.
        setLoadState(0);
    }

    @Override
    public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) {
    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
        Log.d("n7.services.AVTransport", "setPlayMode");
    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) {
        Log.d("n7.services.AVTransport", "setRecordQualityMode");
    }

    @Override
    public void stop(UnsignedIntegerFourBytes instanceId) {

        if (capabilitiesProvider.getTransportCapabilities().canStop()) {
            Log.d("n7.services.AVTransport", "stop");

            if (playbackController != null) {
                playbackController.stop(instanceId.getValue());
            }
        }
    }
}
