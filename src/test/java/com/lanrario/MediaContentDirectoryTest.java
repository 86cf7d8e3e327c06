package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.MusicAlbum;
import org.teleal.cling.support.model.container.StorageFolder;

@RunWith(RobolectricTestRunner.class)
public class MediaContentDirectoryTest {

	/** The content directory service over a loader whose containers and searches are the pages given for their ids or criteria. */
	public static LocalService<?> directory(Function<Object, MediaPage<DIDLObject>> pages) {
		LocalService<?> service = PlayerScreensTest.bind(MediaContentDirectory.class);
		((MediaContentDirectory) service.getManager().getImplementation()).setMediaLoader((IMediaLoader) Proxy.newProxyInstance(
				IMediaLoader.class.getClassLoader(), new Class<?>[] { IMediaLoader.class },
				(proxy, method, args) -> method.getName().matches("loadContainer|search") ? pages.apply(args[1]) : null));
		return service;
	}

	/** Runs a Search on the service as a control point sends it; returns the result's DIDL. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static DIDLContent search(LocalService<?> service, String containerId, String criteria) throws Exception {
		ActionInvocation search = new ActionInvocation(service.getAction("Search"));
		search.setInput("ContainerID", containerId);
		search.setInput("SearchCriteria", criteria);
		search.setInput("Filter", "*");
		search.setInput("StartingIndex", new UnsignedIntegerFourBytes(0));
		search.setInput("RequestedCount", new UnsignedIntegerFourBytes(10));
		search.setInput("SortCriteria", "");
		service.getExecutor(search.getAction()).execute(search);
		assertNull(search.getFailure());
		return new DIDLParser().parse(search.getOutput("Result").toString());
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

	@Test
	public void searchFindsTheAlbumsOfAnArtistWhoseNameHasAnd() throws Exception {
		MediaPage<DIDLObject> albums = new MediaPage<DIDLObject>(Arrays.<DIDLObject>asList(
				new MusicAlbum("music:/album?albumId=1", "0", "Bookends", "Simon and Garfunkel", null, true)), 1);
		LocalService<?> service = directory(criteria -> criteria instanceof SearchCriteria
				&& "Simon and Garfunkel".equals(((SearchCriteria) criteria).getCriteria()) ? albums : null);
		DIDLContent found = search(service, "0",
				"(upnp:class = \"object.container.album.musicAlbum\") and (upnp:artist = \"Simon and Garfunkel\")");
		assertEquals("Bookends", found.getContainers().get(0).getTitle());
	}

	@Test
	public void searchFindsTheTracksOfAnArtistWhoseNameHasAnd() throws Exception {
		MediaPage<DIDLObject> tracks = new MediaPage<DIDLObject>(Arrays.<DIDLObject>asList(
				LocalPlaybackTest.track("America", "http://127.0.0.1:8080/america.mp3")), 1);
		LocalService<?> service = directory(id -> "music:/album?albumId=1".equals(id) ? tracks : null);
		DIDLContent found = search(service, "music:/album?albumId=1",
				"(upnp:class derivedfrom \"object.item.audioItem\") and (upnp:artist = \"Simon and Garfunkel\")");
		assertEquals("America", found.getItems().get(0).getTitle());
	}
}
