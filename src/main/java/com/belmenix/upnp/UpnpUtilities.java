/*
 * Builds the HTTP URLs that this device's local media server exposes for streams, album art and
 * thumbnails, and picks an image resource out of UPnP DIDL metadata. Every URL builder reads the
 * Wi-Fi IPv4 address and the ':port/' fragment from the shared NetworkManager, so setPort must
 * have run first; otherwise the text null is appended where ':port/' belongs. The builders share
 * one static StringBuilder under the class lock, clearing it first and returning a new String each
 * time. The device UDN is fixed once per process, giving one identifier for the whole session.
 */
package com.belmenix.upnp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belmenix.upnp.mediaserver.IMediaLoader;

import java.util.Iterator;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;

public class UpnpUtilities {

    /**
     * This UDN must be constant during n7 upnp session
     */
    private static UDN deviceUdn = UDN.uniqueSystemIdentifier("N7 MediaServer");

    public enum VideoType {Internet, YouTube, Vimeo, GooglePhotoApp}
    public enum MusicType {Internet, Local}

    /**
     * All state lives in static fields, so every instance, not just the one from
     * getNetworkManager, sees the same IP, port and host-port values.
     */
    public static class NetworkManager {

        /**
         * Looks the address up only on the first call and then returns the cached string;
         * refreshIp is the only way to pick up a new address. The int holds the first octet in its
         * low byte, so the shifts read bytes from low to high: 0x0101A8C0 becomes 192.168.1.1. The
         * mask after >> 24 keeps the top octet in 0..255 even when the int is negative.
         */
        public String getLocalIp(Context c) {
            if (ipAddress == null) {
                WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
                Integer ip = wm.getConnectionInfo().getIpAddress();
                ipAddress = String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));
            }
            return ipAddress;
        }

        /**
         * Recomputes the address unconditionally, the same way getLocalIp does, but takes the
         * context from BaseApplication, so that Application must already be created.
         */
        public void refreshIp() {
            WifiManager wm = (WifiManager) BaseApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
            Integer ip = wm.getConnectionInfo().getIpAddress();
            ipAddress = String.format("%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));
        }
        /**
         * Stays null until the first getLocalIp or refreshIp call; that null is what triggers the
         * lazy lookup in getLocalIp.
         */
        static private String ipAddress;
        static private int port;
        static private String hostPort;
        static private String overrideHost;

        public String getHostPort() {
            return hostPort;
        }

        public void setOverrideHost(String host) {
            overrideHost = host;
        }

        static private String bssid;

        public void setBssid(String newBssid) {
            bssid = newBssid;
        }

        /**
         * Also precomputes hostPort, so the URL builders can append it directly; for example, port
         * 8192 gives ':8192/'.
         */
        public void setPort(int newPort) {
            Log.d("n7.NetworkManager", "new port set: " + newPort);

            port = newPort;
            hostPort = ":" + port + "/";
        }
    }

    private static NetworkManager networkManager;

    /**
     * Creates the instance on first use. Because its fields are static, which instance a caller
     * gets does not change the values it sees.
     */
    public static NetworkManager getNetworkManager() {
        if (networkManager == null) {
            networkManager = new UpnpUtilities.NetworkManager();
        }
        return networkManager;
    }

    /**
     * Shared scratch buffer for every URL builder below. It is touched only inside static
     * synchronized methods, which all lock the class, so two builds never interleave in it.
     */
    private static StringBuilder urlBuilder = new StringBuilder();

    synchronized public static String buildStreamUrl(Context context, String id, IMediaLoader.MediaType type, String mime, String extension) {
        // Clears what the previous call left; without this the new URL would be appended after the
        // old one.
        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(context))
                .append(getNetworkManager().getHostPort())
                .append(type.name()).append("/")
                .append(id).append("/")
                .append(mime != null ? mime.replace('/', '_') : "audio_mpeg").append("/")
                .append(extension);

        return urlBuilder.toString();
    }

    //used locally (audio + video)
    synchronized public static String buildIdProxyUrl(Context c, String pathId, IMediaLoader.MediaType type, String mime, String fileName) {
        // Same layout as buildStreamUrl, but with an idproxy segment before the path id. Here mime
        // is used without a null fallback.
        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(c))
                .append(getNetworkManager().getHostPort())
                .append(type.name()).append("/")
                .append("idproxy").append("/")
                .append(pathId).append("/")
                .append(mime.replace('/', '_')).append("/")
                .append(fileName);

        return urlBuilder.toString();
    }

    //used locally (audio + video)
    synchronized public static String buildExternalIdUrl(Context c, String pathId, IMediaLoader.MediaType type, String mime, String fileName) {
        // Differs from buildIdProxyUrl only in the fixed segment, externalid instead of idproxy.
        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(c))
                .append(getNetworkManager().getHostPort())
                .append(type.name()).append("/")
                .append("externalid").append("/")
                .append(pathId).append("/")
                .append(mime.replace('/', '_')).append("/")
                .append(fileName);

        return urlBuilder.toString();
    }

    synchronized public static String getAlbumArtUrl(Context context, Long albumId) {
        if (albumId == null)
            return null;

        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(context))
                .append(getNetworkManager().getHostPort())
                .append("albumart/")
                .append(albumId)
                .append("/cover_art.jpg");
        
        return urlBuilder.toString();
    }

    /**
     * Same shape as getAlbumArtUrl, but under the externalalbumart/ prefix.
     */
    synchronized public static String getExternalAlbumArtUrl(Context context, Long albumId, String serverUrl) {
        if (albumId == null)
            return null;

        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(context))
                .append(getNetworkManager().getHostPort())
                .append("externalalbumart/")
                .append(albumId)
                .append("/cover_art.jpg");

        return urlBuilder.toString();
    }

    /**
     * The image id and token join with an underscore into one path segment; id 15 and token abc
     * give .../imageThumbnail/15_abc/thumb.jpg.
     */
    synchronized public static String getImageThumbnailUrl(Context context, String imageId, String token) {
        if (imageId == null)
            return null;

        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(context))
                .append(getNetworkManager().getHostPort())
                .append("imageThumbnail/")
                .append(imageId + "_" + token)
                .append("/thumb.jpg");

        return urlBuilder.toString();
    }

    /**
     * Splits the getImageThumbnailUrl result into a prefix ending in 'id_' and the '/thumb.jpg'
     * suffix. ThumbUrl.wrap then fills in the rest without touching urlBuilder or taking the class
     * lock.
     */
    synchronized public static ThumbUrl getThumbUrl(Context context, String imageId) {
        if (imageId == null)
            return null;

        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(context))
                .append(getNetworkManager().getHostPort())
                .append("imageThumbnail/")
                .append(imageId + "_");

        return new ThumbUrl(urlBuilder.toString(), "/thumb.jpg");
    }

    public static class ThumbUrl {
        String baseUrl;
        String suffix;

        public ThumbUrl(String baseUrl, String suffix) {
            this.baseUrl = baseUrl;
            this.suffix = suffix;
        }

        /**
         * Base .../imageThumbnail/15_ with argument abc gives .../imageThumbnail/15_abc/thumb.jpg,
         * the same as getImageThumbnailUrl with id 15 and token abc.
         */
        public String wrap(String imageId) {
            return baseUrl + imageId + suffix;
        }
    }

    /**
     * The video id appears twice, as directory and as file name: id 9 gives
     * .../videoThumbnail/9/9.jpg.
     */
    synchronized public static String getVideoThumbnailUrl(Context context, String videoId) {
        if (videoId == null)
            return null;

        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(context))
                .append(getNetworkManager().getHostPort())
                .append("videoThumbnail/")
                .append(videoId)
                .append("/" + videoId + ".jpg");

        return urlBuilder.toString();
    }

    /**
     * The enum name takes the place of a video id, so YouTube gives
     * .../videoThumbnail/YouTube/cover_art.jpg under the same prefix as real video thumbnails.
     */
    synchronized public static String getVideoTypeCoverUrl(Context context, VideoType videoType) {
        if (videoType == null)
            return null;

        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
                .append(getNetworkManager().getLocalIp(context))
                .append(getNetworkManager().getHostPort())
                .append("videoThumbnail/")
                .append(videoType.name())
                .append("/cover_art.jpg");

        return urlBuilder.toString();
    }

    /**
     * Uses the albumart/ prefix with the enum name, so Local gives
     * .../albumart/Local/cover_art.jpg, the same path shape as a numeric album id.
     */
    synchronized public static String getMusicTypeCoverUrl(Context context, MusicType musicType) {
        if (musicType == null)
            return null;

        if (urlBuilder.length() > 0) {
            urlBuilder.delete(0, urlBuilder.length());
        }

        urlBuilder.append("http://")
         .append(getNetworkManager().getLocalIp(context))
         .append(getNetworkManager().getHostPort())
         .append("albumart/")
         .append(musicType.name())
         .append("/cover_art.jpg");

        return urlBuilder.toString();
    }

    /**
     * Keeps only resources whose protocol content format contains 'image' and sorts each into a
     * slot by the marker in its upper-cased additional-info field: _SM, _TN, _MED, _LRG, with
     * anything else counted as large. When several resources fill one slot, the last one wins.
     * Preference is thumbnail, then small, medium and large; with no image resource it falls back
     * to the upnp:albumArtURI property.
     */
    synchronized public static String getBestImageUri(DIDLObject didlObject) {
        String largeUri = null, mediumUri = null, thumbUri = null, smallUri = null;
        try {
            Iterator<Res> resIt = didlObject.getResources().iterator();
            while (resIt.hasNext()) {
                Res res = resIt.next();
                ProtocolInfo protocol = res.getProtocolInfo();
                if (protocol != null && protocol.getContentFormat().contains("image")) {
                    String uri = protocol.getAdditionalInfo().toUpperCase();
                    if (uri != null) {
                        if (uri.contains("_SM")) {
                            smallUri = res.getValue();
                        } else if (uri.contains("_TN")) {
                            thumbUri = res.getValue();
                        } else if (uri.contains("_MED")) {
                            mediumUri = res.getValue();
                        } else if (uri.contains("_LRG")) {
                            largeUri = res.getValue();
                        } else {
                            largeUri = res.getValue();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during the scan returns null at once, without trying the album art
            // property.
            ex.printStackTrace();
            return null;
        }

        //return smallest one
        if (thumbUri != null)
            return thumbUri;
        if (smallUri != null)
            return smallUri;
        if (mediumUri != null)
            return mediumUri;
        if (largeUri != null)
            return largeUri;

        //And now read one from album art uri property
        try {
            // Reached only when no image resource matched; a failure here is printed and falls
            // through to the final return.
            DIDLObject.Property albumArtUri = didlObject.getFirstProperty(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
            if (albumArtUri != null) {
                return albumArtUri.getValue().toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // largeUri is null at this point, since a non-null value was returned earlier.
        return largeUri;
    }

    /**
     *
     * @return return current device udn (as string) to provide unique device id per every upnp session
     */
    public static String getDeviceIdentifier() {
        return deviceUdn.getIdentifierString();
    }

    static public String getDeviceIconUrl(RemoteDevice device) {
        // Uses only the first declared icon and resolves its URI against the device through
        // normalizeURI; a device without icons yields null.
        return device.getIcons().length > 0 ? device.normalizeURI(device.getIcons()[0].getUri()).toString() : null;
    }
}
