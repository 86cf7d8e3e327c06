/*
 * An empty marker interface, declaring no methods, only tagging types.
 */
package com.lanrario;

public interface ServiceMarkerExtra {
}
