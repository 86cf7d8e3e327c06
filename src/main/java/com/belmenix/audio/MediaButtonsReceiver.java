package com.belmenix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belmenix.audio.utils.PrefsUtils;
import com.lanrario.LogSender;
import com.lanrario.Logger2;

public class MediaButtonsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	LogSender.getInstance().init(context);
    	Logger2.debug("@ MediaButtons","Received intent: "+intent);
    	
    	// Checked before the headset-controls preference, so noisy handling always reaches
    	// AudioService.
    	if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
    		Logger2.debug("@ MediaButtons","Audio became noisy, pausing");
    		Intent i = new Intent(context, AudioService.class);
            i.putExtra("AudioNoisy", true);
            context.startService(i);
    	} else if(PrefsUtils.isHeadsetControlsEnabled(context)) {
    		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
    			
    			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	        // During a ringing or active call nothing is done and the broadcast is not
    	        // aborted, so other receivers get the button.
    	        if (telManager.getCallState() == TelephonyManager.CALL_STATE_RINGING || telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
    	            Logger2.debug("@ MediaButtons","passing media buttons info to phone!");
    	        } else {    			
	    			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	            
		            if (event == null) {
		                return;
		            }
		            // If the intent is a media button intent, skip processing and let
		            // service process it
		            Intent i = new Intent(context, AudioService.class);
		            i.putExtra(Intent.EXTRA_KEY_EVENT, event);
		            context.startService(i);
		            // Aborting stops lower-priority receivers from also acting on the key;
		            // abortBroadcast is only valid for ordered broadcasts.
		            if (isOrderedBroadcast()) {
		                abortBroadcast();
		            }
    	        }
    		}
    	}
    }
}
