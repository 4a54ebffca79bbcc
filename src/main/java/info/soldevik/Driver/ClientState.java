/*
 * Holds the process-wide state of the driver app: preferences, sound players, tariff rows, map and
 * GPS handles, order and connection objects, and the HTTP API. onCreate builds this in a fixed
 * order: crash reporter, main-thread Handler, device identity, players, preferences (which need
 * pointList and then load sounds), order store, tariff rows from SQLite, connection manager,
 * location listener, and the Retrofit API. Many public methods only post a Runnable to the
 * handler, so they can be called from worker threads while the real work runs on the main looper.
 * startWork sets up location, the tracker thread, the GPS tracker and the sound pool; shutdown
 * tears these down, logs off and restores saved audio settings.
 */
package info.soldevik.Driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Adapter;
import android.widget.Toast;

import info.soldevik.Driver.gps.BestLocationListener;
import info.soldevik.Driver.gps.GmTrackStore;
import info.soldevik.Driver.gps.OsmTrackStore;
import info.soldevik.Driver.gps.PointList;
import info.soldevik.Driver.gps.TrackStore;
import info.soldevik.Driver.gps.TrackerThread;
import info.soldevik.Driver.network.DriverApi;
import info.soldevik.Driver.network.PacketWriter;
import info.soldevik.Driver.network.connection.ConnectionManager;
import info.soldevik.Driver.network.connection.ConnectionThread;
import info.soldevik.Driver.network.outgoing.CheckIn;
import info.soldevik.Driver.network.outgoing.Coordinates;
import info.soldevik.Driver.network.outgoing.CustomFare;
import info.soldevik.Driver.network.outgoing.FlagUpdate;
import info.soldevik.Driver.network.outgoing.LoggingOff;
import info.soldevik.Driver.network.outgoing.Toggle;
import info.soldevik.Driver.order.PointTracker;
import info.soldevik.Driver.taximeter.GpsTracker;
import info.soldevik.Driver.taximeter.TaxiUtils;
import info.soldevik.Driver.taximeter.TaxometerDbHelper;
import info.soldevik.Driver.taximeter.activity.TaximeterActivity;
import info.soldevik.Driver.radio.RoomManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.converter.gson.GsonConverterFactory;
import com.google.gson.GsonBuilder;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

public final class ClientState extends Application {
	/**
	 * Static and assigned only at the end of onCreate, so getDriverApi returns null until the
	 * Application has been created.
	 */
	private static DriverApi driverApi;

	/**
	 * Fallback values for the five "radius_i" preference keys read in loadPreferences; the length
	 * must match radiuses and that loop's bound of 5.
	 */
	private static final int[] DEFAULT_RADIUSES =
	    new int[] {4, 10, 20, 20, 6};

	/**
	 * Created in onCreate on the main thread and bound to its looper; every posting method
	 * dereferences it, so none of them may run before onCreate.
	 */
	private Handler handler;

	private AudioManager audioManager;
	/**
	 * Audio state captured in getRoomManager just before the room manager is first built, and
	 * written back in shutdown; setTalking also reuses savedSpeakerphone.
	 */
	private boolean savedSpeakerphone;
	private int savedRingerMode;
	private int savedAudioMode;
	private int savedVolume;
	
	/**
	 * Created in startWork and released and nulled in shutdown; the two sound ids stay -1 until
	 * startWork loads them.
	 */
	public SoundPool soundPool;
	public int talkSoundId = -1;	
	public int callSoundId = -1;
	
	// Звуки состояний таксометра.
	public Ringtone onTopRingtone;
	public Ringtone startRingtone;
	public Ringtone stopRingtone;
	public Ringtone waitRingtone;
	public Ringtone cashRingtone;
	public Ringtone takeOrderRingtone;
	
	// Custom sound sources.
	MediaPlayer emergPlayer;
	MediaPlayer cashPlayer;
	/**
	 * Replaced on every loadSounds call, which can happen again whenever preferences are reloaded.
	 */
	volatile MediaPlayer advOrderPlayer;
	MediaPlayer currOrderPlayer;
	MediaPlayer connectionPlayer;
	MediaPlayer changeStatePlayer;
	
	/**
	 * Screens register here and may be cleared from another thread, so readers copy the field to a
	 * local before the null check and the call.
	 */
	public volatile DriverMapActivityOSM mapScreenOsm;
	public volatile DriverMapActivityGM mapScreenGm;
	public volatile WorkActivity workScreen;
	DriverSettings settingsScreen;
	public AnnouncementsActivity announcementsScreen;
	FeedbackActivity feedbackScreen;
	OrderListActivity orderListScreen;
	public TaximeterActivity taximeterScreen;

	DriverService driverService;
	
	/**
	 * Set true as the last step of startWork and false first in shutdown; getRoomManager creates a
	 * room manager only while this is true.
	 */
	volatile boolean running = false;
	public volatile boolean readyToWork;
	volatile boolean active;
	public volatile boolean gpsError;
	public volatile boolean gpsRunning;
	public boolean mapEnabled;
	public volatile int announcementChecksum;
	public volatile int workMode;

	// 0 - OSM, 1 - GM.
	public volatile int mapType;

	/**
	 * A value of 0,0 means no location: hasLocation tests for it, and shutdown and clearLocation
	 * reset to it.
	 */
	public volatile float latitude;
	public volatile float longitude;
	private SQLiteDatabase database;
	private TaxometerDbHelper dbHelper;
	GpsTracker gpsTracker;
	Intent orderInfoIntent;
	LocationManager locationManager;

	public volatile PointTracker pointTracker;
	public volatile OrderStore orderStore;
	public volatile ConnectionManager connectionManager;
	volatile RoomManager roomManager;

	/**
	 * Created lazily in startWork, started only by startConnection, and interrupted and dropped in
	 * shutdown, so each work session gets a fresh thread.
	 */
	private volatile TrackerThread trackerThread;
	private String connectionSoundUri;
	private String changeStateSoundUri;

	public volatile DeviceIdentity deviceIdentity;
	volatile BestLocationListener locationListener;

	/**
	 * Added to the agency percent in buildOrderRecord after division by 10, so a value of 25 adds
	 * 2.5.
	 */
	public volatile int fareCorrection;
	/**
	 * Added to each order's time shift in buildOrderRecord to produce the displayed HH:mm:ss time.
	 */
	public volatile long timeOffset;
	
	public byte[] apkBytes;
	
	/**
	 * -1 means no current order; shutdown restores it.
	 */
	volatile int currentOrderId = -1;
	final List<Integer> emergencyDriverIds = new ArrayList<Integer>();

	/** Мобильный оператор SIM-карты. */
	public volatile String phoneOperator;

	// Настройки профиля.
	public volatile String login;
	public volatile String password;
	public volatile boolean settingsChanged;
	public volatile boolean customFareChanged;
	public int advOrderRadius;
	public volatile int paramsId;
	public volatile int readTimeout;
	public volatile int reconnectTimeout;
	public volatile int halfTimeWindow;
	public volatile int gpsInfoInterval;
	public volatile int maxDeltaInaccuracy;
	public volatile int locationMinTime;
	public volatile int locationMinDistance;
	
	MapMarkerPaints mapPaints;
	TrackStore trackStore;
	PointList pointList;
	
	/**
	 * Filled from preferences in loadPreferences, falling back to DEFAULT_RADIUSES per index.
	 */
	int[] radiuses = new int[5];

	/** Услуги и экстренные состояния из настроек. */
	public final boolean[] flags = new boolean[23];
	
	/** Номера телефонов. */
	public final String[] phones = new String[5];
	
	/** Колбэк, сообщение, гос.номер. */
	public volatile boolean callbackEnabled;
	public volatile String message, licenseNum;

	/**
	 * Seventeen '@'-joined rows indexed by tariff id minus one; loadTariffRows blanks them all
	 * before refilling from the database.
	 */
	public volatile String[] tariffRows;

	String errorMessage = "", announcementText = "", emergencyText = "";
	
	public final boolean[] spareFlags = new boolean[] {false, false, false, false, false};

	volatile boolean spareShown = false;
	boolean onTopAllowed = true;
	
	/** Деньги. */
	long money;
	
	/** Метка времени последнего денежного обновления. */
	long lastMoneyUpdate;
	
	/**
	 * showOnTopMessage launches the on-top screen only while this is positive and onTopShown is
	 * false.
	 */
	public int pendingOnTop = 0;
	
	volatile boolean onTopShown = false;
	
	/**
	 * Started once in onCreate; because a Thread cannot be started twice, updateState creates a
	 * new OnTopLauncher each time.
	 */
	private final Thread onTopLauncher = new OnTopLauncher(this);
	
	boolean onTopEnabled = true;
	
	/**
	 * Changed only through setTalking; isMuted and isTalking both read it.
	 */
	private volatile boolean talking = false;
	
	/**
	 * Lets sendUserId pass the user id to the room manager once per session; shutdown clears it.
	 */
	volatile boolean usernameSent;
	public volatile int userId;
	boolean googleMapsInstalled;

	String unclosedOrders;
	
	public boolean soundEnabled = true;
	
	boolean busy;
	
	public OrderRecord currentOrder;

	boolean onTopSuppressed;

	public int orderPrice;
	
	public volatile long lastServerTime;

	int activityCount;

	long lastGpsWarningTime = 0L;

	volatile boolean connected;
	volatile boolean serviceStarting;
	volatile boolean openLocationSettings;
	public volatile boolean gpsRequired = true;
	public volatile boolean sosActive;
	public volatile boolean trackingActive;
	boolean satelliteMode;
	boolean taximeterEnabled = true;
	boolean wtTalkBehavior;
	public volatile int fareMode;
	public volatile int serviceLevel;
	// No packet in the code fills sessionId (radio login; only the radio.session setting does) or balance (finance screen).
	public volatile int sessionId = Integer.getInteger("radio.session", 0);
	/**
	 * In this declarator list only buildNumber gets the SDK_INT initializer; versionCode starts at
	 * 0 and is filled from the package info in onCreate.
	 */
	public volatile int versionCode, buildNumber = Build.VERSION.SDK_INT;
	public volatile String deviceId;
	long balance;

	// Read by OrderCompleteTask; nothing in the code fills an order queue.
	int closeReason;
	Adapter activeQueue;

	/**
	 * Built in onCreate and shared by the Retrofit instance behind driverApi.
	 */
	OkHttpClient client;
	
	/**
	 * getApplicationInfo throws when the package is absent; any exception is caught and read as
	 * not installed.
	 */
	private boolean isGoogleMapsInstalled() {
		try {
			getPackageManager()
			    .getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Prefers the offline OSM map when the file exists; otherwise it uses Google Maps if its
	 * MapActivity class loads. If neither is found, mapType stays -1 and trackStore keeps its
	 * previous value.
	 */
	private void initMapType() {
		mapType = -1;
		File file = new File("/mnt/sdcard/offline.map");
		if (file.exists() && file.isFile()) {
			mapType = 0;
			trackStore = new OsmTrackStore(this);
		} else {
			try {
				Class.forName("com.google.android.maps.MapActivity");
				mapType = 1;
				trackStore = new GmTrackStore();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Called at the end of every loadPreferences, so it must release the players it built before.
	 * The two custom URIs must already be read (non-null); an empty URI means no custom player.
	 */
	private void loadSounds() {
		// Nulling the custom players here matters: if a URI is now empty, the old player would
		// otherwise stay referenced after release.
		if (connectionPlayer != null || changeStatePlayer != null) {
			releasePlayer(changeStatePlayer);
			releasePlayer(connectionPlayer);
			changeStatePlayer = null;
			connectionPlayer = null;
		}
		releasePlayer(advOrderPlayer);
		releasePlayer(currOrderPlayer);
		advOrderPlayer = MediaPlayer.create(this, R.raw.adv_order);
		advOrderPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		currOrderPlayer = MediaPlayer.create(this, R.raw.curr_order);
		currOrderPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if (connectionSoundUri.length() > 0) {
			connectionPlayer = MediaPlayer.create(this, Uri.parse(connectionSoundUri));
			// MediaPlayer.create возвращает null, если файл недоступен.
			if (connectionPlayer != null) {
				connectionPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}
		if (changeStateSoundUri.length() > 0) {
			changeStatePlayer = MediaPlayer.create(this, Uri.parse(changeStateSoundUri));
			if (changeStatePlayer != null) {
				changeStatePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}
		// Ringtones come from raw resources of this package and are rebuilt on each call, all on
		// the music stream like the players.
		onTopRingtone = RingtoneManager.getRingtone(this,
				Uri.parse("android.resource://info.soldevik.Driver/raw/on_top"));
		onTopRingtone.setStreamType(AudioManager.STREAM_MUSIC);
		cashRingtone = RingtoneManager.getRingtone(this,
				Uri.parse("android.resource://info.soldevik.Driver/raw/tax_cash"));
		cashRingtone.setStreamType(AudioManager.STREAM_MUSIC);
		waitRingtone = RingtoneManager.getRingtone(this,
				Uri.parse("android.resource://info.soldevik.Driver/raw/tax_wait"));
		waitRingtone.setStreamType(AudioManager.STREAM_MUSIC);
		startRingtone = RingtoneManager.getRingtone(this,
				Uri.parse("android.resource://info.soldevik.Driver/raw/tax_start"));
		startRingtone.setStreamType(AudioManager.STREAM_MUSIC);
		stopRingtone = RingtoneManager.getRingtone(this,
				Uri.parse("android.resource://info.soldevik.Driver/raw/tax_stop"));
		stopRingtone.setStreamType(AudioManager.STREAM_MUSIC);
		takeOrderRingtone = RingtoneManager.getRingtone(this,
				Uri.parse("android.resource://info.soldevik.Driver/raw/tax_take_order"));
		takeOrderRingtone.setStreamType(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Posted rather than run directly, so location start always happens on the handler's thread
	 * even when startWork or startGps is called from elsewhere.
	 */
	private void startLocation() {
		handler.post(new LocationStartTask(this));
	}

	/**
	 * Clearing gpsRunning lets a later startGps or toggleGps start location again.
	 */
	private void stopLocation() {
		locationManager.removeUpdates(locationListener);
		getGpsTracker().stopGps();
		gpsRunning = false;
	}

	/**
	 * Rebuilds tariffRows from the "tariff" table through setTariff, passing columns in the same
	 * order saveTariff writes them. If no database can be opened, it raises fatal alert 20 and
	 * leaves tariffRows untouched.
	 */
	private void loadTariffRows() {
		SQLiteDatabase database = getDatabase();
		if (database == null) {
			showFatalAlert(20);
			return;
		}
		Cursor cursor = database.rawQuery("select * from tariff", new String[0]);
		tariffRows = new String[17];
		// Blank every row first so ids missing from the table read as empty strings rather than
		// null.
		for (int i = 0; i < tariffRows.length; ++i) tariffRows[i] = "";
		int id;
		while (cursor.moveToNext()) {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
			// tariffName is passed as "", so rows with _id above 10 get an empty leading name
			// field, as setTariff prefixes it for those ids.
			setTariff(id, cursor.getInt(cursor.getColumnIndex("min_order")),
				formatColumn(cursor, "cost_km_city"),
				formatColumn(cursor, "hour_rate"),
				formatColumn(cursor, "cost_km_out"),
				formatColumn(cursor, "slow_speed_cost"),
				cursor.getInt(cursor.getColumnIndex("min_km")),
				cursor.getInt(cursor.getColumnIndex("agent_percent")),
				cursor.getInt(cursor.getColumnIndex("agent_sum")),
				cursor.getInt(cursor.getColumnIndex("free_time_wait")),
				cursor.getInt(cursor.getColumnIndex("beznal_percent")),
				formatColumn(cursor, "paid_wait"),
				formatColumn(cursor, "paid_podacha"),
				formatColumn(cursor, "service_5"),
				formatColumn(cursor, "service_1"),
				formatColumn(cursor, "service_2"),
				formatColumn(cursor, "service_3"),
				formatColumn(cursor, "service_4"),
				formatColumn(cursor, "service_9"),
				formatColumn(cursor, "service_10"),
				formatColumn(cursor, "service_11"),
				formatColumn(cursor, "service_12"),
				formatColumn(cursor, "service_13"),
				formatColumn(cursor, "service_14"),
				formatColumn(cursor, "service_15"),
				formatColumn(cursor, "service_16"),
				formatColumn(cursor, "service_17"),
				formatColumn(cursor, "service_18"),
				""
				);
		}
		cursor.close();
	}

	/**
	 * Closes any previous helper before creating a new one; a failed open is swallowed and yields
	 * null, which getDatabase passes on to callers.
	 */
	private SQLiteDatabase openDatabaseHandle() {
		if (dbHelper != null) dbHelper.close();
		dbHelper = new TaxometerDbHelper(this);
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception ignored) {
		}
		return database;
	}

	/**
	 * Expects exactly 27 '@'-separated fields, else returns 0 and writes nothing. On success it
	 * caches the raw string in tariffRows[id-1] and returns the number of rows updated for _id =
	 * id. String.split drops trailing empty strings, so a row whose last fields are empty fails
	 * the length check.
	 */
	long saveTariff(SQLiteDatabase database, int id, String s) {
		String[] a = s.split("@");
		if (a.length != 27) return 0;
		ContentValues values;
		tariffRows[id-1] = s;
		values = new ContentValues();
		// id must be between 1 and the length of TARIFF_NAMES; embedded double quotes are removed
		// from the stored name.
		values.put("name", TaxometerDbHelper.TARIFF_NAMES[id-1].replace("\"", ""));
		values.put("min_order", TaxiUtils.parseIntSafe(a[0]));
		values.put("cost_km_city", TaxiUtils.parseFloatSafe(a[1]));
		values.put("hour_rate", TaxiUtils.parseFloatSafe(a[2]));
		values.put("cost_km_out", TaxiUtils.parseFloatSafe(a[3]));
		values.put("slow_speed_cost", TaxiUtils.parseFloatSafe(a[4]));
		values.put("min_km", TaxiUtils.parseIntSafe(a[5]));
		values.put("agent_percent", TaxiUtils.parseIntSafe(a[6]));
		values.put("agent_sum", TaxiUtils.parseIntSafe(a[7]));
		values.put("free_time_wait", TaxiUtils.parseIntSafe(a[8]));
		values.put("beznal_percent", TaxiUtils.parseIntSafe(a[9]));
		values.put("paid_wait", TaxiUtils.parseFloatSafe(a[10]));
		values.put("paid_podacha", TaxiUtils.parseFloatSafe(a[11]));
		values.put("service_5", TaxiUtils.parseFloatSafe(a[12]));
		values.put("service_1", TaxiUtils.parseFloatSafe(a[13]));
		values.put("service_2", TaxiUtils.parseFloatSafe(a[14]));
		values.put("service_3", TaxiUtils.parseFloatSafe(a[15]));
		values.put("service_4", TaxiUtils.parseFloatSafe(a[16]));
		values.put("service_9", TaxiUtils.parseFloatSafe(a[17]));
		values.put("service_10", TaxiUtils.parseFloatSafe(a[18]));
		values.put("service_11", TaxiUtils.parseFloatSafe(a[19]));
		values.put("service_12", TaxiUtils.parseFloatSafe(a[20]));
		values.put("service_13", TaxiUtils.parseFloatSafe(a[21]));
		values.put("service_14", TaxiUtils.parseFloatSafe(a[22]));
		values.put("service_15", TaxiUtils.parseFloatSafe(a[23]));
		values.put("service_16", TaxiUtils.parseFloatSafe(a[24]));
		values.put("service_17", TaxiUtils.parseFloatSafe(a[25]));
		values.put("service_18", TaxiUtils.parseFloatSafe(a[26]));
		// These three columns are written with fixed values rather than taken from the string.
		values.put("hour_rate_km_limit", 0);
		values.put("type_of_vehicle", 1);
		values.put("readonly", 0);
		return database.update("tariff", values, "_id=?", new String[] {""+id});
	}

	/** Создает объект {@link OrderRecord} и заполняет его поля. */
	final OrderRecord buildOrderRecord(boolean advance, long timeShiftMs,
			double latitude, double longitude, double latitude2,
			double longitude2, int distanceTenths, String clientPrice, int gratuity,
			String clientMessage, String partner, int agencyPercent, long agencySumCents,
			long fixedSumCents, int paymentType, int id, String passengerName,
			String passengerPhone, int tariffId, boolean hourlyPay,
			String noncashOrg) {
		// Fills numbered slots of the record; optional values are stored only when non-empty or
		// positive, while payment type, tariff, advance flag and id are always stored.
		OrderRecord s = new OrderRecord(advance, id);
		if (partner.length() > 0) s.put(16, partner);
		if (agencyPercent > 0) {
			// Example: agencyPercent 10 with fareCorrection 25 gives 10 + 2.5 = 12.5, stored as
			// "12.50" (decimal separator from the default locale).
			double orderSum = agencyPercent + (double)fareCorrection / 10;
			s.put(17, String.format(
				"%.2f", orderSum));
		}
		if (agencySumCents > 0) {
			// Cents become a two-decimal string, so 15050 is stored as "150.50".
			s.put(18,
				String.format("%.2f", (double)agencySumCents / 100));
		}
		if (fixedSumCents > 0) {
			s.put(19, fixedSumCents);
		}
		if (passengerName.length() > 0) {
			s.put(9, passengerName);
		}
		if (passengerPhone.length() > 0) {
			s.put(10, passengerPhone);
		}
		// Formatted in the device's default time zone from timeOffset plus the order's shift.
		s.put(6, new SimpleDateFormat("HH:mm:ss").format(
			new Date(timeOffset + timeShiftMs)));
		s.put(4, latitude + "," + longitude);
		// Slot 5 holds a "lat,lon&daddr=lat2,lon2" pair and is set only when the destination
		// latitude is positive.
		if (latitude2 > 0) {
			s.put(5, latitude + "," + longitude + "&daddr="
				+ latitude2 + "," + longitude2);
		}
		if (distanceTenths > 0) {
			// Tenths become a double, so 123 is stored as 12.3.
			s.put(0, (double)distanceTenths / 10);
		}
		if (clientPrice.length() > 0) {
			s.put(7, clientPrice);
		}
		if (gratuity > 0) {
			s.put(1, gratuity);
		}
		if (clientMessage.length() > 0) {
			s.put(8, clientMessage);
		}
		if (hourlyPay) s.put(21, hourlyPay);
		if (noncashOrg.length() > 0) {
			s.put(20, noncashOrg);
		}
		s.put(2, paymentType);
		s.put(15, tariffId);
		s.put(14, advance);
		s.put(3, id);
		return s;
	}

	/**
	 * Reads tariffRows[id*2+1] (id 0 gives row 1, id 2 gives row 5). The fare is field 0 plus
	 * waitTime, plus field 1 per km beyond 3 km. Example: distance 5500 m, field 0 = 100, field 1
	 * = 20, wait 10 gives 100 + 10 + 20 × 2.5 = 160, shown as "160.00". A distance of zero or less
	 * returns "".
	 */
	String calcTariffCost(int id, int distance, int waitTime) {
		String s = tariffRows[id * 2 + 1];
		String[] a = s.split("@");
		String fareText = "";
		if (distance > 0) {
			double km = (double)distance / 1000;
			double dFare = Double.parseDouble(a[0]) + waitTime;
			if (km > 3) dFare += Double.parseDouble(a[1]) * (km - 3);
			fareText = String.format("%.2f", dFare);
		}
		return fareText;
	}

	/**
	 * Reads a float column and formats it with TaxiUtils.formatMoney, which is how loadTariffRows
	 * fills the money fields of each row.
	 */
	private static String formatColumn(Cursor cursor, String name) {
		float f = cursor.getFloat(cursor.getColumnIndex(name));
		return TaxiUtils.formatMoney(f);
	}

	/**
	 * Falls back to "Unk" when there is no TelephonyManager or the SIM operator name is null or
	 * empty.
	 */
	private static String operatorName(TelephonyManager manager) {
		if (manager != null) {
			String operatorName = manager.getSimOperatorName();
			if (operatorName != null && operatorName.length() > 0) {
				return operatorName;
			}
		}
		return "Unk";
	}

	/**
	 * Sends the stored "error" text as a crash report only when it is non-empty; this method does
	 * not clear the stored text.
	 */
	private void showSavedError(CrashReporter reporter) {
		SharedPreferences sp = getSharedPreferences(
			"DriverActivity", MODE_PRIVATE);
		String errorText = sp.getString("error", "");
		if (errorText.length() != 0) reporter.sendCrashReport(errorText);
	}
	
	/**
	 * Posting lets any thread ask for a toast, since ToastRunnable runs on the handler's looper.
	 */
	void showToast(final String s) {
		handler.post(new ToastRunnable(this, s));
	}
	
	/**
	 * Writes into the app's private files directory, where installApk later looks. Errors from
	 * opening or writing still propagate, while any error on close is swallowed, including the
	 * case where the stream was never opened.
	 */
	private void writeFile(String filename, byte[] bytes) throws IOException {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(
				openFileOutput(filename, MODE_WORLD_READABLE)));
			out.write(bytes, 0, bytes.length);
			out.flush();
		} finally {
			try { out.close(); } catch (Exception ignored) {}
		}
	}
	
	public static DriverApi getDriverApi() {
		return driverApi;
	}
	
	private static void releasePlayer(MediaPlayer player) {
		if (player != null) player.release();
	}
	
	/**
	 * Starts only a player that is not already playing, so repeated calls do not restart the
	 * sound; state errors from the player are ignored.
	 */
	static void playPlayer(MediaPlayer player) {
		try {
			if (player != null && !player.isPlaying()) player.start();
		} catch (Exception ignored) {}
	}

	/**
	 * Looping is turned on after start and only when the player was idle, so an already-playing
	 * sound keeps its looping mode.
	 */
	static void loopPlayer(MediaPlayer player) {
		try {
			if (player != null && !player.isPlaying()) {
				player.start();
				player.setLooping(true);
			}
		} catch (Exception ignored) {}
	}

	// Stops a playing player so that it can start again from the beginning.
	private static void rewindPlayer(MediaPlayer player) {
		// Pause plus seekTo(0) leaves the player prepared, so playPlayer can start it again later,
		// unlike stop().
		if (player != null && player.isPlaying()) {
			player.pause();
			player.seekTo(0);
		}
	}

	/**
	 * Turns off looping but lets the current pass finish playing.
	 */
	private static void stopLooping(MediaPlayer player) {
		try {
			if (player != null && player.isPlaying()) player.setLooping(false);
		} catch (Exception ignored) {}
	}

	public boolean isBusy() {
		return this.busy;
	}
	
	String getAnnouncementText() {
		return announcementText;
	}
	
	public BestLocationListener getLocationListener() {
		return locationListener;
	}

	/**
	 * Requires apkBytes to be set. It writes Driver.apk into the files directory and opens it with
	 * ACTION_VIEW as a package archive; every failure is silently ignored.
	 */
	public void installApk() {
		try {
			writeFile("Driver.apk", apkBytes);
			File file = new File(getFilesDir().getAbsolutePath() + "/Driver.apk");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
			// NEW_TASK is required because the activity is started from the Application context
			// rather than from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception ignored) {}
	}

	/**
	 * True when either map screen exists and reports window focus; both fields are copied first
	 * because other threads may clear them.
	 */
	public boolean isAnyMapVisible() {
		DriverMapActivityOSM mapOSM = mapScreenOsm;
		DriverMapActivityGM mapGM = mapScreenGm;
		return (mapOSM != null && mapOSM.windowFocused)
		    || (mapGM != null && mapGM.windowFocused);
	}
	
	/**
	 * Creates the room manager lazily and only while running. The audio snapshot is taken right
	 * before creation, which is what shutdown restores. Returns null when not running and none
	 * exists yet.
	 */
	public RoomManager getRoomManager() {
		if (roomManager == null && running) {
			savedSpeakerphone = audioManager.isSpeakerphoneOn();
			savedRingerMode = audioManager.getRingerMode();
			savedAudioMode = audioManager.getMode();
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			roomManager = new RoomManager(this);
		}
		return roomManager;
	}

	StatusLight getTalkLight() {
		// Green only while a room manager exists and reports speaking.
		return roomManager != null && roomManager.isSpeaking() ? StatusLight.GREEN : StatusLight.NONE;
	}

	/**
	 * Sounds are muted either during a talk or when sound is disabled in settings.
	 */
	public boolean isMuted() {
		return talking || !soundEnabled;
	}

	public synchronized void startSpeaking() {
		if (roomManager != null) roomManager.startSpeaking();
	}

	public synchronized void stopSpeaking() {
		if (roomManager != null) roomManager.stopSpeaking();
	}

	public boolean isTalking() {
		// && binds tighter than ||, so this reads talking || (roomManager exists and its channel
		// is ready).
		return talking || roomManager != null && roomManager.isChannelReady();
	}

	/**
	 * Stores the position, refreshes whichever map screen matches mapType, and always queues a
	 * Coordinates packet under slot 6, including the 0,0 sent by clearLocation.
	 */
	public void setLocation(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		switch (mapType) {
		case 0:
			DriverMapActivityOSM mapOSM = mapScreenOsm;
			if (mapOSM != null) {
				mapOSM.redrawOverlays();
				mapOSM.centerMap();
			}
			break;
		case 1:
			DriverMapActivityGM mapGM = mapScreenGm;
			if (mapGM != null) mapGM.refreshMap();
			break;
		}
		connectionManager.addPacket(6,
			new Coordinates(latitude, longitude));
	}

	public void openMapScreen(int workMode) {
		// workMode is stored even when no map can be opened.
		this.workMode = workMode;
		switch (mapType) {
		// The default branch covers mapType -1 from initMapType.
		default:
			Toast.makeText(this, getString(R.string.maps_not_available),
				Toast.LENGTH_LONG).show();
			break;
		case 0:
			Intent osmIntent = new Intent(this, DriverMapActivityOSM.class);
			osmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(osmIntent);
			break;
		case 1:
			Intent gmIntent = new Intent(this, DriverMapActivityGM.class);
			gmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(gmIntent);
			break;
		}
	}

	public void createOrder(final int orderId,
		final int tariffIndex, final double latitude, final double longitude,
		final double latitude2, final double longitude2, final int distanceTenths,
		final String clientPrice, final String partner, final int agencyPercent,
		final long agencySumCents, final long fixedSumCents, final String passengerName,
		final String passengerPhone, final String clientMessage, final int paymentType,
		final float clientRating, final long timeShiftMs,
		final boolean hourlyPay, final String noncashOrg) {
		// Posted so the record is built on the handler's thread; the constructor takes the
		// arguments in a different order from this method's parameters, so keep the two in step
		// when editing.
		handler.post(new OrderCreator(this, timeShiftMs,
			latitude, longitude, latitude2, longitude2, distanceTenths, clientPrice,
			clientMessage, partner, agencyPercent, agencySumCents, fixedSumCents, tariffIndex,
			orderId, passengerPhone, passengerName, hourlyPay, noncashOrg,
			paymentType, clientRating));
	}

	public void createFareOrder(final int tariffIndex, final int orderId,
		final long timeShiftMs, final String clientMessage, final String partner,
		final int agencyPercent, final long agencySumCents, final long fixedSumCents,
		final int waitTime, final float latitude, final float longitude,
		final float latitude2, final float longitude2, final int distanceMeters,
		final boolean hourlyPay, final String noncashOrg) {
		// Posts a FareOrderCreator; like createOrder, the constructor argument order differs from
		// this signature.
		handler.post(new FareOrderCreator(this, timeShiftMs, latitude, longitude, 
			latitude2, longitude2, distanceMeters, tariffIndex, waitTime,
			clientMessage, partner, agencyPercent, agencySumCents, fixedSumCents, orderId,
			hourlyPay, noncashOrg));
	}

	public void setTariff(final int id, final int minOrder, final String costKm,
		final String hourRate, final String costKmOut, final String slowSpeedCost,
		final int minKm, final int agentPercent, final int agentSum, final int freeMinutesWait,
		final int bezNal, final String paidWait, final String paidPodacha,
		final String service5,
		final String service1,
		final String service2,
		final String service3,
		final String service4,
		final String service9,
		final String service10,
		final String service11,
		final String service12,
		final String service13,
		final String service14,
		final String service15,
		final String service16,
		final String service17,
		final String service18,
		final String tariffName) {
		// Joins the fields with '@' into the row format that saveTariff splits. For ids up to 10
		// this gives 27 fields; for ids above 10 a name field is added in front, giving 28. The
		// row is stored at index id-1, so id must be between 1 and 17.
		StringBuilder builder = new StringBuilder();
		if (id > 10) builder.append(tariffName).append("@");
		builder.append(minOrder).append("@");
		builder.append(costKm).append("@");
		builder.append(hourRate).append("@");
		builder.append(costKmOut).append("@");
		builder.append(slowSpeedCost).append("@");
		builder.append(minKm).append("@");
		builder.append(agentPercent).append("@");
		builder.append(agentSum).append("@");
		builder.append(freeMinutesWait).append("@");
		builder.append(bezNal).append("@");
		builder.append(paidWait).append("@");
		builder.append(paidPodacha).append("@");
		builder.append(service5).append("@");
		builder.append(service1).append("@");
		builder.append(service2).append("@");
		builder.append(service3).append("@");
		builder.append(service4).append("@");
		builder.append(service9).append("@");
		builder.append(service10).append("@");
		builder.append(service11).append("@");
		builder.append(service12).append("@");
		builder.append(service13).append("@");
		builder.append(service14).append("@");
		builder.append(service15).append("@");
		builder.append(service16).append("@");
		builder.append(service17).append("@");
		builder.append(service18);
		tariffRows[id - 1] = builder.toString();
	}

	public void updateAnnouncement(int checksum, String content) {
		// Posted to the handler's thread like the other update methods; AnnouncementUpdater
		// receives the content and its checksum.
		handler.post(new AnnouncementUpdater(this, content, checksum));
	}

	public void sendEmergency(int driverId, String text, double latitude,
			double longitude, float accuracy) {
		// Posted so EmergencyMessageTask runs on the handler's thread, with the sender's id and
		// position.
		handler.post(new EmergencyMessageTask(this, text, driverId, latitude, 
			longitude, accuracy));
	}

	public void saveOrder(final int tariffIndex, final String passengerName,
			final String passengerPhone, final int orderId, final long timeShiftMs,
			final String clientMessage, final String partner,
			final int agencyPercent, final long agencySumCents,
			final long fixedSumCents, final int waitTime, final float latitude,
			final float longitude, final float latitude2, final float longitude2, final int distanceMeters,
			final boolean hourlyPay, final String noncashOrg) {
		// Posts an OrderSaveTask; its constructor argument order differs from this signature, as
		// with createOrder.
		handler.post(new OrderSaveTask(this, timeShiftMs, latitude,
			longitude, latitude2, longitude2, distanceMeters, tariffIndex,
			waitTime, clientMessage, partner, agencyPercent, agencySumCents,
			fixedSumCents, orderId, passengerName, passengerPhone, hourlyPay, noncashOrg));
	}

	public void updateMoney(long time, long money) {
		// MoneyUpdateTask receives the update time together with the amount.
		handler.post(new MoneyUpdateTask(this, time, money));
	}

	public void showSosDialog(Context context) {
		// Needs an Activity context, since an AlertDialog cannot be shown from the Application
		// context; only the positive button acts, via ConfirmClickListener.
		new AlertDialog.Builder(context)
			.setIcon(0)
			.setMessage(getString(R.string.driver_SOS_request))
			.setPositiveButton(getString(R.string.yes),
				new ConfirmClickListener(this))
			.setNegativeButton(getString(android.R.string.cancel), null)
			.create().show();
	}

	public void postUpdate(UpdateEvent update) {
		// Posted so PreferencesSaver applies the update on the handler's thread.
		handler.post(new PreferencesSaver(this, update));
	}

	/** Отправляет пакет через текущее соединение потока слежения, если оно есть. */
	public void sendPacket(PacketWriter out) {
		// The packet is silently dropped when there is no tracker thread, it is not running, or it
		// has no connection.
		if (trackerThread == null || !trackerThread.isRunning()) {
			return;
		}
		ConnectionThread connection = trackerThread.getConnection();
		if (connection != null) {
			connection.send(out);
		}
	}

	public void post(Runnable updater) {
		// Public entry point for other classes to run code on the handler's thread.
		handler.post(updater);
	}

	public void setMapEnabled(boolean enabled) {
		// Stores the flag even when no map screen is open, then forwards it to the screen that
		// matches mapType.
		mapEnabled = enabled;
		switch (mapType) {
		case 0:
			DriverMapActivityOSM mapOSM = mapScreenOsm;
			if (mapOSM != null) mapOSM.setMapEnabled(enabled);
			break;
		case 1:
			DriverMapActivityGM mapGM = mapScreenGm;
			if (mapGM != null) mapGM.setMapEnabled(enabled);
			break;
		}
	}

	public void completeOrder(final boolean advance, final int orderId) {
		// OrderCompleteTask receives the advance flag and the order id.
		handler.post(new OrderCompleteTask(this, advance, orderId));
	}

	public void updateConnection(boolean connected, boolean updateAll) {
		// ConnectionStateUpdater gets the new connection state and whether to update everything.
		handler.post(new ConnectionStateUpdater(this, connected, updateAll));
	}

	public void showOrdersNotAllowed(boolean standby, boolean balanceNegative,
			boolean flagNotSet, boolean autoDisable) {
		// The message is the base text followed by one reason string for each flag that is true;
		// it is shown through the posting toast, so this can be called from any thread.
		String text = getString(R.string.OrdersNotAllowed)
		    + (standby ? getString(R.string.OrdersNotAllowedReason1) : "")
		    + (balanceNegative ? getString(R.string.OrdersNotAllowedReason2) : "")
		    + (flagNotSet ? getString(R.string.OrdersNotAllowedReason3) : "")
		    + (autoDisable ? getString(R.string.OrdersNotAllowedReason4) : "");
		showToast(text);
	}

	public void updateRadiuses(int[] radiuses) {
		// RadiusesUpdater receives the new radius values on the handler's thread.
		handler.post(new RadiusesUpdater(this, radiuses));
	}

	public void saveSettingsValues(String[] values) {
		// SettingsSaver receives the values on the handler's thread.
		handler.post(new SettingsSaver(this, values));
	}

	boolean isDriverStateEnabled() {
		// Driver state controls are enabled exactly while connected is true.
		return connected;
	}

	/** Drops the tracker thread's current connection. */
	void disconnect() {
		ConnectionThread connection = trackerThread != null ? trackerThread.getConnection() : null;
		// Interrupting the connection thread ends the current connection without stopping the
		// tracker thread itself.
		if (connection != null) connection.interrupt();
	}

	public boolean isTripAllowed() {
		// False when no GPS tracker exists yet; otherwise true for any trip state of -1 or more.
		return gpsTracker != null && gpsTracker.getTripState() >= -1;
	}

	public void updateWorkState(int newState) {
		// WorkStateUpdater applies the new state on the handler's thread.
		handler.post(new WorkStateUpdater(this, newState));
	}

	public void updateAvailability(boolean available) {
		// AvailabilityUpdater applies the value on the handler's thread.
		handler.post(new AvailabilityUpdater(this, available));
	}

	public void notifyOrderError(int errorCode) {
		// OrderErrorNotifier handles the error code on the handler's thread.
		handler.post(new OrderErrorNotifier(this, errorCode));
	}

	/**
	 * Closes an open settings screen first, then broadcasts operation 2 for stop or 1 otherwise;
	 * only receivers holding the named permission get it.
	 */
	void sendAppBroadcast(boolean stop) {
		if (settingsScreen != null) {
			settingsScreen.finish();
		}
		Intent intent = new Intent("info.soldevik.Driver.action.FROM_APP");
		intent.putExtra("operation", stop ? 2 : 1);
		sendBroadcast(intent, "info.soldevik.Driver.permission.ALLOW");
	}

	/**
	 * Returns the GPS state the user should now see. It refuses with a toast while there is a GPS
	 * error or the taximeter screen is open, returning the current gpsRunning. Otherwise it stops
	 * or starts location; start returns true at once even though the start task is only posted.
	 */
	boolean toggleGps() {
		if (gpsError) {
			showToast(getString(R.string.GPS_off_failed1));
		} else if (taximeterScreen != null) {
			showToast(getString(R.string.GPS_off_failed2));
		} else if (gpsRunning) {
			stopLocation();
			return false;
		} else {
			startGps();
			return true;
		}
		return gpsRunning;
	}

	public void startGps() {
		// Does nothing while gpsRunning is already true, so repeated calls do not queue several
		// start tasks.
		if (!gpsRunning) startLocation();
	}

	/**
	 * Mode 1 is refused until sendUserId has set readyToWork; in that case the mode stays 0 and a
	 * Toggle(true) packet is queued under slot 4. Mode 0 also sends a CheckIn asynchronously, and
	 * every accepted mode redraws the OSM map.
	 */
	void setWorkMode(int mode) {
		if (mode == 1 && !readyToWork) {
			workMode = 0;
			connectionManager.addPacket(4, new Toggle(true));
		} else {
			workMode = mode;
			if (mode == 0) {
				connectionManager.sendAsync(new CheckIn());
			}
			refreshMap();
		}
	}

	/**
	 * Both branches cycle MODE_IN_CALL then MODE_NORMAL and differ only in speakerphone: on when a
	 * talk ends, the saved setting when one starts. savedSpeakerphone is only set once
	 * getRoomManager has taken its snapshot; before that it is false.
	 */
	public void setTalking(boolean toggle) {
		talking = toggle;
		if (audioManager == null) return;
		if (!toggle) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(savedSpeakerphone);
		}
	}

	/**
	 * The order matters: location start is posted first, the tracker thread is created but left
	 * unstarted for startConnection, and the GPS tracker is reused if present. A new two-stream
	 * SoundPool is loaded, a pending custom fare is sent, and the map type is chosen. running is
	 * set last, so getRoomManager returns null until setup is done.
	 */
	void startWork() {
		startLocation();
		if (trackerThread == null) {
			trackerThread = new TrackerThread(locationListener, locationManager, this);
		}
		if (gpsTracker == null) gpsTracker = new GpsTracker(this);
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		talkSoundId = soundPool.load(this, R.raw.wt_talk, 1);
		callSoundId = soundPool.load(this, R.raw.wt_call, 1);
		if (customFareChanged) sendFareUpdate();
		initMapType();
		setMapEnabled(true);
		running = true;
	}

	public void showFatalAlert(int reason) {
		handler.post(new FatalAlertRunnable(this, reason));
	}

	void startConnection() {
		if (trackerThread != null) {
			// Starts the tracker thread only when it is not alive, since starting a Thread a
			// second time throws.
			if (!trackerThread.isAlive()) trackerThread.start();
		}
	}

	/**
	 * Stops sound first, then sends LoggingOff and blocks until that thread ends, before location
	 * and the tracker thread are stopped. Databases are closed but reopen on the next getDatabase
	 * call. Audio settings are restored only if a room manager existed, as that is when they were
	 * saved. Held orders are released on a separate thread.
	 */
	void shutdown() {
		driverService = null;
		running = false;
		rewindPlayer(emergPlayer);
		rewindPlayer(cashPlayer);
		rewindPlayer(advOrderPlayer);
		rewindPlayer(currOrderPlayer);
		if (soundPool != null) soundPool.release();
		soundPool = null;
		Thread thread = connectionManager.sendAsync(new LoggingOff());
		try {
			thread.join();
		} catch (Exception ignored) {}
		stopLocation();
		if (trackerThread != null) {
			trackerThread.interrupt();
			trackerThread = null;
		}
		if (gpsTracker != null) {
			gpsTracker.release();
			gpsTracker = null;
		}
		if (database != null) database.close();
		if (dbHelper != null) dbHelper.close();
		currentOrderId = -1;
		emergencyText = "";
		active = false;
		gpsError = false;
		latitude = longitude = 0;
		sendAppBroadcast(true);
		if (roomManager != null && audioManager != null) {
			SharedPreferences sp = getSharedPreferences(
				"DriverActivity", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(getString(R.string.WT_GENERAL_VOLUME_LEVEL),
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			editor.commit();
			audioManager.setSpeakerphoneOn(savedSpeakerphone);
			audioManager.setMode(savedAudioMode);
			audioManager.setRingerMode(savedRingerMode);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		}
		if (roomManager != null) roomManager.stop();
		roomManager = null;
		usernameSent = false;
		new Thread(new OrderReleaser(this)).start();
	}

	/**
	 * Reads every profile and connection setting, using the defaults shown when a key is missing.
	 * pointList must already exist, and loadSounds at the end relies on the sound URIs read here.
	 */
	public void loadPreferences() {
		SharedPreferences sp = getSharedPreferences("DriverActivity", MODE_PRIVATE);
		gpsError = false;
		login = sp.getString("driver_login", "");
		// Only a login of 1 to 9 digits becomes the user id, which always fits in an int; anything
		// else gives 0.
		userId = login.matches("[0-9]{1,9}") ? Integer.parseInt(login) : 0;
		password = sp.getString(getString(R.string.DRIVER_PASSWORD_KEY), "");
		settingsChanged = sp.getBoolean("are_settings_changed", true);
		customFareChanged = sp.getBoolean("is_custom_fare_changed", false);
		unclosedOrders = sp.getString("unclosed_orders", "");
		// This setting is stored as a string, so a non-numeric value throws NumberFormatException
		// here.
		advOrderRadius = Integer.parseInt(
			sp.getString(getString(R.string.DRIVER_ADVORDER_RADIUS_KEY), "6"));
		connectionSoundUri = sp.getString(getString(R.string.DRIVER_CONNECTION_SOUND_KEY), "");
		changeStateSoundUri = sp.getString(getString(R.string.DRIVER_CHANGESTATE_SOUND_KEY), "");
		paramsId = sp.getInt("driver_params_id", 0);
		readTimeout = sp.getInt("driver_read_timeout", 30000);
		reconnectTimeout = sp.getInt("driver_reconnect_timeout", 5000);
		halfTimeWindow = sp.getInt("driver_half_time_window", 120000);
		gpsInfoInterval = sp.getInt("driver_gps_info_send_interval", 25000);
		maxDeltaInaccuracy = sp.getInt("driver_max_delta_inaccuracy", 200);
		locationMinTime = sp.getInt("driver_location_updates_min_time", 0);
		locationMinDistance = sp.getInt("driver_location_updates_min_distance", 0);
		money = sp.getLong("money", 0L);
		lastMoneyUpdate = sp.getLong("last_money_update", 0L);
		for (int i = 0; i < 5; ++i) {
			radiuses[i] = sp.getInt("radius_" + i, DEFAULT_RADIUSES[i]);
		}
		phones[0] = sp.getString(getString(R.string.DRIVER_PHONE1_KEY), "");
		phones[1] = sp.getString(getString(R.string.DRIVER_PHONE2_KEY), "");
		phones[2] = sp.getString(getString(R.string.DRIVER_PHONE3_KEY), "");
		phones[3] = sp.getString(getString(R.string.DRIVER_PHONE4_KEY), "");
		phones[4] = sp.getString(getString(R.string.DRIVER_PHONE5_KEY), "");
		callbackEnabled = sp.getBoolean(
			getString(R.string.DRIVER_CALLBACK_KEY), true);
		message = sp.getString(getString(R.string.DRIVER_MESSAGE_KEY), "");
		licenseNum = sp.getString(getString(R.string.DRIVER_LICENSE_NUM_KEY), "");
		// Slots 0-16 are filled from service keys in a non-sequential key order (01, 04, 05, …,
		// 02, 06, 03, …) and slots 17-22 from the emergency keys; code that indexes flags depends
		// on this mapping.
		flags[0] = sp.getBoolean(getString(R.string.DRIVER_SERVICE01_KEY), false);
		flags[1] = sp.getBoolean(getString(R.string.DRIVER_SERVICE04_KEY), false);
		flags[2] = sp.getBoolean(getString(R.string.DRIVER_SERVICE05_KEY), false);
		flags[3] = sp.getBoolean(getString(R.string.DRIVER_SERVICE07_KEY), false);
		flags[4] = sp.getBoolean(getString(R.string.DRIVER_SERVICE08_KEY), false);
		flags[5] = sp.getBoolean(getString(R.string.DRIVER_SERVICE09_KEY), false);
		flags[6] = sp.getBoolean(getString(R.string.DRIVER_SERVICE11_KEY), false);
		flags[7] = sp.getBoolean(getString(R.string.DRIVER_SERVICE12_KEY), false);
		flags[8] = sp.getBoolean(getString(R.string.DRIVER_SERVICE13_KEY), false);
		flags[9] = sp.getBoolean(getString(R.string.DRIVER_SERVICE02_KEY), false);
		flags[10] = sp.getBoolean(getString(R.string.DRIVER_SERVICE06_KEY), false);
		flags[11] = sp.getBoolean(getString(R.string.DRIVER_SERVICE03_KEY), false);
		flags[12] = sp.getBoolean(getString(R.string.DRIVER_SERVICE14_KEY), false);
		flags[13] = sp.getBoolean(getString(R.string.DRIVER_SERVICE10_KEY), false);
		flags[14] = sp.getBoolean(getString(R.string.DRIVER_SERVICE15_KEY), false);
		flags[15] = sp.getBoolean(getString(R.string.DRIVER_SERVICE16_KEY), false);
		flags[16] = sp.getBoolean(getString(R.string.DRIVER_SERVICE17_KEY), false);
		flags[17] = sp.getBoolean(getString(R.string.DRIVER_EMERG01_KEY), false);
		flags[18] = sp.getBoolean(getString(R.string.DRIVER_EMERG02_KEY), false);
		flags[19] = sp.getBoolean(getString(R.string.DRIVER_EMERG03_KEY), false);
		flags[20] = sp.getBoolean(getString(R.string.DRIVER_EMERG04_KEY), false);
		flags[21] = sp.getBoolean(getString(R.string.DRIVER_EMERG05_KEY), false);
		flags[22] = sp.getBoolean(getString(R.string.DRIVER_EMERG06_KEY), false);
		pointList.parse(sp.getString("POIs", ""));
		loadSounds();
	}

	public boolean hasLocation() {
		// A real position with exactly zero latitude or longitude is also treated as no location.
		return latitude != 0 && longitude != 0;
	}
	
	/** Возвращает сообщения об ошибках настроек профиля, проверяя
	 * логин, пароль и первый телефон. Заголовок - 13-й в
	 * <tt>fatal_alert_messages</tt>. */
	String getProfileErrors() {
		// Login and password come from the loaded fields, but the first phone is reread from
		// preferences.
		SharedPreferences sp = getSharedPreferences("DriverActivity", MODE_PRIVATE);
		String errors = "";
		if (login.trim().length() == 0) {
			errors += "\n - " + getString(R.string.login_label);
		}
		if (password.trim().length() == 0) {
			errors += "\n - " + getString(R.string.password_label);
		}
		String phone1 = sp.getString(getString(R.string.DRIVER_PHONE1_KEY), "");
		// Accepts 11 or 12 digits only; "79001234567" passes, while a leading '+' or a 10-digit
		// number fails.
		if (phone1.length() < 11 || phone1.length() > 12
				|| !phone1.matches("[0-9]+")) {
			errors += "\n - " + getString(R.string.phone1_label);
		}
		if (errors.length() != 0) {
			errors = getResources().getStringArray(
				R.array.fatal_alert_messages)[12] + ":" + errors;
		}
		return errors;
	}

	public int getCurrentOrderId() {
		return currentOrderId;
	}

	public void notifyOrderInfoFailure() {
		handler.post(new OrderInfoFailureRunnable(this));
	}

	public void clearLocation() {
		setLocation(0, 0);
		disableOrders();
	}

	public void sendUserId() {
		// readyToWork is set on every call, but the user id is passed to the room manager and
		// logged only once per session, until shutdown clears usernameSent.
		readyToWork = true;
		if (!usernameSent) {
			usernameSent = true;
			if (roomManager != null) roomManager.setUserId(userId);
			Log.v("w201", "username: " + userId);
		}
	}
	
	public void showOnTopMessage() {
		// Launches the on-top screen once until onTopShown is cleared elsewhere; the display
		// refresh is posted on every call regardless.
		if (!onTopShown && pendingOnTop > 0) {
			onTopShown = true;
			Intent intent = new Intent(this, OnTopMsgActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("run_mode", 0);
			startActivity(intent);
		}
		handler.post(new DisplayRefreshTask(this));
	}
	
	/** Загружает настройки и подключается к БД. */
	@Override
	public void onCreate() {
		super.onCreate();
		// Installed first, so crashes during the rest of initialization reach the reporter; a
		// saved error is sent a few steps later.
		CrashReporter reporter = new CrashReporter(this);
		Thread.setDefaultUncaughtExceptionHandler(reporter);
		handler = new Handler();
		TelephonyManager manager = (TelephonyManager)
			getSystemService(TELEPHONY_SERVICE);
		phoneOperator = operatorName(manager);
		deviceIdentity = new DeviceIdentity(manager, this);
		// Element 2 of the identity array is kept as the device id.
		deviceId = deviceIdentity.getIds()[2];
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception ignored) {}
		showSavedError(reporter);
		emergPlayer = MediaPlayer.create(this, R.raw.emerg);
		emergPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		cashPlayer = MediaPlayer.create(this, R.raw.tax_cash);
		cashPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mapPaints = new MapMarkerPaints(getResources());
		pointList = new PointList();
		// Must follow pointList creation, which loadPreferences parses into, and precede
		// loadTariffRows, which may post a fatal alert through the handler.
		loadPreferences();
		orderStore = new OrderStore(this);
		loadTariffRows();
		connectionManager = new ConnectionManager(this);
		locationManager = (LocationManager) getSystemService(
			Context.LOCATION_SERVICE);
		locationListener = new BestLocationListener(this);
		pointTracker = new PointTracker(locationListener, this);
		orderInfoIntent = new Intent(this, OrderInfoActivity.class);
		orderInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		googleMapsInstalled = isGoogleMapsInstalled();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		onTopLauncher.start();
		// HTTP-клиент с логированием и таймаутом 15 с, затем API водителя.
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		client = new OkHttpClient.Builder()
				.addInterceptor(interceptor)
				.retryOnConnectionFailure(true)
				.connectTimeout(15L, TimeUnit.SECONDS)
				.build();
		driverApi = new Retrofit.Builder()
				.client(client)
				.baseUrl(System.getProperty("dispatch.url", "http://dispatch.example:8084/neos/"))
				.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
				.build()
				.create(DriverApi.class);
	}

	public void refreshState() {
		// GpsSettingsPrompt runs on the handler's thread.
		handler.post(new GpsSettingsPrompt(this));
	}

	public void showGpsSettings(Activity activity) {
		// The flag is set before the prompt is posted, so GpsSettingsPrompt sees the request when
		// it runs.
		openLocationSettings = true;
		refreshState();
	}

	/** Checks the "after feedback" prompt (OnTopLauncher) again. */
	void updateState() {
		// Each call starts a new thread, because the onTopLauncher field's thread can run only
		// once.
		new OnTopLauncher(this).start();
	}

	/** The server's sum for the announcement: the number sent with it (op 8, also the answer to StatusRequest). */
	public int getChecksum() {
		return announcementChecksum;
	}

	// Empty hooks: their callers name work that has no counterpart (no packet, no queue) anywhere in the code.
	void handleActiveSos() {}
	public void onTripPaid() {}
	void notifyOrderClosed() {}
	void requestNextOrder() {}
	
	public void disableOrders() {
		// Queues FlagUpdate(false) without checking the current state.
		connectionManager.sendAsync(new FlagUpdate(false));
	}

	void enableOrders() {
		// When a trip is allowed but there is no location yet, a toast is shown instead of
		// enabling orders.
		if (isTripAllowed() && !hasLocation()) {
			showToast(getString(R.string.close_active_taximeter));
		} else {
			connectionManager.sendAsync(new FlagUpdate(true));
		}
	}
	
	void toggleOrders() {
		// Chooses by the active field, which shutdown resets to false.
		if (active) disableOrders();
		else enableOrders();
	}
	
	public void refreshMap() {
		DriverMapActivityOSM mapOSM = mapScreenOsm;
		// Only the OSM screen is redrawn here; the Google Maps screen refreshes through
		// setLocation.
		if (mapOSM != null) mapOSM.redrawOverlays();
	}
	
	void stopEmergLoop() {
		// Lets the emergency sound finish its current pass instead of cutting it off.
		stopLooping(emergPlayer);
	}

	void stopCurrOrderLoop() {
		// Lets the current-order sound finish its current pass instead of cutting it off.
		stopLooping(currOrderPlayer);
	}

	public void sendFareUpdate() {
		// Queued under slot 0; startWork calls this when customFareChanged is set.
		connectionManager.addPacket(
			0, new CustomFare(this));
	}
	
	public boolean isActive() {
		// Returns the flag that toggleOrders uses to choose between disabling and enabling orders.
		return active;
	}
	
	public GpsTracker getGpsTracker() {
		// Null before the first startWork and again after shutdown.
		return gpsTracker;
	}
	
	/** Возвращает открытую БД.
	 * @see #openDatabaseHandle() */
	public SQLiteDatabase getDatabase() {
		// Reopens when the handle is missing or closed, for example after shutdown; the result can
		// still be null if opening fails, so callers must check it.
		if (database == null || !database.isOpen()) {
			database = openDatabaseHandle();
		}
		return database;
	}
}
