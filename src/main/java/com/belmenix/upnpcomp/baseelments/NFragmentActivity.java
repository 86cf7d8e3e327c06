/*
 * Tracks whether instance state has been saved, so a subclass can avoid fragment commits after
 * that point, and rebuilds the view on the first resume after a save. onSaveInstanceState sets
 * both flags. onResume clears them, calls recreateView if a save happened, and runs and clears
 * pendingAction if it is set, all before delegating to the superclass. recreateView is empty here,
 * so a subclass supplies the rebuild.
 */
package com.belmenix.upnpcomp.baseelments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class NFragmentActivity extends FragmentActivity {

	protected boolean stateSaved = false;
	private boolean needsRecreate = false;
	
	@Override
	public void onResume() {

		Log.d("n7.NFragment", "on resume");
				
		if(needsRecreate){
			Log.d("n7.NFragment", "Recreate view");
			needsRecreate = false;
			stateSaved = false;
			recreateView();

		}
		else{
			Log.d("n7.NFragment", "Recreate no need recreation");
		}
		
		if(pendingAction != null){
			Runnable pa = pendingAction;
			// Cleared before running, so each assigned action runs at most once.
			pendingAction = null;
			
			pa.run();
		}
		
		stateSaved = false;
		
		super.onResume();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.d("n7.NFragment", "onCreate");
		stateSaved = false;
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		Log.d("n7.NFragment", "onSaveInstanceState");
		stateSaved = true;
		needsRecreate = true;
		
		super.onSaveInstanceState(outState);

	}
	
	
	public void recreateView(){
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		recreateView();
		super.onConfigurationChanged(newConfig);
	}
	
	
	//======================= pending actions ===============
	
	public boolean canCommit(){
		// False from onSaveInstanceState until the next onCreate or onResume.
		return !stateSaved;
	}
	
	private Runnable pendingAction;
}
