// A stand-in radio server for tests and local runs: the walkie-talkie server's HTTP calls and UDP voice relay as the client uses them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * HTTP GET control calls under {@link #PATH} (session cookie JSESSIONID) and a UDP relay, both on
 * 127.0.0.1. Rooms: channels (getCityRoom?mode=), one echo room per user, private rooms
 * (openPersonalRoom answers "private_N", getPrivateRoom?mode=N its id for the join) and playback rooms
 * (openPlaybackRoom). A moderator blocks a member of a room for some minutes (blockUser?roomId=&userName=
 * &reason=&time=) or unblocks (unblockUser): blocked members are shown so and refused the floor. Every
 * transmission in a channel or private room is archived with its frames.
 */
public class RadioServer {
	public static final String PATH = "/radio-servlet-1.0-SNAPSHOT/";
	static final byte KEEPALIVE = 0x23, EMPTY = 0x24, SILENCE = 0x25, DATA = 0x26, INFO_JOIN = 0x27,
			INFO_LEAVE = 0x28, INFO_START = 0x29, INFO_STOP = 0x2A;
	static final int CITY = 0, ECHO = 1, PRIVATE = 2, PLAYBACK = 3;
	static final long TAIL_MS = 600, ALIVE_MS = 10000;

	public static class User {
		public final int id;
		public String firstName, callSign;
		public boolean moderator, superuser, prioritySpeak;

		User(int id, String firstName, String callSign) {
			this.id = id;
			this.firstName = firstName;
			this.callSign = callSign;
		}

		String text() { return id + "#" + firstName + "#" + callSign; }
	}

	/** One archived transmission: its Speex frames, 20 ms each. */
	public static class Record {
		public final int id;
		public final String room;
		public final User user;
		public final long start;
		public final List<byte[]> frames = new ArrayList<byte[]>();

		Record(int id, String room, User user, long start) {
			this.id = id;
			this.room = room;
			this.user = user;
			this.start = start;
		}

		public long duration() { return frames.size() * 20L; }
	}

	static class Member {
		final User user;
		final Room room;
		final int ssrc;
		SocketAddress addr;
		long heard, sent;
		int seq = -1;

		Member(User user, Room room, int ssrc) {
			this.user = user;
			this.room = room;
			this.ssrc = ssrc;
		}
	}

	static class Room {
		final String id;
		final int kind;
		final Set<Integer> allowed = new HashSet<Integer>();
		final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
		final Map<Integer, Long> blocked = new HashMap<Integer, Long>();
		Record source; // playback: the record to play
		Member floor;
		Record rec;
		int talk;
		boolean closing;

		Room(String id, int kind) {
			this.id = id;
			this.kind = kind;
		}

		boolean isBlocked(int userId) {
			Long until = blocked.get(userId);
			return until != null && until > System.currentTimeMillis();
		}
	}

	static class Status extends RuntimeException {
		final int code;
		final String body;

		Status(int code, String body) {
			super(body, null, false, false);
			this.code = code;
			this.body = body;
		}
	}

	private final int wantHttp, wantUdp;
	private HttpServer http;
	private DatagramSocket udp;
	private ExecutorService workers;
	private ScheduledExecutorService timer;
	private volatile boolean running;

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, String> channels = new LinkedHashMap<String, String>();
	private final Map<String, Room> rooms = new HashMap<String, Room>();
	private final Map<Integer, Member> bySsrc = new HashMap<Integer, Member>();
	private final List<Record> archive = new ArrayList<Record>();
	private int nextSsrc = 1000, nextRecord = 1, nextPrivate = 1;

	/** Ports 0 = ephemeral. A channel "city" for mode "Normal" exists from the start. */
	public RadioServer(int httpPort, int udpPort) {
		wantHttp = httpPort;
		wantUdp = udpPort;
		addChannel("Normal", "city");
	}

	public static void main(String[] args) throws Exception {
		RadioServer s = new RadioServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 15004);
		s.start();
		System.out.println("radio server at " + s.getBaseUrl() + " udp 127.0.0.1:" + s.getUdpPort());
	}

	public synchronized void start() throws IOException {
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "radio-server");
				t.setDaemon(true);
				return t;
			}
		};
		workers = Executors.newCachedThreadPool(daemons);
		timer = Executors.newSingleThreadScheduledExecutor(daemons);
		udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", wantUdp));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantHttp), 0);
		http.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(workers);
		running = true;
		http.start();
		workers.execute(new Runnable() {
			public void run() {
				receiveLoop();
			}
		});
		timer.scheduleAtFixedRate(new Runnable() {
			public void run() {
				ping();
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	public synchronized void stop() {
		running = false;
		if (http != null) http.stop(0);
		if (udp != null) udp.close();
		if (timer != null) timer.shutdownNow();
		if (workers != null) workers.shutdownNow();
	}

	public int getHttpPort() { return http.getAddress().getPort(); }

	public int getUdpPort() { return udp.getLocalPort(); }

	/** The value for RadioUtils.serverUrl (the settings packet's radio string). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getHttpPort() + PATH;
	}

	// ---------------------------------------------------------------- state a test can set / read

	public synchronized User addUser(int id, String firstName, String callSign) {
		User u = new User(id, firstName, callSign);
		users.put(id, u);
		return u;
	}

	public synchronized User getUser(int id) { return users.get(id); }

	/** getCityRoom?mode=<mode> answers roomId. */
	public synchronized void addChannel(String mode, String roomId) {
		channels.put(mode, roomId);
		if (!rooms.containsKey(roomId)) rooms.put(roomId, new Room(roomId, CITY));
	}

	/** Joins the user to the room as the join call does, for a client other than the app under test; answers its SSRC. */
	public synchronized int addMember(String roomId, int userId) {
		return join(user(userId), room(roomId)).ssrc;
	}

	/** User ids of the room's members, in join order. */
	public synchronized List<Integer> getMembers(String roomId) {
		return new ArrayList<Integer>(room(roomId).members.keySet());
	}

	public synchronized List<Record> getArchive() { return new ArrayList<Record>(archive); }

	/** Adds a record as if the user had said these frames in the room at start. */
	public synchronized Record addRecord(String roomId, int userId, long start, List<byte[]> frames) {
		Record r = new Record(nextRecord++, roomId, user(userId), start);
		r.frames.addAll(frames);
		archive.add(r);
		return r;
	}

	// ---------------------------------------------------------------- HTTP

	void serve(HttpExchange ex) throws IOException {
		int code = 200;
		String body = "";
		try {
			Map<String, String> q = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) q.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			}
			String call = ex.getRequestURI().getPath().substring(PATH.length());
			if (call.equals("login")) {
				String token = login(q);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
			} else {
				body = call(sessionUser(ex.getRequestHeaders().getFirst("Cookie")), call, q);
			}
		} catch (Status s) {
			code = s.code;
			body = s.body;
		} catch (RuntimeException e) {
			code = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().add("Content-Type", body.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	synchronized String login(Map<String, String> q) {
		int userId, sessionId;
		try {
			userId = Integer.parseInt(q.get("userName"));
			sessionId = Integer.parseInt(q.get("sessionId"));
		} catch (RuntimeException e) {
			throw new Status(403, "");
		}
		if (sessionId == 0) throw new Status(403, "");
		if (!users.containsKey(userId)) addUser(userId, "", String.valueOf(userId));
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, userId);
		return token;
	}

	synchronized User sessionUser(String cookies) {
		if (cookies != null) for (String c : cookies.split("[;,]")) {
			c = c.trim();
			if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11)))
				return users.get(sessions.get(c.substring(11)));
		}
		throw new Status(401, "");
	}

	synchronized String call(User u, String call, Map<String, String> q) {
		String roomId = q.get("roomId");
		if (call.equals("logout")) {
			for (Room r : new ArrayList<Room>(rooms.values())) leave(r, u);
			sessions.values().removeAll(Collections.singleton(u.id));
			return "";
		} else if (call.equals("getCityRoom")) {
			String mode = q.get("mode");
			String id = channels.get(mode == null || mode.isEmpty() ? "Normal" : mode);
			if (id == null) throw new Status(404, "");
			return id;
		} else if (call.equals("openEchoRoom")) {
			return open("echo_" + u.id, ECHO, u.id).id;
		} else if (call.equals("openPersonalRoom")) {
			User other = users.get(parse(q.get("companion"), 404));
			if (other == null) throw new Status(404, "");
			return open("private_" + nextPrivate++, PRIVATE, u.id, other.id).id;
		} else if (call.equals("getPrivateRoom")) {
			return room("private_" + q.get("mode")).id;
		} else if (call.equals("blockUser") || call.equals("unblockUser")) {
			Room r = room(roomId);
			if (!u.moderator && !u.superuser) throw new Status(403, "");
			int id = parse(q.get("userName"), 404);
			if (call.equals("unblockUser")) r.blocked.remove(id);
			else if (q.get("reason") == null || q.get("reason").isEmpty()) throw new Status(400, "");
			else r.blocked.put(id, System.currentTimeMillis() + parse(q.get("time"), 400) * 60000L);
			return "";
		} else if (call.equals("openPlaybackRoom")) {
			Record rec = null;
			for (Record r : archive)
				if (String.valueOf(r.id).equals(q.get("archiveId"))) rec = r;
			if (rec == null) throw new Status(404, "");
			rooms.remove("play-" + rec.id + "-" + u.id);
			Room r = open("play-" + rec.id + "-" + u.id, PLAYBACK, u.id);
			r.source = rec;
			return r.id;
		} else if (call.equals("join")) {
			Room r = room(roomId);
			if (!r.allowed.isEmpty() && !r.allowed.contains(u.id)) throw new Status(403, "");
			Member m = join(u, r);
			return "<room SSRC=\"" + m.ssrc + "\" udpAddress=\"" + udp.getLocalAddress().getHostAddress()
					+ "\" udpPort=\"" + udp.getLocalPort() + "\"><privileges speak=\"" + flag(!r.isBlocked(u.id) && r.kind != PLAYBACK)
					+ "\" superUser=\"" + flag(u.superuser) + "\" prioritySpeak=\"" + flag(u.prioritySpeak)
					+ "\" moderator=\"" + flag(u.moderator) + "\"/></room>";
		} else if (call.equals("leave")) {
			if (rooms.containsKey(roomId)) leave(rooms.get(roomId), u);
			return "";
		} else if (call.equals("requestSpeak")) {
			Room r = room(roomId);
			Member m = r.members.get(u.id);
			if (m == null) throw new Status(403, "<error code=\"1\"/>");
			if (r.isBlocked(u.id) || r.kind == PLAYBACK) throw new Status(403, "<error code=\"0\"/>");
			if ((r.floor != null && r.floor != m) || r.closing) throw new Status(403, "<error code=\"2\"/>");
			r.talk++;
			if (r.floor != m) {
				r.floor = m;
				r.rec = new Record(0, r.id, u, System.currentTimeMillis());
				if (r.kind != ECHO) info(r.members.values(), INFO_START, m);
			}
			return "";
		} else if (call.equals("stopSpeak")) {
			final Room r = room(roomId);
			final int talk = r.talk;
			if (r.floor != null && r.floor == r.members.get(u.id)) timer.schedule(new Runnable() {
				public void run() {
					finish(r, talk);
				}
			}, TAIL_MS, TimeUnit.MILLISECONDS);
			return "";
		} else if (call.equals("getUsers")) {
			Room r = room(roomId);
			if (!r.members.containsKey(u.id)) throw new Status(403, "");
			StringBuilder sb = new StringBuilder("<users>");
			for (Member m : r.members.values())
				sb.append("<user name=\"").append(m.user.id).append("\" firstName=\"").append(esc(m.user.firstName))
						.append("\" callSign=\"").append(esc(m.user.callSign)).append("\" hasSpeakPriority=\"")
						.append(flag(m.user.prioritySpeak)).append("\" moderator=\"").append(flag(m.user.moderator))
						.append("\" blocked=\"").append(flag(r.isBlocked(m.user.id))).append("\" superuser=\"")
						.append(flag(m.user.superuser)).append("\"/>");
			return sb.append("</users>").toString();
		} else if (call.equals("getArchiveList")) {
			boolean known = rooms.containsKey(roomId);
			for (Record rec : archive) known |= rec.room.equals(roomId);
			if (!known) throw new Status(404, "");
			long from = gmt(q.get("date") + " " + q.get("timeStart"), "dd.MM.yyyy HH:mm:ss");
			long to = gmt(q.get("date") + " " + q.get("timeFinish"), "dd.MM.yyyy HH:mm:ss") + 999;
			SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy:HH:mm:ss.SSS");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			StringBuilder sb = new StringBuilder("<archives>");
			for (Record rec : archive)
				if (rec.room.equals(roomId) && rec.start >= from && rec.start <= to)
					sb.append("<archive id=\"").append(rec.id).append("\" room=\"").append(esc(rec.room)).append("\" user=\"")
							.append(rec.user.id).append("\" firstName=\"").append(esc(rec.user.firstName)).append("\" callSign=\"")
							.append(esc(rec.user.callSign)).append("\" duration=\"").append(rec.duration()).append("\" time=\"")
							.append(f.format(new Date(rec.start))).append("\"/>");
			return sb.append("</archives>").toString();
		}
		throw new Status(404, "");
	}

	Member join(User u, Room r) {
		leave(r, u);
		Member m = new Member(u, r, nextSsrc++);
		r.members.put(u.id, m);
		bySsrc.put(m.ssrc, m);
		return m;
	}

	Room open(String id, int kind, Integer... allowed) {
		Room r = rooms.get(id);
		if (r == null) rooms.put(id, r = new Room(id, kind));
		for (Integer a : allowed) r.allowed.add(a);
		return r;
	}

	Room room(String id) {
		Room r = id == null ? null : rooms.get(id);
		if (r == null) throw new Status(404, "");
		return r;
	}

	User user(int id) {
		User u = users.get(id);
		return u != null ? u : addUser(id, "", String.valueOf(id));
	}

	void leave(Room r, User u) {
		final Member m = r.members.remove(u.id);
		if (m == null) return;
		bySsrc.remove(m.ssrc);
		if (r.kind != PLAYBACK && m.addr != null) info(r.members.values(), INFO_LEAVE, m);
		if (r.floor == m) {
			final Room room = r;
			final int talk = r.talk;
			workers.execute(new Runnable() {
				public void run() {
					finish(room, talk);
				}
			});
		}
	}

	static int parse(String s, int status) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			throw new Status(status, "");
		}
	}

	static long gmt(String s, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return f.parse(s).getTime();
		} catch (Exception e) {
			throw new Status(400, "");
		}
	}

	static String flag(boolean b) { return b ? "1" : "0"; }

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- talk end, echo, playback

	/** Ends a transmission after its tail: echo plays it back, otherwise 6 SILENCE and INFO_STOP; archived. */
	void finish(Room r, int talk) {
		Member speaker;
		Record rec;
		List<Member> to;
		synchronized (this) {
			if (r.talk != talk || r.floor == null) return;
			speaker = r.floor;
			rec = r.rec;
			r.floor = null;
			r.closing = true;
			to = r.kind == ECHO ? Collections.singletonList(speaker) : new ArrayList<Member>(r.members.values());
			if (r.kind != ECHO && !rec.frames.isEmpty()) {
				Record kept = new Record(nextRecord++, rec.room, rec.user, rec.start);
				kept.frames.addAll(rec.frames);
				archive.add(kept);
			}
		}
		try {
			play(to, speaker.user, r.kind == ECHO ? rec.frames : new ArrayList<byte[]>(), r.kind == ECHO);
		} finally {
			synchronized (this) {
				r.closing = false;
			}
		}
	}

	/** Paced at 20 ms: [INFO_START], the frames as DATA, 6 SILENCE, INFO_STOP. */
	void play(List<Member> to, User speaker, List<byte[]> frames, boolean announce) {
		if (announce) info(to, INFO_START, speaker, 0);
		long next = System.nanoTime();
		for (int i = 0; i < frames.size() + 6 && running; i++) {
			for (Member m : to)
				send(m, i < frames.size() ? DATA : SILENCE, speaker.id, i < frames.size() ? frames.get(i) : null);
			next += 20000000L;
			long wait = (next - System.nanoTime()) / 1000000L;
			if (wait > 0) try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				return;
			}
		}
		info(to, INFO_STOP, speaker, 0);
	}

	// ---------------------------------------------------------------- UDP

	void receiveLoop() {
		byte[] buf = new byte[2048];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
			} catch (IOException e) {
				continue;
			}
			if (p.getLength() < 12 || buf[0] != (byte) 0x80 || buf[1] < KEEPALIVE || buf[1] > INFO_STOP) continue;
			int ssrc = ((buf[8] & 0xFF) << 24) | ((buf[9] & 0xFF) << 16) | ((buf[10] & 0xFF) << 8) | (buf[11] & 0xFF);
			byte[] payload = new byte[p.getLength() - 12];
			System.arraycopy(buf, 12, payload, 0, payload.length);
			received(ssrc, buf[1], payload, p.getSocketAddress());
		}
	}

	void received(int ssrc, byte type, byte[] payload, SocketAddress from) {
		final Member m;
		final Room r;
		synchronized (this) {
			m = bySsrc.get(ssrc);
			if (m == null) return;
			r = m.room;
			boolean first = m.addr == null;
			m.addr = from;
			m.heard = System.currentTimeMillis();
			if (r.members.get(m.user.id) != m) return;
			if (first && r.kind == PLAYBACK && r.source != null) {
				final Record rec = r.source;
				workers.execute(new Runnable() {
					public void run() {
						play(Collections.singletonList(m), rec.user, rec.frames, true);
						synchronized (RadioServer.this) {
							r.members.remove(m.user.id);
							if (rooms.get(r.id) == r) rooms.remove(r.id);
						}
					}
				});
			} else if (first) {
				info(r.members.values(), INFO_JOIN, m);
			}
			if (type != DATA || r.floor != m || r.isBlocked(m.user.id)) return;
			r.rec.frames.add(payload);
			if (r.kind == ECHO) return;
			for (Member o : r.members.values())
				if (o != m) send(o, DATA, ssrc, payload);
		}
	}

	/** Header-only EMPTY once a second to each socket heard in the last 10 s and idle for 1 s (wakes the client's blocked receive). */
	synchronized void ping() {
		long now = System.currentTimeMillis();
		for (Member m : new ArrayList<Member>(bySsrc.values()))
			if (m.room.members.get(m.user.id) != m && now - m.heard > ALIVE_MS) bySsrc.remove(m.ssrc);
			else if (m.addr != null && now - m.heard <= ALIVE_MS && now - m.sent >= 1000) send(m, EMPTY, 0, null);
	}

	void info(Iterable<Member> to, byte type, Member about) {
		info(to, type, about.user, about.ssrc);
	}

	void info(Iterable<Member> to, byte type, User about, int number) {
		byte[] text;
		try {
			text = about.text().getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (Member m : to) send(m, type, number, text);
	}

	/** Audio types (DATA, SILENCE, EMPTY) carry the receiving socket's own seq, +1 each, wrapping at 16000. */
	void send(Member m, byte type, int number, byte[] payload) {
		byte[] b;
		SocketAddress to;
		synchronized (m) {
			to = m.addr;
			if (to == null) return;
			int seq = 0;
			if (type == DATA || type == SILENCE || type == EMPTY) seq = m.seq = m.seq >= 15999 ? 0 : m.seq + 1;
			boolean hasPayload = type >= DATA && payload != null;
			b = new byte[12 + (hasPayload ? payload.length : 0)];
			b[0] = (byte) 0x80;
			b[1] = type;
			b[2] = (byte) (seq >> 8);
			b[3] = (byte) seq;
			b[8] = (byte) (number >> 24);
			b[9] = (byte) (number >> 16);
			b[10] = (byte) (number >> 8);
			b[11] = (byte) number;
			if (hasPayload) System.arraycopy(payload, 0, b, 12, payload.length);
			m.sent = System.currentTimeMillis();
		}
		try {
			udp.send(new DatagramPacket(b, b.length, to));
		} catch (IOException e) {
			// the socket is closed on stop; a lost datagram is like a lost UDP packet
		}
	}
}
