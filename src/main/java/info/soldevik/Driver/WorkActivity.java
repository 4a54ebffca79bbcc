/*
 * Main work screen: the driver's free/busy button, order button, SOS and siren controls, GPS
 * indicator, and push-to-talk radio backed by state's room manager. onCreate registers the screen
 * as state.workScreen. It then finishes if there is no driver service, or opens settings when the
 * profile has errors; otherwise it binds the buttons and calls initViews. Room manager
 * notifications reach update() and are moved to the UI thread as UpdateMessageTask. onResume
 * starts a WaitForIdleTask thread, and onPause interrupts it and removes this observer. Regaining
 * window focus refreshes every indicator from the shared state.
 */
package info.soldevik.Driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import info.soldevik.Driver.taximeter.activity.TaximeterActivity;
import info.soldevik.Driver.radio.RadioUtils;
import info.soldevik.Driver.wt.activity.WTArchiveActivity;
import info.soldevik.Driver.wt.activity.WTSoundSettingsActivity;
import info.soldevik.Driver.wt.activity.WTUserListActivity;
import info.soldevik.Driver.wt.adapter.WtListAdapter;
import info.soldevik.Driver.wt.looper.InterruptibleThread;
import info.soldevik.Driver.wt.net.ConnectionState;
import info.soldevik.Driver.wt.room.RoomClient;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class WorkActivity extends BaseDriverActivity implements Observer {
	/**
	 * Passed to requestWindowFeature in onCreate, which must happen before setContentView.
	 */
	private final int defaultWindowFeature = Window.FEATURE_NO_TITLE;
	TextView radioChannelText;
	/**
	 * Body of the speaker timer thread. Each startTimer wraps it in a new InterruptibleThread.
	 */
	private final Runnable timerRunnable = new SpeakerTimer(this);

	private InterruptibleThread observerThread;

	private Button driverStateButton;
	private Button sosButton;
	private Button sosOffSirenButton;
	private Button showOrderButton;
	private TextView usersCountView;
	private Button coordsUpdButton;

	private TextView whoIsSpeakingText;
	TextView timerView;
	ImageView speakingLeftImage, speakingRightImage;
	private View talkGradientLeftView, talkGradientRightView;
	private ProgressDialog loadingDialog;
	ProgressDialog findingLocationDialog = null;
	boolean dialogDismissible = true;

	private Intent orderInfoIntent, orderListIntent, taximeterIntent,
			financialIntent, announcementsIntent;
	private InterruptibleThread timerThread;
	int tickCounter = 0;

	/**
	 * Label of whoever is speaking, or "" when nobody is. releaseTalkButton restores it, and shows
	 * the speaker views again only when it is non-empty.
	 */
	private String lastChannelLabel = "";
	PopupWindow channelPopup;
	private int selectedChannel = 0;
	/**
	 * Created in onCreate before any finish check, so onDestroy can always remove
	 * updateTimerRunnable from it.
	 */
	Handler updateHandler;
	final Runnable updateTimerRunnable = new IndicatorBlinker(this);

	/**
	 * RED and GREEN set the matching gradient drawable pair, and NONE clears both sides to
	 * transparent. Any other value leaves the backgrounds unchanged.
	 */
	void applyTalkState(StatusLight talkState) {
		switch (talkState) {
		case RED:
			talkGradientLeftView.setBackgroundResource(R.drawable.talk_gradient_left_red);
			talkGradientRightView.setBackgroundResource(R.drawable.talk_gradient_right_red);
			break;
		case GREEN:
			talkGradientLeftView.setBackgroundResource(R.drawable.talk_gradient_left_green);
			talkGradientRightView.setBackgroundResource(R.drawable.talk_gradient_right_green);

			break;
		case NONE:
			talkGradientLeftView.setBackgroundColor(Color.TRANSPARENT);
			talkGradientRightView.setBackgroundColor(Color.TRANSPARENT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After any launched screen returns, whatever the request code, this screen observes the
		// channel again and refreshes the channel label.
		super.onActivityResult(requestCode, resultCode, data);
		if (state.getRoomManager() != null) {
			state.getRoomManager().observeChannel(this);
		}
		updateRadioChannel();
	}

	/**
	 * OFFLINE shows noLink only while the room manager reports connected, so a noAccess label set
	 * earlier stays in place. CONNECTING always shows its text. ONLINE is handled by
	 * updateRadioChannel.
	 */
	void applyWtState(ConnectionState connectionState) {
		switch (connectionState) {
		case OFFLINE:
			if ((state != null) && (state.getRoomManager() != null)
					&& state.getRoomManager().connected)
				radioChannelText.setText(R.string.noLink);
			break;
		case CONNECTING:
			radioChannelText.setText(R.string.connecting);
			break;
		default:
			break;
		}
	}

	private void showFindingLocation() {
		// The dialog can be cancelled with back, which triggers CancelFinishListener, but not by
		// touching outside it.
		findingLocationDialog = ProgressDialog.show(this, "",
				getString(R.string.finding_location), true, true,
				new CancelFinishListener(this));
		findingLocationDialog.setCanceledOnTouchOutside(false);
	}

	private void updateCoordsButton() {
		// The button background follows state.gpsRunning.
		coordsUpdButton
				.setBackgroundResource(state.gpsRunning ? R.drawable.coords_on
						: R.drawable.coords_off);
	}

	private void lockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Used when the room manager is not connected: the label reads noAccess, and the talk,
	 * settings and history buttons are disabled.
	 */
	private void showNoAccess() {
		radioChannelText.setText(R.string.noAccess);
		findViewById(R.id.talkButton).setEnabled(false);
		findViewById(R.id.SettingsButton).setEnabled(false);
		findViewById(R.id.ivHistory).setEnabled(false);
	}

	private void initViews() {
		Log.v("w201", "oncreate wt enter " + Thread.currentThread().toString());
		// start ui
		speakingLeftImage = (ImageView) findViewById(R.id.whoIsSpeakingLeft);
		speakingRightImage = (ImageView) findViewById(R.id.whoIsSpeakingRight);
		timerView = (TextView) findViewById(R.id.tvTimer);
		// Runs the blinker once, directly, during setup.
		updateTimerRunnable.run();
		talkGradientLeftView = findViewById(R.id.talkButtonGradient1);
		talkGradientRightView = findViewById(R.id.talkButtonGradient2);
		loadingDialog = new ProgressDialog(this);

		
		whoIsSpeakingText = (TextView) findViewById(R.id.whoIsSpeakingTV);
		radioChannelText = (TextView) findViewById(R.id.RadioChannelTV);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.talkButton).setOnTouchListener(
				new TalkTouchListener(this));

		// The channel popup is built only when a room manager exists; otherwise channelPopup stays
		// null. onRadioChannelTVClick uses the same check before showing it.
		ListView devicesList = new ListView(this);
		if ((state != null) && (state.getRoomManager() != null)) {
			devicesList
			.setAdapter(new WtListAdapter(this,
					R.layout.wt_simple_list_item, state.getRoomManager().getChannels()));
			devicesList.setOnItemClickListener(new DeviceSelectListener(this));
			channelPopup = new PopupWindow(this);
			channelPopup.setFocusable(true);
			channelPopup.setWidth(LayoutParams.MATCH_PARENT);
			channelPopup.setHeight(LayoutParams.WRAP_CONTENT);
			channelPopup.setContentView(devicesList);
		}
		Intent myIntent = getIntent();
		if (myIntent != null) {
			Bundle extras = myIntent.getExtras();
			if (extras != null) {
				// A missing isPrivate extra reads as false, so the label is left unchanged.
				boolean isPrivate = extras.getBoolean("isPrivate");
				if (isPrivate)
					radioChannelText.setText(getString(R.string.actionPrivateRoom));
			}
		}
		Log.v("w201", "oncreate wt exit " + Thread.currentThread().toString());
	}

	/**
	 * When wtTalkBehavior is true, this releases a held talk. It hides the red light, clears
	 * talkThreadId, restores the speaker label, and stops with TalkDelayedStop. Otherwise each
	 * release toggles: if isSpeaking it stops with TalkStopTask, and if not it starts
	 * TalkStartTask. When the manager is not connected only an errForbidden toast is shown.
	 */
	final void releaseTalkButton() {
		if (state.getRoomManager() != null) {
			if (!state.getRoomManager().connected) {
				RadioUtils.showToast(this, R.string.errForbidden);
			} else if (state.wtTalkBehavior) {
				lockOrientation();
				applyTalkState(StatusLight.NONE);
				state.getRoomManager().talkThreadId = 0L;
				whoIsSpeakingText.setText(lastChannelLabel);
				// After our own talk ends, the speaker image and timer come back only if someone
				// else's label was recorded.
				if (!lastChannelLabel.equals("")) {
					speakingRightImage.setVisibility(View.VISIBLE);
					timerView.setVisibility(View.VISIBLE);
				}
				new Thread(new TalkDelayedStop(this)).start();
			} else {
				if (state.getRoomManager().isSpeaking()) {
					lockOrientation();
					applyTalkState(StatusLight.NONE);
					state.getRoomManager().talkThreadId = 0L;
					new Thread(new TalkStopTask(this)).start();
				} else {
					RadioUtils.lockOrientation(this);
					applyTalkState(StatusLight.RED);
					Thread t = new Thread(new TalkStartTask(this));
					// A thread id is valid before start, so talkThreadId is set before the task
					// can begin running. A value of 0 marks that no talk thread is active.
					state.getRoomManager().talkThreadId = t.getId();
					t.start();
				}
			}
		}
	}

	/**
	 * Does something only when wtTalkBehavior is true: it lights RED and starts TalkDownTask on a
	 * new thread. Any exception is printed rather than thrown out of the touch handling.
	 */
	final void pressTalkButton() {
		try {
			if ((state != null) && (state.getRoomManager() != null)) {
				if (!state.getRoomManager().connected)
					RadioUtils.showToast(this, R.string.errForbidden);
				else {
					if (state.wtTalkBehavior) {
						RadioUtils.lockOrientation(this);
						applyTalkState(StatusLight.RED);
						Thread t = new Thread(new TalkDownTask(this));
						state.getRoomManager().talkThreadId = t.getId();
						t.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the saved last channel number (commit writes synchronously) and interrupts the
	 * speaker timer. Called from onDestroy.
	 */
	private void releaseWtChannel() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(getString(R.string.WT_LAST_CHANNEL_NUM_KEY));
		editor.commit();
		if (timerThread != null)
			timerThread.interrupt();
	}

	private void startTimer() {
		// lastTimerStart is set before the thread starts, so it already holds the start time when
		// the timer first runs.
		lastTimerStart = System.currentTimeMillis();
		timerThread = new InterruptibleThread(timerRunnable);
		timerThread.start();
	}

	private void stopTimer() {
		// Nulls the field after the interrupt so a later stop does nothing.
		if (timerThread != null) {
			timerThread.interrupt();
			timerThread = null;
		}
	}

	long lastTimerStart;

	// arg1 2: someone started talking ("#"-separated device info in obj), 3: everyone stopped
	void handleTimerMessage(Message msg) {
		switch (msg.arg1) {
		case 2:
			String who = (String) msg.obj;
			// For example, "A#B#C" gives the label "C B". For "A#B", index 2 is out of range, so
			// the catch falls back to "A". A string with no '#' gives the whole string.
			String[] devInfo = who.split("#");

			try {
				lastChannelLabel = devInfo[2] + " " + devInfo[1];
			} catch (Exception e1) {
				lastChannelLabel = devInfo[0];
			}

			whoIsSpeakingText.setText(lastChannelLabel);
			speakingRightImage.setVisibility(View.VISIBLE);
			timerView.setVisibility(View.VISIBLE);
			startTimer();
			break;
		case 3:
			// Clearing lastChannelLabel keeps releaseTalkButton from showing the speaker views
			// again.
			whoIsSpeakingText.setText("");
			lastChannelLabel = "";
			speakingLeftImage.setVisibility(View.GONE);
			speakingRightImage.setVisibility(View.GONE);
			timerView.setVisibility(View.GONE);
			stopTimer();
			break;

		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object msg) {
		// Notifications may arrive off the UI thread, so all view work is posted to it.
		runOnUiThread(new UpdateMessageTask(this, msg));
	}

	void updateSosButton() {
		// While sosActive is set, the SOS button stays disabled, and handleActiveSos runs again at
		// every focus refresh.
		if (state.sosActive) {
			sosButton.setEnabled(false);
			state.handleActiveSos();
		} else
			sosButton.setEnabled(true);
	}

	void setUserCount(int users) {
		// The count is concatenated into a string because setText with an int would be read as a
		// resource id. For example, 3 becomes "3".
		usersCountView.setText("" + users);
		updateShowOrderButton();
	}

	/**
	 * The parameter hides the state field: true shows free and false shows busy. The button is
	 * always re-enabled here.
	 */
	void setDriverState(boolean state) {
		driverStateButton.setEnabled(true);
		if (state) {
			driverStateButton.setText(getString(R.string.driver_free));
			driverStateButton.setBackgroundResource(R.drawable.state_free);
		} else {
			driverStateButton.setText(getString(R.string.driver_busy));
			driverStateButton.setBackgroundResource(R.drawable.state_busy);
		}
	}

	void showSirenButton() {
		sosOffSirenButton.setVisibility(View.VISIBLE);
	}

	void setDriverStateEnabled(boolean enabled) {
		// This only disables the button; a value of true leaves it as is. onWindowFocusChanged
		// calls it after setDriverState, so a disabled state wins.
		if (!enabled) {
			driverStateButton.setEnabled(false);
			driverStateButton
					.setBackgroundResource(R.drawable.state_disabled);
		}
	}

	void updateShowOrderButton() {
		if (state.orderStore.getOrderCount() > 0)
			showOrderButton.setBackgroundResource(R.drawable.show_order_enabled);
		else
			showOrderButton
					.setBackgroundResource(R.drawable.show_order_disabled);
	}

	public void btnPeopleClick(View v) {
		if (state.getRoomManager() != null) {
			startActivity(new Intent(this, WTUserListActivity.class));
		}
	}

	public void onSOSOffSirenBtnClick(View v) {
		state.stopEmergLoop();
		sosOffSirenButton.setVisibility(View.GONE);
	}

	public void onDriverSOSButtonClick(View v) {
		if (windowFocused)
			state.showSosDialog(this);
	}

	public void onDriverStateButtonClick(View v) {
		// The button stays disabled until setDriverState re-enables it.
		driverStateButton.setEnabled(false);
		state.toggleOrders();
	}

	public void onShowOrderButtonClick(View v) {
		// With no orders nothing opens, but stopCurrOrderLoop still runs. With one order,
		// currentOrder is set before the info screen opens.
		switch (state.orderStore.getOrderCount()) {
		case 0:
			break;
		case 1:
			state.currentOrder = state.orderStore.orders.get(0);
			startActivity(orderInfoIntent);
			break;
		default:
			startActivity(orderListIntent);
		}
		state.stopCurrOrderLoop();
	}

	public void onRadioChannelTVClick(View v) {
		if (state.getRoomManager() != null) {
			// The popup opens below the driver state button.
			channelPopup.showAsDropDown(driverStateButton, 0, 0);
		}
	}

	public void onSettingsButtonClick(View v) {
		if (state.getRoomManager() != null) {
			Intent intent = new Intent(this, WTSoundSettingsActivity.class);
			startActivity(intent);
		}
	}

	public void onShowInfoButtonClick(View v) {
		startActivity(announcementsIntent);
	}

	public void refreshUi() {
		runOnUiThread(new DialogDismissTask(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested after the base setup but before the layout is inflated.
		requestWindowFeature(defaultWindowFeature);
		setContentView(R.layout.work);

		// The talk button is sized in a posted runnable so it runs after layout, when the view has
		// its real dimensions. Portrait sizes the container and landscape sizes the button.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait
			final View g = findViewById(R.id.talkButtonRL);
			g.post(new TalkButtonLayout(this, g));
		} else { // landscape
			final View g = findViewById(R.id.talkButton);
			g.post(new TalkButtonHeightLayout(this, g));
		}
		// Set before the finish checks. onDestroy clears it even when the screen finishes early.
		state.workScreen = this;

		updateHandler = new Handler();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		orderInfoIntent = new Intent(this, OrderInfoActivity.class);
		orderListIntent = new Intent(this, OrderListActivity.class);
		taximeterIntent = new Intent(this, TaximeterActivity.class);
		financialIntent = new Intent(this, FinancialMenuActivity.class);
		announcementsIntent = new Intent(this, AnnouncementsActivity.class);

		if (state.driverService == null) {
			finish();
		} else {
			// A non-empty profile error string is shown as a toast, and the settings screen
			// replaces this one.
			String warn = state.getProfileErrors();
			if (warn.length() > 0) {
				Toast.makeText(getApplicationContext(), warn,
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, DriverSettings.class));
				finish();
			} else {
				// Clears the flag that BaseDriverActivity set when it started the service.
				state.serviceStarting = false;
				driverStateButton = (Button) findViewById(R.id.DriverStateButton);
				sosButton = (Button) findViewById(R.id.DriverSOSButton);
				sosOffSirenButton = (Button) findViewById(R.id.DriverSOSOffSirenBtn);
				coordsUpdButton = (Button) findViewById(R.id.CoordsUpdButton);
				showOrderButton = (Button) findViewById(R.id.ShowOrderButton);
				usersCountView = (TextView) findViewById(R.id.users);
				initViews();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending blinker posts are dropped so they do not touch views after destroy.
		updateHandler.removeCallbacks(updateTimerRunnable);
		state.workScreen = null;
		super.onDestroy();

		releaseWtChannel();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// While paused, no observer thread runs and this activity no longer receives room updates.
		if (observerThread != null) {
			observerThread.interrupt();
			observerThread = null;
		}
		if (state.getRoomManager() != null)
			state.getRoomManager().removeObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (state.getRoomManager() != null) {
			Log.v("w201", "set observer");
			if (!state.getRoomManager().connected)
				showNoAccess();
			observerThread = new InterruptibleThread(new WaitForIdleTask(this));
			observerThread.start();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The talk mode defaults to true when it has never been saved.
			state.wtTalkBehavior = prefs.getBoolean(
					getString(R.string.WT_BTN_TALK_BEHAVIOR), true);
			prefs.getInt(
					getString(R.string.WT_LAST_CHANNEL_NUM_KEY), -1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityCount goes up in onStart and down in onStop, so it counts started instances of
		// this screen.
		state.activityCount++;
	}

	@Override
	protected void onStop() {
		super.onStop();
		state.activityCount--;
	}

	public void onTaximeterButtonClick(View v) {
		if (state.taximeterEnabled)
			startActivity(taximeterIntent);
	}

	public void onFinanceButtonClick(View v) {
		startActivity(financialIntent);
	}

	public void onCoordsUpdButtonClick(View v) {
		state.openMapScreen(1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Focus can return after dialogs or other screens, so every indicator is read again from
		// state and the connection is started.
		if (hasFocus) {
			applyTalkState(state.getTalkLight());
			setDriverState(state.active);
			setDriverStateEnabled(state.isDriverStateEnabled());
			updateSosButton();
			updateShowOrderButton();
			updateCoordsButton();
			if (state.emergPlayer != null && state.emergPlayer.isPlaying())
				showSirenButton();
			state.startConnection();

			// The finding-location dialog is shown only while there is no last location and no
			// dialog has been created yet.
			if (state.getLocationListener().getLastLocation() == null && findingLocationDialog == null)
				showFindingLocation();

		}
	}

	public void showHistoryClick(View v) {
		if (state.getRoomManager() != null) {
			startActivity(new Intent(this, WTArchiveActivity.class));
		}
	}

	void updateSelectRadioChannelButton(List<RoomClient> channels) {
		((ListView) channelPopup.getContentView()).setAdapter(new WtListAdapter(this,
				R.layout.wt_simple_list_item, channels));
	}

	public void updateRadioChannel() {
		if (state.getRoomManager() != null) {
			ConnectionState connectionState = state.getRoomManager().getConnectionState();
			// Any state other than ONLINE goes to applyWtState; ONLINE shows the channel type.
			if (connectionState != ConnectionState.ONLINE)
				applyWtState(connectionState);
			else {
				Log.v("w201", state.getRoomManager().getChannelType());
				radioChannelText.setText(state.getRoomManager().getChannelType());
			}
		}
	}

}
