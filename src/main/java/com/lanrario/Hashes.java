/*
 * Computes SHA-256 digests of byte arrays, or of strings encoded through StringBytes.
 */
package com.lanrario;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashes{
	
		public static MessageDigest getDigest(String algorithm) {
			try {
				return MessageDigest.getInstance(algorithm);
			} catch (NoSuchAlgorithmException e) {
				// Turns an unknown algorithm name into an unchecked exception that keeps the
				// original cause.
				throw new IllegalArgumentException(e);
			}
		}
		public static MessageDigest getSha256Digest() {
			return getDigest("SHA-256");
		}
		 public static byte[] sha256(byte[] bytes) {
				return getSha256Digest().digest(bytes);
			}
		public static byte[] sha256Of(String data) {
				return Hashes.sha256(StringBytes.toBytes(data));
			}
}
