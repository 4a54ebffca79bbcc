// Stand-in dispatch server for tests and local runs (replaces the taxi dispatch server).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Array;
import java.net.*;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.*;

/**
 * Listens on 127.0.0.1: the dispatch protocol (app default 5000), crash reports (9000) and REST (8084);
 * port 0 picks a free port (see the port getters). It speaks first (op 0), answers what the client sends
 * from what it sent and from the public fields below, and records every client packet as a {@link Packet}.
 */
public final class DispatchServer {
	public static final int DEFAULT_DISPATCH_PORT = 5000, DEFAULT_CRASH_PORT = 9000, DEFAULT_REST_PORT = 8084;
	static final Charset UTF16 = Charset.forName("UTF-16LE"), UTF8 = Charset.forName("UTF-8");
	/** Layouts of the records in ops 10, 13 and 14, one letter a field: B u8, Z bool, I i32, L i64, F f32, S str. */
	public static final String OFFER_LAYOUT = "IBFFFFISSBLLSSSIFLZS", ACTIVE_ORDER_LAYOUT = "BILSSBLLIFFFFIZS",
			ORDER_INFO_LAYOUT = "BSSILSSBLLIFFFFIZS";

	/** One packet the client sent: opcode, decoded fields in wire order, and the body after the opcode. */
	public static final class Packet {
		public final int opcode;
		public final String name;
		public final Map<String, Object> fields = new LinkedHashMap<String, Object>();
		public final byte[] payload;

		Packet(int opcode, String name, byte[] payload) { this.opcode = opcode; this.name = name; this.payload = payload; }

		public Object get(String field) { return fields.get(field); }

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(String.format("0x%02x %s", opcode, name));
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				String v = Arrays.deepToString(new Object[] {e.getValue()});
				b.append(' ').append(e.getKey()).append('=').append(v, 1, v.length() - 1);
			}
			return b.toString();
		}
	}

	/** A channel point (op 12: id, time, lat, lon) or a map marker (op 7: lat, lon, label). */
	public static final class Point {
		public final int id;
		public final long time;
		public final float lat, lon;
		public final String label;

		public Point(int id, long time, float lat, float lon) { this(id, time, lat, lon, null); }
		public Point(float lat, float lon, String label) { this(0, 0, lat, lon, label); }

		private Point(int id, long time, float lat, float lon, String label) { this.id = id; this.time = time; this.lat = lat; this.lon = lon; this.label = label; }
	}

	// ---- What the server sends. Set them before the packet is due.
	/** Op 0: the client goes on (sends DeviceInfo) only for 21; any other value makes it send Hello (0x01). */
	public volatile int protocolVersion = 21;
	/** Op 1: ask the client to put its settings block into LocationReport. */
	public volatile boolean wantSettings = false;
	/** Op 5: paramsVersion, readTimeout ms, reconnectDelay ms, location interval ms, then 4 more. */
	public volatile int[] serverSettings = {1, 30000, 5000, 5000, 5000, 200, 0, 0};
	/** Op 9 fields; its paramsVersion is serverSettings[0]. */
	public volatile boolean[] queuePermissions = new boolean[0];
	public volatile int[] queueModes = new int[0];
	public volatile int checksum = 0;
	public volatile long serverStamp = 1;
	/** Op 9 server clock; null = this machine's clock when sent. */
	public volatile Long serverClockMillis = null;
	public volatile boolean[] permissionFlags = {true, true, true, true, true};
	/** Op 9: ten setting strings; "" leaves the client's setting as it is. */
	public volatile String[] alternativeModes = {"", "", "", "", "", "", "", "", "", ""};
	public volatile int workMode = 0, fareMode = 0, serviceLevel = 0;
	/** Op 9: the radio (walkie-talkie) HTTP base URL; must end with '/'. */
	public volatile String radioServerUrl = "http://127.0.0.1:8080/radio-servlet-1.0-SNAPSHOT/";
	/** Period of keep-alives: op 4 once authed, an opcode the client ignores (0xFF) before. */
	public volatile long keepaliveMs = 10000;

	// ---- How client requests are answered.
	/** Why orders are refused (standby, balanceNegative, flagNotSet, autoDisable); null = not refused. */
	public volatile boolean[] refusalReasons = null;
	/** Op 13 answer to a tapped map point (0x0D): null = no active order, else values in ACTIVE_ORDER_LAYOUT. */
	public volatile Object[] activeOrderRecord = null;
	/** Op 14 answer to taking an advance order (0x0E): -1 = none, 0 = takeReplyRecord (ORDER_INFO_LAYOUT), else that error code. */
	public volatile int takeReplyCode = -1;
	public volatile Object[] takeReplyRecord = null;
	/** Op 24 answer to a private channel request (0x14). */
	public volatile boolean privateChannelAllowed = true;

	private final int[] ports;
	private ServerSocket dispatchSocket, crashSocket;
	private HttpServer rest;
	private final Set<Conn> conns = new CopyOnWriteArraySet<Conn>();
	private volatile Conn current;
	private final List<Packet> history = new ArrayList<Packet>();
	private final LinkedList<Packet> pending = new LinkedList<Packet>();
	private final BlockingQueue<String> crashReports = new LinkedBlockingQueue<String>();
	private final BlockingQueue<String> driverReady = new LinkedBlockingQueue<String>();
	private volatile List<Point> mapPoints, otherMapPoints;
	private volatile String announcement;
	private volatile int announcementState;

	public DispatchServer(int dispatchPort, int crashPort, int restPort) { ports = new int[] {dispatchPort, crashPort, restPort}; }
	public DispatchServer() { this(DEFAULT_DISPATCH_PORT, DEFAULT_CRASH_PORT, DEFAULT_REST_PORT); }

	public synchronized void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		dispatchSocket = new ServerSocket(ports[0], 50, local);
		crashSocket = new ServerSocket(ports[1], 50, local);
		rest = HttpServer.create(new InetSocketAddress(local, ports[2]), 0);
		rest.createContext("/neos/driver-ready", x -> {
			boolean post = "POST".equals(x.getRequestMethod());
			if (post)
				driverReady.add(new String(readAll(x.getRequestBody()), UTF8));
			x.sendResponseHeaders(post ? 200 : 405, -1);
			x.close();
		});
		rest.start();
		daemon(() -> acceptLoop(dispatchSocket, false));
		daemon(() -> acceptLoop(crashSocket, true));
		daemon(() -> { // keep-alives
			for (ServerSocket server = dispatchSocket; !server.isClosed(); ) {
				try { Thread.sleep(keepaliveMs); } catch (InterruptedException e) { return; }
				Conn c = current;
				if (c != null && !server.isClosed())
					c.send(frame(c.authed ? 4 : 0xFF));
			}
		});
	}

	public synchronized void stop() {
		closeQuietly(dispatchSocket);
		closeQuietly(crashSocket);
		for (Conn c : conns)
			closeQuietly(c.socket);
		if (rest != null)
			rest.stop(0);
	}

	public int dispatchPort() { return dispatchSocket.getLocalPort(); }
	public int crashPort() { return crashSocket.getLocalPort(); }
	public int restPort() { return rest.getAddress().getPort(); }
	/** A client is connected on the dispatch port. */
	public boolean isConnected() { Conn c = current; return c != null && !c.socket.isClosed(); }

	/** Closes the current client's link, as a lost connection does (the client then reconnects). */
	public void dropConnection() { Conn c = current; if (c != null) closeQuietly(c.socket); }

	/** The current client was sent op 9, so it is working (tracker on, keyed requests flowing). */
	public boolean isWorking() { Conn c = current; return c != null && c.working && !c.socket.isClosed(); }

	// ---- What the client sent.

	/** Removes and returns the oldest not yet awaited packet with this opcode; null on timeout. */
	public Packet awaitPacket(int opcode, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (pending) {
			for (;;) {
				for (Iterator<Packet> i = pending.iterator(); i.hasNext();) {
					Packet p = i.next();
					if (p.opcode == opcode) {
						i.remove();
						return p;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				pending.wait(left);
			}
		}
	}

	/** Every packet received since start (or the last clearReceived), oldest first. */
	public List<Packet> received() { synchronized (pending) { return new ArrayList<Packet>(history); } }

	public void clearReceived() { synchronized (pending) { history.clear(); pending.clear(); } }

	/** The next crash report text (the second port), or null on timeout. */
	public String awaitCrashReport(long timeoutMs) throws InterruptedException {
		return crashReports.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** The next JSON body of POST /neos/driver-ready, or null on timeout. */
	public String awaitDriverReady(long timeoutMs) throws InterruptedException {
		return driverReady.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	// ---- Pushes (server -> client) in their real layouts, to the current connection.

	/** Any frame: values follow layout (B u8, Z bool, I i32, L i64, F f32, S str). */
	public void push(int opcode, String layout, Object... values) { send(frame(opcode).put(layout, values)); }
	/** Op 2: the client calls showFatalAlert(code + 1). */
	public void pushFatalCode(int code) { send(frame(2).u8(code)); }
	/** Op 3: app update; the client stores and installs the bytes and ends its connection thread for good. */
	public void pushAppUpdate(byte[] apk) { send(frame(3).i32(apk.length).raw(apk)); }
	/** Op 6: has=false makes the client unavailable and send Toggle(false) (key 4). */
	public void pushAvailability(boolean has, boolean available) { send(has ? frame(6).bool(true).bool(available) : frame(6).bool(false)); }
	/** Op 7: map markers and other markers; also kept as the answer to every CheckIn (0x05). */
	public void pushMapPoints(List<Point> points, List<Point> otherPoints) {
		mapPoints = points; otherMapPoints = otherPoints;
		send(mapPointsFrame());
	}

	/** Op 8: an announcement; also kept as the answer to StatusRequest (0x08). */
	public void pushAnnouncement(int state, String text) {
		announcementState = state; announcement = text;
		send(frame(8).i32(state).str(text));
	}

	/** Op 10: an order offer; the client acks with 0x0A (orderId). */
	public void pushOrderOffer(int orderId, int tariffIndex, float latitude, float longitude, float latitude2,
			float longitude2, int fareTenths, String district, String address, int riskProtection, long priceCents,
			long waitTime, String passengerName, String passengerPhone, String notes, int paymentType,
			float fareCorrection, long timeShiftMs, boolean preOrder, String driverComment) {
		push(10, OFFER_LAYOUT, orderId, tariffIndex, latitude, longitude, latitude2, longitude2, fareTenths, district,
				address, riskProtection, priceCents, waitTime, passengerName, passengerPhone, notes, paymentType,
				fareCorrection, timeShiftMs, preOrder, driverComment);
	}

	/** Op 11: another driver's emergency; text = six comma-separated fields. */
	public void pushEmergency(int driverId, String text, float lat, float lon, float accuracy) { send(frame(11).i32(driverId).str(text).f32(lat).f32(lon).f32(accuracy)); }
	/** Op 12: channel 0..4; the adds go in the first entry block, the removals in the second. */
	public void pushChannelPoints(int channel, boolean clear, List<Point> add, int[] removeIds, int lastIndex) {
		if (channel < 0 || channel > 4)
			throw new IllegalArgumentException("channel must be 0..4");
		W w = frame(12).u8(channel).bool(clear).i32(21 * add.size());
		for (Point p : add)
			w.u8(1).i32(p.id).i64(p.time).f32(p.lat).f32(p.lon);
		w.i32(5 * removeIds.length);
		for (int id : removeIds)
			w.u8(2).i32(id);
		send(w.i32(lastIndex));
	}

	/** Op 13: the active order (values in ACTIVE_ORDER_LAYOUT), none if null or empty. Completes key 5. */
	public void pushActiveOrder(Object... record) { send(activeOrderFrame(record)); }
	public void pushStatus(int status) { send(frame(16).i32(status)); }
	/** Op 19: money; amount in hundredths, a repeated id is ignored by the client. */
	public void pushMoney(long id, long amount) { send(frame(19).i64(id).i64(amount)); }

	// ---- Connections.

	private static final class Conn {
		final Socket socket;
		final OutputStream out;
		volatile boolean authed, working;

		Conn(Socket s) throws IOException { socket = s; out = s.getOutputStream(); }

		synchronized void send(W w) {
			try {
				out.write(w.frame());
				out.flush();
			} catch (IOException e) {
				closeQuietly(socket);
			}
		}
	}

	private void acceptLoop(ServerSocket server, boolean crash) {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				conns.add(c);
				daemon(() -> {
					try {
						if (crash)
							readCrashReport(c);
						else
							serve(c);
					} catch (IOException e) {
						// The peer went away.
					} finally {
						closeQuietly(c.socket);
						conns.remove(c);
					}
				});
			} catch (IOException e) {
				// Closed by stop().
			}
		}
	}

	private void serve(Conn c) throws IOException {
		current = c;
		c.socket.setTcpNoDelay(true);
		c.send(frame(0).i32(protocolVersion));
		InputStream in = c.socket.getInputStream();
		for (;;) {
			Packet p = decode(readFrame(in));
			try {
				answer(c, p); // before recording: once a test sees the packet, its answer is sent
			} catch (RuntimeException e) {
				p.fields.put("answerError", e.toString());
			}
			synchronized (pending) {
				history.add(p);
				pending.add(p);
				if (pending.size() > 10000)
					pending.removeFirst();
				pending.notifyAll();
			}
		}
	}

	/** Crash port: ask for the report, keep its text, confirm it. */
	private void readCrashReport(Conn c) throws IOException {
		c.socket.setSoTimeout(30000);
		c.send(frame(0));
		byte[] f = readFrame(c.socket.getInputStream());
		if ((f[0] & 0xFF) == 0) {
			crashReports.add(new R(f).str());
			c.send(frame(1));
		}
	}

	private void answer(Conn c, Packet p) {
		switch (p.opcode) {
		case 0x00: // DeviceInfo -> AuthSuccess: the client is AUTHED
			c.authed = true;
			c.send(frame(1).bool(wantSettings));
			break;
		case 0x02: // LocationReport -> server settings, then settings sync
			c.send(serverSettingsFrame());
			sendSettingsSync(c);
			break;
		case 0x04: // FlagUpdate -> availability: the requested state, unless orders are refused
			boolean online = (Boolean) p.get("online");
			c.send(online && refusalReasons != null ? frame(6).bool(false) : frame(6).bool(true).bool(online));
			break;
		case 0x05: // CheckIn -> the map points, once some were pushed
			if (mapPoints != null)
				c.send(mapPointsFrame());
			break;
		case 0x06: c.send(serverSettingsFrame()); break; // paramsVersion mismatch -> server settings
		case 0x08: // checksum mismatch -> the announcement, once one was pushed
			if (announcement != null)
				c.send(frame(8).i32(announcementState).str(announcement));
			break;
		case 0x0C: c.send(frame(17).bool((Boolean) p.get("isAdvOrder")).i32((Integer) p.get("orderId"))); break; // feedback (key 1): the order echoed
		case 0x0D: c.send(activeOrderFrame(activeOrderRecord)); break; // tapped map point (key 5)
		case 0x0E: // taking an advance order (key 3)
			if (takeReplyCode == 0)
				c.send(frame(14).u8(0).put(ORDER_INFO_LAYOUT, takeReplyRecord));
			else if (takeReplyCode > 0)
				c.send(frame(14).u8(takeReplyCode));
			break;
		case 0x10: c.send(frame(18)); break; // custom fare (key 0)
		case 0x11: c.send(frame(21).ints((int[]) p.get("values"), 5)); break; // radii (key 2): confirmed as sent
		case 0x12: // Toggle (key 4) -> the refusal reasons
			boolean[] r = refusalReasons != null ? refusalReasons : new boolean[4];
			c.send(frame(22).bool(r[0]).bool(r[1]).bool(r[2]).bool(r[3]));
			break;
		case 0x14: // private channel request
			c.send(frame(24).bool(privateChannelAllowed).i32((Integer) p.get("user")).i32((Integer) p.get("room")));
			break;
		case 0x17: c.send(frame(26)); break; // manual location (key 6)
		}
	}

	private void sendSettingsSync(Conn c) {
		W w = frame(9).i32(queuePermissions.length);
		for (int i = 0; i < queuePermissions.length; i++)
			w.bool(queuePermissions[i]).i32(queueModes[i]);
		Long clock = serverClockMillis;
		w.i32(serverSettings[0]).i32(checksum).i64(serverStamp).i64(clock != null ? clock : System.currentTimeMillis());
		for (int i = 0; i < 5; i++)
			w.bool(permissionFlags[i]);
		for (int i = 0; i < 10; i++)
			w.str(alternativeModes[i]);
		c.working = true;
		c.send(w.i32(workMode).i32(fareMode).str(radioServerUrl).u8(serviceLevel));
	}

	private W serverSettingsFrame() { return frame(5).ints(serverSettings, 8); }

	private static W activeOrderFrame(Object[] record) {
		boolean has = record != null && record.length > 0;
		return has ? frame(13).bool(true).put(ACTIVE_ORDER_LAYOUT, record) : frame(13).bool(false);
	}

	private W mapPointsFrame() {
		W w = frame(7);
		for (List<Point> l : Arrays.asList(mapPoints, otherMapPoints)) {
			w.i32(l == null ? 0 : l.size());
			for (Point p : l == null ? Collections.<Point>emptyList() : l)
				w.f32(p.lat).f32(p.lon).str(p.label);
		}
		return w;
	}

	// ---- Decoding what the client sends: "Name field:T..." with T as in the layouts;
	// a count after T is an array, * = the rest of the frame, ? = the count that makes the frame fit exactly.
	private static final String[] SPECS = {
		"DeviceInfo login:S password:S versionCode:I buildNumber:I release:S manufacturer:S model:S deviceId:S",
		"Hello", "LocationReport hasSettings:Z lat:F lon:F", "LocationUpdate source:B lat:F lon:F",
		"FlagUpdate online:Z", "CheckIn", "SettingsRequest", "Sos accuracy:F", "StatusRequest", "LoggingOff",
		"OrderOfferAck orderId:I", "ChannelSnapshot lastIndex:I5",
		"Feedback reasons:Z? finalPrice:I rating:F isAdvOrder:Z orderId:I comment:S",
		"MapPointTap channel:B pointId:I", "TakeAdvanceOrder paymentType:B orderId:I clientPrice:S", "Refresh", "CustomFare values:S7",
		"Radii values:I*", "Toggle value:Z", "Reset", "PrivateChannelRequest user:I room:I", "Unknown", "Unknown",
		"Coordinates lat:F lon:F"};
	private static final String SETTINGS_SPEC =
		"callbackEnabled:Z tariffRows:S10 phones:S5 message:S licenseNum:S flags:Z*";

	static Packet decode(byte[] f) {
		int op = f[0] & 0xFF;
		String[] spec = (op < SPECS.length ? SPECS[op] : "Unknown").split(" ", 2);
		Packet p = new Packet(op, spec[0], Arrays.copyOfRange(f, 1, f.length));
		String fields = spec.length > 1 ? spec[1] : "";
		try {
			if (!fields.contains("?")) {
				R r = new R(f);
				read(r, p.fields, fields, 0);
				if (op == 0x02 && (Boolean) p.get("hasSettings"))
					read(r, p.fields, SETTINGS_SPEC, 0);
			} else {
				for (int n = 0; ; n++) {
					if (n > f.length)
						throw new IllegalArgumentException("no count fits the frame");
					p.fields.clear();
					R r = new R(f);
					try {
						read(r, p.fields, fields, n);
						if (r.left() == 0)
							break;
					} catch (RuntimeException e) {
						// Try the next count.
					}
				}
			}
		} catch (RuntimeException e) {
			p.fields.put("error", e.toString());
		}
		return p;
	}

	private static void read(R r, Map<String, Object> m, String fields, int varCount) {
		for (String item : fields.isEmpty() ? new String[0] : fields.split(" ")) {
			int colon = item.indexOf(':');
			char t = item.charAt(colon + 1);
			String count = item.substring(colon + 2);
			if (count.isEmpty()) {
				m.put(item.substring(0, colon), r.read(t));
				continue;
			}
			int n = count.equals("*") ? r.left() / (t == 'I' ? 4 : 1) : count.equals("?") ? varCount : Integer.parseInt(count);
			Object a = Array.newInstance(t == 'I' ? int.class : t == 'Z' ? boolean.class : String.class, n);
			for (int i = 0; i < n; i++)
				Array.set(a, i, r.read(t));
			m.put(item.substring(0, colon), a);
		}
	}

	// ---- Framing: u32 LE total length (counting itself), u8 opcode, body.

	static byte[] readFrame(InputStream in) throws IOException {
		byte[] h = readFully(in, 4);
		int len = (h[0] & 0xFF) | (h[1] & 0xFF) << 8 | (h[2] & 0xFF) << 16 | (h[3] & 0xFF) << 24;
		if (len < 5)
			throw new IOException("bad frame length " + len);
		return readFully(in, len - 4);
	}

	static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0, k; off < n; off += k)
			if ((k = in.read(b, off, n - off)) < 0)
				throw new IOException("closed");
		return b;
	}

	static W frame(int opcode) { return new W(opcode); }
	/** Frame writer: little-endian; str = i32 UTF-16 length + UTF-16LE. */
	static final class W {
		private final ByteArrayOutputStream b = new ByteArrayOutputStream();

		W(int opcode) { b.write(new byte[4], 0, 4); b.write(opcode); }
		W u8(int v) { b.write(v & 0xFF); return this; }
		W bool(boolean v) { return u8(v ? 1 : 0); }
		W i32(int v) { return u8(v).u8(v >> 8).u8(v >> 16).u8(v >> 24); }
		W i64(long v) { return i32((int) v).i32((int) (v >> 32)); }
		W f32(float v) { return i32(Float.floatToRawIntBits(v)); }
		W str(String s) { return s == null ? i32(0) : i32(s.length()).raw(s.getBytes(UTF16)); }
		W raw(byte[] bytes) { b.write(bytes, 0, bytes.length); return this; }
		/** Exactly n ints: v's, then zeros. */
		W ints(int[] v, int n) {
			for (int i = 0; i < n; i++)
				i32(i < v.length ? v[i] : 0);
			return this;
		}

		W put(String layout, Object[] v) {
			if (v == null || v.length != layout.length())
				throw new IllegalArgumentException("expected " + layout.length() + " values for " + layout);
			for (int i = 0; i < v.length; i++) {
				char t = layout.charAt(i);
				if (t == 'Z') bool((Boolean) v[i]);
				else if (t == 'S') str((String) v[i]);
				else if (t == 'L') i64(((Number) v[i]).longValue());
				else if (t == 'F') f32(((Number) v[i]).floatValue());
				else if (t == 'I') i32(((Number) v[i]).intValue());
				else u8(((Number) v[i]).intValue());
			}
			return this;
		}

		byte[] frame() {
			byte[] out = b.toByteArray();
			int n = out.length;
			out[0] = (byte) n; out[1] = (byte) (n >> 8); out[2] = (byte) (n >> 16); out[3] = (byte) (n >> 24);
			return out;
		}
	}

	/** Frame reader, from after the opcode; throws on a short body. */
	static final class R {
		private final byte[] b;
		private int p = 1;

		R(byte[] frame) { b = frame; }
		int left() { return b.length - p; }

		int u8() {
			if (p >= b.length)
				throw new IndexOutOfBoundsException("short packet");
			return b[p++] & 0xFF;
		}
		int i32() { return u8() | u8() << 8 | u8() << 16 | u8() << 24; }

		String str() {
			int n = i32();
			if (n < 0 || 2L * n > left())
				throw new IndexOutOfBoundsException("bad string length " + n);
			p += 2 * n;
			return new String(b, p - 2 * n, 2 * n, UTF16);
		}

		Object read(char t) {
			switch (t) {
			case 'B': return u8();
			case 'Z': return u8() == 1;
			case 'I': return i32();
			case 'L': return (i32() & 0xFFFFFFFFL) | (long) i32() << 32;
			case 'F': return Float.intBitsToFloat(i32());
			default: return str();
			}
		}
	}

	private void send(W w) {
		Conn c = current;
		if (c == null)
			throw new IllegalStateException("no client connected");
		c.send(w);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void closeQuietly(Closeable c) {
		try { if (c != null) c.close(); } catch (IOException e) { /* already closed */ }
	}

	private static void daemon(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }

	private static final String HELP = "offer ID ADDRESS | ann STATE TEXT | money ID AMOUNT | fatal CODE | avail 0|1 | log | quit";

	/** Runs with the default ports until killed; commands on stdin: see HELP. */
	public static void main(String[] args) throws Exception {
		DispatchServer s = new DispatchServer();
		s.start();
		System.out.println("dispatch 127.0.0.1:" + s.dispatchPort() + ", crash " + s.crashPort() + ", REST " + s.restPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] a = line.trim().split("\\s+", 3);
			String rest = a.length > 2 ? a[2] : "";
			try {
				if (a[0].equals("offer"))
					s.pushOrderOffer(Integer.parseInt(a[1]), 0, 0, 0, 0, 0, 0, "", rest, 0, 0, 0, "", "", "", 0, 0, 0, false, "");
				else if (a[0].equals("ann"))
					s.pushAnnouncement(Integer.parseInt(a[1]), rest);
				else if (a[0].equals("money"))
					s.pushMoney(Long.parseLong(a[1]), Long.parseLong(rest));
				else if (a[0].equals("fatal"))
					s.pushFatalCode(Integer.parseInt(a[1]));
				else if (a[0].equals("avail"))
					s.pushAvailability(true, a[1].equals("1"));
				else if (a[0].equals("log"))
					for (Packet p : s.received())
						System.out.println(p);
				else if (a[0].equals("quit"))
					break;
				else if (!a[0].isEmpty())
					System.out.println(HELP);
			} catch (RuntimeException e) {
				System.out.println(e);
			}
		}
		if (line == null)
			Thread.sleep(Long.MAX_VALUE);
		s.stop();
	}
}
