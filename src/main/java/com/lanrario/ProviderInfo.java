package com.lanrario;

/**
 * Which transport actions the phone's renderer accepts from a control point; a new one accepts
 * them all.
 */
public class ProviderInfo {

	public boolean canPlay() {
		return true;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canStop() {
		return true;
	}

	public boolean canSeek() {
		return true;
	}

	public boolean canNext() {
		return true;
	}

	public boolean canPrevious() {
		return true;
	}
}
