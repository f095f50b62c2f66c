package app.eventlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's log in one SQLite database: events (code, value, time), scan results (one row per
 * package or APK path) and the malware table (one entry per detection). Rows are returned newest
 * first.
 */
public class EventLogger extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "eventlog.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_EVENTS = "events";
	private static final String TABLE_SCANS = "scans";
	private static final String TABLE_MALWARE = "malware";
	/** Event code of a completed scan; its value is the number of finds. */
	private static final int EVENT_SCAN_COMPLETED = 8003;

	/**
	 * Replaced, not reused, when called with another application context.
	 */
	private static EventLogger instance;
	private final Context appContext;

	private EventLogger(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = appContext;
	}

	/**
	 * One store per application context.
	 */
	public static synchronized EventLogger getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Contexts are compared by identity: only the same application context object gets the
		// same helper.
		if (instance == null || instance.appContext != appContext)
			instance = new EventLogger(appContext);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_EVENTS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, code INTEGER, value TEXT, date INTEGER)");
		// package is UNIQUE, which logScanResult's replace on conflict needs to keep one row per
		// package or path.
		db.execSQL("CREATE TABLE " + TABLE_SCANS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT UNIQUE, appname TEXT, diag TEXT,"
				+ " type INTEGER, status INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_MALWARE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, diag TEXT, type INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void logEvent(int code, String value) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("value", value);
		// Times are stored as epoch milliseconds in an INTEGER column and handed to callers as a
		// String.
		values.put("date", System.currentTimeMillis());
		getWritableDatabase().insert(TABLE_EVENTS, null, values);
	}

	/**
	 * Replaces any earlier result for the same package or path.
	 */
	public void logScanResult(String packageName, String appName, String diag, int type, int status) {
		ContentValues values = new ContentValues();
		values.put("package", packageName);
		values.put("appname", appName);
		values.put("diag", diag);
		values.put("type", type);
		values.put("status", status);
		values.put("date", System.currentTimeMillis());
		// REPLACE deletes the old row and inserts a new one, so the result gets a new _id and
		// moves to the top of the newest-first order.
		getWritableDatabase().insertWithOnConflict(TABLE_SCANS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void logMalware(String packageName, String diag, int type) {
		ContentValues values = new ContentValues();
		values.put("package", packageName);
		values.put("diag", diag);
		values.put("type", type);
		values.put("date", System.currentTimeMillis());
		// Plain insert, so one package can have several entries.
		getWritableDatabase().insert(TABLE_MALWARE, null, values);
	}

	public int countMalware(String packageName) {
		// Counts every logged detection of the package, repeats included.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_MALWARE, "package = ?",
				new String[] { packageName });
	}

	/**
	 * Malware entries, with the app name of the package's scan result when there is one.
	 */
	public List<ScanRecord> getMalwareLogs() {
		// LEFT JOIN keeps malware entries that have no scan result; their app name and status
		// columns are null.
		return readScanRecords(getReadableDatabase().rawQuery("SELECT m.package, s.appname, m.diag, m.type, s.status, m.date FROM "
				+ TABLE_MALWARE + " m LEFT JOIN " + TABLE_SCANS + " s ON s.package = m.package ORDER BY m._id DESC", null));
	}

	public List<ScanRecord> getScanRecords() {
		return readScanRecords(getReadableDatabase().query(TABLE_SCANS,
				new String[] { "package", "appname", "diag", "type", "status", "date" }, null, null, null, null, "_id DESC"));
	}

	/**
	 * Reads and closes a cursor of package, app name, diagnosis, type, status and date rows.
	 */
	private List<ScanRecord> readScanRecords(Cursor cursor) {
		ArrayList<ScanRecord> list = new ArrayList<ScanRecord>();
		try {
			while (cursor.moveToNext())
				list.add(readScanRecord(cursor));
		} finally {
			cursor.close();
		}
		return list;
	}

	private ScanRecord readScanRecord(Cursor cursor) {
		// Column order must match both queries: package, app name, diagnosis, type, status, date.
		return new ScanRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
				cursor.getInt(4), String.valueOf(cursor.getLong(5)));
	}

	public List<EventRecord> getEventRecords() {
		ArrayList<EventRecord> list = new ArrayList<EventRecord>();
		Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, new String[] { "code", "value", "date" }, null, null,
				null, null, "_id DESC");
		try {
			while (cursor.moveToNext())
				list.add(new EventRecord(cursor.getInt(0), cursor.getString(1), String.valueOf(cursor.getLong(2))));
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The event count and the newest event id; it changes with every logged event.
	 */
	public String getSignature() {
		// AUTOINCREMENT never reuses ids, so MAX(_id) changes with every insert even when a delete
		// keeps COUNT the same.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*), MAX(_id) FROM " + TABLE_EVENTS, null);
		try {
			if (cursor.moveToFirst())
				return cursor.getLong(0) + ":" + cursor.getLong(1);
		} finally {
			cursor.close();
		}
		return "0:0";
	}

	/**
	 * Time of the last completed scan as epoch milliseconds, or null when no scan completed.
	 */
	public String getLastScanTime() {
		// Insert order picks the last scan, not the stored date. Only one row is read.
		Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, new String[] { "date" }, "code = ?",
				new String[] { String.valueOf(EVENT_SCAN_COMPLETED) }, null, null, "_id DESC", "1");
		try {
			if (cursor.moveToFirst())
				return String.valueOf(cursor.getLong(0));
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Scan results still active (status 1).
	 */
	public int getThreatCount() {
		// Counts scan rows, one per package or path, so repeated detections of a package count
		// once.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_SCANS, "status = ?",
				new String[] { "1" });
	}
}
