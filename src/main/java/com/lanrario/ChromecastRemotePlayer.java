/*
 * Plays media on a Cast receiver behind the RemotePlayer interface. The constructor reads the
 * CastDevice from the route and starts connecting a GoogleApiClient. Once connected, the callbacks
 * launch the receiver application, create a RemoteMediaPlayer, register it for messages and call
 * activate. activate marks the player connected, runs any deferred load and starts a one-second
 * progress timer. Loads requested before that point, or while a stop is still settling, wait in
 * pendingPlay until activate or onStopComplete runs them. Receiver status updates pass through
 * onStatusChanged, which turns player states into numeric listener notifications and starts or
 * stops the timer.
 */
package com.lanrario;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.belmenix.audio.remote.RemotePlayer;
import com.belmenix.upnp.mediaserver.mediastore.ProxyVideoItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

public class ChromecastRemotePlayer implements RemotePlayer {

    private static final String TAG = "app.ChromecastRemotePlayer";
    /**
     * Holds at most one deferred load. A later setSongId, setTrack or showImage replaces any load
     * that has not run yet. activate and onStopComplete run it and clear it.
     */
    private Runnable pendingPlay;
    /**
     * Only activate sets this true, after the launch succeeded and the media channel was
     * registered. An application disconnect sets it false. Almost every media call checks it and
     * does nothing while it is false.
     */
    private boolean connected = false;

    private RemoteMediaPlayer mediaPlayer;
    /**
     * Bound to the looper of the thread that builds this player. The timer task posts through it
     * so progress notifications run on that thread, not on the Timer's background thread.
     */
    private Handler handler = new Handler();

    private CastConnectionCallbacks connectionCallbacks = new CastConnectionCallbacks();
    private CastListener castListener = new CastListener();
    private CastConnectionFailedListener connectionFailedListener = new CastConnectionFailedListener();

    private CastDevice castDevice;
    private GoogleApiClient apiClient;
    /**
     * True from the moment stop() sends a stop until an idle status reaches onStopComplete. While
     * it is true, new loads wait in pendingPlay and are not sent to the receiver.
     */
    boolean stopping = false;
    /**
     * Set by disconnect when the client is not connected yet. It runs once, right after a
     * successful application launch.
     */
    private Runnable pendingStop = null;

    /**
     * Connecting is asynchronous, so the receiver cannot be reached until onConnected and the
     * launch callback have both finished.
     */
    public ChromecastRemotePlayer(Context context, MediaRouter mediaRouter, ChromecastRoute chromecastRoute) {
        castDevice = CastDevice.getFromBundle(chromecastRoute.getRouteInfo().getExtras());
        Cast.CastOptions.Builder builder = Cast.CastOptions.builder(castDevice, castListener);

        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, builder.build())
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        // Results arrive later at connectionCallbacks or at connectionFailedListener.
        apiClient.connect();

    }

    /**
     * The client connecting triggers the receiver launch. Only a successful launch creates and
     * wires the media player.
     */
    public class CastConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // Passing false for relaunch joins an instance that is already running instead of
            // restarting it.
            Cast.CastApi.launchApplication(apiClient, "CAST_APP_ID_PLACEHOLDER", false).setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                @Override
                public void onResult(@NonNull Cast.ApplicationConnectionResult applicationConnectionResult) {

                    Status status = applicationConnectionResult.getStatus();
                    // If the launch fails, nothing else happens: connected stays false, and
                    // pendingPlay and pendingStop stay parked.
                    if(status.isSuccess()) {
                        Log.d(TAG, "Launch application success");
                        ApplicationMetadata applicationMetadata = applicationConnectionResult.getApplicationMetadata();
                        String sessionId = applicationConnectionResult.getSessionId();
                        String applicationStatus = applicationConnectionResult.getApplicationStatus();
                        boolean wasLaunched = applicationConnectionResult.getWasLaunched();

                        // A new RemoteMediaPlayer is made for each successful launch. Attaching
                        // statusListener here is what starts the flow of updates into
                        // onStatusChanged.
                        mediaPlayer =new RemoteMediaPlayer();
                        mediaPlayer.setOnMetadataUpdatedListener(metadataListener);
                        mediaPlayer.setOnStatusUpdatedListener(statusListener);

                        try {
                            // Routes receiver messages in the media namespace to mediaPlayer. If
                            // this throws, activate is skipped, connected stays false and every
                            // guarded call does nothing.
                            Cast.CastApi.setMessageReceivedCallbacks(
                                    apiClient,
                                    mediaPlayer.getNamespace(),
                                    mediaPlayer);
                            activate();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after activate, so the deferred disconnect finds connected true and
                        // its stop() can reach the receiver.
                        if(pendingStop != null) {
                            pendingStop.run();
                            pendingStop = null;
                        }
                    }
                }
            });

        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d(TAG, "Connection suspended");
        }
    }

    /**
     * A connection failure is only logged, and connected stays false.
     */
    public class CastConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.d(TAG, "Connection failed");
        }
    }

    /**
     * When the receiver application disconnects, the player is marked not connected and the
     * progress timer stops. Listeners receive the status code as a track name through
     * onTrackChanged.
     */
    public class CastListener extends Cast.Listener {

        @Override
        public void onApplicationDisconnected(final  int statusCode) {
            Log.d(TAG, "onApplicationDisconnected");
            super.onApplicationDisconnected(statusCode);

            // From here on, every guarded call does nothing. This listener does not try to
            // reconnect.
            connected = false;
            stopTimer();

            for (PlayerListener listener : listeners) {
                listener.onTrackChanged(new NameProvider() {
                    @Override
                    public String getName() {
                        return "Chromecast disconnected. Statuscode: "+statusCode;
                    }
                });
            }

        }

        @Override
        public void onApplicationStatusChanged() {
            Log.d(TAG, "onApplicationStatusChanged ");
            super.onApplicationStatusChanged();
        }
    }

    @Override
    public Long getCurrentSongId() {
        return null;
    }

    /**
     * Set by setSongId. The runnable parked there reads this field when it runs, not when it was
     * made, so a later setSongId changes what the parked load plays.
     */
    private TrackInfo currentItem;

    /**
     * Looks up the item by id. It loads at once when connected and not stopping, and otherwise
     * parks the load in pendingPlay.
     */
    @Override
    public void setSongId(Long songId) {
        currentItem = TrackRepository.getInstance().getItem(songId);
        if (connected && !stopping)
            loadMedia(currentItem);
        else
            pendingPlay = new Runnable() {
                @Override
                public void run() {
                    loadMedia(currentItem);
                }
            };
    }

    /**
     * Builds a MediaInfo from the item and sends it with autoplay on. The metadata type comes from
     * the raw object's class. AudioItem and unmatched classes give a music track; ProxyVideoItem
     * and VideoItem give a movie. ProxyVideoItem is tested first, so only that branch rewrites the
     * URL.
     */
    public void loadMedia(TrackInfo item) {
        String str = item.getHttpUrl();
        int type = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
        if (item.getRawObject() instanceof AudioItem) {
            type = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
        } else if (item.getRawObject() instanceof ProxyVideoItem) {
            // The path segment after "idproxy" is the proxy id. For a path /idproxy/42/x, proxyId
            // is "42", and the URL stored in TimestampStorage for 42 is sent instead. With no such
            // segment, parsing null throws inside the try and the proxy URL is sent unchanged.
            Uri uri = Uri.parse(str );
            String proxyId = null;
            List<String> list = uri.getPathSegments();
            // The proxyId == null condition stops the loop at the first match.
            for (int i = 0; i < list.size() &&  proxyId == null; i++) {
                if (list.get(i).equals("idproxy")) {
                    proxyId = list.get(i+1);
                }
            }

            try {
                String originalUrl = TimestampStorage.getInstance().fetch(Long.parseLong(proxyId));
                Log.d(TAG, "proxy url: " + originalUrl);
                str = originalUrl;
            } catch(Exception e) {
                e.printStackTrace();
            }

            type = MediaMetadata.MEDIA_TYPE_MOVIE;
        } else if (item.getRawObject() instanceof VideoItem) {
            type = MediaMetadata.MEDIA_TYPE_MOVIE;
        }

        Log.d(TAG, "Play audio " + item.getName() + " " + str + " mm: " + item.getMimetype());

        // The request is built only when connected. Otherwise the call just logs, and whether it
        // is retried depends on the caller's deferral.
        if(mediaPlayer != null && connected) {
            MediaMetadata mediaMetadata = new MediaMetadata(type);

            String artworkUri = item.getCoverPath();
            if (artworkUri != null) {
                mediaMetadata.addImage(new WebImage(Uri.parse(artworkUri)));
            }
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, item.getName());
            mediaMetadata.putString(MediaMetadata.KEY_ARTIST, item.getArtistName());
            mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, item.getAlbumName());

            MediaInfo mediaInfo = new MediaInfo.Builder(
                    str)
                    .setContentType(item.getMimetype())

                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .build();

            try {
                // Autoplay is on. The result is only logged; listeners learn the playback state
                // from later status updates.
                mediaPlayer.load(apiClient,
                        mediaInfo, true).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult result) {
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "Media loaded successfully");
                        } else {
                            Log.d(TAG, "Media loaded failed");
                        }
                    }
                });
            } catch (IllegalStateException e) {
                Log.e(TAG, "Problem occurred with media during loading", e);
            } catch (Exception e) {
                Log.e(TAG, "Problem opening media during loading", e);
            }

        }
    }

    /**
     * Sets connected before running pendingPlay, because loadMedia only sends when connected is
     * true.
     */
    public void activate() {
        connected = true;
        if (pendingPlay != null) {
            pendingPlay.run();
            pendingPlay = null;
        }

        startTimer(1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again. Setting the field to null lets startTimer
     * create a fresh one.
     */
    public void stopTimer() {
        if (positionTimer != null) {
            positionTimer.purge();
            positionTimer.cancel();
        }
        positionTimer = null;
    }

    @Override
    public void play() {
        try {
            if(mediaPlayer != null && connected) {
                mediaPlayer.play(apiClient);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if(mediaPlayer != null && connected) {
                mediaPlayer.pause(apiClient);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a stop, and sets stopping, only when the player is not already idle. An idle player
     * would send no further idle status to clear the flag, so later loads would never leave
     * pendingPlay.
     */
    @Override
    public void stop() {
        try {
            if(mediaPlayer != null && connected && mediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
                mediaPlayer.stop(apiClient);
                stopping = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached on idle with reason canceled, interrupted or none. The runnable is copied and
     * cleared before it runs, so it runs at most once.
     */
    private void onStopComplete() {
        Log.d(TAG, "Dispatch stop complete");
        stopping = false;
        Runnable runnable = pendingPlay;
        pendingPlay = null;
        if (runnable != null) {
            Log.d(TAG, "Run pending play");
            runnable.run();
        }
    }

    /**
     * Seeks only while playing or paused. Other states, or a missing media status, ignore the
     * request.
     */
    @Override
    public void seekTo(int time) {
        Log.d(TAG, "Seek time: " + time);
        if(mediaPlayer != null && connected) {
            if(mediaPlayer.getMediaStatus() == null)
                return;
            int status = mediaPlayer.getMediaStatus().getPlayerState();
            if (status == MediaStatus.PLAYER_STATE_PLAYING || status == MediaStatus.PLAYER_STATE_PAUSED ) {
                try {
                    mediaPlayer.seek(apiClient, time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setMuted(boolean muted) {
        if(mediaPlayer != null && connected) {
            mediaPlayer.setStreamMute(apiClient, muted);
        }
    }

    /**
     * level goes straight to the Cast stream volume, which uses 0.0 to 1.0. getVolume scales it by
     * 100 to match getMaxVolume.
     */
    @Override
    public void setVolume(float level) {
        if(mediaPlayer != null && connected && mediaPlayer.getMediaStatus() != null) {
            try {
                mediaPlayer.setStreamVolume(apiClient, level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getMaxVolume() {
        return 100;
    }

    /**
     * The approximate position is narrowed to int.
     */
    @Override
    public int getElapsedMs() {
        if(mediaPlayer != null && connected) {
            return (int) mediaPlayer.getApproximateStreamPosition();
        }
        return 0;
    }

    /**
     * Non-null only while a schedule is active. startTimer and stopTimer keep at most one timer.
     */
    Timer positionTimer;

    /**
     * Does nothing if not connected or if a timer already runs, so repeated PLAYING statuses do
     * not stack timers. The first tick fires right away, then one every time milliseconds.
     */
    private void startTimer(long time) {
        if (!connected)
            return;
        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyProgress((int) mediaPlayer.getApproximateStreamPosition(), (int) mediaPlayer.getStreamDuration());
                        }
                    });
                }
            }, 0, time);
        }
    }

    private void notifyProgress(long position, long duration) {
        for (PlayerListener listener : listeners) {
            listener.onProgress((int) position, (int) duration);
        }
    }

    /**
     * When the client is connected, this stops the timer, drops the listeners and stops playback.
     * It then stops the receiver application and disconnects the client only in that result
     * callback, because the stop needs a live client. Listeners are cleared first so they get no
     * notifications during teardown. When the client is not connected, the same steps wait in
     * pendingStop.
     */
    @Override
    public void disconnect() {
        if(apiClient.isConnected()) {
            stopTimer();
            listeners.clear();
            stop();

            Cast.CastApi.stopApplication(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    apiClient.disconnect();
                }
            });
        } else {
            pendingStop = new Runnable() {
                @Override
                public void run() {
                    stopTimer();
                    listeners.clear();
                    stop();
                    Cast.CastApi.stopApplication(apiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            apiClient.disconnect();
                        }
                    });
                }
            };
        }
    }

    /**
     * A concurrent queue lets listeners be added or removed while notify loops iterate, without a
     * ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<PlayerListener> listeners = new ConcurrentLinkedQueue<PlayerListener>();

    @Override
    public void addListener(PlayerListener playerListener) {
        listeners.add(playerListener);
    }

    @Override
    public void removeListener(PlayerListener playerListener) {
        listeners.remove(playerListener);
    }

    /**
     * Sends every receiver status update into onStatusChanged.
     */
    RemoteMediaPlayer.OnStatusUpdatedListener statusListener = new RemoteMediaPlayer.OnStatusUpdatedListener() {
      @Override
      public void onStatusUpdated() {
          if (mediaPlayer != null && mediaPlayer.getMediaStatus() != null) {
              Log.d(TAG, "Status update " + mediaPlayer.getMediaStatus().getPlayerState());
          }
          onStatusChanged();
      }
    };

    /**
     * Maps receiver states to numeric listener codes. PLAYING notifies 1 and starts the timer.
     * PAUSED notifies 4 and stops it. UNKNOWN stops the timer, and BUFFERING does nothing.
     */
    public void onStatusChanged() {
        if (mediaPlayer == null || mediaPlayer.getMediaStatus() == null) {
            return;
        }

        switch (mediaPlayer.getMediaStatus().getPlayerState()) {
            case MediaStatus.PLAYER_STATE_UNKNOWN:
                Log.d(TAG, "PLAYER_STATE_UNKNOWN");
                stopTimer();

                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                Log.d(TAG, "PLAYER_STATE_PLAYING");
                notifyState(1);
                startTimer(1000);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                Log.d(TAG, "PLAYER_STATE_PAUSED");
                notifyState(4);
                stopTimer();
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                Log.d(TAG, "PLAYER_STATE_BUFFERING");
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                stopTimer();
                // ERROR notifies 2 and FINISHED notifies -1. Canceled, interrupted and no-reason
                // idles call onStopComplete, which clears stopping and releases the parked load.
                switch (mediaPlayer.getMediaStatus().getIdleReason()) {
                    case MediaStatus.IDLE_REASON_CANCELED:
                        Log.d(TAG, "IDLE_REASON_CANCELED");
                        onStopComplete();
                        break;
                    case MediaStatus.IDLE_REASON_ERROR:
                        Log.d(TAG, "IDLE_REASON_ERROR");
                        notifyState(2);
                        break;
                    case MediaStatus.IDLE_REASON_FINISHED:
                        Log.d(TAG, "IDLE_REASON_FINISHED");
                        notifyState(-1);
                        break;
                    case MediaStatus.IDLE_REASON_INTERRUPTED:
                        Log.d(TAG, "IDLE_REASON_INTERRUPTED");
                        onStopComplete();
                        break;
                    case MediaStatus.IDLE_REASON_NONE:
                        Log.d(TAG, "IDLE_REASON_NONE");
                        onStopComplete();
                        break;
                    default:
                        break;
                }
        }
    }

    public void notifyState(int state) {
        for (PlayerListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    RemoteMediaPlayer.OnMetadataUpdatedListener metadataListener = new RemoteMediaPlayer.OnMetadataUpdatedListener() {
        @Override
        public void onMetadataUpdated() {
            Log.d(TAG, "Metadata update");
        }
    };

    @Override
    public void next() {

    }

    @Override
    public void previous() {

    }

    /**
     * Wraps the track in a TrackQueueItem with -1 and uses the same defer-or-load rule as
     * setSongId. The parked runnable captures this track.
     */
    @Override
    public void setTrack(final MusicTrack track) {
        if (connected && !stopping) {
            loadMedia(new TrackQueueItem(track, -1l));
        } else {
            pendingPlay = new Runnable() {
                @Override
                public void run() {
                    loadMedia(new TrackQueueItem(track, -1l));
                }
            };
        }
    }

    /**
     * Reports true as soon as the stop request is made, without waiting for the receiver to go
     * idle.
     */
    @Override
    public void stopWithCallback(ValueCallback<Boolean> callback) {
        stop();
        callback.onValue(true);
    }

    /**
     * Scales the 0.0 to 1.0 stream volume to 0 to 100. For example, 0.35 becomes 35. It returns 0
     * when not connected or when no status exists.
     */
    @Override
    public int getVolume() {
        if (mediaPlayer != null && connected && mediaPlayer.getMediaStatus() != null) {
            return (int) (100 * mediaPlayer.getMediaStatus().getStreamVolume());
        }
        return 0;
    }

    /**
     * delta is in hundredths of the stream volume. At 0.5 with delta 10, the new volume is 0.6. It
     * applies only while playing or paused, and this method does no clamping.
     */
    @Override
    public void adjustVolume(float delta) {
        Log.d(TAG, "Rise volume " + delta);
        if (mediaPlayer != null && connected && mediaPlayer.getMediaStatus() != null) {
            int status = mediaPlayer.getMediaStatus().getPlayerState();
            if (status == MediaStatus.PLAYER_STATE_PLAYING || status == MediaStatus.PLAYER_STATE_PAUSED ) {
                try {
                    mediaPlayer.setStreamVolume(apiClient, mediaPlayer.getMediaStatus().getStreamVolume() + delta/100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares pendingPlay with setSongId and setTrack, so a parked image and a parked track replace
     * each other.
     */
    @Override
    public void showImage(final ImageItem item) {
        if (connected && !stopping)
            showImageNow(item);
        else
            pendingPlay = new Runnable() {
                @Override
                public void run() {
                    showImageNow(item);
                }
            };
    }

    /**
     * Loads the DIDL item's URI as image/jpeg, with photo metadata that has no fields. Sending and
     * result handling follow loadMedia.
     */
    public void showImageNow(ImageItem item) {
        String str = DidlUtils.getItemUri(item);
        Log.d(TAG, "Show image");
        if(mediaPlayer != null && connected) {
            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);

            MediaInfo mediaInfo = new MediaInfo.Builder(
                    str)
                    .setContentType("image/jpeg")

                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .build();

            try {
                mediaPlayer.load(apiClient,
                        mediaInfo, true).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult result) {
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "Media loaded successfully");

                        } else {
                            Log.d(TAG, "Media loaded failed");
                        }
                    }
                });
            } catch (IllegalStateException e) {
                Log.e(TAG, "Problem occurred with media during loading", e);
            } catch (Exception e) {
                Log.e(TAG, "Problem opening media during loading", e);
            }

        }

    }

    /**
     * Always reports true and does not contact the device.
     */
    @Override
    public void testConnection(ValueCallback<Boolean> callback) {
        callback.onValue(true);
    }

    /**
     * onDone fires as soon as seekTo returns, because seekTo catches its own seek errors. When not
     * connected, neither callback method is called.
     */
    @Override
    public void seekWithCallback(int time, ResultCallback2<Integer> callback) {
        if(mediaPlayer != null && connected) {
            try {
                seekTo(time);
                callback.onDone();
            } catch (Exception e) {
                callback.onResult(-1, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getDuration() {
        if(mediaPlayer != null && connected) {
            return mediaPlayer.getStreamDuration();
        }
        return 0;
    }
}
