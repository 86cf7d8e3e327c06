package com.lanrario;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Accepts HTTP connections on port 8088 and hands each socket to a pooled AudioProxyWorker thread.
 */
public class AudioProxyServer2 implements Runnable {
	public boolean live = true;
	
	private ServerSocket serverSocket;

	/** Flag for worker threads to know if they should keep running. */
	protected static volatile AtomicBoolean running = new AtomicBoolean(false);

	/** All worker threads (active and idle) */
	protected static Vector<Thread> workerThreads = new Vector<Thread>();

	/** All idle threads; a subset of workerThreads */
	protected static Vector<AudioProxyWorker> idleWorkers = new Vector<AudioProxyWorker>();

	private Thread managerThread;

	public void run() {
		
		
		// The flag and both pools are static and shared with the workers, which extend this class;
		// stopping one server stops every worker.
		running.set(true);

		idleWorkers.clear();
		workerThreads.clear();

		// Two workers start up front, and AudioProxyWorker.run keeps the same bound of 2 on the
		// idle pool.
		for (int i = 0; i < 2 ; i++) {
			AudioProxyWorker w = new AudioProxyWorker();
			Thread t = new ExceptionHandlingThread(w, "AudioProxyWorker #"+i);
			t.setPriority(Thread.NORM_PRIORITY);
			workerThreads.add(t);
			t.start();
			idleWorkers.addElement(w);
		}

		try {
			try {
				serverSocket = new ServerSocket(8088);

				while (running.get()) {
					Socket socket = serverSocket.accept();
					if (socket == null) {
						Log.w("@ AudioStreamService2", "Client socket is null? Ignoring.");
						continue;
					}

					// Locked because workers add themselves back to idleWorkers after each
					// request.
					synchronized (idleWorkers) {
						// When every worker is busy, a new one starts already holding the socket,
						// so it serves at once without waiting.
						if (idleWorkers.isEmpty()) {
							// create new worker
							AudioProxyWorker w = new AudioProxyWorker();
							w.setSocket(socket);
							Thread t = new ExceptionHandlingThread(w, "AudioProxyWorker additional");
							t.setPriority(Thread.NORM_PRIORITY);
							workerThreads.add(t);
							t.start();
						} else {
							// just use one of the previously created workers
							AudioProxyWorker w = idleWorkers.elementAt(0);
							idleWorkers.removeElementAt(0);
							w.setSocket(socket);
						}
					}
				}
			} catch (SocketException e) {
				// It gets thrown when stopServer closes the server socket.
			}
		} catch (SocketTimeoutException e) {
			// Do nothing
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Starts the management thread that creates worker threads. */
	public void startManager() {
		managerThread = new ExceptionHandlingThread(this, "AudioProxyManager");
		managerThread.setPriority(Thread.NORM_PRIORITY);
		managerThread.start();

	}

	/** Stops the management thread and all worker threads. */
	public void stopServer() {
		// Notify manager thread to stop
		running.set(false);
		// Interrupted workers leave their loop because running is already false. accept() blocks
		// until the socket is closed, and the close ends it with a SocketException.
		try {
			for (Thread t : workerThreads) {
				t.interrupt();
				t.join(1000);
			}
			if (serverSocket != null) {
				serverSocket.close();
			}
			if (managerThread != null) {
				managerThread.interrupt();
				managerThread.join(5000);
			}
		} catch (InterruptedException e) {
		} catch (IOException e) {
		}
	}
}
