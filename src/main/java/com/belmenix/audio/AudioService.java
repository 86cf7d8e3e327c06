package com.belmenix.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belmenix.audio.lockscreen.PlayerLockScreenReciever;
import com.belmenix.audio.utils.PrefsUtils;
import com.belmenix.audio.utils.PrefsUtils.ButtonClick;
import com.belmenix.audio.utils.PrefsUtils.ButtonFunc;
import com.lanrario.AudioBinder;
import com.lanrario.AudioBinderMaster;
import com.lanrario.LogSender;
import com.lanrario.Logger2;

/**
 * Hosts the player binder and turns media key, headset hook and audio-noisy intents into player
 * commands.
 */
public class AudioService extends Service {

    public static final byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    private int clickCount;
    
    private final int mode = MediaRecorder.AudioSource.MIC;
    private AudioBinder playerControl = new AudioBinderMaster();

	private HeadsetPlugReceiver headsetReceiver;
	private PlayerLockScreenReciever lockScreenReceiver = new PlayerLockScreenReciever();
	
    public AudioBinder getPlayer() {
    	return playerControl;
    }
    
    
    @Override
    public void onCreate() {
    	LogSender.getInstance().init(this);
    	playerControl.start(this);
    	TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
    	telephonyManager.listen(new PhoneStateListener(){
	      @Override
		  public void onCallStateChanged(int state, String incomingNumber) {
	        super.onCallStateChanged(state,incomingNumber);
	      }
      }, PhoneStateListener.LISTEN_CALL_STATE);
    	        
        IntentFilter headsetReceiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Highest priority so this receiver is offered the plug broadcast before others.
        headsetReceiverFilter.setPriority(Integer.MAX_VALUE);
        headsetReceiver = new HeadsetPlugReceiver();
        registerReceiver(headsetReceiver, headsetReceiverFilter);
        registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        playerControl.destroy();
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(lockScreenReceiver);
        stopForeground(true);
        handler = null;
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		playerControl.onServiceBound();
		return playerControl;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		playerControl.onServiceUnbound();
		// False means onRebind is not used; every new bind passes through onBind and
		// onServiceBound again.
		return false;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Logger2.debug("@ AudioService","Received start id " + startId + ": " + intent);
    	
    	if(intent != null) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        	if(keyEvent != null) {

        		int keyCode = keyEvent.getKeyCode();      
        		int action = keyEvent.getAction();
        		Logger2.debug("@ AudioService","Received key event: "+keyEvent);
        		
        		// Only key-down events act, so a press and its release give one command.
        		if(action == KeyEvent.ACTION_DOWN) {
        			switch (keyCode) {
        				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        				case KeyEvent.KEYCODE_MEDIA_PLAY: 
        				case KeyEvent.KEYCODE_MEDIA_PAUSE: 
        					Logger2.debug("@ AudioService","Media - play/pause: down");
        					if(playerControl.isPlaying()) {
        						playerControl.refreshNotifications();
        					} else {
        						playerControl.play();
        					}
        					break;
        				case KeyEvent.KEYCODE_MEDIA_NEXT: 
        				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
        					Logger2.debug("@ AudioService","Media - next: down");
        					playerControl.next();
        					break;
        				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        				case KeyEvent.KEYCODE_MEDIA_REWIND:
        					Logger2.debug("@ AudioService","Media - prev: down"); 
        					playerControl.previous();
        					break;
        				case KeyEvent.KEYCODE_MEDIA_STOP: 
        				case KeyEvent.KEYCODE_MEDIA_CLOSE:
        				case KeyEvent.KEYCODE_MEDIA_EJECT:
        					Logger2.debug("@ AudioService","Media - stop: down");
        					playerControl.stop();
        					break;
        			}
        		}
        		
        		
        		// A down starts one 500 ms timer per press; pressPending ignores repeated downs
        		// while held. If the timer fires while still held, it is a long press, and the
        		// matching up is swallowed.
        		if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
        			if(action == KeyEvent.ACTION_DOWN) {
        				Logger2.debug("@ AudioService","Press - down");
        				if(pressStartTime == -1) {
        					pressStartTime = System.currentTimeMillis();
        					Logger2.debug("MEDIA", "Time count start");
        				}
        				if(!pressPending) {
        					pressPending = true;
        					longPressFired = false;
        					handler.postDelayed(clickRunnable, 500);
        				}
        			} else {
        				pressStartTime = -1;
        				if(pressPending) {
        					pressPending = false;
        					if(longPressFired) {
        						longPressFired = false;
        						return START_STICKY;
        					}
        				}
        				// short click through
        				
        				if(PrefsUtils.isHeadsetRedefineEnabled(this)) {
        					clickCount++;
    					handler.removeCallbacks(clickRunnable);
    					handler.postDelayed(clickRunnable, 500);
    					Logger2.debug("Player","Media - HEADSETHOOK, click no: "+clickCount);
    				} else {
        				// Without redefinition the click acts at once; the timer posted on down
        				// then finds clickCount 0 and only resets.
        				if(playerControl.isPlaying()) {
    						playerControl.refreshNotifications();
    					} else {
    						playerControl.play();
    					}
        				Logger2.debug("Player","Media - HEADSETHOOK, no custom.");
        			}
        			}
        		}
        	}
        	
        	// Checked separately from key events, so an intent may carry both.
        	if(intent.getBooleanExtra("AudioNoisy", false)) {
        		Logger2.debug("Player","Received audio noisy!");
		        playerControl.refreshNotifications();
        	}
        }
     // We want this service to continue running until it is explicitly
     // stopped, so return sticky.
     return START_STICKY;
    }
        
    /**
     * Shared by onStartCommand and clickRunnable; handler posts to the looper of the thread that
     * creates the service.
     */
    private boolean pressPending = false;
    private long pressStartTime = -1;
    private boolean longPressFired = false;
    private Handler handler = new Handler();
    private Runnable clickRunnable = new Runnable() {
    	@Override
    	public void run() {
    		Logger2.debug("Player","Clicks = "+clickCount);
    			// Still pressed after 500 ms means a long press; longPressFired lets the up event
    			// skip click counting.
    			if(pressPending) {
        			Logger2.debug("Player","MEDIA: Long click!");
        			ButtonFunc func = PrefsUtils.getButtonFunc(AudioService.this, ButtonClick.LONG);
    				longPressFired = true;
    				if(func == ButtonFunc.NEXT) {
    					playerControl.next();
    				} else if(func == ButtonFunc.PREV) {
    					playerControl.previous();
    				}    				
        		} else if(clickCount == 1) {
        			Logger2.debug("Player","MEDIA: Single click!");
        			if(playerControl.isPlaying()) {
        				playerControl.refreshNotifications();
        			} else {
        				playerControl.play();
        			}
        		} else if(clickCount == 2) {
    				Logger2.debug("Player", "MEDIA: Double click!!");
    				ButtonFunc func = PrefsUtils.getButtonFunc(AudioService.this, ButtonClick.DOUBLE);
    				if(func == ButtonFunc.NEXT) {
    					playerControl.next();
    				} else if(func == ButtonFunc.PREV) {
    					playerControl.previous();
    				} 
    			} else if(clickCount >= 3) {
    				Logger2.debug("Player", "MEDIA: Triple click!!!");
    				ButtonFunc func = PrefsUtils.getButtonFunc(AudioService.this, ButtonClick.TRIPLE);
    				if(func == ButtonFunc.NEXT) {
    					playerControl.next();
    				} else if(func == ButtonFunc.PREV) {
    					playerControl.previous();
    				} 
    			}
    		// Reset after every run, including a long press.
    		clickCount = 0;
    	}
    };
 	

}
