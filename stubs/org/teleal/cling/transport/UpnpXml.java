// Stand-in for the UPnP library (org.teleal.cling) that this project imports: UPnP XML: descriptions (written for hosted devices, read for found ones) and SOAP messages.
package org.teleal.cling.transport;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.StateVariable;
import org.teleal.cling.model.meta.StateVariableAllowedValueRange;
import org.teleal.cling.model.meta.StateVariableTypeDetails;
import org.teleal.cling.model.meta.UDAVersion;
import org.teleal.cling.model.types.DLNACaps;
import org.teleal.cling.model.types.DLNADoc;
import org.teleal.cling.model.types.Datatype;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UpnpXml {

	public interface Fetch {
		byte[] get(URL url) throws Exception;
	}

	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>";
	private static final String ENVELOPE_END = "</s:Body></s:Envelope>";

	public static String path(LocalDevice d) {
		return "/dev/" + d.getIdentity().getUdn().getIdentifierString();
	}

	/** Its description is at path/desc, its control at path/action; path/event is named but not served. */
	public static String path(LocalService<?> s) {
		return path(s.getDevice()) + "/svc/" + s.getServiceId().getNamespace() + "/" + s.getServiceId().getId();
	}

	public static String device(LocalDevice d, DeviceDetails details) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\""
				+ " xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\"><specVersion>");
		el(sb, "major", d.getVersion().getMajor());
		el(sb, "minor", d.getVersion().getMinor());
		sb.append("</specVersion><device>");
		el(sb, "deviceType", d.getType());
		el(sb, "friendlyName", details.getFriendlyName());
		el(sb, "manufacturer", details.getManufacturerDetails().getManufacturer());
		el(sb, "manufacturerURL", details.getManufacturerDetails().getManufacturerURI());
		ModelDetails m = details.getModelDetails();
		el(sb, "modelDescription", m.getModelDescription());
		el(sb, "modelName", m.getModelName());
		el(sb, "modelNumber", m.getModelNumber());
		el(sb, "modelURL", m.getModelURI());
		el(sb, "serialNumber", details.getSerialNumber());
		el(sb, "UDN", d.getIdentity().getUdn());
		el(sb, "UPC", details.getUpc());
		for (DLNADoc doc : details.getDlnaDocs()) el(sb, "dlna:X_DLNADOC", doc);
		el(sb, "dlna:X_DLNACAP", details.getDlnaCaps());
		sb.append("<iconList>");
		for (Icon i : d.getIcons()) {
			sb.append("<icon>");
			el(sb, "mimetype", i.getMimeType());
			el(sb, "width", i.getWidth());
			el(sb, "height", i.getHeight());
			el(sb, "depth", i.getDepth());
			el(sb, "url", i.getUri());
			sb.append("</icon>");
		}
		sb.append("</iconList><serviceList>");
		for (LocalService s : d.getServices()) {
			sb.append("<service>");
			el(sb, "serviceType", s.getServiceType());
			el(sb, "serviceId", s.getServiceId());
			el(sb, "SCPDURL", path(s) + "/desc");
			el(sb, "controlURL", path(s) + "/action");
			el(sb, "eventSubURL", path(s) + "/event");
			sb.append("</service>");
		}
		sb.append("</serviceList>");
		el(sb, "presentationURL", details.getPresentationURI());
		return sb.append("</device></root>").toString();
	}

	public static String service(LocalService<?> s) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
		for (Action<?> a : s.getActions()) {
			sb.append("<action>");
			el(sb, "name", a.getName());
			sb.append("<argumentList>");
			for (ActionArgument<?> arg : a.getArguments()) {
				sb.append("<argument>");
				el(sb, "name", arg.getName());
				el(sb, "direction", arg.getDirection().name().toLowerCase());
				el(sb, "relatedStateVariable", arg.getRelatedStateVariableName());
				sb.append("</argument>");
			}
			sb.append("</argumentList></action>");
		}
		sb.append("</actionList><serviceStateTable>");
		for (StateVariable<?> v : s.getStateVariables()) {
			StateVariableTypeDetails t = v.getTypeDetails();
			sb.append("<stateVariable sendEvents=\"").append(v.isSendEvents() ? "yes" : "no").append("\">");
			el(sb, "name", v.getName());
			el(sb, "dataType", t.getDatatype().getDescriptor());
			el(sb, "defaultValue", t.getDefaultValue());
			if (t.getAllowedValues() != null && t.getAllowedValues().length > 0) {
				sb.append("<allowedValueList>");
				for (String value : t.getAllowedValues()) el(sb, "allowedValue", value);
				sb.append("</allowedValueList>");
			}
			StateVariableAllowedValueRange r = t.getAllowedValueRange();
			if (r != null) {
				sb.append("<allowedValueRange>");
				el(sb, "minimum", r.getMinimum());
				el(sb, "maximum", r.getMaximum());
				el(sb, "step", r.getStep());
				sb.append("</allowedValueRange>");
			}
			sb.append("</stateVariable>");
		}
		return sb.append("</serviceStateTable></scpd>").toString();
	}

	/** Reads a device description found at location; with fetch, each service's actions and state variables too. */
	public static RemoteDevice device(byte[] xml, URL location, Integer maxAge, Fetch fetch) throws Exception {
		Element root = parse(xml);
		Element spec = child(root, "specVersion");
		String urlBase = text(root, "URLBase");
		URL base = urlBase == null || urlBase.isEmpty() ? null : new URL(urlBase);
		Element d = child(root, "device");
		List<DLNADoc> docs = new ArrayList<DLNADoc>();
		for (Element e : children(d, "X_DLNADOC")) docs.add(DLNADoc.valueOf(e.getTextContent().trim()));
		String caps = text(d, "X_DLNACAP");
		DeviceDetails details = new DeviceDetails(base, text(d, "friendlyName"),
				new ManufacturerDetails(text(d, "manufacturer"), text(d, "manufacturerURL")),
				new ModelDetails(text(d, "modelName"), text(d, "modelDescription"), text(d, "modelNumber"), text(d, "modelURL")),
				text(d, "serialNumber"), text(d, "UPC"), uri(text(d, "presentationURL")), docs.toArray(new DLNADoc[0]),
				caps == null ? null : DLNACaps.valueOf(caps));
		List<Icon> icons = new ArrayList<Icon>();
		for (Element i : children(child(d, "iconList"), "icon"))
			icons.add(new Icon(text(i, "mimetype"), (int) number(text(i, "width")), (int) number(text(i, "height")),
					(int) number(text(i, "depth")), uri(text(i, "url"))));
		List<RemoteService> services = new ArrayList<RemoteService>();
		for (Element s : children(child(d, "serviceList"), "service")) {
			URI scpd = uri(text(s, "SCPDURL"));
			List<Action> actions = new ArrayList<Action>();
			List<StateVariable> variables = new ArrayList<StateVariable>();
			if (fetch != null) service(parse(fetch.get(new URL(base != null ? base : location, scpd.toString()))), actions, variables);
			services.add(new RemoteService(ServiceType.valueOf(text(s, "serviceType")), ServiceId.valueOf(text(s, "serviceId")),
					uri(text(s, "controlURL")), actions.toArray(new Action[0]), variables.toArray(new StateVariable[0])));
		}
		return new RemoteDevice(new RemoteDeviceIdentity(UDN.valueOf(text(d, "UDN")), maxAge, location),
				spec == null ? null : new UDAVersion((int) number(text(spec, "major")), (int) number(text(spec, "minor"))),
				DeviceType.valueOf(text(d, "deviceType")), details, icons.toArray(new Icon[0]), services.toArray(new RemoteService[0]));
	}

	private static void service(Element scpd, List<Action> actions, List<StateVariable> variables) {
		for (Element a : children(child(scpd, "actionList"), "action")) {
			List<ActionArgument> arguments = new ArrayList<ActionArgument>();
			for (Element g : children(child(a, "argumentList"), "argument"))
				arguments.add(new ActionArgument(text(g, "name"), text(g, "relatedStateVariable"),
						"out".equalsIgnoreCase(text(g, "direction")) ? ActionArgument.Direction.OUT : ActionArgument.Direction.IN));
			actions.add(new Action(text(a, "name"), arguments.toArray(new ActionArgument[0])));
		}
		for (Element v : children(child(scpd, "serviceStateTable"), "stateVariable")) {
			List<String> allowed = new ArrayList<String>();
			for (Element e : children(child(v, "allowedValueList"), "allowedValue")) allowed.add(e.getTextContent().trim());
			Element r = child(v, "allowedValueRange");
			StateVariableAllowedValueRange range = r == null ? null : new StateVariableAllowedValueRange(number(text(r, "minimum")),
					number(text(r, "maximum")), text(r, "step") == null ? 1 : number(text(r, "step")));
			variables.add(new StateVariable(text(v, "name"), new StateVariableTypeDetails(Datatype.of(text(v, "dataType")), text(v, "defaultValue"),
					allowed.isEmpty() ? null : allowed.toArray(new String[0]), range), !"no".equalsIgnoreCase(v.getAttribute("sendEvents"))));
		}
	}

	/** A call (inputs) or its answer (outputs, in an element named ActionResponse). */
	public static String soap(ActionInvocation<?> invocation, boolean response) {
		Action<?> a = invocation.getAction();
		String name = a.getName() + (response ? "Response" : "");
		StringBuilder sb = new StringBuilder(ENVELOPE).append("<u:").append(name).append(" xmlns:u=\"")
				.append(a.getService().getServiceType()).append("\">");
		for (ActionArgument<?> arg : response ? a.getOutputArguments() : a.getInputArguments()) {
			ActionArgumentValue<?> v = response ? invocation.getOutput(arg.getName()) : invocation.getInput(arg.getName());
			el(sb, arg.getName(), v == null ? "" : v);
		}
		return sb.append("</u:").append(name).append('>').append(ENVELOPE_END).toString();
	}

	public static String fault(ActionException e) {
		return ENVELOPE + "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
				+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + e.getErrorCode() + "</errorCode><errorDescription>"
				+ esc(e.getMessage()) + "</errorDescription></UPnPError></detail></s:Fault>" + ENVELOPE_END;
	}

	/** The element in a SOAP body: a call, an answer or a fault. */
	public static Element body(byte[] xml) throws Exception {
		return children(child(parse(xml), "Body"), null).get(0);
	}

	/** Sets each child of a call as an input, or of an answer as an output. */
	public static void values(Element e, ActionInvocation<?> invocation, boolean output) {
		for (Element v : children(e, null))
			if (output) invocation.setOutput(v.getLocalName(), v.getTextContent());
			else invocation.setInput(v.getLocalName(), v.getTextContent());
	}

	public static ActionException fault(Element fault) {
		Element error = child(child(fault, "detail"), "UPnPError");
		return new ActionException((int) number(text(error, "errorCode")), text(error, "errorDescription"));
	}

	private static Element parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	/** The child elements of parent with this local name (any name if null); none if parent is null. */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) list.add((Element) n);
		return list;
	}

	private static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	private static long number(String s) {
		return s == null || s.isEmpty() ? 0 : (long) Double.parseDouble(s);
	}

	private static URI uri(String s) {
		return s == null || s.isEmpty() ? null : URI.create(s);
	}

	private static void el(StringBuilder sb, String name, Object value) {
		if (value != null) sb.append('<').append(name).append('>').append(esc(value.toString())).append("</").append(name).append('>');
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
