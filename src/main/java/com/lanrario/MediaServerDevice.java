package com.lanrario;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.belmenix.upnp.mediaserver.XMSMediaReceiverRegistrar;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DLNACaps;
import org.teleal.cling.model.types.DLNADoc;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

/**
 * Builds the LocalDevice advertised as a MediaServer:1 with content directory, connection manager
 * and registrar services. The media loader is attached afterwards through setMediaLoader.
 */
public class MediaServerDevice {

    /** Define our Service objects here. */
    private MediaContentDirectory contentDirectory;
    private LocalDevice           localDevice;
    /**
     * Static, so every instance shares it and each construction reassigns it.
     */
    private static UDN    deviceUdn;

    public LocalDevice getLocalDevice() {
        return this.localDevice;
    }

    /** The default constructor automatically constructs an UPnP device with
     *  the MediaContentDirectory UPnP service. */
    public MediaServerDevice() throws ValidationException {
        // First we need to generate a UDN for our device; it is derived from
        // the system, so it stays the same across restarts.
        deviceUdn = UDN.uniqueSystemIdentifier("Acme MediaServer upnp");

        // The DeviceType tells UPnP what type the device is: a MediaServer, version 1.
        UDADeviceType type = new UDADeviceType("MediaServer", 1);

        // The ModelDetails provide generic model information. You have all seen these
        // details when you look at UPnP device information in a network tree.
        ModelDetails modelDetails = new ModelDetails("Toaster Cast",
                "Toaster Cast MediaServer for Android",
                "1.0", "http://www.acmelabs.example");
        // The ManufacturerDetails tell UPnP who created your device.
        ManufacturerDetails manufacturerDetails = new ManufacturerDetails(
                "Acme Labs", "http://www.acmelabs.example");
        // Default details, served to every control point whose headers match no rule. The name
        // holds two spaces, e.g. "Toaster Cast  <model>".
        DeviceDetails deviceDetails = new DeviceDetails("Toaster Cast "+" " + Build.MODEL,
                manufacturerDetails,
                modelDetails, new DLNADoc[]{ new DLNADoc("DMS", DLNADoc.Version.V1_5), new DLNADoc("M-DMS", DLNADoc.Version.V1_5) }, null);

        // AnnotationLocalServiceBinder reads the annotated service classes
        // and creates the local service models.
        LocalService contentDirectoryService = new AnnotationLocalServiceBinder().read(MediaContentDirectory.class);

        // The registrar and connection manager are bound and managed the same way as the content
        // directory.
        LocalService registrarService = new AnnotationLocalServiceBinder().read(XMSMediaReceiverRegistrar.class);

        LocalService connectionManagerService = new AnnotationLocalServiceBinder().read(MediaConnectionManager.class);




        // This will configure the "contentDirectoryService" to be managed by a
        // "DefaultServiceManager". With this default manager UPnP queries
        // can be dispatched to methods that are implemented in "MediaContentDirectory"
        // class.
        contentDirectoryService.setManager(new DefaultServiceManager(contentDirectoryService, MediaContentDirectory.class));

        registrarService.setManager(new DefaultServiceManager(registrarService, XMSMediaReceiverRegistrar.class));

        connectionManagerService.setManager(new DefaultServiceManager(connectionManagerService, MediaConnectionManager.class));

        //Obtain a reference to the ContentDirectory implementation class:
        contentDirectory = (MediaContentDirectory)  contentDirectoryService.getManager().getImplementation();

        // The same three services are exposed whichever details a control point receives.
        LocalService[] services = new LocalService[] { contentDirectoryService,
                connectionManagerService, registrarService };
        // The quality argument of 100 is ignored by PNG, which is lossless.
        Bitmap bitmapIcon = BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(),
                R.drawable.icon_360);
        bitmapIcon = Bitmap.createScaledBitmap(bitmapIcon, 120, 120, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // Declared as 120x120 at depth 24, matching the scaled bitmap the bytes are taken
        // from. It is served under the device's UDN path.
        Icon icon = new Icon("image/png", 120, 120, 24, URI.create("/dev/"
                + deviceUdn.getIdentifierString() + "/icon.png"), byteArray);
  
        // Alternative details with their own model name, number and serial, plus upload
        // capabilities. They are given only to control points matching the User-Agent rule below.
        DeviceDetails deviceDetails1 = new DeviceDetails(
        		"Toaster Cast"+ " : " + Build.MODEL,
                new ManufacturerDetails("Acme Labs",
                        "http://www.acmelabs.example"),
                new ModelDetails("Windows Media Player Sharing",
                        "Toaster Cast Media Server",
                        "12.0",
                        "http://www.acmelabs.example"), "000da201238c",
                "100000000001",
                "http://www.acmelabs.example",
                new DLNADoc[]{ new DLNADoc("DMS", DLNADoc.Version.V1_5),
                        new DLNADoc("M-DMS", DLNADoc.Version.V1_5) },
                new DLNACaps(new String[]{
                "av-upload",        
                "image-upload",     
                "audio-upload"      
        }));


        // Single rule: a User-Agent value matching the pattern over its whole length, ignoring
        // case.
        Map<HttpHeaderDeviceDetailProvider.HeaderRule, DeviceDetails> headerRules = new HashMap();
        HttpHeaderDeviceDetailProvider.HeaderRule rule =
                new HttpHeaderDeviceDetailProvider.HeaderRule("User-Agent", "Xbox.*");
        headerRules.put(rule, deviceDetails1);

        // deviceDetails is the fallback used whenever the rule does not match.
        HttpHeaderDeviceDetailProvider castProvider = new HttpHeaderDeviceDetailProvider(deviceDetails, headerRules);

        // Finally we create an instance of LocalDevice.
        localDevice = new LocalDevice(
                new DeviceIdentity(deviceUdn),
                type,
                castProvider,
                deviceDetails,
                new Icon[] { icon },
                services);

        Log.v("Acme MediaServer", "MediaServer device created: ");
        Log.v("Acme MediaServer", "friendly name: " + deviceDetails.getFriendlyName());
        Log.v("Acme MediaServer", "manufacturer: " + deviceDetails.getManufacturerDetails().getManufacturer());
        Log.v("Acme MediaServer", "model: " + deviceDetails.getModelDetails().getModelName());
    }

    /**
     * Reaches only the implementation the content directory's manager dispatches to. Until this is
     * called, browse and search run without a loader.
     */
    public void setMediaLoader(IMediaLoader mediaLoader) {
        if (contentDirectory != null) {
            contentDirectory.setMediaLoader(mediaLoader);
        }
    }
}
