/*
 * Turns a media Uri into a cling UPnP Item and hands it to a ValueCallback, usually from a
 * background thread. createMediaItem starts a thread that runs resolveUri. resolveUri picks a
 * route: file and content Uris go to the UpnpManager's audio controller, with a MediaStore lookup
 * for Google Drive files. YouTube pages are scraped for a stream URL, Vimeo links go through a
 * download-link provider, and any other Uri is classified by the Content-Type of an HTTP GET.
 * Network routes store the final URL in TimestampStorage to get a numeric item id, probe the
 * duration with a MediaPlayer and wrap the result in a proxy item. Most failures end with the
 * callback receiving null rather than an exception.
 */
package com.belmenix.upnp.service;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.UpnpUtilities;
import com.belmenix.upnp.mediaserver.mediastore.NImageItem;
import com.belmenix.upnp.mediaserver.mediastore.ProxyImageItem;
import com.belmenix.upnp.mediaserver.mediastore.ProxyMusicTrack;
import com.belmenix.upnp.mediaserver.mediastore.ProxyVideoItem;
import com.belmenix.upnp.support.VimeoDownloadLinkProvider;
import com.lanrario.Analytics;
import com.lanrario.ExceptionHandlingThread;
import com.lanrario.AppEvents;
import com.lanrario.AnalyticsTracker;
import com.lanrario.BaseResponse;
import com.lanrario.ValueCallback;
import com.lanrario.TimestampStorage;
import com.lanrario.UpnpManager;
import com.lanrario.HtmlUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.teleal.cling.support.model.item.Item;

/**
 * The DefaultLocale suppression covers the locale-less toLowerCase() calls used for scheme, host,
 * extension and quality matching.
 */
@SuppressLint("DefaultLocale")
public class ItemFactory {



    /**
     * Fetches the json response from the given url and parses it
     *
     * @param url
     *            address of the json response
     * @return youtube metadata
     */
    public static YTMetadata fetchYoutubeMetadata(String url) throws IOException {

        // Blocking network call, so it must run off the UI thread; IOException from the request or
        // the read reaches the caller.
        InputStream is = null;

        // Sends a desktop browser user agent with the request.
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:8.0.1)");

        HttpResponse response = httpclient.execute(new HttpGet(url));
        is = response.getEntity().getContent();

        String json = "";

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, and each literal six-character sequence
                // backslash-u0026 becomes "&", so escaped ampersands in the JSON text arrive as
                // plain "&".
                sb.append(line.replace("\\u0026", "&"));
            }
        } finally {
            // Runs even when readLine throws, so the response stream is closed on both paths.
            is.close();
        }
        json = sb.toString();
        // Gson fills the fields of YTMetadata by name, so only keys that match a declared field,
        // such as author_name, are kept.
        return new Gson().fromJson(json, ItemFactory.YTMetadata.class);
    }

    private static void resolveUri(final Uri uri, final UpnpManager controller, ValueCallback<Item> listener) {

        //do local resolving for local files
        if (uri != null && uri.getScheme() != null && uri.getScheme().toLowerCase().equals("file")) {
            Log.d("n7.ItemFactory", "File uri:" + uri.toString());
            // The audio controller resolves the file Uri asynchronously and reports the resolved
            // Uri here; the outer uri is still captured, so both can be compared.
            ValueCallback<Uri> callback = new ValueCallback<Uri>()
            {
                public void handleUri(Uri uri2)
                {
                    if (uri2 != null){
                        // A Google Drive item is recognised only when the original Uri string
                        // names a com.google.android.apps package and the resolved Uri points into
                        // MediaStore's "media/external/file/" table; such items are built from
                        // MediaStore columns instead of the audio controller.
                        if (uri.toString().contains("com.google.android.apps") && uri2.toString().contains("media/external/file/")) {
                            Item item = buildGoogleDriveItem(uri, uri2);
                            listener.onValue(item);
                        } else {

                            // All other resolved files become items through the audio controller.
                            // For these, a media-played event is tracked before the listener runs.
                            Item item = controller.getAudioController().createItem(uri2);
                            AppEvents.trackMediaPlayed(item);
                            listener.onValue(item);
                        }
                    }
                }

                @Override
                public void onValue(Uri uri) {
                    handleUri(uri);
                }
            };


            // Returns without waiting; the listener is called later from the callback above.
            controller.getAudioController().resolveUri(uri,callback );
            //local files
        } else if (uri != null && uri.getScheme() != null && uri.getScheme().toLowerCase().equals("content")) {
            Log.d("n7.ItemFactory", "Content uri:" + uri.toString());

            // Content Uris are turned into items directly, with no resolving step. The listener is
            // called before the analytics events are sent.
            if (controller != null) {
                Item item = controller.getAudioController().createItem(
                        uri);
                listener.onValue(item);
                AppEvents.trackMediaPlayed(item);
                AnalyticsTracker.trackMediaPlayedEvent(item,null);
            }
        } else if (uri != null && uri.getHost() != null
                && uri.getHost().toLowerCase().contains("yout")) {
            // resolveYoutube returns once the stream page is parsed and the download thread is
            // started; the analytics below are logged after that, whatever the outcome.
            Log.d("n7.ItemFactory", "Youtube uri:" + uri.toString());

            resolveYoutube(uri, listener);
            Analytics.logEvent(AppEvents.youtubePlayed);
            AnalyticsTracker.trackMediaPlayedEvent(null, AnalyticsTracker.youtubePlayed);
        } else if (uri != null && uri.getHost() != null
                && uri.getHost().toLowerCase().contains("vimeo")) {
            Log.d("n7.ItemFactory", "Vimeo uri:" + uri.toString());

            // resolveVimeo blocks this thread for its whole network and MediaPlayer work, then
            // delivers the item or null before the analytics run.
            resolveVimeo(uri, listener);
            Analytics.logEvent(AppEvents.youtubePlayedAlt);
            AnalyticsTracker.trackMediaPlayedEvent(null, AnalyticsTracker.youtubePlayedAlt);
        } else {
            // Fallback for plain web links and for a null Uri.
            resolveInternetUri(uri, listener);
        }
    }

    /**
     * Classifies a web link by the Content-Type header of a GET and builds a matching proxy item
     * on a separate "Item Factory Thread". Every exception on that thread is caught and turned
     * into callback.onValue(null), so the caller always gets exactly one value once the thread
     * starts.
     */
    private static void resolveInternetUri(final Uri uri, final ValueCallback<Item> callback){
        // Link analytics are logged before the null check, so a null Uri is still counted as a
        // played link.
        Analytics.logEvent(AppEvents.linkPlayed);
        AnalyticsTracker.trackMediaPlayedEvent(null,AnalyticsTracker.linkPlayed);

        // No thread is started for a null Uri; null is delivered straight away on the caller's
        // thread.
        if (uri == null) {
            Log.d("n7.ItemFactory#prx", "Wrong contentype throw exception uri is null");
            callback.onValue(null);
        } else {
            Log.d("n7.ItemFactory", "Unknown uri:" + uri.toString());
            Log.d("n7.ItemFactory", "Detect type of media uri:" + uri.toString());

            // Runs off the caller's thread because the request and probeDuration both block.
            new ExceptionHandlingThread(new Runnable() {
                @Override
                public void run() {
                    HttpClient client;
                    HttpGet request;
                    HttpResponse response;
                    HttpEntity entity;

                    try {
                        Log.d("n7.ItemFactory#decode", "Create http client");
                        client = new DefaultHttpClient();
                        request = new HttpGet(uri.toString());
                        Log.d("n7.ItemFactory#decode", "Execute http get");

                        // The GET is used only to read the headers; the client is then shut down.
                        response = client.execute(request);
                        entity = response.getEntity();
                        client.getConnectionManager().shutdown();

                        Log.d("n7.ItemFactory#decode", "check content type");
                        // A response with no Content-Type header makes getContentType() return
                        // null, and the resulting exception is caught below and delivered as null.
                        String contentType = entity.getContentType().getValue();
                        Long lenghtClen = entity.getContentLength();

                        if (contentType == null) {
                            contentType = "";
                        }

                        // The order of tests matters: "audio" wins first, then the exact
                        // "application/octet-stream", then "video", then "image". For example
                        // "audio/ogg" becomes a music track labelled "audio/mpeg", while
                        // "video/mp4" keeps its own MIME type.
                        if (contentType.contains("audio")) {
                            // The URL is stored to obtain a numeric id, and that id, as a string,
                            // becomes the item id of the proxy.
                            long id = TimestampStorage.getInstance().store(uri.toString());

                            // Opens the link a second time through MediaPlayer just to learn the
                            // length; a failure here aborts the item and delivers null.
                            int duration = probeDuration(uri.toString());

                            String lastPathSegment = uri.getLastPathSegment();
                            String extension = null;

                            if (lastPathSegment != null) {
                                // The extension is the text after the last dot, but only when the
                                // dot is not the first character. "song.mp3" gives "mp3"; ".mp3"
                                // or "song" gives null.
                                int separatorIndex = lastPathSegment.lastIndexOf('.');
                                if (separatorIndex > 0) {
                                    extension = lastPathSegment.substring(separatorIndex + 1);

                                }
                            }

                            // Audio tracks are always labelled "audio/mpeg", whatever the header
                            // said; the size is the entity's Content-Length, which is -1 when the
                            // server sends none.
                            ProxyMusicTrack track = new ProxyMusicTrack(BaseApplication.getAppContext(), "" + id, "Internet", "Music", "audio/mpeg", entity.getContentLength(), duration, extension);
                            Log.d("n7.ItemFactory#prx", "Start playing audio");

                            callback.onValue(track);
                        } else if (contentType.contains("application/octet-stream")){
                            long id = TimestampStorage.getInstance().store(uri.toString());

                            int duration = probeDuration(uri.toString());

                            // Unlike the audio branch, no file extension is passed for
                            // octet-stream or video items.
                            ProxyVideoItem proxyVideoItem = new ProxyVideoItem(BaseApplication.getAppContext(), "" + id, "Internet", "Video", "video/mpeg", entity.getContentLength(), duration, UpnpUtilities.VideoType.Internet);
                            Log.d("n7.ItemFactory#prx", "Start playing video");
                            callback.onValue(proxyVideoItem);
                        } else if (contentType.contains("video")) {
                            long id = TimestampStorage.getInstance().store(uri.toString());

                            int duration = probeDuration(uri.toString());

                            // Real video types keep the server's header value as the item's MIME
                            // type.
                            ProxyVideoItem proxyVideoItem = new ProxyVideoItem(BaseApplication.getAppContext(), "" + id, "Internet", "Video", entity.getContentType().getValue(), entity.getContentLength(), duration, UpnpUtilities.VideoType.Internet);
                            Log.d("n7.ItemFactory#prx", "Start playing video");
                            callback.onValue(proxyVideoItem);
                        } else if (contentType.contains("image")) {
                            // Images get no TimestampStorage entry and no duration probe; their id
                            // is the current time in milliseconds, and the original URL is passed
                            // to the item.
                            NImageItem imageItem = new NImageItem(BaseApplication.getAppContext(), "" + System.currentTimeMillis(), "0", "Picture", "Internet", contentType, uri.toString(), lenghtClen);
                            callback.onValue(imageItem);
                        } else {
                            // Any other type, for example "text/html", is delivered as null.
                            Log.d("n7.ItemFactory#prx", "Wrong contentype throw exception");
                            callback.onValue(null);
                        }
                    } catch (ClientProtocolException e) {
                        // Each catch reports null first and prints the stack trace after, so the
                        // caller is told even if logging fails.
                        callback.onValue(null);
                        e.printStackTrace();
                    } catch (IOException e) {
                        callback.onValue(null);
                        e.printStackTrace();
                    } catch (Exception e) {
                        callback.onValue(null);
                        e.printStackTrace();
                    }
                }
            }, "Item Factory Thread").start();
        }
    }


    /**
     * Public entry point: the Uri, controller and listener are copied into finals so the anonymous
     * Runnable can capture them. All of resolveUri, including the blocking Vimeo and YouTube page
     * fetches, then runs on the "Create Media Item" thread.
     */
    public static void createMediaItem(Uri uri, UpnpManager controller, ValueCallback<Item> listener) {
        // uri.toString() runs on the caller's thread before the worker starts.
        Log.d("n7.ItemFactory", "Create media item from uri: " + uri.toString());
        final Uri fUri = uri;
        final UpnpManager fcontroller = controller;
        final ValueCallback<Item> flistener = listener;
        Thread createThread = new ExceptionHandlingThread(new Runnable() {

            @Override
            public void run() {
                resolveUri(fUri, fcontroller, flistener);
            }
        }, "Create Media Item");
        createThread.start();
    }

    /**
     * Opens the source in a MediaPlayer and gives its duration in milliseconds; prepare() blocks
     * while the stream is opened. The player is released either way.
     */
    private static int probeDuration(String source) throws IOException {
        Log.d("n7.ItemFactory#prx", "create media player to check lenght of media");
        long start = System.currentTimeMillis();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(source);
            Log.d("n7.ItemFactory#prx", "prepare mp");
            mp.prepare();
            int duration = mp.getDuration();
            Log.d("n7.ItemFactory#prx", "Video duration in milis " + duration + " Execute time: " + (start - System.currentTimeMillis()));
            return duration;
        } finally {
            // Releasing in finally frees the native player whether prepare succeeds or throws; the
            // exception still reaches the caller.
            mp.release();
        }
    }

    /**
     * Builds a proxy item for a Drive file. Title, artist, album, duration, size and MIME type
     * come from the MediaStore row behind uri, while playback and probing use the original
     * contentUri. Returns null when the row is missing or the type cannot be classified as audio,
     * video or image.
     */
    @SuppressLint("NewApi")
    private static Item buildGoogleDriveItem(Uri contentUri,Uri uri) {
        // A null projection asks for every column of the row, so both file and audio columns can
        // be read.
        Cursor cursor = BaseApplication.getAppContext().getContentResolver().query(uri, null, null, null, null);

        // Defaults used when the cursor has no row; on that path they are discarded and null is
        // returned.
        String title = "";
        String contentType = "";
        long duration = 0;
        String path = "";
        String albumName = "";
        String artistName = "";
        long size = 0;

        if (cursor.moveToFirst()) {
            // getColumnIndex returns -1 for a column the row lacks; reading index -1 throws inside
            // the try, and the cursor is still closed by the finally.
            int path_column = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int title_column = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
            int type_column = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int artist_column = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
            int album_column = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
            int duration_column = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            int size_column = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);

            try {
                contentType = cursor.getString(type_column);
                path = cursor.getString(path_column);
                title = cursor.getString(title_column);
                artistName = cursor.getString(artist_column);
                albumName = cursor.getString(album_column);
                duration = cursor.getLong(duration_column);
                size = cursor.getLong(size_column);
            } finally {
                // The cursor is closed before the slower descriptor and MediaPlayer work below.
                cursor.close();
            }

            Item proxyVideoItem = null;

            // "error" marks an unknown MIME type; the MediaPlayer step below looks for this marker
            // to decide whether to probe for a type.
            if (contentType == null)
                contentType = "error";

            // Floor of 1000 ms; it stays only if the MediaPlayer probe below fails, otherwise the
            // probed duration replaces it.
            if (duration <= 0) {
                duration = 1000;
            }

            long start = System.currentTimeMillis();
            try {
                // Opening and at once closing a descriptor checks that contentUri is readable. A
                // FileNotFoundException skips the extension lookup, but the method still goes on
                // to the MediaPlayer step.
                ParcelFileDescriptor fd = BaseApplication.getAppContext().getContentResolver().openFileDescriptor(contentUri, "r");
                if (fd != null) {
                    fd.close();
                }
                int separatorIndex = contentUri.toString().lastIndexOf('.');
                if (separatorIndex > 0) {
                    String extension = contentUri.toString().substring(separatorIndex + 1);
                    if (!extension.contains("/")) {
                        contentType = ServiceUpnp.MimeTypes.getMimeType(extension);
                    }

                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // The player runs on the string form of contentUri. Its duration replaces the
            // MediaStore value, and any exception is swallowed, so the MediaStore or floor values
            // stay in place.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(contentUri.toString());
                Log.d("n7.ItemFactory#prx", "prepare mp");
                mp.prepare();
                duration = mp.getDuration();
                // Only the "error" marker triggers type detection; a type from MediaStore or the
                // extension lookup is never overridden here.
                if (contentType.contains("error")) {
                    // A track's format is available only from API 19; the string form of the first track's
                    // format is matched by the checks below. Older devices guess video or audio
                    // from the video height.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mp.getTrackInfo() != null
                            && mp.getTrackInfo().length > 0 && mp.getTrackInfo()[0].getFormat() != null) {
                        contentType = mp.getTrackInfo()[0].getFormat().toString();
                    } else if (mp.getVideoHeight() > 0) {
                        contentType = "video/mpeg";
                    } else {
                        contentType = "audio/mpeg";
                    }
                }
                Log.d("n7.ItemFactory#prx", "Video duration in milis " + duration + " Execute time: " + (start - System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mp.release();
            }
            
            // The id is taken from the content Uri string, not the MediaStore Uri, and it is used
            // as the item id for all three kinds.
            long id = TimestampStorage.getInstance().store(contentUri.toString());

            // Checked in order audio, video, image by substring. A type still equal to "error", or
            // any other text, leaves the item null. The duration is narrowed from long to int.
            if (contentType.contains("audio")) {
                proxyVideoItem = new ProxyMusicTrack(BaseApplication.getAppContext(), id + "", title, "GoogleDrive", contentType, size, (int) duration, null);
            } else if (contentType.contains("video")) {
                proxyVideoItem = new ProxyVideoItem(BaseApplication.getAppContext(), id + "", title, "GoogleDrive", contentType, size, (int) duration, UpnpUtilities.VideoType.Internet);
            } else if (contentType.contains("image")) {
                proxyVideoItem = new ProxyImageItem(BaseApplication.getAppContext(), id + "", title, "GoogleDrive", contentType, size);
            }

            return proxyVideoItem;
        } else {
            // No MediaStore row: the cursor is closed and null is returned, so resolveUri hands
            // null to the listener.
            cursor.close();
            return null;
        }
    }



    /**
     * Gson target for the oEmbed JSON fetched by fetchYoutubeMetadata; only the author name is
     * read from it.
     */
    static class YTMetadata extends BaseResponse {
        private String author_name;

        public String getAuthor_name() {
            return author_name;
        }

        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }
    }

    /**
     * One row of the itag table in fetchYoutubeStreams: the itag key, the container name, such as
     * "MP4", and a readable quality label such as "High Quality - 1280x720".
     */
    static class FormatInfo {
        public String container;
        public String quality;
        public String itag;

        FormatInfo(String itag1, String convainer1, String quality1) {
            itag = itag1;
            container = convainer1;
            quality = quality1;
        }
    }

    /**
     * A playable stream found in the page. extension holds the container name from FormatInfo, and
     * quality holds the full label, which StreamUrlFetcher matches by substring.
     */
    static class StreamInfo {
        public String extension = "";
        public String quality = "";
        public String url = "";

        StreamInfo(String extension, String quality, String url) {
            this.extension = extension;
            this.quality = quality;
            this.url = url;
        }

        @Override
        public String toString() {
            return "ext: [" + extension + "]  type: [" + quality + "] url: " + url;
        }
    }

    /**
     * Result of parsing one YouTube page. The streams, title and authorName come from
     * fetchYoutubeStreams; url is filled in later by StreamUrlFetcher with the chosen stream, or
     * left null.
     */
    static class StreamResult {
        public ArrayList<StreamInfo> streams;
        public String title;
        public String authorName;
        public String url;
    }


    /**
     * Runs entirely on the calling thread. The provider supplies the direct file link, title and
     * owner name. A GET on that link gives the Content-Type and length, MediaPlayer gives the
     * duration, and the result is a Vimeo-typed ProxyVideoItem. Every exception, in the provider
     * or in the download step, ends in callback.onValue(null).
     */
    public static void resolveVimeo(Uri uri, final ValueCallback<Item> callback){
        VimeoDownloadLinkProvider vimeoDownloadLinkProvider;
        try {
            // The page URL string is handed to the provider; the download link and metadata are
            // then read from it.
            vimeoDownloadLinkProvider = new VimeoDownloadLinkProvider(uri.toString());
            String dURL = vimeoDownloadLinkProvider.getDownloadLink();
            Uri downloadURI = Uri.parse(dURL);
            // Title and owner name are HTML-unescaped, e.g. "&amp;" becomes "&".
            String title = Html.fromHtml(vimeoDownloadLinkProvider.getTitle()).toString();
            String author_name = Html.fromHtml(vimeoDownloadLinkProvider.getOwnerName()).toString();
            HttpClient client;
            HttpGet request;
            HttpResponse response;
            HttpEntity entity;

            // The inner try covers the HTTP and probe steps; the outer one covers the provider
            // calls, so failures in either place deliver null.
            try {
                Log.d("n7.ItemFactory#prx", "Create http client");
                client = new DefaultHttpClient();
                request = new HttpGet(downloadURI.toString());
                Log.d("n7.ItemFactory#prx", "Execute http get");

                response = client.execute(request);
                entity = response.getEntity();
                // Only the headers are used, so the connection manager is shut down right after
                // execute.
                client.getConnectionManager().shutdown();

                Log.d("n7.ItemFactory#prx", "check content type is video");
                String contentType = entity.getContentType().getValue();

                long id = TimestampStorage.getInstance().store(downloadURI.toString());

                int duration = probeDuration(downloadURI.toString());

                // The item keeps the server's Content-Type as its MIME type and its Content-Length
                // as its size.
                ProxyVideoItem proxyVideoItem = new ProxyVideoItem(BaseApplication.getAppContext(), "" + id, title, author_name, entity.getContentType().getValue(), entity.getContentLength(), duration, UpnpUtilities.VideoType.Vimeo);
                Log.d("n7.ItemFactory#prx", "Start playing video");
                callback.onValue(proxyVideoItem);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                callback.onValue(null);
            } catch (Exception e) {
                callback.onValue(null);
                e.printStackTrace();
            }
        } catch (ParseException e) {
            // The provider can throw ParseException; like any other failure it ends with null.
            e.printStackTrace();
            callback.onValue(null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onValue(null);
        }
    }

    /**
     * Calls back only for a non-null Uri whose host contains "yout". The page is fetched and
     * parsed on the caller's thread. If a stream URL is chosen, a second thread checks the
     * stream's headers and duration and delivers a YouTube-typed ProxyVideoItem; otherwise null is
     * delivered.
     */
    public static void resolveYoutube(final Uri uri, final ValueCallback<Item>  callback){
        if (uri != null
                && uri.getHost().toLowerCase().contains("yout")) {
            String uriStr = uri.toString();
            int firstAmp = uriStr.indexOf("&");
            if (firstAmp > 0) {
                uriStr = uriStr.substring(0, firstAmp);
            }

            // The fetcher calls this callback from inside fetchStreamUrl, on the same thread, with
            // either a StreamResult or null.
            StreamUrlFetcher fetcher = new StreamUrlFetcher(
                    new ValueCallback<StreamResult>() {
                        @Override
                        public void onValue(StreamResult value) {
                            // A result with streams but no chosen url, for example one with only
                            // FLV or WEBM formats, counts as failure.
                            if (value != null && value.url != null) {

                                final StreamResult result = value;



                                // The stream request and MediaPlayer probe run on their own
                                // thread, so the page-parsing thread can return.
                                Thread decodeThread = new ExceptionHandlingThread(
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                HttpClient client;
                                                HttpGet request;
                                                HttpResponse response;
                                                HttpEntity entity;

                                                try {
                                                    Log.d("n7.ItemFactory#prx", "Create http client");
                                                    client = new DefaultHttpClient();
                                                    request = new HttpGet(result.url);
                                                    Log.d("n7.ItemFactory#prx", "Execute http get");

                                                    response = client.execute(request);
                                                    entity = response.getEntity();
                                                    client.getConnectionManager().shutdown();

                                                    Log.d("n7.ItemFactory#prx", "check content type is video");
                                                    String contentType = entity.getContentType().getValue();

                                                    long id = TimestampStorage.getInstance().store(result.url);

                                                    int duration = probeDuration(result.url);
                                                    // Any "application/..." type, such as a generic
                                                    // binary stream, is relabelled "video/mpeg" for the
                                                    // renderer; other types are kept as sent.
                                                    if (contentType.contains("application")) {
                                                        contentType = "video/mpeg";
                                                    }

                                                    // Title and author come from the scraped page and
                                                    // its oEmbed data; either may be null if they were
                                                    // not found.
                                                    ProxyVideoItem proxyVideoItem = new ProxyVideoItem(BaseApplication.getAppContext(), "" + id, result.title, result.authorName, contentType, entity.getContentLength(), duration, UpnpUtilities.VideoType.YouTube);
                                                    Log.d("n7.ItemFactory#prx", "Start playing video");
                                                    callback.onValue(proxyVideoItem);
                                                } catch (ClientProtocolException e) {
                                                    e.printStackTrace();
                                                    callback.onValue(null);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    callback.onValue(null);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    callback.onValue(null);
                                                }
                                            }
                                        }, "Item Factory thread");
                                decodeThread.start();

                            } else {
                                // No usable stream: null is delivered on the fetcher's thread, and
                                // no download thread is started.
                                callback.onValue(null);
                            }
                        }
                    });
            // Synchronous: parsing, stream choice and the callback above all happen before this
            // returns.
            fetcher.fetchStreamUrl(uriStr);
        }
    }



    /**
     * Wraps fetchYoutubeStreams: it chooses one stream URL from the parsed result and passes the
     * result to the stored callback. A null callback makes delivery a no-op.
     */
    static class StreamUrlFetcher {
        private ValueCallback<StreamResult> callback;
        public StreamUrlFetcher(ValueCallback<StreamResult> valueCallback) {
            callback = valueCallback;
        }

        /**
         * Only the first vararg is read; an empty array throws before the try and so reaches the
         * caller.
         */
        protected void fetchStreamUrl(String... uriStrings) {
            String uriString = uriStrings[0];

            try {
                String url = null;
                // A null return from fetchYoutubeStreams, for an age check, a captcha or a missing
                // map, makes response.streams throw; the catch below turns that into
                // deliverResult(null).
                StreamResult response = fetchYoutubeStreams(uriString);
                ArrayList<StreamInfo> streams = response.streams;


                // This logging loop runs before the null check, so null streams also end in the
                // catch.
                for (StreamInfo streamInfo : streams) {
                    Log.d("n7.ItemFactory#youtube", streamInfo.toString());
                }

                // Preference order: MP4 high, 3GP high, MP4 medium, 3GP medium, MP4 low, 3GP low.
                // FLV and WEBM streams are never chosen.
                if (streams != null && !streams.isEmpty()) {
                    /*
                     * Search for high quality MP4 video.
                     */
                    for (StreamInfo streamInfo : streams) {
                        // Matching is by lowercased substring, so "MP4" with "High Quality -
                        // 1280x720" matches. When several MP4 high streams exist (itags 22, 37,
                        // 38), the first in HashMap iteration order wins, not the highest
                        // resolution.
                        if (streamInfo.extension.toLowerCase().contains("mp4") && streamInfo.quality.toLowerCase().contains("high")) {
                            url = streamInfo.url;
                            break;
                        }
                    }

                    /*
                     * Search for 3GP 240p video.
                     */
                    if (url == null) {
                        for (StreamInfo streamInfo : streams) {
                            if (streamInfo.extension.toLowerCase().contains("3gp") && streamInfo.quality.toLowerCase().contains("high")) {
                                url = streamInfo.url;
                                break;
                            }
                        }
                    }
                    if (url == null) {
                        for (StreamInfo streamInfo : streams) {
                            if (streamInfo.extension.toLowerCase().contains("mp4") && streamInfo.quality.toLowerCase().contains("medium")) {
                                url = streamInfo.url;
                                break;
                            }
                        }
                    }

                    /*
                     * Search for 3GP 144p video.
                     */
                    if (url == null) {
                        for (StreamInfo streamInfo : streams) {
                            if (streamInfo.extension.toLowerCase().contains("3gp") && streamInfo.quality.toLowerCase().contains("medium")) {
                                url = streamInfo.url;
                                break;
                            }
                        }
                    }
                    if (url == null) {
                        for (StreamInfo streamInfo : streams) {
                            if (streamInfo.extension.toLowerCase().contains("mp4") && streamInfo.quality.toLowerCase().contains("low")) {
                                url = streamInfo.url;
                                break;
                            }
                        }
                    }
                    if (url == null) {
                        for (StreamInfo streamInfo : streams) {
                            if (streamInfo.extension.toLowerCase().contains("3gp") && streamInfo.quality.toLowerCase().contains("low")) {
                                url = streamInfo.url;
                                break;
                            }
                        }
                    }

                    // url stays null when no preferred format exists; the result is still
                    // delivered, and the caller treats a null url as failure.
                    response.url = url;

                    /*
                     * Return to caller.
                     */
                    deliverResult(response);
                } else {
                    // An empty stream list is reported as null, the same as an error.
                    deliverResult(null);
                }

            } catch (Exception e) {
                // Every exception from fetching or parsing is logged and turned into a null
                // delivery.
                Log.d("n7.ItemFactory", "Couldn't get YouTube streaming URL", e);
                deliverResult(null);
            }

            // This line runs after every outcome, successful ones included.
            Log.d("n7.ItemFactory", "Couldn't get stream URI for " + uriString);
        }

        /**
         * Called to deliver the result to the caller.
         *
         * @param response
         *            the found streams, or null on failure.
         */
        protected void deliverResult(StreamResult response) {
            // Delivery happens on the thread that called fetchStreamUrl.
            if (callback != null) {
                callback.onValue(response);
            }
        }



    }

    /**
     * Downloads a YouTube watch page and scrapes it. It reads the title from the page, the author
     * name from an oEmbed link, and stream URLs from a single "stream_map" entry, then joins those
     * URLs with a fixed itag table. Returns null for a null url, an age check, a captcha, zero or
     * several stream maps, or no usable entries. Network and Gson errors are thrown to the caller.
     */
    public static StreamResult fetchYoutubeStreams(String url) throws Exception {
        StreamResult response = new StreamResult();

        if (url != null) {
            // Unlike resolveYoutube, this also cuts at index 0, keeping only the part before the
            // first '&'.
            int firstAmp = url.indexOf('&');
            if (firstAmp >= 0) {
                url = url.substring(0, firstAmp);
            }

            InputStream is = null;

            // Sends the same desktop browser user agent as fetchYoutubeMetadata.
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
                    "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:8.0.1)");

            // Execute HTTP Get Request
            HttpResponse httpRsponse = httpclient.execute(new HttpGet(url));
            is = httpRsponse.getEntity().getContent();
            String json = "";
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuilder html = new StringBuilder();
            String line = null;
            try {
                // As in fetchYoutubeMetadata, lines are joined with no newline and escaped
                // ampersands are unescaped, so the regexes below see one long string.
                while ((line = reader.readLine()) != null) {
                    html.append(line.replace("\\u0026", "&"));
                }
            } finally {
                is.close();
            }
            json = html.toString();



            // "My Clip - YouTube" becomes "My Clip"; a title without the suffix is only trimmed.
            String sidebarTitle = HtmlUtils.extractTitle(json);
            if (sidebarTitle.contains("- YouTube")) {
            }
            response.title = sidebarTitle.replace("- YouTube", "").trim();

            // HTML-escaped ampersands are unescaped before any marker search or pattern match.
            String decode = json.replace("&amp;", "&");
            // An age-check page or a captcha page returns null, which StreamUrlFetcher turns into
            // a null delivery.
            if (decode.contains("verify-age-thumb")) {
                Log.d("n7.ItemFactory",
                        "YouTube is asking for age verification. We can't handle that sorry.");
                return null;
            }

            if (decode.contains("das_captcha")) {
                Log.d("n7.ItemFactory",
                        "Captcha found, please try with different IP address.");
                return null;
            }

            // Captures the text between `stream_map": "` and the next double quote; the lazy group
            // stops at the first closing quote.
            Pattern patern = Pattern.compile("stream_map\": \"(.*?)?\"");

            final Pattern p = Pattern.compile(
                    "href=\"([^\"]*)\"");
            final Matcher m = p.matcher(decode);

            String requestedReader = null;
            while (m.find()) {
                Log.d("n7.ItemFactory#youtube", "creator " + m.group());
                if (!m.group().contains("format=json") || !m.group().contains("oembed?")) {
                    continue;
                }
                Log.d("n7.ItemFactory#youtube", "YEAH " + m.group());
                requestedReader = m.group().replace("href=\"", "");
                requestedReader = requestedReader.substring(0, requestedReader.length() - 1);
            }
            if (requestedReader != null) {
                // A second blocking request; its author_name becomes the item's author, and an
                // IOException from it escapes this method.
                YTMetadata meta = fetchYoutubeMetadata(requestedReader);
                Log.d("n7.ItemFactory#youtube", "Author NAME:" + meta.getAuthor_name());
                response.authorName = meta.getAuthor_name();
            }


            Matcher matcher = patern.matcher(decode);

            List<String> results = new ArrayList<String>();

            while (matcher.find()) {
                Log.d("n7.ItemFactory#youtube", matcher.group());
                results.add(matcher.group(1));
            }

            // Exactly one map is required; zero or several give null, not a guess.
            if (results.size() != 1) {
                Log.w("n7.ItemFactory",
                        "Found zero or too many stream maps.");
                return null;
            }


            // The map is a comma-separated list, and each element is a query string describing one
            // stream.
            String[] urlEncodedFmtStreamMaps = results.get(0).split(",");
            HashMap<String, String> streamItags = new HashMap<String, String>();

            for (String urlEncodedFmtStreamMap : urlEncodedFmtStreamMaps) {
                String itag = null;
                String signature = null;

                URLDecoder.decode(urlEncodedFmtStreamMap,
                        "UTF-8");
                // The group holds the map without the `stream_map": "` prefix and closing quote.
                String url2 = urlEncodedFmtStreamMap;

                // A fixed dummy host is prefixed so Uri can parse the element as a query and give
                // its parameters by name.
                Uri url3 = Uri.parse("http://youtube.com?" + url2);
                Log.d("n7.ItemFactory#youtube", "url: " + url3.toString());
                Log.d("n7.ItemFactory", "YT uri: " + url3.toString());
                itag = url3.getQueryParameter("itag");

                // The signature is read from "sig" first, then "signature"; when neither exists,
                // no signature is appended.
                signature = url3.getQueryParameter("sig");
                if (signature == null) {
                    signature = url3.getQueryParameter("signature");
                }
                if (signature == null) {
                    url3.getQueryParameter("s");
                }

                String url4 = url3.getQueryParameter("url");

                // Entries missing either itag or url are skipped. A repeated itag overwrites the
                // earlier entry, so the last one in the map wins.
                if (itag != null && url4 != null) {
                    Log.d("n7.ItemFactory#youtube", "Accept: " + url3.toString());
                    // The stored URL is the url parameter passed through URLDecoder, with
                    // "&signature=" and the signature appended when one was found.
                    streamItags.put(itag, URLDecoder.decode(url4, "UTF-8") + (signature != null ? "&signature=" + signature : ""));
                } else {
                    Log.d("n7.ItemFactory#youtube", "Reject: " + url3.toString());
                }
            }

            // No entry had both an itag and a url, so there is nothing to play.
            if (streamItags.size() == 0) {
                Log.d("n7.ItemFactory",
                        "Couldn't find any URLs and corresponding signatures");
                return null;
            }

            // Known itags with their container and quality label. Only itags present both here and
            // in the page become streams; any other itag in the page is dropped.
            HashMap<String, FormatInfo> formatDescriptions = new HashMap<String, FormatInfo>();
            formatDescriptions.put("13", new FormatInfo("13", "3GP",
                    "Low Quality - 176x144"));
            formatDescriptions.put("17", new FormatInfo("17", "3GP",
                    "Medium Quality - 176x144"));
            formatDescriptions.put("36", new FormatInfo("36", "3GP",
                    "High Quality - 320x240"));
            formatDescriptions.put("5", new FormatInfo("5", "FLV",
                    "Low Quality - 400x226"));
            formatDescriptions.put("6", new FormatInfo("6", "FLV",
                    "Medium Quality - 640x360"));
            formatDescriptions.put("34", new FormatInfo("34", "FLV",
                    "Medium Quality - 640x360"));
            formatDescriptions.put("35", new FormatInfo("35", "FLV",
                    "High Quality - 854x480"));

            formatDescriptions.put("43", new FormatInfo("43", "WEBM",
                    "Low Quality - 640x360"));
            formatDescriptions.put("44", new FormatInfo("44", "WEBM",
                    "Medium Quality - 854x480"));
            formatDescriptions.put("45", new FormatInfo("45", "WEBM",
                    "High Quality - 1280x720"));

            formatDescriptions.put("18", new FormatInfo("18", "MP4",
                    "Medium Quality - 480x360"));

            formatDescriptions.put("22", new FormatInfo("22", "MP4",
                    "High Quality - 1280x720"));
            formatDescriptions.put("37", new FormatInfo("37", "MP4",
                    "High Quality - 1920x1080"));
            formatDescriptions.put("38", new FormatInfo("38", "MP4",
                    "High Quality - 4096x230"));

            ArrayList<StreamInfo> streams = new ArrayList<StreamInfo>();
            // Iterates the table in HashMap order, so the order of the stream list, and therefore
            // StreamUrlFetcher's tie-breaking, follows that order rather than the page's.
            for (String itag : formatDescriptions.keySet()) {
                FormatInfo formatInfo = formatDescriptions.get(itag);

                if (streamItags.containsKey(itag)) {
                    StreamInfo streamInfo = new StreamInfo(
                            formatInfo.container, formatInfo.quality,
                            streamItags.get(itag));
                    streams.add(streamInfo);

                    Log.d("n7.ItemFactory",
                            "YouTube Video streaming details: ext:"
                                    + streamInfo.extension + ", type:"
                                    + streamInfo.quality + ", url:"
                                    + streamInfo.url);
                }
            }

            // title and authorName were set earlier; url is left for StreamUrlFetcher.
            response.streams = streams;

            return response;
        }

        // Reached only when url is null.
        return null;
    }
}
