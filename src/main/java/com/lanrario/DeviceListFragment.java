/*
 * Shows the renderer devices known to the host's UpnpManager as a grid inside a dialog fragment
 * and reports the one the user taps. The hosting activity must implement DeviceListCallback:
 * onAttach casts it and registers deviceListener, and onDetach removes that listener again, so
 * list updates arrive only while the fragment is attached. Each renderer list change replaces the
 * adapter's list and redraws the grid. The listener can create the adapter before onCreateView
 * runs, and onCreateView then reuses it. The refresh button asks the host to rescan and shows the
 * progress bar for ten seconds.
 */
package com.lanrario;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.simpleplayer.NewDeviceItemView;
import com.belmenix.upnp.service.ServiceUpnp;

import java.util.LinkedList;

public class DeviceListFragment extends DialogFragment {
	private GridView gridView;
	private ProgressBar progressBar;
	private DeviceListCallback callback;
	private int listPadding;

	/**
	 * Contract for the host activity; getUpnpHost supplies the manager whose listener registry and
	 * refresh this fragment calls.
	 */
	public interface DeviceListCallback {
		public UpnpManager getUpnpHost();

		public void onDeviceSelected(DeviceInfo deviceInfo);

		public void onDeviceDeselected(DeviceInfo deviceInfo);

		public void onDeviceStatus(String message, BillingClient.OnPurchaseFinishedListener listener);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; showProgressFor posts its
	 * delayed hide here.
	 */
	Handler handler = new Handler();
	private ServiceUpnp.RendererListListener deviceListener = new ServiceUpnp.RendererListListener() {
		@Override
		public void onRendererListChanged(LinkedList<DeviceInfo> renderers) {
			// Can run before onCreateView, so the adapter is made here when missing and attached
			// to the grid later. The list reference is stored as given.
			if (adapter == null)
				adapter = new DeviceAdapter();
			adapter.devices = renderers;
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof DeviceListCallback)) {
			throw new ClassCastException(activity.toString()
					+ " must implement PlayerFragmentCallback");
		}
		callback = (DeviceListCallback) activity;
		callback.getUpnpHost().getListeners().addRendererListListener(deviceListener);
	}

	@Override
	public void onDetach() {
		// Matches the registration in onAttach, so the manager stops calling into a detached
		// fragment.
		callback.getUpnpHost().getListeners().removeRendererListListener(deviceListener);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_simple_device_list, null);
		((Button) v.findViewById(R.id.refresh))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.getUpnpHost().refresh();
						// 1000 * 10 ms is 10,000 ms, so the bar stays visible for ten seconds
						// after each tap.
						showProgressFor(1000 * 10);
					}
				});

		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		progressBar.setVisibility(View.INVISIBLE);
		gridView = (GridView) v.findViewById(R.id.grid_view);
		listPadding = getResources().getDimensionPixelSize(
				R.dimen.standard_padding_size);
		if (adapter != null) {
			gridView.setAdapter(adapter);
		} else {
			adapter = new DeviceAdapter();
			gridView.setAdapter(adapter);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// getItemAtPosition returns the adapter's getItem, which is a DeviceInfo, so the
				// check passes for every device cell.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof DeviceInfo) {
					DeviceInfo d = (DeviceInfo) item;
					// The manager is told of the selection first, then the host callback.
					callback.getUpnpHost().getListeners().selectDevice(d, false);
					callback.onDeviceSelected(d);
				}
			}
		});
		return v;
	}

	/**
	 * Shows the bar and hides it after time milliseconds. Each call posts its own hide, so an
	 * earlier post can hide the bar before a later call's time is up.
	 */
	public void showProgressFor(long time) {
		progressBar.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The post may fire after the fragment is detached, when there is no activity;
				// then nothing is touched.
				if (getActivity() == null)
					return;
				if (progressBar == null)
					return;

				progressBar.setVisibility(View.INVISIBLE);
			}
		}, time);
	}

	private DeviceAdapter adapter;

	public class DeviceAdapter extends BaseAdapter {

		/**
		 * Positions below this count get their own view type and top padding.
		 */
		int headerCount = 2;
		LinkedList<DeviceInfo> devices = new LinkedList<DeviceInfo>();

		@Override
		public Object getItem(int position) {
			return getDeviceAt(position);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		public DeviceInfo getDeviceAt(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public int getItemViewType(int position) {
			// Gives 1 for positions below headerCount and 0 otherwise; for example, position 1
			// gives 1 and position 2 gives 0. Because getViewTypeCount returns 2, the grid
			// recycles views only within a type, so a padded view is reused only for another
			// header position.
			return position < headerCount ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A new view is padded once when it is created; a recycled one is only rebound to its
			// device and keeps whatever padding it already has.
			if (v == null) {
				v = new NewDeviceItemView(getActivity(), getDeviceAt(position));
				if (position < headerCount)
					v.setPadding(0, listPadding, 0, 0);
			} else {
				((NewDeviceItemView) v).bindDevice(getDeviceAt(position));
			}
			return v;
		}
	}
}
