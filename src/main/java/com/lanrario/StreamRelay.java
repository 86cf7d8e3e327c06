/*
 * Fans one byte stream out to any number of local readers. A reader thread accepts connections on
 * the server socket and adds each client's buffered output stream to a shared list. A writer
 * thread takes chunks from buffer and writes and flushes each one to every listed stream, dropping
 * and closing any stream that fails. Both threads start in the constructor, and shutdown stops
 * them and closes the sockets and streams.
 */
package com.lanrario;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

public class StreamRelay {
	private ServerSocket serverSocket = null;
	private LinkedList<BufferedOutputStream> outputStreams = new LinkedList<BufferedOutputStream>();
	private boolean running = true;
	
	private Thread readerThread;
	private Thread writerThread;

	public ByteQueue buffer = new ByteQueue();

	/**
	 * Serves on 127.0.0.1:1234, where AudioProxyWorker reads: every connected reader gets the
	 * chunks queued in buffer from then on.
	 */
	public StreamRelay() {
		try {
			// Uses a backlog of 50 and binds to loopback only; if binding fails, serverSocket
			// stays null and the reader thread exits at once.
			serverSocket = new ServerSocket(1234, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		readerThread = new ExceptionHandlingThread(new Runnable() {
			public void run() {
				while (running && serverSocket != null) {
					try {
						Socket socket = serverSocket.accept();
						synchronized (StreamRelay.this) {
							outputStreams.add(new BufferedOutputStream(socket.getOutputStream()));
						}
					} catch (IOException e) {
						// accept fails once shutdown closes the server socket, and this return
						// ends the thread.
						return;
					}
				}
			}
		}, "StreamRelay readers");
		writerThread = new ExceptionHandlingThread(new Runnable() {
			public void run() {
				try {
					while (running) {
						// Waits while the queue is empty; the interrupt from shutdown ends the
						// wait with InterruptedException, which ends the thread.
						byte[] chunk = buffer.dequeue();
						synchronized (StreamRelay.this) {
							// Iterates over a copy so that failed streams can be removed from
							// outputStreams inside the loop.
							for (BufferedOutputStream os : new LinkedList<BufferedOutputStream>(outputStreams)) {
								try {
									os.write(chunk);
									os.flush();
								} catch (IOException e) {
									outputStreams.remove(os);
									try {
										os.close();
									} catch (IOException ignored) {
									}
								}
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}, "StreamRelay writer");
		readerThread.start();
		writerThread.start();
	}
	
	/**
	 * Stops both threads and closes the socket that the constructor opened.
	 */
	public void shutdown() {
		running = false;
		readerThread.interrupt();
		writerThread.interrupt();
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeStreams();
	}
	
	synchronized public void closeStreams() {
		for (OutputStream os : new LinkedList<OutputStream>(outputStreams)) {
			try {
				os.close();
				// A stream whose close throws stays in the list.
				outputStreams.remove(os);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
