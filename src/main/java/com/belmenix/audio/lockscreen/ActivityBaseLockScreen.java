/*
 * Base for a fragment-based lock screen that shows only while the keyguard is locked and otherwise
 * closes at once. A subclass supplies the receiver class whose static enableSystemLockScreen
 * method is called by reflection, and places its content in the fragment frame through
 * showFragment. The glow pad's camera target leaves the lock screen, either dismissing the
 * keyguard or re-enabling the system lock screen, depending on a preference. The back key is
 * swallowed, and a ringing or off-hook call closes the screen on resume.
 */
package com.belmenix.audio.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fima.glowpadview.GlowPadView;
import com.lanrario.DebugLog;
import com.lanrario.LogSender;
import com.lanrario.ResourceIds.DrawableIds;
import com.lanrario.ResourceIds.LayoutIds;
import com.lanrario.ResourceIds.ViewIds;

import java.lang.reflect.InvocationTargetException;

public abstract class ActivityBaseLockScreen extends FragmentActivity {
	private GlowPadView glowPadView;
	
	/**
	 * True between onSaveInstanceState and the next onCreate or onResume. showFragment does not
	 * check it, but commit() after the state is saved throws IllegalStateException, so callers can
	 * test this flag first.
	 */
	protected boolean stateSaved = false;
	private RelativeLayout fragmentFrame;

	private Time time;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		stateSaved = false;
		
		// Registered before the keyguard check, so even an instance that finishes at once is
		// cleared again in onDestroy.
		LogSender.getInstance().setCurrentActivity(this);
		
		
		this.time = new Time();
		DebugLog.logDebug("ActivityLockScreen", "Starting creating...");
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode()) 
		{
						// The flag is added before the layout is set so the window can appear over
						// the keyguard.
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
						try {
							setContentView(LayoutIds.activity_base_lockscreen);
						} catch (Exception e) {
							e.printStackTrace();
							finish();
							return;
						}
						fragmentFrame = (RelativeLayout) findViewById(ViewIds.fragment_frame);
						
						
						glowPadView = (GlowPadView) findViewById(ViewIds.glow_pad_view);
				
						glowPadView.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
									@Override
									public void onTrigger(View v, int target) {
										int resourceId = glowPadView.getResourceIdForTarget(target);
										if (resourceId == DrawableIds.ic_item_camera) {
											SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
											boolean unlockToHomeScreen = sp.getBoolean("pref_lockscreen_unlock_to_homescreen", true);
											// When unlock to home screen is off (it defaults to
											// on), the receiver's static no-argument
											// enableSystemLockScreen is invoked by reflection. The
											// null parameter array selects the no-argument method,
											// and invoke(null) makes a static call. Reflection
											// errors are only printed, and the activity still
											// finishes.
											if (!unlockToHomeScreen) {
												try {
													ActivityBaseLockScreen.this.getReceiverClass().getDeclaredMethod("enableSystemLockScreen", (Class<?>[]) null).invoke(null);
												} catch (NoSuchMethodException e) {
													e.printStackTrace();
												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (IllegalAccessException e) {
													e.printStackTrace();
												} catch (InvocationTargetException e) {
													e.printStackTrace();
												}
											} else {
												getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
											}
											DebugLog.logDebug("ActivityLockScreen", "isTaskRoot: " + isTaskRoot());
											// finish() is posted with a 1 ms delay, so it runs
											// after this trigger callback returns.
											new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
												@Override
												public void run() {
													finish();
												}
												
											},1);
										}
									}
				
									@Override
									public void onReleased(View v, int handle) {
									}
				
									@Override
									public void onGrabbedStateChange(View v, int handle) {
									}
				
									@Override
									public void onGrabbed(View v, int handle) {
									}
				
									@Override
									public void onFinishFinalAnimation() {
									}
				
								});
								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
								boolean hideNotificationBar = sp.getBoolean(
										"pref_lockscreen_hide_notification_bar", true);
								// The preference defaults to true, so the status bar is hidden
								// unless the user turns this off.
								if (hideNotificationBar) {
									getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
								}
								this.updateTime();
		} else {
			finish();
		}
	}

	private void updateTime()
	{
		this.time.setToNow();
		boolean is24Hour = DateFormat.is24HourFormat(this);
	}

	@Override
	public void onDestroy() {	      
		Window w = getWindow();
		if (w != null) {
			w.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		DebugLog.logDebug("ActivityLockScreen", "Destroyed");

		LogSender.getInstance().clearCurrentActivity();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and onBackPressed only logs, so the back key never leaves the lock
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.stateSaved = true;
	}

	@Override
	public void onBackPressed() {
		DebugLog.logDebug("ActivityLockScreen", "onBackPressed");
	}


	/**
	 * The returned class must itself declare a static no-argument enableSystemLockScreen, because
	 * getDeclaredMethod does not search superclasses.
	 */
	public abstract Class<? extends LockScreenReciever> getReceiverClass();
	
	
	public void showFragment(Fragment fragment)
	{
		FragmentManager fm = getSupportFragmentManager();
		// Replaces whatever fragment the frame currently holds.
		fm.beginTransaction().replace(ViewIds.fragment_frame, fragment).commit();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		this.stateSaved = false;
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Ringing and off-hook both count as a call, and the lock screen closes so it does not
		// cover the call.
		if (telephoneManager != null && ((telephoneManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) || (telephoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)))
		{
			DebugLog.logDebug("LOCK SCREEN", "closing lockscreen activity due to call active");
			finish();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}
}
