/*
 * This screen holds the radio sound checkbox and a microphone test in the echo room. onCreate
 * opens the room on a new thread and onDestroy closes it the same way. Pressing the button sets
 * the red indicator, and startTalkRequest records the talk thread's id in the room manager before
 * starting it. On release the indicator and the id are cleared, then a delayed stop thread runs.
 * Observer messages are moved to the UI thread.
 */
package info.soldevik.Driver.wt.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Radio sound on/off and a microphone test: the talk button talks into the echo room, which is
 * open while this screen lives.
 */
public class WTSoundSettingsActivity extends Activity implements Observer {

	ClientState clientState;
	CheckBox soundCheckBox;
	View talkButton;
	/**
	 * This is volatile, so a write from one thread is seen by the others.
	 */
	volatile boolean talking;
	private View gradientLeft, gradientRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientState = (ClientState) getApplicationContext();
		setContentView(R.layout.wt_sound_settings);
		soundCheckBox = (CheckBox) findViewById(R.id.cbSound);
		soundCheckBox.setChecked(clientState.soundEnabled);
		soundCheckBox.setOnCheckedChangeListener(new SoundCheckChangeListener(this));
		gradientLeft = findViewById(R.id.talkButtonGradient1);
		gradientRight = findViewById(R.id.talkButtonGradient2);
		talkButton = findViewById(R.id.talkButton);
		// The button starts disabled, so it can't be pressed before something enables it.
		talkButton.setEnabled(false);
		talkButton.setOnTouchListener(new TalkButtonTouchListener(this));
		View area = (View) talkButton.getParent();
		// post queues the layout work on the UI thread, so it runs after onCreate returns.
		area.post(new TalkButtonLayoutRunnable(this, area));
		new Thread(new EchoRoomOpenRunnable(this)).start();
	}

	/**
	 * Each colour sets both gradient halves. NONE uses a transparent colour rather than a
	 * drawable.
	 */
	void setIndicator(IndicatorColor color) {
		switch (color) {
		case RED:
			gradientLeft.setBackgroundResource(R.drawable.talk_gradient_left_red);
			gradientRight.setBackgroundResource(R.drawable.talk_gradient_right_red);
			break;
		case GREEN:
			gradientLeft.setBackgroundResource(R.drawable.talk_gradient_left_green);
			gradientRight.setBackgroundResource(R.drawable.talk_gradient_right_green);
			break;
		case NONE:
			gradientLeft.setBackgroundColor(Color.TRANSPARENT);
			gradientRight.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
	}

	void onTalkButtonDown() {
		setIndicator(IndicatorColor.RED);
	}

	void startTalkRequest() {
		Thread t = new Thread(new TalkRequestRunnable(this));
		// A thread's id exists once it is constructed, so the id is recorded before the thread can
		// start speaking.
		clientState.getRoomManager().talkThreadId = t.getId();
		t.start();
	}

	void onTalkButtonUp() {
		setIndicator(IndicatorColor.NONE);
		// The id is cleared before the delayed stop thread starts.
		clientState.getRoomManager().talkThreadId = 0;
		new Thread(new TalkUpDelayRunnable(this)).start();
	}

	@Override
	public void update(Observable observable, Object msg) {
		runOnUiThread(new SoundMessageTask(this, msg));
	}

	@Override
	protected void onDestroy() {
		new Thread(new EchoRoomCloseRunnable(this)).start();
		super.onDestroy();
	}
}
