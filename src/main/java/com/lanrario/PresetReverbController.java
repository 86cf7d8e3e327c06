/*
 * Manages one PresetReverb on the global session 0 as a lazily created singleton. It restores the
 * reverb's enabled flag and settings from default shared preferences and attaches it to players as
 * an aux effect. Every path is gated by EqualizerController's static supported and reverbAvailable
 * flags. init creates the reverb once and applies the stored settings; attachReverb,
 * setReverbEnabled and syncReverb then act on that reverb. release drops both the reverb and the
 * singleton.
 */
package com.lanrario;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AudioEffect.OnControlStatusChangeListener;
import android.media.audiofx.PresetReverb;
import android.preference.PreferenceManager;

import com.belmenix.audio.utils.SystemUtils;

@TargetApi(9)
public class PresetReverbController 
{
    private static PresetReverbController instance;
    
    private Object reverbListener;
    /**
     * Always bound to session 0; init and the listener replace it, and release() nulls it.
     */
    PresetReverb reverb = null; 
    PresetReverb.Settings reverbSettings = null;
    
    /**
     * Both flags are loaded by applySettings and written together by setReverbEnabled; syncReverb
     * compares reverbWanted with the reverb's real state.
     */
    boolean reverbEnabled = false;   
    boolean reverbWanted = false;
    
    public int priority = Integer.MAX_VALUE;
    /**
     * Guards init for each instance; a new instance created after release() starts with it false.
     */
    private boolean initialized = false;
    
    public static PresetReverbController getInstance()
    {
        if (instance == null)
            instance = new PresetReverbController();
        
        return instance;
    }
    
    private PresetReverbController()
    {
        // NOTE: this might get accessed even if EQ has given up on supported status, calling
        // EqualizerController.getInstance() first triggers that controller to check his availability;
        EqualizerController.getInstance();
        
        // When supported is false, no listener is built and reverbListener stays null.
        if (EqualizerController.supported == true)
        {
            EffectUtils.runSafely( new Runnable() { @Override public void run() {       
                reverbListener = new OnControlStatusChangeListener() {
                    @Override
                    public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
                        // On losing control, the reverb is released, nulled and rebuilt on session
                        // 0 with PRESET_NONE, so stored settings are not reapplied. Nulling first
                        // means a failed rebuild leaves reverb null rather than holding the
                        // released object. A failure clears the shared reverbAvailable flag.
                        if (controlGranted == false) {           
                            Logger2.debug("EQ", "PresetReverb, onControlStatusChange " + controlGranted);           
                            try {
                                EffectUtils.releaseEffect( reverb ); 
                                reverb = null;
                                reverb = new PresetReverb( priority, 0 ); //0 = global audio session; 
                                reverb.setPreset(PresetReverb.PRESET_NONE);
                                reverb.setControlStatusListener( (OnControlStatusChangeListener)reverbListener );
                            } catch (Exception ex) {         
                                EqualizerController.reverbAvailable = false;
                                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
                             }
                        }
                    }
                };
            } } );
        }
    }
    
    /**
     * initialized is not reset here, but dropping instance means the next getInstance builds a
     * fresh controller.
     */
    public void release()
    {
        EffectUtils.releaseEffect(reverb);
        reverb = null;
        instance = null;
    }
    
    synchronized public void init(Context context)
    {
        if (!EqualizerController.supported) { return; }
        
        if (SystemUtils.isSdkAtMost(8)) {
            EqualizerController.supported = false;
        }
        else if (!initialized)
        {
            // Set before creation, so a failed attempt is not retried on this instance.
            initialized = true;
            
            // reverbAvailable is replaced by this runnable's outcome. applySettings runs inside
            // the runnable, so an exception there also marks the reverb unavailable even though it
            // was created.
            EqualizerController.reverbAvailable = EffectUtils.runSafely( new Runnable() {
                    @Override
                    public void run() {
                        EffectUtils.releaseEffect( reverb );
                        reverb = new PresetReverb( priority, 0 ); //0 = global audio session;
                        reverb.setPreset(PresetReverb.PRESET_NONE);
                        reverb.setControlStatusListener( (OnControlStatusChangeListener)reverbListener );
                        applySettings( context );
                } }
            );
        }
    }
    
    // Attaches the reverb to the player as an aux effect when a preset other than none is set
    public void attachReverb( MediaPlayer mediaPlayer )
    {        
        if (!EqualizerController.supported) { return; }
        
        try {
            if (reverb == null || !EqualizerController.reverbAvailable) { return; }
            // PRESET_NONE is the fallback when getPreset() throws, so the reverb is then treated
            // as unused and is disabled.
            short preset = PresetReverb.PRESET_NONE;
            
            try {
                preset = reverb.getPreset(); 
            } catch(Exception e) { 
                Logger2.warn("EQ", "UnsupportedOperation: getPreset()! Using fallback.");
                EffectUtils.logException( ContextHolder.getInstance().getContext(), e );
            }
            
            if (preset == PresetReverb.PRESET_NONE) 
            { 
                if (isReverbActive()) { reverb.setEnabled(false); }
            }
            else
            { 
                // Attaches by effect id with a send level of 1.0, the top of the 0 to 1 linear
                // range; mediaPlayer must be non-null on this path.
                mediaPlayer.attachAuxEffect( reverb.getId() );
                mediaPlayer.setAuxEffectSendLevel( 1.0f );
                reverb.setEnabled(true);
            }
        } 
        catch (NoClassDefFoundError e) 
        { 
            EqualizerController.supported = false; 
        }
    }
    
    public void setReverbEnabled(boolean enabled)
    {
        if (!EqualizerController.supported) { return; }
        
        // On IllegalStateException both flags fall to false, as in EqualizerController.
        if(reverb!=null && EqualizerController.reverbAvailable)
        {
            try { 
                reverb.setEnabled(enabled); 
                reverbEnabled = enabled; 
                reverbWanted = enabled; 
            } catch (IllegalStateException ex) { 
                reverbEnabled = false; 
                reverbWanted = false; 
                EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
            }
            
        }
    }
 
    /**
     * Works like EqualizerController.loadSettings. Parsing runs outside the try, and
     * reverbSettings keeps an earlier value when the key is absent. A setProperties failure
     * removes the stored string, and the final step only ever enables.
     */
    public void applySettings(Context context)
    {
        if (!EqualizerController.supported) { return; }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);   
        
        reverbEnabled = prefs.getBoolean("PR_setting_enable", false);
        
        reverbWanted = reverbEnabled;
        
        String prSettingsString = prefs.getString("PR_settings", null);
        
        if (prSettingsString != null)
            reverbSettings = new PresetReverb.Settings(prSettingsString);
        
        try 
        {
            if (reverbSettings != null && reverb!=null && EqualizerController.reverbAvailable)
                reverb.setProperties(reverbSettings);
        } 
        catch (Exception ex)
        {
            Logger2.warn("EQ", "Error exec: PR.setProperties()!");                 
            EffectUtils.logException( context, ex );
            prefs.edit().remove("PR_settings").commit();
        }
        
        if (reverb != null && EqualizerController.reverbAvailable && reverbEnabled)
            reverb.setEnabled(true);
    }
 
    public boolean syncReverb(Context context) 
    {
        boolean required = false;
        
        if (reverb!=null && EqualizerController.reverbAvailable) 
        {
            // Returns true whenever a change was needed, even if setReverbEnabled then failed. For
            // example, a reverb that is on while wanted is false gives true and a disable call.
            required = isReverbActive() != reverbWanted;
            if (required) { setReverbEnabled(reverbWanted); }
        }
                
        return required;
    }
   
    private boolean isReverbActive()
    {
        // Stays false when reverb is null or when getEnabled() throws IllegalStateException.
        boolean active = false;

        try {
            if (reverb != null && reverb.getEnabled())
                active = true;
        } catch (IllegalStateException ex) {       
            EffectUtils.logException( ContextHolder.getInstance().getContext(), ex );
        }

        return active;
    }
}
