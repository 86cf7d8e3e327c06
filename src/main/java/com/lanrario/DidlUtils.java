/*
 * Builds the app's "music:", "video:" and "image:" URI strings from ids, and converts DIDL-Lite
 * XML to and from Cling Item and Container objects. The URI builders share one static
 * StringBuilder and are synchronized on the class. The parse and generate methods print any
 * exception and return null instead of throwing. getDeviceMetadata keeps one DescMeta per device
 * UDN in a static map, building it through createDeviceMetadata on the first request. getItemUri
 * and getItemDuration read values from an item's resource list.
 */
package com.lanrario;

import android.text.Html;

import com.belmenix.upnp.UpnpUtilities;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DescMeta;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class to help creating and parsing DIDL
 * <ul>
 * <li>via org.teleal.cling.support.contentdirectory.DIDLParser</li>
 * <li>via android.text.Html</li>
 * </ul>
 */
public class DidlUtils {

	/**
	 * Each URI builder clears this and then replaces it with a fresh builder while holding the
	 * class lock, so one call's text never leaks into another's result.
	 */
	private static StringBuilder sharedBuilder = new StringBuilder();
	/**
	 * Keyed by device UDN; getDeviceMetadata adds entries and nothing in this class removes them.
	 */
	static HashMap<String, DescMeta<Document>> metadataCache = new HashMap<String, DescMeta<Document>>();

	/**
	 * Example: artistUri("42", "Muse") gives "music:/artist?artistId=42&artistName=Muse"; both
	 * values are appended as given, without URL encoding, and a null is appended as the text
	 * "null".
	 */
	public static synchronized String artistUri(String id, String extra) {
		if (sharedBuilder.length() > 0) {
			sharedBuilder.delete(0, sharedBuilder.length());
		}
		sharedBuilder = new StringBuilder();
		sharedBuilder.append("music:");
		sharedBuilder.append("/artist").append("?").append("artistId").append("=").append(id);
		sharedBuilder.append('&');
		sharedBuilder.append("artistName");
		sharedBuilder.append('=');
		sharedBuilder.append(extra);

		return sharedBuilder.toString();
	}

	/**
	 * Only the id goes into the result and extra is ignored, e.g. albumUri("7", "x") gives
	 * "music:/album?albumId=7".
	 */
	public static synchronized String albumUri(String id, String extra) {
		if (sharedBuilder.length() > 0) {
			sharedBuilder.delete(0, sharedBuilder.length());
		}
		sharedBuilder = new StringBuilder();
		sharedBuilder.append("music:");
		sharedBuilder.append("/album?");
		sharedBuilder.append("albumId");
		sharedBuilder.append('=');
		sharedBuilder.append(id);

		return sharedBuilder.toString();
	}

	/**
	 * Example: trackUri("5", "Intro") gives "music:/track?trackId=5&trackName=Intro".
	 */
	public static synchronized String trackUri(String id, String extra) {
		if (sharedBuilder.length() > 0) {
			sharedBuilder.delete(0, sharedBuilder.length());
		}
		sharedBuilder = new StringBuilder();
		sharedBuilder.append("music:");
		sharedBuilder.append("/track?");
		sharedBuilder.append("trackId");
		sharedBuilder.append('=');
		sharedBuilder.append(id);
		sharedBuilder.append('&');
		sharedBuilder.append("trackName");
		sharedBuilder.append('=');
		sharedBuilder.append(extra);

		return sharedBuilder.toString();
	}

	/**
	 * Example: videoUri("9") gives "video:/video?videoId=9"; imageUri follows the same pattern
	 * with "image:".
	 */
	public static synchronized String videoUri(String id) {
		if (sharedBuilder.length() > 0) {
			sharedBuilder.delete(0, sharedBuilder.length());
		}
		sharedBuilder = new StringBuilder();
		sharedBuilder.append("video:");
		sharedBuilder.append("/video?");
		sharedBuilder.append("videoId");
		sharedBuilder.append('=');
		sharedBuilder.append(id);

		return sharedBuilder.toString();
	}

	public static synchronized String imageUri(String id) {
		if (sharedBuilder.length() > 0) {
			sharedBuilder.delete(0, sharedBuilder.length());
		}
		sharedBuilder = new StringBuilder();
		sharedBuilder.append("image:");
		sharedBuilder.append("/image?");
		sharedBuilder.append("imageId");
		sharedBuilder.append('=');
		sharedBuilder.append(id);

		return sharedBuilder.toString();
	}
	
	/**
	 * Builds the text by concatenation instead of the shared builder; e.g. playlistUri("3", "Mix")
	 * gives "music:/playlist?playlistId=3&playlistName=Mix".
	 */
	public static synchronized String playlistUri(String id, String extra) {
		return "music:/playlist" + "?" + "playlistId" + "=" + id + "&" + "playlistName" + "=" + extra;
	}

	/**
	 * Returns the first item of the parsed DIDL, or null when the input is null, both parse
	 * attempts fail, or the content holds no items.
	 */
	public static Item parseItem(String didlXml) {
		Item m = null;
		DIDLContent content = null;
		if (didlXml != null) {
			try {
				content = new DIDLParser().parse(didlXml);
			} catch (Exception e) {
				e.printStackTrace();
				// Retry for DIDL that arrives HTML-escaped, e.g. &lt;DIDL-Lite&gt;; Html.fromHtml
				// turns the entities back into markup.
				try {
					content = new DIDLParser().parse(Html.fromHtml(didlXml).toString());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		if (content != null) {
			List<Item> list = content.getItems();
			if (list != null && !list.isEmpty()) {
				m = list.get(0);
			}
		}
		return m;
	}

	/**
	 * Unlike parseItem, it makes a single parse attempt with no HTML-unescape retry; it returns
	 * the first container or null.
	 */
	public static Container parseContainer(String didlXml) {
		Container c = null;
		DIDLContent content = null;
		try {
			content = new DIDLParser().parse(didlXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (content != null) {
			List<Container> list = content.getContainers();
			if (list != null && !list.isEmpty()) {
				c = list.get(0);
			}
		}

		return c;
	}

	/**
	 * Wraps the single item in a DIDLContent and generates the DIDL-Lite XML from it; the result
	 * is null if generation throws.
	 */
	public static String itemToXml(Item m) {
		String xml = null;
		DIDLContent d = new DIDLContent();
		d.addContainer(null);
		d.addItem(m);
		try {
			xml = new DIDLParser().generate(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	public static String containerToXml(Container c) {
		String xml = null;
		DIDLContent d = new DIDLContent();
		d.addContainer(c);
		d.addItem(null);
		try {
			xml = new DIDLParser().generate(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * A null device stands for the local one, whose key comes from
	 * UpnpUtilities.getDeviceIdentifier() instead of a UDN. The first request for a key builds the
	 * metadata, and later requests return that same cached object.
	 */
	public static DescMeta<Document> getDeviceMetadata(Device<?, ?, ?> device) {
		String udn;
		if (device == null) {
			udn = UpnpUtilities.getDeviceIdentifier();
		} else {
			DeviceIdentity id = device.getIdentity();
			udn = id.getUdn().getIdentifierString();
		}

		if (metadataCache.containsKey(udn)) {
			return metadataCache.get(udn);
		} else {
			DescMeta<Document> dmd = createDeviceMetadata(udn);
			metadataCache.put(udn, dmd);
			return dmd;
		}
	}

	/**
	 * Builds a DescMeta with the UDN as id, a fixed namespace URI and type "Device", and a minimal
	 * parsed XML document as its metadata. If that parse fails, the error is printed and the
	 * DescMeta is returned without metadata.
	 */
	private static DescMeta<Document> createDeviceMetadata(String udn) {
		DescMeta<Document> desc = new DescMeta<Document>();

		desc.setId(udn);
		desc.setNameSpace(URI.create("com.belmenix.upnp.DeviceMetadata"));
		desc.setType("Device");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			Document metadata_doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader("<xml>device</xml>")));
			
			desc.setMetadata(metadata_doc);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return desc;
	}

	/**
	 * Only the first resource's value is used; the result is null when the item has no resources.
	 */
	public static String getItemUri(Item item) {
		String uri = null;
		List<Res> resources = item.getResources();
		if (resources != null && resources.size() > 0) {
			uri = resources.get(0).getValue();
		}

		return uri;
	}

	/**
	 * Walks the resources in order and stops at the first non-null duration, e.g. durations [null,
	 * "0:03:12"] give "0:03:12". If no resource has a duration, the result is null.
	 */
	public static String getItemDuration(Item item) {
		String duration = null;
		List<Res> resources = item.getResources();
		for (int i = 0; i < resources.size() && duration == null; i++) {
			if (resources != null && resources.size() > 0) {
				duration = resources.get(i).getDuration();
			}
		}

		return duration;
	}

}
