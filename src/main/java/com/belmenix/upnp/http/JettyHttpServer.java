package com.belmenix.upnp.http;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.UpnpUtilities;
import com.lanrario.StringResolver;
import com.lanrario.TemporaryPathStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.InclusiveByteRange;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;

/**
 * Serves the phone's media, thumbnails and proxied items at the URLs UpnpUtilities builds, on the
 * Wi-Fi address at port 8080 (or a free port when that is taken), and tells NetworkManager the port.
 * Ranges are served; a request for several is answered with the first.
 */
public class JettyHttpServer extends Server {

	private static final int PORT = 8080;
	private StringResolver mediaProvider;

	public JettyHttpServer() {
		setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				baseRequest.setHandled(true);
				serve(target.substring(1).split("/"), request, response);
			}
		});
	}

	public void setMediaProvider(StringResolver mediaProvider) {
		this.mediaProvider = mediaProvider;
	}

	/** Starts, or restarts when the Wi-Fi address changed since the last start. */
	public void startServer() {
		try {
			String host = UpnpUtilities.getNetworkManager().getLocalIp(BaseApplication.getAppContext());
			// Without a Wi-Fi address the media is served to this phone only.
			if (host.equals("0.0.0.0"))
				host = "127.0.0.1";
			if (isStarted() && host.equals(((ServerConnector) getConnectors()[0]).getHost()))
				return;
			stop();
			ServerConnector connector = new ServerConnector(this);
			connector.setHost(host);
			connector.setPort(PORT);
			try {
				connector.open();
			} catch (IOException e) {
				connector.setPort(0);
				connector.open();
			}
			setConnectors(new Connector[] { connector });
			start();
			UpnpUtilities.getNetworkManager().setPort(connector.getLocalPort());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopServer() {
		try {
			stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Paths: type/id/mime/name, type/idproxy|externalid/id/mime/name, or kind/key/name for art and thumbnails. */
	private String resolve(Context c, String[] p) {
		String key = p.length > 2 ? p[1] : "";
		if (p.length == 5 && p[1].equals("idproxy"))
			return mediaProvider.resolveStoredPath(c, p[2]);
		if (p.length == 5 && p[1].equals("externalid"))
			return mediaProvider.resolveStoredPathSecondary(c, p[2]);
		switch (p[0]) {
		case "music":
			String path = mediaProvider.resolveAudioPath(c, key);
			return path != null ? path : TemporaryPathStorage.getInstance().retrieve(Long.valueOf(key));
		case "video":
			return mediaProvider.resolveVideoPath(c, key);
		case "image":
			return mediaProvider.resolveImagePath(c, key);
		case "albumart":
			return isNumber(key) ? mediaProvider.resolveAlbumArtPath(c, key) : mediaProvider.resolveDefaultIconPath(c, key);
		case "externalalbumart":
			return TemporaryPathStorage.getInstance().retrieve(Long.valueOf(key));
		case "imageThumbnail":
			return mediaProvider.resolveImageThumbnailPath(c, key.substring(0, key.lastIndexOf('_')));
		case "videoThumbnail":
			return isNumber(key) ? mediaProvider.resolveVideoThumbnailPath(c, key) : mediaProvider.resolveDefaultIconPath(c, key);
		}
		return null;
	}

	private static boolean isNumber(String s) {
		return s.matches("-?\\d+");
	}

	private void serve(String[] p, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Context c = BaseApplication.getAppContext();
		String source = null;
		try {
			source = resolve(c, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (source == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (source.startsWith("http")) {
			proxy(source, request, response);
			return;
		}
		long length;
		InputStream in;
		if (source.startsWith("content:")) {
			AssetFileDescriptor fd = c.getContentResolver().openAssetFileDescriptor(Uri.parse(source), "r");
			length = fd.getLength();
			in = fd.createInputStream();
		} else {
			File file = new File(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
			if (!file.isFile()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			length = file.length();
			in = new FileInputStream(file);
		}
		try {
			long start = 0, size = length;
			if (request.getHeader("Range") != null) {
				List<InclusiveByteRange> ranges = InclusiveByteRange.satisfiableRanges(request.getHeaders("Range"), length);
				if (ranges == null || ranges.isEmpty()) {
					response.setHeader("Content-Range", InclusiveByteRange.to416HeaderRangeString(length));
					response.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
					return;
				}
				start = ranges.get(0).getFirst();
				size = ranges.get(0).getSize();
				response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				response.setHeader("Content-Range", ranges.get(0).toHeaderRangeString(length));
			}
			// The media URLs carry the mime with '_' for '/', e.g. audio_mpeg.
			response.setContentType(p.length >= 4 ? p[p.length - 2].replaceFirst("_", "/")
					: URLConnection.guessContentTypeFromName(p[p.length - 1]));
			response.setHeader("Accept-Ranges", "bytes");
			response.setContentLengthLong(size);
			if ("HEAD".equals(request.getMethod()))
				return;
			IO.copy(skip(in, start), response.getOutputStream(), size);
		} finally {
			in.close();
		}
	}

	private static InputStream skip(InputStream in, long n) throws IOException {
		while (n > 0)
			n -= in.skip(n);
		return in;
	}

	/** Proxied web items: the range goes on to the origin and its answer comes back as it is. */
	private void proxy(String source, HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
		if (request.getHeader("Range") != null)
			connection.setRequestProperty("Range", request.getHeader("Range"));
		int status = connection.getResponseCode();
		if (status >= 400) {
			InputStream error = connection.getErrorStream();
			if (error != null)
				error.close();
			connection.disconnect();
			response.sendError(status);
			return;
		}
		response.setStatus(status);
		for (String header : new String[] { "Content-Type", "Content-Length", "Content-Range", "Accept-Ranges" })
			if (connection.getHeaderField(header) != null)
				response.setHeader(header, connection.getHeaderField(header));
		try (InputStream in = connection.getInputStream()) {
			if (!"HEAD".equals(request.getMethod()))
				IO.copy(in, response.getOutputStream());
		}
	}
}
