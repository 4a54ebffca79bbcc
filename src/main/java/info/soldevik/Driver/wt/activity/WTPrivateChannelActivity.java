package info.soldevik.Driver.wt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;
import info.soldevik.Driver.wt.looper.RunnableDispatcher;

import java.util.Observable;
import java.util.Observer;

/**
 * One-to-one talk in a private room: enters the room of a call accepted elsewhere (extra
 * "channelNum"), or invites the user given as extra "channelId" and waits for the answer; then push
 * to talk, showing the room's events. Closing it returns the radio to the channel it came from.
 */
public class WTPrivateChannelActivity extends Activity implements Observer {

	static ProgressDialog dialog;
	ClientState clientState;
	// the invited user's numeric id
	String invitedUserId;
	final RunnableDispatcher inviteHandler = new RunnableDispatcher(new ChannelInviteHandler(this));
	final RunnableDispatcher statusHandler = new RunnableDispatcher(new ChannelStatusHandler(this));
	final CallAnswerReceiver callAnswerReceiver = new CallAnswerReceiver(this);
	TextView statusText;
	View backgroundView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientState = (ClientState) getApplicationContext();
		invitedUserId = getIntent().getStringExtra("channelId");
		setContentView(R.layout.wt_private_channel);
		statusText = (TextView) findViewById(R.id.tvStatus);
		// the whole screen is the push-to-talk area
		backgroundView = findViewById(R.id.llPrivate);
		backgroundView.setOnTouchListener(new PushToTalkTouchListener(this));
		registerReceiver(callAnswerReceiver, new IntentFilter("info.soldevik.Driver.wt.broadcast_private_reply"));
		if (getIntent().hasExtra("channelNum")) {
			new Thread(new PrivateRoomEnterRunnable(callAnswerReceiver, getIntent().getIntExtra("channelNum", -1))).start();
			return;
		}
		clientState.getRoomManager().observeChannel(this);
		dialog = ProgressDialog.show(this, "", getString(R.string.msgGetPrivateRoom), true);
		new Thread(new PrivateRoomRequestRunnable(this)).start();
	}

	void showFailure(int code) {
		RadioUtils.showErrorMessage(code, this);
	}

	void startTalking() {
		Thread t = new Thread(new TalkStartRunnable(this));
		clientState.getRoomManager().talkThreadId = t.getId();
		t.start();
	}

	void stopTalking() {
		clientState.getRoomManager().talkThreadId = 0;
		new Thread(new DelayedStopRunnable(this)).start();
	}

	@Override
	public void update(Observable observable, Object msg) {
		// every observer gets the same Message, so this one sends a copy
		statusHandler.sendMessage(Message.obtain((Message) msg));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(callAnswerReceiver);
		clientState.getRoomManager().removeObserver(this);
		new Thread(new PrivateRoomLeaveRunnable(this)).start();
		super.onDestroy();
	}
}
