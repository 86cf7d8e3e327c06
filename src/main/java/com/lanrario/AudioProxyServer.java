package com.lanrario;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioProxyServer implements Runnable {
    /**
     * Static, so stop on any instance ends the accept loop of all of them.
     */
    protected volatile static AtomicBoolean running = new AtomicBoolean(false);

    protected static Vector<Thread> workers = new Vector<Thread>();
    /**
     * Handlers waiting for a socket, taken from the front while the list is locked.
     */
    protected static Vector<StreamProxyHandler> idleWorkers = new Vector<StreamProxyHandler>();

    private Thread managerThread;
    private ServerSocket serverSocket;

    @Override
    public void run() {
        running.set(true);
        // Both lists are cleared on each run, so threads from an earlier run are no longer tracked
        // or joined.
        idleWorkers.clear();
        workers.clear();

        int PROXY_WORKERS_COUNT = 2;

        for (int i = 0; i < PROXY_WORKERS_COUNT; i++) {
            StreamProxyHandler streamProxyHandler =
                    new StreamProxyHandler();
            Thread t = new ExceptionHandlingThread(streamProxyHandler, "AudioProxyWorker #" + i, Thread.NORM_PRIORITY);
            workers.add(t);
            t.start();
            // Each pooled handler joins the idle list after its thread starts, with no socket set
            // yet.
            idleWorkers.addElement(streamProxyHandler);
        }

        try {
            // If the port is taken, the IOException ends run with running still true.
            // Only this phone's player asks for files, so the socket takes connections on loopback
            // alone.
            serverSocket = new ServerSocket(8088, 50, InetAddress.getByName("127.0.0.1"));

            // The flag is only checked between accepts, because accept blocks until a client
            // arrives or the socket is closed.
            while (running.get()) {
                Socket clientSocket = serverSocket.accept();

                if (clientSocket == null) {
                    Logger2.warn("@ AudioStreamService2", "Client socket is null? Ignoring.");
                    continue;
                }

                // Locking idleWorkers makes the empty check and the removal one step against other
                // code that locks the same list.
                synchronized (idleWorkers) {
                    if (idleWorkers.isEmpty()) {
                        StreamProxyHandler streamProxyHandler =
                                new StreamProxyHandler();
                        // An extra handler gets its socket before its thread starts and is not put
                        // in the idle list here.
                        streamProxyHandler.setSocket(clientSocket);

                        Thread t = new ExceptionHandlingThread(streamProxyHandler, "AudioProxyWorker additional", Thread.NORM_PRIORITY);
                        workers.add(t);
                        t.start();
                    } else {
                        StreamProxyHandler worker = idleWorkers.elementAt(0);
                        idleWorkers.removeElementAt(0);
                        worker.setSocket(clientSocket);
                    }
                }
            }
        } catch (SocketException e) {
            // probably thrown on socket close
        } catch (SocketTimeoutException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        managerThread = new ExceptionHandlingThread(this, "AudioProxyManager", Thread.NORM_PRIORITY);
        managerThread.start();
    }

    public void stop() {
        running.set(false);

        try {
            for (Thread worker : workers) {
                worker.interrupt();
                // Waits up to 1 s per worker, so stop can take about a second for each worker that
                // does not end.
                worker.join(1000);
            }

            if (serverSocket != null) {
                // Closing the socket makes the blocked accept throw SocketException, which ends
                // run quietly.
                serverSocket.close();
            }

            if (managerThread != null) {
                managerThread.interrupt();
                // Allows up to 5 s for the manager thread to leave run.
                managerThread.join(5000);
            }
        } catch (InterruptedException e) {

        } catch (IOException e) {

        }
    }

    public boolean isRunning() {
        return running.get();
    }
}
