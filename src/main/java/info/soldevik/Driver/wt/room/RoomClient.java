/*
 * Holds one voice-room membership over HTTP and relays session events to observers as Message
 * objects. joinRoom leaves any current room, asks the roomType endpoint for a room id, calls join,
 * builds a VoiceSession from the parsed RoomInfo and starts it. leaveRoom ends the session and
 * calls leave for activeRoomId. Request failures whose exception mentions "authentication" come
 * back as 401 or false, and leaveRoomWithReauth and requestUsers answer that with a RoomManager
 * reconnect and one retry.
 */
package info.soldevik.Driver.wt.room;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.radio.RadioUtils;
import info.soldevik.Driver.wt.audio.InfoListener;
import info.soldevik.Driver.wt.audio.VoiceSession;
import info.soldevik.Driver.wt.net.ConnectionManager;
import info.soldevik.Driver.wt.net.ConnectionState;
import info.soldevik.Driver.wt.net.RoomInfo;
import info.soldevik.Driver.wt.parser.UserListParser;
import info.soldevik.Driver.wt.looper.RunnableDispatcher;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Observable;
import java.util.Observer;

public class RoomClient extends Observable implements InfoListener {

	protected VoiceSession session;
	public boolean joined = false;
	public String roomId = "";
	/**
	 * Room currently joined on the server; leaveRoom sends a leave only when this is non-empty and
	 * a session exists. roomId can differ, since it keeps the requested id.
	 */
	String activeRoomId = "";
	/**
	 * Set to CONNECTING during joinRoom, then to ONLINE or OFFLINE by whether it joined; nothing
	 * else in this class changes it.
	 */
	private ConnectionState state = ConnectionState.OFFLINE;

	public RoomInfo roomInfo;
	public final ClientState clientState;

	/**
	 * Endpoint name appended to serverUrl in joinRoom to obtain a room id.
	 */
	public String roomType = "getCityRoom";
	public String mode = "Normal";

	private boolean paused = false;

	public RoomClient(ClientState clientState, String mode, String roomType,
			String roomId) {
		this.mode = mode;
		this.roomType = roomType;
		this.roomId = roomId;
		this.clientState = clientState;
	}
	private RoomClient parent;

	public RoomClient(ClientState clientState) {
		this.clientState = clientState;

	}

	private int leaveRoom() {
		int responseCode;
		try {

			// Without a session or an active room there is nothing to leave, and that counts as
			// 200.
			if (session != null && !activeRoomId.equals("")) {
				session.leaveRoom();
				// session is cleared before the HTTP leave, so a failed request still leaves the
				// client without a session.
				session = null;
				Uri.Builder builder = Uri.parse(RadioUtils.serverUrl + "leave").buildUpon();
				Uri uri = builder.appendQueryParameter("roomId", activeRoomId)
						.build();
				HttpURLConnection connection = ConnectionManager.getInstance()
						.openConnection(uri);

				responseCode = connection.getResponseCode();
				connection.disconnect();
			} else
				responseCode = HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			if (e.getMessage()!=null && e.getMessage().contains("authentication")) {
				responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
			} else
				responseCode = -1;
		}
		return responseCode;
	}

	// Returns false when the request failed for lack of authentication.
	private boolean fetchUsers(RunnableDispatcher dispatcher) {
		try {
			Uri.Builder builder = Uri.parse(RadioUtils.serverUrl + "getUsers")
					.buildUpon();
			// Needs a session; requestUsers checks for null before calling.
			Uri uri = builder.appendQueryParameter("roomId",
					session.getRoomId()).build();
			HttpURLConnection connection = ConnectionManager.getInstance()
					.openConnection(uri);

			int responseCode = connection.getResponseCode();
			// A 401 goes back to the caller for a retry instead of being dispatched.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				connection.disconnect();
				return false;
			}
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// Other statuses reach the dispatcher as an empty message whose what is the
				// status; success sends what=200 with the parsed user list as obj.
				dispatcher.sendEmptyMessage(connection.getResponseCode());
				connection.disconnect();
			} else {
				Message message = new Message();
				message.what = HttpURLConnection.HTTP_OK;
				try {
					UserListParser userListParser = new UserListParser();
					userListParser.parse(connection.getInputStream());

					message.obj = userListParser.getUsers();
					dispatcher.sendMessage(message);
				} finally {
					connection.disconnect();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e!=null && e.getMessage()!=null && e.getMessage().contains("authentication"))
			{
				return false;
			}
			// Non-authentication failures are reported as what=-1 and still return true, so no
			// retry happens.
			dispatcher.sendEmptyMessage(-1);
		}
		return true;
	}

	public void setParent(RoomClient parent) {
		this.parent = parent;
	}

	public void requestUsers(RunnableDispatcher dispatcher) {
		if (session != null) {
			if (fetchUsers(dispatcher) == false)
				try {
					// Reconnect is tried again when the first call returns -1, and the second
					// fetch runs whatever reconnect returned.
					if (clientState.getRoomManager().reconnect() == -1)
						clientState.getRoomManager().reconnect();
					fetchUsers(dispatcher);
				} catch (Exception e) {
					e.printStackTrace();
				}

		} else {
			// Without a session the dispatcher gets what=403 and no request is made.
			dispatcher.sendEmptyMessage(HttpURLConnection.HTTP_FORBIDDEN);
		}
	}

	@Override
	public void onStartSpeak(String roomId) {
		Message message = new Message();
		// The session callbacks below all post what=3 and mark the event by arg1: 0 join, 1 leave,
		// 2 speak start, 3 speak stop, 4 text message, 5 connected, 6 reconnecting, 305
		// disconnected, 306 error; obj carries the room id or text where given.
		message.arg1 = 2;
		message.what = 3;
		message.obj = roomId;
		this.setChanged();
		this.notifyObservers(message);
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		Log.v("w201", "observer:" + observer.getClass().toString());
	}

	public void startSpeaking() {
		Message message = new Message();
		// Observers get what=2 only when the session reports that speaking started.
		if (session != null && session.startSpeaking()) {
			message.what = 2;
			this.setChanged();
			this.notifyObservers(message);
		}
	}

	@Override
	public void onStopSpeak(String roomId) {
		Message message = new Message();
		message.arg1 = 3;
		message.what = 3;
		message.obj = roomId;
		this.setChanged();
		this.notifyObservers(message);
	}

	public void stopSpeaking() {
		if (this.session != null)
			session.stopSpeaking();
	}


	@Override
	public void onJoin(String roomId) {
		Message message = new Message();
		message.arg1 = 0;
		message.what = 3;
		message.obj = roomId;
		this.setChanged();
		this.notifyObservers(message);
	}

	@Override
	public void onLeave(String roomId) {
		Message message = new Message();
		message.arg1 = 1;
		message.what = 3;
		message.obj = roomId;
		this.setChanged();
		this.notifyObservers(message);
	}

	public boolean isPaused() {
		return paused;
	}

	public String getActiveRoomId() {
		return activeRoomId;
	}

	@Override
	public void onMessage(String text) {
		Message message = new Message();
		message.arg1 = 4;
		message.what = 3;
		message.obj = text;
		this.setChanged();
		this.notifyObservers(message);
	}

	public String getRoomId() {
		return roomId;
	}

	public boolean isSessionActive() {
		return session != null && session.isAlive();
	}

	public boolean isSpeaking() {
		return session != null && session.isSpeaking();
	}

	public void reloadPreferences() {
		if (session != null)
			session.loadPreferences();
	}

	public ConnectionState getState() {
		return state;
	}

	@Override
	public void onConnected() {
		Message message = new Message();
		message.arg1 = 5;
		message.what = 3;
		this.setChanged();
		this.notifyObservers(message);
	}

	@Override
	public void onDisconnected() {
		Message message = new Message();
		message.arg1 = 305;
		message.what = 3;
		this.setChanged();
		this.notifyObservers(message);
	}

	@Override
	public void onError() {
		Message message = new Message();
		message.arg1 = 306;
		message.what = 3;
		this.setChanged();
		this.notifyObservers(message);
	}

	@Override
	public void onReconnecting() {
		Message message = new Message();
		message.arg1 = 6;
		message.what = 3;
		this.setChanged();
		this.notifyObservers(message);

	}

	public int leaveRoomWithReauth() {
		// On 401 the client reconnects and leaves once more; the returned code comes from that
		// second attempt.
		int response = leaveRoom();
		if (response == HttpURLConnection.HTTP_UNAUTHORIZED)
		{
			clientState.getRoomManager().reconnect();
			response = leaveRoom();
		}
		return response;
	}

	/**
	 * Like ArchivePlayback.openArchiveRoom: roomType (with mode, when set) answers the room id as
	 * the body, then join returns the room info. Observers get what=1 once the session runs.
	 * Returns the HTTP status, 401 when an exception mentions "authentication", or -1.
	 */
	public int joinRoom() {
		int responseCode;
		leaveRoomWithReauth();
		// joined is reset before any request, so a failed join ends with joined false and state
		// OFFLINE.
		joined = false;
		state = ConnectionState.CONNECTING;
		try {
			Uri.Builder builder = Uri.parse(RadioUtils.serverUrl + roomType).buildUpon();
			// An empty mode sends no mode parameter.
			if (!mode.equals(""))
				builder.appendQueryParameter("mode", mode);
			HttpURLConnection connection = ConnectionManager.getInstance().openConnection(builder.build());
			responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String id = RadioUtils.readResponseBody(connection);
				builder = Uri.parse(RadioUtils.serverUrl + "join").buildUpon();
				connection = ConnectionManager.getInstance().openConnection(
						builder.appendQueryParameter("roomId", id).build());
				responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					roomInfo = new RoomInfo();
					try {
						roomInfo.parse(connection.getInputStream());
					} finally {
						connection.disconnect();
					}
					session = new VoiceSession(clientState, id, roomInfo.getSsrc(), new InetSocketAddress(
							InetAddress.getByName(roomInfo.getUdpAddress()), roomInfo.getUdpPort()),
							RadioUtils.serverUrl, this);
					activeRoomId = id;
					// roomId keeps a caller-supplied id; only an empty one takes the joined id.
					if (roomId.equals(""))
						roomId = id;
					// joined becomes true only when enterRoom succeeds; otherwise -1 is returned
					// while session and activeRoomId stay set, so a later leaveRoom still leaves
					// this room.
					if (session.enterRoom()) {
						session.startThreads();
						joined = true;
					} else
						responseCode = -1;
				}
			}
			// Disconnects the last connection opened: the roomType one if that request failed,
			// otherwise the join connection.
			connection.disconnect();
		} catch (Exception e) {
			if (e.getMessage() != null && e.getMessage().contains("authentication"))
				responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
			else
				responseCode = -1;
		}
		// state and the what=1 notice follow joined, not responseCode.
		state = joined ? ConnectionState.ONLINE : ConnectionState.OFFLINE;
		if (joined) {
			Message message = new Message();
			message.what = 1;
			this.setChanged();
			this.notifyObservers(message);
		}
		return responseCode;
	}

	public boolean isJoined() {
		return joined;
	}

	public RoomClient getParent() {
		return parent;
	}

}
