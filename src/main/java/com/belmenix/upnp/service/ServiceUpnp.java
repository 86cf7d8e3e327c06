/*
 * Runs an Android service on top of the Cling UPnP service that discovers network devices,
 * publishes a local media server and media renderer, serves media through an embedded Jetty HTTP
 * server and routes playback either to the player of the bound AudioService or to a RemotePlayer
 * for the chosen renderer. onCreate builds the pieces in a fixed order and onDestroy tears them
 * down, partly on a background thread. Cling registry events are posted to the main handler,
 * update the shared devices list, and fan out to listener lists and broadcasts.
 * RendererManager.applyRenderer swaps the RemotePlayer and tells listeners, and PlaybackControl
 * then chooses a local or remote target for most commands by checking hasMediaSource and
 * isSelfPlayback. A separate intent API in handleApiIntent lets one registered client package
 * drive the remote player and get replies as broadcasts, and most paths feed the watchdog.
 */
package com.belmenix.upnp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.belmenix.audio.AudioService;
import com.belmenix.audio.queue.QueueEvent;
import com.belmenix.audio.remote.RemotePlayer;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.http.JettyHttpServer;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.belmenix.upnp.mediaserver.mediastore.NMusicTrack;
import com.lanrario.AirPlayManager;
import com.lanrario.AudioCommunicator;
import com.lanrario.AudioStateListener;
import com.lanrario.LogSender;
import com.lanrario.ExceptionHandlingThread;
import com.lanrario.TrackInfo;
import com.lanrario.TrackRepository;
import com.lanrario.MusicQueueManager;
import com.lanrario.QueueListener;
import com.lanrario.AnalyticsTracker;
import com.lanrario.DeviceInfo;
import com.lanrario.ProductCatalog;
import com.lanrario.ChromecastRoute;
import com.lanrario.ChromecastManager;
import com.lanrario.StringResolver;
import com.lanrario.MediaServerDevice;
import com.lanrario.ServiceMarker;
import com.lanrario.ServiceMarkerExtra;
import com.lanrario.PlaybackQueueSnapshot;
import com.lanrario.LocalDeviceHolder;
import com.lanrario.AddItemsToPlaylistCallback;
import com.lanrario.ChangePositionCallback;
import com.lanrario.OnChangeCurrentItemCallback;
import com.lanrario.OnChangedPlaylistCallback;
import com.lanrario.SetAudioToPlayFromPlaylistCallback;
import com.lanrario.PlaybackController;
import com.lanrario.MediaLoader;
import com.lanrario.MediaRendererDevice;
import com.lanrario.ProviderInfo;
import com.lanrario.ValueCallback;
import com.lanrario.TemporaryPathStorage;
import com.lanrario.ItemCallback;
import com.lanrario.ItemProvider;
import com.lanrario.MediaRequestListener;
import com.lanrario.ItemRegistry;
import com.lanrario.UpnpRemotePlayer;
import com.lanrario.RemoteRenderer;
import com.lanrario.MusicEntry;
import com.lanrario.TrackQueueItem;
import com.lanrario.AirPlayDevice;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

import org.eclipse.jetty.util.component.LifeCycle;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DLNACaps;
import org.teleal.cling.model.types.DLNADoc;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.InvalidValueException;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.ProtocolInfos;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

/**
 * Abstract base service: subclasses decide whether the local media server and renderer are
 * created, and supply the media loader, the HTTP string resolver, the concrete service class, the
 * extra services started alongside the media server, audio-control switching and the API client
 * connection hooks.
 */
public abstract class ServiceUpnp extends AndroidUpnpServiceImpl  implements ItemProvider {

    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(ServiceUpnp.class.getName());
    /**
     * Created on the thread that constructs the service, which for an Android service is the main
     * thread; registry callbacks, list notifications and delayed timers are posted here so the
     * devices list and the listener lists are touched from one thread.
     */
    private Handler handler = new Handler();
    /**
     * Created in onCreate after the local devices are registered; PlaybackControl and the local
     * playback listener reach it through getPlaylistControl.
     */
    private PlaylistControl playlistControl;

    /**
     * Created lazily in CAST mode by onCreate or onStartCommand; suspended while the media server
     * is enabled, switched to API_MODE when a client registers, and fed with a label on most
     * service paths.
     */
    protected ServiceUpnpWatchdog watchdog;

    private ProviderInfo providerInfo;

    /**
     * Calls stopSelf and returns true whatever happens; activeBinds is only logged, and Android
     * keeps a started service alive until every bound client has unbound, so the stop can take
     * effect later than this call.
     */
    public boolean destroySelf()
    {
        Log.d(TAG, "destroySelf:  Active binds: " + activeBinds );
        stopSelf();
        return true;
    }
    @Override
    public void onLowMemory()
    {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Static, so the registered API client package is shared by every instance in the process and
     * survives the service being recreated; it is read and written only through the synchronized
     * accessors.
     */
    private static String registeredPackage = null;

    /**
     * Remembers the last accepted request so that a WIFI_CHANGE intent can re-register the media
     * server after the registry was cleared.
     */
    private boolean mediaServerEnabled = false; //false by default

    private boolean rendererFlag = false;

    /**
     * Only acts when ProductCatalog reports a pro product; otherwise the request is ignored and
     * the flag keeps its old value. Enabling registers the media server (createMediaServer skips
     * the work if it is still registered), suspends the watchdog and starts the subclass services;
     * disabling removes the server, resumes the watchdog and stops those services.
     */
    public void setMediaServerEnabled(boolean mediaServerEnabled)
    {

        if (ProductCatalog.getInstance().isPro())
        {
            this.mediaServerEnabled = mediaServerEnabled;
            if (mediaServerEnabled)
            {
                createMediaServer();
                ServiceUpnp.this.watchdog.suspend();
                startAdditionalServices();
            }
            else
            {
                removeMediaServer();
                ServiceUpnp.this.watchdog.resume();

                stopAdditionalServices();
            }
        }
    }

    private WifiStateReceiver wifiStateReceiver;

    private static final String TAG = "n7.ServiceUpnp";

    /**
     * Registered in onCreate for the close-request action. Setting a null renderer through
     * setRenderer stops the local player, disconnects any remote player, unregisters the API
     * client and tells renderer listeners; the shared queue is then emptied.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Request to stop service");
            getRendererManager().setRenderer(null, false);
            Log.d(TAG, "Renderer set to null");
            MusicQueueManager.getInstance().clearQueue();
        }
    };


    /**
     * The order matters: the cast managers must exist before RendererManager, whose constructor
     * adds listeners to them; rendererManager must exist before the registry listener is added,
     * because its callbacks call getRendererManager; rendererMediaLoader must exist before
     * createRendererDevice passes it to the renderer device.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // Replaces the field initializer's empty map with the map persisted by onDestroy or by
        // location callbacks; the result is an empty map when the file is missing or unreadable.
        locations = loadLocations();

        initChromecast();
        initAirplay();

        rendererManager = new RendererManager();

        wifiStateReceiver = new WifiStateReceiver(getServiceClass());
        this.registerReceiver(wifiStateReceiver, wifiStateReceiver.createFilter());

        // onStartCommand may run first and create the watchdog, so it is only created when still
        // null.
        if (watchdog == null)
            watchdog = new ServiceUpnpWatchdog(ServiceUpnpWatchdog.WatchdogMode.CAST, this);

        watchdog.feed("onCreate");
        Log.d("UpnpService", "Create UpnpService");

        rendererMediaLoader = new MediaRequestListener(this);

        // From here on every queue change goes to queueListener, which pushes snapshots to queue
        // listeners and, when a media source device is set, to PlaylistClientService devices.
        MusicQueueManager.getInstance().addListener(queueListener);

        httpServer = new JettyHttpServer();
        // The lifecycle listener only logs; a start failure is printed and does not stop onCreate
        // from continuing.
        httpServer.addLifeCycleListener(new LifeCycle.Listener() {
            @Override
            public void lifeCycleStopping(LifeCycle lifeCycle) {
                Log.d("n7.ServiceUpnp#jetyLifecycle", "lifeCycleStopping");
            }

            @Override
            public void lifeCycleStopped(LifeCycle lifeCycle) {
                Log.d("n7.ServiceUpnp#jetyLifecycle", "lifeCycleStopped");
            }

            @Override
            public void lifeCycleStarting(LifeCycle lifeCycle) {
                Log.d("n7.ServiceUpnp#jetyLifecycle", "lifeCycleStarting");
            }

            @Override
            public void lifeCycleStarted(LifeCycle lifeCycle) {
                Log.d("n7.ServiceUpnp#jetyLifecycle", "lifeCycleStarted");
            }

            @Override
            public void lifeCycleFailure(LifeCycle lifeCycle, Throwable throwable) {

                Log.d("n7.ServiceUpnp#jetyLifecycle", "lifeCycleFailure");

                if (throwable != null)
                    throwable.printStackTrace();
            }
        });

        httpServer.startServer();

        // The listener is added before the search is sent so that devices answering the search are
        // reported through onDeviceAdded.
        upnpService.getRegistry().addListener(registryListener);
        upnpService.getControlPoint().search();

        if (shouldCreateMediaServer()) {
            createMediaServer();
        }

        if (shouldCreateRenderer()) {
            createRendererDevice();
        }

        playlistControl = new PlaylistControl();

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);


        // The partial wake lock keeps the CPU running with the screen off, the Wi-Fi lock keeps
        // the radio in high-performance mode, and the multicast lock is needed because Android
        // drops received multicast packets, which UPnP discovery relies on, unless such a lock is
        // held.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "n7.ServiceUpnp");

        WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "n7.ServiceUpnp");
        multicastLock = wm.createMulticastLock("n7.ServiceUpnp");

        acquireLocks();

        // httpServer was created above, so setServerHandler passes the subclass resolver on
        // instead of skipping it.
        StringResolver strResolver = createServerHandler();
        setServerHandler(strResolver);

        // onStartCommand ignores every intent while this is still null.
        playback = new PlaybackControl();

        // onConnected pushes the stored mediaServiceClass, volumeEnabled and service class into
        // the player, so setters called before the bind completes still take effect;
        // onDisconnected sets the holder to null, which is why most callers check it before use.
        audioServiceHolder = new AudioCommunicator();
        audioServiceHolder.setCallback(new AudioCommunicator.ConnectionCallback() {
            @Override
            public void onDisconnected() {
                audioServiceHolder.removeListener(playbackListener);
                audioServiceHolder = null;
            }

            @Override
            public void onConnected() {

                audioServiceHolder.addListener(playbackListener);
                if (mediaServiceClass != null)
                    audioServiceHolder.player.setMediaServiceClass(mediaServiceClass);

                audioServiceHolder.player.setVolumeEnabled(volumeEnabled);

                audioServiceHolder.player.setServiceClass(getServiceClass());

                Log.d("n7.ServiceUpnp", "Bind to class " + getServiceClass().getName());
            }
        });

        Intent intent = new Intent(this, AudioService.class);
        bindService(intent, audioServiceHolder.connection, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belmenix.upnpplayer.ACTION_REQUEST_CLOSE");
        registerReceiver(stopReceiver, filter);

        // Covers the case where createRendererDevice was skipped or its registration failed: an
        // existing but unregistered renderer device is added to the registry again.
        ensureRendererRegistered();
    }

    private void initChromecast() {
        chromecastManager = new ChromecastManager(this);
    }

    private void initAirplay() {

        airplayManager = new AirPlayManager();
    }

    /**
     * Each lock is released only when held, so calling this more than once, or after
     * removeRendererDevice already released the locks, does nothing extra.
     */
    public void releaseLocks()
    {
        if (wakeLock.isHeld())
            wakeLock.release();
        if (wifiLock.isHeld())
            wifiLock.release();
        if (multicastLock.isHeld())
            multicastLock.release();
    }
    /**
     * Acquiring only when not held keeps each reference-counted lock at one hold, so a single
     * releaseLocks call frees it again even after repeated WIFI_CHANGE handling.
     */
    public void acquireLocks(){
        if (!multicastLock.isHeld())
            multicastLock.acquire();
        if (!wakeLock.isHeld())
            wakeLock.acquire();
        if (!wifiLock.isHeld())
            wifiLock.acquire();
    }

    /**
     * The registry listener is removed first, so the following device removals produce no
     * onDeviceRemoved calls, broadcasts or list notifications. Used for WIFI_DISCONNECTED and, on
     * a background thread, for onDestroy; WIFI_CHANGE adds the listener back.
     */
    public void stopAllServices()
    {
        Log.i(TAG, "Stop all services");
        upnpService.getRegistry().removeListener(registryListener);
        removeRendererDevice();
        removeMediaServer();
        stopAdditionalServices();
        watchdog.resume();

        upnpService.getRegistry().removeAllLocalDevices();
        upnpService.getRegistry().removeAllRemoteDevices();

        releaseLocks();
    }

    /**
     * Only remote devices are dropped; the local media server and renderer stay registered while
     * the new search repopulates the remote devices.
     */
    public void rescanDevices()
    {
        upnpService.getRegistry().removeAllRemoteDevices();
        upnpService.getControlPoint().search();
    }

    /**
     * START_STICKY lets Android restart the service with a null intent, which reaches
     * handleApiIntent and returns there. Null intents, null actions and the WIFI_DISCONNECTED,
     * WIFI_CHANGE, volume and media-server actions return early; other actions, including
     * SEND_REPORT, continue to handleApiIntent and a watchdog feed.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId){

        // Reloads the map from disk on every command, so location entries added since the last
        // save are replaced by the saved copy.
        locations = loadLocations();

        if (watchdog == null)
            watchdog = new ServiceUpnpWatchdog(ServiceUpnpWatchdog.WatchdogMode.CAST, this);

        if (rendererManager == null)
            rendererManager = new RendererManager();

        Log.d(TAG, "onStartCommand " + ((intent != null) ? intent.toString() : "null") + "flag " + flag + " startId " + +startId);

        if (playback != null)
        {
            if (intent != null)
            {
                String action = intent.getAction();
                Log.d(TAG,""+action);

                if(action == null)
                {
                    watchdog.feed("onStartCommand");
                    return START_STICKY;
                }
                // The whole network stack is stopped: registry teardown and lock release, local or
                // remote playback stop, renderer cleared (which also unregisters any API client)
                // and HTTP server stopped; WIFI_CHANGE later restarts these parts.
                if (action.equalsIgnoreCase("com.belmenix.upnp.action.WIFI_DISCONNECTED"))
                {
                    stopAllServices();
                    getPlayback().stopPlayback();
                    getRendererManager().setRenderer(null, false);
                    httpServer.stopServer();
                    return START_STICKY;
                }
                else if (action.equalsIgnoreCase("com.belmenix.upnp.action.WIFI_CHANGE"))
                {
                    Log.d(TAG, "com.belmenix.upnp.action.WIFI_CHANGE catch");

                    upnpService.getRegistry().addListener(registryListener);
                    rescanDevices();
                    getRendererManager().setRenderer(null, false);

                    String bssid = intent.getStringExtra("wifi_bssid");

                    UpnpUtilities.getNetworkManager().refreshIp();
                    UpnpUtilities.getNetworkManager().setBssid(bssid);

                    TrackRepository.getInstance().refreshLibrary();
                    httpServer.startServer();

                    getMediaLoader().refresh(this);
                    if (mediaServerEnabled)
                    {
                        setMediaServerEnabled(true);
                    }

                    acquireLocks();

                    getRendererManager().notifyDevicesChanged();

                    return START_STICKY;
                }
                else if (action != null && action.contains("com.belmenix.upnp.internal.action.ACTION_VOLUME_RISE"))
                {
                    int riseVol = intent.getIntExtra("rise_vol", 0);

                    Log.d(TAG, "Rise volume " + riseVol);

                    if (riseVol != 0)
                        getPlayback().adjustVolume(riseVol);

                    return START_STICKY;
                }
                else if (action != null && action.contains("com.belmenix.upnp.internal.action.ACTION_MEDIA_SERVER_ENABLE"))
                {
                    setMediaServerEnabled(true);

                    return START_STICKY;
                }
                else if (action != null && action.contains("com.belmenix.upnp.internal.action.ACTION_MEDIA_SERVER_DISABLE"))
                {
                    setMediaServerEnabled(false);

                    return START_STICKY;
                }
                else if (action != null && action.equalsIgnoreCase("com.belmenix.upnp.internal.action.SEND_REPORT"))
                {
                    String reportMessage = intent.getStringExtra("report_message");
                    LogSender.getInstance().send(this.getApplicationContext(), "N7Player: " + reportMessage);


                }

            }

            handleApiIntent(intent);
            watchdog.feed("onStartCommand");
        }

        return START_STICKY;
    }

    /**
     * Writes the whole map with Java serialization into the app-private file, replacing the
     * previous contents; NLocation is Serializable for this reason. Any exception is only logged,
     * so a failed save leaves the old file.
     */
    public void saveLocations(HashMap<String, NLocation> locations) {
        try {
            FileOutputStream fos = this.openFileOutput("locations", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(locations);
            os.flush();
            os.close();
            Log.v("Serialization success", "Success");
        } catch (Exception ex) {
            Log.v("IO Exception", ex.getMessage());
        }
    }

    /**
     * Any failure, such as a missing file on first run or an unreadable stream, yields a fresh
     * empty map, so callers never get null. The cast is unchecked and relies on saveLocations
     * having written a HashMap of NLocation.
     */
    public HashMap<String, NLocation> loadLocations() {
        HashMap<String, NLocation> map;
        FileInputStream fis = null;
        try {
            fis = this.openFileInput("locations");
            ObjectInputStream is = new ObjectInputStream(fis);
            map = (HashMap<String, NLocation>) is.readObject();
        } catch (Exception ex) {
            Log.v("IO Exception", ex.getMessage());
            map = new HashMap<String, NLocation>();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return map;
    }

    /**
     * The map is saved first, then the remote player is disconnected, receivers unregistered and
     * the AudioService unbound. unregisterClient broadcasts a disconnect with code 402. The
     * watchdog shutdown, stopAllServices and the Cling shutdown in super.onDestroy run on a
     * separate thread, so this method returns before they finish and their exceptions are only
     * printed.
     */
    @Override
    public void  onDestroy()
    {

        saveLocations(locations);

        if (remotePlayer != null)
            remotePlayer.disconnect();

        Log.d(TAG, "ServiceUPNP on Destroy");
        unregisterReceiver(stopReceiver);
        unregisterReceiver(wifiStateReceiver);
        unbindService(audioServiceHolder.connection);

        unregisterClient("Service destroyed", 402);

        new ExceptionHandlingThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    watchdog.destroy();
                    stopAllServices();
                    ServiceUpnp.super.onDestroy();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, "On Destroy Service UPNP").start();

        stopForeground(true);
    }

    public abstract boolean shouldCreateMediaServer();
    public abstract boolean shouldCreateRenderer();

    /**
     * If a media server object exists and its UDN is still in the registry, nothing happens.
     * Otherwise a new MediaServerDevice replaces it and is added; mediaServer is assigned before
     * addDevice, so a failed registration leaves an unregistered object that the next call detects
     * and replaces.
     */
    private void createMediaServer()
    {
        boolean exist = false;
        Log.d(TAG,"Create MediaServer");
        if (mediaServer != null)
            if (upnpService.getRegistry().getLocalDevice(mediaServer.getLocalDevice().getIdentity().getUdn(), false) != null)
            {
                exist = true;
                Log.d(TAG,"Media server is exist and is connected");
            }
            else
                Log.d(TAG,"Media server is exist and is not connected");

        if (mediaServer == null || !exist) {
            try {
                Log.d(TAG,"Create MediaServer");
                mediaServer = new MediaServerDevice();
                mediaServer.setMediaLoader(getMediaLoader());
                upnpService.getRegistry().addDevice(mediaServer.getLocalDevice());

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "Creating ContentDirectory device failed", ex);
            }
        }
    }

    /**
     * Created once; later calls do nothing while the field is set. If the constructor throws, the
     * field stays null and a later ensureRendererRegistered retries; if only addDevice throws,
     * ensureRendererRegistered re-adds the existing device.
     */
    private void createRendererDevice()
    {
        if (rendererDevice == null)
        {
            try
            {
                rendererDevice = new MediaRendererDevice(remoteControlListener, getRendererMediaLoader(), this);
                upnpService.getRegistry().addDevice(rendererDevice.getDevice());
            }
            catch (ValidationException e)
            {
                e.printStackTrace();
            }
        }
    }

    public abstract IMediaLoader getMediaLoader();
    public abstract StringResolver createServerHandler();

    /**
     * With no HTTP server the resolver is dropped rather than kept for later.
     */
    public void setServerHandler(StringResolver handler)
    {
        if (httpServer != null)
            httpServer.setMediaProvider(handler);
    }

    /**
     * Counts onBind and onRebind minus onUnbind; it is only logged, never used to decide anything.
     */
    private int activeBinds = 0;

    /**
     * Wraps Cling's binder so a bound client can reach both this ServiceUpnp and the
     * AndroidUpnpService interface from one binder.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        activeBinds++;
        Log.d(TAG, "Bind service.  Active binds: " + activeBinds);
        return new LocalBinder((AndroidUpnpService) super.onBind(intent));
    }

	/**
	 * Binder returned from onBind; getServiceUpnp gives direct access to this service instance,
	 * getUpnpService the Cling service interface wrapped at bind time.
	 */
	public class LocalBinder extends AndroidUpnpServiceImpl.Binder {

        private AndroidUpnpService service;

        public LocalBinder(AndroidUpnpService service) {
            super();
            this.service = service;
        }

        public ServiceUpnp getServiceUpnp() {
            return ServiceUpnp.this;
        }

        public AndroidUpnpService getUpnpService() {
            return service;
        }
    }

    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private WifiManager.MulticastLock multicastLock;

    /**
     * When upnpService is null the method returns with mediaServer still set, so the device is
     * neither removed nor forgotten.
     */
    public void removeMediaServer()
    {
        if (mediaServer == null)
            return;

        if (upnpService != null)
        {
            upnpService.getRegistry().removeDevice(mediaServer.getLocalDevice());
            mediaServer = null;
        }
    }

    /**
     * The renderer device object is kept in rendererDevice, so ensureRendererRegistered can add
     * the same device back later. All three locks are released here, the same as releaseLocks.
     */
    public void removeRendererDevice()
    {
        if (mediaServer != null && upnpService != null && rendererDevice != null)
        {
            upnpService.getRegistry().removeDevice(rendererDevice.getDevice());
        }

        if (wakeLock.isHeld())
        {
            wakeLock.release();
        }

        if (wifiLock.isHeld())
        {
            wifiLock.release();
        }

        if (multicastLock.isHeld())
        {
            multicastLock.release();
        }
    }

    /**
     * Registration is tested by equality against every device in the registry, local and remote;
     * only a missing renderer is added again, so repeated calls do not register it twice.
     */
    public void ensureRendererRegistered()
    {
        if (rendererDevice == null)
        {
            createRendererDevice();
        }
        else
        {
            boolean exist = false;

            for (Device d : upnpService.getRegistry().getDevices())
            {
                if (rendererDevice != null && d.equals(rendererDevice.getDevice()))
                    exist = true;
            }

            if (!exist)
            {
                if (rendererDevice != null && upnpService != null)
                {
                    upnpService.getRegistry().addDevice(rendererDevice.getDevice());
                }
            }
        }
    }

    /**
     * Returns false when either the media server object or the UPnP service is missing, or when no
     * registry device equals the server's local device.
     */
    public boolean isMediaServerRegistered()
    {
        if (mediaServer == null)
        {
            Log.d(TAG, "Local media service is not exist");
            return false;
        }

        if (upnpService == null)
        {
            Log.d(TAG, "upnp service is not exist");
            return false;
        }

        boolean exist = false;

        for (Device d : upnpService.getRegistry().getDevices())
        {
            if (mediaServer != null && d.equals(mediaServer.getLocalDevice()))
                exist = true;
        }

        return exist;
    }

    @Override
    public void onRebind(Intent intent)
    {
        activeBinds++;
        Log.d(TAG, "Rebind service. Active binds: " + activeBinds);
        super.onRebind(intent);
    }

    /**
     * Returning true makes Android call onRebind instead of onBind when a new client binds after
     * all clients had unbound, which keeps activeBinds counting.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        activeBinds--;
        Log.d(TAG, "Unbind service. Active binds: " + activeBinds);

        return true;
    }

    @Override
    public boolean stopService(Intent name)
    {
        Log.d(TAG, "Service stopped");
        return super.stopService(name);
    }

    private MediaServerDevice mediaServer;
    private MediaRendererDevice rendererDevice;
    private JettyHttpServer httpServer;

    private LocalDeviceHolder mediaSourceHolder;
    private Device<?, ?, ?> currentDevice;
    public Device<?,?,?> getCurrentDevice()
    {
        return currentDevice;
    }

    private AudioCommunicator audioServiceHolder;

    /**
     * The class is also stored in the field so onConnected can apply it if the AudioService
     * binding completes later; audioServiceHolder itself must not be null here, which holds until
     * onDisconnected clears it.
     */
    public void setMediaServiceClass(Class<?> mediaServiceClass) {
        this.mediaServiceClass = mediaServiceClass;
        if (audioServiceHolder.player != null)
            audioServiceHolder.player.setMediaServiceClass(this.mediaServiceClass);
    }

    private Class<?> mediaServiceClass;
    private PlaybackControl playback;
    public PlaybackControl getPlayback()
    {
        return playback;
    }
    private MediaLoader rendererMediaLoader;

    private ChromecastManager chromecastManager;
    private AirPlayManager airplayManager;

    /**
     * Set by applyRenderer while a remote player is being prepared and cleared two seconds after
     * its stop completes; while set, transport commands arriving at the local renderer device are
     * logged and dropped.
     */
    private boolean commandRejected = false;

    /**
     * Player for the selected non-local renderer. applyRenderer creates and replaces it, onDestroy
     * disconnects it, and most PlaybackControl remote branches call it directly.
     */
    private RemotePlayer remotePlayer;

    /**
     * One-shot listener used by applyRenderer to restore the playback position once the new
     * renderer reports playing; the previous one is removed before a new one is added.
     */
    private AudioStateListener rendererPlaybackListener;

    /**
     * Clears the session, stops playback and detaches any remote player from the local player,
     * doing nothing while the AudioService is not bound.
     */
    public void releaseRemotePlayer()
    {
        if (audioServiceHolder == null || audioServiceHolder.player == null)
            return;

        audioServiceHolder.player.clearSession();
        audioServiceHolder.player.stop();
        audioServiceHolder.player.setRemotePlayer(null);
    }

    /**
     * Receives transport actions addressed to the local renderer device, which gets this object in
     * createRendererDevice. Control actions are dropped while commandRejected is set; the
     * transport state and position queries are answered even then.
     */
    PlaybackController remoteControlListener = new PlaybackController()
    {

        @Override
        public void seek(long instanceId, long value)
        {
            Log.d(ServiceUpnp.TAG, "Request to seek: " + value);

            if (commandRejected)
            {
                Log.d(ServiceUpnp.TAG, "Comming action rejected");
                return;
            }

            getPlayback().seekTo((int) value);
        }

        @Override
        public void previous(long instanceId)
        {
            Log.d(ServiceUpnp.TAG, "Request to previous track");

            if (commandRejected)
            {
                Log.d(ServiceUpnp.TAG, "Comming action rejected");
                return;
            }

            getPlayback().playPrevious();
        }

        @Override
        public void play(long instanceId)
        {
            Log.d(ServiceUpnp.TAG, "Request to play");

            if (commandRejected)
            {
                Log.d(ServiceUpnp.TAG, "Comming action rejected");
                return;
            }

            // With no renderer selected, the local renderer is chosen first so that playback has a
            // target before play is sent.
            if (getRendererManager().getCurrentRenderer() == null)
            {
                getRendererManager().setRenderer(getLocalRendererInfo(), false);
            }

            getPlayback().play();
        }

        @Override
        public void pause(long instanceId)
        {
            Log.d(ServiceUpnp.TAG, "Request to pause");

            if (commandRejected)
            {
                Log.d(ServiceUpnp.TAG, "Comming action rejected");
                return;
            }

            getPlayback().pause(false);
        }

        @Override
        public void next(long instanceId)
        {
            Log.d(ServiceUpnp.TAG, "Request to next");

            if (commandRejected)
            {
                Log.d(ServiceUpnp.TAG, "Comming action rejected");
                return;
            }

            getPlayback().playNext();
        }

        @Override
        public void stop(long instanceId)
        {
            if (commandRejected)
            {
                Log.d(ServiceUpnp.TAG, "Comming action rejected");
                return;
            }

            // A stop aimed at the local renderer while another renderer is selected switches back
            // to the local one. Passing local as false unregisters any API client, and stopPlayer
            // as false disconnects the old remote player without stopping it first.
            if (!isLocalRenderer())
            {
                getRendererManager().applyRenderer(getLocalRendererInfo(), false, false, false);
            }

            getPlayback().stopPlayback();
        }

        @Override
        public TransportState getTransportState(long instanceId)
        {
            return playback.getTransportState();
        }

        // Positions are kept in milliseconds and converted to whole seconds for the time strings:
        // a position of 83500 ms gives 83 s, shown as 00:01:23. Returns null when there is no
        // current item or it is not a MusicEntry; such items are cast to TrackQueueItem for the
        // metadata and path, and the relative and absolute times are the same string.
        @Override
        public PositionInfo getPositionInfo(long instanceId)
        {
            int position = playback.getPosition();
            TrackInfo track = playback.getCurrentItem();
            int trackNumber = playback.getTrackNumber();

            PositionInfo positionInfo = null;

            if (track != null && track instanceof MusicEntry)
            {
                String positionStr = ModelUtil.toTimeString(position / 1000);
                TrackQueueItem qe = (TrackQueueItem) track;
                positionInfo = new PositionInfo(trackNumber, ModelUtil.toTimeString(track.getDuration() / 1000L), qe.getMetadata(), qe.getPath(), positionStr, positionStr, 0, 0);
            }

            return positionInfo;
        }
    };
    /**
     * True only when both the current device and the media source device are known and equal.
     */
    private boolean isSelfPlayback()
    {
        if (getMediaSourceDevice() == null || getCurrentDevice() == null)
            return false;
        else
            return getCurrentDevice().equals(getMediaSourceDevice());
    }
    private boolean hasMediaSource()
    {
        return (getMediaSourceDevice() != null);
    }

    /**
     * Events from the local AudioService player are passed to PlaybackControl listeners only
     * outside an API session and only while playback is local, meaning there is no media source or
     * the media source is this device. Queue and progress events are passed only in Audio control
     * mode, and a track change also sends the new index to PlaylistClientService devices.
     */
    AudioStateListener playbackListener = new AudioStateListener() {
        @Override
        public void onQueueChanged(LinkedList<Long> songList, int indx) {

            watchdog.feed("onQueueLoaded");
            if (!apiSessionActive && (!hasMediaSource() || isSelfPlayback()) && getPlayback().getControlType() == ControlType.Audio)
            {
                ServiceUpnp.this.playback.dispatchQueueLoaded(songList, indx);
            }
        }

        @Override
        public void onItemChanged(Long musicEntry, int position) {

            watchdog.feed("onPlaybackTrackChanged");
            if (!apiSessionActive)
            {

                if (TrackRepository.getInstance().getItem(musicEntry) != null)
                    Log.d(TAG, "onPlaybackTrackChanged " + TrackRepository.getInstance().getItem(musicEntry).getName());
                else
                    Log.w(TAG, "onPlaybackTrackChanged - track is null");

                if (!hasMediaSource() || isSelfPlayback())
                {
                    ServiceUpnp.this.playback.dispatchTrackChanged(musicEntry, position);
                    getPlaylistControl().sendVolumeUpdate(position);
                }
            }
        }

        @Override
        public void onStateChanged(int state) {
            watchdog.feed("onPlaybackStateChanged");
            if (!apiSessionActive)
            {
                if (!hasMediaSource() || isSelfPlayback())
                {
                    ServiceUpnp.this.playback.dispatchStateChanged(state);
                }
            }
        }

        @Override
        public void onProgressChanged(int progress, int max) {
            watchdog.feed("onPlaybackProgressChanged");
            if (!apiSessionActive)
            {
                if (!hasMediaSource() || isSelfPlayback())
                {
                    if (getPlayback().getControlType() == ControlType.Audio)
                    {
                        ServiceUpnp.this.playback.dispatchProgressChanged(progress, max);
                    }
                }
            }
        }
    };
    /**
     * Kept so that onConnected can apply the last requested value when the AudioService binding
     * finishes after the setter was called.
     */
    private boolean volumeEnabled = true;

    public void setVolumeEnabled(boolean enabled)
    {
        volumeEnabled = enabled;

        if (audioServiceHolder != null && audioServiceHolder.player != null)
            audioServiceHolder.player.setVolumeEnabled(enabled);
    }


    /**
     * Counts as local when no local renderer device exists or when no renderer is selected, so a
     * null current renderer is treated as the local one; otherwise the selected renderer's tag
     * must equal the local renderer device.
     */
    public boolean isLocalRenderer()
    {
        if (getLocalRendererDevice() == null || getRendererManager().getCurrentRenderer() == null)
            return true;

        return getRendererManager().getCurrentRenderer().getTag().equals(getLocalRendererDevice());
    }

    private ServiceMarker mediaBrowseListener =  new ServiceMarker()
        {};

    // Forwards events of the remote player to the API client and the playback listeners.
    private RemotePlayer.PlayerListener remotePlayerListener = new RemotePlayer.PlayerListener()
    {
        @Override
        public void onSongChanged(Long entry, int position)
        {
            // Remote events reach PlaybackControl listeners when a media source other than this
            // device is active or when the control type is Video; in the other cases the local
            // AudioService player reports them through playbackListener.
            if (hasMediaSource() && !isSelfPlayback())
                getPlayback().dispatchTrackChanged(entry, position);
            else if (getPlayback().getControlType() == ControlType.Video)
                getPlayback().dispatchTrackChanged(entry, position);
        }

        @Override
        public void onStateChanged(int state)
        {
            // During an API session, state and progress are also broadcast to the client, but
            // broadcastStateChange and broadcastPositionChange drop them until playStarted is set
            // by a play action.
            if (apiSessionActive)
                broadcastStateChange(state);

            if (hasMediaSource() && !isSelfPlayback())
                getPlayback().dispatchStateChanged(state);
            else if (getPlayback().getControlType() == ControlType.Video)
                getPlayback().dispatchStateChanged(state);
        }

        @Override
        public void onProgress(int position, int duration)
        {
            if (apiSessionActive)
                broadcastPositionChange((long) position, (long) duration);

            if (hasMediaSource() && !isSelfPlayback())
                getPlayback().dispatchProgressChanged(position, duration);
            else if (getPlayback().getControlType() == ControlType.Video)
                getPlayback().dispatchProgressChanged(position, duration);
        }

        @Override
        public void onTrackChanged(RemotePlayer.NameProvider track) {}

        // The failed renderer is read before setRenderer clears it, because removeRenderer needs
        // its tag to remove the device from the registry; the API client is told about the
        // disconnect with code 402 first.
        @Override
        public void onError(RemotePlayer.PlayerError error)
        {
            Log.w(TAG, error.getMessage());
            setPlaybackFlag(true);
            unregisterClient("Unregister player. Device  disconneced.", 402);
            DeviceInfo renderer = getRendererManager().getCurrentRenderer();
            getRendererManager().removeRenderer(renderer);
            getRendererManager().setRenderer(null, false);
        }
    };


    /**
     * Serializable so the locations map can be written by saveLocations; entries are keyed by a
     * device display string or a cast or AirPlay name.
     */
    public static class NLocation implements Serializable {
        public double Latitude;
        public double Longitude;

        public NLocation(double latitude, double longitude)
        {
            Latitude = latitude;
            Longitude = longitude;
        }
    }

    private ServiceMarkerExtra mediaLoadListener =new ServiceMarkerExtra()
    {};

    /**
     * Requires a bound player: audioServiceHolder and its player must both be non-null, which
     * notifyRendererChanged and onError rely on.
     */
    public void setPlaybackFlag(boolean flag)
    {
        audioServiceHolder.player.setPlaybackFlag(flag);
    }

    public abstract Class<?> getServiceClass();


    public PlaylistControl getPlaylistControl() {
        return playlistControl;
    }

    private UpnpRegistryListener registryListener = new UpnpRegistryListener();

    /**
     * Cling calls these methods on its own threads, so added and removed events are posted to the
     * main handler before touching the devices list. Each posted runnable first calls
     * onDeviceAdded or onDeviceRemoved and then asks RendererManager to rebuild both device lists,
     * which post further runnables that run after it in order.
     */
    class UpnpRegistryListener extends DefaultRegistryListener
    {
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, final RemoteDevice device)
        {
            super.remoteDeviceDiscoveryStarted(registry, device);
        }

        @Override
        public void remoteDeviceAdded(final Registry registry, final RemoteDevice device)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "device connected : " + device.getDetails().getFriendlyName());
                    onDeviceAdded(device);
                    getRendererManager().notifyDevicesChanged();
                    getRendererManager().notifyMediaServerDevices();
                }
            });
            super.remoteDeviceAdded(registry, device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex)
        {
            super.remoteDeviceDiscoveryFailed(registry, device, ex);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device)
        {
            Log.d(TAG, "device disconnected : " + device.getDetails().getFriendlyName());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceRemoved(device);
                    getRendererManager().notifyDevicesChanged();
                    getRendererManager().notifyMediaServerDevices();
                }
            });
            super.remoteDeviceRemoved(registry, device);
        }

        @Override
        public void localDeviceAdded(Registry registry, final LocalDevice device)
        {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceAdded(device);
                    getRendererManager().notifyDevicesChanged();
                    getRendererManager().notifyMediaServerDevices();
                }
            });
            super.localDeviceAdded(registry, device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, final LocalDevice device)
        {
            Log.d(TAG, "");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceRemoved(device);
                    getRendererManager().notifyDevicesChanged();
                    getRendererManager().notifyMediaServerDevices();
                }
            });
            super.localDeviceRemoved(registry, device);
        }

        @Override
        public void remoteDeviceUpdated(Registry registry, RemoteDevice device)
        {
            super.remoteDeviceUpdated(registry, device);
        }
    }

    public abstract void startAdditionalServices();
    public abstract void stopAdditionalServices();

    private RendererManager rendererManager;

    /**
     * Holds the selected renderer and builds the renderer list (RenderingControl devices, cast
     * routes, AirPlay devices) and the media server list (ContentDirectory devices) for three
     * listener sets. applyRenderer is the only place that changes currentRenderer.
     */
    public class RendererManager
    {

        ChromecastManager.ChromecastListener chromecastListener = new ChromecastManager.ChromecastListener()
        {

        };

        /**
         * Requires chromecastManager and airplayManager to be created already, which onCreate
         * ensures by calling initChromecast and initAirplay first; any change in the AirPlay
         * device list rebuilds the renderer list.
         */
        public RendererManager()
        {
            chromecastManager.addListener(chromecastListener);

            airplayManager.addListener(new AirPlayManager.DeviceListener() {
                @Override
                public void onDevicesChanged(List<AirPlayDevice> airPlayDevices) {
                    notifyDevicesChanged();
                }
            });

        }


        private DeviceInfo currentRenderer;

        private LinkedList<RendererListListener> rendererListListeners = new LinkedList<RendererListListener>();
        /**
         * A ConcurrentLinkedQueue lets a renderer listener add or remove listeners while
         * notifyRendererChanged iterates, without a ConcurrentModificationException; the other
         * listener lists are LinkedLists iterated on the handler thread.
         */
        private ConcurrentLinkedQueue<RendererListener> rendererListeners = new ConcurrentLinkedQueue<RendererListener>();

        /**
         * Adding ignores a listener that is already present, so each listener is called at most
         * once per notification.
         */
        public void addDlnaListListener(DlnaListListener listener)
        {
            if (!listListeners.contains(listener))
                listListeners.add(listener);
        }

        public void removeDlnaListListener(DlnaListListener listener)
        {
            listListeners.remove(listener);
        }

        public void addRendererListListener(RendererListListener listener)
        {
            if (!rendererListListeners.contains(listener))
                rendererListListeners.add(listener);
        }

        public void removeRendererListListener(RendererListListener listener)
        {
            rendererListListeners.remove(listener);
        }

        public void addRendererListener(RendererListener listener)
        {
            if (!rendererListeners.contains(listener))
                rendererListeners.add(listener);
        }

        public void removeRendererListener(RendererListener listener)
        {
            rendererListeners.remove(listener);
        }

        /**
         * The local player's playback flag is set before any listener runs: true for a null
         * renderer, false for any selected renderer.
         */
        public void notifyRendererChanged(DeviceInfo renderer)
        {
            if (renderer == null)
                setPlaybackFlag(true);
            else
                setPlaybackFlag(false);

            for (RendererListener rl : rendererListeners)
            {
                rl.onRendererChanged(renderer);
            }
        }

        public DeviceInfo getCurrentRenderer()
        {
            return currentRenderer;
        }
        /**
         * Runs on the handler: RenderingControl devices from a snapshot of the registry, then cast
         * routes and AirPlay devices, make up the list. Each renderer or media server device also
         * gets a location request whose callback stores the position under its name and saves the
         * whole map. Each listener receives its own clone, so changes by one do not reach the
         * others.
         */
        protected void notifyDevicesChanged()
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LinkedList<DeviceInfo> devices = new LinkedList<DeviceInfo>();

                    Collection<Device> deviceList = getDeviceList();

                    for (Device device : deviceList)
                    {
                        if (device.findService(new UDAServiceId("RenderingControl")) != null)
                        {
                            RemoteRenderer remoteRenderer = new RemoteRenderer(device);
                            devices.add(remoteRenderer);
                            Log.i(TAG, "Dlna device found : " + remoteRenderer.getName());
                        }
                    }

                    for (final Device device : deviceList)
                    {
                        if (device.findService(new UDAServiceId("RenderingControl")) != null ||
                                device.findService(new UDAServiceId("ContentDirectory")) != null)
                        {
                            requestLocation(new ValueCallback<Location>(){

                                @Override
                                public void onValue(Location value) {
                                    locations.put(device.getDisplayString(), new NLocation(value.getLatitude(), value.getLongitude()));
                                    saveLocations(locations);
                                }
                            });
                        }
                    }

                    for (final ChromecastRoute chromecastRoute : chromecastManager.getChromecastRoutes())
                    {
                        devices.add(chromecastRoute);
                        Log.i(TAG, "Chromecast device found : " + chromecastRoute.getName());
                        requestLocation(new ValueCallback<Location>(){

                            @Override
                            public void onValue(Location value) {
                                locations.put(chromecastRoute.getName(), new NLocation(value.getLatitude(), value.getLongitude()));
                                saveLocations(locations);
                            }
                        });
                    }

                    for (final AirPlayDevice d : airplayManager.getDevices())
                    {
                        devices.add(d);
                        Log.i(TAG, "Airplay device found : " + d.getName());
                        requestLocation(new ValueCallback<Location>(){

                            @Override
                            public void onValue(Location value) {
                                locations.put(d.getName(), new NLocation(value.getLatitude(), value.getLongitude()));
                                saveLocations(locations);
                            }
                        });
                    }


                    for (RendererListListener rl : rendererListListeners)
                    {
                        rl.onRendererListChanged((LinkedList<DeviceInfo>) devices.clone());
                    }


                }
            });
        }

        private LinkedList<DlnaListListener> listListeners = new LinkedList<DlnaListListener>();
        /**
         * Media servers are wrapped in RemoteRenderer like renderers, and each listener again gets
         * a separate clone of the list built on the handler.
         */
        protected void notifyMediaServerDevices()
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LinkedList<DeviceInfo> devices = new LinkedList<DeviceInfo>();

                    for (Device device : getDeviceList())
                    {
                        if (device.findService(new UDAServiceId("ContentDirectory")) != null)
                        {
                            RemoteRenderer remoteRenderer = new RemoteRenderer(device);
                            devices.add(remoteRenderer);
                            Log.i(TAG, "Dlna device found : " + remoteRenderer.getName());
                        }
                    }

                    for (DlnaListListener dl : listListeners)
                    {
                        dl.onDlnaListChanged((LinkedList<DeviceInfo>) devices.clone());
                    }
                }
            });
        }

        /**
         * Only UPnP-backed renderers, whose tag is a local or remote Cling device, are removed
         * from the registry; other renderer kinds are left alone.
         */
        public void removeRenderer(DeviceInfo renderer)
        {
            if (renderer.getTag() instanceof LocalDevice)
                upnpService.getRegistry().removeDevice((LocalDevice) renderer.getTag());
            else if (renderer.getTag() instanceof RemoteDevice)
                upnpService.getRegistry().removeDevice((RemoteDevice) renderer.getTag());
        }

        /**
         * Builds the same renderer list as notifyDevicesChanged, but synchronously on the calling
         * thread and without location requests or listener calls.
         */
        public LinkedList<DeviceInfo> listRenderers()
        {
            LinkedList<DeviceInfo> devices = new LinkedList<DeviceInfo>();
            Collection<Device> deviceList = getDeviceList();

            for (Device device : deviceList)
            {
                if (device.findService(new UDAServiceId("RenderingControl")) != null)
                    devices.add(new RemoteRenderer(device));
            }

            devices.addAll(chromecastManager.getChromecastRoutes());

            devices.addAll(airplayManager.getDevices());
            return devices;
        }

        /**
         * local marks an API session: its client drives the remote player and the local player is
         * detached from it. keepState moves the current track and position to the new renderer,
         * and stopPlayer stops the old remote player before it is disconnected. The track number
         * and progress fraction are read before the switch so the restore below uses the old
         * values.
         */
        public void applyRenderer(final DeviceInfo renderer, boolean keepState, final boolean local, boolean stopPlayer)
        {
            commandRejected = false;

            Log.i(TAG, "Current renderer changed to: " + ((renderer == null) ? "" : renderer.getName()));

            apiSessionActive = local;
            playStarted = false;

            if (audioServiceHolder!= null && audioServiceHolder.player != null)
                audioServiceHolder.player.stop();

            int trackNumber = playback.getTrackNumber();
            final float progress = playback.getProgressFraction();

            DeviceInfo oldRenderer = currentRenderer;
            currentRenderer = renderer;
            loadRendererDetails(renderer);

            // The old player is dropped only when the renderer object changed by reference;
            // getLocalRendererInfo returns a new wrapper on each call, so choosing the local
            // renderer again still counts as a change.
            if (remotePlayer != null && oldRenderer != getCurrentRenderer())
            {
                remotePlayer.removeListener(remotePlayerListener);
                if (stopPlayer)
                    remotePlayer.stop();
                remotePlayer.disconnect();
                remotePlayer = null;
            }

            // Any switch that does not come from the API unregisters the API client with code 401
            // and broadcasts the disconnect.
            if (!local)
            {
                unregisterClient("Upnp base application disconnect api client", 401);
            }

            if (!isLocalRenderer() && renderer != null)
            {
                Log.d("n7.ServiceUpnp#rendererChange", "Renderer change: " + renderer.getName());
                remotePlayer = createRemotePlayer(renderer);

                // When no player can be built for this renderer type the method returns here, so
                // listeners are not told about the new renderer and keepState is not applied,
                // although currentRenderer already holds it.
                if (remotePlayer == null)
                    return;
                else
                {
                    // Commands from the local renderer are ignored until the remote player is ready.
                    commandRejected = true;
                    // The listener is attached only after the initial stop has finished, and
                    // commands are accepted again 2000 ms later, so events and transport actions
                    // caused by the switch itself are not handled.
                    remotePlayer.stopWithCallback(new RemotePlayer.ValueCallback<Boolean>()
                    {
                        @Override
                        public void onValue(Boolean result)
                        {
                            if (remotePlayer != null)
                                remotePlayer.addListener(remotePlayerListener);

                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    commandRejected = false;
                                }
                            }, 2000);
                        }
                    });

                    if (local)
                    {
                        audioServiceHolder.player.setRemotePlayer(null);
                    }
                    else
                    {
                        audioServiceHolder.player.setRemotePlayer(remotePlayer);
                    }
                }
            }
            else
            {
                if (audioServiceHolder != null && audioServiceHolder.player != null)
                    audioServiceHolder.player.setRemotePlayer(null);
            }

            notifyRendererChanged(renderer);

            // The one-shot listener waits for state 1, which updateTransportState maps to PLAYING,
            // seeks to the saved fraction and removes itself. With progress 0.25 on a 200000 ms
            // track, seekByFraction seeks to 50000 ms. setPlaylistIndex restarts the saved track
            // so that state change happens.
            if (keepState && renderer != null)
            {
                if (rendererPlaybackListener != null)
                {
                    playback.removePlaybackListener(rendererPlaybackListener);
                }

                rendererPlaybackListener = new AudioStateListener()
                {

                    @Override
                    public void onStateChanged(int state)
                    {
                        if (state == 1)
                        {
                            playback.seekByFraction(progress);

                            playback.removePlaybackListener(this);
                        }
                    }

                    @Override
                    public void onQueueChanged(LinkedList<Long> tracks, int indx) {
                    }

                    @Override
                    public void onItemChanged(Long entry, int index) {
                    }

                    @Override
                    public void onProgressChanged(int position, int max) {

                    }
                };

                playback.addPlaybackListener(rendererPlaybackListener);
                playback.setPlaylistIndex(trackNumber);
            }
        }

        /**
         * Non-API switch: any API client is unregistered and the old remote player is stopped
         * before it is disconnected.
         */
        public void setRenderer(DeviceInfo renderer, boolean keepState)
        {
            applyRenderer(renderer, keepState, false, true);
        }
        /**
         * For renderers backed by a Cling device that offers ConnectionManager with a
         * GetProtocolInfo action, fetches the sink and source protocol infos asynchronously and
         * writes a text report of identity, type, details, DLNA data, services, actions and
         * protocol infos into the private renderer_info file, replacing the last report. Every
         * failure is only logged.
         */
        private void loadRendererDetails(DeviceInfo queryRenderer) {
            try {

                if (queryRenderer != null)
                {

                    if (queryRenderer.getTag() instanceof Device)
                    {
                        final Device d = (Device) queryRenderer.getTag();
                        Service s = d.findService(new UDAServiceId("ConnectionManager"));

                        if (s == null)
                            Log.d("n7.ServiceUpnp#det", "can not found ConnectionManager service");
                        else {
                            Action a = s.getAction("GetProtocolInfo");

                            if (a != null)
                            {
                                Log.d("n7.ServiceUpnp#det", "Load details");

                                upnpService.getControlPoint().execute(new GetProtocolInfo(s) {
                                    @Override
                                    public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {
                                        Log.d("n7.ServiceUpnp#det", "can not connect to ConnectionManager service");
                                    }

                                    @Override
                                    public void received(ActionInvocation actionInvocation, ProtocolInfos sinkInfos, ProtocolInfos sourceInfos) {
                                        try {
                                            Log.d("n7.ServiceUpnp#det", "Details received");
                                            StringBuilder buffer = new StringBuilder();

                                            DeviceIdentity identity = d.getIdentity();

                                            buffer.append("----DEVICE IDENTITY----");
                                            buffer.append("\nMax age sec: " + identity.getMaxAgeSeconds());
                                            buffer.append("\nUDN: " + identity.getUdn().getIdentifierString());
                                            buffer.append("\nUDA Version: " + d.getVersion().getMajor() + "." + d.getVersion().getMinor());

                                            buffer.append("\n\n----DEVICE TYPE----");
                                            DeviceType deviceType = d.getType();
                                            buffer.append("\nType " + deviceType.getType());
                                            buffer.append("\nNamespace " + deviceType.getNamespace());
                                            buffer.append("\nVersion " + deviceType.getVersion());

                                            DeviceDetails details = d.getDetails();

                                            buffer.append("\n\n----DEVICE DETAIL----");
                                            buffer.append("\nDevice: " + details.getFriendlyName());
                                            buffer.append("\nSN: " + details.getSerialNumber());
                                            buffer.append("\nUPC: " + details.getUpc());

                                            buffer.append("\nBase url: " + details.getBaseURL());
                                            buffer.append("\nPresentation url: " + details.getPresentationURI());

                                            ModelDetails modelDetails = details.getModelDetails();
                                            buffer.append("\n\n----MODEL DETAIL----");
                                            buffer.append("\nName: " + modelDetails.getModelName());
                                            buffer.append("\nModel SN: " + modelDetails.getModelNumber());
                                            buffer.append("\nDesc: " + modelDetails.getModelDescription());
                                            buffer.append("\nMoedl URL: " + modelDetails.getModelURI());

                                            ManufacturerDetails manufacturerDetails = details.getManufacturerDetails();
                                            buffer.append("\n\n----MANUFACTURER DETAIL----");
                                            buffer.append("\nName: " + manufacturerDetails.getManufacturer());
                                            buffer.append("\nUrl: " + manufacturerDetails.getManufacturerURI());

                                            DLNACaps dlnaCaps = details.getDlnaCaps();

                                            if (dlnaCaps != null)
                                            {
                                                buffer.append("\n\n----DLNA CAPS----");
                                                for (String cap : dlnaCaps.getCaps())
                                                    buffer.append("\n" + cap);
                                            }

                                            DLNADoc[] docs = details.getDlnaDocs();

                                            if (docs != null) {
                                                buffer.append("\n\n----DLNA CAPS----");
                                                for (DLNADoc doc : docs)
                                                    buffer.append("\n" + doc.getDevClass() + " " + doc.getVersion());
                                            }

                                            buffer.append("\n\n----SERVICES----");

                                            for (Service service : d.getServices()) {
                                                buffer.append("\n\nService id: " + service.getServiceId().getId());
                                                buffer.append("\nService type: " + service.getServiceType().getType());
                                                buffer.append("\nService version: " + service.getServiceType().getVersion());
                                                buffer.append("\n---------ACTIONS-----------");
                                                Action[] actions = service.getActions();
                                                if (actions != null) {
                                                    for (Action action1 : actions) {
                                                        buffer.append("\n" + action1.getName());
                                                    }
                                                }

                                                buffer.append("\n\n");
                                            }

                                            buffer.append("\n\n----SINK PROTOCOL INFOS----");

                                            for (ProtocolInfo protocolInfo : sinkInfos) {
                                                buffer.append("\n" + protocolInfo.getNetwork() + " " + protocolInfo.getContentFormatMimeType() + " " + protocolInfo.getContentFormat() + " " + protocolInfo.getAdditionalInfo());
                                            }

                                            buffer.append("\n\n----SOURCE PROTOCOL INFOS----");
                                            for (ProtocolInfo protocolInfo : sourceInfos) {
                                                buffer.append("\n" + protocolInfo.getNetwork() + " " + protocolInfo.getContentFormatMimeType() + " " + protocolInfo.getContentFormat() + " " + protocolInfo.getAdditionalInfo());
                                            }

                                            try {
                                                FileOutputStream fos = openFileOutput("renderer_info", Context.MODE_PRIVATE);
                                                fos.write(buffer.toString().getBytes());
                                                fos.close();
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        catch (Exception e) {
                                            Log.e("n7.ServiceUpnp#det", "cos", e);
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * The player type follows the DeviceInfo subtype: UpnpRemotePlayer for RemoteRenderer, the
         * cast manager's player for cast routes and the AirPlay manager's for AirPlay devices. A
         * missing UPnP service is printed and, like any other type, gives null.
         */
        private RemotePlayer createRemotePlayer(DeviceInfo queryRenderer) {

            if (queryRenderer instanceof RemoteRenderer)
            {
                try
                {
                    return new UpnpRemotePlayer(upnpService, (RemoteRenderer) queryRenderer);
                }
                catch (UpnpServiceNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            else if (queryRenderer instanceof ChromecastRoute)
            {
                return chromecastManager.connect(ServiceUpnp.this, (ChromecastRoute) queryRenderer);
            }
            else if (queryRenderer instanceof AirPlayDevice)
            {
                return airplayManager.connect(((AirPlayDevice) queryRenderer));
            }

            return null;
        }

        public LinkedList<DeviceInfo> listMediaServers()
        {
            LinkedList<DeviceInfo> devices = new LinkedList<DeviceInfo>();
            Collection<Device> deviceList = getDeviceList();

            for (Device device : deviceList)
            {
                if (device.findService(new UDAServiceId("ContentDirectory")) != null)
                    devices.add(new RemoteRenderer(device));
            }

            return devices;
        }
    }

    public interface RendererListener
    {
        public void onRendererChanged(DeviceInfo newRenderer);
    }

    public interface RendererListListener
    {
        public void onRendererListChanged(LinkedList<DeviceInfo> renderers);
    }

    public interface DlnaListListener
    {
        public void onDlnaListChanged(LinkedList<DeviceInfo> devices);
    }

    LocationManager locationManager;
    /**
     * Replaced by loadLocations in onCreate and onStartCommand; location callbacks add entries and
     * save the whole map, and onDestroy saves it once more.
     */
    public HashMap<String, NLocation> locations = new HashMap<>();

    /**
     * Chooses the provider from what is enabled: the network provider when only it is on, GPS
     * first when both are on, with a switch to the network provider if no fix arrived after 5000
     * ms. When GPS is on but the network provider is off, or both are off, no updates are
     * requested and the callback is never called. The listener removes its own updates after the
     * first fix.
     */
    public void requestLocation(final ValueCallback<Location> callback)
    {

        Log.d(TAG, "GetLocation");
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        boolean enabledOnly = false;

        String provideName = locationManager.getBestProvider(criteria, enabledOnly);

        // A mutable box shared by the listener and the delayed runnable, which can only capture
        // final locals; the runnable reads it to learn whether GPS produced a fix in time.
        class LocationHolder {
            public Location location;
        }
        final LocationHolder holder = new LocationHolder();

        final LocationListener listener =
                new LocationListener()
                {

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras)
                    {
                        Log.d(TAG, "Stat " + provider + " " + status);
                    }

                    @Override
                    public void onProviderEnabled(String provider)
                    {
                        Log.d(TAG, "Enabled " + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider)
                    {
                        Log.d(TAG, "Disabled " + provider);
                    }

                    @Override
                    public void onLocationChanged(Location location)
                    {
                        holder.location = location;
                        if (location != null)
                            Log.d(TAG, "Location: L: " + location.getLatitude() + " Lg: " + location.getLongitude());

                        callback.onValue(location);
                        locationManager.removeUpdates(this);
                    }

                }
                ;

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
        else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);

            // Fall back to the network provider when GPS gives no fix within 5 seconds.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "Update location");
                    locationManager.removeUpdates(listener);
                    if (holder.location == null)
                    {
                        Log.d(TAG, "Null location");
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);

                    }
                }
            }, 5000);
        }

    }

    public enum UpnpService
    {
        ContentDirectory,
        MediaRenderer
    }

    /**
     * Sends playlist commands to the PlaylistContentService of currentDevice, and queue and
     * current-item updates to every device offering PlaylistClientService. Every method does
     * nothing while currentDevice is null; a missing service is raised as
     * UpnpServiceNotFoundException and, like other errors, only printed.
     */
    public class PlaylistControl
    {
        private int revision = 0;

        /**
         * Asks the current device to move a playlist entry from one position to another;
         * moveQueueItem uses this when the queue belongs to a foreign media source.
         */
        public void sendPlaylistRange(int from, int to)
        {
            if (currentDevice == null)
                return;

            try
            {
                Service service = null;

                service = currentDevice
                        .findService(new UDAServiceId("PlaylistContentService"));

                if (service == null)
                    throw new UpnpServiceNotFoundException(
                            "RenderingControl upnpService not found");

                ChangePositionCallback cmd = new ChangePositionCallback(
                        service, from, to);

                upnpService.getControlPoint().execute(cmd);
            }
            catch (InvalidValueException e)
            {
                e.printStackTrace();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * The callback's success and failure hooks are empty, so the outcome of replacing the
         * remote playlist is not reported anywhere.
         */
        public void sendPlaylist(LinkedList<MusicTrack> tracks)
        {
            if (currentDevice == null)
                return;

            try
            {
                Service service = null;

                service = currentDevice
                        .findService(new UDAServiceId("PlaylistContentService"));

                if (service == null)
                {
                    throw new UpnpServiceNotFoundException("RenderingControl upnpService not found");
                }

                AddItemsToPlaylistCallback cmd = new AddItemsToPlaylistCallback(service, tracks)
                {
                    @Override
                    public void success(ActionInvocation<?> invocation)
                    {

                    }

                    @Override
                    public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg)
                    {

                    }

                };

                upnpService.getControlPoint().execute(cmd);
            }
            catch (InvalidValueException e)
            {
                e.printStackTrace();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        public void sendPlaylistIndex(int position)
        {
            if (currentDevice != null)
            {
                try
                {
                    Service service = null;

                    service = currentDevice.findService(new UDAServiceId("PlaylistContentService"));

                    if (service == null)
                        throw new UpnpServiceNotFoundException("PlaylistContentService  not found");

                    SetAudioToPlayFromPlaylistCallback cmd = new SetAudioToPlayFromPlaylistCallback(service, position);

                    upnpService.getControlPoint().execute(cmd);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        }

        /**
         * The registry is resumed before sending so it is not paused while the control point is
         * used. Each update carries the media source UDN; if no media source device is set,
         * reading its identity throws, the exception is caught, and that device is skipped.
         */
        public void sendQueueUpdate(PlaybackQueueSnapshot playlist)
        {
            if (currentDevice != null)
            {

                upnpService.getRegistry().resume();

                for (Device device : upnpService.getRegistry().getDevices())
                {

                    Service service = device.findService(new UDAServiceId("PlaylistClientService"));

                    if (service != null)
                    {
                        try
                        {
                            String deviceId = getMediaSourceDevice().getIdentity().getUdn().getIdentifierString();

                            OnChangedPlaylistCallback listener = new OnChangedPlaylistCallback(service, deviceId, playlist.getPosition(), playlist.getTracks());
                            upnpService.getControlPoint().execute(listener);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        }

        /**
         * Sends the given index as the current item to each PlaylistClientService device, using a
         * snapshot of the registry; queueListener passes a queue index, not a volume.
         */
        public void sendVolumeUpdate(int index)
        {
            if (currentDevice != null)
            {
                Collection<Device> deviceList = getDeviceList();

                for (Device device : deviceList)
                {
                    Service service = device.findService(new UDAServiceId("PlaylistClientService"));

                    if (service != null)
                    {
                        try
                        {
                            String deviceId = getMediaSourceDevice().getIdentity().getUdn().getIdentifierString();

                            OnChangeCurrentItemCallback listener = new OnChangeCurrentItemCallback(service, deviceId, index);
                            upnpService.getControlPoint().execute(listener);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * Maps upper-case file extensions to MIME types for the API play action; only audio types are
     * played there.
     */
    public static class MimeTypes
    {
        private static HashMap<String, String> mimeTypes = new HashMap<String, String>();

        static
        {
            mimeTypes.put("MP3", "audio/mpeg");
            mimeTypes.put("AAC", "audio/aac");

            mimeTypes.put("FLAC", "audio/x-flac");

            mimeTypes.put("M4A", "audio/mp4");
            mimeTypes.put("M4B", "audio/mp4");
            mimeTypes.put("M4P", "audio/mp4");

            mimeTypes.put("MP4", "audio/mp4");
            mimeTypes.put("MP4A", "audio/mp4");

            mimeTypes.put("OGG", "audio/ogg");
            mimeTypes.put("OGA", "audio/ogg");

            mimeTypes.put("3GP", "audio/3gpp");
            mimeTypes.put("3GPP", "audio/3gpp");
            mimeTypes.put("3G2", "audio/3gpp2");

            mimeTypes.put("TS", "video/MP2T");

            mimeTypes.put("WAV", "audio/wav");
            mimeTypes.put("MKA", "audio/x-matroska");

            mimeTypes.put("WMA", "audio/x-ms-wma");

            mimeTypes.put("MOV", "video/quicktime");

            mimeTypes.put("PNG", "image/png");
            mimeTypes.put("JPG", "image/jpeg");
        }

        /**
         * Strips a leading dot and upper-cases the rest, so ".flac" becomes FLAC and maps to
         * audio/x-flac; an unknown extension returns null, and an empty string throws from charAt.
         */
        public static String getMimeType(String ext)
        {
            if (ext.charAt(0) == '.')
                ext = ext.substring(1).toUpperCase();

            return mimeTypes.get(ext.toUpperCase());
        }
    }

    public enum ControlType
    {
        Audio,
        Video,
        Photo
    }

    /**
     * Playback facade: with no media source, or when the media source is this device, commands go
     * to the AudioService player, which may itself forward to remotePlayer after setRemotePlayer;
     * otherwise they go straight to remotePlayer, which must then be non-null. Volume methods
     * choose by isSelfPlayback or isLocalRenderer instead. It also keeps the last position,
     * progress fraction and transport state from the dispatch methods.
     */
    public class PlaybackControl  {

        private ControlType controlType = ControlType.Audio;
        public ControlType getControlType()
        {
            return controlType;
        }

        /**
         * A ConcurrentLinkedQueue lets a listener remove itself during dispatch, as the keepState
         * listener in applyRenderer does, without a ConcurrentModificationException.
         */
        ConcurrentLinkedQueue<AudioStateListener> playbackListeners = new ConcurrentLinkedQueue<AudioStateListener>();
        private int position = 0;
        private float progress = 0;
        private TransportState transportState;
        /**
         * Fetched while the object is built, so PlaybackControl has to be created after the
         * service has a context, which onCreate ensures.
         */
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        {
            transportState = TransportState.NO_MEDIA_PRESENT;
        }

        /**
         * Reads the remote player whenever one exists, else the local player, which must be bound
         * at that point.
         */
        public long getDuration()
        {
            if (remotePlayer != null)
                return remotePlayer.getDuration();
            else
                return audioServiceHolder.player.getDuration();
        }

        public boolean isQueueEmpty()
        {
            int queueSize = MusicQueueManager.getInstance().getQueueSize();
            Log.d(TAG, "Queue size: " + queueSize);
            return queueSize <= 0;
        }

        public void play()
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (audioServiceHolder != null && audioServiceHolder.player != null)
                    audioServiceHolder.player.play();

            } else
            {
                if (!isSelfPlayback())
                    remotePlayer.play();
            }
        }

        public void pause(boolean hideNotification)
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (audioServiceHolder != null && audioServiceHolder.player != null)
                    audioServiceHolder.player.pause(hideNotification);
            }
            else
            {
                if (!isSelfPlayback())
                    remotePlayer.pause();

            }
        }

        /**
         * position is a fraction of the duration in milliseconds: 0.5 of a 180000 ms track gives
         * 90000. The local path skips the seek when there is no current item, no bound player or
         * the result is negative; the remote path skips it only without a current item.
         */
        public void seekByFraction(float position)
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (getCurrentItem() != null)
                {
                    double duration = getPlayback().getDuration() / 1000.0;
                    Log.d(TAG, "seek in milis:" + position * duration);
                    int seekTo = (int) (duration * 1000 * position);
                    if (audioServiceHolder != null && audioServiceHolder.player != null && seekTo > -1)
                        audioServiceHolder.player.seekTo(seekTo);
                }
            }
            else
            {
                if (!isSelfPlayback() && getCurrentItem() != null)
                {
                    double duration = getPlayback().getDuration() / 1000.0;
                    Log.d(TAG, "seek in milis:" + position * duration);
                    remotePlayer.seekTo((int) (duration * 1000 * position));
                }
            }
        }

        /**
         * Milliseconds. Locally, Audio mode seeks the bound player and ignores negative values,
         * Video mode seeks the remote player, and Photo mode does nothing.
         */
        public void seekTo(int position)
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (getControlType() == ControlType.Audio)
                {
                    if (audioServiceHolder != null && audioServiceHolder.player != null && position > -1)
                        audioServiceHolder.player.seekTo(position);
                }
                else if (getControlType() == ControlType.Video)
                {
                    remotePlayer.seekTo(position);
                }
            }
            else
            {
                if (!isSelfPlayback())
                    remotePlayer.seekTo(position);
            }
        }

        public void playNext()
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (audioServiceHolder != null && audioServiceHolder.player != null)
                    audioServiceHolder.player.next();
            }
            else
            {
                if (!isSelfPlayback())
                    remotePlayer.next();

            }
        }

        /**
         * The device's music stream maximum is used unless a remote player exists and playback is
         * neither self nor on the local renderer, in which case the remote player's scale applies.
         */
        public long getMaxVolume()
        {
            if (remotePlayer == null)
                return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (isSelfPlayback() || isLocalRenderer())
                return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            else
                return remotePlayer.getMaxVolume();
        }

        /**
         * The callback runs synchronously in both branches, on the caller's thread.
         */
        public void getVolume(ValueCallback<Integer> callback)
        {
            if (isSelfPlayback() || isLocalRenderer() || remotePlayer == null)
            {
                callback.onValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return;
            }

            callback.onValue(remotePlayer.getVolume());
        }

        /**
         * dest is a fraction of the maximum and the product is truncated: with a maximum of 15 and
         * 0.5, the stream is set to 7. Remote players receive the fraction unchanged.
         */
        public void setVolumeFraction(float dest)
        {
            if (isSelfPlayback() || isLocalRenderer())
            {
                final float max = getMaxVolume();
                int hardware = (int) (max * dest);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, hardware, 0);
            }
            else if (remotePlayer != null)
            {
                remotePlayer.setVolume(dest);
            }
        }

        /**
         * rise is a number of volume steps added to the current local stream volume, so 7 plus 3
         * requests 10; remote players get the same number as a float.
         */
        public void adjustVolume(int rise)
        {
            if (isSelfPlayback() || isLocalRenderer())
            {
                int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + rise;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            }
            else if (remotePlayer != null)
            {
                remotePlayer.adjustVolume((float) rise);
            }
        }

        public void setMute(boolean val)
        {
            if (isSelfPlayback() || isLocalRenderer())
            {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, val);
            }
            else if (remotePlayer != null)
            {
                remotePlayer.setMuted(val);
            }
        }

        public void setPlaylistIndex(int index)
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (audioServiceHolder != null && audioServiceHolder.player != null)
                    audioServiceHolder.player.playIndex(index);
            }
            else
            {
                if (!isSelfPlayback())
                    getPlaylistControl().sendPlaylistIndex(index);
            }
        }

        public void stopPlayback()
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (audioServiceHolder != null && audioServiceHolder.player != null)
                    audioServiceHolder.player.stop();
            }
            else
            {
                if (!isSelfPlayback() && remotePlayer != null)
                    remotePlayer.stop();
            }
        }

        public void showImage(ImageItem item) {

            if (isLocalRenderer() || remotePlayer == null)
                return;

            remotePlayer.showImage(item);
        }

        /**
         * syncRenderer runs first, so an API session ends before the queue is replaced. Each track
         * is registered in the library to obtain its ID and the queue starts at index 0; with a
         * foreign media source only the control type is set.
         */
        public void playTracks(LinkedList<MusicTrack> enqueueList)
        {
            syncRenderer();

            controlType = ControlType.Audio;
            if (!hasMediaSource() || isSelfPlayback())
            {
                LinkedList<Long> songList = new LinkedList<Long>();

                for (MusicTrack t : enqueueList)
                {
                    songList.add(((ItemRegistry)TrackRepository.getInstance().getLibraryInterface()).addItem(t));
                }

                MusicQueueManager.getInstance().loadQueue(songList, 0);
            }
        }

        public void playPrevious()
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                if (audioServiceHolder != null && audioServiceHolder.player != null)
                    audioServiceHolder.player.previous();
            }
            else
            {
                if (!isSelfPlayback())
                    remotePlayer.previous();
            }
        }

        /**
         * Locally, the queue's current index selects a song ID, giving null for an empty queue;
         * otherwise the remote player's current song ID is looked up in the repository.
         */
        public TrackInfo getCurrentItem()
        {
            TrackInfo selectedItem = null;

            if (!hasMediaSource() || isSelfPlayback()) {
                int selectedIndx = MusicQueueManager.getInstance().getCurrentIndex();

                if (MusicQueueManager.getInstance().getQueueSize() > 0) {
                    Long songId = MusicQueueManager.getInstance().getQueue().get(selectedIndx);
                    selectedItem = TrackRepository.getInstance().getItem(songId);
                }
            } else {
                if (!isSelfPlayback()) {
                    Long songId = remotePlayer.getCurrentSongId();
                    selectedItem = TrackRepository.getInstance().getItem(songId);
                }
            }
            return selectedItem;
        }

        public boolean hasAudio()
        {
            return audioServiceHolder != null &&  audioServiceHolder.player != null;
        }

        public void setRepeatMode(int current)
        {
            if (audioServiceHolder != null && audioServiceHolder.player != null)
                audioServiceHolder.player.setRepeatMode(current);
        }

        public void setShuffleMode(int mode)
        {
            if (audioServiceHolder != null && audioServiceHolder.player != null)
                audioServiceHolder.player.setShuffleMode(mode);
        }

        public int getShuffleMode()
        {
            return hasAudio() ? audioServiceHolder.player.getShuffleMode() : 0;
        }

        public int getRepeatMode()
        {
            return hasAudio() ? audioServiceHolder.player.getRepeatMode() : 0;
        }
        /**
         * Returns 0 without a bound player, while getAudioIndex returns -1 in that case, so
         * callers must not mix the two.
         */
        public int getTrackNumber()
        {
            if (!hasAudio())
                return 0;

            return audioServiceHolder.player.getQueueIndex();
        }

        public int getAudioIndex()
        {
            if (audioServiceHolder != null && audioServiceHolder.player != null)
                return audioServiceHolder.player.getQueueIndex();
            else
                return -1;
        }

        public void setAudioMode(int id)
        {
            if (audioServiceHolder != null && audioServiceHolder.player != null)
                audioServiceHolder.player.setShuffleMode(id);
        }

        public int getAudioDuration()
        {
            if (audioServiceHolder != null && audioServiceHolder.player != null)
                return audioServiceHolder.player.getDuration();
            else
                return -1;
        }

        /**
         * Unlike playTracks this always loads the local queue, with no media source check, and
         * leaves controlType as it is.
         */
        public void enqueueItems(LinkedList<Item> enqueueList)
        {
            syncRenderer();

            LinkedList<Long> songList = new LinkedList<Long>();

            for (Item m : enqueueList)
            {
                Long id = ((ItemRegistry)TrackRepository.getInstance().getLibraryInterface()).addItem(m);
                songList.add(id);
            }

            MusicQueueManager.getInstance().loadQueue(songList, 0);
        }

        public void enqueueIds(LinkedList<Long> enqueueList)
        {
            syncRenderer();

            MusicQueueManager.getInstance().loadQueue(enqueueList, 0);
        }

        /**
         * Every queue-changing call goes through here: if the local player lost its remote player
         * it gets the current one back, and an active API session is ended with code 401, so
         * app-driven playback takes over from the API client. The player must be bound.
         */
        public void syncRenderer()
        {
            if (!audioServiceHolder.player.hasRemotePlayer())
            {
                if (remotePlayer != null)
                {
                    audioServiceHolder.player.setRemotePlayer(remotePlayer);
                    Log.d(TAG, "Audio module renderer fixed");
                }
            }

            if (apiSessionActive)
            {
                apiSessionActive = false;
                unregisterClient("Upnp base application disconnect api client", 401);
            }
        }

        /**
         * Appends to the queue instead of replacing it; the time spent registering tracks in the
         * library is logged.
         */
        public void addTracksToLibrary(LinkedList<MusicTrack> enqueueList)
        {
            syncRenderer();

            controlType = ControlType.Audio;
            if (!hasMediaSource() || isSelfPlayback())
            {
                LinkedList<Long> songList = new LinkedList<Long>();

                long startTime = System.currentTimeMillis();
                for (MusicTrack t : enqueueList) {
                    songList.add(((ItemRegistry) TrackRepository.getInstance().getLibraryInterface()).addItem(t));
                }
                Log.d("n7.ServiceUpnp#time", "Add to library interface time " + (System.currentTimeMillis() - startTime));

                MusicQueueManager.getInstance().addItems(songList);
            }
        }

        public void addItemsToLibrary(LinkedList<Item> enqueueList)
        {
            syncRenderer();

            long startTime = System.currentTimeMillis();

            for (Item m : enqueueList)
            {
                Long id = ((ItemRegistry)TrackRepository.getInstance().getLibraryInterface()).addItem(m);
                MusicQueueManager.getInstance().addItems(id);
            }

            Log.d("n7.ServiceUpnp#time", "Add to library interface time " + (System.currentTimeMillis() - startTime));


        }

        public void queueIds(LinkedList<Long> enqueueList)
        {
            syncRenderer();

            long startTime = System.currentTimeMillis();
            MusicQueueManager.getInstance().addItems(enqueueList);
        }

        public void clearQueue()
        {
            MusicQueueManager.getInstance().clearQueue();
        }

        /**
         * A null list empties the queue. With a foreign media source, the tracks are sent as the
         * remote playlist instead of being registered locally.
         */
        public void replaceTracks(LinkedList<MusicTrack> enqueueList)
        {
            syncRenderer();

            if (enqueueList == null)
            {
                MusicQueueManager.getInstance().clearQueue();
            }
            else
            {
                controlType = ControlType.Audio;
                if (!hasMediaSource() || isSelfPlayback())
                {
                    LinkedList<Long> songList = new LinkedList<Long>();

                    for (MusicTrack t : enqueueList)
                    {
                        songList.add(((ItemRegistry)TrackRepository.getInstance().getLibraryInterface()).addItem(t));
                    }

                    MusicQueueManager.getInstance().loadQueue(songList, 0);
                }
                else
                {
                    playlistControl.sendPlaylist(enqueueList);
                }
            }
        }

        public void moveQueueItem(int fromPosition, int toPosition)
        {
            if (hasMediaSource() && !isSelfPlayback())
            {
                getPlaylistControl().sendPlaylistRange(fromPosition, toPosition);
            }
            else
            {
                MusicQueueManager.getInstance().moveItem(fromPosition, toPosition);
            }

        }

        /**
         * Ignored while a foreign media source owns the queue; no remote command is sent for
         * removals.
         */
        public void removeFromQueue(int position)
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                MusicQueueManager.getInstance().removeItem(position);
            }
        }

        public void addPlaybackListener(AudioStateListener audioStateListener)
        {
            Log.d(TAG, "Audio interface is register in upnpservice");
            playbackListeners.add(audioStateListener);
        }

        public void removePlaybackListener(AudioStateListener audioStateListener)
        {
            playbackListeners.remove(audioStateListener);
        }


        public int getQueueSize()
        {
            return MusicQueueManager.getInstance().getQueueSize();
        }

        /**
         * With a foreign media source the callback is not called at all, so callers must not wait
         * for it.
         */
        public void getQueueSnapshot(ValueCallback<PlaybackQueueSnapshot> callback)
        {
            if (!hasMediaSource() || isSelfPlayback())
            {
                callback.onValue(new PlaybackQueueSnapshot(MusicQueueManager.getInstance().getCurrentIndex(), MusicQueueManager.getInstance().getQueue()));
            }
        }

        protected void dispatchQueueLoaded(LinkedList<Long> songList, int indx) {

            for (AudioStateListener listener : playbackListeners) {
                listener.onQueueChanged(songList, indx);
            }
        }

        protected void dispatchTrackChanged(Long musicEntry, int position)
        {
            for (AudioStateListener listener : playbackListeners)
            {
                listener.onItemChanged(musicEntry, position);
            }
        }

        /**
         * The transport state is updated before listeners run, so a listener that reads
         * getTransportState sees the new state.
         */
        protected void dispatchStateChanged(int state)
        {
            Log.d(TAG, "dispatchOnPlaybackStateChanged");
            updateTransportState(state);

            for (AudioStateListener listener : playbackListeners)
            {
                listener.onStateChanged(state);
            }
        }

        protected void dispatchProgressChanged(int progress, int max)
        {
            recordProgress(progress, max);

            for (AudioStateListener listener : playbackListeners)
            {
                listener.onProgressChanged(progress, max);
            }
        }

        public void setAudioModuleEnabled(boolean enable)
        {
            ServiceUpnp.this.setRendererFlag(enable);

            if (enable)
            {
                enableAudioControl();
            }
            else
                disableAudioControl();
        }

        /**
         * Example: 30000 of 120000 gives a fraction of 0.25; with a max of 0 the float division
         * gives Infinity or NaN instead of throwing.
         */
        private void recordProgress(int progress, int max)
        {
            this.position = progress;
            this.progress  = progress * 1.0f / max;
        }

        public int getPosition()
        {
            return position;
        }

        protected float getProgressFraction()
        {
            return progress;
        }

        /**
         * The raw code is kept in audioState and mapped to a UPnP transport state; any code other
         * than 1, -1 or 4 counts as NO_MEDIA_PRESENT.
         */
        protected void updateTransportState(int audioState)
        {
            Log.d(TAG, "Transport state change, status: " + audioState);
            this.audioState = audioState;

            switch (audioState) {
                case 0:
                    transportState = TransportState.NO_MEDIA_PRESENT;
                    break;
                case 1:
                    transportState = TransportState.PLAYING;
                    break;
                case -1:
                    transportState = TransportState.STOPPED;
                    break;
                case 4:
                    transportState = TransportState.PAUSED_PLAYBACK;
                    break;
                default:
                    transportState = TransportState.NO_MEDIA_PRESENT;
                    break;
            }
        }

        public TransportState getTransportState()
        {
            return transportState;
        }

        private int audioState = 0;

        public int getAudioState()
        {
            return audioState;
        }

    }

    public abstract void enableAudioControl();
    public abstract void disableAudioControl();

    public Device<?,?,?> getMediaSourceDevice()
    {
        return mediaSourceHolder != null ? mediaSourceHolder.getDevice() : null;
    }

    public final MediaLoader getRendererMediaLoader()
    {
        return rendererMediaLoader;
    }

    /**
     * Feeds the watchdog whenever a local renderer exists, which happens on each isLocalRenderer
     * check.
     */
    public Device<?,?,?>    getLocalRendererDevice()
    {
        if (rendererDevice == null)
        {
            return null;
        }
        else
        {
            watchdog.feed("getLocalRendererDevice");
            return rendererDevice.getDevice();
        }
    }

    /**
     * Builds a new RemoteRenderer wrapper on every call, so two results for the same device are
     * different objects.
     */
    public DeviceInfo  getLocalRendererInfo()
    {
        if (rendererDevice == null)
        {
            return null;
        }
        else
        {
            watchdog.feed("getLocalRendererDevice");
            return new RemoteRenderer(rendererDevice.getDevice());
        }
    }

    public Device<?,?,?>    getMediaServerDevice()
    {
        if (mediaServer != null)
            return mediaServer.getLocalDevice();
        else
            return null;
    }

    public abstract void connectApiClient();
    public abstract void disconnectApiClient();

    public RendererManager getRendererManager() {
        return rendererManager;
    }

    /**
     * Helper for callers outside the service: starts the given service class with the
     * WIFI_CONNECTION action and the connected flag as an extra.
     */
    public static void notifyWifiConnection(Context context,Class<?> serviceClass,  boolean connected)
    {
        Intent startIntent = new Intent(context, serviceClass);
        startIntent.setAction("com.belmenix.upnp.action.WIFI_CONNECTION");
        startIntent.putExtra("connected", connected);
        context.startService(startIntent);
    }

    /**
     * True while an API client has picked a renderer through applyRenderer with local set; local
     * player events are then not dispatched and remote player events are also broadcast to the
     * client.
     */
    private boolean apiSessionActive = false;

    public boolean isApiSessionActive()
    {
        return apiSessionActive;
    }

    /**
     * Registering a non-null package empties the queue and the player session so the new client
     * starts from a clean state; clearing to null leaves the queue untouched.
     */
    public synchronized void setRegisteredPackage(String clientPackage)
    {
        Log.d(TAG, "Set to " + clientPackage);
        registeredPackage = clientPackage;

        if (clientPackage != null && playback != null)
        {
            playback.clearQueue();

            if (audioServiceHolder.player != null)
                audioServiceHolder.player.clearSession();
        }
    }

    public synchronized String getRegisteredPackage()
    {
        return registeredPackage;
    }

    public void setRendererFlag(boolean rendererFlag)
    {
        this.rendererFlag = rendererFlag;
    }

    /**
     * Falls back to a new ProviderInfo when none is held, so callers never get null.
     */
    @Override
    public ProviderInfo getTransportCapabilities()
    {
        return providerInfo == null ? new ProviderInfo() : providerInfo;
    }

    /**
     * The package is read before it is cleared so the disconnect broadcast can name it; it is null
     * when no client was registered. Any code other than 403 returns the watchdog to CAST mode.
     */
    public void unregisterClient(String description, int code)
    {
        disconnectApiClient();
        Log.d(TAG, "disconnectApiClient");

        String clientPackage = getRegisteredPackage();
        setRegisteredPackage(null);
        playStarted = false;

        if (code != 403)
            watchdog.setMode(ServiceUpnpWatchdog.WatchdogMode.CAST);

        broadcastClientDisconnected(clientPackage, code, description);
    }

    /**
     * Checks happen in order: a non-empty action, then a REQ_CODE extra, then a CLIENT_PACKAGE
     * key, each failure answered with code 107. Register and unregister are open to any package;
     * every other action requires the sender to be the registered package, else it gets 109.
     */
    public void handleApiIntent(Intent intent)
    {
        watchdog.feed("decodeIntents");

        if (intent == null)
            return;

        String action = intent.getAction();
        Log.d("n7.ServiceUpnp#api", "Catch intent: " + action);

        if (action == null || action.isEmpty())
            return;

        if (!intent.hasExtra("REQ_CODE"))
        {
            broadcastResponseInfo(-1L, 107, "REQ_CODE is required. Request is rejected");
            return;
        }

        final long reqCode = intent.getLongExtra("REQ_CODE", -1L);

        if (!intent.getExtras().containsKey("CLIENT_PACKAGE"))
        {
            broadcastResponseInfo(-1L, 107, "KEY_CLIENT_PACKAGE is required. Request is rejected");
            return;
        }

        String clientPackage = intent.getStringExtra("CLIENT_PACKAGE");
        Log.d(TAG, "Request from: " + clientPackage);
        Log.d(TAG, "Current client package: " + getRegisteredPackage());

        // The first registration switches the watchdog to API mode, connects the client, stores
        // the package and answers 200; an empty package gets 105. A repeat by the same package
        // gets 204; another package replaces the current one, which is unregistered with code 400.
        if (action.equals("com.belmenix.upnpplayer.ACTION_REGISTER_APPLICATION"))
        {
            Log.d(TAG, "Register device. Package: " + clientPackage);

            if (getRegisteredPackage() == null)
            {
                if (clientPackage != null && clientPackage.length() != 0)
                {
                    watchdog.setMode(ServiceUpnpWatchdog.WatchdogMode.API_MODE);
                    connectApiClient();
                    setRegisteredPackage(clientPackage);
                    AnalyticsTracker.trackEvent("ACTION API Used", clientPackage);
                    broadcastResponseInfo(reqCode, 200, "Everything's ok. Registration action success.");
                }
                else
                {
                    broadcastResponseInfo(reqCode, 105, "Device package can not be null or empty string");
                }
            }
            else
            {
                watchdog.setMode(ServiceUpnpWatchdog.WatchdogMode.API_MODE);

                if (getRegisteredPackage().equals(clientPackage))
                {
                    broadcastResponseInfo(reqCode, 204, "Device is already registered");
                }
                else
                {
                    unregisterClient("Unregister player. Another player register to upnp api.", 400);
                    connectApiClient();
                    setRegisteredPackage(clientPackage);
                }
            }
        }
        else if (action.equals("com.belmenix.upnpplayer.ACTION_UNREGISTER_APPLICATION"))
        {
            Log.d(TAG, "Unegister device. Package: " + clientPackage);

            if (getRegisteredPackage() == null)
            {
                broadcastResponseInfo(reqCode, 200, "Not device found to unregister");
                disconnectApiClient();
            }
            else if (getRegisteredPackage().equals(clientPackage))
            {
                disconnectApiClient();
                setRegisteredPackage(null);
                broadcastResponseInfo(reqCode, 200, "Everything's ok.  Device is unregister.");
                getRendererManager().setRenderer(null, false);
                watchdog.setMode(ServiceUpnpWatchdog.WatchdogMode.CAST);
            }
            else
            {
                broadcastResponseInfo(reqCode, 200, "Not device found to unregister");
            }
        }
        else if (getRegisteredPackage() != null && getRegisteredPackage().equals(clientPackage))
        {
            // Looks the device up by UDN among the registry devices and selects it as an API
            // renderer: local set to true starts the API session and keeps the local player
            // detached from the new remote player.
            if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_SET_RENDERER"))
            {
                String deviceUdn = intent.getStringExtra("DEVICE_UDN");

                if (deviceUdn == null)
                {
                    broadcastResponseInfo(reqCode, 105, "Argument DEVICE_UDN is null.");
                }
                else
                {
                    Device<?, ?, ?> device = findDeviceByUdn(deviceUdn);

                    if (device == null)
                    {
                        broadcastResponseInfo(reqCode, 104, "Device is not available. Choose another device.");
                    }
                    else
                    {
                        getRendererManager().applyRenderer(new RemoteRenderer(device), false, true, true);
                        broadcastResponseInfo(reqCode, 200, "Everything's ok");
                    }
                }
            }
            else if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_AV_PAUSE"))
            {
                if (remotePlayer != null)
                {
                    remotePlayer.pause();
                    broadcastResponseInfo(reqCode, 200, "Everything's ok. Pause action success.");
                }
                else
                {
                    broadcastResponseInfo(reqCode, 201, "Play action is available only when media renderer is not set");
                }
            }
            else if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_AV_PLAY"))
            {
                if (remotePlayer != null)
                {
                    remotePlayer.play();
                    playStarted = true;
                    broadcastResponseInfo(reqCode, 200, "Everything's ok. Play action success.");
                }
                else
                {
                    broadcastResponseInfo(reqCode, 202, "Play action is available only when media renderer is not set");
                }
            }
            else if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_AV_STOP"))
            {
                if (remotePlayer != null)
                {
                    remotePlayer.stop();
                    broadcastResponseInfo(reqCode, 200, "Everything's ok. Stop action success.");
                }
                else
                {
                    broadcastResponseInfo(reqCode, 202, "Stop action is available only when media renderer is not set");
                }
            }
            else if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_GET_VOLUME"))
            {
                final long maxVolume = playback.getMaxVolume();
                playback.getVolume(new ValueCallback<Integer>() {
                    @Override
                    public void onValue(Integer volume) {
                        int percent = (int) (volume.intValue() * 1.0 / maxVolume * 100.0);
                        ServiceUpnp.this.broadcastVolumeChanged(percent, reqCode);
                    }
                });
            }
            else if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_PLAY_ITEM"))
            {
                String itemPath = intent.getStringExtra("ITEM_PATH");
                String title = intent.getStringExtra("ITEM_TITLE");
                String album = intent.getStringExtra("ITEM_ALBUM");
                String creator = intent.getStringExtra("ITEM_CREATOR");
                String coverPath = intent.getStringExtra("ITEM_COVERART_PATH");
                Long size = intent.getLongExtra("ITEM_SIZE", 20000L);
                Long bitrate = intent.getLongExtra("ITEM_BITRATE", 64000L);
                long duration = intent.getLongExtra("ITEM_DURATION", 20000L);
                boolean notificationEnabled = intent.getBooleanExtra("NOTIFICATION_ENABLED", true);

                if (album == null || album.isEmpty())
                    album = "unknown";

                if (creator == null || creator.isEmpty())
                    creator = "unknown";

                Log.d("n7.ServiceUpnp#api", "Play item: " + title + " " + album);

                if (itemPath == null)
                {
                    broadcastResponseInfo(reqCode, 107, "Argument ITEM_PATH is required for com.belmenix.upnpplayer.ACTION_PLAY_ITEM action. Request is rejected.");
                }
                else
                {
                    String extension = itemPath.substring(itemPath.lastIndexOf('.'));
                    String mimeType = MimeTypes.getMimeType(extension);
                    long itemId = TemporaryPathStorage.getInstance().store(itemPath);

                    // The local player's volume control is turned off and its notification setting
                    // follows the request before any track is sent.
                    setVolumeEnabled(false);
                    audioServiceHolder.player.setNotificationEnabled(notificationEnabled);

                    if (mimeType != null && mimeType.contains("audio"))
                    {
                        String streamUrl = UpnpUtilities.buildStreamUrl(this, "" + itemId, IMediaLoader.MediaType.music, mimeType, "track" + extension);
                        String coverUrl = "";

                        if (coverPath != null)
                        {
                            long coverId = TemporaryPathStorage.getInstance().store(coverPath);
                            int lastIndexOf = coverPath.lastIndexOf('.');
                            String coverExtension = lastIndexOf >= 0 ? coverPath.substring(lastIndexOf) : "";
                            coverUrl = UpnpUtilities.getExternalAlbumArtUrl(this, Long.valueOf(coverId), coverExtension);
                            Log.d("n7.ServiceUpnp#cvr", "address: " + coverUrl);
                        }

                        Log.d("n7.ServiceUpnp#cvr", "Duration: " + duration + " time: " + ModelUtil.toTimeString(duration / 1000L));
                        Log.d("n7.ServiceUpnp#cvr", "Size: " + size);

                        NMusicTrack track = new NMusicTrack(this, "" + itemId, title, album, creator, itemPath, size,
                                ModelUtil.toTimeString(duration / 1000L), bitrate, mimeType, streamUrl, coverUrl);

                        if (remotePlayer != null)
                        {
                            try
                            {
                                remotePlayer.setTrack(track);
                                broadcastResponseInfo(reqCode, 200, "Everything's ok. Play action success.");
                            }
                            catch (RemotePlayer.RemotePlayerNotAvailableException e)
                            {
                                broadcastResponseInfo(reqCode, 202, "Stop action is available only when media renderer is not set");
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            broadcastResponseInfo(reqCode, 202, "Stop action is available only when media renderer is not set");
                        }

                        playStarted = true;
                    }
                    else if (mimeType == null || !mimeType.contains("video"))
                    {
                        broadcastResponseInfo(reqCode, 103, "MIMETYPE " + mimeType + " is not support.");
                    }
                }
            }
            else if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_RISE_VOLUME"))
            {
                if (!intent.getExtras().containsKey("VOLUME_LVL"))
                {
                    broadcastResponseInfo(reqCode, 107, "Argument VOLUME_LVL is required for com.belmenix.upnpplayer.ACTION_RISE_VOLUME action. Request is rejected.");
                    return;
                }

                float volumeLevel = intent.getFloatExtra("VOLUME_LVL", 0.0F);
                getPlayback().adjustVolume((int) volumeLevel);
                broadcastResponseInfo(reqCode, 200, "Everything's ok");
            }
            else if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_SEEK"))
            {
                if (!intent.getExtras().containsKey("SEEK_MILIS"))
                {
                    broadcastResponseInfo(reqCode, 107, "Argument SEEK_MILIS is required for com.belmenix.upnpplayer.ACTION_SEEK action. Request is rejected.");
                    return;
                }

                long seekMillis = intent.getLongExtra("SEEK_MILIS", 0L);

                if (remotePlayer == null)
                {
                    broadcastResponseInfo(reqCode, 203, "Seek action is not available when renderer is not set");
                }
                else
                {
                    remotePlayer.seekWithCallback((int) seekMillis, new RemotePlayer.ResultCallback2<Integer>() {
                        @Override
                        public void onResult(Integer code, String message) {
                            ServiceUpnp.this.broadcastResponseInfo(reqCode, 203, "Internall error");
                        }

                        @Override
                        public void onDone() {
                            ServiceUpnp.this.broadcastResponseInfo(reqCode, 200, "Everything's ok");
                        }
                    });
                }
            }
            else if (!action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_SET_MUTE"))
            {
                // VOLUME is a percentage turned into a fraction, so 40 becomes 0.4 for
                // setVolumeFraction.
                if (action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_SET_VOLUME"))
                {
                    if (!intent.getExtras().containsKey("VOLUME"))
                    {
                        broadcastResponseInfo(reqCode, 107, "Argument VOLUME is required for com.belmenix.upnpplayer.ACTION_SEEK action. Request is rejected.");
                        return;
                    }

                    int volume = intent.getIntExtra("VOLUME", 0);
                    getPlayback().setVolumeFraction(volume * 1.0F / 100.0F);
                }
                else if (!action.equalsIgnoreCase("com.belmenix.upnpplayer.ACTION_PLAY_ALL"))
                {
                    broadcastError(reqCode, 100, "Action is not supported");
                }
            }
        }
        else
        {
            broadcastResponseInfo(reqCode, 109, "Application" + clientPackage + " is not registered. ApiClient actually registered: " + getRegisteredPackage());
        }
    }

    public void broadcastError(long reqCode, int code, String description)
    {
        Log.d("n7.ServiceUpnp#api", "Info broadcast. ReqId: " + reqCode + " InfoCode: " + code + " Desc: " + description);
        watchdog.feed("throwErrorBroadcast");
    }

    /**
     * Every reply uses the same response action and carries the caller's REQ_CODE so the client
     * can match it to its request.
     */
    public void broadcastResponseInfo(long reqCode, int code, String description)
    {
        Log.d("n7.ServiceUpnp#api", "Info broadcast. ReqId: " + reqCode + " InfoCode: " + code + " Desc: " + description);
        Intent intent = new Intent();
        intent.setAction("com.belmenix.upnpplayer.RESPONSE_INFO");
        intent.putExtra("REQ_CODE", reqCode);
        intent.putExtra("INFO_DESCRIPTION", description);
        intent.putExtra("REQ_STATUS_CODE", code);
        sendBroadcast(intent);
        watchdog.feed("throwInfoBroadcast");
    }

    /**
     * Dropped until a play action set playStarted; applyRenderer and unregisterClient reset that
     * flag.
     */
    public void broadcastPositionChange(long position, long duration)
    {
        if (!playStarted)
        {
            Log.d("n7.ServiceUpnp#api", "Play hasn't invoked yet. State change event is blocked");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.belmenix.upnpplayer.RECEIVE_POSITION_CHANGE");
        intent.putExtra("POSITION", position);
        intent.putExtra("MEDIA_DURATION", duration);
        sendBroadcast(intent);
        watchdog.feed("throwPositionChangeBroadcast");
    }

    public void broadcastStateChange(int state)
    {
        if (!playStarted)
        {
            Log.d("n7.ServiceUpnp#api", "Play hasn't invoked yet. State change event is blocked");
            return;
        }

        Log.d("n7.ServiceUpnp#api", "current state: " + state);
        Intent intent = new Intent();
        intent.setAction("com.belmenix.upnpplayer.RECEIVE_STATE_CHANGE");
        intent.putExtra("STATE_CODE", state);
        sendBroadcast(intent);
        watchdog.feed("throwStateChangeBroadcast");
    }

    public void broadcastVolumeChanged(int volume, long reqCode)
    {
        Log.d("n7.ServiceUpnp#api", "Volume changed: " + volume + " ReqId: " + reqCode);
        Intent intent = new Intent();
        intent.setAction("com.belmenix.upnpplayer.RECEIVE_VOLUME_CHANGED");
        intent.putExtra("REQ_CODE", reqCode);
        intent.putExtra("VOLUME", volume);
        sendBroadcast(intent);
        watchdog.feed("throwVolumeChanged");
    }

    public void broadcastClientDisconnected(String clientPackage, int code, String description)
    {
        Log.d("n7.ServiceUpnp#api", "Application unregister. Package:  " + clientPackage + " code : " + code + " Desc: " + description);
        Intent intent = new Intent();
        intent.setAction("com.belmenix.upnpplayer.RECEIVE_DEVICE_DISCONNECTED");
        intent.putExtra("CLIENT_PACKAGE", clientPackage);
        intent.putExtra("DISCONNECT_CODE", code);
        intent.putExtra("DISCONNECT_DESCRIPTION", description);
        sendBroadcast(intent);
    }

    /**
     * Receives queue snapshots only while the queue is local, meaning there is no media source or
     * the media source is this device.
     */
    private ConcurrentLinkedQueue<ItemCallback> queueListeners = new ConcurrentLinkedQueue<>();
    /**
     * Registered with MusicQueueManager in onCreate. When a media source device exists, song IDs
     * are resolved to MusicTracks and items that are not MusicEntry are skipped, so the track list
     * can be shorter than the ID list in the snapshot sent to PlaylistClientService devices.
     */
    private QueueListener queueListener = new QueueListener() {
        @Override
        public void onQueueEvent(QueueEvent qe) {

            if (!hasMediaSource() || isSelfPlayback())
            {
                PlaybackQueueSnapshot snapshot = new PlaybackQueueSnapshot(qe.currentSongIndx, qe.songList);
                for (ItemCallback listener : queueListeners)
                {
                    listener.onItem(snapshot);
                }
            }

            if (getMediaSourceDevice() != null)
            {
                LinkedList<MusicTrack> tracks = new LinkedList<>();

                for (Long l : qe.songList)
                {
                    TrackInfo entry = TrackRepository.getInstance().getItem(l);

                        if (entry instanceof MusicEntry)
                            tracks.add(((MusicEntry) entry).getMusicTrack());
                }

                PlaybackQueueSnapshot queueSnapshot = new PlaybackQueueSnapshot(qe.currentSongIndx, qe.songList, tracks);
                getPlaylistControl().sendQueueUpdate(queueSnapshot);
            }
        }

        @Override
        public void onQueueUpdated()
        {

        }
    };

    /**
     * Set by the API play and play-item actions and cleared on every renderer change and client
     * unregistration; it gates the state and position broadcasts.
     */
    private boolean playStarted = false;

    private LinkedList<ValueCallback<LinkedList<Device>>> deviceListListeners = new LinkedList<ValueCallback<LinkedList<Device>>>();

    /**
     * Each listener gets its own clone of the list, and an exception from one listener is printed
     * without stopping the others.
     */
    private void notifyDeviceListListeners(LinkedList<Device> deviceList)
    {
        for (int i = 0; i < deviceListListeners.size(); i++)
        {
            try
            {
                LinkedList<Device> clone = (LinkedList<Device>) deviceList.clone();
                deviceListListeners.get(i).onValue(clone);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void addDeviceListListener(ValueCallback<LinkedList<Device>> listener)
    {
        deviceListListeners.add(listener);
    }

    public void removeDeviceListListener(ValueCallback<LinkedList<Device>> listener) {
        deviceListListeners.remove(listener);
    }

    public void addQueueListener(ItemCallback listener)
    {
        queueListeners.add(listener);
    }

    public void removeQueueListener(ItemCallback listener)
    {
        queueListeners.remove(listener);
    }
    public interface DeviceListener {
        void onDeviceRemoved(Device<?, ?, ?> device, Collection<Device> newDevices);
        void onDeviceAdded(Device<?, ?, ?> device, Collection<Device> devices);
    }

    private LinkedList<DeviceListener> deviceChangeListeners = new LinkedList<DeviceListener>();

    private void notifyDeviceAdded(Device<?, ?, ?> device, Collection<Device> newDevices) {


        for (DeviceListener l : deviceChangeListeners) {
            l.onDeviceAdded(device, newDevices);
        }
    }

    /**
     * When the removed device offers AVTransport and is the selected renderer's tag, the remote
     * connection is tested and the API client is unregistered with 402 only if the test fails; the
     * selected renderer itself is not cleared here.
     */
    private void notifyDeviceRemoved(final Device<?, ?, ?> device, Collection<Device> newDevices) {


        if (device.findService(new UDAServiceId("AVTransport")) != null)
        {
            if (getRendererManager().getCurrentRenderer() != null && getRendererManager().getCurrentRenderer().getTag().equals(device))
            {
                if (remotePlayer != null)
                {
                    remotePlayer.testConnection(new RemotePlayer.ValueCallback<Boolean>()
                    {
                        @Override
                        public void onValue(Boolean result)
                        {
                            if (!result)
                            {
                                Log.d("n7.ServiceUpnp#disconnect", "Renderer is disconnect");
                                unregisterClient("Renderer disconnected", 402);
                            }
                        }
                    });
                }
            }
        }

        for (DeviceListener l : deviceChangeListeners) {
            l.onDeviceRemoved(device, newDevices);
        }
    }

    /**
     * Devices reported by registry events, kept in order of first appearance and changed only on
     * the handler thread.
     */
    LinkedList<Device> devices = new LinkedList<Device>();

    /**
     * Posted once more so the list change runs after earlier queued work. An equal device already
     * in the list is replaced at the same index, keeping the order; then the broadcast, list
     * listeners and device listeners run with a fresh registry snapshot.
     */
    private void onDeviceAdded(final Device<?, ?, ?> device) {


        handler.post(new Runnable() {
            @Override
            public void run() {

                int index = devices.indexOf(device);

                if (index >= 0){
                    devices.remove(index);
                    devices.add(index, device);
                    Log.d("n7.ServiceUpnp", device.getDetails().getFriendlyName());
                }
                else {
                    devices.add(device);
                }

                broadcastDeviceAdded(device);

                notifyDeviceListListeners(devices);

                LinkedList<Device> registryDevices = new LinkedList<Device>();

                Collection<Device> deviceList = upnpService.getRegistry().getDevices();

                for (Device d : deviceList)
                    registryDevices.add(d);

                notifyDeviceAdded(device, registryDevices);
            }
        });

    }

    /**
     * Already on the handler thread when called from the registry listener, so the list is changed
     * directly.
     */
    private void onDeviceRemoved(Device<?, ?, ?> device) {
        Log.d("n7.ServiceUpnp", device.getDetails().getFriendlyName() + " disconnected");

        devices.remove(device);

        broadcastDeviceRemoved(device);

        notifyDeviceListListeners(devices);

        LinkedList<Device> registryDevices = new LinkedList<Device>();

        Collection<Device> deviceList = upnpService.getRegistry().getDevices();

        for (Device d : deviceList)
            registryDevices.add(d);

        notifyDeviceRemoved(device, registryDevices);
    }

    /**
     * The device UDN is sent under the extra key UND, which receivers must use as spelled.
     */
    private void broadcastDeviceAdded(Device<?, ?, ?> device)
    {
        Intent intent = new Intent("com.belmenix.upnp.action.DEVICE_ADDED");
        intent.putExtra("UND", device.getIdentity().getUdn().getIdentifierString());
        sendBroadcast(intent);
    }

    private void broadcastDeviceRemoved(Device<?, ?, ?> device)
    {
        Intent intent = new Intent("com.belmenix.upnp.action.DEVICE_REMOVED");
        intent.putExtra("UND", device.getIdentity().getUdn().getIdentifierString());
        sendBroadcast(intent);
    }

    /**
     * Returns a copy of the registry's devices so callers can iterate it while the registry
     * changes.
     */
    public Collection<Device> getDeviceList() {

        LinkedList<Device> l = new LinkedList<Device>();

        for (Device d : upnpService.getRegistry().getDevices())
            l.add(d);

        return l;
    }

    /**
     * Linear search with an exact, case-sensitive UDN string match; returns null when no registry
     * device matches.
     */
    public Device<?,?,?> findDeviceByUdn(String udn) {
        for (Device device : getDeviceList()) {
            if (device.getIdentity().getUdn().getIdentifierString().equals(udn))
                return device;
        }
        return null;
    }

}
