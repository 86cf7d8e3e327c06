/*
 * Serves local audio files over minimal HTTP. A worker waits until setSocket hands it a
 * connection, reads the header and accepts only GET. It decodes the request path into a file path,
 * takes an optional Range start, writes a status line and headers, and streams the file from that
 * offset. Afterwards the worker returns itself to the inherited idleWorkers pool, or ends if two
 * workers are already idle. The inherited running flag keeps the loop going.
 */
package com.lanrario;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Vector;

/**
 * Worker of the AudioProxyServer that serves one connection at a time.
 */
class StreamProxyHandler extends AudioProxyServer implements Runnable {
	
	private static final String TAG = "@ AudioStreamService2";
	
	private Socket socket;
	/**
	 * Reused for every connection and sized like the buffered file stream in sendFile.
	 */
	private byte[] buffer;
	/**
	 * Set by handleConnection from the Range header and read by sendFile; 0 means the whole file.
	 */
	private int rangeStart;
	
	public StreamProxyHandler() {
		buffer = new byte[0x10000 + 0x600];
		socket = null;
	}

	/**
	 * Wakes the worker blocked in run. Both methods synchronize on this object, and wait releases
	 * the lock so this call can enter.
	 */
	public synchronized void setSocket(Socket socket) {
		this.socket = socket;
		notify();
	}

	public synchronized void run() {

		while (running.get()) {
			// An interrupt while waiting restarts the loop, which rechecks running before serving.
			if (socket == null)
				try {
					wait();
				} catch (InterruptedException e) {
					continue;
				}
			try {
				handleConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before the worker rejoins the pool, so its next pass waits for a new
			// setSocket.
			socket = null;
			Vector<StreamProxyHandler> vector = idleWorkers;
			synchronized (vector) {
				// At most two workers stay idle; a worker finishing when two are already pooled
				// leaves run and its thread ends.
				if (idleWorkers.size() < 2)
					idleWorkers.addElement(this);
				else
					return;
			}
		} // while
	}

	private void handleConnection() throws IOException {

		BufferedInputStream in = new BufferedInputStream(socket.getInputStream(), 8 * 1024);
		PrintStream out = new PrintStream(socket.getOutputStream());

		// Reads block for at most one second, so a stalled client makes readHeader throw and
		// receives the failure response.
		socket.setSoTimeout(1000);
		socket.setTcpNoDelay(true);

		try {
			String request;
			try {
				request = readHeader(in);
			} catch (IOException e) {
				Log.e(TAG, "Error reading HTTP request header from stream:", e);
				out.print(FAIL_GET_HEANDLER);
				out.write(CRLF);
				out.write(CRLF);
				out.flush();
				socket.close();
				return;
			}

			Log.d(TAG, "request: " + request);

			// An empty header still yields lines[0], because split returns one empty string, and
			// that line then fails the GET check.
			String[] lines = request.split("\n");
			String firstLine = lines[0];
			if (!firstLine.startsWith("GET ")) {
				Log.e(TAG, "Only GET is supported");
				out.print(FAIL_GET_HEANDLER);
				out.print(firstLine.split(" ", 2)[0]);
				out.write(CRLF);
				out.write(CRLF);
				out.flush();
				socket.close();
				return;
			}
			// For "GET /music/a.mp3 HTTP/1.1" this gives "music/a.mp3", dropping the first
			// character. A request line with no space after the path keeps it whole.
			String afterMethod = firstLine.substring(4);
			int pos = afterMethod.indexOf(' ');
			String path;
			if (pos == -1)
				path = afterMethod;
			else
				path = afterMethod.substring(1, pos);

			// The one-argument decode uses the platform default charset and turns '+' into a
			// space.
			path = URLDecoder.decode(path);
			rangeStart = 0;
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				// Only the range start is used: "Range: bytes=500-999" gives 500, and the end is
				// ignored. A non-numeric start throws NumberFormatException, which run logs after
				// the finally block closes the socket.
				if (line.startsWith("Range: bytes=")) {
					line = line.substring("Range: bytes=".length());
					int index = line.indexOf('-');
					if (index > 0)
						line = line.substring(0, index);
					rangeStart = Integer.parseInt(line);
				}
			}

			File file = new File(path);

			// For a missing file or a directory, writeHeaders already ends the response, so
			// nothing more is sent.
			if (writeHeaders(file, out, rangeStart))
				sendFile(file, out);
			out.flush();
		} finally {
			socket.close();
			Logger2.debug(TAG, "Socket closed.");
		}
	}
	
	/**
	 * Collects lines up to the first blank line or the end of the stream, ending each with "\n".
	 */
	private String readHeader(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder builder = new StringBuilder();
		String inputLine;
		while (true) {
			inputLine = reader.readLine();
			if (inputLine == null)
				break;
			if (inputLine.length() == 0)
				break;
			builder.append(inputLine);
			builder.append("\n");
		}
		return builder.toString();
	}
	
	final static private byte[] CRLF = { 0xD, 0xA };
	final static private String FAIL_GET_HEANDLER = "HTTP/1.0 405 unsupported method type: ";
	
	/**
	 * Returns whether the file can be sent. For 404 it also writes the blank line that ends the
	 * headers; on success sendFile writes that line.
	 */
	private boolean writeHeaders(File file, PrintStream out, long rangeStart) throws IOException {

		boolean fileExists = true;

		if (!file.exists() || file.isDirectory()) {
			out.print("HTTP/1.1 404 not found");
			out.write(CRLF);
			fileExists = false;
		} else if (rangeStart != 0) { // Partial Content
			out.print("HTTP/1.1 206 OK");
			out.write(CRLF);
		} else {
			out.print("HTTP/1.1 200 OK");
			out.write(CRLF);
		}

		out.print("Server: n7player AudioProxyServer running on localhost");
		out.write(CRLF);
		out.print("Connection: close");
		out.write(CRLF);
		if (fileExists) {
			// A 1000-byte file with rangeStart 200 gives Content-Length 800 and "Content-Range:
			// bytes 200-999/1000".
			out.print("Content-Length: " + (int) (file.length() - rangeStart));
			out.write(CRLF);

			if (rangeStart != 0) { // Partial Content
				out.print("Content-Range: bytes " + rangeStart + "-" + (file.length() - 1) + "/" + file.length());
				out.write(CRLF);
			}
			out.print("Content-Type: audio/mpeg");
			out.write(CRLF);
			out.print("Accept-Ranges: bytes");
			out.write(CRLF);
		}
		if (!fileExists)
			out.write(CRLF);
		return fileExists;
	}

	private void sendFile(File file, PrintStream out) throws IOException {

		out.write(CRLF);

		FileInputStream fileInputStream = new FileInputStream(file.getAbsolutePath());
		BufferedInputStream fileInputStreamBuffered = new BufferedInputStream(fileInputStream, 0x10000 + 0x600);

		try {
			// The skip runs on the raw stream before the buffered wrapper has read anything, so
			// buffered reads begin at rangeStart. Closing the wrapper also closes fileInputStream.
			fileInputStream.skip(rangeStart);
			int n;
			Log.d(TAG, "Before sending file.");
			while ((n = fileInputStreamBuffered.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			Log.d(TAG, "After sending file.");
		} finally {
			fileInputStreamBuffered.close();
		}
	}
}
