// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the descriptive part of a device description.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DLNACaps;
import org.teleal.cling.model.types.DLNADoc;

import java.net.URI;
import java.net.URL;

public class DeviceDetails {

	private final URL baseURL;
	private final String friendlyName;
	private final ManufacturerDetails manufacturerDetails;
	private final ModelDetails modelDetails;
	private final String serialNumber;
	private final String upc;
	private final URI presentationURI;
	private final DLNADoc[] dlnaDocs;
	private final DLNACaps dlnaCaps;

	public DeviceDetails(URL baseURL, String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails,
			String serialNumber, String upc, URI presentationURI, DLNADoc[] dlnaDocs, DLNACaps dlnaCaps) {
		this.baseURL = baseURL;
		this.friendlyName = friendlyName;
		this.manufacturerDetails = manufacturerDetails == null ? new ManufacturerDetails(null, (URI) null) : manufacturerDetails;
		this.modelDetails = modelDetails == null ? new ModelDetails(null, null, null, (URI) null) : modelDetails;
		this.serialNumber = serialNumber;
		this.upc = upc;
		this.presentationURI = presentationURI;
		this.dlnaDocs = dlnaDocs == null ? new DLNADoc[0] : dlnaDocs;
		this.dlnaCaps = dlnaCaps;
	}

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
		this(null, friendlyName, manufacturerDetails, modelDetails, null, null, null, null, null);
	}

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails,
			DLNADoc[] dlnaDocs, DLNACaps dlnaCaps) {
		this(null, friendlyName, manufacturerDetails, modelDetails, null, null, null, dlnaDocs, dlnaCaps);
	}

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails,
			String serialNumber, String upc, String presentationURI, DLNADoc[] dlnaDocs, DLNACaps dlnaCaps) {
		this(null, friendlyName, manufacturerDetails, modelDetails, serialNumber, upc,
				presentationURI == null ? null : URI.create(presentationURI), dlnaDocs, dlnaCaps);
	}

	public URL getBaseURL() {
		return baseURL;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public ManufacturerDetails getManufacturerDetails() {
		return manufacturerDetails;
	}

	public ModelDetails getModelDetails() {
		return modelDetails;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getUpc() {
		return upc;
	}

	public URI getPresentationURI() {
		return presentationURI;
	}

	public DLNADoc[] getDlnaDocs() {
		return dlnaDocs;
	}

	public DLNACaps getDlnaCaps() {
		return dlnaCaps;
	}
}
