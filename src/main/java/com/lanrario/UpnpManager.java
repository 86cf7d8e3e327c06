/*
 * Binds to an Android service of a caller-given class and wraps the `ServiceUpnp` and cling
 * `AndroidUpnpService` that its `LocalBinder` hands back. The manager exposes device discovery,
 * content browsing and playback control on top of them. When the connection arrives, the manager
 * attaches its own listeners to the service and renderer manager, then runs the connection
 * callback and every callback queued by `runWhenReady`. Device-list and queue events are re-posted
 * to a `Handler` on the constructing thread. From there they fan out to value callbacks,
 * `DeviceFilter`s, `DeviceListeners` subscribers and `AudioController` transport listeners.
 * `destroy` unbinds at once when connected; otherwise it stores the context so that
 * `onServiceConnected` can finish the teardown later.
 */
package com.lanrario;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.belmenix.upnp.mediaserver.mediastore.ProxyImageItem;
import com.belmenix.upnp.mediaserver.mediastore.ProxyMusicTrack;
import com.belmenix.upnp.mediaserver.mediastore.ProxyVideoItem;
import com.belmenix.upnp.service.BrowseError;
import com.belmenix.upnp.service.ServiceUpnp;
import com.belmenix.upnp.service.UpnpServiceNotFoundException;

import java.io.FileDescriptor;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.DescMeta;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.w3c.dom.Document;

public class UpnpManager {
	private static final String TAG = "app.UpnpManager";
	/**
	 * Class put in the bind `Intent`; the copy constructor reuses another manager's value so both
	 * bind the same service.
	 */
	private Class<?> serviceClass;
	private ConnectionCallback connectionCallback;
	/**
	 * Every value callback here receives the unfiltered device list each time `notifyDevices`
	 * runs.
	 */
	private LinkedList<ValueCallback<LinkedList<Device>>> devicesCallbacks;
	/**
	 * Registered with the service as its device-list listener; it does no work itself and only
	 * posts each list to `handler`, so `notifyDevices` always runs on the handler's thread.
	 */
	ValueCallback<LinkedList<Device>> devicesCallback = new ValueCallback<LinkedList<Device>>() {
		@Override
		public void onValue(LinkedList<Device> value) {
			dispatchDevices(value);
		}

		public void dispatchDevices(final LinkedList<Device> value) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyDevices(value);
				};
			});
		};
	};
	/**
	 * Kept only when `destroy` is called before the bind completes, so `onServiceConnected` has a
	 * context to unbind with; it is cleared in every other path.
	 */
	private Context context;
	/**
	 * Once set by `destroy`, it makes `findDevice` return null and tells `onServiceConnected` to
	 * tear down instead of registering listeners.
	 */
	private boolean destroyed=false;
	/**
	 * Set on connection even when the manager has been destroyed; `runWhenReady` uses it to choose
	 * between running a callback now and queueing it.
	 */
	private boolean connected =false;
	private AudioController audioController;	
	/**
	 * Queue listener registered on connection; each snapshot is handed to
	 * `AudioController.dispatchEvent` on the handler thread, and it is dropped if no controller
	 * exists yet.
	 */
	private ItemCallback eventListener = new ItemCallback(){
		public void onItem(final PlaybackQueueSnapshot event) {
			final AudioController controller = getAudioController();
			if(controller!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						controller.dispatchEvent(event);
					}
				});
			}
		}
	};
	
	/**
	 * Called once with the service's device list on connection, before any listener is attached,
	 * and then cleared.
	 */
	private ValueCallback<Collection<Device>> pendingDevicesCallback;
	/**
	 * Read by `notifyDevices` on every device-list change; `AudioController.releaseAll` empties
	 * it.
	 */
	private LinkedList<DeviceFilter> deviceFilters= new LinkedList<DeviceFilter>();
	private ServiceUpnp service;
	private AndroidUpnpService androidService;
	/**
	 * A no-argument `Handler` binds to the looper of the thread that constructs the manager, so
	 * every posted callback in this class runs on that thread.
	 */
	private Handler handler=new Handler();
	/**
	 * Callbacks given to `runWhenReady` before the connection exists; they run after
	 * `connectionCallback` and are cleared so none runs twice.
	 */
	private LinkedList<ConnectionCallback> pendingCallbacks=new LinkedList<UpnpManager.ConnectionCallback>(); 
	public DeviceListeners deviceListeners;
	private ServiceConnection serviceConnection= new ServiceConnection() {
		// Detaches the same five listeners that `onServiceConnected` attached, then drops the
		// service reference so later availability checks report no service.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "Service disconnected");
			service.removeQueueListener(eventListener);
			service.removeDeviceListListener(devicesCallback);
			service.getRendererManager().removeRendererListListener(deviceListeners.devicesFoundListener);
			service.getRendererManager().removeDlnaListListener(deviceListeners.devicesUpdateListener);
			service.getRendererManager().removeRendererListener(deviceListeners.deviceUpdateListener);
			service=null;
			connected=false;
			context=null;
		}

		// Sets `connected` first so that, when destroy was requested early, the nested `destroy`
		// call takes its connected branch and actually unbinds.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			connected=true;
			if(destroyed){
				Log.d(TAG, "Service connected and destroy");
				// The context here is the one `destroy` stored in its not-connected branch.
				destroy(context);
				context=null;
			} else {
				// Only a `ServiceUpnp.LocalBinder` yields the service objects; any other binder
				// leaves `service` null and registers nothing.
				if( service instanceof ServiceUpnp.LocalBinder){
					Log.d(TAG, "Service is connected");
					UpnpManager.this.service = ( (ServiceUpnp.LocalBinder)service).getServiceUpnp();
					androidService = ( (ServiceUpnp.LocalBinder)service).getUpnpService();
					if(pendingDevicesCallback!=null){
						pendingDevicesCallback.onValue( UpnpManager.this.service.getDeviceList() );
						pendingDevicesCallback=null;
					}
					// Registration order matters to callers: listeners are attached before
					// `connectionCallback` and the queued callbacks run, so those callbacks can
					// already rely on event delivery.
					if(eventListener!=null) UpnpManager.this.service.addQueueListener(eventListener);
					UpnpManager.this.service.addDeviceListListener(devicesCallback);
					UpnpManager.this.service.getRendererManager().addRendererListListener(deviceListeners.devicesFoundListener);
					UpnpManager.this.service.getRendererManager().addDlnaListListener(deviceListeners.devicesUpdateListener);
					UpnpManager.this.service.getRendererManager().addRendererListener(deviceListeners.deviceUpdateListener);
					// `onServiceReady` does nothing here, and an exception from it is only
					// printed, so the ready callbacks below still run.
					try {
					onServiceReady();
					} catch ( UpnpServiceNotFoundException e) {
						e.printStackTrace();
					}
					// Queued runWhenReady callbacks are flushed whether or not a connection
					// callback was given.
					if(connectionCallback!=null){
						connectionCallback.onReady();
					}
					for(ConnectionCallback callback: pendingCallbacks){
						callback.onReady();
					}
					pendingCallbacks.clear();
				}
				Log.d(TAG, "Service connected");
			}
		}

	};
	private void onServiceReady() throws UpnpServiceNotFoundException {
		
	}
	/**
	 * Null before the connection, after a disconnect, or when the binder was not a `LocalBinder`.
	 */
	protected ServiceUpnp getService(){
		return service;
	}
	/**
	 * Takes only the service class from the other manager; this instance makes its own binding,
	 * its own listeners and its own controller.
	 */
	public UpnpManager(Context context, UpnpManager upnpManager,ConnectionCallback callback) {
		this.serviceClass = upnpManager.serviceClass;
		this.connectionCallback = callback;
		devicesCallbacks = new LinkedList<ValueCallback<LinkedList<Device>>>();
		Intent intent=new Intent(context, serviceClass);
		context.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);	
		this.deviceListeners=new DeviceListeners();
		audioController= new AudioController();
	}
	
	/**
	 * `BIND_AUTO_CREATE` starts the service if it is not running; `callback` may be null because
	 * `onServiceConnected` checks it.
	 */
	public UpnpManager(Context context,Class<?> service,ConnectionCallback callback){
		this.serviceClass=service;
		this.connectionCallback = callback;
		devicesCallbacks = new LinkedList<ValueCallback<LinkedList<Device>>>();
		Intent intent=new Intent(context, serviceClass);
		context.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);	
		this.deviceListeners=new DeviceListeners();
		audioController= new AudioController();
	}

	// Line number of the frame i levels above the method that calls this one.
	public static int getCallerLine(int i) {
		int l;
		try {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			// Any failure, such as a stack too shallow for the index, is caught and reported as
			// -1; `isServiceAvailable` passes 1 to name the controller method's caller.
			StackTraceElement stackTraceElement = stackTrace[3 + i];
			l= stackTraceElement.getLineNumber();
		} catch (Exception e) {
			e.printStackTrace();
			l= -1;
		}
		return l;
	}
	public static String getCallerMethod(int i) {
		try {
			// Uses the same frame index as `getCallerLine`, so the two always describe one frame;
			// failure yields the text "Method null".
			return Thread.currentThread().getStackTrace()[3+i].getMethodName();
		} catch (Exception e) {
			e.printStackTrace();
			return "Method null";
		}
		
	}

	/**
	 * `onReady` runs once the service binding is established, either right away or from
	 * `onServiceConnected`.
	 */
	public static interface ConnectionCallback{
		public void onReady();
	}
	public static interface TransportListener{
		public void onTransportEvent(PlaybackQueueSnapshot event);
	}
	public static interface DeviceSelectionListener{
		public void onDeviceSelected(UpnpManager manager,DeviceInfo device);
	}
	
	/**
	 * `getServiceIds` gives UDA service id names to match against; returning null asks for the
	 * unfiltered list.
	 */
	public static interface DeviceFilter{
		public String[] getServiceIds();
		public void onDevicesFiltered(LinkedList<Device> devices);
	}

	/**
	 * When connected, the callback runs synchronously on the caller's thread; otherwise it runs
	 * later on the thread that delivers `onServiceConnected`.
	 */
	public void runWhenReady(ConnectionCallback callback){
		if(connected){
			callback.onReady();
		} else {
			pendingCallbacks.add(callback);
		}
	}
	/**
	 * `service` is dereferenced directly, so this must only be called after the connection has
	 * been made.
	 */
	public boolean isReady(){
		return service.isMediaServerRegistered();
	}

	public DeviceListeners getListeners() {
		return deviceListeners;
	}

	/**
	 * Reached through `devicesCallback` on the handler thread; plain callbacks are served before
	 * filters, and each filter gets its own list.
	 */
	public void notifyDevices(LinkedList<Device> devices){
		for(ValueCallback<LinkedList<Device>> callback:devicesCallbacks){
			callback.onValue(devices);
		}
		for(DeviceFilter filter: deviceFilters){
			String[] serviceIds = filter.getServiceIds();
			// A filter with null ids receives the full list. With ids, a device that offers
			// several of them is added once.
			if(serviceIds==null){
				filter.onDevicesFiltered(devices);
			} else {
				// For example, with ids `{"AVTransport","RenderingControl"}`, a device offering
				// both is collected under the first id and skipped under the second.
				LinkedList<Device> ok=new LinkedList<Device>();
				for(String serviceId: serviceIds){
					UDAServiceId service = new UDAServiceId(serviceId);
					for(Device device:devices){
						if(device.findService(service)!=null && !ok.contains(device)){
							ok.add(device);
						}
					}
				}
				filter.onDevicesFiltered(ok);
			}
		}
	}

	/**
	 * `position` and `amout` are the starting index and maximum count of direct children. The
	 * local path calls the callback synchronously, while remote results, failures and NoContent
	 * arrive later through `handler`.
	 */
	public void browse(String objectId,int position,final long amout, final ExtendedCallback<MediaContentDirectory.MediaPage<?>,BrowseError> callback, final String deviceId){
		final Device<?, ?, ?> device = findDevice(deviceId);
		// A null or empty id means the root container, "0".
		objectId=(objectId==null || objectId.isEmpty())?"0":objectId;
		// The local loader serves two cases: no id was given, or the id resolves to the service's
		// own media server. A non-null id that `findDevice` cannot resolve, including every id
		// while disconnected or destroyed, ends in the `ConnectionError` branch.
		if( (device==null&&deviceId==null) || ( device!=null &&(device.equals(service.getMediaServerDevice()))) ){	
			MediaContentDirectory.MediaPage<?> page=service.getMediaLoader().loadContainer(BaseApplication.getAppContext(), objectId, position, amout);
			callback.onValue(page);
		}else if(device!=null){			
			Service contentDirectory = device.findService(new UDAServiceId("ContentDirectory"));
			// Browse with `DIRECT_CHILDREN` and filter "*" asks the remote `ContentDirectory` for
			// one page of children with all properties.
			Browse make=new Browse(contentDirectory,objectId,BrowseFlag.DIRECT_CHILDREN, "*",position,amout){
				// Transport or action failures become a `ConnectionError` delivered on the handler
				// thread.
				@Override
				public void failure(ActionInvocation<?> invocation, UpnpResponse operation, final String defaultMsg) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onExtra(new BrowseError(BrowseError.Status.ConnectionError));
						}
					});
					Log.d(TAG, "failure: "+defaultMsg);
				}
				@Override
				public void updateStatus(Status status) {
					Log.d(TAG, "updateStatus "+status.getDefaultMessage());
					// Like failure and received, NoContent is posted to the handler's thread.
					if(status==Status.NO_CONTENT){
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onExtra(new BrowseError(BrowseError.Status.NoContent));
							}
						});
					}
				}
				// Runs the page assembly on the handler thread, so repository registration and the
				// callback happen there.
				@Override
				public void received(ActionInvocation<?> invocation,final DIDLContent didl) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Long id;
							LinkedList<Long> ids=new LinkedList<Long>();
							TrackRepository libraryProvider = TrackRepository.getInstance();
							TrackRepository.LibraryInterface li = libraryProvider.getLibraryInterface();
							// Items are registered only when the library interface is an
							// `ItemRegistry`; otherwise a null id is stored per item, so `ids`
							// stays the same length as the item list.
							ItemRegistry registry=null;
							if(li instanceof ItemRegistry){
								registry=(ItemRegistry) li;
							}
							// The same device metadata is attached to every item, every container
							// and the DIDL content itself, tagging all of them with the source
							// device.
							DescMeta<Document> desc = DidlUtils.getDeviceMetadata(device);
							for(Item it: didl.getItems()){
								it.addDescMetadata(desc);
								id = registry!=null ? registry.addItem(it) : null;
								ids.add(id);
							}
							for(Container container: didl.getContainers()){
								container.addDescMetadata(desc);
							}
							didl.addDescMetadata(desc);
							// Containers come first and items follow, while `ids` covers items
							// only, so the id at index k belongs to the object at
							// `containers.size() + k`.
							LinkedList<DIDLObject> objects= new LinkedList<DIDLObject>();
							objects.addAll(didl.getContainers());
							objects.addAll(didl.getItems());
							// `TotalMatches` is the server's count across all pages, not this
							// page's size; for example, 20 objects may arrive with a total of 350.
							UnsignedIntegerFourBytes total = (UnsignedIntegerFourBytes)invocation.getOutput("TotalMatches").getValue();
							MediaContentDirectory.MediaPage<?> mediaPage= new MediaContentDirectory.MediaPage<DIDLObject>(objects, total.getValue().longValue());
							mediaPage.setIds(ids);
							callback.onValue(mediaPage);
						}
					});
				}
			};
			androidService.getControlPoint().execute(make);
		}else {
			callback.onExtra(new BrowseError(BrowseError.Status.ConnectionError));
		}
		// These checks only log, and they run after the request has already been issued or
		// answered.
		if(destroyed){
			Log.e(TAG, getCallerLine(0)+": "+getCallerMethod(0)+" Service is already stopped");
		} else if(!isConnected()){
			Log.e(TAG, getCallerLine(0)+": "+getCallerMethod(0)+" Service is not conencted");
		}		
	}	

	/**
	 * `position` and `amount` are a start and an end index: (10, 12) loads 2 tracks starting at
	 * 10, and `amount <= position` returns an empty list.
	 */
	public LinkedList<MusicTrack> browseLocalMusic(int position, int amount) {
		Log.d(TAG, "browse from local device" );
		MediaContentDirectory.MediaPage load = amount>position ? service.getMediaLoader().loadByMediaType(BaseApplication.getAppContext(), IMediaLoader.MediaType.music, position, amount-position) : null;
		LinkedList<MusicTrack> objects= new LinkedList<MusicTrack>();
		if(load!=null){
			for( DIDLObject didl: (LinkedList<DIDLObject>) load.getObjects()){
				DescMeta<Document> meta = DidlUtils.getDeviceMetadata(getLocalDevice());
				// Only `AudioItem` objects are kept; each one is tagged with the local device's
				// metadata before it is returned.
				if(didl instanceof AudioItem){
					MusicTrack item = (MusicTrack)didl;
					item.addDescMetadata(meta);
					objects.add(item);
				}
			} 
		}
		return objects;
	}
	/**
	 * Holds the three listeners that `onServiceConnected` attaches to the renderer manager and
	 * relays their events to listeners the app registers here.
	 */
	public class DeviceListeners {
		LinkedList<ServiceUpnp.RendererListListener> serviceListeners = new LinkedList<ServiceUpnp.RendererListListener>();
		LinkedList<ServiceUpnp.DlnaListListener> devicesListeners = new LinkedList<ServiceUpnp.DlnaListListener>();
		/**
		 * Each subscriber gets its own clone of the list, so one subscriber changing its copy does
		 * not affect the others.
		 */
		ServiceUpnp.DlnaListListener devicesUpdateListener=new ServiceUpnp.DlnaListListener() {
			@Override
			public void onDlnaListChanged(LinkedList<DeviceInfo> devices) {
				for(ServiceUpnp.DlnaListListener listener: devicesListeners){
					listener.onDlnaListChanged( (LinkedList<DeviceInfo>) devices.clone());
				}
			}
		};
		ServiceUpnp.RendererListListener devicesFoundListener=new ServiceUpnp.RendererListListener() {
			@Override
			public void onRendererListChanged(LinkedList<DeviceInfo> devices) {
				// The clone is logged for Chromecast routes, whose tag is expected to be a
				// `MediaRouter.RouteInfo`; each subscriber then receives a further clone of it.
				LinkedList<DeviceInfo> copy = (LinkedList<DeviceInfo>) devices.clone();
				Log.i(TAG,""+copy.size()+" devices found");
				for(DeviceInfo deviceInfo:copy){
					if(deviceInfo instanceof ChromecastRoute){
						MediaRouter.RouteInfo route = (MediaRouter.RouteInfo) deviceInfo.getTag();
						Log.d(TAG+"#new", "#####");
						Log.i(TAG+"#new",route.getPlaybackType()==MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE?"Remote":"Local");
						Log.i(TAG+"#new",deviceInfo.getName()+" "+deviceInfo.getDeviceType());
					}
				}
				for(ServiceUpnp.RendererListListener listener: serviceListeners){
					listener.onRendererListChanged((LinkedList<DeviceInfo>) copy.clone());
				}
			}

		};
		/**
		 * Selection changes bypass `handler` and reach `DeviceSelectionListener`s on whichever
		 * thread calls `onRendererChanged`.
		 */
		ServiceUpnp.RendererListener deviceUpdateListener= new ServiceUpnp.RendererListener() {
			@Override
			public void onRendererChanged(DeviceInfo device) {
				notifyDeviceChanged(device);
			}
		};
		
		private LinkedList<DeviceSelectionListener> listeners= new LinkedList<UpnpManager.DeviceSelectionListener>();

		/**
		 * A duplicate is not added to the list, but every call still schedules one immediate
		 * delivery of the current renderer list, posted to the handler once connected.
		 */
		public void addRendererListListener(final ServiceUpnp.RendererListListener listener){
			if(!serviceListeners.contains(listener)){
				serviceListeners.add(listener);
			}
			runWhenReady(new ConnectionCallback() {
				@Override
				public void onReady() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRendererListChanged(service.getRendererManager().listRenderers());
						}
					});
				}
			});
		}
		public void removeRendererListListener(ServiceUpnp.RendererListListener listener){
			serviceListeners.remove(listener);
		}	
		/**
		 * Same pattern as `addRendererListListener`, but for the media-server list from
		 * `listMediaServers`.
		 */
		public void addDevicesListener(final ServiceUpnp.DlnaListListener listener){
			if(!devicesListeners.contains(listener)){
				devicesListeners.add(listener);
			}
			runWhenReady(new ConnectionCallback() {
				@Override
				public void onReady() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							 listener.onDlnaListChanged(service.getRendererManager().listMediaServers());
						}
					});
				}
			});
		}
		public void removeDevicesListener(ServiceUpnp.DlnaListListener listener){
			devicesListeners.remove(listener);
		}
		public boolean hasDevicesListener(ServiceUpnp.DlnaListListener listener){
			return devicesListeners.contains(listener);
		}

		/**
		 * The checks run in order and the first failing one is the only one logged; any failure
		 * returns null.
		 */
		public DeviceInfo getCurrentDevice() {
			if(service==null){
				Log.e(TAG,getCallerLine(0)+": "+getCallerMethod(0)+" Service is null");
			} else if( service.getRendererManager()==null){
				Log.e(TAG,getCallerLine(0)+": "+getCallerMethod(0)+" DevicesManager is null");
			} else if(destroyed){
				Log.e(TAG,getCallerLine(0)+": "+getCallerMethod(0)+" Service is already stopped");
			} else if(!isConnected()){
				Log.e(TAG, getCallerLine(0)+": "+getCallerMethod(0)+" Service is not conencted");
			} else {
				return service.getRendererManager().getCurrentRenderer();
			}
			return null;
		}
		/**
		 * The `service == null` check only logs, and the destroyed and connected checks decide
		 * whether the renderer is set; `reset` is passed inverted.
		 */
		public void selectDevice(DeviceInfo device,boolean reset) {
			if(service==null){
				Log.e(TAG,getCallerLine(0)+": "+getCallerMethod(0)+" Service is null");
			} 
			if(destroyed){
				Log.e(TAG,getCallerLine(0)+": "+getCallerMethod(0)+" Service is already stopped");
			} else if(!isConnected()){
				Log.e(TAG, getCallerLine(0)+": "+getCallerMethod(0)+" Service is not conencted");
			} else {
				service.getRendererManager().setRenderer(device,!reset);
			}
		}
		/**
		 * `blocking` and `playNow` go straight to `applyRenderer`, whose fourth argument is always
		 * true here.
		 */
		public void selectDeviceAndPlay(DeviceInfo device, boolean blocking,final boolean playNow) {
			if(destroyed){
				Log.e(TAG,getCallerLine(0)+": "+getCallerMethod(0)+" Service is already stopped");
			} else if(!isConnected()){
				Log.e(TAG, getCallerLine(0)+": "+getCallerMethod(0)+" Service is not conencted");
			} else {
				service.getRendererManager().applyRenderer(device, blocking,playNow,true);
			}
			
		}
		/**
		 * No duplicate check is made, so a listener added twice is notified twice per change.
		 */
		public void addDeviceSelectionListener(DeviceSelectionListener listener){
			listeners.add(listener);
		}
		public void removeDeviceSelectionListener(DeviceSelectionListener listener){
			listeners.remove(listener);
		}
		
		private void notifyDeviceChanged(DeviceInfo device){
			for(DeviceSelectionListener listener: listeners){
				listener.onDeviceSelected(UpnpManager.this, device);
			}
		}
		
		public void clearServiceListeners() {
			serviceListeners.clear();
		}
		/**
		 * Called from `destroy` before unbinding; it detaches the forwarding listeners only while
		 * a service reference exists, and it empties the selection and renderer-list subscribers.
		 */
		private void release() {
			listeners.clear();
			if(service!=null){
				service.getRendererManager().removeRendererListListener(devicesFoundListener);
				service.getRendererManager().removeDlnaListListener(devicesUpdateListener);
				service.getRendererManager().removeRendererListener(deviceUpdateListener);
			}
			clearServiceListeners();
		}
	}

	/**
	 * Compares each device's UDN identifier string; returns null when destroyed, not connected, or
	 * when nothing matches, which includes a null `value`.
	 */
	public Device<?, ?, ?> findDevice(String value){
		if(isDestroyed() || !connected) return null;
		for( Device<?, ?, ?> device: service.getDeviceList()){
			String string = device.getIdentity().getUdn().getIdentifierString();
			if(string.equals(value)){
				return device;
			}
		}
		return null;
	}
	public boolean isConnected() {
		return connected;
	}
	public Device<?, ?, ?> getSelectedDevice(){
		// Before connection or after disconnect this returns null instead of reaching into the
		// service.
		return service==null?null:service.getLocalRendererDevice();
	}
	public boolean isServiceActive(){
		return service==null?false:service.isLocalRenderer();
	}

	public Device<?, ?, ?> getLocalDevice() {
		return service.getMediaServerDevice();
	}
	
	/**
	 * Only forwards to a connected service; the field used for binding is left unchanged, and the
	 * call does nothing before connection.
	 */
	public void setServiceClass(Class<?> class1) {
		if(service!=null){
			service.setMediaServiceClass(class1);
		}
	}
	
	public void refresh(){
		service.rescanDevices();
	}
	
	/**
	 * Listeners are released in both branches. When connected, playback listeners are removed, the
	 * service is unbound and `serviceConnection` is nulled, so a second call skips the unbind.
	 */
	public void destroy(Context context){
		destroyed=true;
		getListeners().release();
		if(connected && serviceConnection!=null){
			this.context=null;
			audioController.releaseAll();
			if(service!=null){
				service.removeDeviceListListener(devicesCallback);
				service.removeQueueListener(eventListener);
			}
			// A voluntary unbind does not trigger `onServiceDisconnected`, so `connected` stays
			// true; `destroyed` is what later calls see.
			context.unbindService(serviceConnection);
			serviceConnection=null;
			Log.d(TAG, "Destroy UpnpManager");
		} else {
			// Reached when destroy comes before the bind completes; `onServiceConnected` later
			// calls `destroy` again with this context.
			this.context=context;
			Log.d(TAG, "Destroy UpnpManager fail");
		}
	}
	public boolean isDestroyed() {
		return destroyed;
	}
	public SlideshowController newBrowser() {
		return new SlideshowController(this, BaseApplication.getAppContext());
	}
	public void setAudioEnabled(boolean enabled){
		service.getPlayback().setAudioModuleEnabled(enabled);
	}
	/**
	 * Each playback call first checks `isServiceAvailable`; when that fails, getters return a
	 * fixed default and actions do nothing.
	 */
	public class AudioController{
		private LinkedList<TransportListener> transportListeners=new LinkedList<UpnpManager.TransportListener>();
		LinkedList<AudioStateListener> audioInterfaces=new LinkedList<AudioStateListener>();

		public void addTransportListener(TransportListener listener){
			if(!transportListeners.contains(listener)){
				transportListeners.add(listener);
			} else {
				Log.e(TAG, "Listener list contain this listener");
			}
		}
		/**
		 * Non-file URIs are handed back synchronously. File URIs are scanned and the callback
		 * receives the scanner's result URI; when the service is unavailable, the callback is
		 * never called.
		 */
		public void resolveUri(final Uri uri,final ValueCallback<Uri> callback) {
			if(!isServiceAvailable()) return;
			if(!uri.getScheme().equalsIgnoreCase("file")){
				callback.onValue(uri);
			} else {
				new MediaScannerConnection.MediaScannerConnectionClient() {
					private MediaScannerConnection mConnection=null;
					{
						mConnection=new MediaScannerConnection(BaseApplication.getAppContext(), this);
						mConnection.connect();
					}
					@Override
					public void onMediaScannerConnected() {
						Log.d(TAG+"#prx", "media scanner connected and check path: "+uri.getPath());
						mConnection.scanFile(uri.getPath(), null);
					}
					// This `uri` parameter shadows the outer one and holds the scanner's result
					// for the path.
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.d(TAG+"#prx", "Media scanner completed. Result -- uri: "+uri+" path: " +path);
						mConnection.disconnect();
						callback.onValue(uri);
					}
				};
			}
		}
		/**
		 * The URI text is tested for "video", then "audio", then "image", so a URI containing both
		 * "video" and "audio" becomes a video item. URIs matching none of these are handled only
		 * when they contain `pack`; all others return null.
		 */
		@SuppressLint("NewApi")
		public Item createItem(Uri uri) {
			if(!isServiceAvailable()) return null;
			Item item = null;
			service.setVolumeEnabled(true);

			String pack="content://com.google.android.apps";
			String string = uri.toString();
			if(string.contains("video")){
				item = service.getMediaLoader().createVideoItem(BaseApplication.getAppContext(), uri);
			} else if(string.contains("audio")){
				item = service.getMediaLoader().createAudioItem(BaseApplication.getAppContext(), uri);
			} else if(string.contains("image")){
				item = service.getMediaLoader().createImageItem(BaseApplication.getAppContext(), uri);
			} else if(string.contains(pack)){
				ParcelFileDescriptor fd=null;
				try {
					fd = BaseApplication.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
					String type = BaseApplication.getAppContext().getContentResolver().getType(uri);
					FileDescriptor openFileDescriptor = fd.getFileDescriptor(); 
					long length = fd.getStatSize();
					// `getStatSize` reports -1 when the size cannot be determined, and such
					// content is rejected.
					if(length==-1){
						return null;
					}
					 if(type.contains("video")){
						 // The URI is stored to obtain a numeric id, which becomes the proxy
						 // item's id.
						 long id = TimestampStorage.getInstance().store(uri.toString());
						 Log.d(TAG+"#prx", "create media player to check lenght of video");
						 long msSince1970 = System.currentTimeMillis();
						 // Used as the duration when probing the video with `MediaPlayer` fails.
						 int duration_ms=100000;
						MediaPlayer player=null;
						try {
							player=new MediaPlayer();
							player.setDataSource(openFileDescriptor);
							Log.d(TAG+"#prx", "prepare mp");
							player.prepare();
							 duration_ms= player.getDuration();
						} catch(Exception e){
							 e.printStackTrace();
						 } finally {
							if(player!=null) player.release();
						}
						Log.d(TAG+"#prx", "Video duration in milis " +duration_ms+" Execute time: "+(msSince1970-System.currentTimeMillis()) );
						item = new ProxyVideoItem(BaseApplication.getAppContext(), ""+id, "Video", "Google", type, length,duration_ms,UpnpUtilities.VideoType.GooglePhotoApp);	
						Log.d(TAG+"#prx", "Start playing video");
					 } else if(type.contains("image")){
						 long id = TimestampStorage.getInstance().store(uri.toString());
						 Log.d(TAG+"#prx", "create media player to check lenght of video");
						 long msSince1970 = System.currentTimeMillis();
						 item = new ProxyImageItem(BaseApplication.getAppContext(), ""+id, "0", "Image", "Google", length);
						 Log.d(TAG+"#prx", "Start playing video");
					 } else if(type.contains("audio")){
						 long id = TimestampStorage.getInstance().store(uri.toString());
						 Log.d(TAG+"#prx", "create media player to check lenght of video");
						 long msSince1970 = System.currentTimeMillis();
						 // Unlike the video branch, a probe failure here propagates to the outer
						 // catch, so the method returns null rather than a default duration.
						 MediaPlayer player=new MediaPlayer();
						 int duration_ms;
						 try {
							player.setDataSource(openFileDescriptor);
							Log.d(TAG+"#prx", "prepare mp");
							player.prepare();
							duration_ms= player.getDuration();
						 } finally {
							player.release();
						 }
						 Log.d(TAG+"#prx", "Video duration in milis " +duration_ms+" Execute time: "+(msSince1970-System.currentTimeMillis()) );
						 item = new ProxyMusicTrack(BaseApplication.getAppContext(), ""+id, "Music", "Google", type,  length,duration_ms,null);
						 Log.d(TAG+"#prx", "Start playing video");
					 }
					
					
				} catch (Exception e) {
					e.printStackTrace();
					item = null;
				} finally {
					// The descriptor is closed on every path, including the early return for
					// unknown size.
					if(fd!=null){
						try {
							fd.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			 return item;
		}
		
		public int getPlaylistPosition() {
			// Read from the `MusicQueueManager` singleton, so this works without a service
			// connection.
			return MusicQueueManager.getInstance().getCurrentIndex();
		}
		protected void dispatchEvent(PlaybackQueueSnapshot event) {
			for(TransportListener listener: transportListeners){
				listener.onTransportEvent(event);
			}
		}
		/**
		 * When the service is unavailable, the callback is never invoked.
		 */
		public void requestPlaybackQueue(final ValueCallback<PlaybackQueueSnapshot> callback) {
			if(!isServiceAvailable()) return;
			service.getPlayback().getQueueSnapshot(callback);
		}
		public TransportState getTransportState(){
			if(!isServiceAvailable()) return null;
			if(!isConnected()) return null;
			return service.getPlayback().getTransportState();
		}
		
		public void playTracks(LinkedList<MusicTrack> tracks) {
			if(!isServiceAvailable()) return;
			service.setVolumeEnabled(true);
			service.getPlayback().playTracks(tracks);
		}
		public void removeAt(int position){
			if(!isServiceAvailable()) return;
			service.setVolumeEnabled(true);
			service.getPlayback().removeFromQueue(position);
		}
		
		public void addItems(LinkedList<Item> items) {
			if(!isServiceAvailable()) return;
			service.setVolumeEnabled(true);
			service.getPlayback().enqueueItems(items);		
		}
		public void queueTracks(LinkedList<MusicTrack> tracks){
			if(!isServiceAvailable()) return;
			service.getPlayback().addTracksToLibrary(tracks);
		}
		public void enqueueItems(LinkedList<Item> items) {
			if(!isServiceAvailable()) return;
			service.getPlayback().addItemsToLibrary(items);
		}
		public void enqueueIds(LinkedList<Long> ids) {
			if(!isServiceAvailable()) return;
			service.getPlayback().queueIds(ids);
		}
		// Replaces the queue with the ids and plays from position.
		public void playIds(LinkedList<Long> ids, int position) {
			if(!isServiceAvailable()) return;
			service.setVolumeEnabled(true);
			service.getPlayback().enqueueIds(ids);
			// Only a positive position is sent, so position 0 leaves the index wherever
			// `enqueueIds` placed it, while position 3 jumps to index 3.
			if(position > 0) service.getPlayback().setPlaylistIndex(position);
		}

		public void stopPlayback() {
			if(!isServiceAvailable()) return;
			service.setVolumeEnabled(true);
			service.getPlayback().stopPlayback();
		}
		public void setMute(boolean mute){
			if(!isServiceAvailable()) return;
			service.getPlayback().setMute(mute);
		}
		public void playNext(){
			if(!isServiceAvailable()) return;
			service.getPlayback().playNext();
		}
		public void playPrevious(){
			if(!isServiceAvailable()) return;
			service.getPlayback().playPrevious();
		}
		public int getShuffle(){
			return !isServiceAvailable()?0:service.getPlayback().getShuffleMode();
		}
		public int getRepeat(){
			return !isServiceAvailable()?0:service.getPlayback().getRepeatMode();
		}
		public void setRepeat(int repeat){
			if(!isServiceAvailable()) return;
			service.getPlayback().setRepeatMode(repeat);
		}
		public void seekToIndex(int idx){
			if(!isServiceAvailable()) return;
			service.setVolumeEnabled(true);
			service.getPlayback().setPlaylistIndex(idx);
		}
		public void seekTo(float ms){
			Log.d(TAG,"Seek: "+ms);
			if(!isServiceAvailable()) return;
			// The float is passed to `seekByFraction` unchanged; compare `seekRounded`, which
			// passes a rounded integer to `seekTo`.
			service.getPlayback().seekByFraction(ms);
		}
		public void pausePlayback() {
			if(!isServiceAvailable()) return;
			service.getPlayback().pause(false);
		}
		public int getCurrentPosition() {
			if(!isServiceAvailable()) return -1;
			return service.getPlayback().getPosition();
		}
		public long getDuration() {
			if(!isServiceAvailable()) return -1;
			return service.getPlayback().getDuration();
		}
		public void resumePlayback() {
			if(!isServiceAvailable()) return;
			service.getPlayback().play();
		}
		// Only a missing service or playback makes this false; the other states are just logged.
		public boolean isServiceAvailable() {
			boolean check=false;
			// Every branch logs the calling method and line, taken one frame out from this check,
			// so a log points at the controller method's caller.
			if(!isConnected()){
				Log.w(TAG, "Manager is not connected"+getClass().getSimpleName()+"."+getCallerMethod(1)
						+"(SourceFile:"+getCallerLine(1)+")");
			}
			if(isDestroyed()){
				Log.w(TAG, "Manager is destroyed"+getClass().getSimpleName()+"."+getCallerMethod(1)
						+"(SourceFile:"+getCallerLine(1)+")");
			}
			if(service==null){
				Log.w(TAG, "UpnpService is null"+getClass().getSimpleName()+"."+getCallerMethod(1)
						+"(SourceFile:"+getCallerLine(1)+")");
			} else if(service.getPlayback()==null){
				Log.w(TAG, "AudioControll is null"+getClass().getSimpleName()+"."+getCallerMethod(1)
						+"(SourceFile:"+getCallerLine(1)+")");
			} else {
				Log.d(TAG, "Check service: ok "+getClass().getSimpleName()+"."+getCallerMethod(1)
						+"(SourceFile:"+getCallerLine(1)+")");	
				check=true;
			}
			return check;
		}
		public TrackInfo getCurrentMedia() {
			if(!isServiceAvailable()) return null;
			return service.getPlayback().getCurrentItem();
		}
		public boolean isPlaying() {
			// When no service is available, callers see false.
			if(!isServiceAvailable()) return false;
			return service.getPlayback().getTransportState()==TransportState.PLAYING;
		}
		public boolean isIdle() {
			// Unavailable counts as idle; only `STOPPED` and `NO_MEDIA_PRESENT` are idle, so
			// `PAUSED` is not.
			if(!isServiceAvailable()) return true;
			TransportState state = service.getPlayback().getTransportState();
			return state==TransportState.STOPPED || state==TransportState.NO_MEDIA_PRESENT;
		}
		public int getTrackCount() {
			int trackCount=0;
			if(isServiceAvailable()&&service!=null){
				trackCount=service.getPlayback().getQueueSize();
			}
			return trackCount;
		}
		public void setVolume(float volume) {
			if(!isServiceAvailable()) return;
			service.getPlayback().setVolumeFraction(volume);			
		}
		public int getMaxVolume() {
			if(!isServiceAvailable()) return 0;
			return (int) service.getPlayback().getMaxVolume();	
		}
		public void setPlayMode(int mode){
			if(!isServiceAvailable()) return;
			service.getPlayback().setAudioMode(mode);			
		}
		public int getMinVolume() {
			if(!isServiceAvailable()) return 0;
			return 0;
		}
		public void changeVolume(float rate){
			if(!isServiceAvailable()) return;
			// The rate is scaled by the maximum volume and rounded; for example, 0.25 with a
			// maximum of 100 sends 25.
			service.getPlayback().adjustVolume(Math.round(rate * service.getPlayback().getMaxVolume()));
		}

		public void setShuffle(int shuffle){
			if(!isServiceAvailable()) return;
			service.getPlayback().setShuffleMode(shuffle);
		}
		public void requestVolume(ValueCallback<Integer> callback) {
			if(!isServiceAvailable()) return;
			service.getPlayback().getVolume(callback);
		}
		public long getPlaybackTime() {
			if(!isServiceAvailable()) return 0;
			return service.getPlayback().getPosition();
		}
		public void moveItem(int from, int to) {
			if(!isServiceAvailable()) return;
			service.getPlayback().moveQueueItem(from, to);			
		}
		public void seekRounded(float ms) {
			if(!isServiceAvailable()) return;
			// Rounds away from zero: 2.1 becomes 3, -2.1 becomes -3, and 0 stays 0.
			if(ms>0){
				service.getPlayback().seekTo((int) Math.ceil(ms));
			} else {
				service.getPlayback().seekTo((int) Math.floor(ms));
			}
		}
		public void setSpeed(int speed) {
			if(!isServiceAvailable()) return;
			service.getPlayback().adjustVolume(speed);			
		}
		public void stopAndRefresh() {
			if(!isServiceAvailable()) return;
			service.getPlayback().stopPlayback();
			service.releaseRemotePlayer();
		}
		/**
		 * A listener is kept only when the service is available and it is not already present; it
		 * is also registered with playback so that `releaseAll` can remove it.
		 */
		public void addStateListener(AudioStateListener audioInterface) {
			if(!isServiceAvailable()) return;
			if(audioInterfaces.contains(audioInterface)){
				Log.e(TAG, "Manager contain this audio interface");
			} else {
				audioInterfaces.add(audioInterface);	
				if(service!=null){
					service.getPlayback().addPlaybackListener(audioInterface);
				}			
			}
		}
		public void appendTracks(LinkedList<MusicTrack> linkedList) {
			if(!isServiceAvailable()) return;
			if(service!=null){
				service.getPlayback().addTracksToLibrary(linkedList);
			}
		}	
		/**
		 * Called by `destroy`; when the service is unavailable, nothing is removed or cleared. It
		 * also empties the outer manager's device filters.
		 */
		protected void releaseAll() {
			if(!isServiceAvailable()) return;
			if(service!=null){
				for(AudioStateListener audioInterface:audioInterfaces){
					service.getPlayback().removePlaybackListener(audioInterface);
				}
				transportListeners.clear();
				deviceFilters.clear();
			}
		}
		
		public void playLocalRandom(boolean shuffle) {
			if(!isServiceAvailable()) return;
			service.setVolumeEnabled(true);
			if(shuffle){
				// Shuffle mode is 1 when requested and 0 otherwise.
				service.getPlayback().setShuffleMode(1);
			} else {
				service.getPlayback().setShuffleMode(0);
			}
			
			// Starts at a random track, then queues the tracks before and after it.
			new ExceptionHandlingThread(new Runnable() {
				@Override
				public void run() {
					Random idGen = new Random(System.currentTimeMillis());
					int count = service.getMediaLoader().getMusicCount(service);
				// With 10 tracks, `nextInt(9)` gives an index from 0 to 8. If it is 4, tracks 4
				// and 5 play, then 0 to 3 are queued, then 6 to 9. With 5 or fewer tracks, all of
				// them are only queued.
				if(count>5){
					int index = idGen.nextInt(count-1);
					LinkedList<MusicTrack> start = browseLocalMusic(index, index+2);
					playTracks(start);
					LinkedList<MusicTrack> first = browseLocalMusic(0, index);
					queueTracks(first);
					LinkedList<MusicTrack> second = browseLocalMusic(index+2, count);
					queueTracks(second);
				} else {
					LinkedList<MusicTrack> total = browseLocalMusic(0, count);
					queueTracks(total);
				}					
				}
			},"Play Local Now").start();
		}

		public int getAudioState(){
			return !isServiceAvailable()?0:service.getPlayback().getAudioState();
		}
		public void showImage(ImageItem item) {
			if(isServiceAvailable()&&service!=null&&isConnected()){
				getService().getPlayback().showImage(item);
			}			
		}
		public void showImageById(Long id) {
			// The id is looked up in `TrackRepository`; only entries whose raw object is an
			// `ImageItem` are shown, through this same controller.
			if(isServiceAvailable()&&service!=null&& isConnected()){
				TrackInfo item = TrackRepository.getInstance().getItem(id);
				if(item!=null&&item.getRawObject() instanceof ImageItem){
					ImageItem imageItem = (ImageItem) item.getRawObject();
					getAudioController().showImage(imageItem);
				}
			}
		}
	}
	public AudioController getAudioController(){
		return audioController;
	}
	public HashMap<String, ServiceUpnp.NLocation> getNLocations() {
		// Null before connection or after disconnect.
		return service!=null?service.locations:null;
	}
	
}
