package com.lanrario;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.belmenix.upnp.BaseApplication;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MediaRendererDeviceTest {

	private final Properties settings = (Properties) System.getProperties().clone();
	private UpnpService host, client;

	@After
	public void stop() {
		if (host != null) host.shutdown();
		if (client != null) client.shutdown();
		System.setProperties(settings);
	}

	@Test
	public void aControlPointOnTheNetworkFindsTheRendererAndControlsItUntilItIsRemoved() throws Exception {
		PlayerScreensTest.loopback();
		host = new UpnpServiceImpl();
		LocalDevice renderer = new MediaRendererDevice(null, null, null).getDevice();
		host.getRegistry().addDevice(renderer);
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		client = new UpnpServiceImpl(new DefaultRegistryListener() {
			@Override
			public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
				events.add(device);
			}

			@Override
			public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
				events.add("removed");
			}
		});
		client.getControlPoint().search();
		RemoteDevice device = (RemoteDevice) events.poll(10, TimeUnit.SECONDS);
		assertEquals(renderer.getDetails().getFriendlyName(), device.getDetails().getFriendlyName());
		Service<?, ?> control = device.findService(new UDAServiceId("RenderingControl"));
		assertEquals(100, control.getStateVariable("Volume").getTypeDetails().getAllowedValueRange().getMaximum());

		client.getControlPoint().execute(new SetVolume(control, 40) {
			@Override
			public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {
				events.add(defaultMsg);
			}
		}).get(10, TimeUnit.SECONDS);
		AudioManager audio = (AudioManager) BaseApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		client.getControlPoint().execute(new GetVolume(control) {
			@Override
			public void received(ActionInvocation<?> invocation, int currentVolume) {
				events.add(currentVolume);
			}

			@Override
			public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {
				events.add(defaultMsg);
			}
		}).get(10, TimeUnit.SECONDS);
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), events.poll());

		// The renderer was made without a capabilities provider, so its Pause fails: a UPnP error in an HTTP 500.
		client.getControlPoint().execute(new Pause(new UnsignedIntegerFourBytes(0), device.findService(new UDAServiceId("AVTransport"))) {
			@Override
			public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {
				events.add(operation.getStatusCode() + " " + defaultMsg.split("\\.")[0]);
			}
		}).get(10, TimeUnit.SECONDS);
		assertEquals("500 Error: Action Failed", events.poll());

		host.getRegistry().removeDevice(renderer);
		assertEquals("removed", events.poll(10, TimeUnit.SECONDS));
	}
}
