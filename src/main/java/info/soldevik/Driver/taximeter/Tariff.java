/*
 * Loads one row of the SQLite tariff table and prices a Trip with it. The constructor copies the
 * row's rates and service amounts into fields. calculateCost returns the rounded fare from
 * distance, waiting, paid pauses, podacha and the trip's start cost. describe rebuilds the same
 * parts as string entries in a map, then adds the chosen services and percentage adjustments. Both
 * methods overwrite the shared paidWaitCost field, and describe also resets serviceTotal, so
 * neither carries totals over from an earlier call.
 */
package info.soldevik.Driver.taximeter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import info.soldevik.Driver.ClientState;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Tariff
 */
public class Tariff {
	/**
	 * Per-service values indexed 0 to 18. Slots 0-4 and 8-17 come from the service_1..service_5
	 * and service_9..service_18 columns, slots 5-7 are fixed at 5, 10 and 5, and slot 18 holds
	 * beznal_percent.
	 */
	private final float[] services;
	/**
	 * Tariff name
	 */
	private String name;
	/**
	 * Minimum order cost in money units
	 */
	private int minOrder = 28;
	/**
	 * Free distance in Km
	 */
	private int minKm = 3;
	/**
	 * Cost of driving within the city for 1Km
	 */
	private float costPerKmCity = 3f;
	/**
	 * Cost of driving between cities for 1 Km
	 */
	private float costPerKmOut = 5f;
	/**
	 * Cost per hour
	 */
	private float hourRate = 70;
	/**
	 * Cost per idle/low speed
	 */
	private float slowSpeedCost = 0.75f;
	/**
	 * Free wait time in slow speed
	 */
	private int freeTimeWait = 5;
	/**
	 * Holds -1 until the constructor sets it to the requested tariffID.
	 */
	private int id = -1;
	/**
	 * PAid idle cost
	 */
	private float paidWait = 0;
	/**
	 * Paid approach Km
	 */
	private float paidPodachaKm = 3;
	/**
	 * Formats numbers with one decimal place, e.g. distances in km.
	 */
	private final DecimalFormat oneDecimalFormat;
	/**
	 * Formats numbers with no decimal places, for money amounts.
	 */
	private final DecimalFormat integerFormat;
	/**
	 * Paid-pause charge from the most recent calculateCost or describe call.
	 */
	private int paidWaitCost;
	/**
	 * Sum of the enabled fixed-amount services, rebuilt on each describe call.
	 */
	private float serviceTotal;

	/**
	 * Constructor
	 *
	 * @param tariffID    Tariff ID as in the DataBase
	 * @param state       Client state that holds the database
	 */
	public Tariff(int tariffID, ClientState state) throws SQLException {
		oneDecimalFormat = new DecimalFormat("###0.0");
		integerFormat = new DecimalFormat("######");
		paidWaitCost = 0;
		serviceTotal = 0;
		services = new float[19];
		SQLiteDatabase db = state.getDatabase();
		// A missing database, a null cursor or a query with no matching row each ends in
		// SQLiteException.
		if (db == null)
			throw new SQLiteException();
		final Cursor c = db.rawQuery("select * from tariff where _id=" + tariffID, new String[]{});
		if (c == null)
			throw new SQLiteException();
		// The cursor is closed before throwing, so it is not left open when no row matches.
		if (!c.moveToFirst()) {
			c.close();
			throw new SQLiteException();
		}
		name = c.getString(c.getColumnIndex("name"));
		minOrder = c.getInt(c.getColumnIndex("min_order"));
		minKm = c.getInt(c.getColumnIndex("min_km"));
		costPerKmCity = c.getFloat(c.getColumnIndex("cost_km_city"));
		hourRate = c.getFloat(c.getColumnIndex("hour_rate"));
		slowSpeedCost = c.getFloat(c.getColumnIndex("slow_speed_cost"));
		freeTimeWait = c.getInt(c.getColumnIndex("free_time_wait"));
		costPerKmOut = c.getFloat(c.getColumnIndex("cost_km_out"));
		freeTimeWait = c.getInt(c.getColumnIndex("free_time_wait"));
		id = c.getInt(c.getColumnIndex("_id"));
		paidWait = c.getFloat(c.getColumnIndex("paid_wait"));

		services[0] = c.getFloat(c.getColumnIndex("service_1"));
		services[1] = c.getFloat(c.getColumnIndex("service_2"));
		services[2] = c.getFloat(c.getColumnIndex("service_3"));
		services[3] = c.getFloat(c.getColumnIndex("service_4"));
		services[4] = c.getFloat(c.getColumnIndex("service_5"));
		// hardcoded service sums
		services[5] = 5f;
		services[6] = 10f;
		services[7] = 5f;

		paidPodachaKm = c.getFloat(c.getColumnIndex("paid_podacha"));

		// The table has no service_6..service_8 columns, so slots 8-17 read service_9..service_18,
		// the column number being the index plus one.
		for (int i = 8; i < 18; i++) {
			services[i] = c.getFloat(c.getColumnIndex("service_" + (i + 1)));
		}
		services[18] = c.getInt(c.getColumnIndex("beznal_percent"));

		c.close();

		id = tariffID;
	}

	/**
	 * @return Trip cost
	 */
	public float calculateCost(Trip trip) {
		float moneyHour, moneyWait, idleTime, km, moneyMin, moneyKm, moneyPodacha;

		// A minOrder of -1 selects time billing: drive time in hours times hourRate, with no
		// minimum, wait, distance or podacha charge.
		if (minOrder != -1) {
			// In metered mode the fare starts at minOrder, and distance is charged only beyond the
			// first minKm kilometres.
			moneyMin = minOrder;

			// Wait time is in milliseconds and freeTimeWait is in minutes. With freeTimeWait 5 and
			// a wait of 480000 ms, idleTime is 480 - 300 = 180 s, and moneyWait = round(180 *
			// slowSpeedCost / 60), which is slowSpeedCost per billed minute.
			if (((float) trip.getWaitTime() / 1000f / 60f) > freeTimeWait) {
				idleTime = ((int) (trip.getWaitTime() / 1000f)) - (freeTimeWait * 60);
				moneyWait = Math.round(idleTime * slowSpeedCost / 60f);
			} else
				moneyWait = 0;

			moneyKm = 0;
			// Free kilometres are used up by city distance first. For city 5 km, out 2 km and
			// minKm 3: diff2 = 2 and diff = 0, so moneyKm = 2 * costPerKmOut + 2 * costPerKmCity.
			float commonKm = ((trip.getOutCityOdo() / 1000f) + (trip.getCityOdo() / 1000f));
			float freeKm = minKm;

			if (commonKm > minKm) {
				float diff = (0f);
				float diff2 = (0f);
				if (((trip.getCityOdo() / 1000f) - minKm) > 0) {
					diff2 = (((trip.getCityOdo() / 1000f) - freeKm));
					diff = 0;
				} else {
					diff2 = (0);
					diff = (freeKm - (trip.getCityOdo() / 1000f));
				}
				// For city 2 km, out 4 km and minKm 3: diff = 1 free km is left for the
				// out-of-city part, so km = 4 - 1 = 3 and moneyKm = 3 * costPerKmOut.
				km = ((trip.getOutCityOdo() / 1000f) - diff > 0) ? ((trip.getOutCityOdo() / 1000f) - diff)
						: (diff - (trip.getOutCityOdo() / 1000f));

				moneyKm = (km) * costPerKmOut + (diff2) * costPerKmCity;
			}

			// Paid podacha
			if ((paidPodachaKm > 0) && (trip.getRate() > paidPodachaKm)) {
				// Only the trip rate above paidPodachaKm is charged, at the city price. For
				// example, a rate of 5 with paidPodachaKm 3 and costPerKmCity 4 gives 8.
				float diffKMpaidPo = trip.getRate() - paidPodachaKm;
				moneyPodacha = (diffKMpaidPo) * costPerKmCity;
			} else {
				moneyPodacha = 0;
			}
			moneyHour = 0;
		} else {
			moneyMin = 0;
			// With minOrder -1, billing is by time: driving time in ms * hourRate / 3600000. For
			// example, 1800000 ms at 70 per hour gives 35.
			moneyHour = trip.getDriveTime() * hourRate / 1000f / 3600f;
			moneyWait = 0;
			moneyKm = 0;
			moneyPodacha = 0;

		}
		paidWaitCost = 0;
		// Paid pauses are charged in both modes, at paidWait per minute, on whole seconds. For
		// example, 90000 ms at paidWait 2 gives round(2 / 60 * 90) = 3.
		if ((trip.getPausedTime() > 0) && (paidWait != 0)) {
			paidWaitCost = Math.round(paidWait / 60f * (int) ((float) trip.getPausedTime() / 1000f));
		}
		// FULL COST //
		return Math.round(moneyHour + (moneyPodacha + trip.getStartCost() + paidWaitCost) + moneyKm + moneyWait + moneyMin);

	}

	/**
	 * @return Tariff id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return Extended description of the given trip
	 */
	public HashMap<String, String> describe(Trip trip, boolean[] enabledServices) {
		// Fills the map with the same parts that calculateCost uses, under named keys, adding a
		// key only when its part applies. enabledServices is read up to index 18, so it needs at
		// least 19 entries.
		HashMap<String, String> hm = new HashMap<String, String>();
		serviceTotal = 0;
		paidWaitCost = 0;
		float moneyHour, moneyWait, idleTime, km, moneyMin, moneyKm, moneyPodacha;
		hm.put("name", name);
		moneyWait = 0;
		moneyKm = 0;
		moneyHour = 0;
		moneyMin = 0;
		idleTime = 0;
		moneyPodacha = 0;
		km = 0;
		if ((trip.getPausedTime() > 0) && (paidWait != 0)) {
			hm.put("paidWait", "" + trip.getPausedTime());
			paidWaitCost = Math.round(paidWait / 60f * (int) ((float) trip.getPausedTime() / 1000f));
			hm.put("paidWaitCost", "" + paidWaitCost);
		}
		if (minOrder != -1) {
			hm.put("minTarif", minOrder + "");
			moneyMin = minOrder;
			if (((float) trip.getWaitTime() / 1000f / 60f) > freeTimeWait) {
				idleTime = ((int) (trip.getWaitTime() / 1000f)) - (freeTimeWait * 60);
				{
					moneyWait = Math.round(idleTime * slowSpeedCost / 60f);
					hm.put("freeTimeWait", String.valueOf(freeTimeWait));
					// timerWait is the billed wait in milliseconds: the wait time minus the free
					// minutes.
					hm.put("timerWait", String.valueOf(trip.getWaitTime() - (freeTimeWait * 60 * 1000)));
					hm.put("moneyWait", String.valueOf(Math.round(moneyWait)));
				}
			}

			// km and diff2 first report the raw out-of-city and city distances in km, and are then
			// recomputed for billing below.
			km = (trip.getOutCityOdo() / 1000f);
			if (km > 0) {
				hm.put("nonCitiOdo", (oneDecimalFormat.format(km)));
			}

			float diff2 = ((trip.getCityOdo() / 1000f));
			if (diff2 > 0) {
				hm.put("citiOdo", (oneDecimalFormat.format(diff2)));
			}

			moneyKm = 0;
			float commonKm = ((trip.getOutCityOdo() / 1000f) + (trip.getCityOdo() / 1000f));
			float freeKm = minKm;
			hm.put("freeKm", String.valueOf(freeKm));
			if (commonKm > minKm) {
				float diff = (0f);
				diff2 = (0f);
				if (((trip.getCityOdo() / 1000f) - minKm) > 0) {
					diff2 = (((trip.getCityOdo() / 1000f) - freeKm));
					diff = 0;
				} else {
					diff2 = (0);
					diff = (freeKm - (trip.getCityOdo() / 1000f));
				}
				km = ((trip.getOutCityOdo() / 1000f) - diff > 0) ? ((trip.getOutCityOdo() / 1000f) - diff) : (diff - (trip.getOutCityOdo() / 1000f));

				moneyKm = (km) * costPerKmOut + (diff2) * costPerKmCity;
				hm.put("money_km", "" + Math.round(moneyKm));
			}
		} else {
			moneyHour = trip.getDriveTime() * hourRate / 1000f / 3600f;

			hm.put("moneyHour", "" + Math.round(moneyHour));

		}
		// Paid podacha
		if ((minOrder != -1) && (paidPodachaKm > 0) && (trip.getRate() > paidPodachaKm)) {
			float diffKMpaidPo = trip.getRate() - paidPodachaKm;
			moneyPodacha = (diffKMpaidPo) * costPerKmCity;
			hm.put("paidPodacha", integerFormat.format(diffKMpaidPo * costPerKmCity));
			hm.put("paidPodachaKM", oneDecimalFormat.format(trip.getRate()));
			hm.put("paidFreeKM", oneDecimalFormat.format(paidPodachaKm));

		}
		// INITIAL SUM //
		if (trip.getStartCost() > 0) {
			hm.put("initSum", integerFormat.format(trip.getStartCost()));
		}

		hm.put("tripTime", trip.getDriveTime() + "");
		// SERVICES //
		for (int i = 0; i < 5; i++) {
			if (enabledServices[i]) {
				if (services[i] > 0) {
					hm.put("service_" + i, Math.round(services[i]) + "");
					serviceTotal += Math.round(services[i]);
				}
			}
		}

		for (int i = 8; i < 18; i++) {
			if (enabledServices[i]) {
				if (services[i] > 0) {
					hm.put("service_" + i, Math.round(services[i]) + "");
					serviceTotal += Math.round(services[i]);
				}
			}
		}

		// FULL COST //
		float fullCost = (float) (moneyHour + (serviceTotal + paidWaitCost) + moneyKm + moneyWait + (moneyMin + moneyPodacha) + trip.getStartCost());

		// Slots 5-7 apply in order to the running total: -5%, -10%, +5%. With 100 and slots 5 and
		// 7 enabled, service_5 is 5 and the total becomes 95; service_7 is then round(4.75) = 5
		// and the total becomes 99.75.
		if (enabledServices[5]) {
			hm.put("service_5", Math.round(fullCost * 0.05f) + "");
			fullCost = (float) (fullCost * 0.95);
		}
		if (enabledServices[6]) {
			hm.put("service_6", Math.round(fullCost * 0.1f) + "");
			fullCost = (float) (fullCost * 0.9);
		}
		if (enabledServices[7]) {
			hm.put("service_7", Math.round(fullCost * 0.05f) + "");
			fullCost = (float) (fullCost * 1.05);
		}
		// Adds services[18] percent of the running total. For example, 10 on 200 adds 20.
		if (enabledServices[18]) {
			hm.put("service_18", Math.round(services[18] / 100f * fullCost) + "");
			fullCost = fullCost * (1 + services[18] / 100f);
		}

		hm.put("totalMoney", Math.round(fullCost) + "");

		return hm;

	}
}
