/*
 * Plays a queue of track ids through two SwitchableMediaPlayer instances, one sounding and one
 * preloading the next track, and moves a queue index through repeat and shuffle rules. Commands
 * from callers pass through runOnWorker, which waits until start has finished its setup on the
 * queue HandlerThread; that thread also saves and loads the queue file and the saved index. The
 * media player callbacks, the audio focus listener and a polling progress thread all work on the
 * shared integer playerState and gaplessState, guarded by playerLock and gaplessLock. Listeners
 * hear about state, item, queue and progress changes, mostly posted to the main thread. start must
 * run before any command, and destroy tears down only after start has completed.
 */
package com.lanrario;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.handlerexploit.prime.utils.ImageManager;
import com.belmenix.audio.AudioProxyService2;
import com.belmenix.audio.AudioService;
import com.belmenix.audio.MediaButtonsReceiver;
import com.belmenix.audio.remote.RemotePlayer;
import com.belmenix.audio.utils.PrefsUtils;
import com.belmenix.audio.utils.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binder handed out by the audio service; one instance owns the players, the queue position, the
 * shuffle permutation and every helper thread used for playback.
 */
@SuppressLint("NewApi")
public class AudioBinder extends Binder
{
    public static boolean logEnabled = false;

    /**
     * Lifecycle guard checked under stateLock: the setup task in start goes ahead only from NULL,
     * and destroy does a full teardown only from CREATED, setting DESTROYED at once from any other
     * state.
     */
    enum CreationState
    {
        NULL, CREATING, CREATED, DESTROYING, DESTROYED
    }
    
    /**
     * Built once when the class loads; the queue file "queue.bin" is written to and read from this
     * directory by QueueHandler.
     */
    public static final String audioDirectory =
        Environment.getExternalStorageDirectory() + "/audio/";
    
    /**
     * Single worker thread that handles the queue commands 1 (save), 2 (load) and 3 (store index),
     * and runs the Runnables that runOnWorker posts from the main thread; it is quit and set to
     * null in destroy.
     */
    private QueueThread queueThread;
    
    /**
     * Readiness gate for awaitWorker; set true by signalWorkerReady at the end of setup and back
     * to false in destroy, and read and written under readyLock.
     */
    private boolean workerReady = false;
    private Object readyLock = new Object();
    /**
     * Guards the creation state, so a setup task that is still queued and a call to destroy cannot
     * both go ahead.
     */
    private Object stateLock = new Object();
    private CreationState state = CreationState.NULL;
    
    /**
     * Kept in a field so destroy can unregister the same listener instance that setup registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    
     /** Interfejs, dzieki ktoremu mozemy byc poinformowani o kazdej akcji. */
    protected LinkedList<AudioStateListener> listeners = new LinkedList<AudioStateListener>();
    
    /** Obiekt do blokowania. */
    private Object playerLock = new Object();
    
    /** Obiekt do blokowania. */
    private Object gaplessLock = new Object();
    
    /** Lista utworów do odtworzenia. */
    protected LinkedList<Long> playlist = null;
    
    /** Indeks z listy piosenek ktory jest grany. */
    private int queueIndex = 0;

    /**
     * Position inside shuffleOrder; with shuffle on, queueIndex is set from
     * shuffleOrder.get(shuffleIndex), so the two have to be moved together.
     */
    private int shuffleIndex = 0;

    /**
     * Permutation of the playlist positions 0..size-1 built by rebuildShuffle; advanceIndex,
     * peekNextIndex and retreatIndex rebuild it whenever its size no longer matches the playlist.
     */
    private ArrayList<Integer> shuffleOrder;

    /** State playera: 0 idle, 1 playing, 2 error, 4 paused, 5 preparing, 6 prepared. */
    protected int playerState = 0;

    /** State gapless playera: 0 none, 2 error, 5 loading, 6 prepared, 7 IOException. */
    private int gaplessState = 0;
    
    /** Parametr okreslajacy repeat mode: 0 off, 1 all, 2 one. */
    private int repeatMode = 0;
    
    /** Parametr okreslajacy shuffle mode: 0 off, 1 on. */
    private int shuffleMode = 0;
    
    /** Parametr pokazujący pozycję w milisekundach do której ma grać piosenkę. */
    private int stopPosition = -1;
    
    /**
     * Current player. The field is replaced, not just reset, by resetPlayerAndNotify, by
     * resetPlayerState on timeout or failure, and by the swap in switchToNextPlayer; the player
     * callbacks compare their argument with this field so events from a retired instance are
     * dropped.
     */
    protected SwitchableMediaPlayer player;
    
    /** MediaPlayer2 do gapless playback */
    protected SwitchableMediaPlayer nextPlayer;
    
    /** Uchwyt na menedżera audio. */
    private AudioManager audioManager;
    
    /**
     * Cleared through setVolumeEnabled; while false, requestAudioFocus does not ask the
     * AudioManager for focus.
     */
    private boolean focusEnabled = true;
    
    /**
     * Mirrors the "pref_filter_audiostreamserver_key" preference; setDataSource reads it to choose
     * between a remote data source and a URL served by the local AudioProxyServer.
     */
    private boolean streamFilter = false;
    
    /**
     * Set by stopAfterCurrent() and read in onCompletion to stop instead of advancing;
     * startPlayback and switchToNextPlayer clear it when a new track starts.
     */
    private boolean stopAfterCurrent = false;
    
    /**
     * True while a track is being prepared after the saved queue was restored; onPrepared then
     * restores the saved position instead of starting, and onError does not move on to the next
     * track.
     */
    private boolean preparing = false;
    
    /** Wątek który służy do monitorowania progresu odtwarzania. */
    private ProgressUpdater progressUpdater;
    
    /** Aktualnie odtwarzana piosenka. */
    private Long currentTrackId;
    
    /** Następna piosenka przygotowana do gapless. */
    private Long nextTrackId;
    
    /** Stream proxy server */
    private AudioProxyServer proxyServer;
    
    /** remotePlayer object */
    protected RemotePlayer remotePlayer;
    
    /** Uchwyt na obiekt serwisu. */
    protected AudioService service;
    
    /** Flaga potrzebna do ignorowania wielokrotnego naciskania "next" */
    private boolean nextRequested = false;
    
    /** Flaga potrzebna do ignorowania wielokrotnego naciskania "previous" */
    private boolean previousRequested = false;
    
    /** Flag indicating that the volume was lowered after a transient focus loss. */
    private boolean duckedFocus = false;
    
    /**
     * Records a transient focus loss so AUDIOFOCUS_GAIN can decide whether to resume;
     * resetPlayerState clears it together with the other two focus flags.
     */
    private boolean transientFocusLoss = false;
    
    /**
     * Records a permanent focus loss that happened while playing, for the same resume decision on
     * AUDIOFOCUS_GAIN.
     */
    private boolean focusLoss = false;
    
    /**
     * Created lazily by setupRemoteControls and unregistered by destroyRemoteControls; it stays
     * null on SDKs below 14.
     */
    private RemoteControlClient remoteClient = null;
    /**
     * Set in playTrack only when an AudioManager exists and headset controls are enabled, then
     * used as the target of the media button PendingIntent.
     */
    private ComponentName mediaButtonComponent = null;
    /**
     * Toggled by setNotificationEnabled; while false, pause(true) is turned into pause(false) so
     * the notification stays.
     */
    private boolean enabled = true;
    /**
     * Field initializer, so the handler uses the Looper of the thread that constructs this binder.
     */
    private PlaybackHandler handler = new PlaybackHandler(this);
    /**
     * Counts play() calls since a state was last handled normally; the recovery branch of play
     * stops recursing once it goes above 3.
     */
    private int retryCount = 0;

    /** Listener wywołujący się kiedy completuje się odtwarzanie bieżującego utworu. */
    protected final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        // Runs when the current track ends, and is also called directly by the progress thread to
        // simulate the end before a gapless switch and by resetPlayerAndNotify to move past a
        // failed track. It either hands over to the preloaded next player or resets, advances the
        // index and calls play().
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            boolean startPlayback = false;
            
            // After a swap or a replacement the retired player can still fire callbacks; only the
            // instance held in player is handled.
            if (mp == null || !mp.equals(player))
            {
                Logger2.debug("@ AudioController",
                    "onCompletion exiting, because mPlayer == " + (player != null ? player.toString() : "null") +
                    " and mp == " + (mp != null ? mp.toString() : "null"));
                return;
            }
            
            // Wakes the progress thread if it is waiting, so it re-reads the state.
            synchronized (progressUpdater)
            {
                progressUpdater.notify();
            }
            
            // Gapless route: taken when the preference is on, a next player was being handled
            // (gaplessState not 0) and no stop after current is pending. States 2 and 7 mean the
            // preload failed, so they fall through to the normal advance below.
            if (isGaplessEnabled() && gaplessState != 0 && !stopAfterCurrent)
            {
                synchronized (gaplessLock)
                {
                    if (gaplessState == 2)
                    {
                        Logger2.error("@ AudioController-Gapless",
                            "Gapless is enabled, but some unknown error occured, so disabling gapless playback and playing normally");
                        resetNextPlayer(false);
                        nextTrackId = null;
                        startPlayback = true;
                    }
                    if (gaplessState == 7)
                    {
                        Logger2.error("@ AudioController-Gapless", "IOException occured, trying to play next track");
                        resetNextPlayer(false);
                        nextTrackId = null;
                        startPlayback = true;
                    }
                }

                // With gaplessState 5 or 6, switchToNextPlayer makes the preloaded player current
                // and advances the index itself, so this return keeps the normal path below from
                // advancing a second time; a false result means the end of the queue was reached
                // and nothing more is preloaded.
                if (!startPlayback)
                {
                    Logger2.verbose("@ AudioController-Gapless",
                        "Playback completed, sending events and preparing to load gapless next track");

                    if (switchToNextPlayer())
                    {
                        loadGaplessTrack();
                    }
                    
                    return;
                }
            }
            
            // If the preference was switched off while a next track sat prepared, that player is
            // cleared so it is not started after the current one.
            synchronized (gaplessLock)
            {
                if (!isGaplessEnabled())
                {
                    if (gaplessState == 6)
                    {
                        Logger2.debug("@ AudioController",
                            "Gapless has been disabled during playback, disabling second mediaplayer!");
                        resetNextPlayer(false);
                        gaplessState = 0;
                    }
                }
            }

            Logger2.debug("@ AudioController", "Current track (" + queueIndex + ") completed. Getting next one in queue.");

            // The reset and state 0 come before play(), so play() reaches playTrack and prepares
            // the next track instead of treating the player as still running.
            synchronized (playerLock)
            {
                resetPlayerState(true);
                setState(0);
            }

            // Automatic advance: with repeat one the index stays and the same track plays again;
            // with repeat off it can step past the end, which play() then reports as end of data.
            advanceIndex(true);
            // Clears the saved position so the following track starts at its beginning.
            PrefsUtils.clearPlaybackPosition(service);
            
            if (!stopAfterCurrent)
            {
                play();
            }
            else
            {
                Logger2.debug("@ AudioController", "Stopping because of Sleep Timer stop after current has been reached.");
                PlaybackNotifier.getInstance(service).cancelNotification();

                // Listeners hear state 0 on the main thread; nothing more is played.
                for (final AudioStateListener listener : listeners)
                {
                    ThreadUtils.postToMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onStateChanged(0);
                        }
                    });
                }
            }

        }
    };

    /** Listener do obsługi eventów na zmianę audio focus. */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Maps focus changes to volume, pause and resume; the three flags remember what kind of
        // loss happened so the later AUDIOFOCUS_GAIN knows whether to restore volume or resume.
        @Override
        public void onAudioFocusChange(int focusChange) 
          {
            if (audioManager == null)
            {
                Logger2.warn("@ AudioController",
                    "No AudioManager ref inside onAudioFocusChange event? Ingoring.");
                return;
            }
    
            // Ducking: playback goes on at lower volume, and the other two flags are cleared so a
            // later GAIN does not resume.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
            {
                // Stracono fokus ale mamy dalej grać ciszej.
                Logger2.debug("@ AudioController","AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
    
                duckedFocus = true;
                transientFocusLoss = false;
                focusLoss = false;
    
                if (player != null)
                {
                    // Math.log(8) / Math.log(10) is log10(8), about 0.903, so both channels are
                    // set to about 1 - 0.903 = 0.097 of full volume until GAIN restores 1.0.
                    final float volume = (float) (Math.log(8) / Math.log(10));
                    player.setVolume(1.0f - volume, 1.0f - volume);
                }
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
            {
                // Stracono focus tylko tymczasowo.
                Logger2.debug("@ AudioController", "AUDIOFOCUS_LOSS_TRANSIENT");

                duckedFocus = false;
                transientFocusLoss = true;
                focusLoss = false;
    
                // "audio_focus_key" defaults to true and decides whether a focus loss pauses;
                // pause(false) keeps the notification shown.
                boolean autoFocus =
                    PreferenceManager.getDefaultSharedPreferences(service)
                        .getBoolean("audio_focus_key", true);
    
                if (autoFocus)
                {
                    pause(false);
                }
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
                // A permanent loss while not playing returns early and leaves the flags as they
                // were, so it cannot cause a resume on the next GAIN.
                if (isPlaying())
                {
                    Logger2.debug("@ AudioController", "AUDIOFOCUS_LOSS");
                }
                else
                {
                    Logger2.debug("@ AudioController", "AUDIOFOCUS_LOSS. Ignoring event because we are not playing anything.");
                    return;
                }

                duckedFocus = false;
                transientFocusLoss = false;
                focusLoss = true;
    
                boolean autoFocus =
                    PreferenceManager.getDefaultSharedPreferences(service)
                        .getBoolean("audio_focus_key", true);

                if (autoFocus)
                {
                    pause(false);
                }
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            {
                Logger2.debug("@ AudioController", "AUDIOFOCUS_GAIN");

                // Undo the ducking applied on AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK.
                if (duckedFocus == true)
                {
                    player.setVolume(1.0f, 1.0f);
                }
    
                // Resuming needs both preferences; "audio_focus_resume_key" defaults to false, so
                // with default settings a regained focus does not restart playback.
                if (transientFocusLoss == true)
                {
                    boolean autoFocus =
                        PreferenceManager.getDefaultSharedPreferences(service)
                            .getBoolean("audio_focus_key", true);
    
                    boolean autoResume =
                        PreferenceManager.getDefaultSharedPreferences(service)
                            .getBoolean("audio_focus_resume_key", false);
    
                    if (autoFocus && autoResume)
                    {
                        Logger2.debug("@ AudioController", "Started playback due to inPauseTransient");
                        play();
                    }
                    else
                    {
                        Logger2.debug("@ AudioController",
                            "Would have started playback due to inPauseTransient, but is disabled now");
                    }
                }
                // Same resume rule for a permanent loss that happened while playing.
                if (focusLoss == true)
                {
                    boolean autoFocus =
                        PreferenceManager.getDefaultSharedPreferences(service)
                            .getBoolean("audio_focus_key", true);
    
                    boolean autoResume =
                        PreferenceManager.getDefaultSharedPreferences(service)
                            .getBoolean("audio_focus_resume_key", false);
    
                    if (autoFocus && autoResume)
                    {
                        Logger2.debug("@ AudioController", "Started playback due to inStopLoss");
                        play();
                    }
                    else
                    {
                        Logger2.debug("@ AudioController", "Would have started playback due to inStopLoss, but is disabled now");
                    }
                }
    
                // All flags are cleared after handling, so a repeated GAIN cannot resume or
                // restore volume again.
                duckedFocus = false;
                transientFocusLoss = false;
                focusLoss = false;
            }
      }
    };
    
    /** Listener wywołujący się w przypadku wystąpienia błędu. */
    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        // Handles errors of the current player by replacing it and, depending on the error and the
        // state, moving on to the next track.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            if (mp == null || !mp.equals(player))
            {
                Logger2.debug("@ AudioController",
                    "onError exiting, because mPlayer == " + (player != null ? player.toString() : "null") +
                    " and mp == " + (mp != null ? mp.toString() : "null"));
                return false;
            }
            
            // W przypadku błędu przeskakujemy do następnego utworu lub wyświetlamy błąd, jeśli nie chcemy kontynuować.
            // Poza tym resetujemy mPlayer, aby uniknąć zachowań niezdefiniowanych po błędzie.
            Logger2.error("@ AudioController", "onError. State = " + getState());
            // Error code 100 raised while not in state 1 (playing) is handled silently; any other
            // code, or any code while playing, counts as a visible error. Example: what = 1 while
            // playing gives showError true.
            boolean showError = what != 100 || getState() == 1;
            setState(2);
            
            Logger2.warn("@ AudioController", "Player error occured! What = " + what + ", extra = " + extra);
            
            // Moves on to the next track only for a visible error outside the restore prepare.
            // Example: what = 1 while playing with preparing false gives next true, so the toast
            // is shown and the completion handler advances past the track.
            boolean next = !preparing && showError;
            preparing = false;
            
            // Replaces player with a new instance; when next is true it calls completionListener
            // with that new player, which passes the identity check, resets and advances the
            // index.
            AudioBinder.this.resetPlayerAndNotify(showError, next);
            
            PlaybackNotifier.getInstance(service).cancelNotification();
            
            // Returning false lets the framework follow with onCompletion for mp, which
            // completionListener drops because player now refers to a new instance.
            return false;
        }
    };

    /** Listener wywołujący się kiedy mediaplayer zakończy inicjalizację odtwarzania. */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        // Moves the current player from preparing (5) to prepared (6) and then either restores the
        // saved position or starts playback.
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            if (mp == null || !mp.equals(player))
            {
                Logger2.debug("@ AudioController",
                    "onPrepared exiting, because mPlayer == " + (player != null ? player.toString() : "null") +
                    " and mp == " + (mp != null ? mp.toString() : "null"));
                return;
            }
            
            Logger2.debug("@ AudioController", "Prepared.");

            synchronized (playerLock)
            {
                // Only state 5 is promoted; if a reset or error moved the state on meanwhile, the
                // state is left as it is.
                if (getState() == 5)
                {
                    setState(6);
                }
            }
            
            // After a queue restore the track stays prepared and silent at its saved position. A
            // later play() sees state 6, and playTrack sends any state other than 0 to
            // startPlayback, which starts the already prepared player.
            if (preparing)
            {
                PrefsUtils.restorePlaybackPosition(service, AudioBinder.this); 
            }
            else
            {
                // Odtwarzanie startuje w innym wątku, aby onPrepared wykonywało się natychmiastowo.
                ThreadUtils.startThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startPlayback(currentTrackId);
                    }
                }, "PlaybackStart", 8);
            }
            
            preparing = false;
        }
    };

    /** Listener wywołujący się kiedy gapless mediaplayer zakończy inicjalizację odtwarzania. */
    private final MediaPlayer.OnPreparedListener gaplessPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        // Runs when the preloaded next player is ready; it records which track was preloaded and
        // chains it behind the current player.
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            if (mp == null || !mp.equals(nextPlayer))
            {
                Logger2.debug("@ AudioController",
                    "onPrepared exiting, because mPlayer == " + (nextPlayer != null ? nextPlayer.toString() : "null") +
                    " and mp == " + (mp != null ? mp.toString() : "null"));
                return;
            }
            
            synchronized (gaplessLock)
            {
                // The next index is recomputed here under gaplessLock, so a repeat or shuffle
                // change made during the prepare is taken into account.
                int nextIndex = peekNextIndex();
                
                if (playlist == null)
                {
                    Logger2.warn("@ AudioController-Gapless", "Track List is null on Prepared gapless!");
                    gaplessState = 2;
                    // For safety reset nextplayer...
                    setNextPlayer(player, null);
                    nextTrackId = null;
                }
                else if (nextIndex < playlist.size() && nextIndex >= 0)
                {
                    // nextTrackId is what loadGaplessTrack compares against to avoid preparing the
                    // same track again.
                    nextTrackId = playlist.get(nextIndex);
                    Logger2.verbose("@ AudioController-Gapless", "Gapless track prepared: " +
                        TrackRepository.getInstance().getItem(nextTrackId).getName());
                    gaplessState = 6;
    
                    // On SDKs where setNextMediaPlayer is used, this chains the players; a failure
                    // sets state 2 so the completion handler falls back to the normal advance.
                    if (!setNextPlayer(player, nextPlayer))
                    {
                        gaplessState = 2;
                    }
                }
                else
                {
                    Logger2.warn("@ AudioController-Gapless", "Got wrong next index on Prepared? Cannot read track data!");
                    gaplessState = 2;
                    // For safety reset nextplayer...
                    setNextPlayer(player, null);
                    nextTrackId = null;
                }
            }
        }
    };

    /**
     * Main-side handler holding only a weak reference, so queued messages do not keep a discarded
     * binder alive. Message 1 tells listeners about the queue when the index is valid; message 2,
     * sent after the saved queue is loaded, sets preparing and calls play so the restored track is
     * prepared but not started.
     */
    static class PlaybackHandler extends Handler
    {
        private final WeakReference<AudioBinder> ownerRef;
        
        public PlaybackHandler(AudioBinder owner)
        {
            ownerRef = new WeakReference<AudioBinder>(owner);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            final AudioBinder owner = ownerRef.get();
            
            if (owner != null)
            {
                if (msg.what == 1)
                {
                    if (owner.playlist != null && owner.queueIndex < owner.playlist.size())
                    {
                        // Dajemy znać wszystkim listenerom, że zmieniła się kolejka.
                        for (final AudioStateListener listener : owner.listeners)
                        {
                            listener.onQueueChanged(owner.playlist, owner.queueIndex);
                        }
                    }
                }
                else if (msg.what == 2)
                {
                    owner.preparing = true;
                    owner.play();
                }
            }
        }
    }

    /**
     * Polls the current player on its own thread and posts (position, duration) pairs to
     * ProgressHandler. It waits while the state is not 1 and is woken by notify from
     * refreshProgress or the completion handler; while playing it posts once a second, or every 50
     * ms in the last 3 seconds on the isGaplessSupported path, where it also simulates the track
     * end.
     */
    class ProgressUpdater implements Runnable
    {
        private int duration = -1;
        private int position = -1;
        private Thread progressThread;
        private ProgressHandler progressHandler;
        private AtomicBoolean running;
        private boolean gaplessTriggered;
        
        private ProgressUpdater()
        {
        }
        
        @Override
        public void run()
        {
            // Created on the progress thread when run starts; stop flips it to false to end the
            // outer loop.
            running = new AtomicBoolean(true);
            
            while (running.get())
            {
                try
                {
                    // Waits without a timeout, so the loop depends on a notify from
                    // refreshProgress or onCompletion to start reporting again.
                    if (getState() != 1)
                    {
                        synchronized (this)
                        {
                            wait();
                        }
                    }
                }
                catch (InterruptedException ex)
                {
                    Logger2.debug("@ AudioController", "Progress interrupted, probably thread going down.");
                    continue;
                }
                
                try
                {
                    // position and duration start at -1 and are set by refreshProgress and by the
                    // reads below; the inner loop runs while the position is below the duration.
                    while (position < duration)
                    {
                        postProgress(position, duration);
                        
                        int sleep = 1000;
                        
                        // Pod koniec kawałka sprawdzamy pozycję częściej.
                        if (isGaplessSupported())
                        {
                            // Example with duration 200000 ms: at position 197500 the remaining
                            // 2500 ms is under 3000, so polling drops to 50 ms; at 199300 the
                            // remaining 700 ms is under 800, so the end is simulated once.
                            if (duration - position < 3000)
                            {
                                sleep = 50;
                                
                                if (duration - position < 800)
                                {
                                    // gaplessTriggered stops the simulated completion from firing
                                    // again on every 50 ms tick; it is cleared once the remaining
                                    // time is 3000 ms or more, which happens after the next track
                                    // starts.
                                    if (!gaplessTriggered)
                                    {
                                        Logger2.warn("@ AudioController-Gapless", "Simulating onCompletion event!");
                                        gaplessTriggered = true;
                                        completionListener.onCompletion(player);
                                    }
                                }
                            }
                            else
                            {
                                gaplessTriggered = false;
                            }
                        }

                        try
                        {
                            Thread.sleep(sleep);
                            
                            // The position is read under playerLock so it is not read from a
                            // player that is being reset or swapped; a state other than 1 or an
                            // IllegalStateException ends the inner loop.
                            synchronized (playerLock)
                            {
                                if (getState() != 1)
                                {
                                    break;
                                }
                                
                                try
                                {
                                    position = player.getCurrentPosition();
                                }
                                catch (IllegalStateException ex)
                                {
                                    break;
                                }
                            }
                            
                            // stopPosition of -1 means no limit; once the position passes it, the
                            // player is stopped, reset and listeners hear state 0.
                            if (stopPosition != -1 && position > stopPosition)
                            {
                                synchronized (playerLock)
                                {
                                    player.stop();
                                    resetPlayerState(true);
                                    setState(0);
                                }
                                
                                for (AudioStateListener listener : listeners)
                                {
                                    listener.onStateChanged(0);
                                }
                                break;
                            }
                        }
                        catch (InterruptedException e)
                        {
                            Logger2.debug("@ AudioController",
                                "Progress interrupted, probably user clicked pause/next");
                            break;
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any other exception replaces the player through resetPlayer(false), which
                    // also runs the completion handler and so moves on to the next track.
                    resetPlayer(false);
                }
            }
        }
        
        /**
         * Synchronized on the updater because notify needs its monitor. While playing it
         * recomputes duration with getTrackDuration and reads the position, posting one update,
         * then wakes the waiting thread in any state; a thread woken when not playing goes back to
         * waiting.
         */
        synchronized private void refreshProgress()
        {
            if (getState() == 1)
            {
                try
                {
                    duration = (int) getTrackDuration(TrackRepository.getInstance().getItem(currentTrackId));
                    position = player.getCurrentPosition();
                    postProgress(position, duration);
                }
                catch (IllegalStateException ex)
                {
                    Logger2.warn("@ AudioController", "Cannot get duration! State invalid.");
                }
            }
            
            notify();
        }
        
        private void postProgress(int pos, int time)
        {
            // arg1 carries the position and arg2 the duration, both in milliseconds, as
            // ProgressHandler passes them to onProgressChanged.
            progressHandler.sendMessage(progressHandler.obtainMessage(0, pos, time));
        }
        
        /**
         * The handler is created before the thread starts, so the first postProgress already has a
         * target.
         */
        public void start()
        {
            progressHandler = new ProgressHandler(AudioBinder.this);
            progressThread = new ExceptionHandlingThread(this, "ProgressUpdateThread", 8);
            progressThread.start();
        }
        
        /**
         * Drops pending progress messages, stops the loop, then interrupts and waits up to 3000 ms
         * for the thread to end.
         */
        public void stop()
        {
            progressHandler.removeMessages(0);
            progressHandler = null;
            running.set(false);
            
            try
            {
                progressThread.interrupt();
                progressThread.join(3000);
            }
            catch (InterruptedException ex)
            {
            }
        }
        
        /**
         * Last duration computed by refreshProgress, or -1 before the first one.
         */
        public int getDuration()
        {
            return duration;
        }
    }

    /**
     * HandlerThread that runs the queue commands; createHandler has to be called after start,
     * because getLooper waits for the thread's Looper to exist.
     */
    static class QueueThread extends HandlerThread {
        private QueueHandler queueHandler;
        private final WeakReference<AudioBinder> ownerRef;

        public QueueThread(AudioBinder owner, String name) {
            super(name);
            ownerRef = new WeakReference<AudioBinder>(owner);
        }

        public synchronized void createHandler() {
            queueHandler = new QueueHandler(getLooper(), this);
        }

        /**
         * sendCommand and post are synchronized with createHandler so they use the handler once it
         * has been created.
         */
        public synchronized void sendCommand(int command) {
            queueHandler.sendEmptyMessage(command);
        }
        
        public synchronized void post(Runnable r) {
            queueHandler.post(r);
        }

        /**
         * Runs the numbered queue commands on the QueueThread's Looper, reaching the binder
         * through two weak references and returning if either is gone.
         */
        static class QueueHandler extends Handler {
            private final WeakReference<QueueThread> ownerRef;

            public QueueHandler(Looper looper, QueueThread owner)
            {
                super(looper);
                ownerRef = new WeakReference<QueueThread>(owner);
            }

            @SuppressWarnings("unchecked")
            @Override 
            public void handleMessage(Message msg)
            {
                QueueThread thisQueueThread = ownerRef.get();

                if (thisQueueThread == null) {return;}
                
                AudioBinder owner = thisQueueThread.ownerRef.get();

                if (owner == null) {return;}
                
                Logger2.debug("@ AudioController", "Audio binder received a message: " + msg.what);
                
                File queueFile;

                switch (msg.what)
                {
                    // Save: writes the id list and then a list of paths in the same order, using
                    // "DOESN'T EXIST" for ids the repository does not know so both lists keep the
                    // same length, then stores the index in preferences. With a null playlist the
                    // file holds only the stream header while the index is still stored.
                    case 1:
                        queueFile = new File(audioDirectory + "queue.bin");
                        Logger2.debug("@ AudioController", "Saving current queue to " + queueFile.getAbsolutePath());
                        File audioDir = new File(audioDirectory);
                        
                        ObjectOutputStream oos = null;
                        
                        try
                        {
                            if (!audioDir.exists())
                            {
                                Logger2.debug("@ AudioController", "Saving current queue - creating directory");
                                audioDir.mkdirs();
                            }
                            
                            if (!queueFile.exists())
                            {
                                Logger2.debug("@ AudioController", "Saving current queue - creating new file");
                                queueFile.createNewFile();
                            }

                            oos = new ObjectOutputStream(
                                new FileOutputStream(queueFile));

                            if (owner.playlist != null)
                            {
                                final LinkedList<Long> cloned;
                                                                
                                // The playlist is cloned under its own monitor so the serialized
                                // and iterated copy does not change while it is written.
                                synchronized (owner.playlist)
                                {
                                    cloned = (LinkedList<Long>) owner.playlist.clone();
                                }
                                
                                oos.writeObject(cloned);                             
                                
                                // Zapisywanie jako sciezki
                                LinkedList<String> paths = new LinkedList<String>();

                                for (Long id : cloned)
                                {
                                    TrackInfo track = TrackRepository.getInstance().getItem(id);
                                    
                                    if (track != null)
                                    {
                                        paths.add(track.getPath());
                                    }
                                    else
                                    {
                                        paths.add("DOESN'T EXIST");
                                    }
                                }
                           
                                oos.writeObject(paths);
                            }

                            // commit writes the preference synchronously on this worker thread.
                            PreferenceManager.getDefaultSharedPreferences(owner.service)
                                .edit()
                                .putInt("QueueIndex", owner.queueIndex)
                                .commit();
                            
                            oos.close();
                        }
                        catch (IOException ex)
                        {
                            Logger2.debug("@ AudioController", "Saving current queue - exception: " + ex.toString());
                            ex.printStackTrace();
                        }
                        finally
                        {
                            StreamUtils.close(oos);
                        }
                        
                        break;

                    // Load: reads the id list and the path list from the queue file and, if
                    // setPlaylist accepts the ids, asks PlaybackHandler to prepare the current
                    // track without starting it.
                    case 2:
                        FileInputStream fis = null;
                        queueFile =
                            new File(audioDirectory + "queue.bin");
                        Logger2.debug("@ AudioController", "Loading current queue " + queueFile.getAbsolutePath());

                        try
                        {
                            if (queueFile.exists())
                            {
                                Logger2.debug("@ AudioController", "Loading current queue - queue exists");
                                fis = new FileInputStream(queueFile);
                                // resolveClass accepts only the class names LinkedList, Long,
                                // Number and String; any other class raises InvalidClassException,
                                // which is an IOException and lands in the IOException handler
                                // below, leaving the file in place.
                                ObjectInputStream ois = new ObjectInputStream(fis)
                                {
                                    // Plik kolejki lezy na wspolnej pamieci, wiec czytamy z niego tylko listy id i sciezek.
                                    @Override
                                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                                    {
                                        if (!Arrays.asList(LinkedList.class.getName(), Long.class.getName(), Number.class.getName(), String.class.getName()).contains(desc.getName()))
                                        {
                                            throw new InvalidClassException(desc.getName(), "not part of a saved queue");
                                        }
                                        return super.resolveClass(desc);
                                    }
                                };
                                
                                try
                                {
                                    Logger2.debug("@ AudioController", "Loading current queue - reading long list");
                                    // The id list is the one applied; the path list is only
                                    // logged, each path mapped back to an id through the
                                    // repository.
                                    LinkedList<Long> paths = (LinkedList<Long>) ois.readObject();                                
                                    Logger2.debug("@ AudioController", "Loading current queue - reading string list");
                                    LinkedList<String> paths2 = (LinkedList<String>) ois.readObject();
                                    
                                    Logger2.debug("@ AudioController", "Playlist verification -> ids: " + paths.size() + " paths: " + paths2.size());
                                    String ids = "";
                                    
                                    for (Long id : paths)
                                    {
                                        ids += " " + id;
                                    }
                                    
                                    Logger2.debug("@ AudioController", "IDS: " + ids);
                                    Logger2.debug("@ AudioController", "PATHS: ");
                                    
                                    for (String path : paths2)
                                    {
                                        Long id = TrackRepository.getInstance().getItemIdByPath(path);
                                        Logger2.debug("@ AudioController", "path -> " + path + " with id -> " + (id != null ? id.toString() : " NULL"));
                                    }
                                    
                                    Logger2.debug("@ AudioController", "Loading current queue - reading index");
                                    // setPlaylist clamps an index past the end to the last
                                    // position, so a stored index larger than the restored list is
                                    // still usable.
                                    int currentIndex =
                                        PreferenceManager.getDefaultSharedPreferences(owner.service)
                                            .getInt("QueueIndex", 0);
                               
                                    if (paths != null) {
                                        Logger2.debug("@ AudioController", "Loading current queue - changing playlist, index " + currentIndex);
                                        if (owner.setPlaylist(paths, currentIndex))
                                        {
                                            Logger2.debug("@ AudioController", "Loading current queue - sending init playback");
                                            // Message 2 runs on PlaybackHandler: it sets preparing
                                            // and calls play, so the restored track ends up in
                                            // state 6 at its saved position.
                                            owner.handler.sendEmptyMessage(2);
                                        }
                                    }
                                    
                                    StreamUtils.close(ois);
                                }
                                catch (NullPointerException ex)
                                {
                                    Logger2.debug("@ AudioController", "Loading current queue - exception " + ex.toString());
                                    ex.printStackTrace();
                                    StreamUtils.close(fis);
                                    // Nieczytelny plik kolejki jest usuwany.
                                    queueFile.delete();
                                    fis = null;
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            Logger2.debug("@ AudioController", "Loading current queue - ioexception " + ex.toString());
                            ex.printStackTrace();
                        }
                        catch (ClassNotFoundException ex)
                        {
                            Logger2.debug("@ AudioController", "Loading current queue - class not found exception " + ex.toString());
                            ex.printStackTrace();
                        }
                        catch (NullPointerException ex)
                        {
                            Logger2.debug("@ AudioController", "Loading current queue - npe " + ex.toString());
                            ex.printStackTrace();
                        }
                        catch (ClassCastException ex)
                        {
                            Logger2.debug("@ AudioController", "Loading current queue - class cast exception" + ex.toString());
                            ex.printStackTrace();
                            Logger2.debug("@ AudioController", "Loading current queue - closing stream due to exception");
                            StreamUtils.close(fis);
                            queueFile.delete();
                            fis = null;
                        }
                        finally
                        {
                            StreamUtils.close(fis);
                        }
                        
                        break;

                    // Stores only the current index, sent after each track switch so a restart
                    // resumes at the right place in the saved queue.
                    case 3:
                        PreferenceManager.getDefaultSharedPreferences(owner.service)
                            .edit()
                            .putInt("QueueIndex", owner.queueIndex)
                            .commit();
                        break;
                }
            }
        }
    }

    /**
     * Codes as documented on playerState: 0 idle, 1 playing, 2 error, 4 paused, 5 preparing, 6
     * prepared. The field is read here without a lock.
     */
    public int getState()
    {
        return playerState;
    }
    
    protected void setState(int state)
    {
        Log.d("@ AudioController", "State changed : " + state);
        this.playerState = state;
    }
    
    /**
     * Read from preferences on every call, default false, so a change takes effect at the next
     * check.
     */
    private boolean isGaplessEnabled()
    {
        return PreferenceManager.getDefaultSharedPreferences(service).getBoolean("gapless_pref", false);
    }

    /**
     * True when the preference is on and the SDK is 15 or lower. On this path the progress thread
     * simulates completion and switchToNextPlayer starts the next player itself, while
     * setNextPlayer skips setNextMediaPlayer, which targets API 16.
     */
    private boolean isGaplessSupported()
    {
        return SystemUtils.isSdkAtMost(15) && isGaplessEnabled();
    }
    
    public AudioService getService()
    {
        return service;
    }
    
    public void setRemotePlayer(RemotePlayer player)
    {
        this.remotePlayer = player;
    }

    /**
     * zbuduj liste do shufflowania tracków
     */
    private void rebuildShuffle(int excl) {
        // A null or empty playlist gives an empty permutation, which retreatIndex treats as an
        // empty list and play() as end of data.
        if (playlist == null || playlist.size() == 0) {
            shuffleOrder = new ArrayList<Integer>();
        } else {
            int size = playlist.size();
            shuffleOrder = new ArrayList<Integer>(size);

            for (int i = 0; i < size; i++) {
                shuffleOrder.add(i);
            }

            Collections.shuffle(shuffleOrder);

            // excl is expected to be a valid playlist position, or negative to skip pinning. get
            // returns an Integer, so remove(Object) removes by value, not by position. Example:
            // size 4, shuffled [2, 0, 3, 1], excl 3 gives [2, 0, 1] and then [3, 2, 0, 1], so the
            // current track sits at shuffle position 0.
            if (excl >= 0) {
                shuffleOrder.remove(shuffleOrder.get(shuffleOrder.indexOf(excl)));
                shuffleOrder.add(0, excl);
            }
        }
    }
    
    /**
     * Przekazuje czy odtwarzacz jest w trakcie grania piosenki.
     * @return true jesli odtwarzacz gra piosenke
     */
    public boolean isPlaying()
    {
        // Only state 1 counts; paused (4) and prepared (6) report false.
        return getState() == 1;
    }
    
    /**
     * Sprawdza czy mediaplayer gra.
     * @return boolean - true jesli odtwarza, false jesli nie.
     */
    private boolean isMediaPlaying()
    {
        // Asks the MediaPlayer itself rather than playerState, skipping the query in error state 2
        // and reading it under playerLock.
        boolean playing = false;

        if (player != null)
        {
            synchronized (playerLock)
            {
                if (getState() != 2)
                {
                    playing = player.isPlaying();
                }
            }
        }

        return playing;
    }

    /**
     * Initializes the binder, called manually from the service.
     */
    public void start(final AudioService binderService) {
        // The queue thread is started and its handler created before anything else, because both
        // the setup task and runOnWorker post to it.
        queueThread = new QueueThread(this, "QueueWorkerThread");
        queueThread.setPriority(8);
        queueThread.start();
        queueThread.createHandler();
                
        // Set on the calling thread before the setup task is posted, because that task and the
        // notifier lookup use it.
        this.service = binderService;
        
        PlaybackNotifier.getInstance(service);

        // Setup runs on the queue thread under stateLock; returning unless the state is NULL keeps
        // a second start, or a destroy that already ran, from building the players again.
        queueThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (stateLock)
                {
                    if (state != CreationState.NULL)
                    {
                        return;
                    }
                
                    setCreationState(CreationState.CREATING);
                    
                    if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    {
                        Logger2.debug("@ AudioController", "AudioBinder onCreate running on Main thread:/");                   
                    }
                    else
                    {
                        Logger2.debug("@ AudioController", "AudioBinder onCreate running on thread: " + Thread.currentThread().getName());
                    }
                    
                    // The equalizer is released before new players exist and initialised again
                    // once both player and nextPlayer are built.
                    EqualizerFacade.getInstance().release();
                    
                    player = new SwitchableMediaPlayer(remotePlayer);
                    player.setWakeMode(binderService, PowerManager.PARTIAL_WAKE_LOCK);
                    
                    setState(0);
                    
                    audioManager = (AudioManager) AudioBinder.this.service.getSystemService(Context.AUDIO_SERVICE);
                    
                    setupPlayerListeners();

                    // The next player gets only the gapless prepared listener; completion and
                    // error listeners are attached when it becomes current in switchToNextPlayer.
                    nextPlayer = new SwitchableMediaPlayer(remotePlayer);

                    nextPlayer.setOnPreparedListener(gaplessPreparedListener);
                    nextPlayer.setWakeMode(binderService, PowerManager.PARTIAL_WAKE_LOCK);
                    
                    EqualizerFacade.getInstance().init(service, player, nextPlayer);

                    // Queued behind this task on the same thread, so the saved queue is loaded
                    // after setup has finished and the players exist.
                    queueThread.sendCommand(2);

                    // The widget refresh and the remote control setup start their own threads, so
                    // they do not hold up the queue thread.
                    refreshWidget();

                    streamFilter =
                        PreferenceManager.getDefaultSharedPreferences(service)
                            .getBoolean("pref_filter_audiostreamserver_key", false);
                    
                    // Reacts to two preferences: the stream filter starts or stops the proxy
                    // server (stopping playback first), and the lock screen flag sets up or tears
                    // down the remote control client.
                    prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
                    {
                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key)
                        {
                            if (key.equals("pref_filter_audiostreamserver_key"))
                            {
                                streamFilter =
                                    sharedPreferences.getBoolean(key, false);

                                if (streamFilter)
                                {
                                    proxyServer = new AudioProxyServer();
                                    proxyServer.start();
                                }
                                else
                                {
                                    if (proxyServer != null && proxyServer.isRunning())
                                    {
                                        stop();
                                        proxyServer.stop();
                                    }
                                }
                            }
                            if (key.equals("pref_lockscreenics_enable"))
                            {
                                if (sharedPreferences.getBoolean(key, false))
                                {
                                    setupRemoteControls();

                                    if (!isMediaPlaying())
                                    {
                                        playRemoteControls();
                                    }
                                }
                                else
                                {
                                    pauseRemoteControls();
                                    destroyRemoteControls();

                                    if (!isMediaPlaying())
                                    {
                                    }
                                }
                            }
                        }
                    };

                    // Starts the proxy at setup when the filter preference is already on, since
                    // the listener only reacts to later changes.
                    if (streamFilter)
                    {
                        proxyServer = new AudioProxyServer();
                        proxyServer.start();
                    }

                    PreferenceManager.getDefaultSharedPreferences(service).registerOnSharedPreferenceChangeListener(
                        prefsListener);
                    
                    // Started before readiness is signalled, so any command run through
                    // runOnWorker can rely on progressUpdater being set.
                    progressUpdater = new ProgressUpdater();
                    progressUpdater.start();

                    
                    // From here, callers blocked in awaitWorker are released.
                    setCreationState(CreationState.CREATED);
                    signalWorkerReady();
                }
            }
        });
    }

    /**
     * Called every time player is replaced, so the new instance gets the three callbacks; the
     * saved repeat and shuffle modes are restored each time as well.
     */
    private void setupPlayerListeners()
    {
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnPreparedListener(preparedListener);

        PrefsUtils.restoreRepeatMode(service, AudioBinder.this); 
        PrefsUtils.restoreShuffleMode(service, AudioBinder.this); 
    }
    
    /**
     * Same as resetPlayerAndNotify with the completion step on, so the failing track is skipped.
     */
    private void resetPlayer(boolean showError)
    {
        resetPlayerAndNotify(showError, true);
    }

    /**
     * Resets the current player, releases it on a background thread, installs a fresh player with
     * listeners and equalizer, marks gapless as unusable and optionally runs the completion
     * handler. The whole sequence holds playerLock.
     */
    private void resetPlayerAndNotify(boolean showError, boolean notifyErrors)
    {
        Logger2.error("@ AudioController", "Something bad happen, resetting the MediaPlayer!");
        
        synchronized (playerLock)
        {
            try
            {
                // Failures here are ignored because the instance is about to be replaced anyway.
                resetPlayerState(true);
            }
            catch (Exception ex)
            {
            }
            
            // Stary obiekt zwalniamy w oddzielnym wątku.
            final MediaPlayer oldPlayer = player;

            // oldPlayer was captured before the field is reassigned, so the release thread works
            // on the retired instance while player points to the new one.
            ThreadUtils.startThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        oldPlayer.release();
                    }
                    catch (Exception ex)
                    {
                    }   
                }
            }, "ResetPlayerCleanUp Thread", 8);

            EqualizerFacade.getInstance().release();
            player = new SwitchableMediaPlayer(remotePlayer);
            player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            setState(0);
            setupPlayerListeners();
            EqualizerFacade.getInstance().init(service, player, nextPlayer);

            if (showError)
            {
                ThreadUtils.postToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(service, service.getString(ResourceIds.StringIds.audiobinder_given_song_track_cannot_be_openned) + " 1",
                            Toast.LENGTH_SHORT).show();
                    }
                });
            }     
            
            // gaplessState 2 makes the next completion take the normal path and clear the
            // preloaded player.
            synchronized (gaplessLock)
            {
                gaplessState = 2;
                nextTrackId = null;
            }
            
            // The completion handler receives the new player, passes the identity check, resets,
            // advances the index and calls play(), skipping the track that failed.
            if (notifyErrors)
            {
                completionListener.onCompletion(player);
            }
        }
    }

    /**
     * Zatrzymuje wątek monitorujący progress odtwarzania oraz mediaplayer i wątek pomocniczy w przypadku destroyu.
     */
    public void destroy()
    {
        Logger2.debug("@ AudioController", "onDestroy");

        // Anything other than CREATED means setup has not finished or teardown already ran;
        // setting DESTROYED also makes a setup task still queued return early.
        synchronized (stateLock)
        {
            if (state != CreationState.CREATED)
            {
                setCreationState(CreationState.DESTROYED);
                return;
            }
            
            setCreationState(CreationState.DESTROYING);
            
            Logger2.warn("@ AudioController", "Service onDestroy!");

            destroyRemoteControls();

            // Queues a save of the current queue and index on the queue thread.
            queueThread.sendCommand(1);
            
            try
            {
                PreferenceManager.getDefaultSharedPreferences(service).unregisterOnSharedPreferenceChangeListener(
                    prefsListener);
            }
            catch (Exception ex)
            {
            }

            if (proxyServer != null && proxyServer.isRunning())
            {
                proxyServer.stop();
            }

            // The position is saved while the player still exists, before the release thread runs.
            PrefsUtils.savePlaybackPosition(service, AudioBinder.this);
           

            queueThread.quit();
            queueThread = null;
            progressUpdater.stop();
            // After this, callers of runOnWorker wait again in awaitWorker until readiness is
            // signalled.
            workerReady = false;

            // Stary obiekt zwalniamy w oddzielnym wątku.
            ThreadUtils.startThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        EqualizerFacade.getInstance().release();
                        // Player release runs on its own thread so destroy does not wait for it.
                        player.release();
                        player = null;
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }, "CleanUpPlayer Thread", 8);

            setCreationState(CreationState.DESTROYED);
        }
    }
    
    public void onServiceBound()
    {
        Logger2.warn("@ AudioController", "Service onBind!");
    }
    
    public void onServiceUnbound()
    {
        Logger2.warn("@ AudioController", "Service onUnbind!");
    }

    /**
     * Dodaje listener do listy, po której będzie iterować metoda.
     * 
     * @param listener - Listener.
     */
    public void addListener(AudioStateListener listener)
    {
        // Duplicates by equals and null listeners are logged and ignored.
        if (listener != null)
        {
            // Sprawdzamy czy nie istnieje już taki sam listener.
            for (AudioStateListener l : listeners)
            {
                if (l.equals(listener))
                {
                    Logger2.warn("@ AudioController", "Already added. Ignoring");
                    return;
                }
            }
            
            listeners.add(listener);         

            Logger2.debug("@ AudioController", "Listener added.");
        }
        else
        {
            Logger2.warn("@ AudioController", "Listener is null. Ignoring.");
        }
    }

    /**
     * Usuwa listener z listy, po której będzie iterować metoda.
     * 
     * @param listener - Listener.
     */
    public void removeListener(AudioStateListener listener)
    {
        if (listener != null)
        {
            // Uses equals, so an equal listener registered earlier is the one removed.
            listeners.remove(listener);
            Logger2.debug("@ AudioController", "Listener removed.");
        }
        else
        {
            Logger2.warn("@ AudioController", "Listener is null. Ignoring.");
        }
    }
    
    /**
     * Ustawia listę utworów do kolejkowania.
     * 
     */
    public boolean setPlaylist(LinkedList<Long> newPlaylist, int index)
    {
        boolean result = true;
        Logger2.debug("@ AudioController", "Playlist set");

        // The ids go through the repository conversion, so the stored list can differ from the one
        // passed in.
        playlist = TrackRepository.getInstance().convertIds(newPlaylist);

        // An empty result returns false without touching queueIndex or the shuffle order, although
        // playlist itself has already been replaced.
        if (playlist.size() == 0)
        {
            result = false;
        }
        else
        {
            queueIndex = index;

            // Example: a list of 5 with index 9 ends at index 4; a negative index is not changed
            // here.
            if (queueIndex >= playlist.size())
            {
                queueIndex = playlist.size() - 1;
            }

            // The current track is pinned at the front of the new permutation, so indexOf finds it
            // at shuffle position 0.
            rebuildShuffle(queueIndex);
            shuffleIndex = shuffleOrder.indexOf(queueIndex);

            // Saves the queue file and tells listeners about the new queue through
            // PlaybackHandler.
            queueThread.sendCommand(1);
            
            handler.sendEmptyMessage(1);
        }

        return result;
    }
    
    public void playIndex(final int index)
    {
        // Checks and state changes run on the worker, so a call from the main thread returns
        // before the track changes.
        runOnWorker(new Runnable()
        {
            @Override
            public void run()
            {
                Logger2.debug("@ AudioController", "Play requested. Index = " + index);
                if (playlist == null)
                {
                    Logger2.warn("@ AudioController", "List is null! Ignoring.");
                    return;
                }
                
                if (index >= playlist.size())
                {
                    Logger2.warn("@ AudioController", "Index is > list.size() ! Ignoring.");
                    return;
                }
                
                if (index < 0)
                {
                    Logger2.warn("@ AudioController", "Index is < 0!. Ignoring.");
                    return;
                }
                
                queueIndex = index;
                // Keeps the shuffle position in step with the chosen track, so shuffle continues
                // from where that track sits in the permutation.
                shuffleIndex = shuffleOrder.indexOf(queueIndex);
                
                synchronized (playerLock)
                {
                    // Resetting to state 0 makes play() go through playTrack and prepare the new
                    // track instead of resuming the old one.
                    resetPlayerState(true);
                    setState(0);
                }

                play();
            }
        });
    }

    /**
     * Rozpoczyna odtwarzanie bieżącej piosenki z listy.
     */
    public void play()
    {   
        // Incremented on every call and cleared when state 0, 4 or 6 is handled; the recovery
        // branch below recurses through play() and gives up once the count goes above 3.
        retryCount++;
        Log.d("@ AudioController", "Play req  state: " + getState());
        
        runOnWorker(new Runnable()
        {
            @Override
            public void run()
            {
                Logger2.debug("@ AudioController", "Play requested. Index = " + queueIndex);

                // Already playing: the request has no effect.
                if (getState() == 1)
                {
                    // Już gramy.
                }else if (getState() == 0 || getState() == 4
                      || getState() == 6)
                {
                    retryCount = 0;

                    if (playlist == null)
                    {
                        Logger2.error("@ AudioController", "MusicTrack list is null!");
                        Logger2.printStackTrace(new IllegalStateException("MusicTrack list cannot be null at this step!"));
                        return;
                    }
                    
                    // Bounds on both indices are checked because advanceIndex can leave queueIndex
                    // equal to the list size or shuffleIndex past the permutation, which is how
                    // the end of the queue is signalled.
                    if (playlist != null && queueIndex < playlist.size() && shuffleOrder != null && shuffleIndex < shuffleOrder.size() && queueIndex >= 0
                        && shuffleIndex >= 0)
                    {
                        Long currentId = playlist.get(queueIndex);
                        
                        playTrack(currentId);
                    }
                    else
                    {
                        // End of data: the index goes back to 0 and, with a permutation, the
                        // shuffle position to wherever track 0 sits, then listeners hear -1.
                        Logger2.debug("@ AudioController", "End of data.");
                        queueIndex = 0;
                        
                        if (shuffleOrder != null && shuffleOrder.size() > 0)
                        {
                            shuffleIndex = shuffleOrder.indexOf(0);
                        }

                        ThreadUtils.postToMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                for (final AudioStateListener listener : listeners)
                                {
                                    listener.onStateChanged(-1);
                                }

                                Scrobbler.getInstance().notifyPlaybackComplete(service);

                                Toast.makeText(service, service.getString(ResourceIds.StringIds.audiobinder_end_of_playback), Toast.LENGTH_SHORT);

                                PlaybackNotifier.getInstance(service).cancelNotification();
                            }
                        });
                    }
                } else {

                    // Any other state (2 error or 5 preparing) is reset to 0 and play() is called
                    // again. Example: from state 5 the reset gives 0, the nested call resets
                    // retryCount and prepares the track.
                    Logger2.warn("@ AudioController",
                        "Play requested while the state is not IDLE or PAUSED. OVERRDING. State: " + getState());
                    resetPlayerState(true);
                    setState(0);
                    if (retryCount > 3) {
                        Logger2.warn("@ AudioController", "Too many recurrences in play. Abandoning State: " + getState());
                        retryCount = 0;
                        return;
                    }
                    play();
                }
            }
        });
    }
    
    public void playTrack(final Long trackId)
    {
        // An id the repository no longer knows ends the call without a state change or a callback.
        final TrackInfo track = TrackRepository.getInstance().getItem(trackId);
        
        if (track == null)
        {
            Logger2.error("@ AudioController",
                "After loading from the queue, track_data is null - if it's the first start after cleaning the db, it's... acceptable -> otherwise -> MUST DEBUG");          
            return;
        }

        try
        {            
            boolean preparePlayer = false;
            
            synchronized (playerLock)
            {
                // Keeps the MusicQueueManager pointed at the same position as queueIndex.
                MusicQueueManager.getInstance().jumpTo(queueIndex);
                
                // Only state 0 prepares from scratch; in other states, such as paused (4) or
                // prepared (6), the player is started directly through startPlayback after the
                // lock is released.
                if (getState() == 0)
                {
                    Logger2.debug("@ AudioController", "Playback START");
                    
                    ThreadUtils.postToMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            for (final AudioStateListener listener : listeners)
                            {
                                listener.onItemChanged(trackId, queueIndex);
                            }
                        }
                    });
                    
                    // Set before the asynchronous prepare, because preparedListener starts
                    // playback with currentTrackId.
                    currentTrackId = trackId;
                    
                    try
                    {
                        setDataSource(player, track.getPath(), trackId);
                        Logger2.debug("@ AudioController", "Track Path: " + track.getPath());

                        if (audioManager != null
                            && PrefsUtils.isHeadsetControlsEnabled(service))
                        {
                            mediaButtonComponent = new ComponentName(service.getPackageName(), MediaButtonsReceiver.class.getName());
                            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
                        }
                                        
                        // State 5 is set before prepareAsync so onPrepared can promote it to 6.
                        setState(5);
                        player.prepareAsync();
                                       
                    }
                    catch (IllegalStateException ex)
                    {
                        // Recovery in two steps: reset the same instance and retry, and if that
                        // also throws, replace the instance through resetPlayer(true) and prepare
                        // once more.
                        Logger2.warn("@ AudioController", "Player in bad state. Reseting.");

                        try
                        {
                            resetPlayerState(true);
                            setDataSource(player, track.getPath(), trackId);
                                
                            setState(5);
                            player.prepareAsync();
                        }
                        catch (IllegalStateException ex2)
                        {
                            Logger2.error("@ AudioController", "Player in bad state. Reseting creating new instance!");

                            resetPlayer(true);
                            setDataSource(player, track.getPath(), trackId);
                            
                            setState(5);
                            player.prepareAsync();
                        }
                    }
                }
                else
                {
                    preparePlayer = true;
                }
            }

            if (preparePlayer)
            {
                startPlayback(trackId);
            }
        }
        catch (final IOException ex)
        {
            // An unreadable source is reported on the main thread: a toast, state 2 to listeners,
            // the notification removed and the player reset, which also runs the completion
            // handler and moves on.
            ThreadUtils.postToMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(service, service.getString(ResourceIds.StringIds.audiobinder_given_song_track_cannot_be_openned) + " 2",
                        Toast.LENGTH_SHORT).show();
                    Logger2.error("@ AudioController", "The given song track cannot be openned.");
                    Logger2.printStackTrace(ex);

                    for (final AudioStateListener listener : listeners)
                    {
                        listener.onStateChanged(2);
                    }
                    
                    PlaybackNotifier.getInstance(service).cancelNotification();

                    resetPlayer(false);
                }
            });
        }
    }
    
    /**
     * Makes the preloaded next player current, advances the index to match, updates listeners,
     * notification and scrobbling, and returns true when a next track is now playing; false means
     * the queue ended or the new track is unknown.
     */
    private boolean switchToNextPlayer()
    {  
        boolean playing = false;

        // The same rule that advanceIndex(true) applies next; an index outside the list means
        // there is nothing to hand over to.
        int nextIndex = peekNextIndex();

        // Sprawdzamy czy jest co grać.
        if (playlist == null || nextIndex >= playlist.size() || nextIndex < 0)
        {
            // End of queue: both players are reset, the index rewinds to 0 and listeners hear -1;
            // returning false keeps the completion handler from preloading another track.
            synchronized (playerLock)
            {
                resetPlayerState(false);
                setState(0);
            }

            synchronized (gaplessLock)
            {
                resetNextPlayer(false);
                gaplessState = 0;
            }

            queueIndex = 0;

            shuffleIndex = 0;

            if (shuffleOrder != null && shuffleOrder.size() > 0)
            {
                shuffleIndex = shuffleOrder.indexOf(0);
            }

            ThreadUtils.postToMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    for (final AudioStateListener listener : listeners)
                    {
                        listener.onStateChanged(-1);
                    }

                    Scrobbler.getInstance().notifyPlaybackComplete(service);

                    Toast.makeText(service, service.getString(ResourceIds.StringIds.audiobinder_end_of_playback), Toast.LENGTH_SHORT);

                    PlaybackNotifier.getInstance(service).cancelNotification();
                }
            });

            return false;
        }

        synchronized (playerLock)
        {
            setState(1);

            // On the isGaplessSupported path the players are not chained, so the next player is
            // started here by hand.
            if (isGaplessSupported())
            {
                nextPlayer.start();
            }
        }

        // Zamiana player i nextPlayer.
        synchronized (playerLock)
        {
            // Swaps roles under playerLock and then gaplessLock; any other code that takes both
            // locks has to take them in the same order.
            synchronized (gaplessLock)
            {
                SwitchableMediaPlayer temp = player;
                player = nextPlayer;
                nextPlayer = temp;

                // Callbacks move with the role, so events from the new current player pass the
                // identity checks, while the former current player only keeps the gapless prepared
                // listener for the next preload.
                player.setOnCompletionListener(completionListener);
                player.setOnErrorListener(errorListener);
                player.setOnPreparedListener(preparedListener);

                nextPlayer.setOnCompletionListener(null);
                nextPlayer.setOnPreparedListener(gaplessPreparedListener);

                nextPlayer.setOnErrorListener(null);
            }
        }

        requestAudioFocus();        
                
        // The equalizer is bound again because player and nextPlayer have traded instances.
        EqualizerFacade.getInstance().init(service, player, nextPlayer);
        EqualizerFacade.getInstance().applySettings(service);

        registerPlayer();

        // Advanced only after the swap, so queueIndex names the track that is now audible; command
        // 3 stores the new index.
        advanceIndex(true);
        queueThread.sendCommand(3);
 
        MusicQueueManager.getInstance().jumpTo(queueIndex);

        currentTrackId = playlist.get(queueIndex);
        final Long currentId = currentTrackId;
        final TrackInfo track = TrackRepository.getInstance().getItem(currentId);

        // An unknown track returns false before notifications, so the completion handler does not
        // preload after it.
        if (track == null)
        {
            return false;
        }
               
        if (isLockscreenEnabled(service))
        {
            setupRemoteControls();
        }    
         
        ThreadUtils.postToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (final AudioStateListener listener : listeners)
                {
                    listener.onItemChanged(currentId, queueIndex);
                }

                for (final AudioStateListener listener : listeners)
                {
                    listener.onStateChanged(1);
                }

                refreshWidget();

                synchronized (playerLock)
                {
                    progressUpdater.refreshProgress();
                }
            }
        });

        long duration = 0;
        
        try
        {
                // duration receives the player's current position here, 0 if the player rejects
                // the call, and is passed to sendNowPlaying.
                duration = player.getCurrentPosition();
        }
        catch (IllegalStateException e)
        {
                e.printStackTrace();
        }
        
        Scrobbler.getInstance().sendNowPlaying(service, track, duration);

        // The notification lists up to three following tracks; getTrackAt returns null past the
        // end, and those slots are left out.
        LinkedList<Long> nextTracks = new LinkedList<Long>();
        Long next = getTrackAt(1);

        if (next != null)
        {
            nextTracks.add(next);
        }

        Long next2 = getTrackAt(2);

        if (next2 != null)
        {
            nextTracks.add(next2);
        }

        Long next3 = getTrackAt(3);

        if (next3 != null)
        {
            nextTracks.add(next3);
        }
    
        stopAfterCurrent = false;
        PlaybackNotifier.getInstance(service).showNotification(currentTrackId, nextTracks);
        playing = true;
        
        return playing;
    }
       
    /**
     * Attaches the reverb effect to whichever instance is current; called after every start and
     * every swap.
     */
    public void registerPlayer(){
        EqualizerFacade.getInstance().attachReverb(player);
    }
    
    /** Przygotowuje następną piosenkę, aby zagrać ją, jako gapless. */
    @SuppressLint("NewApi")
    private void loadGaplessTrack()
    {   
        // Prepares the track after the current one on nextPlayer and moves gaplessState to 5, with
        // gaplessPreparedListener finishing the chaining when it is ready.
        int nextIndex = peekNextIndex();
        
        Logger2.debug("@ AudioController-Gapless", "Load gapless next track requested = " + nextIndex);
  
        // Clears the next player and sets gaplessState to 0 before anything else.
        resetNextPlayer(false);
           
        if (playlist == null)
        {
            Logger2.error("@ AudioController-Gapless", "Not loading next track. Cause: MusicTrack list is null!");
            Logger2.printStackTrace(new IllegalStateException("MusicTrack list cannot be null at this step!"));
            return;
        }

        if (nextIndex < playlist.size() && nextIndex >= 0)
        {
            final Long nextId = playlist.get(nextIndex);
            
            if (nextId.equals(nextTrackId))
            {
                Logger2.verbose("@ AudioController-Gapless", "Not loading next track. Cause: Already loaded.");
                return;
            }

            nextTrackId = null;
            final TrackInfo track = TrackRepository.getInstance().getItem(nextId);
            
            if (track == null)
            {
            	Logger2.error("@ AudioController-Gapless", "Not loading next track. Cause: Library returned null for that track id!");
            	return;
            }            
         
            try
            {
                // An IllegalStateException gets one retry after a reset; an IOException from
                // either attempt unchains the players and sets state 7, so the completion handler
                // falls back to the normal advance.
                try
                {
                    setDataSource(nextPlayer, track.getPath(), nextId);
                    nextPlayer.prepareAsync();
                }
                catch (IllegalStateException ex)
                {
                    Logger2.warn("@ AudioController-Gapless", "mPlayer2 in illegal state? Resetting");
                    resetNextPlayer(false);
                    setDataSource(nextPlayer, track.getPath(), nextId);
                    nextPlayer.prepareAsync();
                }
            }
            catch (IOException e)
            {
                Logger2.error("@ AudioController-Gapless", "Not loading next track. Cause: IOException");

                synchronized (gaplessLock)
                {
                    setNextPlayer(player, null);
                    gaplessState = 7;
                    nextTrackId = null;
                }
                
                return;
            }

            // Loading state; gaplessPreparedListener moves it to 6, or to 2 on failure.
            synchronized (gaplessLock)
            {
                gaplessState = 5;
            }
        }
        else
        {
            // No next track: the chain is cleared so the current player ends normally and the
            // completion handler handles the end of the queue.
            Logger2.debug("@ AudioController-Gapless",
                    "Not loading next track. Cause: end of data. Setting next player as null.");
            nextTrackId = null;
            setNextPlayer(player, null);
        }
    }
    
    @SuppressLint("NewApi")
    private void pauseRemoteControls()
    {
        // Marks the lock screen client paused; does nothing before setupRemoteControls has created
        // it.
        Log.d("@ AudioController", "setupRemoteICSControlsPause");

        if (remoteClient != null)
        {
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
    }

    @SuppressLint("NewApi")
    private void playRemoteControls()
    {
        Log.d("@ AudioController", "setupRemoteICSControlsPlay");

        if (remoteClient != null)
        {
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
    }

    @SuppressLint("NewApi")
    private void destroyRemoteControls()
    {
        // RemoteControlClient exists from SDK 14, so unregistering is skipped below that; the
        // client field itself is kept.
        Log.d("@ AudioController", "destroyRemoteICSControls");

        if (audioManager != null && remoteClient != null)
        {
            if (SystemUtils.isSdkAtLeast(14))
            {
                audioManager.unregisterRemoteControlClient(remoteClient);
            }
        }
    }
    
    @SuppressLint("NewApi")
    private void setupRemoteControls()
    {
        // Runs on its own thread: creates and registers the client once, marks it playing, sets
        // the play/pause, previous and next buttons, then fills in the metadata of the track the
        // MusicQueueManager points at.
        Log.d("@ AudioController", "setupRemoteICSControls");

        if (SystemUtils.isSdkAtLeast(14))
        {
            ThreadUtils.startThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (remoteClient == null)
                    {
                        // The PendingIntent sends ACTION_MEDIA_BUTTON broadcasts to
                        // mediaButtonComponent, the receiver set up in playTrack.
                        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                        mediaButtonIntent.setComponent(mediaButtonComponent);
                        
                        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(service, 0, mediaButtonIntent, 0);

                        remoteClient = new RemoteControlClient(mediaPendingIntent);

                        audioManager.registerRemoteControlClient(remoteClient);
                    }
                    
                    playRemoteControls();
                    
                    int controlsFlags =
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
                    
                    remoteClient.setTransportControlFlags(controlsFlags);

                    int index = MusicQueueManager.getInstance().getCurrentIndex();
                    LinkedList<Long> listIds = MusicQueueManager.getInstance().getQueue();

                    // The current track comes from MusicQueueManager, not from playlist; an
                    // invalid index or unknown track leaves the client without new metadata.
                    if (index < 0 || index >= listIds.size())
                    {
                        return;
                    }

                    Long currentId = listIds.get(index);
                    
                    if (currentId == null)
                    {
                        return;
                    }
                    
                    TrackInfo track = TrackRepository.getInstance().getItem(currentId);

                    if (track == null)
                    {
                        return;
                    }

                    Bitmap bitmap = null;
                    
                    if (track.getCoverPath() != null)
                    {
                        bitmap = ImageManager.a(service).a(track.getCoverPath(), 512, 512, false);

                        if (bitmap != null)
                        {
                            // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 512
                            // x 512 cover takes 512 KB instead of 1 MB.
                            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                        }
                    }

                    remoteClient.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getName())
                        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.getArtistName())
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, track.getAlbumName())
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
                        .apply();
                }
            }, "SetupICSControls");
        }
    }
    
    /** Metoda wywoływana w momencie rzeczywistego zakończenia prepare mediaplayera i gotości do gry. */
    private void startPlayback(final Long currentId)
    {
        // Starts a prepared or paused player: asks for focus, stores the index, resumes or starts,
        // binds the equalizer and reverb, sets state 1, then updates listeners, progress,
        // scrobbling and the notification, and preloads the next track when gapless is enabled.
        final TrackInfo track = TrackRepository.getInstance().getItem(currentId);
         
        if (track == null)
        {
            return;
        }

        requestAudioFocus();
        queueThread.sendCommand(3);

        synchronized (playerLock)
        {
            if (isLockscreenEnabled(service))
            {
                setupRemoteControls();
            }

            // A paused player (4) is resumed; any other state is started from the prepared point.
            if (getState() == 4)
            {
                player.resume();
            }
            else
            {
                player.start();
            }

            EqualizerFacade.getInstance().init(service, player, nextPlayer);
            EqualizerFacade.getInstance().applySettings(service);
            registerPlayer();
            // State 1 is set only after start, so the progress thread and getPlaybackPosition do
            // not query a player that has not begun.
            setState(1);
            stopAfterCurrent = false;
            
            long duration = 0;
            
            try
            {
                duration = player.getCurrentPosition();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            
            // refreshProgress on the main thread posts the first position and wakes the progress
            // thread, which then keeps polling while the state is 1.
            ThreadUtils.postToMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    for (final AudioStateListener listener : listeners)
                    {
                        listener.onStateChanged(1);
                    }

                    refreshWidget();

                    synchronized (playerLock)
                    {
                        progressUpdater.refreshProgress();
                    }
                }
            });
          
            Scrobbler.getInstance().sendNowPlaying(service, track, duration);
        }
        
        LinkedList<Long> nextTracks = new LinkedList<Long>();
        Long next = getTrackAt(1);

        if (next != null)
        {
            nextTracks.add(next);
        }

        Long next2 = getTrackAt(2);

        if (next2 != null)
        {
            nextTracks.add(next2);
        }

        Long next3 = getTrackAt(3);

        if (next3 != null)
        {
            nextTracks.add(next3);
        }

        PlaybackNotifier.getInstance(service).showNotification(currentId, nextTracks);

        // Preloads the following track now, so it is ready before the current one ends.
        if (isGaplessEnabled())
        {
            loadGaplessTrack();
        }
    }

    /**
     * Uses the player's duration only while it is playing and falls back to the track's stored
     * duration when the result is 0 or less or the player throws. Example: while paused the player
     * value is taken as 0, so the stored duration is returned.
     */
    private long getTrackDuration(TrackInfo track)
    {
    	long duration=0;
        
    	try
    	{
    	    if (player.isPlaying())
    	    {
    	        duration = player.getDuration();
    	    }
    	    else
    	    {
    	        duration = 0;
    	    }
    	}
    	catch (IllegalStateException ex)
    	{
    	}
    	
    	if (duration <= 0 && track != null)
    	{
    	    duration = track.getDuration();
    	}
    	
    	return duration;
    }

    /**
     * With the stream filter off, the path and id go to setRemoteDataSource; with it on, the path
     * is URL-encoded into a local proxy URL and the stream type is set to music. Example:
     * "/music/a b.mp3" encodes to "%2Fmusic%2Fa+b.mp3".
     */
    private void setDataSource(SwitchableMediaPlayer player, String path, Long id) throws IOException
    {
        if (!streamFilter)
        {
            player.setRemoteDataSource(path, id);
        }
        else
        {
            final String encodedPath = URLEncoder.encode(path, "UTF-8");
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource("http://127.0.0.1:8088/" + encodedPath);
        }
    }

    /**
     * Chains second to start when first completes; passing null removes the chain. On the
     * isGaplessSupported path the call is skipped and true is returned, while a failing call sets
     * gaplessState 2 and returns false.
     */
    @TargetApi(16)
    private boolean setNextPlayer(MediaPlayer first, MediaPlayer second)
    {
        boolean result = true;

        if (isGaplessSupported())
        {
            Logger2.warn("@ AudioController-Gapless",
                "System don't support set next media player, but trying to play gapless anyway");
        }
        else
        {
            try
            {
                first.setNextMediaPlayer(second);
                Logger2.warn("@ AudioController-Gapless", "Setting nextPlayer = " + second);
            }
            catch (Exception ex)
            {
                Logger2.debug("@ AudioController-Gapless", "Cannot set next media player!", ex);

                synchronized (gaplessLock)
                {
                    gaplessState = 2;
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Re-runs pause so the notification is rebuilt; with "ics_persistent_notifications" false (the
     * default) the notification is removed.
     */
    public void refreshNotifications()
    {
        boolean removeOnPause = !PreferenceManager.getDefaultSharedPreferences(service).getBoolean("ics_persistent_notifications", false);
        pause(removeOnPause);
    }
    
    /**
     * Pauses under playerLock and marks the lock screen paused; for a remote player state 4 is not
     * set here and false is returned, so pause skips scrobbling, position saving and listener
     * updates.
     */
    public boolean pausePlayer()
    {
        boolean remote = player.isRemote();

        synchronized (playerLock)
        {
            player.pause();

            if (isLockscreenEnabled(service))
            {
                pauseRemoteControls();
            }
            
            if (!remote)
            {
                setState(4);
            }
        }

        return !remote;
    }
    
    /** Metoda pauzuje aktualnie grający kawałek. */
    public void pause(final boolean removeNotification)
    {
        // While notifications are disabled, a request to remove the notification becomes a plain
        // pause that keeps it.
        if (!enabled && removeNotification)
        {
            pause(false);
            return;
        }
        
        runOnWorker(new Runnable()
        {
            @Override
            public void run()
            {
                Logger2.debug("@ AudioController", "Pause requested.");

                // Only a playing player (state 1) can be paused; other states are logged and left
                // unchanged.
                if (getState() != 1)
                {
                    Logger2.warn("@ AudioController",
                        "Pause requested while the state is not PLAYING. Ignoring. Current state: " + getState());
                }
                else
                {
                    // State 4 is set before the player is paused, so the progress thread stops
                    // polling at its next check.
                    setState(4);

                    if (pausePlayer())
                    {
                        Scrobbler.getInstance().notifyPlaybackPaused(service);
                        PrefsUtils.savePlaybackPosition(service, AudioBinder.this);
                        
                        updateWidget(removeNotification);

                        ThreadUtils.postToMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                for (final AudioStateListener listener : listeners)
                                {
                                    listener.onStateChanged(4);
                                }
                                
                                refreshWidget();
                            }
                        });
                    }
                    else
                    {
                        updateWidget(false);
                    }
                }
            }
        });
    }
   
    
    /**
     * Rebuilds the notification for the current track and the next three that getTrackAt yields,
     * removing it when asked.
     */
    protected void updateWidget(boolean removeNotification)
    {
        LinkedList<Long> nextTracks = new LinkedList<Long>();
        Long next = getTrackAt(1);

        if (next != null)
        {
            nextTracks.add(next);
        }

        Long next2 = getTrackAt(2);

        if (next2 != null)
        {
            nextTracks.add(next2);
        }

        Long next3 = getTrackAt(3);

        if (next3 != null)
        {
            nextTracks.add(next3);
        }

        PlaybackNotifier notifier = PlaybackNotifier.getInstance(service);
        
        notifier.refreshNotification(removeNotification, currentTrackId, nextTracks);
    }

    /** Zatrzyma piosenkę po zakończeniu odtwarzania w onCompletion. */
    public void stopAfterCurrent()
    {
        // The flag is read by onCompletion, which stops instead of advancing.
        synchronized (playerLock)
        {
            stopAfterCurrent = true;
        }
        
        // With gapless on, the chained next player would start by itself, so the chain and the
        // preloaded player are cleared and the completion handler takes the normal path that
        // honours the flag.
        if (stopAfterCurrent && isGaplessEnabled())
        {
            synchronized (gaplessLock)
            {
                setNextPlayer(player, null);
                resetNextPlayer(false);
                gaplessState = 0;
            }
        }
    }
    
    /** Metoda zatrzymuje odtwarzanie bieżącego kawałka. */
    public void stop()
    {
        runOnWorker(new Runnable()
        {
            @Override
            public void run()
            {
                Logger2.debug("@ AudioController", "Stop requested.");
                
                synchronized (playerLock)
                {
                    // Stopped, reset and set to state 0 under one lock, so no callback sees a
                    // half-stopped player.
                    player.stop();
                    resetPlayerState(true);
                    setState(0);
                }
                
                ThreadUtils.postToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The saved position is cleared so the next play starts the track from its
                        // beginning.
                        PrefsUtils.clearPlaybackPosition(service);
                        
                        for (final AudioStateListener listener : listeners)
                        {
                            listener.onStateChanged(0);
                        }
                        
                        refreshWidget();
                    }
                });
            }
        });
    }
    
    /** Metoda przechodzi do następnego kawałka. */
    public void next()
    {
        // Repeated presses while one request is being handled are dropped; the flag is cleared
        // when the handling ends, including the null-list exit.
        if (!nextRequested)
        {
            nextRequested = true;
            runOnWorker(new Runnable()
            {
                @Override
                public void run()
                {
                    Logger2.debug("@ AudioController", "Next requested. Current index: " + queueIndex);

                    if (playlist == null)
                    {
                        Logger2.error("@ AudioController", "MusicTrack list is null!");
                        Logger2.printStackTrace(new IllegalStateException("MusicTrack list cannot be null at this step!"));
                        nextRequested = false;
                        return;
                    }

                    synchronized (playerLock)
                    {
                        // resetPlayerState(false) leaves the lock screen state as it is, since a
                        // new track follows right away.
                        resetPlayerState(false);
                        setState(0);
                    }
                    
                    MusicQueueManager.getInstance().next();
                    
                    PrefsUtils.clearPlaybackPosition(service);
                    // A manual advance wraps even with repeat off. Example: 5 tracks at index 4
                    // with shuffle off move to index 0.
                    advanceIndex(false);
                    play();
                    nextRequested = false;
                }
            });
        }
    }

    /** Metoda przechodzi do kawałka poprzedniego lub cofa się na początek kawałka. */
    public void previous()
    {
        if (!previousRequested)
        {
            previousRequested = true;
            runOnWorker(new Runnable()
            {
                @Override
                public void run()
                {
                    Logger2.debug("@ AudioController", "Prev requested.");

                    if (playlist == null)
                    {
                        Logger2.error("@ AudioController", "MusicTrack list is null!");
                        Logger2.printStackTrace(new IllegalStateException("MusicTrack list cannot be null at this step!"));
                        previousRequested = false;
                        return;
                    }

                    // More than 5000 ms into a playing or paused track, with the rewind preference
                    // on, previous restarts the current track instead of moving back.
                    if (getPlaybackPosition() > 5000
                        && (getState() == 1 || getState() == 4)
                        && PrefsUtils.isUsePrevAsRewind(service))
                    {
                        seekTo(0);
                        previousRequested = false;
                        return;
                    }

                    synchronized (playerLock)
                    {
                        resetPlayerState(false);
                        setState(0);
                    }

                    MusicQueueManager.getInstance().previous();

                    PrefsUtils.clearPlaybackPosition(service);
                    // Manual retreat wraps: at index 0 with shuffle off it moves to the last
                    // track.
                    retreatIndex(false);
                    play();
                    previousRequested = false;
                }
            });
        }
    }
    
    /** Saves the current playback position. */
    public void savePreferences()
    {
        PrefsUtils.savePlaybackPosition(service, AudioBinder.this);
    }
    
    public void seekTo(final int position)
    {
        runOnWorker(new Runnable()
        {
            @Override
            public void run()
            {
                Logger2.debug("@ AudioController", "SeekTo requested.");

                // Seeking is allowed in playing (1), paused (4) and prepared (6) states; other
                // states are logged and ignored.
                if (getState() == 1 || getState() == 4
                    || getState() == 6)
                {
                    synchronized (playerLock)
                    {
                        player.seekTo(position);
                    }
                }
                else
                {
                    Logger2.warn("@ AudioController", "SeekTo requested while the state is not PLAYING or PAUSED. Ignoring.");
                }
            }
        });
    }

    /** Sends the position reached by the queued seeks to the listeners. */
    public void finishSeeking()
    {
        runOnWorker(new Runnable()
        {
            @Override
            public void run()
            {
                // Recomputes and posts the position after seeks, and wakes the progress thread.
                progressUpdater.refreshProgress();
            }
        });
    }

    /** Metoda przekazuje referencję do piosenki, która teraz jest odtwarzana. */
    public Long getCurrentTrackId()
    {
        // Returns null when there is no playlist or when queueIndex is outside it, such as after
        // the automatic advance past the last track.
        if (playlist == null)
        {
            return null;
        }

        if (queueIndex >= playlist.size() || queueIndex < 0)
        {
            return null;
        }

        return playlist.get(queueIndex);
    }

    /**
     * Metoda ustawia na jaki tryb shuffle ma przejść.
     * 
     * @param newMode - Nowy tryb (0 off, 1 on).
     */
    public void setShuffleMode(int newMode)
    {
        Logger2.debug("@ AudioController", "Shuffle mode change requested.");

        // Setting the current mode again does nothing, so the permutation is not reshuffled.
        if (newMode == shuffleMode)
        {
            return;
        }

        if (newMode == 0 || newMode == 1)
        {
            // Turning shuffle on rebuilds the permutation with the current track pinned first,
            // which matches shuffleIndex 0; turning it off keeps queueIndex, so playback continues
            // in list order from the current track.
            if (newMode == 1)
            {
                shuffleIndex = 0;
                rebuildShuffle(queueIndex);
            }

            shuffleMode = newMode;
            PrefsUtils.saveShuffleMode(service, AudioBinder.this);

            // The next track depends on the mode, so the preload is redone.
            if (isGaplessEnabled())
            {
                loadGaplessTrack();
            }
        }
        else
        {
            Logger2.warn("@ AudioController", "Unknown shuffle mode. Ignoring.");
        }
    }
    
    /**
     * Resets the next player within 2500 ms; on timeout it is released in the background and
     * replaced, and any exception also leads to a new instance. gaplessState ends at 0 on this
     * path, while a null nextPlayer is only recreated.
     */
    private void resetNextPlayer(boolean showError)
    {
        if (nextPlayer == null)
        {
            recreateNextPlayer();
        }
        else
        {
            final MediaPlayer oldNext = nextPlayer;
            
            try
            {
                boolean success = ThreadUtils.runWithTimeLimit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        oldNext.reset();
                    }
                }, 2500);
                
                if (!success)
                {
                    Logger2.error("@ AudioController", "MediaPlayer has exceeded the time limit for reset!");

                    ThreadUtils.startThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                oldNext.release();
                            }
                            catch (Exception ex)
                            {
                                Logger2.error("@ AudioController", "Exception while emergency releasing the mediaplayer");
                            }
                        }
                    }, "EmergencyCleanUp Thread", 8);
                    
                    recreateNextPlayer();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                recreateNextPlayer();
            }
            
            if (showError)
            {
                ThreadUtils.postToMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(service, service.getString(ResourceIds.StringIds.audiobinder_given_song_track_cannot_be_openned) + " 3",
                            Toast.LENGTH_SHORT).show();
                    }
                });
            }
            
            synchronized (gaplessLock)
            {
                gaplessState = 0;
            }
        }
    }

    /**
     * A new next player gets only the gapless prepared listener, with the other two cleared, and
     * the equalizer is bound to the current pair again.
     */
    private void recreateNextPlayer()
    {
        EqualizerFacade.getInstance().release();
        nextPlayer = new SwitchableMediaPlayer(remotePlayer);
        nextPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
        nextPlayer.setOnPreparedListener(gaplessPreparedListener);
        nextPlayer.setOnCompletionListener(null);
        nextPlayer.setOnErrorListener(null);
        
        EqualizerFacade.getInstance().init(this.service, player, nextPlayer);
    }

    /**
     * Resets the current player within 2500 ms; on timeout the instance is released in the
     * background and replaced, and an exception also leads to a new instance with listeners and
     * equalizer. The focus flags are cleared in all cases, so a later focus gain neither unducks
     * nor resumes.
     */
    private void resetPlayerState(boolean remoteControls)
    {
        final MediaPlayer oldPlayer = player;
        
        try
        {
            boolean success = ThreadUtils.runWithTimeLimit(new Runnable()
            {
                @Override
                public void run()
                {
                    oldPlayer.reset();
                }
            }, 2500);
            
            if (!success)
            {
                Logger2.error("@ AudioController", "MediaPlayer has exceeded the time limit for reset!");

                ThreadUtils.startThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            oldPlayer.release();
                        }
                        catch (Exception ex)
                        {
                            Logger2.error("@ AudioController", "Exception while emergency releasing the mediaplayer");
                        }
                    }
                }, "EmergencyCleanUp Thread", 8);

                EqualizerFacade.getInstance().release();
                player = new SwitchableMediaPlayer(remotePlayer);
                player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
                setupPlayerListeners();
                EqualizerFacade.getInstance().init(this.service, player, nextPlayer);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            EqualizerFacade.getInstance().release();
            player = new SwitchableMediaPlayer(remotePlayer);
            player.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            setupPlayerListeners();
            EqualizerFacade.getInstance().init(this.service, player, nextPlayer);
        }

        // Callers that move straight on to another track pass false so the lock screen is not
        // flashed to paused.
        if (remoteControls)
        {
            if (isLockscreenEnabled(service))
            {
                pauseRemoteControls();
            }
        }
        
        duckedFocus = false;
        transientFocusLoss = false;
        focusLoss = false;
    }

    /** Metoda zwraca aktualny shuffle mode. */
    public int getShuffleMode()
    {
        return shuffleMode;
    }

    /**
     * Metoda ustawia na jaki tryb repeat ma przejść.
     * @param mode - Nowy tryb (0 off, 1 all, 2 one).
     */
    public void setRepeatMode(int mode)
    {
        Logger2.debug("@ AudioController", "Repeat mode change requested.");

        // Setting the current mode again does nothing.
        if (mode == repeatMode)
        {
            return;
        }
        
        // Accepts 0 (off), 1 (all) and 2 (one); the new mode is saved and, with gapless on, the
        // next track is preloaded again because it depends on the mode.
        if (mode == 0 || mode == 2 || mode == 1)
        {
            repeatMode = mode;
            PrefsUtils.saveRepeatMode(service, AudioBinder.this);

            if (isGaplessEnabled())
            {
                loadGaplessTrack();
            }
        }  
        else
        {
            Logger2.warn("@ AudioController", "Unknown repeat mode. Ignoring.");
        }
    }

    /** Metoda zwraca aktualny repeat mode. */
    public int getRepeatMode()
    {
        return repeatMode;
    }

    /** Metoda zwraca aktualny indeks kolejki. */
    public int getQueueIndex()
    {
        return queueIndex;
    }

    /**
     * Metoda sprawdza aktualny state playera.
     */
    public int getPlayerState()
    {
        return getState();
    }

    /** Metoda przekazuje aktualną pozycję odtwarzania piosenki. */
    public int getPlaybackPosition()
    {
        // Returns -1 outside the playing, paused and prepared states, where the player may not
        // report a position.
        synchronized (playerLock)
        {
            return (player != null
                && (getState() == 1 || getState() == 4 || getState() == 6)) ? player
                .getCurrentPosition() : -1;
        }
    }

    /** Metoda przekazuje całkowity czas trwania piosenki. */
    public int getDuration()
    {
        // Last duration from the progress thread, or -1 before setup has created it.
        return progressUpdater != null ? progressUpdater.getDuration() : -1;
    }
    
    /**
     * Metoda podnosi indeks kolejki. Metoda bierze pod uwagę repeat i shuffle mode.
     * 
     * @param auto - Czy podniesienie ma nastąpić w wyniku automatycznego przejścia do następnego utworu po zakończeniu poprzedniego. (W przypadku repeat mode = ONE, nie będzie miało to żadnego efektu).
     */
    private void advanceIndex(boolean auto)
    {
        // Moves queueIndex, and with shuffle on shuffleIndex, to the following track. The
        // automatic form can leave the indices past the end, which play() reports as end of data;
        // the manual form wraps.
        if (playlist == null)
        {
            Logger2.error("@ AudioController", "Track list cannot be null at this step!");
            return;
        }

        // Rebuilt when the permutation is missing or its size no longer matches the list, pinning
        // the current track.
        if (shuffleOrder == null || shuffleOrder.size() != playlist.size())
        {
            rebuildShuffle(queueIndex);
        }

        if (auto)
        {
            // Repeat one: the automatic advance keeps the index, so the same track is played
            // again.
            if (repeatMode == 2)
            {
                return;
            }

            if (shuffleMode == 0)
            {
                // Without repeat all the index can reach the list size. Example: 3 tracks at index
                // 2 become 3, and play() reports end of data.
                queueIndex++;

                if (repeatMode == 1)
                {
                    if (queueIndex >= playlist.size())
                    {
                        queueIndex = 0;
                    }
                }
            }
            else
            {
                // Past the end of the permutation with repeat off, queueIndex is kept but
                // shuffleIndex equals the size, so play()'s shuffleIndex check fails and playback
                // ends.
                shuffleIndex++;

                if (shuffleIndex >= shuffleOrder.size())
                {
                    if (repeatMode == 1)
                    {
                        shuffleIndex = 0;
                        queueIndex = shuffleOrder.get(shuffleIndex);
                    }
                }
                else
                {
                    queueIndex = shuffleOrder.get(shuffleIndex);
                }
            }
        }
        else
        {
            if (shuffleMode == 0)
            {
                queueIndex++;

                if (queueIndex >= playlist.size())
                {
                    // Jesli plejlista się skończyła, przejdź na jej początek.
                    queueIndex = 0;
                }
            }
            else
            {
                // Manual shuffle advance wraps back to the start of the same permutation.
                shuffleIndex++;

                if (shuffleIndex >= shuffleOrder.size())
                {
                    shuffleIndex = 0;
                }

                if (shuffleIndex < shuffleOrder.size())
                {
                    queueIndex = shuffleOrder.get(shuffleIndex);
                }
                else
                {
                    // Reached when the permutation is empty: shuffleIndex 0 is not below size 0,
                    // so the index falls back to 0.
                    queueIndex = 0;
                }
            }
        }
    }
    
    /**
     * Metoda symuluje podnoszenie indeksu kolejki o 1. Metoda bierze pod uwagę repeat i shuffle mode.
     * Zwraca indeks, zamiast przypisywać go do queueIndex.
     * 
     * @return Indeks kolejki, gdyby indeks kolejki został podniesiony o 1.
     */
    private int peekNextIndex()
    {
        // Works on copies of both indices and changes no index, although it can rebuild
        // shuffleOrder.
        int tempQueueIndex = queueIndex;
        int tempShuffleIndex = shuffleIndex;

        if (playlist == null)
        {
            Logger2.error("@ AudioController", "Track list cannot be null at this step!");
            return tempQueueIndex;
        }

        if (shuffleOrder == null || shuffleOrder.size() != playlist.size())
        {
            rebuildShuffle(tempQueueIndex);
        }

        // Follows the same rules as the automatic advance: with repeat one the current index comes
        // back, and with repeat off the result can equal the list size, which callers treat as no
        // next track.
        if (repeatMode != 2)
        {
            if (shuffleMode == 0)
            {
                tempQueueIndex++;

                if (repeatMode == 1)
                {
                    if (tempQueueIndex >= playlist.size())
                    {
                        tempQueueIndex = 0;
                    }
                }
            }
            else
            {
                tempShuffleIndex++;

                if (tempShuffleIndex >= shuffleOrder.size())
                {
                    if (repeatMode == 1)
                    {
                        tempShuffleIndex = 0;
                        tempQueueIndex = shuffleOrder.get(tempShuffleIndex);
                    }
                }
                else
                {
                    tempQueueIndex = shuffleOrder.get(tempShuffleIndex);
                }
            }
        }

        return tempQueueIndex;
    }

    /**
     * Metoda sprawdza piosenkę, która jest o offset dalej od aktualnej. Uwzględnia shuffle i repeat mode.
     * 
     * @return Piosenka, która będzie miała miejsce jako kolejna. Null, jeśli jej nie będzie.
     */
    protected Long getTrackAt(int offset)
    {
        // Looks offset tracks ahead without changing the indices; with repeat one any offset gives
        // the current track.
        if (playlist == null)
        {
            return null;
        }

        if (playlist.size() == 0)
        {
            return null;
        }

        int tempQueueIndex = queueIndex;

        if (offset <= 0)
        {
            return playlist.get(tempQueueIndex);
        }
        
        if (repeatMode == 2)
        {
            return playlist.get(tempQueueIndex);
        }
        
        if (shuffleMode == 0)
        {
            // In list order there is no wrapping, even with repeat all; an index past the end
            // gives null.
            tempQueueIndex += offset;

            if (tempQueueIndex >= playlist.size())
            {
                return null;
            }
            
            return playlist.get(tempQueueIndex);  
        } 
        
        int shuffleIndex2 = shuffleIndex + offset;

        if (shuffleIndex2 >= shuffleOrder.size())
        {
            if (repeatMode == 1)
            {
                // With repeat all the shuffle position wraps once. Example: 4 tracks, shuffleIndex
                // 3, offset 2 gives 5, then 5 - 4 = 1, so the track at shuffleOrder[1] is
                // returned.
                shuffleIndex2 = shuffleIndex2 - shuffleOrder.size();
                
                // If the offset exceeds the list size, the wrapped position is still too large and
                // falls back to shuffle position 0.
                if (shuffleIndex2 >= shuffleOrder.size())
                {
                    shuffleIndex2 = 0;
                }
                
                tempQueueIndex = shuffleOrder.get(shuffleIndex2);
                return playlist.get(tempQueueIndex);
            }
            
            return null;
        }

        tempQueueIndex = shuffleOrder.get(shuffleIndex2);

        if (tempQueueIndex >= playlist.size())
        {
            return null;
        }
        
        return playlist.get(tempQueueIndex);
    }
    
    /**
     * Metoda obniża indeks kolejki. Metoda bierze pod uwagę repeat i shuffle mode.
     * @param auto - Czy obniżenie ma nastąpić w wyniku automatycznego przejścia. (W przypadku repeat mode = ONE, nie będzie miało to żadnego efektu).
     */
    private void retreatIndex(boolean auto)
    {
        // Mirror of advanceIndex going back one track; the manual form used by previous wraps in
        // both orders.
        if (playlist == null)
        {
            Logger2.error("@ AudioController", "Track list cannot be null at this step!");
            return;
        }

        if (shuffleOrder == null || shuffleOrder.size() != playlist.size())
        {
            rebuildShuffle(queueIndex);
        }

        // An empty permutation sets both indices to -1, so the bounds check in play() reports end
        // of data.
        if (shuffleOrder.size() == 0)
        {
            Logger2.error("@ AudioController", "Trying to shuffle empty list!");
            queueIndex = -1;
            shuffleIndex = -1;
            return;
        }

        if (auto)
        {
            if (repeatMode == 2)
            {
                return;
            }

            if (shuffleMode == 0)
            {
                queueIndex--;

                if (repeatMode == 1)
                {
                    if (queueIndex < 0)
                    {
                        queueIndex = playlist.size() - 1;
                    }
                }
            }
            else
            {
                shuffleIndex--;

                if (shuffleIndex < 0)
                {
                    if (repeatMode == 1)
                    {
                        shuffleIndex = shuffleOrder.size() - 1;
                    }
                }
                else
                {
                    queueIndex = shuffleOrder.get(shuffleIndex);
                }
            }
        }
        else
        {
            if (shuffleMode == 0)
            {
                queueIndex--;

                if (queueIndex < 0)
                {
                    // Jesli jesteśmy na początku plejlisty, przejdź na jej koniec.
                    queueIndex = playlist.size() - 1;
                }
            }
            else
            {
                shuffleIndex--;

                if (shuffleIndex < 0)
                {
                    // Manual shuffle retreat from position 0 wraps to the last position of the
                    // permutation.
                    shuffleIndex = shuffleOrder.size() - 1;
                }

                if (shuffleIndex < shuffleOrder.size())
                {
                    queueIndex = shuffleOrder.get(shuffleIndex);
                }
                else
                {
                    queueIndex = 0;
                }
            }
        }
    }

    private void refreshWidget()
    {
        // Runs on its own thread because scanning the running services can be slow; the proxy
        // service is started with action "refresh" only when it is not already running.
        ThreadUtils.startThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isServiceRunning())
                {
                    Intent refresh = new Intent(service, AudioProxyService2.class);
                    refresh.setAction("refresh");
                    service.startService(refresh);
                }
            }
        }, "RefreshWidget Thread");
    }
    
    private boolean isServiceRunning()
    {
        String serviceClassName = AudioProxyService2.class.getName();
        ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        
        // Compares class names of the running services with AudioProxyService2.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClassName.equals(info.service.getClassName()))
            {
                return true;
            }
        }

        return false;
    }

    private boolean isLockscreenEnabled(Context context)
    {
        // Default false, so the lock screen client is touched only after the preference has been
        // switched on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_lockscreenics_enable", false);
    }
    
    /**
     * Blocks the caller in 100 ms waits until signalWorkerReady runs; interrupts are swallowed, so
     * the wait goes on.
     */
    private void awaitWorker()
    {
        synchronized (readyLock)
        {
            while (!workerReady)
            {
                try
                {
                    readyLock.wait(100);
                }
                catch (InterruptedException ex)
                {

                }
            }
        }
    }
    
    /**
     * notifyAll wakes every caller waiting in awaitWorker.
     */
    private void signalWorkerReady()
    {
        synchronized (readyLock)
        {
            workerReady = true;
            readyLock.notifyAll();
        }
    }

    public void setServiceClass(Class<?> serviceClass)
    {
        PlaybackNotifier.getInstance(service).setServiceClass(serviceClass);
    }
    
    /**
     * Waits for setup, then posts work from the main thread to the queue thread and runs it at
     * once on any other thread. A call from the main thread therefore returns before the work is
     * done, while calls from the queue thread, such as play() inside playIndex, run inline.
     */
    private void runOnWorker(Runnable runnable)
    {
        awaitWorker();
                
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            queueThread.post(runnable);
        }
        else
        {
            runnable.run();
        }
    }
    
    /**
     * Runs on the main Looper and passes each progress message to every listener as (position,
     * duration).
     */
    public static class ProgressHandler extends Handler
    {
        private final WeakReference<AudioBinder> ownerRef;
        
        public ProgressHandler(AudioBinder owner)
        {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<AudioBinder>(owner);
        }
      
        @Override
        public void handleMessage(Message msg)
        {
            AudioBinder owner = ownerRef.get();
            
            if (owner != null)
            {
                // Iterates by index over the size read at the start.
                for (int i = 0, size = owner.listeners.size(); i < size; i++) {
                    owner.listeners.get(i).onProgressChanged(msg.arg1, msg.arg2);
                }
            }
        }
       
    }
    
    /**
     * Callers hold stateLock while changing the creation state.
     */
    private void setCreationState(CreationState newState)
    {
        state = newState;
        Logger2.debug("@ AudioController", "AudioBinder creation state set to " + newState.toString());
    }
    
    /** Prosi o AudioFocus. */
    private void requestAudioFocus()
    {
        // Asks for permanent focus on the music stream; the result is only logged, so playback
        // goes on even when focus is refused.
        if (focusEnabled)
        {
 
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
           
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                Logger2.debug("@ AudioController", "Audio focus requested and granted.");
            }
            else
            {
                Logger2.warn("@ AudioController", "Audio focus requested, but not granted!");
            }
           
           
        }
    }
    
    /**
     * Sets whether this instance is enabled and passes it on to the notifications.
     * @param enabled
     */
    public void setNotificationEnabled(boolean enabled)
    {
        // The same flag limits pause(true) and is reported by isLockScreenAllowed.
        this.enabled = enabled;
        PlaybackNotifier.getInstance(service).setNotificationsEnabled(enabled);
    }
    
    /**
     * Cancels the playback notification.
     */
    public void clearSession()
    {
        PlaybackNotifier.getInstance(service).cancelNotification();
    }
    
    public boolean isLockScreenAllowed()
    {
        return enabled;
    }
    
    public void setMediaServiceClass(Class<?> newClass)
    {
        PlaybackNotifier.getInstance(service).setActivityClass(newClass);
    }
    
    public void setVolumeEnabled(boolean enabled)
    {
        // Switches only the focus requests in requestAudioFocus; the player volume is not changed.
        focusEnabled = enabled;
    }
}
