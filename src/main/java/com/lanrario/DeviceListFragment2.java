/*
 * A picker for renderer devices, shown as a dialog or used as an embedded fragment. The host
 * activity, reached through DeviceListCallback, supplies a UPnP host whose listener list pushes
 * device lists into DeviceAdapter once the adapter is registered in onResume. Outside API mode the
 * device that is already current is kept out of the list rows and offered through its own section
 * instead. Every pick or cancel is reported back through the callback, and a picked device also
 * closes the dialog. A Handler-driven timer shows the progress bar and moves the empty-list text
 * from the waiting message to a not-found message.
 */
package com.lanrario;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmenix.common.AutoImageView;
import com.belmenix.simpleupnpplayer.R;
import com.belmenix.simpleupnpplayer.simpleplayer.ActivitySimplePlayer;
import com.belmenix.simpleupnpplayer.simpleplayer.api.ActivityDeviceChooser;
import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.service.ServiceUpnp;
import com.lanrario.DeviceListFragment.DeviceListCallback;

import java.util.LinkedList;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * The host activity must implement DeviceListCallback, because most actions here call back into
 * it.
 */
public class DeviceListFragment2 extends DialogFragment  {
    private static final String TAG = "n7.FragmentSimpleDeviceList";
    private static final String ARG_PLAYER_ENABLED = "arg_pl_enable";
    private static final String ARG_API = "arg_api";
    /**
     * These Bundle keys are written only by the three factory methods at the end and are read in
     * onCreateView.
     */
    private static final String ARG_CUSTOM_TITLE = "arg_custom_title";

    private ListView deviceList;

    private DeviceAdapter adapter;
    /**
     * Set in onAttach, or filled in later by getCallback if it is still null.
     */
    private DeviceListCallback callback;
    private View rootView;
    /**
     * Waiting shows the waiting text. Normal picks a not-found message that depends on whether a
     * current device exists.
     */
    enum DisplayState { Normal, Waiting }
    /**
     * Holds at most one pending progress timeout at a time, because showProgressFor clears it
     * before posting a new one.
     */
    private Handler handler = new Handler();
    private TextView emptyText;
    /**
     * Comes from ARG_API in onCreateView. It turns off hiding the current device and turns on
     * filtering out local UPnP devices.
     */
    private boolean apiMode;
    private ProgressBar progressBar;

    /**
     * The host's current device, read in onCreateView. Outside API mode it is hidden from the list
     * rows.
     */
    private DeviceInfo selectedDevice;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails the attach at once if the activity cannot receive callbacks, rather than failing
        // later on a click.
        if (!(activity instanceof DeviceListCallback)) {
            throw new ClassCastException(activity.toString() + " must implement PlayerFragmentCallback");
        }

        callback = (DeviceListCallback) activity;
    }


     /** @return null if activity does not support*/
    private DeviceListCallback getCallback(){
        if (callback != null){
            // callback is set with onAttach
            return callback;
        } else if (getActivity() == null) {
            Log.e(TAG, "Activity is null");
            return null;
        } else  {
            if(getActivity() instanceof DeviceListCallback){
                callback = (DeviceListCallback)getActivity();
            } else {
                Log.e(TAG, "must implement PlayerFragmentCallback");
            }
            return callback;

        }
    }

    public class DeviceAdapter extends BaseAdapter implements ServiceUpnp.RendererListListener {
	     /**
	      * Holds the full device list from the host, including the current device, which the
	      * counting and lookup methods skip outside API mode.
	      */
	     LinkedList<DeviceInfo> devices = new LinkedList<DeviceInfo>();

		@Override
		public int getCount() {
            // Outside API mode the current device uses no row. For example, with 4 devices where
            // one is the selected device, there are 3 rows.
            if(apiMode) {
                return devices.size();
            } else {
                if(selectedDevice != null && devices.contains(selectedDevice)) {
                    return devices.size() - 1;
                }
                return devices.size();
            }
        }

        @Override
        public Object getItem(int i) {
            DeviceInfo item = null;
            // Maps a row position to a device by stepping over the selected device. For example,
            // with devices [A, S, B, C] and S selected at index 1, position 0 gives A, position 1
            // gives get(2) = B, and position 2 gives C.
            if(i < devices.size()) {
                item = devices.get(i);
                if(!apiMode && selectedDevice != null && devices.contains(selectedDevice)) {
                    if(i >= devices.indexOf(selectedDevice)) {
                        item = devices.get(i + 1);
                    }
                }
            }

            return item;
        }

        @Override
        public boolean isEmpty() {
            // ListView reads this through setEmptyView to decide whether to show the empty row. A
            // list that holds only the selected device counts as empty outside API mode.
            if(devices.size() == 0) {
                return true;
            }

            if(!apiMode) {
                if (devices.size() == 1 && selectedDevice != null && devices.contains(selectedDevice)) {
                    return true;
                }
            }
            return false;
        }

        @Override
		public long getItemId(int i) {
			// Every row reports id 0, so the click listener finds devices by position.
			return 0;
		}

		@Override
		public View getView(int position, View cached, ViewGroup parent) {
			View item = cached;

            // Rows are recycled. The holder is built once for each newly inflated row and stored
            // in its tag, so later reuse skips the findViewById calls.
            if (cached == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                item=inflater.inflate(R.layout.renderer_device_item_external, null);
                ViewHolder holder = new ViewHolder();
                holder.iconView = (AutoImageView) item.findViewById(R.id.device_ico);
                holder.nameText = (TextView) item.findViewById(R.id.device_text);

                item.setTag(holder);
            }


            DeviceInfo deviceInfo = (DeviceInfo) getItem(position);
            ViewHolder holder = (ViewHolder) item.getTag();
            // The default label is name and manufacturer. The branch below may replace it.
            holder.nameText.setText(deviceInfo.getName() + " " + deviceInfo.getManufacturer());

            // custom icons support for airplay devices
            holder.iconView.setImageUrl("");
            // The icon is reset before the type check so that a recycled row does not keep the
            // previous device's icon.
            holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_upnp));
            // A remote Cling Device loads its icon from a URL, while any other Cling Device is
            // labelled as this device and uses the launcher icon. An AirPlayDevice gets the
            // AirPlay drawable, and anything else gets the media-route drawable.
            if (deviceInfo.getTag() instanceof org.teleal.cling.model.meta.Device){
                org.teleal.cling.model.meta.Device device = (org.teleal.cling.model.meta.Device) deviceInfo.getTag();
                if (device instanceof RemoteDevice){
                    RemoteDevice remoteDevice = (RemoteDevice) device;
                    String deviceIconUrl = UpnpUtilities.getDeviceIconUrl(remoteDevice);
                    holder.iconView.setImageUrl(deviceIconUrl);
                } else {
                    holder.nameText.setText(getResources().getString(R.string.my_device));
                    holder.iconView.setImageUrl("");
                    holder.iconView.setImageDrawable(getResources().getDrawable(com.fima.glowpadview.R.drawable.ic_launcher));
                }
            } else if ( deviceInfo instanceof AirPlayDevice){
                holder.iconView.setImageUrl("");
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_airplay));
            } else {
                holder.iconView.setImageUrl("");
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.mr_ic_media_route_off_holo_dark));
            }

			return item;
		}

        @Override
        public void onRendererListChanged(LinkedList<DeviceInfo> devices) {
            // in API mode local (non-remote) UPnP devices are left out of the list
            if(apiMode ) {
                // Matches are collected first and removed afterwards, because removing from a
                // LinkedList during a for-each loop over it throws
                // ConcurrentModificationException.
                LinkedList<DeviceInfo> wrong = new LinkedList<DeviceInfo>();
                for (DeviceInfo source : devices) {
                    if(source.getTag() instanceof org.teleal.cling.model.meta.Device) {
                        if(!(source.getTag() instanceof RemoteDevice)) {
                            wrong.add(source);
                        }
                    }
                }
                for (DeviceInfo wrongSource : wrong) {
                    devices.remove(wrongSource);
                }
            }
            // Keeps the list object it was given. In API mode that same list has already been
            // filtered in place.
            this.devices = devices;

            // Makes the ListView query getCount, getItem and getView again, and recheck isEmpty
            // for the empty view.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's icon and text views. It is stored as the row view's tag.
     */
    public static class ViewHolder{
        public AutoImageView iconView;
        public TextView nameText;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closing the dialog without a pick is reported as a null selection.
        getCallback().onDeviceSelected(null);
    }


    /**
     * Runs the rating-prompt check first and then counts this use, and only while the fragment is
     * attached.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() != null) {
            RateAppHelper.maybeShowRatePrompt(getActivity());
            RateAppHelper.incrementAppUses(getActivity());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Confirms the device that is already current and reports it again. Tracking runs only when it
     * is non-null. Dismissal happens only when the fragment is shown as a dialog, since getDialog
     * is null when it is embedded.
     */
    private View.OnClickListener selectListener = new View.OnClickListener(){
        @Override
		public void onClick(View view) {

            getCallback().onDeviceSelected(selectedDevice);
            if(selectedDevice != null) {
                AppEvents.trackDeviceSelected(selectedDevice);
                AnalyticsTracker.trackDeviceSelected(selectedDevice);
            }
            RateAppHelper.incrementSignificantEvents(BaseApplication.getAppContext());
            if(getDialog() != null) {
                dismiss();
            }



		}
    };

    /**
     * Passes the current device to onDeviceDeselected. Only the log text calls this action
     * add-all.
     */
    private View.OnClickListener addAllListener = new View.OnClickListener(){
        @Override
		public void onClick(View view) {
			Log.d(TAG, "onClickListenerAddAll clicked");
            getCallback().onDeviceDeselected(selectedDevice);
		}
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defaults to true only when there are no arguments. With arguments, a missing key reads
        // as false, so instances from newApiInstance and newInstanceWithTitle hide the player
        // button.
        boolean showUiPlayerButton = true;
        Bundle arguments = getArguments();
        if(arguments != null) {
            showUiPlayerButton = getArguments().getBoolean(ARG_PLAYER_ENABLED, false);
        }
        apiMode = false;

        if(arguments != null) {
            apiMode = getArguments().getBoolean(ARG_API, false);
        }

        String customTitle = null;
        if(arguments != null) {
            customTitle = getArguments().getString(ARG_CUSTOM_TITLE);
        }


        // Inflated with no parent, because the dialog or fragment container attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.activity_device_chooser_new, null);
        deviceList = (ListView) rootView.findViewById(R.id.deviceList);

        final View freeBaged = rootView.findViewById(R.id.free_badge);
        // Pro users do not see the badge. For others a click on it starts a purchase, using one of
        // two SKU strings chosen by isNPlayerVersionSupported.
        if(ProductCatalog.getInstance().isPro()) {
            freeBaged.setVisibility(View.GONE);
        } else {
            freeBaged.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ProductCatalog.getInstance().isNPlayerVersionSupported()) {
                        selectDeviceByName("tosster_pro_with_discount");
                    } else {
                        selectDeviceByName("tosster_pro_normal");
                    }
                }
            });
        }

        // A null or empty title leaves the layout's own title in place.
        if (customTitle != null && customTitle.length() > 0){
            TextView titleText = (TextView)rootView.findViewById(R.id.title);
            titleText.setText(customTitle);
        }

        Button chooseButton = (Button)rootView.findViewById(R.id.btn_music_picker);
        chooseButton.setOnClickListener(addAllListener);
        if (!showUiPlayerButton) {
            chooseButton.setVisibility(View.GONE);
        }

        Button choosePlayerButton = (Button)rootView.findViewById(R.id.btn_music_picker1);
        choosePlayerButton.setOnClickListener(selectListener);


        // The current-device section is hidden in API mode. Both sections are hidden when there is
        // no current device, because nothing is left to split into current and other.
        View currentLayout = rootView.findViewById(R.id.current_layout);
        if(apiMode) {
            currentLayout.setVisibility(View.GONE);
        }
        View otherDeviceLayout = rootView.findViewById(R.id.other_device_layout);

        // Leaves selectedDevice as it was when the callback or its UPnP host is missing. On a new
        // fragment that means null.
        if(getCallback() != null && getCallback().getUpnpHost() != null) {
            DeviceInfo currentDevice = getCallback().getUpnpHost().getListeners().getCurrentDevice();
            selectedDevice = currentDevice;
        }

        if(selectedDevice == null || apiMode) {
            currentLayout.setVisibility(View.GONE);
            otherDeviceLayout.setVisibility(View.GONE);
        }
        Button refreshButton = (Button)rootView.findViewById(R.id.refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A refresh is only started when the host is connected. Otherwise the click does
                // nothing.
                if (getCallback() != null && getCallback().getUpnpHost() != null &&
                        getCallback().getUpnpHost().isConnected()) {
                    if (getCallback() != null) {
                        getCallback().getUpnpHost().refresh();
                    }
                    // A manual refresh waits 20 seconds, against 7 seconds for the first load. The
                    // new timer replaces any earlier one.
                    showProgressFor(20000);
                    updateEmptyText(DisplayState.Waiting);

                }
            }
        });


        final TextView currentDeviceTitle = (TextView) rootView.findViewById(R.id.current_device_title);
        View emptyRow = rootView.findViewById(R.id.empty_row_device_list);
        emptyText = (TextView)rootView.findViewById(R.id.empty_text);
        // The list starts in the waiting state. The progress timeout later switches it to Normal.
        updateEmptyText(DisplayState.Waiting);
        deviceList.setEmptyView(emptyRow);

        if(getCallback() != null) {
            if((getCallback().getUpnpHost() != null)) {

                DeviceInfo currentDevice = getCallback().getUpnpHost().getListeners().getCurrentDevice();

                if (currentDevice != null) {
                    // When the current device's tag is the host's local device, it is shown as
                    // this device. Otherwise it is labelled with name and manufacturer.
                    if(currentDevice.getTag().equals(getCallback().getUpnpHost().getLocalDevice())) {
                        currentDeviceTitle.setText(getResources().getString(R.string.my_device));
                    } else {
                        currentDeviceTitle.setText(currentDevice.getName() + " " + currentDevice.getManufacturer());
                        if (currentDevice instanceof RemoteDevice) {
                        }
                    }
                }
            }
        }
        // The adapter stays empty until onResume registers it with the host and the first
        // renderer-list callback arrives.
        adapter = new DeviceAdapter();
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(itemClickListener);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        progressBar.setVisibility(View.INVISIBLE);

        // Gives discovery 7 seconds before the empty text moves from waiting to not found.
        showProgressFor(7000);
        return rootView;
    }

    /**
     * Hands the SKU to the host's onDeviceStatus together with a purchase listener. Only a
     * successful result whose SKU matches (ignoring case) records the purchase, hides the badges
     * and tracks it, with a label chosen by the host activity's type.
     */
    public void selectDeviceByName(final String sku) {
        if(getCallback() != null) {
            getCallback().onDeviceStatus(sku, new BillingClient.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
                    if(billingResult.isSuccess()){
                        if (purchase.getSku().equalsIgnoreCase(sku)){
                            ProductCatalog.getInstance().recordPurchase(purchase);
                            // The badges are removed right away, so the view no longer waits for
                            // ProductCatalog.isPro() to be checked again.
                            hideBadges();
                            if (getCallback() instanceof ActivityDeviceChooser){
                                AnalyticsTracker.trackItemPurchase(purchase,"ActivityDeviceChooser");
                            } else if (getCallback() instanceof ActivitySimplePlayer){
                                AnalyticsTracker.trackItemPurchase(purchase,"ActivitySimpleUPnP");

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses rootView, so it must run after onCreateView.
     */
    public void hideBadges() {
        rootView.findViewById(R.id.free_badge).setVisibility(View.GONE);
        rootView.findViewById(R.id.free_divider).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the dialog's title bar. The title comes from the layout's own title view, which may
     * carry the custom title.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * Adds the adapter as a renderer-list listener on each resume. This is what starts the device
     * list filling.
     */
    public void onResume() {
        super.onResume();
        if(getCallback().getUpnpHost() != null) {
            getCallback().getUpnpHost().getListeners().addRendererListListener(adapter);
        }
    }


    /**
     * getItemAtPosition goes through DeviceAdapter.getItem, so the offset that skips the current
     * device applies here as well.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Object deviceObject = adapterView.getItemAtPosition(position);
			if (deviceObject instanceof DeviceInfo) {
                getCallback().onDeviceSelected((DeviceInfo) deviceObject);
                AppEvents.trackDeviceSelected((DeviceInfo) deviceObject);
                AnalyticsTracker.trackDeviceSelected((DeviceInfo) deviceObject);
                RateAppHelper.incrementSignificantEvents(BaseApplication.getAppContext());
                if(getDialog() != null) {
                    dismiss();
                }
			}
		}
	};

    /**
     * removeCallbacksAndMessages(null) drops any pending timeout, so the latest call decides when
     * the bar hides. For example, a 20-second refresh started 3 seconds into the first 7-second
     * wait keeps the bar until about 23 seconds. The runnable does nothing once the fragment is
     * detached.
     */
    public void showProgressFor(long milis) {
        progressBar.setVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    if(progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                        updateEmptyText(DisplayState.Normal);
                    }
                }
            }
        }, milis);
    }

    /**
     * Needs emptyText, which onCreateView assigns. In the Normal state the message depends on
     * selectedDevice, so it reads as "other devices" when a current one exists.
     */
    public void updateEmptyText(DisplayState displayState) {
        if(displayState == DisplayState.Normal) {
            if(selectedDevice != null) {
                emptyText.setText(getString(R.string.other_devices_not_found));
            } else {
                emptyText.setText(getString(R.string.no_devices));
            }
        } else {
            emptyText.setText(getString(R.string.wait_dots));
        }
    }

    /**
     * A normal (non-API) picker. The flag controls whether the player button is shown.
     */
    public static Fragment newInstance(boolean enableUiPlayer) {
        Fragment fragment = new DeviceListFragment2();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PLAYER_ENABLED, enableUiPlayer);
        args.putBoolean(ARG_API, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An API-mode picker with no player flag, so the player button and the current-device sections
     * are hidden.
     */
    public static Fragment newApiInstance() {
        Fragment fragment = new DeviceListFragment2();
        Bundle args = new Bundle();
        args.putBoolean(ARG_API, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A normal picker with a custom title. It sets no player flag, so the player button is hidden.
     */
    public static Fragment newInstanceWithTitle(String title) {
        Fragment fragment = new DeviceListFragment2();
        Bundle args = new Bundle();
        args.putBoolean(ARG_API, false);
        args.putString(ARG_CUSTOM_TITLE,title);
        fragment.setArguments(args);
        return fragment;
    }
}
