/*
 * Two plain constants, title and artist, with no fields or behavior.
 */
package com.belmenix.upnp.support;

public enum ParameterSearch {
	title,
	artist
}
