/*
 * Plays archive entries by opening a server playback room for one archive id and joining it like a
 * live room. openArchiveRoom requests openPlaybackRoom for a room id, calls join, builds a
 * VoiceSession from the parsed RoomInfo and starts its threads. playArchive leaves any earlier
 * room first, reconnects and retries once on 401, then reports the outcome to observers. Speaking
 * is disabled here; a speak start in the room is reported with the current position, and a speak
 * stop starts an ArchivePlaybackTask on a new thread.
 */
package info.soldevik.Driver.wt.room;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.radio.CallTimer;
import info.soldevik.Driver.radio.RadioUtils;
import info.soldevik.Driver.wt.audio.VoiceSession;
import info.soldevik.Driver.wt.net.ConnectionManager;
import info.soldevik.Driver.wt.net.RoomInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class ArchivePlayback extends RoomClient {

	ArrayList<CallTimer> archives;
	/**
	 * Index into archives of the selected entry; it stays -1 until selectArchive runs.
	 */
	int position = -1;

	public ArchivePlayback(ClientState clientState,
			ArrayList<CallTimer> archives) {
		super(clientState);
		// The list is copied, so later changes to the caller's list do not shift what a position
		// refers to.
		this.archives = new ArrayList<CallTimer>(archives.size());
		this.archives.addAll(archives);
	}

	private int openArchiveRoom(String archiveId) {
		Log.v("w201", "mplayarchivemessage enter "
				+ Thread.currentThread().toString());
		int responseCode;
		try {
			Uri.Builder builder = Uri.parse(RadioUtils.serverUrl + "openPlaybackRoom")
					.buildUpon();
			Uri uri = builder.appendQueryParameter("archiveId", archiveId)
					.build();
			HttpURLConnection connection = ConnectionManager.getInstance()
					.openConnection(uri);
			responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				Log.v("w201", "mplayarchivemessage exit "
						+ Thread.currentThread().toString());
				return responseCode;
			}
			// The openPlaybackRoom body is the room id; it goes into both roomId and activeRoomId,
			// so leaveRoom can later leave this room.
			roomId = RadioUtils.readResponseBody(connection);
			activeRoomId = roomId;
			connection.disconnect();
			builder = Uri.parse(RadioUtils.serverUrl + "join").buildUpon();
			uri = builder.appendQueryParameter("roomId", roomId).build();
			connection = ConnectionManager.getInstance().openConnection(uri);
			responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				Log.v("w201", "mplayarchivemessage exit "
						+ Thread.currentThread().toString());
				return responseCode;
			}
			roomInfo = new RoomInfo();
			try {
				roomInfo.parse(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
			session = new VoiceSession(clientState,
					roomId, roomInfo.getSsrc(), new InetSocketAddress(
							InetAddress.getByName(roomInfo.getUdpAddress()),
							roomInfo.getUdpPort()), RadioUtils.serverUrl, this);
			session.enterRoom();
			session.startThreads();
			Log.v("w201", "mplayarchivemessage exit "
					+ Thread.currentThread().toString());
			responseCode = HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			// An exception whose message mentions authentication maps to 401, so playArchive can
			// reconnect and retry; any other failure returns -1.
			if (e.getMessage() != null && e.getMessage().contains("authentication")) {
				responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
				Log.v("w201", "mplayarchivemessage exit "
						+ Thread.currentThread().toString());
			} else {
				responseCode = -1;
				Log.v("w201", "mplayarchivemessage exit "
						+ Thread.currentThread().toString());
			}
		}
		return responseCode;
	}

	public int getPosition() {
		return position;
	}

	public void selectArchive(int position) {
		this.position = position;
		// An out-of-range position throws from archives.get after the current room has been left
		// and position already stored.
		leaveRoomWithReauth();
		playArchive(archives.get(position).getArchiveId());
	}

	@Override
	public void startSpeaking() {

	}

	@Override
	public void stopSpeaking() {

	}

	public void playArchive(String archiveId) {
		Log.v("w201",
				"playarhcive enter " + Thread.currentThread().toString());
		leaveRoomWithReauth();
		int responseCode = openArchiveRoom(archiveId);
		// Only one retry: a 401 triggers reconnect, and the room is reopened only if reconnect
		// returns 200.
		if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			responseCode = clientState.getRoomManager().reconnect();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				responseCode = openArchiveRoom(archiveId);
			}
		}
		// Observers receive what=1 on success; otherwise what carries the HTTP status or -1.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			Message message = new Message();
			message.what = 1;
			this.setChanged();
			this.notifyObservers(message);
		} else {
			Message message = new Message();
			message.what = responseCode;
			this.setChanged();
			this.notifyObservers(message);
		}
		Log.v("w201",
				"playarhcive exit " + Thread.currentThread().toString());
	}

	@Override
	public void onStartSpeak(String roomId) {
		Message message = new Message();
		message.what = 2;
		// obj carries the boxed position set by selectArchive, or -1 if none was selected.
		message.obj = position;
		this.setChanged();
		this.notifyObservers(message);
	}

	@Override
	public void onStopSpeak(String roomId) {
		new Thread(new ArchivePlaybackTask(this)).start();
	}

	public void stopPlayback() {
		leaveRoomWithReauth();
	}

	void notifyStopped(int position) {
		Message message = new Message();
		// Observers see what=3 with the position here, after what=1 on start and what=2 on speak
		// start.
		message.what = 3;
		message.obj = position;
		this.setChanged();
		this.notifyObservers(message);
	}
}
