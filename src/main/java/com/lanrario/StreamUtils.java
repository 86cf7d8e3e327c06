package com.lanrario;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
	/**
	 * Null streams are skipped and a failing close is ignored.
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Logger2.printStackTrace(e);
			}
		}
	}

	public static void closeQuietly(Closeable stream) {
		close(stream);
	}
}
