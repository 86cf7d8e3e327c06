/*
 * Creates and tracks an Equalizer, BassBoost and Virtualizer on one audio session, keeping their
 * enabled state and stored settings in step with default shared preferences. Construction probes
 * the device's effect list into static availability flags and builds control-status listeners that
 * rebuild an effect when its control is lost. initEffects must then run to create the effects,
 * record which ones succeeded and call loadSettings. The set*Enabled methods apply a state and
 * record it as wanted, and restoreEffects later reapplies the wanted states and the current custom
 * preset. The availability flags and supported are static, so every controller and
 * PresetReverbController share them.
 */
package com.lanrario;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AudioEffect.Descriptor;
import android.media.audiofx.AudioEffect.OnControlStatusChangeListener;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;

import com.belmenix.audio.utils.SystemUtils;

import java.util.UUID;

@TargetApi(9)
public class EqualizerController {
    
    /**
     * Static and shared by every controller and by PresetReverbController. It is cleared by the
     * SDK check, by a failed effect query or by initEffects creating nothing. A successful
     * initEffects and release() both set it back to true.
     */
    public static boolean supported = true;
    
    /**
     * Created lazily by getInstance. release() on any controller clears it, including controllers
     * built directly with new.
     */
    private static EqualizerController instance = null;
    
    /**
     * First raised by queryEffectTypes from the device's effect list, then overwritten by
     * initEffects with whether the effect could really be created. It is cleared when a listener
     * fails to rebuild the effect or when restoreEffects throws. Because it is static, the last
     * controller to run initEffects decides the value for all of them.
     */
    public static boolean equalizerAvailable = false;
    public static boolean bassBoostAvailable = false;
    public static boolean virtualizerAvailable = false;
    /**
     * Only queryEffectTypes sets this here; PresetReverbController overwrites and clears it.
     */
    public static boolean reverbAvailable = false;
    
    /**
     * Compared against each Descriptor.type in queryEffectTypes to decide which availability flag
     * to raise.
     */
    private static final UUID equalizerType = UUID.fromString("0bed4300-ddd6-11db-8f34-0002a5d5c51b");
    private static final UUID bassBoostType = UUID.fromString("0634f220-ddd4-11db-a0fc-0002a5d5c51b");
    private static final UUID reverbType = UUID.fromString("47382d60-ddd8-11db-bf3a-0002a5d5c51b");
    private static final UUID virtualizerType = UUID.fromString("37cc2c00-dddd-11db-8577-0002a5d5c51b");
    
    Equalizer equalizer = null;
    BassBoost bassBoost = null;
    Virtualizer virtualizer = null;
    
    /**
     * Parsed from preferences by loadSettings. equalizerSettings is nulled when its band count
     * does not match the equalizer's.
     */
    Equalizer.Settings equalizerSettings = null;
    BassBoost.Settings bassBoostSettings = null;
    Virtualizer.Settings virtualizerSettings = null;
    
    /**
     * Records the last state applied, or the state read from preferences.
     */
    boolean eqEnabled = false;
    boolean bbEnabled = false;
    boolean vrEnabled = false;
    
    /**
     * Target states for restoreEffects, which compares each one with what the effect itself
     * reports through getEnabled().
     */
    boolean eqWanted = false;
    boolean bbWanted = false;
    boolean vrWanted = false;
    
    boolean customPreset = false;
    /**
     * Passed to every effect constructor, including the rebuilds in the listeners. AudioEffect
     * treats a higher value as a stronger claim on a shared engine, so Integer.MAX_VALUE asks for
     * the most control.
     */
    public int priority = Integer.MAX_VALUE;
    
    /**
     * Session source for the effects the listeners rebuild. It is null in global mode, which makes
     * them use session 0.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Built in the constructor and cast back to OnControlStatusChangeListener wherever an effect
     * is created. They stay null when the constructor skipped or failed that step.
     */
    private Object bassBoostListener;
    private Object virtualizerListener;
    private Object equalizerListener;

    /**
     * Makes initEffects a one-time setup until release() clears it.
     */
    private boolean initialized = false;

    
    public static EqualizerController getInstance()
    {
        if (instance == null)
            instance = new EqualizerController();
        
        return instance;
    }
    
    /**
     * Probes support before building listeners. On old SDKs, or when the effect query throws,
     * supported is cleared and no listener is created.
     */
    EqualizerController()
    {
        if (SystemUtils.isSdkAtMost(8)) 
        {
            // EQ tylko od 2.3
            Logger2.debug("PlayerEqualizer", "Android version lower than 2.3. Disabling all EQ");
            supported = false;
        }
        else if (!EffectUtils.runSafely( new Runnable() { @Override public void run() { queryEffectTypes(); } } ))
        {
            Logger2.warn("PlayerEqualizer", "Totally no EQ, sorry.");
            supported = false;
        }
        else
        {
            // Each listener is created in its own runSafely call, so one failure does not stop the
            // others.
            EffectUtils.runSafely( new Runnable() { @Override public void run() { 
                equalizerListener = new OnControlStatusChangeListener() {
                    @Override
                    public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
                        // Only loss of control matters here. The equalizer is released and rebuilt
                        // at the same priority, on the player's session or on session 0 when no
                        // player is held. The same listener is registered again so later losses
                        // are handled too. If the rebuild fails, equalizerAvailable is cleared, so
                        // the enable and settings paths skip the equalizer.
                        if (controlGranted == false) {
                            Logger2.debug("EQ", "Equalizer, onControlStatusChange " + controlGranted);   
                            try { 
                                EffectUtils.releaseEffect( equalizer );
                                int sessionId = (mediaPlayer != null) ? mediaPlayer.getAudioSessionId() : 0;
                                equalizer = new Equalizer( priority, sessionId );    
                                equalizer.setControlStatusListener( (OnControlStatusChangeListener)equalizerListener );
                            } catch (Exception ex) { 
                                equalizerAvailable = false;
                                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
                            }
                        }
                    }
                };
            } } );
            
            EffectUtils.runSafely( new Runnable() { @Override public void run() { 
                bassBoostListener = new OnControlStatusChangeListener() {
                    @Override
                    public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
                        // Same recovery as the equalizer listener, applied to bassBoost; a failure
                        // clears bassBoostAvailable.
                        if (controlGranted == false) {
                            Logger2.debug("EQ", "BassBoost, onControlStatusChange " + controlGranted);
                            try 
                            { 
                                EffectUtils.releaseEffect( bassBoost );
                                int sessionId = (mediaPlayer != null) ? mediaPlayer.getAudioSessionId() : 0;
                                bassBoost = new BassBoost( priority, sessionId );
                                bassBoost.setControlStatusListener( (OnControlStatusChangeListener)bassBoostListener );
                            } catch (Exception ex) { 
                                bassBoostAvailable = false;
                                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
                            }
                        }
                    }
                };
            } } );
            
            EffectUtils.runSafely( new Runnable() { @Override public void run() { 
                virtualizerListener = new OnControlStatusChangeListener() {
                    @Override
                    public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
                        // Same recovery as the equalizer listener, applied to the virtualizer; a
                        // failure clears virtualizerAvailable.
                        if (controlGranted == false) {
                            Logger2.debug("EQ", "Virtualizer, onControlStatusChange " + controlGranted);        
                            try 
                            { 
                                EffectUtils.releaseEffect( virtualizer );
                                int sessionId = (mediaPlayer != null) ? mediaPlayer.getAudioSessionId() : 0;
                                virtualizer = new Virtualizer( priority, sessionId );    
                                virtualizer.setControlStatusListener( (OnControlStatusChangeListener)virtualizerListener );
                            } catch (Exception ex) { 
                                virtualizerAvailable = false;
                                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
                            }
                        }
                    }
                };
            } } );
        }
    }
    
    /**
     * Releases the three effects, forces the static supported flag back to true, clears the shared
     * instance and lets initEffects run again.
     */
    public void release()
    {
        EffectUtils.releaseEffect(equalizer);
        EffectUtils.releaseEffect(virtualizer);
        EffectUtils.releaseEffect(bassBoost);
        supported = true;
        instance = null;
        initialized = false;
    }
    
    /**
     * Creates the three effects once per initialization. With global false, the effects bind to
     * the player's own session, and player must be non-null because its getAudioSessionId() is
     * called unguarded. With global true, they bind to session 0 and the player is dropped.
     * Returns true when already initialized or when at least one effect was created. For example,
     * if Equalizer throws and BassBoost succeeds, equalizerAvailable is false, bassBoostAvailable
     * is true and the result is true.
     */
    synchronized boolean initEffects(Context context, MediaPlayer player, boolean global)
    {
        if (!initialized)
        {
            if (SystemUtils.isSdkAtMost(8)) {
                Logger2.debug("PlayerEqualizer", "Android version lower than 2.3. Disabling all EQ");  
                EqualizerController.supported = false;
                return false;    
            }
            
            final int sessionId;
            if (!global) {
                mediaPlayer = player;
                // if audioSessionId=0 AudioFx take control over GlobalAudioSession instead of creating new semi-session. 
                sessionId = player.getAudioSessionId();
            }
            else {
                mediaPlayer = null;
                sessionId = 0;
            }
            
            // Each effect is created in its own runSafely call, so one failure leaves the others
            // usable. The old instance is released first so a re-init does not hold two. The
            // result replaces the availability that queryEffectTypes found.
            equalizerAvailable = EffectUtils.runSafely( new Runnable() {
                @Override
                public void run() {
                    EffectUtils.releaseEffect( equalizer );
                    equalizer = new Equalizer( priority, sessionId );    
                    equalizer.setControlStatusListener( (OnControlStatusChangeListener)equalizerListener );
                }
            } );
            
            bassBoostAvailable = EffectUtils.runSafely( new Runnable() {
                @Override
                public void run() {
                    EffectUtils.releaseEffect( bassBoost );
                    bassBoost = new BassBoost( priority, sessionId );    
                    bassBoost.setControlStatusListener( (OnControlStatusChangeListener)bassBoostListener );
                }
            } );
            
            virtualizerAvailable = EffectUtils.runSafely( new Runnable() {
                @Override
                public void run() {
                    EffectUtils.releaseEffect( virtualizer );
                    virtualizer = new Virtualizer( priority, sessionId );    
                    virtualizer.setControlStatusListener( (OnControlStatusChangeListener)virtualizerListener );
                }
            } );
            
            // Any single created effect counts as success, and supported is set to true here even
            // if the constructor had cleared it.
            if (equalizerAvailable || bassBoostAvailable || virtualizerAvailable)
            {
                supported = true;
                initialized = true;
                // Runs after supported is set, because loadSettings does nothing while supported
                // is false.
                loadSettings(context);
                return true;
            } 
            else 
            {
                Logger2.debug("EQ", "No EQ, sorry...");
                supported = false;
                return false;
            }
        }
        
        return true;
    }  
    
    /**
     * Always binds to the player's own session.
     */
    synchronized public boolean initEffects(Context context, MediaPlayer player)
    {
        return initEffects(context, player, false);
    }
    
    public boolean isEqualizerAvailable()
    {
        // Both checks are needed. The flag can be cleared while the field still holds an object,
        // and queryEffectTypes can raise the flag before any effect exists.
        return equalizer != null && equalizerAvailable;
    }
    
    // If equalizer is available set it "enabled"
    public void setEqualizerEnabled(boolean enabled)
    {
        // Does nothing when unsupported or when the equalizer is absent. On IllegalStateException
        // both flags fall to false instead of taking the requested value, so later restoreEffects
        // calls aim for disabled.
        if(supported && equalizer!=null && equalizerAvailable)
        {
            try { 
                equalizer.setEnabled(enabled);
                eqEnabled = enabled;
                eqWanted = enabled;
            } catch (IllegalStateException ex) {
                eqEnabled = false;
                eqWanted = false;
                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
            }
        }
    }
    
    // If bassBoost is available set it "enabled"
    public void setBassBoostEnabled(boolean enabled)
    {
        // Same rules as setEqualizerEnabled, applied to bassBoost.
        if(supported && bassBoost!=null && bassBoostAvailable)
        {
            try { 
                bassBoost.setEnabled(enabled);
                bbEnabled = enabled;
                bbWanted = enabled;
            } catch (IllegalStateException ex) {
                bbEnabled = false;
                bbWanted = false;
                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
            }
        }
    }

    /**
     * Same rules as setEqualizerEnabled, applied to the virtualizer.
     */
    public void setVirtualizerEnabled(boolean enabled)
    {
        if(supported && virtualizer!=null && virtualizerAvailable)
        {
            try { 
                virtualizer.setEnabled(enabled);
                vrEnabled = enabled;
                vrWanted = enabled;
            } catch (IllegalStateException ex) {
                vrEnabled = false;
                vrWanted = false;
                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
            }
        }
    }

    /**
     * Reads the enable flags and serialized settings from default shared preferences, pushes the
     * settings into each available effect and turns on each effect whose flag is true. A
     * setProperties failure removes only that effect's stored key. Called by initEffects after a
     * successful setup.
     */
    public void loadSettings(Context context)
    {
        if (supported)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            
            eqEnabled = prefs.getBoolean("EQ_setting_enable", false);
            bbEnabled = prefs.getBoolean("BB_setting_enable", false);
            vrEnabled = prefs.getBoolean("VR_setting_enable", false);
    
            eqWanted = eqEnabled;
            bbWanted = bbEnabled;
            vrWanted = vrEnabled;
            
            // Parsing runs outside the try blocks below, so an exception from a Settings
            // constructor propagates out of loadSettings. When a key is absent, the field keeps
            // any value from an earlier call.
            String eqSettingsString = prefs.getString("EQ_settings", null);
            String bbSettingsString = prefs.getString("BB_settings", null);
            String vrSettingsString = prefs.getString("VR_settings", null);
            
            if (eqSettingsString != null)
                equalizerSettings = new Equalizer.Settings(eqSettingsString);
            
            if (bbSettingsString != null)
                bassBoostSettings = new BassBoost.Settings(bbSettingsString);
            
            if (vrSettingsString != null)
                virtualizerSettings = new Virtualizer.Settings(vrSettingsString);
            
            // stored settings with a band count other than this equalizer's are dropped
            try 
            {
                if (equalizerSettings != null && equalizer!=null && equalizerAvailable)
                {
                    short numBands = equalizer.getNumberOfBands();
                    if (equalizerSettings.numBands == numBands)
                        equalizer.setProperties(equalizerSettings);
                    else 
                    {
                        equalizerSettings = null;
                        prefs.edit().remove("EQ_settings").commit();
                    }
                }
            } 
            catch (Exception ex)
            {
                Logger2.error("EQ", "Error exec: EQ.setProperties()!");
                // Any failure in this block, including one from getNumberOfBands, drops the stored
                // string but leaves equalizerSettings in memory.
                prefs.edit().remove("EQ_settings").commit();
                EffectUtils.logException( context, ex );
            }

            try 
            {
                if (bassBoostSettings != null && bassBoost!=null && bassBoostAvailable)
                    bassBoost.setProperties(bassBoostSettings);
            } 
            catch (Exception ex)
            {
                Logger2.error("EQ", "Error exec: BB.setProperties()!");
                prefs.edit().remove("BB_settings").commit();
                EffectUtils.logException( context, ex );
            }

            try 
            {
                if (virtualizerSettings != null && virtualizer!=null && virtualizerAvailable)
                    virtualizer.setProperties(virtualizerSettings);
            } 
            catch (Exception ex)
            {
                Logger2.error("EQ", "Error exec: VR.setProperties()!");
                prefs.edit().remove("VR_settings").commit();
                EffectUtils.logException( context, ex );
            }

            customPreset = prefs.getBoolean("EQ_setting_custom_preset", false);
            
            // These steps only enable effects; an effect that is already on stays on even when its
            // preference is false.
            if (equalizer!=null && equalizerAvailable && eqEnabled)
                equalizer.setEnabled(true);
            
            if (bassBoost!=null && bassBoostAvailable && bbEnabled)
                bassBoost.setEnabled(true);
            
            if (virtualizer!=null && virtualizerAvailable && vrEnabled)
                virtualizer.setEnabled(true);
            
            // CustomPresetHelper reloads its preset state after the effects have been configured.
            CustomPresetHelper cph = CustomPresetHelper.getInstance(context);
            cph.loadFromPreferences(context);
        }
    }
    
    // Re-applies the wanted enabled states; returns whether any of them had to change
    public boolean restoreEffects(Context context)
    {
        boolean stateResotred = false;
        
        // isEqualizerEnabled reports false when the effect throws, so a wanted true is then
        // applied again.
        if (equalizer!=null && equalizerAvailable && isEqualizerEnabled() != eqWanted) 
        {
            stateResotred = true;
            setEqualizerEnabled(eqWanted);
        }
        
        if (bassBoost!=null && bassBoostAvailable && isBassBoostEnabled() != bbWanted) 
        {
            stateResotred = true;
            setBassBoostEnabled(bbWanted);
        }
        
        if (virtualizer!=null && virtualizerAvailable && isVirtualizerEnabled() != vrWanted) 
        {
            stateResotred = true;
            setVirtualizerEnabled(vrWanted);
        }
        
        // The preset step runs after the flag step and can override it. A negative current preset
        // disables the equalizer. Any other value enables it and reselects the preset when the
        // index is below the preset count. For example, current 2 of 5 reselects preset 2, while
        // current 5 of 5 only enables. These calls do not change the result, but any exception
        // clears equalizerAvailable and forces a false result.
        try 
        {
            if (isEqualizerAvailable()) 
            {                
                CustomPresetHelper cph = CustomPresetHelper.getInstance(context);
                int currentPreset = cph.getCurrentPreset();
                
                if (currentPreset < 0)
                    setEqualizerEnabled(false);
                else
                {
                    setEqualizerEnabled(true);
                    int presetsCount = cph.getTotalCount();
                    if (currentPreset < presetsCount)
                        cph.selectPreset(cph.getCurrentPreset()); 
                }
            }
        } 
        catch (Exception ex) 
        {
            EffectUtils.logException( context, ex );
            equalizerAvailable = false;
            stateResotred = false;
        }
        
        return stateResotred;
    }
    
    /**
     * Walks every descriptor the platform reports and raises the matching static flag. Flags are
     * only ever set to true here, never reset. OutOfMemoryError is caught here because runSafely
     * does not catch it; other throwables reach runSafely in the constructor.
     */
    private static void queryEffectTypes()
    {
        try
        {
            Descriptor[] descriptors = AudioEffect.queryEffects();
            
            for (int i = 0; i < descriptors.length; i++)
            {
                if (descriptors[i].type.compareTo(bassBoostType) == 0)
                    bassBoostAvailable = true;
                    
                if (descriptors[i].type.compareTo(equalizerType) == 0)
                    equalizerAvailable = true;
                    
                if (descriptors[i].type.compareTo(reverbType) == 0)
                    reverbAvailable = true;
                    
                if (descriptors[i].type.compareTo(virtualizerType) == 0)
                    virtualizerAvailable = true;               
            }    
        }
        catch (OutOfMemoryError ex) { EffectUtils.logException( ContextHolder.getInstance().getContext(), ex ); }
    }

    /**
     * Returns false when there is no equalizer or when getEnabled() throws IllegalStateException,
     * logging the exception in that case.
     */
    private boolean isEqualizerEnabled()
    {
        boolean enabled = false;
        
        try { 
            if ( equalizer != null && equalizer.getEnabled() )
                enabled = true;
        } catch (IllegalStateException ex) {        
            EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
        }
        
        return enabled;
    }
    
    /**
     * Same contract as isEqualizerEnabled, applied to bassBoost.
     */
    private boolean isBassBoostEnabled()
    {
        boolean enabled = false;
        
        try { 
            if( bassBoost != null && bassBoost.getEnabled() )
                enabled = true;
        } catch (IllegalStateException ex) {        
            EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
        }
        
        return enabled;
    }
    
    /**
     * Same contract as isEqualizerEnabled, applied to the virtualizer.
     */
    private boolean isVirtualizerEnabled()
    {
        boolean enabled = false;
        
        try { 
            if( virtualizer != null && virtualizer.getEnabled() )
                enabled = true;
        } catch (IllegalStateException ex) {        
            EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
        }
        
        return enabled;
    }
}
