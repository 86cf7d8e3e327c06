package com.lanrario;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.LinkedList;

public class StreamRelay {
	private ServerSocket serverSocket = null;
	private LinkedList<BufferedOutputStream> outputStreams = new LinkedList<BufferedOutputStream>();
	private boolean running = true;
	
	private Thread readerThread;
	private Thread writerThread;

	public ByteQueue buffer = new ByteQueue();
	
	/**
	 * readerThread, writerThread and serverSocket are dereferenced here, so all three must be set
	 * before this is called.
	 */
	public void shutdown() {
		running = false;
		readerThread.interrupt();
		writerThread.interrupt();
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeStreams();
	}
	
	/**
	 * Closes every registered output stream; a stream whose close fails stays in the list.
	 */
	synchronized public void closeStreams() {
		for (OutputStream os : outputStreams) {
			try {
				os.close();
				outputStreams.remove(os);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
