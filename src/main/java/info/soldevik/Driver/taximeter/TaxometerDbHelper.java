/*
 * Creates the SQLite database "taxometer" at schema version 1 and seeds it. On first creation it
 * builds the tariff, other_incoming, odos, trips, expenses and expenses_type tables. It then
 * inserts ten default tariffs and one expense type for each entry of a string-array resource.
 * onUpgrade has an empty body.
 */
package info.soldevik.Driver.taximeter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.soldevik.Driver.R;

/**
 * Database Helper class
 */
public class TaxometerDbHelper extends SQLiteOpenHelper {
	/**
	 * Kept so that onCreate can read the expense type names from the app resources.
	 */
	private final Context context;
	/**
	 * Default tariff names
	 */
	public static final String[] TARIFF_NAMES = {"\"Acme Текущие (авто)\"", "\"Acme Предв (авто)\"",
			"\"Acme Текущие (микр)\"", "\"Acme Предв (микр)\"", "\"Acme Текущие (груз)\"", "\"Acme Предв (груз)\"",
			"\"Acme Текущие (техп)\"", "\"Acme Предв (техп)\"", "\"Acme Текущие (унив)\"",
			"\"Acme Предв (унив)\""};

	/**
	 * Constructor
	 *
	 * @param ctx The context
	 */
	public TaxometerDbHelper(Context ctx) {
		super(ctx, "taxometer", null, 1);
		context = ctx;
	}

	/**
	 * All statements run inside one transaction, which is marked successful only after every table
	 * and seed row has been written.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		// Tariff's constructor reads these column names. The table has no service_6..service_8
		// columns, matching the index gap in its services array.
		db.execSQL("CREATE TABLE tariff(  _id INTEGER PRIMARY KEY,  name TEXT,  type_of_vehicle INTEGER,  min_order INTEGER,  min_km INTEGER,  cost_km_city REAL,  hour_rate REAL,  slow_speed_cost REAL, agent_percent INTEGER, agent_sum INTEGER, beznal_percent INTEGER, cost_km_out REAL, hour_rate_km_limit INTEGER, free_time_wait INTEGER, readonly INTEGER, fav INTEGER, paid_wait REAL,service_1 REAL,service_2 REAL,service_3 REAL,service_4 REAL,service_5 REAL,service_9 REAL,service_10 REAL,service_11 REAL,service_12 REAL,service_13 REAL,service_14 REAL,service_15 REAL,service_16 REAL,service_17 REAL,service_18 REAL,paid_podacha REAL);");
		db.execSQL("CREATE TABLE other_incoming (  _id INTEGER PRIMARY KEY autoincrement,  cost REAL,  cost_date TEXT,  comments TEXT);");

		db.execSQL("CREATE TABLE odos ( _id INTEGER PRIMARY KEY autoincrement,odo real,date text)");
		db.execSQL("CREATE TABLE trips(  _id INTEGER PRIMARY KEY autoincrement,  trip_date TEXT,  trip_odo REAL,  trip_total_cost REAL,  id_tariff INTEGER,  trip_time INTEGER, start_lat REAL, start_lon REAL,end_lat REAL,end_lon REAL);");
		db.execSQL("CREATE TABLE expenses ( _id INTEGER PRIMARY KEY autoincrement,date TEXT,id_type INTEGER,comments TEXT,cost real,odo integer)");
		db.execSQL("CREATE TABLE expenses_type ( _id INTEGER PRIMARY KEY autoincrement,name text)");
		// add Tariffs
		for (int i = 0; i < 10; i++) {
			// Each default tariff gets _id i + 1, so ids run 1 to 10, with min_order 0, min_km 3
			// and zero for every other value. The TARIFF_NAMES entries already carry their own
			// double quotes, so they are spliced straight into the SQL.
			db.execSQL("INSERT INTO tariff(_id, name, type_of_vehicle, min_order, min_km, cost_km_city, hour_rate, slow_speed_cost, agent_percent, agent_sum, beznal_percent, cost_km_out, hour_rate_km_limit,free_time_wait, readonly, fav, paid_wait, service_1, service_2, service_3, service_4, service_5, service_9, service_10, service_11, service_12, service_13, service_14, service_15, service_16, service_17, service_18, paid_podacha) VALUES (" + (i + 1) + ", " + TARIFF_NAMES[i] + ", 1, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)");
		}
		//add expenses type
		String[] expenses = context.getResources().getStringArray(R.array.expenses_type);
		// One expenses_type row is inserted per resource entry, in array order, with
		// autoincremented ids.
		for (String item : expenses) {
			ContentValues cv = new ContentValues();
			cv.put("name", item);
			db.insert("expenses_type", null, cv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
