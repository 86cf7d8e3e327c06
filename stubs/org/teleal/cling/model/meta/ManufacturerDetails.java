// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device's manufacturer.
package org.teleal.cling.model.meta;

import java.net.URI;

public class ManufacturerDetails {

	private final String manufacturer;
	private final URI manufacturerURI;

	public ManufacturerDetails(String manufacturer, URI manufacturerURI) {
		this.manufacturer = manufacturer;
		this.manufacturerURI = manufacturerURI;
	}

	public ManufacturerDetails(String manufacturer, String manufacturerURI) {
		this(manufacturer, manufacturerURI == null ? null : URI.create(manufacturerURI));
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public URI getManufacturerURI() {
		return manufacturerURI;
	}
}
