package com.lanrario;

/**
 * Packed arguments of a script call.
 */
public class ScriptParams {
	private final byte[] data;

	public ScriptParams(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
