package com.lanrario;

/**
 * Two values; unlike android.util.Pair, the first can be replaced.
 */
public class Pair<F, S> {
	public F first;
	public S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
