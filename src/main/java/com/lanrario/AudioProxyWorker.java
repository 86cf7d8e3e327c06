package com.lanrario;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Vector;

/**
 * As a subclass of AudioProxyServer2 it reads that class's per-instance live flag, which is true
 * unless changed, and the static running and idleWorkers.
 */
class AudioProxyWorker extends AudioProxyServer2 implements Runnable {

	private Socket socket = null;

	/**
	 * Reused for every chunk copied in streamFile, so it is sized for one 64 KB read at a time.
	 */
	private byte[] buffer = new byte[64 * 1024];
	private int rangeStart;
	private static final byte[] CRLF = { '\r', '\n' };

	public AudioProxyWorker() {

	}

	/**
	 * The notify wakes run if it is waiting; a socket set before run first checks is picked up
	 * without any wait.
	 */
	public synchronized void setSocket(Socket socket) {
		this.socket = socket;
		notify();
	}

	/**
	 * Holds the worker's monitor throughout, including during handleRequest, so a setSocket call
	 * from the manager blocks until this thread is back in wait.
	 */
	public synchronized void run() {
		while (running.get()) {
			if (socket == null) {
				// no request, so we wait
				try {
					// An interrupt, such as the one stopServer sends, skips to the loop test, so
					// the thread ends once running is false.
					wait();
				} catch (InterruptedException e) {
					// ignore
					continue;
				}
			}
			try {
				handleRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before the worker is listed as idle, so the next pass waits for a new socket
			// instead of handling the closed one again.
			socket = null;
			Vector<AudioProxyWorker> idleWorkers = AudioProxyWorker.idleWorkers;
			synchronized (idleWorkers) {
				// At most two workers stay idle; a surplus one, such as a worker the manager added
				// under load, leaves the loop and its thread ends.
				if (idleWorkers.size() < 2) {
					idleWorkers.addElement(this);
				} else {
					// otherwise stop execution
					break;
				}
			}
		}
	}

	private void handleRequest() throws IOException {
		BufferedInputStream bis = new BufferedInputStream(
				socket.getInputStream(), 8192);
		PrintStream ps = new PrintStream(socket.getOutputStream());
		// If a client sends no header bytes for one second, readHeaders throws
		// SocketTimeoutException, which is answered below with a 405 line.
		socket.setSoTimeout(1000);
		socket.setTcpNoDelay(true);

		try {
			String headers;
			try {
				headers = readHeaders(bis);
			} catch (IOException e) {
				Log.e("@ AudioStreamService2",
						"Error reading HTTP request header from stream:", e);
				ps.print("HTTP/1.0 405 unsupported method type: ");
				ps.write(CRLF);
				ps.write(CRLF);
				ps.flush();
				socket.close();

				return;
			}
			Log.d("@ AudioStreamService2", "request: " + headers);
			String[] lines = headers.split("\n");
			String path;
			// readHeaders returns an empty string at end of stream, so lines[0] is then empty and
			// falls through to the 405 branch.
			String firstLine = lines[0];
			if (firstLine.startsWith("GET ")) {
				// For GET /song.mp3 HTTP/1.1 the path becomes /song.mp3 HTTP/1.1, the space is at
				// index 9, and substring(1, 9) leaves song.mp3; if there is no space, the leading
				// slash stays.
				path = firstLine.substring(4);
				int pathLen = path.indexOf(' ');
				if (pathLen != -1) {
					path = path.substring(1, pathLen); // drop the / prefix
				}
				// The one-argument decode uses the platform default charset.
				path = URLDecoder.decode(path);
			} else {
				Log.e("@ AudioStreamService2", "Only GET is supported");
				ps.print("HTTP/1.0 405 unsupported method type: ");
				ps.print(firstLine.split(" ")[0]);
				ps.write(CRLF);
				ps.write(CRLF);
				ps.flush();
				socket.close();
				return;

			}

			rangeStart = 0; // default is to start from beginning

			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				// Only this exact capitalisation matches. For Range: bytes=500-1000 the text after
				// = is 500-1000, the dash is at 3, and rangeStart becomes 500. A non-numeric value
				// throws NumberFormatException out of handleRequest, and run catches it.
				if (line.startsWith("Range: bytes=")) {
					line = line.substring(13);
					int p = line.indexOf('-');
					if (p > 0) {
						line = line.substring(0, p);
					}
					rangeStart = Integer.parseInt(line);
				}
			}

			File file = new File(path);

			// On false the 404 head is flushed as is, and the finally block closes the socket.
			if (!writeResponseHeaders(file, ps, rangeStart)) {
				// fail
				ps.flush();
				return;
			}

			streamFile(file, ps);

			ps.flush();
		} finally {
			// Make sure the socket (worker thread) gets closed (and returned to
			// the thread pool)
			socket.close();
			Log.d("@ AudioStreamService2", "Socket closed.");
		}

	}

	/** headers are terminated by an empty line */
	private String readHeaders(InputStream is) throws IOException {
		// Reads up to the blank line that ends the headers, or to end of stream; lines come back
		// joined with \n and without their terminators.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder sb = new StringBuilder();
		while ((line = reader.readLine()) != null) {
			if (0 == line.length()) {
				break;
			}
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	private boolean writeResponseHeaders(File file, PrintStream out,
			long rangeStart) throws IOException {
		boolean result = true;

		// Any nonzero start yields 206 with no existence check; the 404 check applies only when
		// live is false.
		if (rangeStart != 0) {
			out.print("HTTP/1.1 206 OK");
			out.write(CRLF);
		} else {
			if (!live && (!file.exists() || file.isDirectory())) {
				out.print("HTTP/1.1 404 not found");
				out.write(CRLF);
				result = false;
			} else {
				out.print("HTTP/1.1 200 OK");
				out.write(CRLF);
			}
		}

		out.print("Server: n7player AudioProxyServer running on localhost");
		out.write(CRLF);

		out.print("Connection: close");
		out.write(CRLF);

		// With live true, the default, no Content-Length or Content-Range is sent, so the body
		// runs until the socket closes. With live false, a 1000-byte file and rangeStart 200 give
		// Content-Length 800 and Content-Range bytes 200-999/1000.
		if (result) {
			if (!live) {
				out.print("Content-Length: " + (int) (file.length() - rangeStart));
				out.write(CRLF);

				if (rangeStart != 0) {
					out.print("Content-Range: bytes " + rangeStart + "-"
								+ (file.length() - 1) + "/" + file.length());
					out.write(CRLF);
				}
			}

			out.print("Content-Type: audio/mpeg");
			out.write(CRLF);

			out.print("Accept-Ranges: bytes");
			out.write(CRLF);
		}

		return result;
	}

	private void streamFile(File file, PrintStream out) throws IOException {
		final Socket pipesocket = new Socket(InetAddress.getByName("127.0.0.1"), 1234);
        final ParcelFileDescriptor pipe = ParcelFileDescriptor.fromSocket(pipesocket);
        final FileInputStream pipestream = new FileInputStream(pipe.getFileDescriptor());
		
		// This blank line ends the header block begun in writeResponseHeaders.
		out.write(CRLF);;
		
		int cnt;
		BufferedInputStream bis = new BufferedInputStream(pipestream, 64 * 1024);
		
		try {
			Log.d("@ AudioStreamService2", "Before sending file.");
			
			// Each chunk is flushed at once so the client gets audio as it arrives; the loop ends
			// when the pipe returns no more bytes or a write fails.
			while ((cnt = bis.read(buffer)) > 0) {
				out.write(buffer, 0, cnt);
				out.flush();
				if (out.checkError()) {
					break;
				}
			}
			Log.d("@ AudioStreamService2", "After sending file.");
		} finally {
			bis.close();
			pipe.close();
			pipesocket.close();
		}
	}


}
