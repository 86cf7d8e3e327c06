package com.lanrario;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	protected static Object lock = new Object();

	public static class ValueHolder<T> {
		public T value;
		public ValueHolder(T value) {
			this.value = value;
		}
	}

	public static class MutableFlag {
		public boolean value = false;
		public MutableFlag(boolean value) {
			this.value = value;
		}
	}

	public static class MainThreadHandler {

		protected static Handler handler = null;

		public static Handler getHandler() {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}

			return handler;
		}

    }

	public static void startThread(Runnable task, String taskName) {
		new ExceptionHandlingThread(task, taskName).start();
	}
	
	public static void startThread(Runnable task, String taskName, int priority) {
		new ExceptionHandlingThread(task, taskName, priority).start();
	}

	public static void postToMainThread(Runnable task) {
		MainThreadHandler.getHandler().post(task);
	}

	public static boolean runWithTimeLimit(final Runnable task, long timeLimitInMseconds) throws Exception {
		final MutableFlag finished = new MutableFlag(false);
		final ValueHolder<Exception> error = new ValueHolder<Exception>(null);
		final Object waitLock = new Object();
		final MutableFlag abandoned = new MutableFlag(false);

		Thread exTh = new ExceptionHandlingThread(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Exception e) {
					if (abandoned.value)  {
						Logger2.error("ThreadingUtility", "Exception thrown in runWithTimeLimit -> ignoring" + e.toString());
						e.printStackTrace();
					} else { 
						Logger2.error("ThreadingUtility", "Exception thrown in runWithTimeLimit -> passing " + e.toString());
						error.value = e;
					}
				}
				
				synchronized (waitLock) {
					finished.value = true;
					waitLock.notifyAll();
				}
			}
		}, "runWithTimeLimit Thread");

		exTh.start();
		boolean success;
		
		synchronized (waitLock) {
			try {
				if (!finished.value) waitLock.wait(timeLimitInMseconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			
			success = finished.value;
			abandoned.value = true;
			if (error.value != null) {
				Logger2.error("ThreadingUtility", "Exception stored in runWithTimeLimit -> retrowing " +  error.value.getLocalizedMessage());
				throw error.value;
			}
		}
		
		if (!success) {
			exTh.interrupt();
		}
		
		return success;
	}
}
