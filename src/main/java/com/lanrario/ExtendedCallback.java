/*
 * Extends ValueCallback with onExtra, a second callback that carries a value of type E.
 */
package com.lanrario;

public interface ExtendedCallback<T, E> extends ValueCallback<T> {
	void onExtra(E val);
}
