/*
 * Tests the taximeter's finance screens through a TaximeterTest helper that holds the running app,
 * its state and the DispatchServer. These screens are tariffs, expenses, other income, statistics
 * and the finance menu. expense() and income() add an entry: each presses the list's plus button,
 * fills the input screen that app.started returns and presses OK. periodFrom() picks a period
 * start in the latest date dialog. Dates are given as days before today, so expected row texts can
 * be built with day(), and stop() shuts the helper down after each test.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import info.soldevik.Driver.taximeter.activity.DetailBillActivity;
import info.soldevik.Driver.taximeter.activity.ExpensesInputActivity;
import info.soldevik.Driver.taximeter.activity.ExpensesListActivity;
import info.soldevik.Driver.taximeter.activity.ExpensesStatistics;
import info.soldevik.Driver.taximeter.activity.IncomingActivity;
import info.soldevik.Driver.taximeter.activity.IncomingInputActivity;
import info.soldevik.Driver.taximeter.activity.SettingEditActivity;
import info.soldevik.Driver.taximeter.activity.TariffSettingsActivity;
import info.soldevik.Driver.taximeter.activity.TariffStatActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FinanceTest {
	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets its own helper,
	 * app and server.
	 */
	final TaximeterTest app = new TaximeterTest();

	@After
	public void stop() {
		app.stop();
	}

	/** The first custom tariff (id 11) as the custom fares the app sent to the server give it. */
	String fares() throws Exception {
		// Waits up to 5000 ms for a packet of type 0x10 and takes element 0 of its "values" array;
		// the tests expect it to begin "name@min order@".
		return ((String[]) app.server.awaitPacket(0x10, 5000).get("values"))[0];
	}

	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add carries over month and year boundaries, so ten days before the 3rd of a
		// month lands in the previous month.
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	static String day(int daysAgo) {
		// Formats the date in the yyyy-MM-dd form that the list rows begin with, so day(10) is the
		// date ten days back as a row shows it.
		return new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(daysAgo).getTime());
	}

	static void setDate(DatePicker picker, int daysAgo) {
		Calendar c = daysAgo(daysAgo);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** Picks the start of a list's period in its date dialog. */
	static void periodFrom(int daysAgo) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		setDate(d.getDatePicker(), daysAgo);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The positive button's listener runs through the main looper, so idling it applies the
		// period before the caller reads the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	ExpensesInputActivity expense(ExpensesListActivity list, int type, int daysAgo, String sum, String note) {
		list.onClick(list.findViewById(R.id.btnPlus));
		ExpensesInputActivity in = app.started(ExpensesInputActivity.class).get();
		((Spinner) in.findViewById(R.id.spinner)).setSelection(type);
		setDate(in.findViewById(R.id.dpDateExpenses), daysAgo);
		type(in, R.id.edCost, sum);
		type(in, R.id.edComments, note);
		// OK with a refused sum leaves the input screen open, so the screen is returned for the
		// caller to check.
		in.onClick(in.findViewById(R.id.btnOK));
		return in;
	}

	IncomingInputActivity income(IncomingActivity list, int daysAgo, String sum, String note) {
		list.onClick(list.findViewById(R.id.btnPlus));
		IncomingInputActivity in = app.started(IncomingInputActivity.class).get();
		setDate(in.findViewById(R.id.dpDateIncoming), daysAgo);
		type(in, R.id.edCost, sum);
		type(in, R.id.edComments, note);
		in.onClick(in.findViewById(R.id.btnOK));
		return in;
	}

	@Test
	public void presetTariffsFromTheServerAndCustomOnesAddedEditedDeleted() throws Exception {
		app.work();
		ActivityController<TariffSettingsActivity> screen = Robolectric.buildActivity(TariffSettingsActivity.class).setup();
		TariffSettingsActivity tariffs = screen.get();
		ListView list = tariffs.findViewById(R.id.lvTariffs);
		// app.work() brings ten preset tariffs from the server; the first is shown with its fields
		// disabled.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Acme Текущие (авто) ", TaximeterTest.rows(list).get(0));
		tariffs.onItemClick(list, null, 0, 0);
		SettingEditActivity preset = app.started(SettingEditActivity.class).get();
		assertEquals("50", ((TextView) preset.findViewById(R.id.edMinOrder)).getText().toString());
		assertFalse(preset.findViewById(R.id.edMinOrder).isEnabled());

		// The plus button adds a custom tariff; pausing the editor saves it and sends the custom
		// fares, so the packet starts "Night@80@".
		tariffs.onClick(tariffs.findViewById(R.id.ibPlusLL));
		ActivityController<SettingEditActivity> edit = app.started(SettingEditActivity.class);
		type(edit.get(), R.id.edName, "Night");
		type(edit.get(), R.id.edMinOrder, "80");
		edit.pause();
		assertTrue(fares().startsWith("Night@80@"));
		// The list is rebuilt on resume, so the screen is paused and resumed before row 10, the
		// first one after the ten presets, is read.
		screen.pause().resume();
		list = tariffs.findViewById(R.id.lvTariffs);
		assertEquals("Night ", TaximeterTest.rows(list).get(10));

		tariffs.onItemClick(list, null, 10, 0);
		edit = app.started(SettingEditActivity.class);
		assertEquals("80", ((TextView) edit.get().findViewById(R.id.edMinOrder)).getText().toString());
		type(edit.get(), R.id.edMinOrder, "90");
		// Editing the same tariff sends the fares again, now starting "Night@90@".
		edit.pause();
		assertTrue(fares().startsWith("Night@90@"));

		// A long press followed by choose(0, 0) removes the custom tariff, which leaves the ten
		// presets.
		tariffs.onItemLongClick(list, null, 10, 0);
		TaximeterTest.choose(0, 0);
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void expensesByTypeDateAndPeriodWithStatistics() throws Exception {
		app.work();
		ActivityController<ExpensesListActivity> screen = Robolectric.buildActivity(ExpensesListActivity.class).setup();
		ExpensesListActivity list = screen.get();
		expense(list, 0, 10, "1000", "fuel");
		expense(list, 1, 0, "350", "wash");
		screen.pause().resume();
		ExpandableListView groups = list.findViewById(R.id.elvExpenses);
		// Expanding both groups puts each group's child rows after its header row; each row text
		// ends with a space.
		groups.expandGroup(0);
		groups.expandGroup(1);
		assertEquals(Arrays.asList("Топливо ", day(10) + " 1000 fuel ", "Мойка ", day(0) + " 350 wash "), TaximeterTest.rows(groups));

		list.onClick(list.findViewById(R.id.edDateFrom));
		// A period starting five days back drops the expense from ten days back, so only the wash
		// group remains.
		periodFrom(5);
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
		assertEquals("Мойка ", TaximeterTest.rows(groups).get(0));

		ExpensesStatistics stats = Robolectric.buildActivity(ExpensesStatistics.class).setup().get();
		String shown = TaximeterTest.rows(stats.findViewById(R.id.lvStatistic)).toString();
		// The totals are 1000 + 350 = 1350 in expenses; with no income the overall result shows as
		// -1350.
		assertTrue(shown, shown.contains("      Топливо 1000 ,       Мойка 350 , " + app.state.getString(R.string.lblTotalExp) + " 1350 "));
		assertTrue(shown, shown.contains(app.state.getString(R.string.msgTotalCost) + " -1350 "));
	}

	@Test
	public void otherIncomeByPeriod() throws Exception {
		app.work();
		ActivityController<IncomingActivity> screen = Robolectric.buildActivity(IncomingActivity.class).setup();
		IncomingActivity list = screen.get();
		income(list, 10, "500", "tips");
		income(list, 0, "200", "parcel");
		screen.pause().resume();
		ListView rows = list.findViewById(R.id.lvIncoming);
		// Income rows come newest first: today's 200 comes before the 500 from ten days back.
		assertEquals(Arrays.asList(day(0) + " 200 parcel ", day(10) + " 500 tips "), TaximeterTest.rows(rows));

		list.onClick(list.findViewById(R.id.edDateFrom));
		periodFrom(5);
		// The same ListView is refiltered in place, so the reference read before the period change
		// still holds the rows.
		assertEquals(Arrays.asList(day(0) + " 200 parcel "), TaximeterTest.rows(rows));
	}

	@Test
	public void tripStatisticsPerTariffWithDelete() throws Exception {
		DetailBillActivity bill = app.billOfATrip();
		// Strips every character that is not a digit, so the bill total can be compared with the
		// sum cell of the trip row.
		String total = ((TextView) bill.findViewById(R.id.tvTotalCost)).getText().toString().replaceAll("\\D", "");
		bill.onClick(bill.findViewById(R.id.btnPay));
		// The odometer value is divided by 1000 to compare with the km cell; the 0.051 tolerance
		// allows that cell to be rounded to one decimal.
		float km = app.state.getGpsTracker().getTrip().getCityOdo() / 1000;

		ExpensesStatistics stats = Robolectric.buildActivity(ExpensesStatistics.class).setup().get();
		ListView list = stats.findViewById(R.id.lvStatistic);
		// The statistics list indents each tariff row with six spaces and ends it with its trip
		// count, here 1 trip for the preset tariff.
		int row = TaximeterTest.rows(list).indexOf("      Acme Текущие (авто) 1 ");
		stats.onItemClick(list, null, row, row);
		TariffStatActivity trips = app.started(TariffStatActivity.class).get();
		ListView tripList = trips.findViewById(R.id.lvStat);
		String[] cells = TaximeterTest.rows(tripList).get(1).split(" "); // date, time, km, sum, agent's share
		assertEquals(km, Float.parseFloat(cells[2]), 0.051);
		assertEquals(total, cells[3]);
		// The agent's share is expected to be a tenth of the sum; for a total of 250 that is 25.0.
		assertEquals(Integer.parseInt(total) / 10f, Float.parseFloat(cells[4]), 1e-3);

		trips.onItemClick(tripList, null, 1, 0);
		TaximeterTest.choose(1, 0); // delete
		// After the delete only the header row and the total row remain, and the trips table is
		// empty.
		assertEquals(2, tripList.getAdapter().getCount()); // the header and the total
		assertEquals(0, app.state.getDatabase().rawQuery("select * from trips", null).getCount());
		// Opened with no tariff id, the screen shows no trips.
		trips = Robolectric.buildActivity(TariffStatActivity.class).setup().get();
		assertEquals(null, ((ListView) trips.findViewById(R.id.lvStat)).getAdapter());
	}

	@Test
	public void financeMenuOpensEachScreenAndShowsTheAccount() throws Exception {
		app.work();
		FinancialMenuActivity menu = Robolectric.buildActivity(FinancialMenuActivity.class).setup().get();
		// The expected text shows this push as a last operation of +123.45 on account 101 with a
		// balance of 0.00. String.format uses the default locale, so its decimal separator matches
		// what the screen formats.
		app.server.pushMoney(1, 12345);
		TextView money = menu.findViewById(R.id.moneyTV);
		String account = app.state.getString(R.string.onAccount) + " №101: " + String.format("%.2f", 0d) + "\n"
				+ app.state.getString(R.string.lastOperation) + ": " + String.format("%+.2f", 123.45);
		// The push comes over the connection, so Apps.await polls until the text matches.
		assertTrue(Apps.await(() -> account.equals(money.getText().toString())));

		Class<?>[] screens = {TariffSettingsActivity.class, ExpensesListActivity.class, IncomingActivity.class, ExpensesStatistics.class};
		for (int i = 0; i < 4; i++) {
			// Each menu item finishes the menu, so a new one is built for every item after the
			// first.
			if (i > 0) menu = Robolectric.buildActivity(FinancialMenuActivity.class).setup().get();
			menu.onListItemClick(null, null, i, i);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void emptyOrInvalidSumsAreRefused() throws Exception {
		app.work();
		ExpensesListActivity expenses = Robolectric.buildActivity(ExpensesListActivity.class).setup().get();
		// For expenses, "", "abc" and "0" are all refused with msgEnterAmount, and the input
		// screen stays open.
		for (String sum : new String[] {"", "abc", "0"}) {
			ExpensesInputActivity in = expense(expenses, 0, 0, sum, "x");
			assertEquals(app.state.getString(R.string.msgEnterAmount), ShadowToast.getTextOfLatestToast());
			assertFalse(in.isFinishing());
		}
		IncomingActivity incoming = Robolectric.buildActivity(IncomingActivity.class).setup().get();
		ShadowToast.reset();
		// For income the handling differs: "0" closes the screen with no toast, and "" closes it
		// with msgErrornumber. Neither case stores a row, as the two queries below check.
		assertTrue(income(incoming, 0, "0", "x").isFinishing()); // closed without a word
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(income(incoming, 0, "", "x").isFinishing());
		assertEquals(app.state.getString(R.string.msgErrornumber), ShadowToast.getTextOfLatestToast());
		assertEquals(0, app.state.getDatabase().rawQuery("select * from expenses", null).getCount());
		assertEquals(0, app.state.getDatabase().rawQuery("select * from other_incoming", null).getCount());
	}
}
