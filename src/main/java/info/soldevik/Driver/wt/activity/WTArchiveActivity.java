/*
 * This screen lists archive records from the time in selectedTime onward. Loading, item playback
 * and the final cleanup each run on their own new thread. update() and runOnUiThread bring
 * observer messages back to the main thread. Each date and time button gets its own listener, and
 * the list reports taps to this activity.
 */
package info.soldevik.Driver.wt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.CallTimer;
import info.soldevik.Driver.wt.looper.RunnableDispatcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Records of the current room from the chosen date and time on. Tapping one plays it and the ones
 * after it.
 */
public class WTArchiveActivity extends Activity implements Observer, AdapterView.OnItemClickListener {

	ClientState clientState;
	ProgressDialog dialog;
	ArrayList<CallTimer> archiveList;
	ArchiveListAdapter archiveAdapter;
	ListView archiveListView;
	/**
	 * This is the start of the archive window. For example, a screen opened at 00:20 starts at
	 * 23:20, because Calendar.add moves the day back as well.
	 */
	final Calendar selectedTime = Calendar.getInstance();
	final ArchiveDateSetListener dateSetListener = new ArchiveDateSetListener(this);
	final ArchiveTimeSetListener timeSetListener = new ArchiveTimeSetListener(this);
	final RunnableDispatcher archiveHandler = new RunnableDispatcher(new ArchiveListHandler(this));
	/**
	 * refreshHandler's pending refreshRunnable is removed in onDestroy, so no refresh runs after
	 * the screen is gone.
	 */
	final RunnableDispatcher refreshHandler = new RunnableDispatcher();
	final Runnable refreshRunnable = new ArchiveRefreshRunnable(this);
	private Button dateButton, timeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientState = (ClientState) getApplicationContext();
		setContentView(R.layout.wt_archive);
		dateButton = (Button) findViewById(R.id.btnDate);
		dateButton.setOnClickListener(new DateButtonClickListener(this));
		timeButton = (Button) findViewById(R.id.btnTime);
		timeButton.setOnClickListener(new TimeButtonClickListener(this));
		archiveListView = (ListView) findViewById(R.id.lvArchive);
		archiveListView.setOnItemClickListener(this);
		// the last hour by default
		selectedTime.add(Calendar.HOUR_OF_DAY, -1);
		// This must come after the buttons are found and after the one-hour shift, or the labels
		// would show the wrong time or hit null views.
		updateDateTimeLabels();
		reloadArchive();
	}

	void updateDateTimeLabels() {
		// This uses two-digit day.month.year. Below, 24-hour time is used, so half past one in the
		// afternoon reads 13:30.
		dateButton.setText(new SimpleDateFormat("dd.MM.yyyy").format(selectedTime.getTime()));
		timeButton.setText(new SimpleDateFormat("HH:mm").format(selectedTime.getTime()));
	}

	void reloadArchive() {
		// This creates a new indeterminate dialog each time and replaces the earlier reference in
		// dialog, while the load runs on its own thread.
		dialog = ProgressDialog.show(this, "", getString(R.string.msgLoading), true);
		new Thread(new ArchiveLoadRunnable(this)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position goes to the runnable, so playback starts from that row. The work
		// stays off the UI thread.
		new Thread(new ArchiveItemClickRunnable(this, position)).start();
	}

	@Override
	public void update(Observable observable, Object msg) {
		// Observers may be notified on any thread, so the message is handled on the main thread,
		// where views can be changed.
		runOnUiThread(new ArchiveMessageRunnable(this, msg));
	}

	@Override
	protected void onDestroy() {
		// The pending refresh is cancelled before the cleanup thread starts and before
		// super.onDestroy.
		refreshHandler.removeCallbacks(refreshRunnable);
		new Thread(new ArchiveCompleteRunnable(this)).start();
		super.onDestroy();
	}
}
