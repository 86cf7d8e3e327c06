/*
 * Lets a host ask a registered page to redraw its data.
 */
package com.lanrario;

public interface Refreshable {
	void refresh();
}
