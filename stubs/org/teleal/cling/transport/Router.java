// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the network side of a UpnpService: SSDP search and
// advertisements, the HTTP server of hosted devices, and SOAP calls to found ones. System properties upnp.ssdp.address and
// upnp.ssdp.port (default 239.255.255.250:1900) name the SSDP group, or a unicast address; upnp.interface the local address (default all).
package org.teleal.cling.transport;

import android.util.Log;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.profile.ControlPointInfo;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.InvalidValueException;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Router {

	private static final String TAG = "cling.Router";
	private static final ThreadFactory DAEMON = r -> {
		Thread t = new Thread(r, "upnp");
		t.setDaemon(true);
		return t;
	};

	private final UpnpService upnpService;
	private final ExecutorService executor = Executors.newCachedThreadPool(DAEMON);
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);
	private final InetSocketAddress group;
	private final InetAddress bind;
	private final DatagramSocket unicast;
	private final HttpServer http;
	private final Set<UDN> pending = ConcurrentHashMap.newKeySet();
	private final Set<InetSocketAddress> searchers = ConcurrentHashMap.newKeySet();
	private DatagramSocket listen;
	private long ticks;

	public Router(UpnpService upnpService) throws IOException {
		this.upnpService = upnpService;
		group = new InetSocketAddress(System.getProperty("upnp.ssdp.address", "239.255.255.250"), Integer.getInteger("upnp.ssdp.port", 1900));
		String iface = System.getProperty("upnp.interface");
		bind = iface == null || iface.isEmpty() ? null : InetAddress.getByName(iface);
		unicast = new DatagramSocket(new InetSocketAddress(bind, 0));
		try {
			if (group.getAddress().isMulticastAddress()) {
				MulticastSocket m = new MulticastSocket(group.getPort());
				m.joinGroup(group, bind == null ? null : NetworkInterface.getByInetAddress(bind));
				listen = m;
			} else {
				listen = new DatagramSocket(new InetSocketAddress(bind, group.getPort()));
			}
		} catch (IOException e) {
			// Another stack here holds a unicast SSDP address: this one can still search it.
			Log.w(TAG, "SSDP " + group + " not open, searching only: " + e);
		}
		http = new HttpServer(bind, executor) {
			@Override
			protected Response handle(String method, String path, Map<String, List<String>> headers, byte[] body) throws Exception {
				return serve(method, path, headers, body);
			}
		};
		receive(unicast);
		if (listen != null) receive(listen);
		timer.scheduleAtFixedRate(this::maintain, 1, 1, TimeUnit.SECONDS);
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void search() {
		executor.execute(() -> send("M-SEARCH * HTTP/1.1\r\nHOST: " + host(group.getAddress()) + ":" + group.getPort()
				+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: ssdp:all\r\n\r\n", group));
	}

	public void announce(LocalDevice device, boolean alive) {
		executor.execute(() -> advertise(device, alive));
	}

	/** Sends the invocation to its service's control URL; sets its output, or its failure with the UPnP error. */
	public UpnpResponse send(ActionInvocation<?> invocation) {
		RemoteService s = (RemoteService) invocation.getAction().getService();
		UpnpResponse response = null;
		try {
			HttpURLConnection c = (HttpURLConnection) s.getDevice().normalizeURI(s.getControlURI()).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
			c.setRequestProperty("SOAPACTION", "\"" + s.getServiceType() + "#" + invocation.getAction().getName() + "\"");
			try (OutputStream out = c.getOutputStream()) {
				out.write(UpnpXml.soap(invocation, false).getBytes(StandardCharsets.UTF_8));
			}
			response = new UpnpResponse(c.getResponseCode(), c.getResponseMessage());
			String status = c.getHeaderField(0);
			if (status != null && status.matches("HTTP/1\\.\\d\\b.*")) response.setHttpMinorVersion(status.charAt(7) - '0');
			try (InputStream in = response.isFailed() ? c.getErrorStream() : c.getInputStream()) {
				Element e = UpnpXml.body(in.readAllBytes());
				if (response.isFailed()) invocation.setFailure(UpnpXml.fault(e));
				else UpnpXml.values(e, invocation, true);
			}
		} catch (Exception e) {
			invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, e.toString(), e));
		}
		return response;
	}

	/** Says byebye for the hosted devices, then closes everything. */
	public void shutdown() {
		timer.shutdownNow();
		for (LocalDevice d : upnpService.getRegistry().getLocalDevices()) advertise(d, false);
		http.stop();
		if (listen != null) listen.close();
		executor.shutdown();
		try {
			executor.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException ignored) {
		}
		unicast.close();
	}

	private void maintain() {
		try {
			Registry registry = upnpService.getRegistry();
			registry.maintain();
			ticks++;
			for (LocalDevice d : registry.getLocalDevices())
				if (ticks % Math.max(1, maxAge(d) / 2) == 0) advertise(d, true);
		} catch (Exception e) {
			Log.w(TAG, "maintenance", e);
		}
	}

	private void receive(DatagramSocket socket) {
		Thread t = new Thread(() -> {
			byte[] buffer = new byte[8192];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buffer, buffer.length);
					socket.receive(p);
					ssdp(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), (InetSocketAddress) p.getSocketAddress());
				} catch (Exception e) {
					if (!socket.isClosed()) Log.w(TAG, "SSDP", e);
				}
			}
		}, "upnp-ssdp");
		t.setDaemon(true);
		t.start();
	}

	private void ssdp(String message, InetSocketAddress from) {
		String[] lines = message.split("\r?\n");
		Map<String, String> h = new HashMap<String, String>();
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon > 0) h.put(line.substring(0, colon).trim().toUpperCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		Registry registry = upnpService.getRegistry();
		if (lines[0].startsWith("M-SEARCH")) {
			String st = h.get("ST");
			if (!group.getAddress().isMulticastAddress() && from.getPort() != unicast.getLocalPort()) searchers.add(from);
			for (LocalDevice d : registry.getLocalDevices()) {
				String location = location(d, from.getAddress());
				for (String[] target : targets(d))
					if ("ssdp:all".equals(st) || target[0].equals(st))
						send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=" + maxAge(d) + "\r\nEXT:\r\nLOCATION: " + location
								+ "\r\nSERVER: Android UPnP/1.0\r\nST: " + target[0] + "\r\nUSN: " + target[1] + "\r\n\r\n", from);
			}
		} else if ((lines[0].startsWith("NOTIFY") || lines[0].startsWith("HTTP/1.1 200")) && h.get("USN") != null) {
			UDN udn = UDN.valueOf(h.get("USN").split("::")[0]);
			if ("ssdp:byebye".equals(h.get("NTS"))) {
				RemoteDevice d = registry.getRemoteDevice(udn, false);
				if (d != null) registry.removeDevice(d);
			} else {
				Matcher m = Pattern.compile("max-age\\s*=\\s*(\\d+)").matcher(String.valueOf(h.get("CACHE-CONTROL")));
				found(udn, h.get("LOCATION"), m.find() ? Integer.valueOf(m.group(1)) : 1800);
			}
		}
	}

	/** Fetches the description of a device not known yet, then its services' descriptions, and registers it. */
	private void found(UDN udn, String location, Integer maxAge) {
		Registry registry = upnpService.getRegistry();
		if (location == null || registry.getLocalDevice(udn, false) != null || registry.update(udn, maxAge) || !pending.add(udn)) return;
		executor.execute(() -> {
			RemoteDevice device = null;
			try {
				URL url = new URL(location);
				byte[] xml = get(url);
				device = UpnpXml.device(xml, url, maxAge, null);
				registry.discoveryStarted(device);
				registry.addDevice(UpnpXml.device(xml, url, maxAge, this::get));
			} catch (Exception e) {
				Log.w(TAG, "Description of " + location + " failed: " + e);
				if (device != null) registry.discoveryFailed(device, e);
			} finally {
				pending.remove(udn);
			}
		});
	}

	private HttpServer.Response serve(String method, String path, Map<String, List<String>> headers, byte[] body) throws Exception {
		for (LocalDevice d : upnpService.getRegistry().getLocalDevices()) {
			if (path.equals(UpnpXml.path(d) + "/desc"))
				return xml(200, UpnpXml.device(d, d.getDetails(new ControlPointInfo(headers))));
			for (Icon i : d.getIcons())
				if (i.getUri() != null && path.equals(i.getUri().toString())) return new HttpServer.Response(200, i.getMimeType(), i.getData());
			for (LocalService s : d.getServices()) {
				if (path.equals(UpnpXml.path(s) + "/desc")) return xml(200, UpnpXml.service(s));
				if (path.equals(UpnpXml.path(s) + "/action") && method.equals("POST")) return control(s, body);
			}
		}
		return null;
	}

	/** Runs a SOAP call on the hosted service: its answer, or a UPnP error. */
	private HttpServer.Response control(LocalService s, byte[] body) throws Exception {
		Element call = UpnpXml.body(body);
		try {
			Action action = s.getAction(call.getLocalName());
			if (action == null) throw new ActionException(ErrorCode.INVALID_ACTION, call.getLocalName());
			ActionInvocation<LocalService> invocation = new ActionInvocation<LocalService>(action);
			try {
				UpnpXml.values(call, invocation, false);
			} catch (InvalidValueException e) {
				throw new ActionException(ErrorCode.INVALID_ARGS, e.getMessage());
			}
			s.getExecutor(action).execute(invocation);
			if (invocation.getFailure() != null) throw invocation.getFailure();
			return xml(200, UpnpXml.soap(invocation, true));
		} catch (ActionException e) {
			return xml(500, UpnpXml.fault(e));
		}
	}

	/** On a unicast SSDP address the stacks that searched here get the notifications too. */
	private void advertise(LocalDevice d, boolean alive) {
		String location = location(d, group.getAddress());
		List<InetSocketAddress> to = new ArrayList<InetSocketAddress>(searchers);
		to.add(group);
		for (InetSocketAddress a : to)
			for (String[] target : targets(d))
				send("NOTIFY * HTTP/1.1\r\nHOST: " + host(group.getAddress()) + ":" + group.getPort() + "\r\nCACHE-CONTROL: max-age=" + maxAge(d)
						+ "\r\nLOCATION: " + location + "\r\nNT: " + target[0] + "\r\nNTS: ssdp:" + (alive ? "alive" : "byebye")
						+ "\r\nSERVER: Android UPnP/1.0\r\nUSN: " + target[1] + "\r\n\r\n", a);
	}

	/** The notification types of a device with their unique service names. */
	private static List<String[]> targets(LocalDevice d) {
		String uuid = d.getIdentity().getUdn().toString();
		List<String[]> list = new ArrayList<String[]>();
		list.add(new String[] {"upnp:rootdevice", uuid + "::upnp:rootdevice"});
		list.add(new String[] {uuid, uuid});
		list.add(new String[] {d.getType().toString(), uuid + "::" + d.getType()});
		for (LocalService s : d.getServices()) list.add(new String[] {s.getServiceType().toString(), uuid + "::" + s.getServiceType()});
		return list;
	}

	private String location(LocalDevice d, InetAddress to) {
		InetAddress local = bind;
		if (local == null || local.isAnyLocalAddress())
			try (DatagramSocket s = new DatagramSocket()) {
				s.connect(to, group.getPort());
				local = s.getLocalAddress();
			} catch (IOException e) {
				local = null;
			}
		if (local == null || local.isAnyLocalAddress()) local = InetAddress.getLoopbackAddress();
		return "http://" + host(local) + ":" + http.getPort() + UpnpXml.path(d) + "/desc";
	}

	private void send(String message, SocketAddress to) {
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		try {
			unicast.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			Log.w(TAG, "SSDP to " + to + ": " + e);
		}
	}

	private byte[] get(URL url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static HttpServer.Response xml(int status, String xml) {
		return new HttpServer.Response(status, "text/xml; charset=\"utf-8\"", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static int maxAge(LocalDevice d) {
		Integer maxAge = d.getIdentity().getMaxAgeSeconds();
		return maxAge == null ? 1800 : maxAge;
	}

	private static String host(InetAddress a) {
		return a instanceof Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress();
	}
}
