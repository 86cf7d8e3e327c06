// Stand-in for the UPnP library (org.teleal.cling) that this project imports: a device's model.
package org.teleal.cling.model.meta;

import java.net.URI;

public class ModelDetails {

	private final String modelName;
	private final String modelDescription;
	private final String modelNumber;
	private final URI modelURI;

	public ModelDetails(String modelName, String modelDescription, String modelNumber, URI modelURI) {
		this.modelName = modelName;
		this.modelDescription = modelDescription;
		this.modelNumber = modelNumber;
		this.modelURI = modelURI;
	}

	public ModelDetails(String modelName, String modelDescription, String modelNumber, String modelURI) {
		this(modelName, modelDescription, modelNumber, modelURI == null ? null : URI.create(modelURI));
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelDescription() {
		return modelDescription;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public URI getModelURI() {
		return modelURI;
	}
}
