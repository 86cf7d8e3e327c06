package com.lanrario;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the player fragments: the host's UpnpManager, whether the state was saved and whether the
 * view is up.
 */
public abstract class BaseFragment extends Fragment {

	protected boolean savedState = false;

	public UpnpManager getUpnpManager() {
		if (!(getActivity() instanceof PlayerCallbacks))
			return null;
		return ((PlayerCallbacks) getActivity()).getUpnpHost();
	}

	public boolean isUiReady() {
		return isAdded() && getView() != null;
	}

	/**
	 * The panel holding this fragment is open while the fragment is not hidden.
	 */
	public boolean isPanelExpanded() {
		return !isHidden();
	}

	public void reset() {
	}

	@Override
	public void onStart() {
		savedState = false;
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		savedState = true;
		super.onSaveInstanceState(outState);
	}
}
