package com.belmenix.upnp.mediaserver.mediastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmenix.upnp.UpnpUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.MusicAlbum;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.Photo;

@RunWith(RobolectricTestRunner.class)
public class MediaItemDidlTest {

	@Test
	public void serverItemsSurviveDidlRoundTrip() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NMusicTrack track = new NMusicTrack(context, "dev", "42", "7", "Album", "Band", null, 4000L, "0:03:25", 320L,
				"audio/x-flac", "track.flac", 7L);
		NImageItem image = new NImageItem(context, 5L, "pictures", "Beach", "/sdcard/beach.jpg", 2048L, "image/jpeg");
		DIDLContent content = new DIDLContent();
		content.addContainer(new NMusicAlbum("7", "Album", "Band", "http://127.0.0.1:8192/art/7.jpg"));
		content.addItem(track);
		content.addItem(image);

		String xml = new DIDLParser().generate(content);
		DIDLContent parsed = new DIDLParser().parse(xml);

		MusicTrack t = (MusicTrack) parsed.getItems().get(0);
		assertEquals(track.getId(), t.getId());
		assertTrue(xml.contains("parentID=\"music:/album?albumId=7\""));
		assertEquals("Band", t.getCreator());
		Res res = t.getResources().get(0);
		assertTrue(xml.contains("protocolInfo=\"http-get:*:audio/flac:DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000\""));
		assertEquals("0:03:25.000", res.getDuration());
		assertTrue(xml.contains("size=\"4000\"") && xml.contains("bitrate=\"320\""));
		assertEquals(track.getResources().get(0).getValue(), res.getValue());
		assertTrue(xml.contains("role=\"AlbumArtist\""));
		DIDLObject.Property<?> art = t.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
		assertEquals(track.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class).getValue(), art.getValue());
		assertTrue(xml.contains("dlna:profileID=\"JPEG_TN\""));
		assertEquals("(12)", t.getFirstProperty(DIDLObject.Property.UPNP.GENRE.class).getValue());
		assertEquals("2013-01-01", t.getFirstProperty(DIDLObject.Property.DC.DATE.class).getValue());
		assertEquals(Integer.valueOf(0), t.getFirstProperty(DIDLObject.Property.UPNP.ORIGINAL_TRACK_NUMBER.class).getValue());

		Photo p = (Photo) parsed.getItems().get(1);
		assertEquals(4, p.getResources().size());
		assertEquals(image.getThumbnailUrl(), UpnpUtilities.getBestImageUri(p));

		MusicAlbum album = (MusicAlbum) parsed.getContainers().get(0);
		assertEquals("Album", album.getTitle());
		assertEquals(3, album.getResources().size());
	}
}
