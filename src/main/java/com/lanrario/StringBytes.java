/*
 * Encodes strings with Charsets.DEFAULT and passes null through as null.
 */
package com.lanrario;

import java.nio.charset.Charset;

public class StringBytes{
		private static byte[] toBytes(String data, Charset charset) {
			return data == null ? null : data.getBytes(charset);
		}
		public static byte[] toBytes(String data) {
			return toBytes(data, Charsets.DEFAULT);
		}
}
