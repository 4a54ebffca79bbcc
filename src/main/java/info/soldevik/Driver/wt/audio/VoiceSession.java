/*
 * Runs one voice session in a room: a UDP channel to the server's voice address, HTTP requests
 * against baseUrl for the speaking floor, and worker threads that share this object's buffers,
 * queue and flags. The expected order is enterRoom to open and bind the channel and send the first
 * packet, then startThreads for the receive, decode, send and info workers, then startSpeaking and
 * stopSpeaking around each talk. leaveRoom interrupts the workers, closes the channel and tells
 * the server. Mic and speaker settings come from shared preferences when the session is built.
 */
package info.soldevik.Driver.wt.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder.AudioSource;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;
import info.soldevik.Driver.wt.jitter.FrameSource;
import info.soldevik.Driver.wt.jitter.JitterBuffer;
import info.soldevik.Driver.wt.net.ConnectionManager;
import info.soldevik.Driver.wt.packet.Packet;
import info.soldevik.Driver.wt.parser.CodeParser;
import info.soldevik.Driver.wt.looper.InterruptibleThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VoiceSession {
	final ClientState client;
	final int ssrc;
	final InetSocketAddress serverAddress;
	private final String baseUrl, roomId;
	final InfoListener listener;
	DatagramChannel channel;
	/**
	 * Volatile because worker threads and the caller of stopSpeaking read it while another thread
	 * changes it.
	 */
	volatile boolean speaking;
	private Thread infoThread;
	private Thread sendThread;
	private Thread receiveThread;
	private Thread decodeThread;
	private Thread speakThread;
	Thread playbackThread;
	private Thread monitorThread;
	AudioProcessor gainControl;

	int micType = 2;
	int micSource = AudioSource.DEFAULT;
	int speakerVolume = 50;
	Double speakerGain;
	boolean noiseReduction = false;
	boolean agcEnabled = false;

	/**
	 * Wall-clock milliseconds that isAlive measures from; enterRoom sets it.
	 */
	volatile long lastActivity;

	final JitterBuffer inputBuffer = new JitterBuffer();
	final JitterBuffer speakerBuffer = new JitterBuffer();
	final JitterBuffer infoBuffer = new JitterBuffer();
	final ConcurrentLinkedQueue<short[]> pendingFrames = new ConcurrentLinkedQueue<short[]>();
	FrameSource sendBuffer;
	FrameSource recvBuffer;
	final Runnable playbackRunnable = new PlaybackThread(this);
	private final int userId;

	public VoiceSession(ClientState client, String roomId, int ssrc,
			InetSocketAddress serverAddress, String baseUrl,
			InfoListener listener) {
		this.client = client;
		this.ssrc = ssrc;
		this.serverAddress = serverAddress;
		this.baseUrl = baseUrl;
		this.roomId = roomId;
		this.speaking = false;
		this.listener = listener;
		// The user id is read once here, so login always sends the id that was current when the
		// session was built.
		this.userId = client.getRoomManager().getUserId();
		gainControl = new AutoGainControl();
		gainControl.reset();
		loadPreferences();
		// Only the speaker buffer gets a window; the other two buffers keep their defaults.
		speakerBuffer.setWindow(100);
	}

	/**
	 * Returns a new array and leaves the input untouched. The cast to short keeps the low 16 bits
	 * instead of clipping: 20000 × 2.0 gives 40000, which is stored as -25536.
	 */
	final short[] scale(short[] a, float gain) {
		short[] b = new short[a.length];
		for (int i = 0; i < a.length; i++)
			b[i] = (short) (a[i] * gain);
		return b;
	}

	/**
	 * True only on HTTP 200. Any other code, or any exception, gives false without a message.
	 */
	private boolean login() {
		boolean isLoggedIn = false;
		try {
			Builder builder = Uri.parse(RadioUtils.serverUrl + "login")
					.buildUpon();
			builder.appendQueryParameter("userName", "" + this.userId);
			builder.appendQueryParameter("sessionId", "" + client.sessionId);
			Uri uri = builder.build();

			HttpURLConnection c = ConnectionManager.getInstance()
					.openConnection(uri);
			int responseCode = c.getResponseCode();
			c.disconnect();
			switch (responseCode) {
			case 200:
				isLoggedIn = true;
				break;
			}
		} catch (Exception e) {
		}
		return isLoggedIn;
	}

	private boolean requestSpeak() {
		boolean canSpeak = false;
		// Makes at most two attempts. A 401 logs in again and retries. After a 403 the break
		// leaves only the switch, so the second attempt is still made. An exception also triggers
		// login and a retry.
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				Builder builder = Uri.parse(baseUrl + "requestSpeak")
						.buildUpon();
				builder.appendQueryParameter("roomId", roomId);
				Uri uri = builder.build();
				HttpURLConnection c = ConnectionManager.getInstance()
						.openConnection(uri);
				int responseCode = c.getResponseCode();
				switch (responseCode) {
				case 200:
					c.disconnect();
					Log.v("w201", "rss exit");
					canSpeak = true;
					return canSpeak;
				case 401:
					c.disconnect();
					login();
					break;
				case 403:
					// A refusal clears speaking before the server's code is read, and each known
					// code is passed to the listener as a state change.
					speaking = false;
					CodeParser p = new CodeParser();
					p.parse(c.getErrorStream());
					switch (p.getCode()) {
					case 1:
						listener.onMessage("not in room");
						break;
					case 2:
						listener.onReconnecting();
						break;
					case 3:
						listener.onDisconnected();
						break;
					case 4:
						listener.onConnected();
						break;
					}
					c.disconnect();
					break;
				}
			} catch (Exception e) {
				System.out.println("Error in request server speak request:");
				System.out.println(e);
				login();
			}
		}
		return canSpeak;
	}

	/**
	 * Best effort: a failure is printed and ignored, so the caller carries on as if the floor were
	 * released.
	 */
	private void stopSpeakRequest() {
		try {
			Builder builder = Uri.parse(baseUrl + "stopSpeak").buildUpon();
			builder.appendQueryParameter("roomId", roomId);
			Uri uri = builder.build();
			HttpURLConnection c = ConnectionManager.getInstance()
					.openConnection(uri);
			c.disconnect();
		} catch (Exception e) {
			System.out.println("Error in stop server speak request:");
			System.out.println(e);
		}
	}

	private void interruptThreads() {
		if (speakThread != null)
			speakThread.interrupt();
		if (sendThread != null)
			sendThread.interrupt();
		if (receiveThread != null)
			receiveThread.interrupt();
		if (decodeThread != null)
			decodeThread.interrupt();
		if (infoThread != null)
			infoThread.interrupt();
		if (monitorThread != null)
			monitorThread.interrupt();
		// References are cleared so that startThreads, which tests receiveThread for null, can
		// start a new set later.
		speakThread = null;
		sendThread = null;
		receiveThread = null;
		decodeThread = null;
		infoThread = null;
		monitorThread = null;
	}

	private Runnable createSendRunnable() {
		return new SendThread(this);
	}

	private Runnable createSpeakRunnable() {
		return new RecordThread(this);
	}

	private Runnable createReceiveRunnable() {
		return new ReceiveThread(this);
	}

	private Runnable createDecodeRunnable() {
		return new DecodeThread(this);
	}

	private Runnable createInfoRunnable() {
		return new InfoThread(this);
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public String getRoomId() {
		return roomId;
	}

	public boolean isAlive() {
		// Inclusive bound: activity exactly 10000 ms ago still counts as alive, while 10001 ms
		// does not.
		return (System.currentTimeMillis() - lastActivity) <= 10000;
	}

	public boolean enterRoom() {
		boolean success = true;
		try {
			this.lastActivity = System.currentTimeMillis();
			// Read lag is reset before each entry, so the buffers start fresh for this room.
			inputBuffer.setReadLag(0);
			infoBuffer.setReadLag(0);
			channel = DatagramChannel.open();
			if (channel != null) {
				// The 2000 ms timeout stops a blocking receive from hanging forever; it lets the
				// reading thread regain control and check for interruption.
				channel.socket().setSoTimeout(2000);
				channel.configureBlocking(true);
				// Port 0 lets the system choose a free port; the server answers the address the
				// packets come from.
				channel.socket().bind(new InetSocketAddress(0));
				// The first packet carries this session's ssrc, so the server can link the bound
				// address to it.
				Packet packet = new Packet((byte) 35, ssrc);
				packet.send(channel, serverAddress);
			} else {
				leaveRoom();
				success = false;
			}
		} catch (Exception e) {
			System.out.println("Error entering room:");
			System.out.println(e);
			success = false;
		}
		return success;
	}

	// starts speak
	public boolean startSpeaking() {
		boolean success = false;
		// The recording thread starts only on the radio's own thread. Otherwise false is returned
		// and a floor the server has granted is given back.
		if (!speaking && requestSpeak()) {
			if (client.getRoomManager().talkThreadId == Thread.currentThread().getId()) {
				speakThread = new InterruptibleThread(createSpeakRunnable());
				speakThread.setPriority(Thread.MAX_PRIORITY);
				speakThread.start();
				speaking = true;
				success = true;
			} else {
				stopSpeakRequest();
			}
		}
		return success;
	}

	// stops speak
	public void stopSpeaking() {
		try {
			System.out.println("stopping speak ...");
			// The server is told first, then the record thread is stopped and joined, so no audio
			// is produced after the release.
			this.stopSpeakRequest();
			speakThread.interrupt();
			speakThread.join();
			speakThread = null;
			// speaking stays true during this 500 ms pause, so startSpeaking's !speaking check
			// turns down a new request until it ends.
			Thread.sleep(500);
			speaking = false;
		} catch (Exception e) {
			System.out.println("Error stopping speak input thread.");
			System.out.println(e);
		}
	}

	public void startThreads() {
		// receiveThread acts as the marker for the whole group: a second call starts nothing until
		// interruptThreads clears it.
		if (receiveThread == null) {
			receiveThread = new InterruptibleThread(createReceiveRunnable());
			receiveThread.start();
			decodeThread = new InterruptibleThread(createDecodeRunnable());
			decodeThread.start();
			sendThread = new InterruptibleThread(createSendRunnable());
			sendThread.start();
			infoThread = new InterruptibleThread(createInfoRunnable());
			infoThread.start();
		}
	}

	public void loadPreferences() {
		try {
			Context context = client.getBaseContext();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			int key;
			key = prefs.getInt(context.getString(R.string.WT_MIC_TYPE_KEY), 0);
			// Maps the stored choice to Android AudioSource values: 0 DEFAULT, 1 MIC, 2
			// VOICE_CALL, 3 VOICE_COMMUNICATION (only from API 11, otherwise DEFAULT), 4
			// VOICE_RECOGNITION. Any other value leaves micSource unchanged.
			switch (key) {
			case 0:
				micSource = 0;
				break;
			case 1:
				micSource = 1;
				break;
			case 2:
				micSource = 4;
				break;
			case 3:
				if (Build.VERSION.SDK_INT >= 11) {
					micSource = 7;
				} else {
					micSource = 0;
				}
				break;
			case 4:
				micSource = 6;
				break;
			}

			speakerVolume = prefs.getInt(
					context.getString(R.string.WT_SPEAKER_VOLUME_KEY), 50);
			agcEnabled = prefs.getBoolean(context.getString(R.string.WT_AGC_KEY),
					false);
			noiseReduction = prefs.getBoolean(
					context.getString(R.string.WT_NOISE_REDUCTION_KEY), false);
			// Every 38.5 volume steps scale the gain by a factor of 10 around unity at 50. Volume
			// 50 gives 1.0, 88.5 gives 10, and 0 gives 10^(-1.2987), about 0.05.
			speakerGain = Math.pow(10.0, (speakerVolume - 50) / 3.85f / 10.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void leaveRoom() {
		// Workers are interrupted before the channel closes, so they stop using it first.
		interruptThreads();
		try {
			Log.v("w201", "channel closing: " + channel.toString());
			channel.close();
		} catch (IOException e) {
			Log.v("w201", e.toString());
		}
		// The server is told to remove the user from the room even when closing the socket failed.
		try {
			Builder builder = Uri.parse(baseUrl + "leave").buildUpon();
			builder.appendQueryParameter("roomId", roomId);
			Uri uri = builder.build();
			HttpURLConnection c = ConnectionManager.getInstance()
					.openConnection(uri);
			c.disconnect();
		} catch (Exception e) {
			System.out.println("Error in request exit:");
			System.out.println(e);
		}
	}
}
