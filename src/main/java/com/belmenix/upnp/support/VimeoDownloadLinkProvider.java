/*
 * Turns a Vimeo video address or bare numeric id into a direct H.264 file URL, and also gives its
 * title and owner name. The constructor pulls out the numeric id and builds a mobile page URL from
 * it. getDownloadLink fetches that page and follows its data-config-url attribute to a JSON player
 * config. Gson parses the config into the nested VimeoPlayerData, Request, FilesStructure,
 * CodecStructure and VideoInfo classes, and the method returns the first of the hd, sd or mobile
 * URLs it finds. It also keeps the parsed Video, which getOwnerName needs, while fetchConfig
 * caches the config text for the life of the instance.
 */
package com.belmenix.upnp.support;

import android.util.Log;

import com.google.gson.Gson;
import com.lanrario.BaseResponse;
import com.lanrario.HtmlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoDownloadLinkProvider
{
    /**
     * Root of the player config JSON. Gson fills request and video by field name through
     * reflection, so field names must match the JSON keys, and the accessors play no part in
     * parsing.
     */
    static class VimeoPlayerData extends BaseResponse
    {
    	private Request request;
    	
    	private VimeoPlayerData() {}
    	
    	private Request getRequest() {
			return request;
		}

    	public Video getVideo() {
			return video;
		}

		public void setVideo(Video video) {
			this.video = video;
		}

		private void setRequest(Request request) {
			this.request = request;
		}

		private Video video;
    }

    /**
     * Only owner is mapped; Gson ignores other keys of the video object.
     */
    static class Video extends BaseResponse
    {
    	private Owner owner;

    	private Video() {}

		public Owner getOwner() {
			return owner;
		}

		public void setOwner(Owner owner) {
			this.owner = owner;
		}
    }

    /**
     * getOwnerName reads name directly, which the enclosing class may do despite the private
     * access.
     */
    static class Owner extends BaseResponse
    {
    	private String name;

    	private Owner() {}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
    }

    /**
     * getDownloadLink walks files from here to reach the H.264 entries.
     */
    static class Request extends BaseResponse
    {
    	private String signature;
		private String session;
		private long timestamp;
		private long expires;
		private FilesStructure files;

		private Request() {}

		private String getSignature() {
			return signature;
		}

		private void setSignature(String signature) {
			this.signature = signature;
		}

		private String getSession() {
			return session;
		}

		private void setSession(String session) {
			this.session = session;
		}

		private long getTimestamp() {
			return timestamp;
		}

		private void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		private long getExpires() {
			return expires;
		}

		private void setExpires(long expires) {
			this.expires = expires;
		}

		private FilesStructure getFiles() {
			return files;
		}

		private void setFiles(FilesStructure files) {
			this.files = files;
		}
    }

    static class FilesStructure extends BaseResponse
    {
    	/**
    	 * Only the h264 entry is mapped; Gson skips JSON keys that have no matching field.
    	 */
    	private ArrayList<String> codecs;
		private CodecStructure h264;

		private FilesStructure() {}

		private ArrayList<String> getCodecs() {
			return codecs;
		}

		private void setCodecs(ArrayList<String> codecs) {
			this.codecs = codecs;
		}

		private CodecStructure getH264() {
			return h264;
		}

		private void setH264(CodecStructure h264) {
			this.h264 = h264;
		}
    }

    /**
     * Each quality is null when the JSON lacks it, which is what lets getDownloadLink fall through
     * from hd to sd to mobile.
     */
    static class CodecStructure extends BaseResponse
    {
		private VideoInfo hd;
		private VideoInfo mobile;
		private VideoInfo sd;

		private CodecStructure() {}

		private VideoInfo getHd() {
			return hd;
		}

		private void setHd(VideoInfo hd) {
			this.hd = hd;
		}

		private VideoInfo getMobile() {
			return mobile;
		}

		private void setMobile(VideoInfo mobile) {
			this.mobile = mobile;
		}

		private VideoInfo getSd() {
			return sd;
		}

		private void setSd(VideoInfo sd) {
			this.sd = sd;
		}
    }

    /**
     * One encoded file; getDownloadLink uses only url.
     */
    public static class VideoInfo extends BaseResponse
    {
		private String url;
    	private int height;
    	private int width;
    	private String id;
    	private int bitrate;

    	public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public int getBitrate() {
			return bitrate;
		}
		public void setBitrate(int bitrate) {
			this.bitrate = bitrate;
		}
    }

    private String		userAgent;
    private String 		quality;
    private String 		videoId;
    private String 		sourceUrl;
    private String 		pageUrl;
    /**
     * Holds the config JSON text from the first fetchConfig call, not the page HTML; later calls
     * return it whatever URL they pass.
     */
    private String 		cachedPage;
    /**
     * Null until getDownloadLink has parsed a config; getOwnerName depends on it.
     */
    private Video 		video;
    
    
    public VimeoDownloadLinkProvider(String sourceUrl) throws ParseException
    {
    	// A fixed mobile browser User-Agent sent with both the page and config requests.
    	this.userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
    	this.quality = "hd";                                                                                        
        this.sourceUrl = sourceUrl;
        // Throws ParseException when the source holds no digits, so no instance exists without an
        // id.
        videoId = extractVideoId(sourceUrl);
        pageUrl = System.getProperty("vimeo.pages", "http://vimeo.com/m/") + videoId;
     }
    
    public String getDownloadLink()
    {
        try {
        	String source = fetchPage(pageUrl);                
        
            // Captures the attribute value up to the next double quote; only the first match is
            // used.
            Pattern playerConfigUrlPattern = Pattern.compile("data-config-url=\"([^\"]+)\"");                
            Matcher playerConfigUrlMatcher = playerConfigUrlPattern.matcher(source);                
            if (!playerConfigUrlMatcher.find()) return null;
            
            String playerConfigUrl = playerConfigUrlMatcher.group(1);
            if (playerConfigUrl == null) return null;
            
            // The value comes from HTML, where & is escaped as &amp;, so it is unescaped before
            // being used as a URL.
            playerConfigUrl = playerConfigUrl.replace("&amp;", "&");
            Log.d("n7.VimeoDownloadLinkProvider", "Player config link: "+playerConfigUrl);
            
            // Served from cachedPage after the first call, so a second getDownloadLink on the same
            // instance skips the config request but still fetches the page.
            String playerConfigSource = fetchConfig(playerConfigUrl);                
            Gson gson = new Gson();
            // Any exception from here on outside the three quality lookups, including one caused
            // by a null parse result, lands in the outer catch and gives a null return.
            VimeoPlayerData playerData = gson.fromJson(playerConfigSource, VimeoPlayerData.class);
            
            // Stored before the URL lookup, so getOwnerName works even when no quality has a URL.
            video = playerData.getVideo();
            
            String rv=null;
            try {
            	// A null anywhere in the chain throws NullPointerException, which is caught and
            	// logged so the next quality is tried; a present entry with a null url also falls
            	// through.
            	rv = playerData.getRequest().getFiles().getH264().getHd().getUrl();
            }
            catch (Exception e)
            {
            	Log.d("n7.VimeoDownloadLinkProvider", "HD is no available");
            }
            if (rv==null)
            {
            	try {
	            	rv = playerData.getRequest().getFiles().getH264().getSd().getUrl();
	            }
	            catch (Exception e)
	            {
	            	Log.d("n7.VimeoDownloadLinkProvider", "SD is no available");
	            }
            }
            if (rv==null)
            {
            	try {
	            	rv = playerData.getRequest().getFiles().getH264().getMobile().getUrl();
	            }
	            catch (Exception e)
	            {
	            	Log.d("n7.VimeoDownloadLinkProvider", "Mobile is no available");
	            }
            }
            
            // Null when none of hd, sd or mobile yields a URL.
            return rv;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    public String getTitle()
    {
    	String fileName = null;        
        try {
        	// Fetches the page again, since fetchPage does not cache. Any exception, including one
        	// from a null title, is printed and null is returned.
        	fileName = HtmlUtils.extractTitle(fetchPage(this.pageUrl));        
            // replace removes every occurrence, and trim drops the leftover space: "My Clip on
            // Vimeo" becomes "My Clip".
            if (fileName.contains("on Vimeo"))
            		fileName = fileName.replace("on Vimeo", "").trim();
        } catch (IOException e) {            
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    
        return fileName;
    }
    
    public String getOwnerName()
    {    	
    	// Needs a prior getDownloadLink that parsed the config. Otherwise video is null and a
    	// NullPointerException reaches the caller, as it also does when the config had no owner.
    	return video.getOwner().name;
    }
    
    protected String fetchPage(String pageUrl) throws IOException
    {
        // IOException from connecting or reading goes to the caller; once the stream is open, the
        // reader is closed on every path.
        URL url = new URL(pageUrl);
        URLConnection connection = url.openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Referrer", pageUrl);
                
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line = null;         
        
        try {
            // readLine strips line ends, so lines are joined with no separator and the result is a
            // single line of text.
            while ((line = reader.readLine()) != null)
                sb.append(line);
        } finally {
            reader.close();
        }
        return sb.toString();        
    }
    
    protected String fetchConfig(String configUrl) throws IOException
    {
        // The cache ignores configUrl: after the first successful call, every call returns the
        // same text.
        if (cachedPage == null)
        {
            URL url = new URL(configUrl);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Referrer", configUrl);
                    
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;         
            
            try {
                while ((line = reader.readLine()) != null)
                    sb.append(line);
            } finally {
                reader.close();
            }
            cachedPage = sb.toString();
        }
        
        return cachedPage;        
    }
    
    private String extractVideoId(String video) throws ParseException
    {
        Pattern regExp = Pattern.compile("((http://|https://){0,1}vimeo.com/(m/){0,1}){0,1}(\\d+)[^0-9]*");                
        Matcher matcher = regExp.matcher(video);                
        if (matcher.find())
            return matcher.group(4);
        else
            throw new ParseException(video, -1);
    }    
}
