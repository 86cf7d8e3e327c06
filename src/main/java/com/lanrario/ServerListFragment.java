package com.lanrario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenix.simpleupnpplayer.browser.ServerView;

/**
 * The media servers found on the network, on their own page; a tap goes to the activity.
 */
public class ServerListFragment extends UpnpCallbackFragment {

	private ServerView serverView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		serverView = new ServerView(getActivity());
		serverView.setBackgroundColor(0xFFFFFFFF);
		if (getActivity() instanceof ServerView.SelectionListener) {
			serverView.setSelectionListener((ServerView.SelectionListener) getActivity());
		}
		if (callback.provideDispatcher() != null) {
			callback.provideDispatcher().getListeners().addDevicesListener(serverView);
		}
		return serverView;
	}

	@Override
	public void onDestroyView() {
		if (serverView != null && callback.provideDispatcher() != null) {
			callback.provideDispatcher().getListeners().removeDevicesListener(serverView);
		}
		serverView = null;
		super.onDestroyView();
	}
}
