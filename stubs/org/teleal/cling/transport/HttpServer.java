// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a small HTTP/1.1 server for hosted devices (one request per connection).
package org.teleal.cling.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

public abstract class HttpServer implements Runnable {

	public static class Response {
		final int status;
		final String type;
		final byte[] body;

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body == null ? new byte[0] : body;
		}
	}

	private final ServerSocket socket;
	private final ExecutorService executor;

	public HttpServer(InetAddress bind, ExecutorService executor) throws IOException {
		this.socket = new ServerSocket(0, 50, bind);
		this.executor = executor;
		Thread t = new Thread(this, "upnp-http");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				executor.execute(() -> serve(s));
			} catch (Exception e) {
				// closed, or the executor stopped
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			c.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] request = line(in).split(" ");
			Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				if (colon > 0)
					headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<String>()).add(h.substring(colon + 1).trim());
			}
			List<String> length = headers.get("Content-Length");
			byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length.get(0)));
			Response r;
			try {
				r = handle(request[0], request.length > 1 ? request[1] : "/", headers, body);
			} catch (Exception e) {
				r = new Response(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (r == null) r = new Response(404, "text/plain", null);
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + r.status + " " + (r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : r.status == 500 ? "Internal Server Error" : "Error")
					+ "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
					+ "\r\nServer: Android UPnP/1.0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(r.body);
			out.flush();
		} catch (Exception ignored) {
			// a broken connection loses only its own request
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read())
			if (ch != '\r') b.write(ch);
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	/** Answers one request; a null answer is a 404. */
	protected abstract Response handle(String method, String path, Map<String, List<String>> headers, byte[] body) throws Exception;
}
