/*
 * Shows the driver's account balance and last operation above a fixed menu of taximeter screens.
 * The text is built from the application-wide ClientState. FinancialOperationReceiver, registered
 * for the app's FROM_APP broadcast, can call updateMoneyText to refresh it while the screen lives.
 * Without a running driver service the screen closes at once.
 */
package info.soldevik.Driver;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import info.soldevik.Driver.taximeter.activity.ExpensesListActivity;
import info.soldevik.Driver.taximeter.activity.ExpensesStatistics;
import info.soldevik.Driver.taximeter.activity.IncomingActivity;
import info.soldevik.Driver.taximeter.activity.TariffSettingsActivity;

public final class FinancialMenuActivity extends ListActivity {
	
	ClientState clientState;
	boolean windowFocused;
	private TextView moneyView;
	private final BroadcastReceiver receiver = new FinancialOperationReceiver(this);

	/**
	 * Both amounts are kept in hundredths: a balance of 12345 prints as 123.45, and money of -500
	 * prints as -5.00 with a forced sign. Both use the default locale's number format.
	 */
	final void updateMoneyText() {
		moneyView.setText(getString(R.string.onAccount)+" №"+clientState.login+": "+
				String.format("%.2f", clientState.balance/100d)+"\n"+
				getString(R.string.lastOperation)+": "+String.format("%+.2f", clientState.money/100d));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fin_menu);
		clientState = (ClientState) getApplicationContext();
		// Registered before the service check, so onDestroy unregisters even when the screen
		// closes at once; the catch absorbs a failed unregister.
		registerReceiver(receiver, new IntentFilter("info.soldevik.Driver.action.FROM_APP"));
		if(clientState.driverService==null)
			finish();
		else {
			setListAdapter(new FinancialMenuAdapter(this, this,
					android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.tax_menu)));
			moneyView = findViewById(R.id.moneyTV);
			updateMoneyText();
		}
	
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The item id picks the screen. When the taximeter is disabled no screen opens, and finish
		// runs after every click either way.
		if (clientState.taximeterEnabled)
			switch ((int) id) {
			case 0:
				startActivity(new Intent(this, TariffSettingsActivity.class));
				break;
			case 1:
				startActivity(new Intent(this, ExpensesListActivity.class));
				break;
			case 2:
				startActivity(new Intent(this, IncomingActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, ExpensesStatistics.class));
				break;
		}
		finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
	}
}
