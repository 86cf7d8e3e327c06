// Stand-in for the UPnP library (org.teleal.cling) that this project imports: DIDL-Lite desc metadata; a Document is kept as XML when serialized.
package org.teleal.cling.support.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DescMeta<M> implements Serializable {

	private String id, type;
	private URI nameSpace;
	private transient M metadata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public URI getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(URI nameSpace) {
		this.nameSpace = nameSpace;
	}

	public M getMetadata() {
		return metadata;
	}

	public void setMetadata(M metadata) {
		this.metadata = metadata;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		boolean doc = metadata instanceof Document;
		out.writeBoolean(doc);
		if (!doc) {
			out.writeObject(metadata);
			return;
		}
		StringWriter w = new StringWriter();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource((Document) metadata), new StreamResult(w));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
		out.writeObject(w.toString());
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		boolean doc = in.readBoolean();
		Object m = in.readObject();
		if (doc) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			try {
				m = f.newDocumentBuilder().parse(new InputSource(new StringReader((String) m)));
			} catch (ParserConfigurationException | SAXException e) {
				throw new IOException(e);
			}
		}
		metadata = (M) m;
	}
}
