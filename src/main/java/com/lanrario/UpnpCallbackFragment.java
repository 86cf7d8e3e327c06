package com.lanrario;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.belmenix.upnpcomp.player.FragmentNowPlaying;

/**
 * A fragment whose activity hands out the UpnpManager.
 */
public class UpnpCallbackFragment extends Fragment {
	protected UpnpCallback callback;

	public interface UpnpCallback {
		public UpnpManager provideDispatcher();

		public void onNowPlayingAttached(FragmentNowPlaying instance);

		public void onNowPlayingDetached(FragmentNowPlaying instance);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (UpnpCallback) activity;
	}
}
