/*
 * Exercises the app's walkie-talkie end to end against a local RadioServer, with the dispatch
 * server from Apps giving the app the radio server's address. Each test starts from goToWork,
 * which registers users 101 and 102, sets the radio.session property, starts the app and waits
 * until the work screen shows the city channel with talk enabled; stop ends the app before the
 * servers it is connected to. Voice goes in through microphone, which feeds a tone to the platform
 * recorder. It comes out through the Speaker shadow, whose static loud counter is the shared
 * measure of what was heard. Touches, list rows and dialog picks go through the small helpers at
 * the end.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import info.soldevik.Driver.wt.activity.WTArchiveActivity;
import info.soldevik.Driver.wt.activity.WTPrivateChannelActivity;
import info.soldevik.Driver.wt.activity.WTSoundSettingsActivity;
import info.soldevik.Driver.wt.activity.WTUserListActivity;
import info.soldevik.Driver.wt.audio.VoiceSession;
import info.soldevik.Driver.wt.jitter.FrameSource;
import info.soldevik.Driver.wt.jitter.FrameType;
import info.soldevik.Driver.wt.jitter.JitterBuffer;
import info.soldevik.Driver.wt.speex.WSpeexEncoder;
import info.soldevik.Driver.wt.xml.NoOpElementHandler;
import info.soldevik.Driver.wt.xml.XmlParserHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;
import standin.RadioServer;

/** The walkie-talkie against the stand-in radio server; voice through the platform's recorder and speaker, Speex for real. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = RadioTest.Speaker.class)
public class RadioTest {
	/**
	 * Created anew for each test in goToWork and released in stop, so no test sees another's
	 * servers or app state.
	 */
	DispatchServer server;
	RadioServer radio;
	ClientState state;
	WorkActivity work;

	/** The platform's speaker: counts the 20 ms frames played loud (the test tone, not silence). */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * Static so every AudioTrack in the process, the app's and any extra VoiceSession's, adds
		 * to one count that the tests compare with thresholds.
		 */
		static final AtomicInteger loud = new AtomicInteger();

		/**
		 * Takes the largest absolute sample of the written slice; the tone peaks near 8000 and
		 * silence is 0, so 2000 tells them apart. Returning size reports the whole slice as
		 * written.
		 */
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			int peak = 0;
			for (int i = offset; i < offset + size; i++) peak = Math.max(peak, Math.abs(data[i]));
			if (peak > 2000) loud.incrementAndGet();
			return size;
		}
	}

	/** The driver's radio user (101, the profile's login; the session from the radio.session setting) and another
	 * member, 102; the radio comes online at work: its channel shown, talk enabled. */
	@Before
	public void goToWork() throws Exception {
		// Reset first, since the counter is static and would otherwise carry frames played in an
		// earlier test.
		Speaker.loud.set(0);
		radio = new RadioServer(0, 0);
		radio.start();
		radio.addUser(101, "Ivan", "A7");
		radio.addUser(102, "Petr", "B5");
		server = Apps.server();
		// Set before the app starts, so the dispatch server can hand the radio server's address to
		// the app when it goes to work.
		server.radioServerUrl = radio.getBaseUrl();
		// Cleared again in stop, so the session setting does not leak into other test classes run
		// in the same JVM.
		System.setProperty("radio.session", "7");
		state = Apps.start();
		work = Apps.goToWork(state, server);
		// The radio comes online on background threads, so the test polls until the channel name
		// and the enabled talk button both appear.
		assertTrue(Apps.await(() -> text(work, R.id.RadioChannelTV).equals("city") && work.findViewById(R.id.talkButton).isEnabled()));
	}

	@After
	public void stop() {
		Apps.stop(state);
		radio.stop();
		server.stop();
		System.clearProperty("radio.session");
	}

	@Test
	public void comesOnlineAtWorkAndJoinsTheChannelChosenFromTheList() {
		// At the start only the driver's user is a member of city; 102 exists as a user but has
		// not joined.
		assertEquals(Arrays.asList(101), radio.getMembers("city"));
		// The SSRC is captured first because choosing the same channel again re-enters it, and a
		// new SSRC is the only visible sign of that.
		int ssrc = state.getRoomManager().getChannels().get(0).roomInfo.getSsrc();
		work.onRadioChannelTVClick(null);
		ListView channels = (ListView) work.channelPopup.getContentView();
		assertEquals("city", row(channels, 0).getText().toString());
		channels.performItemClick(row(channels, 0), 0, 0);
		assertFalse(work.channelPopup.isShowing());
		assertTrue(Apps.await(() -> state.getRoomManager().getChannels().get(0).roomInfo.getSsrc() != ssrc));
		assertTrue(Apps.await(() -> radio.getMembers("city").contains(101) && text(work, R.id.RadioChannelTV).equals("city")));
	}

	@Test
	public void pushToTalkIsRecordedEncodedRelayedToAnotherMemberAndShowsTheSpeaker() throws Exception {
		microphone();
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		// Records the arg1 of every channel message so the end of the test can check that code 306
		// never arrived.
		state.getRoomManager().observeChannel((o, msg) -> events.add(((Message) msg).arg1));
		// a floor granted after the talk thread has gone (here: asked from another thread) is given back
		state.getRoomManager().startSpeaking();
		// The two awaits show the floor taken without any touch and then released.
		assertTrue(Apps.await(() -> text(work, R.id.whoIsSpeakingTV).equals("A7 Ivan")));
		assertTrue(Apps.await(() -> text(work, R.id.whoIsSpeakingTV).isEmpty()));
		// A second member joins city through its own VoiceSession on the radio server's UDP port,
		// so the driver's speech has someone to be relayed to.
		VoiceSession other = new VoiceSession(state, "city", radio.addMember("city", 102),
				new InetSocketAddress("127.0.0.1", radio.getUdpPort()), radio.getBaseUrl(), null);
		assertTrue(other.enterRoom());
		other.startThreads();
		// a short datagram is skipped, the member goes on hearing
		Field field = VoiceSession.class.getDeclaredField("channel");
		field.setAccessible(true);
		DatagramChannel udp = (DatagramChannel) field.get(other);
		udp.send(ByteBuffer.allocate(3), new InetSocketAddress("127.0.0.1", udp.socket().getLocalPort()));
		View talk = work.findViewById(R.id.talkButton);
		touch(talk, MotionEvent.ACTION_DOWN);
		assertTrue(Apps.await(() -> text(work, R.id.whoIsSpeakingTV).equals("A7 Ivan") && work.findViewById(R.id.tvTimer).isShown()));
		// Holding for one second gives about 50 frames of 160 samples at 20 ms each.
		Thread.sleep(1000);
		touch(talk, MotionEvent.ACTION_UP);
		// More than 30 loud frames means the relayed tone was decoded and played, not just sent.
		assertTrue(Apps.await(() -> Speaker.loud.get() > 30));
		assertTrue(Apps.await(() -> text(work, R.id.whoIsSpeakingTV).isEmpty() && !work.findViewById(R.id.tvTimer).isShown()));
		// The archive's first record is this talk, so its user must be the driver's.
		RadioServer.Record sent = radio.getArchive().get(0);
		assertEquals(101, sent.user.id);
		assertTrue(sent.frames.size() > 25); // of about 50 a second, a busy machine records fewer
		assertFalse(events.contains(306)); // the granted floor is no error
		other.leaveRoom();

		// the frame after the one whose sequence wraps to 0 keeps its own data
		JitterBuffer frames = new JitterBuffer();
		frames.setReadLag(0);
		for (int i = 0; i < 16000; i++) frames.appendFrame(FrameType.DATA, new byte[] {1});
		FrameSource reader = frames.openNonBlockingReader();
		frames.appendFrame(FrameType.DATA, new byte[] {2});
		frames.appendFrame(FrameType.DATA, new byte[] {3});
		List<Byte> read = new ArrayList<Byte>();
		while (reader.hasFrame() && reader.readFrame()) read.add(reader.getData()[0]);
		assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3), read);
	}

	@Test
	public void userListBlocksAndUnblocksAtTheServerAndAPrivateCallTalksInItsOwnRoom() throws Exception {
		microphone();
		// The second user joins city so the list holds two rows, which openUsers waits for.
		radio.addMember("city", 102);
		radio.getUser(101).moderator = true; // moderators are listed last
		ListView users = openUsers();
		// the list's root element ends in its handler
		boolean[] ended = {false};
		// Parses a root with one empty child through XmlParserHandler; the flag proves end() of
		// the handler passed in was called.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream("<users><user/></users>".getBytes()),
				new XmlParserHandler(new NoOpElementHandler() {
					@Override
					public void end() {
						ended[0] = true;
					}
				}));
		assertTrue(ended[0]);
		// The non-moderator comes first; since 101 was made a moderator, it must be listed second.
		assertEquals("B5 Petr", row(users, 0).getText().toString());
		assertEquals("A7 Ivan", row(users, 1).getText().toString());
		assertTrue(row(users, 0).isEnabled());

		pick(users, 0, 1);
		Dialog block = ShadowDialog.getLatestDialog();
		// The block dialog is checked in order: an empty reason gives errNoReason, a time of 0
		// gives errBlockTime, and only 15 with a reason closes the dialog.
		EditText reason = block.findViewById(R.id.edReason), time = block.findViewById(R.id.edTime);
		block.findViewById(R.id.btnBlock).performClick();
		assertEquals(state.getString(R.string.errNoReason), ShadowToast.getTextOfLatestToast());
		reason.setText("noise");
		time.setText("0");
		block.findViewById(R.id.btnBlock).performClick();
		assertEquals(state.getString(R.string.errBlockTime), ShadowToast.getTextOfLatestToast());
		time.setText("15");
		block.findViewById(R.id.btnBlock).performClick();
		assertFalse(block.isShowing());
		// the server's block shows in the reloaded list
		assertTrue(Apps.await(() -> state.getString(R.string.userBlockOK).equals(ShadowToast.getTextOfLatestToast())
				&& !row(users, 0).isEnabled()));
		pick(users, 0, 2);
		assertTrue(Apps.await(() -> state.getString(R.string.userUnBlockOK).equals(ShadowToast.getTextOfLatestToast())
				&& row(users, 0).isEnabled()));

		pick(users, 0, 0);
		// Choosing the private room finishes the user list screen before the invite is sent.
		assertTrue(Apps.await(((Activity) users.getContext())::isFinishing));
		// The first field of the invite packet is the picked member's id, 102.
		DispatchServer.Packet invite = server.awaitPacket(0x14, 1000);
		assertEquals(Arrays.asList(102, 1), new ArrayList<Object>(invite.fields.values()));
		// accepted: the private channel screen opens and the radio leaves the city for the private room
		Intent[] opened = {null};
		// The array lets the lambda keep the intent it polled, since a lambda cannot assign a
		// local variable.
		assertTrue(Apps.await(() -> (opened[0] = shadowOf(work).getNextStartedActivity()) != null));
		ActivityController<WTPrivateChannelActivity> call = Robolectric.buildActivity(WTPrivateChannelActivity.class, opened[0]).setup();
		// the room's entry shows there ("entered", or the join event that may come after it)
		assertTrue(Apps.await(() -> radio.getMembers("private_1").equals(Arrays.asList(101)) && !text(call.get(), R.id.tvStatus).isEmpty()));
		assertFalse(radio.getMembers("city").contains(101));
		// A second member in the private room is what plays the driver's speech, so the loud count
		// can rise.
		VoiceSession other = new VoiceSession(state, "private_1", radio.addMember("private_1", 102),
				new InetSocketAddress("127.0.0.1", radio.getUdpPort()), radio.getBaseUrl(), null);
		assertTrue(other.enterRoom());
		other.startThreads();
		say(call.get().findViewById(R.id.llPrivate));
		assertTrue(Apps.await(() -> Speaker.loud.get() > 30 && !radio.getArchive().isEmpty()));
		assertEquals("private_1", radio.getArchive().get(0).room);
		// The pause lets the server close the first record, so the second talk is archived as a
		// separate record.
		Thread.sleep(500); // the server finishes the first talk
		say(call.get().findViewById(R.id.llPrivate), MotionEvent.ACTION_CANCEL); // a cancelled touch ends talking too
		assertTrue(Apps.await(() -> radio.getArchive().size() == 2));
		call.pause().stop().destroy();
		// Destroying the call screen moves the radio back from the private room to city.
		assertTrue(Apps.await(() -> radio.getMembers("city").contains(101) && !radio.getMembers("private_1").contains(101)));
		other.leaveRoom();
	}

	@Test
	public void soundSettingMutesTheRadioAndTheEchoTestPlaysBackWhatWasSaid() throws Exception {
		microphone();
		work.onSettingsButtonClick(null);
		ActivityController<WTSoundSettingsActivity> screen = Robolectric.buildActivity(WTSoundSettingsActivity.class,
				shadowOf(work).getNextStartedActivity()).setup();
		View talk = screen.get().findViewById(R.id.talkButton);
		CheckBox sound = screen.get().findViewById(R.id.cbSound);
		assertTrue(Apps.await(talk::isEnabled));
		// Opening sound settings switches the radio to the echo channel and leaves city.
		assertEquals("echo", state.getRoomManager().getChannelType());
		assertFalse(radio.getMembers("city").contains(101));

		// The first click unchecks sound; speech is then recorded but nothing may play.
		sound.performClick();
		say(talk);
		long end = System.currentTimeMillis() + 3500;
		// Apps.await serves only as a 3.5 second wait here; its result is ignored and the zero
		// count is the check.
		Apps.await(() -> System.currentTimeMillis() > end);
		assertEquals(0, Speaker.loud.get());

		sound.performClick();
		say(talk);
		assertTrue(Apps.await(() -> Speaker.loud.get() > 30));
		// The first echo must finish before heard is taken, or its late frames would count toward
		// the second.
		Thread.sleep(1000); // the echo plays to its end
		int heard = Speaker.loud.get();
		say(talk, MotionEvent.ACTION_CANCEL); // a cancelled touch ends talking too
		assertTrue(Apps.await(() -> Speaker.loud.get() > heard + 30));
		// The echo channel's SSRC is kept so a new one can show the radio truly re-entered city.
		int ssrc = state.getRoomManager().getChannels().get(0).roomInfo.getSsrc();
		screen.pause().stop().destroy();
		assertTrue(Apps.await(() -> radio.getMembers("city").contains(101)));
		// back in the channel, the work screen still hears it
		assertTrue(Apps.await(() -> state.getRoomManager().getChannels().get(0).roomInfo.getSsrc() != ssrc
				&& state.getRoomManager().isChannelReady()));
		touch(work.findViewById(R.id.talkButton), MotionEvent.ACTION_DOWN);
		assertTrue(Apps.await(() -> text(work, R.id.whoIsSpeakingTV).equals("A7 Ivan")));
		touch(work.findViewById(R.id.talkButton), MotionEvent.ACTION_CANCEL); // a cancelled touch ends talking here too
		assertTrue(Apps.await(() -> text(work, R.id.whoIsSpeakingTV).isEmpty()));
	}

	@Test
	public void archiveOfTheDayListsRecordsAndPlaysThem() throws Exception {
		// The archive's records are real Speex frames built here, so playback goes through the
		// app's decoder.
		WSpeexEncoder encoder = new WSpeexEncoder(2);
		List<byte[]> frames = new ArrayList<byte[]>();
		// Each frame is 160 samples starting where the last ended, so the tone stays continuous;
		// 25 frames of 20 ms give the half second shown as 0.00.5.
		for (int f = 0; f < 25; f++) frames.add(encoder.encodeFrame(tone(new short[160], f * 160)));
		long now = System.currentTimeMillis();
		// Both records are under an hour old, 102's a minute earlier, which is why it is listed
		// first.
		radio.addRecord("city", 102, now - 59 * 60000, frames);
		radio.addRecord("city", 101, now - 58 * 60000, frames);
		work.showHistoryClick(null);
		ActivityController<WTArchiveActivity> screen = Robolectric.buildActivity(WTArchiveActivity.class,
				shadowOf(work).getNextStartedActivity()).setup();
		ListView records = screen.get().findViewById(R.id.lvArchive);
		assertTrue(Apps.await(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2
				&& state.getRoomManager().isArchiveChannel()));
		assertEquals("B5 Petr", field(records, 0, R.id.tvName));
		assertEquals("A7 Ivan", field(records, 1, R.id.tvName));
		assertEquals("0.00.5", field(records, 1, R.id.tvDuration));

		records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
		// Clicking the first record plays it and then moves on, so the archive position becomes 1.
		assertTrue(Apps.await(() -> Speaker.loud.get() > 15 && state.getRoomManager().getArchivePosition() == 1));
		// The second record's duration changes while it plays and returns to 0.00.5 when done; its
		// display is driven by delayed main-looper tasks, hence ticking.
		assertTrue(ticking(() -> !field(records, 1, R.id.tvDuration).equals("0.00.5")));
		assertTrue(ticking(() -> Speaker.loud.get() > 35 && field(records, 1, R.id.tvDuration).equals("0.00.5")));
		screen.pause().stop().destroy();
		// Closing the archive returns the radio to city and ends archive mode.
		assertTrue(Apps.await(() -> radio.getMembers("city").contains(101) && !state.getRoomManager().isArchiveChannel()));
	}

	/** Awaits the condition while the main looper's clock keeps pace with real time (its delayed tasks run). */
	static boolean ticking(BooleanSupplier condition) {
		// Each poll advances the main looper 20 ms, so tasks posted with delays run as they would
		// on a real clock.
		return Apps.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	/** The microphone hears a 440 Hz tone, in real time. */
	static void microphone() {
		// Fills each read with the tone from sample t on and then sleeps 20 ms, which is the
		// length of a 160-sample read at 8000 samples a second.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int t;

			@Override
			public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
				tone(a, t);
				t += size;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// The interrupt flag is restored so the recording thread can still see it and
					// stop.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	static short[] tone(short[] a, int t) {
		// 440 Hz at 8000 samples a second with amplitude 8000; t is the absolute sample index, so
		// sample 5 gives 8000 times sin(2π·440·5/8000), about 7900.
		for (int i = 0; i < a.length; i++) a[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (t + i) / 8000));
		return a;
	}

	static void say(View talk) throws InterruptedException {
		say(talk, MotionEvent.ACTION_UP);
	}

	/**
	 * Presses, holds one second and ends with the given action, ACTION_UP or ACTION_CANCEL.
	 */
	static void say(View talk, int end) throws InterruptedException {
		touch(talk, MotionEvent.ACTION_DOWN);
		Thread.sleep(1000);
		touch(talk, end);
	}

	static void touch(View v, int action) {
		// A zero-time event at (0, 0) is enough here, since the app reacts to the action of the
		// event and not to its position.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	ListView openUsers() {
		work.btnPeopleClick(null);
		WTUserListActivity screen = Robolectric.buildActivity(WTUserListActivity.class, shadowOf(work).getNextStartedActivity()).setup().get();
		ListView users = screen.findViewById(R.id.lvUsers);
		assertTrue(Apps.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2));
		return users;
	}

	/** Taps a member, then an action of the menu that opens (0 private room, 1 block, 2 unblock). */
	static void pick(ListView users, int member, int action) {
		// The item id passed equals its position, so the menu opens for the tapped member.
		users.performItemClick(row(users, member), member, member);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	static TextView row(ListView list, int i) {
		// A new row view is built from the adapter on each call, so it reflects the adapter's
		// current data.
		return (TextView) list.getAdapter().getView(i, null, list);
	}

	static String field(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
