package com.lanrario;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class HttpEntityUtils {

	/**
	 * Closes the content stream of a streaming entity so that its
	 * connection can be released and reused.
	 */
	public static void closeEntity(HttpEntity httpEntity) throws IOException {
		if (httpEntity == null)
			return;
		// A non-streaming entity has no open stream to close.
		if (httpEntity.isStreaming()) {
			InputStream content = httpEntity.getContent();
			if (content != null)
				content.close();
		}
	}

	/**
	 * {@link HttpEntityUtils#closeEntity(org.apache.http.HttpEntity)}
	 * 
	 * This method catches and doesn't rethrow IOException.
	 */
	public static void closeEntitySilently(HttpEntity httpEntity) {
		// A null entity is a no-op. IOException is swallowed so this can be used in cleanup paths.
		try {
			closeEntity(httpEntity);
		} catch (IOException e) {
		}
	}

}
