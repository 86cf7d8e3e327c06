/*
 * Extends the now-playing screen with a spinner that lists playback renderers and switches the
 * active one, and colors the shuffle and repeat labels by mode. The renderer list arrives through
 * renderersListener into RendererAdapter.setRenderers, and manager-side selection changes come
 * through rendererChangeListener, which posts initializeSpinner on handler3; both listeners are
 * registered in onResume. The shared spinnerReady flag is cleared at each lifecycle step and
 * before each rebind, so the first onItemSelected after a reset is treated as programmatic and
 * only later ones call selectDevice. The adapter appends one extra row, a refresh button that asks
 * the manager to refresh and shows a waiting state for 7 seconds.
 */
package com.lanrario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belmenix.common.AutoImageView;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.service.ServiceUpnp;
import com.belmenix.upnpcomp.player.FragmentNowPlaying;
import com.belmenix.upnpsample.prefs.ActivityPreferencesMain;

import java.util.LinkedList;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * A sliding Now Playing view which provide animation to change renderer
 */
public class SimpleNowPlayingFragment extends FragmentNowPlaying {

	/** Current fragment view */
	View rootView;

	/** Adapter use with renderer spinner */
	RendererAdapter rendererAdapter;

	/** Handler used to post spinner initialization and animations */
	private Handler handler3 = new Handler();

	/** Change renderer spinner */
	private Spinner deviceSpinner;

	/** Shuffle label */
	private TextView shuffleText;

	/** Repeat label */
	private TextView repeatText;

	/** True if renderer spinner is ready */
	private boolean spinnerReady = false;

	/** Gives the host's manager through BaseFragment.getUpnpManager() */
	private final BaseFragment activityCallback = this;

	/**
	 * The layout id is set here, and the fragment lifecycle runs onCreate before onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("n7.FrgmentSimpleNowPlaying", "on create");
		spinnerReady = false;
		super.onCreate(savedInstanceState);
		setLayoutId(R.layout.sliding_simple_nowplaying_layout);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cleared after super.onStart so that no earlier callback leaves the spinner marked as
		// user-ready.
		spinnerReady = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		spinnerReady = false;
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.deviceSpinner = (Spinner) this.rootView.findViewById(R.id.deviceSelector);
		// A fresh adapter with a null list reports 0 rows, so the spinner is empty until
		// initializeSpinner swaps in rendererAdapter.
		this.deviceSpinner.setAdapter(new RendererAdapter());

		/** Option button */
		ImageButton optionButton = (ImageButton) rootView.findViewById(R.id.option);
		// The layout may lack the option button, so a missing one is skipped.
		if (optionButton != null) {
			optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityPreferencesMain.class);
					startActivity(intent);
				}
			});
		}
		
		// Prepare spinner
		activityCallback.getUpnpManager().runWhenReady(new UpnpManager.ConnectionCallback() {
			@Override
			public void onReady() {
				// With no current renderer the spinner is hidden; otherwise its setup is posted so
				// it runs after this callback returns.
				if (activityCallback.getUpnpManager().getListeners().getCurrentDevice() == null) {
					deviceSpinner.setVisibility(View.INVISIBLE);
				} else {
					postInitializeSpinner();
				}
			}
		});
		
		shuffleText = (TextView) this.rootView.findViewById(R.id.shuffle_text);
		repeatText = (TextView) this.rootView.findViewById(R.id.repeat_text);
		return rootView;
	}

	/** Refresh spinner */
	public void postInitializeSpinner() {
		// The Handler was built with no Looper argument, so this runnable runs later on the looper
		// of the thread that constructed the fragment, not inside the caller.
		handler3.post(new Runnable() {
			@Override
			public void run() {
				initializeSpinner();
			}
		});
	}

	/** Refresh spinner */
	public void initializeSpinner() {
		Log.d("n7.FrgmentSimpleNowPlaying", "initializeSpinner");
		// Setting the adapter and selection below fires onItemSelected, and this reset makes that
		// first callback count as programmatic.
		spinnerReady = false;
		if (deviceSpinner != null || rootView != null) {

			if (deviceSpinner == null) {
				deviceSpinner = (Spinner) rootView.findViewById(R.id.deviceSelector);
			} 

			// Normally reuses the adapter made in onAttach, keeping its renderer list across view
			// rebuilds.
			if (rendererAdapter == null) {
				rendererAdapter = new RendererAdapter(null, false);
			} 
			deviceSpinner.setAdapter(rendererAdapter);
			deviceSpinner.setVisibility(View.VISIBLE);
			if (deviceSpinner != null) {
				// getSelectedPosition gives -1 when the current renderer is not in the list, and
				// only a real row is selected.
				if (rendererAdapter.getSelectedPosition() >= 0) {
					deviceSpinner.setSelection(rendererAdapter.getSelectedPosition());
				}
	
				deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The first callback after a reset is swallowed and arms the flag; for
						// example initializeSpinner selects row 2, the spinner reports 2 and it is
						// ignored, then a user pick of row 0 goes on to selectDevice.
						if (spinnerReady == false) {
							Log.d("n7.FrgmentSimpleNowPlaying", "Spinner is not clicked");
							spinnerReady = true;
						} else {
							Log.d("n7.FrgmentSimpleNowPlaying", "Selected " + position);
							// The refresh row has index renderers.size(), for which getRenderer
							// returns null, so choosing it changes nothing here.
							DeviceInfo device = rendererAdapter.getRenderer(position);
							// Selections are dropped while the manager is not connected, so the spinner can
							// show a row that was not applied.
							if (device != null && activityCallback != null && activityCallback.getUpnpManager() != null
									&& activityCallback.getUpnpManager().isConnected()) {
								DeviceInfo renderer = activityCallback.getUpnpManager().getListeners().getCurrentDevice();
								// Re-selecting the renderer that is already current is skipped.
								if (renderer == null || !renderer.equals(device)) {
									// rendererChangeListener is detached while selectDevice runs,
									// so any notification delivered during that call does not
									// reach it.
									activityCallback.getUpnpManager().getListeners().removeDeviceSelectionListener(rendererChangeListener);
									activityCallback.getUpnpManager().getListeners().selectDevice(device, false);
									activityCallback.getUpnpManager().getListeners().addDeviceSelectionListener(rendererChangeListener);
								}

							}
						}

					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
			}
		}
	}

	/** Create fragment instance */
	public static Fragment newInstance() {
		return new SimpleNowPlayingFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	
		// Created at most once; the field outlives detach, so a reattached fragment keeps the old
		// list.
		if (rendererAdapter == null) {
			rendererAdapter = new RendererAdapter(null, false);
		}
	}

	@Override
	public void onDetach() {
		spinnerReady = false;
		super.onDetach();
	}

	/** Renderer list listener */
	ServiceUpnp.RendererListListener renderersListener = new ServiceUpnp.RendererListListener() {
		@Override
		public void onRendererListChanged(LinkedList<DeviceInfo> renderers) {
			// The list can arrive before onAttach has made an adapter, so one is created on
			// demand.
			if (rendererAdapter == null) {
				rendererAdapter = new RendererAdapter(null, false);
			}
			// setRenderers applies the list only when isUiReady() returns true; otherwise this
			// update is dropped.
			rendererAdapter.setRenderers(renderers);

			if (activityCallback == null) {
				Log.d("n7.FrgmentSimpleNowPlaying", "Callback to activity is null");
			} else if (activityCallback != null && activityCallback.getUpnpManager() != null
					&& activityCallback.getUpnpManager().getListeners().getCurrentDevice() != null) {
				Log.d("n7.FrgmentSimpleNowPlaying", "List changed: " + renderers.size() + "elements");
				if(deviceSpinner == null && deviceSpinner.getAdapter()==null){
					return;
				}
				// Re-applies the current renderer's row, since its index can shift when the list
				// changes.
				deviceSpinner.setSelection(rendererAdapter.getSelectedPosition());
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		spinnerReady = false;
		// Both listeners are added on each resume.
		activityCallback.getUpnpManager().getListeners().addRendererListListener(renderersListener);
		activityCallback.getUpnpManager().getListeners().addDeviceSelectionListener(rendererChangeListener);
	}

	/** Renderer changed listener */
	UpnpManager.DeviceSelectionListener rendererChangeListener = new UpnpManager.DeviceSelectionListener() {
		@Override
		public void onDeviceSelected(UpnpManager manager, DeviceInfo device) {
			// The flag is set at once, while the posted initializeSpinner clears it again before
			// rebinding, so its own selection callback is still swallowed.
			postInitializeSpinner();
			spinnerReady = true;
			Log.d("n7.FrgmentSimpleNowPlaying", "Renderer changed");
		}

	};

	

	/** Adapter extension of the base adapter */
	public class RendererAdapter extends BaseAdapter implements SpinnerAdapter {

		/** Renderer list */
		LinkedList<DeviceInfo> renderers;

		/** Is button mode */
		boolean buttonMode;

		/** Selected renderer */
		DeviceInfo selectedRenderer;

		/** Used to know if it is during refresh */
		private boolean refreshing=false;

		/**
		 * Returns the DeviceInfo, or null for the refresh row or a bad position.
		 */
		@Override
		public Object getItem(int position) {
			return getRenderer(position);
		}

		/**
		 * Leaves renderers null, so getCount is 0 and not even the refresh row shows.
		 */
		public RendererAdapter() {
		}

		public RendererAdapter(LinkedList<DeviceInfo> renderers, boolean buttonMode2) {
			super();
			this.buttonMode = buttonMode2;
			this.renderers = renderers;
		}

		@Override
		public int getCount() {
			// One row per renderer plus the refresh row: 3 renderers give 4 rows, with index 3 as
			// refresh.
			return renderers == null ? 0 : renderers.size()+1;
		}

		/** Get renderer */
		public DeviceInfo getRenderer(int position) {
			// Positions at or past the list size return null; a null list or negative index throws
			// inside the try and also yields null.
			DeviceInfo res = null;
			try {
				if(position >= renderers.size()){
					return res;
				}
				res = renderers.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				res = null;
			}
			return res;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds the closed spinner view; the open list rows come from getDropDownView.
			DeviceInfo renderer = getRenderer(position);

			// Button mode shows a fixed "Change" label inflated once and ignores the renderer.
			if (buttonMode) {
				if (convertView == null) {
					TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_button, null);
					textView.setText("Change");
					convertView = textView;
				}
			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.renderer_chooser, null);

					ViewHolder holder = new ViewHolder();
					holder.label = (TextView) convertView.findViewById(R.id.renderer_item);
					convertView.setTag(holder);
				}
				// For the refresh row the renderer is null, so the label falls back to
				// selectedRenderer captured in setRenderers.
				if(renderer!=null){
					ViewHolder holder = (ViewHolder) convertView.getTag();
					DeviceInfo rendererDevice = renderers.get(position);
					// The local device is labeled with the my_device string instead of
					// manufacturer and model.
					if (rendererDevice.getTag().equals(activityCallback.getUpnpManager().getLocalDevice())) {
						holder.label.setText(getResources().getString(R.string.my_device));
					} else {
						holder.label.setText(rendererDevice.getManufacturer() + " " + rendererDevice.getModelName());
					}
				} else if(selectedRenderer!=null){
					ViewHolder holder = (ViewHolder) convertView.getTag();
					holder.label.setText(selectedRenderer.getManufacturer() + " " + selectedRenderer.getModelName());
				}
			}

			return convertView;
		}

		/** Set render as refreshing */
		private void setRefreshing(boolean val){
			// Only a false-to-true change schedules the 7000 ms reset, so a second tap at 3 s adds
			// no timer and the waiting state still clears at 7 s.
			if(!refreshing && val){
				handler3.postDelayed(new Runnable() {
					@Override
					public void run() {
						setRefreshing(false);
						notifyDataSetChanged();
					}
				}, 7000);
			}
			refreshing = val;
			notifyDataSetChanged();
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			DeviceInfo renderer;
			// The last row is the refresh button and has no renderer.
			if(position>=getCount()-1){
				renderer = null;
			} else {
				renderer = getRenderer(position);
			}
			// The tag tells row kinds apart: device rows carry a ViewHolder and the refresh row
			// has none, so a recycled view of the wrong kind is inflated again.
			if (position <getCount()-1 && (convertView==null || convertView.getTag()==null)) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.renderer_device_item, null);

				ViewHolder holder = new ViewHolder();
				holder.icon = (AutoImageView) convertView.findViewById(R.id.device_ico);
				holder.label = (TextView) convertView.findViewById(R.id.device_text);
				convertView.setTag(holder);
			}
			// If it is last (refresh button)
			else if(position ==getCount()-1 && (convertView==null || convertView.getTag()!=null)){
				// inflate the button layout
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.refresh_device_item, null);
				// set listener
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Starts a manager refresh and switches this row to its waiting text and
						// progress bar.
						activityCallback.getUpnpManager().refresh();
						setRefreshing(true);
					}
				});
			}
			// The refresh row returns here and never reaches the renderer code below.
			if(position ==getCount()-1){
				// Change refreshing state icon
				TextView refreshText = (TextView) convertView.findViewById(R.id.refresh_text);
				ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
				if(refreshing){
					refreshText.setText(getString(R.string.wait_dots));
					pb.setVisibility(View.VISIBLE);
				} 
				else {
					refreshText.setText(getString(R.string.refresh));
					pb.setVisibility(View.GONE);
				}
				return convertView;
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (renderer.getTag().equals(activityCallback.getUpnpManager().getLocalDevice())) {
				holder.label.setText(getResources().getString(R.string.my_device));
			} else {
				holder.label.setText(renderer.getManufacturer()+ " " + renderer.getModelName());
			}
			// Remote UPnP devices load their icon from a URL; Chromecast, AirPlay and other
			// renderers get a fixed drawable.
			if (renderer.getTag() instanceof RemoteDevice) {
				String iconUri = UpnpUtilities.getDeviceIconUrl((RemoteDevice) renderer.getTag());
				holder.icon.setImageUrl(iconUri);
			} else if (renderer instanceof ChromecastRoute) {
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.mr_ic_media_route_off_holo_dark));
			} else if (renderer instanceof AirPlayDevice) {
				holder.icon.setImageUrl("");
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_airplay));
			} else {
				holder.icon.setImageUrl("");
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_upnp));
			}

			// The current renderer's row is highlighted, its icon becomes a play icon and its
			// three equalizer bars start staggered: test1 at once, test3 after 200 ms, test2 after
			// 250 ms.
			DeviceInfo renderer2 = activityCallback.getUpnpManager().getListeners().getCurrentDevice();
			if (renderer2!=null && renderer2.equals(renderer)) {
				convertView.setBackgroundColor(getResources().getColor(R.color.aquamarine));
				holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_64_light));
				convertView.findViewById(R.id.test_eq).setVisibility(View.VISIBLE);
				Animation eq1Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.eq_anim2);
				convertView.findViewById(R.id.test1).startAnimation(eq1Anim);
				// Final copy so the delayed runnables can reach the row.
				final View itemView = convertView;
				handler3.postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation eq2Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.eq_anim);
						itemView.findViewById(R.id.test2).startAnimation(eq2Anim);
					}
				}, 250);
				handler3.postDelayed(new Runnable() {
					@Override
					public void run() {
						Animation eq3Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.eq_anim1);
						itemView.findViewById(R.id.test3).startAnimation(eq3Anim);
					}
				}, 200);
			} else {
				// Recycled rows may still show the highlight, so other rows reset background and
				// hide the equalizer.
				convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
				convertView.findViewById(R.id.test_eq).setVisibility(View.GONE);
			}
			return convertView;
		}

		public void setRenderers(LinkedList<DeviceInfo> renderers) {
			if (activityCallback != null && isUiReady()) {
				// The current device is captured with the list, giving getView a label to show on
				// the refresh row.
				this.renderers = renderers;
				this.selectedRenderer = activityCallback.getUpnpManager().getListeners().getCurrentDevice();
				this.notifyDataSetChanged();
			}
		}

		/** Get selected position */
		public int getSelectedPosition() {
			// Linear scan that stops at the first match; -1 when there is no manager, no current
			// device or no match, and the refresh row compares against null.
			int selection = -1;
			if (activityCallback != null && activityCallback.getUpnpManager() != null) {
				for (int i = 0; i < this.getCount() && selection == -1; i++) {
					if(activityCallback.getUpnpManager().getListeners().getCurrentDevice()!=null
							&& activityCallback.getUpnpManager().getListeners().getCurrentDevice().equals(getRenderer(i))) {
						selection = i;
					}
				}
			} 
			return selection;
		}

		/** Renderer list item view */
		public class ViewHolder {
			AutoImageView icon;
			TextView label;
		}
	}

	@Override
	public void setRepeatMode(int repeatMode) {
		// Label views exist only after onCreateView; mode 0 is gray and any other value
		// aquamarine, then the base class handles the mode.
		if(repeatText!=null){
			if (repeatMode == 0) {
				repeatText.setTextColor(getResources().getColor(R.color.medium_light_gray));
			} else {
				repeatText.setTextColor(getResources().getColor(R.color.aquamarine));
			}
		}
		super.setRepeatMode(repeatMode);
	}

	@Override
	public void setShuffleMode(int shuffleMode) {
		if(shuffleText!=null){
			// Only mode 1 is highlighted; every other value is gray.
			if (shuffleMode == 1) {
				shuffleText.setTextColor(getResources().getColor(R.color.aquamarine));
			} else {
				shuffleText.setTextColor(getResources().getColor(R.color.medium_light_gray));
			}
		}
		super.setShuffleMode(shuffleMode);
	}

	@Override
	public int updateShuffleButton() {
		// Uses the mode the base class returns so the label color matches it.
		int shuffleMode = super.updateShuffleButton();
		if (shuffleText != null) {
			if (shuffleMode == 1) {
				shuffleText.setTextColor(getResources().getColor(R.color.aquamarine));
			} else {
				shuffleText.setTextColor(getResources().getColor(R.color.medium_light_gray));
			}
		}
		return shuffleMode;
	}


}
