/*
 * Coordinates two EqualizerController instances, one per MediaPlayer, plus the shared
 * PresetReverbController, so callers drive equalizer and reverb through one lazily created
 * singleton. init must run before the controls are used. It sets up reverb and tries a separate
 * effect set for each player. If either set fails, it falls back to a single controller bound to
 * the global session and marks singleSession. EqualizerControls forwards each change to the
 * primary controller and, unless singleSession is set, to the secondary one. ReverbRef, PresetRef
 * and GlobalRef only hold a back-reference to the facade.
 */
package com.lanrario;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;

// This class is a Facade class for managing Equalizer/Reverb globally.
public class EqualizerFacade {

    // ==============================================================================================
    // EqualizerFacade - Properties
    // ==============================================================================================
    private static EqualizerFacade instance;
    /**
     * One controller per player. In single-session mode only primaryEqualizer is used, bound to
     * session 0.
     */
    private EqualizerController primaryEqualizer;
    private EqualizerController secondaryEqualizer;
    /**
     * Set by init; when true, every forwarding call skips secondaryEqualizer.
     */
    private boolean singleSession;
    /**
     * Makes init a one-time call; release() resets it along with the singleton.
     */
    private boolean initialized = false;
    public ReverbRef reverbRef;
    public EqualizerControls controls;
    public PresetRef presetRef;
    public GlobalRef globalRef;

    // ==============================================================================================
    public static EqualizerFacade getInstance() {
        if (instance == null) {
            instance = new EqualizerFacade();
        }
        return instance;
    }

    // ==============================================================================================
    private EqualizerFacade() {
        // Each controller constructor repeats the device effect query and listener setup, and both
        // write the same static flags.
        primaryEqualizer = new EqualizerController();
        secondaryEqualizer = new EqualizerController();
        reverbRef = new ReverbRef(this);
        controls = new EqualizerControls(this);
        presetRef = new PresetRef(this);
        globalRef = new GlobalRef(this);
    }

    // ==============================================================================================
    synchronized public void init(Context context, MediaPlayer primaryPlayer, MediaPlayer secondaryPlayer) {
        // init is synchronized and does nothing after the first complete call.
        if (initialized) return;

        // Reverb is set up first; its init returns early when EqualizerController.supported has
        // already been cleared.
        PresetReverbController presetReverbController = PresetReverbController.getInstance();
        presetReverbController.init(context);

        // Separate sessions are used only when both controllers succeed, and initEffects counts
        // any one created effect as success.
        boolean initialized1 = primaryEqualizer.initEffects(context, primaryPlayer);
        boolean initialized2 = secondaryEqualizer.initEffects(context, secondaryPlayer);

        if (initialized1 && initialized2) {
            singleSession = false;
        } else {
            Logger2.warn("EQ", "Cannot init two instances of EQ on that device, trying with single on global audio session!");
            // Both controllers are released before the fallback. release() also sets the static
            // supported flag back to true, clears EqualizerController's own singleton and resets
            // each controller's initialized flag, so initEffects can run again.
            primaryEqualizer.release();
            secondaryEqualizer.release();

            // The fallback's result is not checked, and secondaryEqualizer stays released.
            primaryEqualizer.initEffects(context, primaryPlayer, true); //attach primary/active player to global effect
            singleSession = true;
        }

        // Set even when the fallback created nothing, so init is not retried until release().
        initialized = true;
    }

    // ==============================================================================================
    public void attachReverb(MediaPlayer player) {
        // Delegates to the PresetReverbController singleton.
        PresetReverbController.getInstance().attachReverb(player);
    }

    // ==============================================================================================
    public void release() {
        // Controllers are released first, then reverb. Dropping instance means the next
        // getInstance builds new controllers.
        primaryEqualizer.release();
        secondaryEqualizer.release();
        PresetReverbController.getInstance().release();
        instance = null;
        initialized = false;
    }

    // ==============================================================================================
    public boolean applySettings(Context context) {
        // Because of &=, the result is true only when every restore reported a change. For
        // example, a changed primary with a reverb that already matched gives false. &= does not
        // short-circuit, so every restore still runs.
        boolean applied = primaryEqualizer.restoreEffects(context);

        // singleSession is a global effect, already applied above.
        if (!singleSession) {
            applied &= secondaryEqualizer.restoreEffects(context);
        }

        applied &= PresetReverbController.getInstance().syncReverb(context);
        return applied;
    }

    // ==============================================================================================
    // EqualizerFacade - ReverbRef
    // ==============================================================================================
    @TargetApi(9)
    public static class ReverbRef {
        // ==========================================================================================
        // ReverbRef - Properties
        // ==========================================================================================
        public EqualizerFacade facade;

        // ==========================================================================================
        public ReverbRef(EqualizerFacade equalizerFacade) {
            facade = equalizerFacade;
        }
    }

    // ==============================================================================================
    // EqualizerFacade - EqualizerControls
    // ==============================================================================================
    @TargetApi(9)
    public static class EqualizerControls {
        // ==========================================================================================
        // EqualizerControls - Properties
        // ==========================================================================================
        public EqualizerFacade facade;

        // ==========================================================================================
        public EqualizerControls(EqualizerFacade equalizerFacade) {
            facade = equalizerFacade;
        }

        // ==========================================================================================
        // EqualizerControls - Public Methods
        // ==========================================================================================
        public void setEnabled(boolean enabled) {
            // Forwards to each active controller, whose setEqualizerEnabled silently skips an
            // unavailable equalizer.
            facade.primaryEqualizer.setEqualizerEnabled(enabled);

            if (!facade.singleSession) {
                facade.secondaryEqualizer.setEqualizerEnabled(enabled);
            }
        }

        // ==========================================================================================
        public void setBandLevel(short band, short level) {
            // Unlike setEnabled, there is no availability check here. The controller's equalizer
            // field must be non-null, and exceptions from the effect reach the caller.
            facade.primaryEqualizer.equalizer.setBandLevel(band, level);

            if (!facade.singleSession) {
                facade.secondaryEqualizer.equalizer.setBandLevel(band, level);
            }
        }

        // ==========================================================================================
        public void usePreset(short preset) {
            // Same preconditions as setBandLevel.
            facade.primaryEqualizer.equalizer.usePreset(preset);

            if (!facade.singleSession) {
                facade.secondaryEqualizer.equalizer.usePreset(preset);
            }
        }
    }

    // ==============================================================================================
    // EqualizerFacade - PresetRef
    // ==============================================================================================
    @TargetApi(9)
    public static class PresetRef {
        // ==========================================================================================
        // PresetRef - Properties
        // ==========================================================================================
        public EqualizerFacade facade;

        // ==========================================================================================
        public PresetRef(EqualizerFacade equalizerFacade) {
            facade = equalizerFacade;
        }
    }

    // ==============================================================================================
    // EqualizerFacade - GlobalRef
    // ==============================================================================================
    @TargetApi(9)
    public static class GlobalRef {
        // ==========================================================================================
        // GlobalRef - Properties
        // ==========================================================================================
        public EqualizerFacade facade;

        // ==========================================================================================
        public GlobalRef(EqualizerFacade equalizerFacade) {
            facade = equalizerFacade;
        }
    }
}
