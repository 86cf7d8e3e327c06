// Stand-in for the UPnP library (org.teleal.cling) that this project imports: DIDL-Lite XML reader and writer.
package org.teleal.cling.support.contentdirectory;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.teleal.cling.support.model.DIDLAttribute;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.DIDLObject.Property;
import org.teleal.cling.support.model.DescMeta;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.MusicAlbum;
import org.teleal.cling.support.model.container.MusicArtist;
import org.teleal.cling.support.model.container.PlaylistContainer;
import org.teleal.cling.support.model.container.StorageFolder;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.Photo;
import org.teleal.cling.support.model.item.VideoItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DIDLParser {

	static final String DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
	static final String DC = "http://purl.org/dc/elements/1.1/";
	static final String UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";
	static final String DLNA = "urn:schemas-dlna-org:metadata-1-0/";

	public String generate(DIDLContent content) throws ParserConfigurationException, TransformerException {
		Document d = builder().newDocumentBuilder().newDocument();
		Element root = d.createElementNS(DIDL, "DIDL-Lite");
		d.appendChild(root);
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:dc", DC);
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:upnp", UPNP);
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:dlna", DLNA);
		for (Container c : content.getContainers()) {
			if (c == null)
				continue;
			Element e = writeObject(root, "container", c);
			if (c.getChildCount() != null)
				e.setAttribute("childCount", c.getChildCount().toString());
			e.setAttribute("searchable", c.isSearchable() ? "1" : "0");
		}
		for (Item i : content.getItems())
			if (i != null)
				writeObject(root, "item", i);
		for (DescMeta<?> m : content.getDescMetadata())
			writeDesc(root, m);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}

	private Element writeObject(Element parent, String name, DIDLObject o) {
		Element e = add(parent, DIDL, name, null);
		if (o.getId() != null)
			e.setAttribute("id", o.getId());
		if (o.getParentID() != null)
			e.setAttribute("parentID", o.getParentID());
		e.setAttribute("restricted", o.isRestricted() ? "1" : "0");
		add(e, DC, "dc:title", o.getTitle());
		if (o.getCreator() != null)
			add(e, DC, "dc:creator", o.getCreator());
		if (o.getClazz() != null)
			add(e, UPNP, "upnp:class", o.getClazz().getValue());
		for (Property<?> p : o.getProperties()) {
			Object v = p.getValue();
			if (v == null)
				continue;
			String qn = p.getDescriptorName();
			Element pe = add(e, qn.startsWith("dc:") ? DC : qn.startsWith("dlna:") ? DLNA : UPNP, qn, String.valueOf(v));
			if (v instanceof PersonWithRole && ((PersonWithRole) v).getRole() != null)
				pe.setAttribute("role", ((PersonWithRole) v).getRole());
			for (Property<DIDLAttribute> a : p.getAttributes()) {
				DIDLAttribute da = a.getValue();
				String local = a.getDescriptorName().substring(a.getDescriptorName().indexOf(':') + 1);
				pe.setAttributeNS(da.getNamespaceURI(), da.getPrefix() + ":" + local, da.getValue());
			}
		}
		for (Res r : o.getResources()) {
			Element re = add(e, DIDL, "res", r.getValue());
			if (r.getProtocolInfo() != null)
				re.setAttribute("protocolInfo", r.getProtocolInfo().toString());
			attr(re, "size", r.getSize());
			attr(re, "duration", r.getDuration());
			attr(re, "bitrate", r.getBitrate());
			attr(re, "resolution", r.getResolution());
		}
		for (DescMeta<?> m : o.getDescMetadata())
			writeDesc(e, m);
		return e;
	}

	private void writeDesc(Element parent, DescMeta<?> m) {
		Element e = add(parent, DIDL, "desc", null);
		attr(e, "id", m.getId());
		attr(e, "type", m.getType());
		attr(e, "nameSpace", m.getNameSpace());
		if (m.getMetadata() instanceof Document)
			for (Node n = ((Document) m.getMetadata()).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				e.appendChild(e.getOwnerDocument().importNode(n, true));
	}

	private static Element add(Element parent, String ns, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(ns, name);
		if (text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	private static void attr(Element e, String name, Object value) {
		if (value != null)
			e.setAttribute(name, value.toString());
	}

	public DIDLContent parse(String xml) throws Exception {
		Element root = builder().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		DIDLContent content = new DIDLContent();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if ("container".equals(e.getLocalName())) {
				Container c = (Container) readObject(e, true);
				String count = e.getAttribute("childCount");
				if (!count.isEmpty())
					c.setChildCount(Integer.valueOf(count));
				c.setSearchable(bool(e.getAttribute("searchable")));
				content.addContainer(c);
			} else if ("item".equals(e.getLocalName())) {
				content.addItem((Item) readObject(e, false));
			} else if ("desc".equals(e.getLocalName())) {
				content.addDescMetadata(readDesc(e));
			}
		}
		return content;
	}

	private DIDLObject readObject(Element e, boolean container) throws ParserConfigurationException {
		String clazz = null;
		for (Element c = firstElement(e); c != null; c = nextElement(c))
			if (UPNP.equals(c.getNamespaceURI()) && "class".equals(c.getLocalName()))
				clazz = c.getTextContent().trim();
		DIDLObject o = container ? newContainer(clazz) : newItem(clazz);
		o.setId(e.getAttribute("id"));
		o.setParentID(e.getAttribute("parentID"));
		o.setRestricted(bool(e.getAttribute("restricted")));
		if (clazz != null)
			o.setClazz(new DIDLObject.Class(clazz));
		for (Element c = firstElement(e); c != null; c = nextElement(c)) {
			String ns = c.getNamespaceURI(), name = c.getLocalName(), text = c.getTextContent().trim();
			if (DC.equals(ns) && "title".equals(name))
				o.setTitle(text);
			else if (DC.equals(ns) && "creator".equals(name))
				o.setCreator(text);
			else if (DIDL.equals(ns) && "res".equals(name))
				o.addResource(readRes(c, text));
			else if (DIDL.equals(ns) && "desc".equals(name))
				o.addDescMetadata(readDesc(c));
			else {
				Property<?> p = readProperty(c, ns, name, text);
				if (p != null)
					o.addProperty(p);
			}
		}
		return o;
	}

	private static DIDLObject newContainer(String clazz) {
		if (clazz == null)
			return new Container();
		if (clazz.startsWith(MusicAlbum.CLASS.getValue()))
			return new MusicAlbum();
		if (clazz.startsWith(MusicArtist.CLASS.getValue()))
			return new MusicArtist();
		if (clazz.startsWith(StorageFolder.CLASS.getValue()))
			return new StorageFolder();
		if (clazz.startsWith(PlaylistContainer.CLASS.getValue()))
			return new PlaylistContainer();
		return new Container();
	}

	private static DIDLObject newItem(String clazz) {
		if (clazz == null)
			return new Item();
		if (clazz.startsWith(MusicTrack.CLASS.getValue()))
			return new MusicTrack();
		if (clazz.startsWith(AudioItem.CLASS.getValue()))
			return new AudioItem();
		if (clazz.startsWith(VideoItem.CLASS.getValue()))
			return new VideoItem();
		if (clazz.startsWith(Photo.CLASS.getValue()))
			return new Photo();
		if (clazz.startsWith(ImageItem.CLASS.getValue()))
			return new ImageItem();
		return new Item();
	}

	private static Property<?> readProperty(Element e, String ns, String name, String text) {
		Property<?> p = null;
		if (DC.equals(ns) && "date".equals(name))
			p = new Property.DC.DATE(text);
		else if (UPNP.equals(ns) && "album".equals(name))
			p = new Property.UPNP.ALBUM(text);
		else if (UPNP.equals(ns) && "artist".equals(name))
			p = new Property.UPNP.ARTIST(new PersonWithRole(text, e.hasAttribute("role") ? e.getAttribute("role") : null));
		else if (UPNP.equals(ns) && "albumArtURI".equals(name))
			p = new Property.UPNP.ALBUM_ART_URI(URI.create(text));
		else if (UPNP.equals(ns) && "genre".equals(name))
			p = new Property.UPNP.GENRE(text);
		else if (UPNP.equals(ns) && "originalTrackNumber".equals(name))
			p = new Property.UPNP.ORIGINAL_TRACK_NUMBER(Integer.valueOf(text));
		else if (UPNP.equals(ns) && "storageUsed".equals(name))
			p = new Property.UPNP.STORAGE_USED(Long.valueOf(text));
		if (p != null && e.hasAttributeNS(DLNA, "profileID")) {
			Node a = e.getAttributeNodeNS(DLNA, "profileID");
			p.addAttribute(new Property.DLNA.PROFILE_ID(new DIDLAttribute(DLNA, a.getPrefix(), a.getNodeValue())));
		}
		return p;
	}

	private static Res readRes(Element e, String text) {
		String pi = e.getAttribute("protocolInfo");
		Res r = new Res(pi.isEmpty() ? null : new ProtocolInfo(pi), longOrNull(e.getAttribute("size")),
				e.hasAttribute("duration") ? e.getAttribute("duration") : null, longOrNull(e.getAttribute("bitrate")), text);
		if (e.hasAttribute("resolution"))
			r.setResolution(e.getAttribute("resolution"));
		return r;
	}

	private static DescMeta<Document> readDesc(Element e) throws ParserConfigurationException {
		DescMeta<Document> m = new DescMeta<Document>();
		m.setId(e.getAttribute("id"));
		m.setType(e.hasAttribute("type") ? e.getAttribute("type") : null);
		m.setNameSpace(e.hasAttribute("nameSpace") ? URI.create(e.getAttribute("nameSpace")) : null);
		Document d = builder().newDocumentBuilder().newDocument();
		Element wrapper = d.createElementNS(DIDL, "desc-wrapper");
		d.appendChild(wrapper);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			wrapper.appendChild(d.importNode(n, true));
		m.setMetadata(d);
		return m;
	}

	private static DocumentBuilderFactory builder() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f;
	}

	private static Element firstElement(Element parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	private static Element nextElement(Element e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element))
			n = n.getNextSibling();
		return (Element) n;
	}

	private static boolean bool(String s) {
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

	private static Long longOrNull(String s) {
		return s.isEmpty() ? null : Long.valueOf(s);
	}
}
