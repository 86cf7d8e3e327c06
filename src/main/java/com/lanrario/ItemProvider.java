package com.lanrario;

/**
 * Supplies a ProvidedItem on request.
 */
public interface ItemProvider {
	ProvidedItem getItem();
}
