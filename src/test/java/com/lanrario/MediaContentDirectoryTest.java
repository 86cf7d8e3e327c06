package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belmenix.simpleupnpplayer.simpleplayer.PlayerScreensTest;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.lanrario.MediaContentDirectory.MediaPage;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.StorageFolder;

@RunWith(RobolectricTestRunner.class)
public class MediaContentDirectoryTest {

	/** The content directory service over a loader whose containers are the pages given for their ids. */
	public static LocalService<?> directory(Function<Object, MediaPage<DIDLObject>> pages) {
		LocalService<?> service = PlayerScreensTest.bind(MediaContentDirectory.class);
		((MediaContentDirectory) service.getManager().getImplementation()).setMediaLoader((IMediaLoader) Proxy.newProxyInstance(
				IMediaLoader.class.getClassLoader(), new Class<?>[] { IMediaLoader.class },
				(proxy, method, args) -> method.getName().equals("loadContainer") ? pages.apply(args[1]) : null));
		return service;
	}

	@Test
	public void browseActionAnswersWithTheLoadersPageAsDidl() {
		final MediaPage<DIDLObject> page = new MediaPage<DIDLObject>(
				Arrays.<DIDLObject>asList(new StorageFolder("music", "0", "Music", "me", 1, 1L)), 3);
		LocalService<?> service = directory(id -> "0".equals(id) ? page : null);
		final Object[] result = new Object[2];
		new Browse(service, "0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 10L) {
			@Override
			public void received(ActionInvocation<?> invocation, DIDLContent didl) {
				result[0] = didl.getContainers().get(0).getTitle();
				result[1] = ((UnsignedIntegerFourBytes) invocation.getOutput("TotalMatches").getValue()).getValue();
			}

			@Override
			public void updateStatus(Status status) {
			}

			@Override
			public void failure(ActionInvocation<?> invocation, UpnpResponse operation, String defaultMsg) {
				fail(defaultMsg);
			}
		}.run();
		assertEquals("Music", result[0]);
		assertEquals(3L, result[1]);
	}
}
