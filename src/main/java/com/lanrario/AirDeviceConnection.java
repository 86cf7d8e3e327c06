/*
 * Sends requests to one AirPlayDevice and parses the replies into Response objects. Photo requests
 * go out as an HTTP PUT on a new connection. All other requests write their body as one line over
 * a socket that is kept between calls, then read header lines up to a blank line and a body of
 * Content-Length chars. While the headers are awaited, a ReloadController resends the same line
 * every two seconds. Failures are logged and give null.
 */
package com.lanrario;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.common.io.IO;

public class AirDeviceConnection{
	
	private static Logger LOGGER = Logger.getLogger(AirDeviceConnection.class.getName());
	/**
	 * Shared counter that gives each new connection the next id; the id is used only in log
	 * messages.
	 */
	static public int  nextId=0;
	public int id =0;
	/**
	 * Reused across sendCommand calls and reopened when null or closed; a failed exchange closes
	 * it.
	 */
	private Socket socket;
	private ReloadController reloader = new ReloadController();
	private AirPlayDevice device;
	
	public AirDeviceConnection(AirPlayDevice device){
		id = nextId++;
		Log.d("n7.AirDeviceConnection", "create________"+id);
		this.device = device;
	}
	
	/**
	 * The field stays set after closing, but isClosed() is then true, so the next sendCommand
	 * opens a new socket.
	 */
	public void disconnect(){
		Log.d("n7.AirDeviceConnection", "close________"+id);
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	public Response sendCommand(AirPlayRequest request) {

		// Photo requests skip the socket entirely; an IOException from uploadPhoto is printed and
		// null is returned.
		if(request instanceof PhotoRequest){
			Response response = null;
			try {
				response = uploadPhoto((PhotoRequest)request);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}
		
		if(socket == null || socket.isClosed()){
			try{
			// A failed connect is only logged; the null socket then makes the try block below
			// throw, which ends in a null return.
			socket = new Socket(device.getInetAddress(), device.getPort());
			}catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}			
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			String message = request.getBody();

			writer.write(message + "\n");
			writer.flush();

			StringBuffer headers = new StringBuffer();
			String line;
			long timestamp = System.nanoTime();
			// Until the blank line ending the headers arrives, the same request is resent every
			// two seconds; the nanoTime value ties the cancel below to this schedule.
			reloader.scheduleReload(writer, message, timestamp);
			while (!("".equals((line = reader.readLine().trim())))) {
				headers.append(line);
				headers.append("\n");
			}

			// The timestamp check leaves alone any schedule started since this one.
			reloader.cancelReload(timestamp);

			int bodyLenth = 0;
			// The length is the trimmed text between the first "Content-Length:" and the next
			// newline, so "Content-Length: 42" gives 42; without that header no body is read.
			if (headers.indexOf("Content-Length:") != -1) {
				String bodyLengthStr = headers.substring(headers.indexOf("Content-Length:") + "Content-Length:".length(),
						headers.indexOf("\n", headers.indexOf("Content-Length:") + "Content-Length:".length()));
				bodyLenth = Integer.parseInt(bodyLengthStr.trim());
			}

			StringBuffer body = null;
			if (bodyLenth > 0) {
				body = new StringBuffer();
				char[] buffer = new char[1024];
				int count;
				int bodyReaded = 0;
				// Each read asks for at most the remaining count, up to 1024 chars, and the loop
				// stops early if the stream ends.
				while (bodyReaded < bodyLenth
						&& (count = reader.read(buffer, 0, Math.min(buffer.length, bodyLenth - bodyReaded))) != -1) {
					bodyReaded += count;
					body.append(buffer, 0, count);
				}
			}
			return new Response(headers.toString(), body == null ? null : body.toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				socket = null;
			}
		}

		return null;
	}
	/**
	 * When the image is larger than requested, the power-of-two sample size keeps both sides at
	 * about or above the requested size.
	 */
	public static Bitmap decodeSampledBitmap(String photoPath,
		int width, int height)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, width, height);
		
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(photoPath, options);
	}

	
	/**
	 * Doubles while both half-dimensions divided by the size still exceed the request; for
	 * 4000x3000 against 1280x720 the halves are 2000x1500, size 1 passes, then 2000/2=1000 is not
	 * above 1280, so 2 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;
			
			if (height > reqHeight || width > reqWidth){	
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;
			
			while ((halfHeight / inSampleSize) > reqHeight
					 && (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
					}
			}
			return inSampleSize;
	}	


	/**
	 * A file path from getPhotoType() is decoded, shrunk toward 1280x720 and re-encoded as JPEG at
	 * quality 80; otherwise the bytes at getPhotoUrl() are sent as fetched. Every path returns
	 * null or throws.
	 */
	public Response uploadPhoto(PhotoRequest request) throws IOException { 
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Apple-Transition", "None");
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if(request.getPhotoType() != null){
			Bitmap image = decodeSampledBitmap(request.getPhotoType(), 1280, 720);
			if (image == null) {
				throw new IOException("Photo could not be decoded: " + request.getPhotoType());
			}
			image.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
		}else{
			InputStream photoStream = (InputStream)new URL(request.getPhotoUrl()).getContent();
			try {
				IO.copy(photoStream, outputStream);
			} finally {
				photoStream.close();
			}
		}
		URL url = null;
		try {
			url = new URL("http:/" + device.getInetAddress() + ":" + device.getPort() + "/" + "photo");
		} catch (MalformedURLException e1) {
			// Should never happen
		}
		if (url == null) {
			outputStream.close();
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches((false));
		connection.setDoOutput((true));
		connection.setRequestMethod("PUT");

		if (headers.size() > 0) {
			connection.setRequestProperty("User-Agent", "MediaControl/1.0");
			Object[] headerKeys = headers.keySet().toArray();
			for (int i = 0; i < headerKeys.length; ++i) {
				connection.setRequestProperty(((String) headerKeys[i]), headers.get(headerKeys[i]));
			}
		}

		if (outputStream != null) {
			// Set before connect(), since request headers can no longer be changed once connected.
			connection.setRequestProperty("Content-Length", String.valueOf(outputStream.toByteArray().length));
		}

		connection.connect();

		if (outputStream != null) {
			outputStream.writeTo(connection.getOutputStream());
			outputStream.flush();
			outputStream.close();
		}

		if (connection.getResponseCode() == 401) {
			Log.e("n7.DeviceConnection", "PASSWORD REQUIRED!!!!!!");
			connection.disconnect();
			return null;
		}

		InputStream inputStream = connection.getInputStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

		StringBuffer response = new StringBuffer();

		Log.d("n7.DeviceConnection", "Wait for response");

		inputStream.close();
		in.close();
		connection.disconnect();

		return null;
	}
	/**
	 * Makes up to three resends, two seconds apart, over the writer it shares with sendCommand.
	 * stopped is checked after each sleep, so a cancel during the wait suppresses the next write.
	 */
	class ReloadThread extends Thread{
		
		private long timestamp;
		private BufferedWriter writer;
		private String command;
		private int retries = 0;
		boolean stopped = false;
		
		public ReloadThread(BufferedWriter writer, String command, long timestamp) {
			this.timestamp = timestamp;
			this.writer = writer;
			this.command = command;
		}
		public long getTimestamp() {
			return timestamp;
		}
		/**
		 * Sets stopped whatever the argument is; the thread exits after its current sleep.
		 */
		public void cancel(boolean _stopped) {
			this.stopped = true;
		}


		@Override
		public void run(){
			while (!stopped && retries < 3) {
				try {
					Thread.sleep(2000);
					if(!stopped){
						Log.d("n7.AirDeviceConnection", "Reload command");
						writer.write(command + "\n");
						writer.flush();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Counted even when the write was skipped or failed, so there are at most three
				// passes.
				retries += 1;
			}
			
		};
		
	}
	
	/**
	 * Holds at most one reload thread, and scheduling cancels the previous one; both methods are
	 * synchronized, so calls from different threads don't interleave.
	 */
	class ReloadController{
		private ReloadThread current;
		
		public synchronized void scheduleReload(BufferedWriter writer, String command, long timestamp){
			if (current != null) {
				current.cancel(true);
				current = null;
			}
			current = new ReloadThread(writer, command, timestamp);
			current.start();
		}
		
		public synchronized void cancelReload(long timestamp){
			if(current !=null && current.getTimestamp() == timestamp){
				current.cancel(true);
				current = null;
			}
		}
	}
	
}
