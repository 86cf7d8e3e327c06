package com.lanrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.belmenix.upnp.UpnpUtilities;
import com.lanrario.MediaContentDirectory.MediaPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.model.DIDLObject;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreLoaderTest {

	/** The phone's media tables; albums and artists are views over the audio rows, as on a device. */
	public static class Media extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE audio_media (_id INTEGER PRIMARY KEY, _data, title, _display_name, mime_type,"
					+ " artist, artist_id INTEGER, album, album_id INTEGER, duration INTEGER, _size INTEGER)");
			db.execSQL("CREATE VIEW audio_albums AS SELECT album_id AS _id, album, artist, NULL AS album_art"
					+ " FROM audio_media GROUP BY album_id");
			db.execSQL("CREATE VIEW audio_artists AS SELECT artist_id AS _id, artist FROM audio_media GROUP BY artist_id");
			db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name)");
			db.execSQL("CREATE TABLE audio_playlists_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
			for (String media : new String[] { "video_media", "images_media" })
				db.execSQL("CREATE TABLE " + media + " (_id INTEGER PRIMARY KEY, _data, title, mime_type,"
						+ " duration INTEGER, _size INTEGER, date_added INTEGER)");
			db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY, _data, video_id INTEGER, kind INTEGER)");
			db.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY, _data, image_id INTEGER, kind INTEGER)");
			return true;
		}

		private static String table(Uri uri) {
			List<String> path = uri.getPathSegments(); // a playlist's members: <volume>/audio/playlists/<id>/members
			return path.get(1) + "_" + path.get(2) + (path.size() == 5 ? "_" + path.get(4) : "");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (!"external".equals(uri.getPathSegments().get(0)))
				return null; // an unknown volume, as MediaProvider answers it
			if ("members".equals(uri.getLastPathSegment())) // each member with its audio row
				return db.rawQuery("SELECT * FROM audio_playlists_members JOIN audio_media ON audio_id = audio_media._id"
						+ " WHERE playlist_id = ? ORDER BY play_order", new String[] { uri.getPathSegments().get(3) });
			if (selection == null && uri.getPathSegments().size() == 4) { // one item's uri
				selection = "_id = ?";
				args = new String[] { uri.getLastPathSegment() };
			}
			return db.query(table(uri), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if ("members".equals(uri.getLastPathSegment()))
				values.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, uri.getPathSegments().get(3));
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final ItemRegistry registry = new ItemRegistry();
	private MediaStoreLoader loader;
	private long added;

	@Before
	public void setUp() {
		Robolectric.buildContentProvider(Media.class).create("media");
		UpnpUtilities.getNetworkManager().setPort(8080);
		TrackRepository.getInstance().setLibraryInterface(registry);
		track("Lovers", "Ann", 1, "First", 1);
		track("Rain", "Ann", 1, "First", 1);
		track("Low", "Bo", 2, "Second", 2);
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Clip", "video/mp4", "/sdcard/clip.mp4");
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Sun", "image/jpeg", "/sdcard/sun.jpg");
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Map", "image/png", "/sdcard/map.png");
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Moon", "image/jpeg", "/sdcard/moon.jpg");
		loader = new MediaStoreLoader(context);
	}

	private void insert(Uri uri, String title, String mime, String path) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.TITLE, title);
		v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		v.put(MediaStore.MediaColumns.DATA, path);
		v.put(MediaStore.MediaColumns.SIZE, 4000000L);
		v.put(MediaStore.MediaColumns.DATE_ADDED, ++added);
		v.put(MediaStore.MediaColumns.DURATION, 240000L);
		context.getContentResolver().insert(uri, v);
	}

	private void track(String title, String artist, long artistId, String album, long albumId) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
		v.put(MediaStore.Audio.Media.DATA, "/sdcard/" + title + ".mp3");
		v.put(MediaStore.Audio.Media.SIZE, 4000000L);
		v.put(MediaStore.Audio.Media.DURATION, 240000L);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private MediaPage browse(String id, long first, long count) {
		return loader.loadContainer(context, id, first, count);
	}

	private static String titles(MediaPage<?> page) {
		List<String> titles = new ArrayList<String>();
		for (DIDLObject o : page.getObjects())
			titles.add(o.getTitle());
		return titles + " of " + page.getTotalMatches();
	}

	@Test
	public void browsesMusicByArtistAlbumAndTrackVideosAndPictures() {
		MediaPage<?> artists = browse("artists", 0, 10);
		assertEquals("[Ann, Bo] of 2", titles(artists));
		MediaPage<?> annAlbums = browse(artists.getObjects().get(0).getId(), 0, 10);
		assertEquals("[First] of 1", titles(annAlbums));
		assertEquals("[Lovers, Rain] of 2", titles(browse(annAlbums.getObjects().get(0).getId(), 0, 10)));
		assertEquals("[First, Second] of 2", titles(browse("albums", 0, 10)));
		assertEquals("[Rain] of 3", titles(browse("tracks", 1, 1)));
		assertEquals("[Clip] of 1", titles(browse("video", 0, 10)));

		MediaPage<?> pictures = browse("pictures", 0, 10);
		assertEquals("[Moon, Sun] of 2", titles(pictures));
		for (int i = 0; i < 2; i++)
			assertSame(pictures.getObjects().get(i), registry.getItem(pictures.getIds().get(i)));
	}

	@Test
	public void searchesTracksByTitle() {
		MediaPage<?> found = loader.search(context,
				new SearchCriteria("upnp:class derivedfrom \"object.item.audioItem\" and dc:title contains \"Lo\""),
				"0", 0, 10);
		assertEquals("[Lovers, Low] of 2", titles(found));
	}

	@Test
	public void browsesAPlaylistsTracks() {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Playlists.NAME, "Mix");
		long mix = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v));
		v = new ContentValues();
		v.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, 3L); // "Low"
		v.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 1);
		context.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", mix), v);

		MediaPage<?> playlists = browse("playlist", 0, 10);
		assertEquals("[Mix] of 1", titles(playlists));
		assertEquals("[Low] of 1", titles(browse(playlists.getObjects().get(0).getId(), 0, 10)));
	}
}
