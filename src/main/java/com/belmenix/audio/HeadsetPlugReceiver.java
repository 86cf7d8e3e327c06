package com.belmenix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belmenix.audio.utils.PrefsUtils;
import com.lanrario.Logger2;

/**
 * Turns a headset plug into a play/pause key press for AudioService when both headset preferences
 * are on.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.debug("Player","HeadsetPlugReceiver onReceive");
		if(PrefsUtils.isHeadsetControlsEnabled(context)) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				if (PrefsUtils.isHeadsetPluginPlayEnabled(context)) {
					Logger2.debug("Player","Headset Plug");
					// Only states 1 and 2 start playback; a missing extra gives -1 and, like 0,
					// does nothing.
					int state = intent.getIntExtra("state", -1);
					switch (state) {
					    case 1:
				        case 2:
				        	Logger2.debug("Player","Headset Plug - trying to start playback");
				        	KeyEvent event =new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				        	Intent i = new Intent(context, AudioService.class);
				            i.putExtra(Intent.EXTRA_KEY_EVENT, event);
				            context.startService(i);
				            break;  
				    }
				}
			}
		}
	}

}
