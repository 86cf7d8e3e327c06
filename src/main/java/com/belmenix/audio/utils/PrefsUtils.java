/*
 * Stores and reads player settings in the app's default SharedPreferences: shuffle mode, repeat
 * mode, last playback position, the sleep-timer flag and the headset button options. Each save
 * method reads the current value from the AudioBinder and commits it synchronously. The matching
 * restore method reads it back and pushes it into the player only when something was stored, using
 * -1 as the "nothing saved" marker. getButtonFunc turns the stored string choice for a headset
 * click type into a ButtonFunc.
 */
package com.belmenix.audio.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanrario.AudioBinder;
import com.lanrario.Logger2;

public class PrefsUtils {
    
    public enum ButtonClick {
        DOUBLE, TRIPLE, LONG
    }
    
    public static enum ButtonFunc {
        NONE, NEXT, PREV
    }
    
    public static void saveShuffleMode(Context context, AudioBinder player) {
        // commit() writes synchronously; its boolean success result is ignored here and in the
        // other save methods.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putInt("shuffleMode", player.getShuffleMode()).commit();
    }
    
    public static void restoreShuffleMode(Context context, AudioBinder player) {
        int shuffleMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("shuffleMode", -1);
        // A missing key returns the -1 default, so the player keeps its current mode; a stored -1
        // is skipped in the same way.
        if(shuffleMode != -1) {
            player.setShuffleMode(shuffleMode);
            
        }
    }
    
    public static void saveRepeatMode(Context context, AudioBinder player) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putInt("repeatMode", player.getRepeatMode()).commit();
    }
    
    public static void restoreRepeatMode(Context context, AudioBinder player) {
        int repeatMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("repeatMode", -1);
        if(repeatMode != -1) {
            player.setRepeatMode(repeatMode);
        }
    }
    
    /**
     * After the key is removed, restorePlaybackPosition finds -1 and does not seek.
     */
    public static void clearPlaybackPosition(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .remove("lastPosition").commit();
    }
    
    
    public static void savePlaybackPosition(Context context, AudioBinder player) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putInt("lastPosition", player.getPlaybackPosition()).commit();
    }
    
    public static void restorePlaybackPosition(Context context, AudioBinder player) {
        int lastPosition = PreferenceManager.getDefaultSharedPreferences(context).getInt("lastPosition", -1);
        if(lastPosition != -1) {
            // If seekTo throws IllegalStateException, the position is logged and dropped instead
            // of crashing the caller.
            try {
                player.seekTo(lastPosition);
            } catch (IllegalStateException e) {
                Logger2.warn("@ AudioController", "loadPlaybackPosition() called in invalid MediaPlayer state! Ignoring.");
            }
        }
    }
    
     public static void setSleepTimerOn( Context context, boolean sleepTimerOn ) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("SleepTimer_on", sleepTimerOn).commit();
    }
    
     public static boolean isSleepTimerOn( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean("SleepTimer_on", false);
    }
    
    /**
     * Headset controls and prev-as-rewind default to on; plug-in play and redefined controls
     * default to off.
     */
    public static boolean isHeadsetControlsEnabled ( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_headset_enable_controls", true);
    }
    
    public static boolean isHeadsetPluginPlayEnabled ( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_headset_enable_controls_plugin_play", false);
    }
    
    public static boolean isHeadsetRedefineEnabled( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_headset_redefine_controls", false);
    }
    
    public static boolean isUsePrevAsRewind ( Context context ) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_use_prev_as_rewind", true);
    }
    
    /**
     * Each click type has its own key and default: double click means next, triple click means
     * previous, and long click means none.
     */
    public static ButtonFunc getButtonFunc( Context context, ButtonClick buttonClick ) {
        String headset_button_func = null;
        switch ( buttonClick ) {
            case DOUBLE:
                headset_button_func = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_headset_double_click", "headset_pref_button_next");
                break;
            case TRIPLE:
                headset_button_func = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_headset_triple_click", "headset_pref_button_prev");
                break;
            case LONG:
                headset_button_func = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_headset_long_click", "headset_pref_button_none");
                break;
        }
        // Any stored string outside the three known values falls back to NONE; for example,
        // "headset_pref_button_prev" gives PREV.
        return headset_button_func.equals("headset_pref_button_none") ? ButtonFunc.NONE : 
            headset_button_func.equals("headset_pref_button_next") ? ButtonFunc.NEXT : 
                headset_button_func.equals("headset_pref_button_prev") ? ButtonFunc.PREV : ButtonFunc.NONE;
    }
}
