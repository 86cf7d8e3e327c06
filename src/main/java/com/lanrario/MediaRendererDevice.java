/*
 * Builds a Cling LocalDevice of UPnP type MediaRenderer, version 1, that exposes a connection
 * manager, the AVTransport service and rendering control. Each service is read from its annotated
 * class and given a DefaultServiceManager. The AVTransport implementation taken from that manager
 * is then wired to the controller, loader and provider passed in. A 120 by 120 PNG made from the
 * launcher drawable becomes the device icon, and getDevice returns the finished device.
 */
package com.lanrario;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.belmenix.upnp.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.net.URI;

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
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

public class MediaRendererDevice {

    private LocalDevice device;
    /**
     * Derived from the fixed salt plus details of the host, so the same machine gets the same UDN
     * each time the app runs.
     */
    private UDN udn = UDN.uniqueSystemIdentifier("Acme MediaRenderer");
    private boolean initialized = false;

    public MediaRendererDevice(PlaybackController playbackController, MediaLoader mediaLoader, ItemProvider provider) throws ValidationException {
        UDADeviceType deviceType = new UDADeviceType("MediaRenderer", 1);
        ModelDetails modelDetails = new ModelDetails("Toaster Cast", "Toaster Cast MediaRenderer for Android", "1.0", "http://www.vendor.example");

        ManufacturerDetails manufacturerDetails = new ManufacturerDetails("Acme Labs", "http://www.vendor.example");
        // Build.MODEL is appended, so the friendly name differs between phone models.
        DeviceDetails deviceDetails = new DeviceDetails("Toaster Cast  " + Build.MODEL, manufacturerDetails, modelDetails);

        // The binder derives the service's actions and state variables from the annotations on the
        // class.
        LocalService avTransportService =
                new AnnotationLocalServiceBinder().read(AVTransportService.class);
        LocalService volumeRenderingControlService =
                new AnnotationLocalServiceBinder().read(VolumeRenderingControlService.class);
        LocalService dlnaConnectionManager =
                new AnnotationLocalServiceBinder().read(DlnaConnectionManager.class);
        

        // getImplementation creates the implementation object on its first call and returns that
        // same object afterwards, so the setters below configure the instance that will answer
        // requests.
        avTransportService.setManager(
                new DefaultServiceManager(
                        avTransportService, AVTransportService.class));
        volumeRenderingControlService.setManager(
                new DefaultServiceManager(
                        volumeRenderingControlService, VolumeRenderingControlService.class));
        dlnaConnectionManager.setManager(
                new DefaultServiceManager(
                        dlnaConnectionManager, DlnaConnectionManager.class));


        // These setters must run before any request reaches the service, because
        // AVTransportService reads the capabilities provider on every command.
        AVTransportService implementation = (AVTransportService) avTransportService.getManager().getImplementation();
        implementation.setPlaybackController(playbackController);
        implementation.setMediaLoader(mediaLoader);
        implementation.setCapabilitiesProvider(provider);

        VolumeRenderingControlService volumeControlImplementation = (VolumeRenderingControlService) volumeRenderingControlService.getManager().getImplementation();

        LocalService[] services = new LocalService[]{dlnaConnectionManager, avTransportService, volumeRenderingControlService};

        Bitmap icon = BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.drawable.ic_launcher);
        // Scaled to match the 120 by 120 size declared on the Icon below. PNG is lossless, so the
        // quality value 100 has no effect.
        icon = Bitmap.createScaledBitmap(icon, 120, 120, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] iconBytes = stream.toByteArray();

        // The relative icon path embeds the UDN identifier, which makes it distinct per device; 24
        // is the declared colour depth.
        Icon iconDevice = new Icon("image/png", 120, 120, 24, URI.create("/dev/" + udn.getIdentifierString() + "/icon.png"), iconBytes);

        device = new LocalDevice(new DeviceIdentity(udn), deviceType, deviceDetails, new Icon[]{iconDevice}, services);
    }

    public LocalDevice getDevice() {
        return device;
    }
}
