package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusDatabase;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ArticleEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrFile;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrLocation;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.AvrTripRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ChecklistEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.CodeEntry;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.LocationRecord;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ScannedData;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.ScheduledTask;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePart;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.SparePartSerial;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.TripLog;
import com.syvidor.kotzulla.octopus.kot_Classes.entity.UserLocation;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.MessageLog;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.SecurityChecker;
import com.syvidor.kotzulla.octopus.kot_Classes.monitor.Telemetry;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AppSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.AccountSettings;
import com.syvidor.kotzulla.octopus.kot_Classes.settings.VersionStore;

import app.auth.AuthHelper;
import app.auth.TextCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers local database tables into one JSON payload and turns it into the form parameters of a
 * "fullupdate" request. Each add method writes its own keys into the shared payload. Use one
 * instance per build, because activeAvrIds and pendingAvrIds only ever grow, so a second build
 * would append the same ids again.
 */
public class FullUpdateBuilder {
	private Context context;
	private AccountSettings session = null;
	private JSONObject payload = null;
	/**
	 * Holds the avr ids of file rows within the done set, plus ids that have unsent files and
	 * whose avr_done row is completed and removed. Each id appears once, because every add first
	 * checks contains. addDoneAvrs fills it, so read it after buildFullUpdateParams returns.
	 */
	public ArrayList<String> pendingAvrIds = null;
	/**
	 * Filled by addActiveAvrs and read by addDeadlocks, so addActiveAvrs has to run first.
	 */
	private List<String> activeAvrIds = null;

	public FullUpdateBuilder(Context context) {
		this.pendingAvrIds = new ArrayList<String>();
		this.activeAvrIds = new ArrayList<String>();
		this.context = context;
		this.session = new AccountSettings(context);
		this.payload = new JSONObject();
	}

	/**
	 * Selects trips that have started (TripTo not "0") but have not finished (Finish still "0")
	 * and are neither completed nor removed. Each key is written only when its array is non-empty.
	 * The filters are repeated in buildAvrTrafficJson, so change both together.
	 */
	private void addAvrTraffic() {
		JSONArray outerTrip = new JSONArray();
		JSONArray clearQueue = new JSONArray();
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT avr_id,Date_Time_TripTo,Date_Time_Arrive,Date_Time_Start,Date_Time_Finish,Location_TripTo,Location_Arrive,Location_Start,Location_Finish FROM avr_done WHERE completed = ? AND removed = ? AND Date_Time_TripTo!=? AND Date_Time_Finish=?", new String[] { "0", "0", "0", "0" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					AvrTripRecord avrTrip = new AvrTripRecord(cursor);
					outerTrip.put(avrTrip.toJson());
				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		Cursor queueCursor = db
				.rawQuery(
						"SELECT text FROM op_queue WHERE type = ?", new String[] { "avrtrafficClear" });
		if (queueCursor.getCount() > 0) {
			if (queueCursor.moveToFirst()) {
				do {
					clearQueue.put(queueCursor.getString(queueCursor
							.getColumnIndex("text")));
				} while (queueCursor.moveToNext());
			}
		}
		queueCursor.close();
		db.close();

		try {
			if (outerTrip.length() > 0)
				payload.put("avrtraffic", outerTrip);
			if (clearQueue.length() > 0)
				payload.put("avrtrafficqueueclear", clearQueue);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The "active" key is left out when no row has active = "1". Every id is also copied into
	 * activeAvrIds for addDeadlocks.
	 */
	private void addActiveAvrs() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		List<String> activeIds = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT avr_id FROM avr_active WHERE active = ?", new String[] { "1" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					String avrId = cursor.getString(cursor
							.getColumnIndex("avr_id"));
					activeIds.add(avrId);
					this.activeAvrIds.add(avrId);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();

		if (activeIds.size() <= 0)
			return;
		JSONArray activeIdArray = new JSONArray(activeIds);
		try {
			payload.put("active", activeIdArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The session check gates both the package list and the mock-location list. The send-db-file
	 * setting is set to 1 before the package manager is queried, so it stays set even if listing
	 * fails. Any error while listing skips "app_list", but addFakeGpsApps still runs.
	 */
	private void addAppList() {
		if (session.checkAppsChecks(true)) {
			AppSettings settings = new AppSettings(context);
			settings.setSendDbFile(1);

			try {
				PackageManager pm = context.getPackageManager();
				List<ApplicationInfo> installedPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

				List<String> packageList = new ArrayList<>();
				for (ApplicationInfo info : installedPackages)
					packageList.add(info.packageName);

				JSONArray packageJsonArray = new JSONArray(packageList);
				try {
					payload.put("app_list", packageJsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception ignored) {
			}
			addFakeGpsApps();
		}
	}

	/**
	 * Without any active ids, this returns before querying. Otherwise it reports ids that are
	 * active locally but whose avr_done row is completed and removed. The join yields one id per
	 * matching avr_done row, so an id can repeat.
	 */
	private void addDeadlocks() {
		if (activeAvrIds.size() <= 0)
			return;

		JSONArray deadlockArray = new JSONArray();
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT avr_active.avr_id, avr_done.id FROM avr_active INNER JOIN avr_done ON avr_active.avr_id=avr_done.avr_id WHERE avr_active.active=?  AND avr_done.removed=? AND avr_done.completed=?", new String[] { "1", "1", "1" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					if (!cursor.isNull(cursor.getColumnIndex("avr_id")))
						deadlockArray.put(cursor.getString(cursor.getColumnIndex("avr_id")));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();

		if (deadlockArray.length() <= 0)
			return;
		try {
			payload.put("deadlock", deadlockArray);
		} catch (JSONException ignored) {
		}
	}

	/**
	 * A row counts as done when it is completed, or when Date_Time_Finish is greater than "0", and
	 * it is not removed. Child tables are then read for exactly those avr ids.
	 */
	private void addDoneAvrs() {

		OctopusDatabase dbHelper = new OctopusDatabase(context);
		List<String> avrIds = new ArrayList<String>();

		JSONArray doneArray = new JSONArray();
		JSONArray doneJobsArray = new JSONArray();
		JSONArray doneCauseArray = new JSONArray();
		JSONArray doneSparesArray = new JSONArray();
		JSONArray doneSparesReqArray = new JSONArray();
		JSONArray doneSparesIncArray = new JSONArray();
		JSONArray doneFilesArray = new JSONArray();
		JSONArray doneChecklistsArray = new JSONArray();
		JSONArray avrAddLocsArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT * FROM avr_done WHERE (completed = ? OR Date_Time_Finish>?) AND removed = ?", new String[] { "1", "0", "0" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					AvrRecord avrRec = new AvrRecord(cursor);
					doneArray.put(avrRec.toJson());
					avrIds.add(avrRec.avrId);
				} while (cursor.moveToNext());
			}
		}

		// The guard means the placeholder string is never built from zero ids, so deleteCharAt
		// never runs on an empty builder. With 3 ids the loop gives "?,?,?," and the trim gives
		// "?,?,?".
		if (avrIds.size() > 0) {
			int idsSize = avrIds.size();
			String[] idsArray = new String[idsSize];
			avrIds.toArray(idsArray);

			// one "?" placeholder per id for the IN clause
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < idsSize; i++) {
				sb.append("?").append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			String sbString = sb.toString();

			Cursor jobsCursor = db.query("used_jobtypecodes", new String[] {
							"avr_id", "ref", "code", "text", "id", "type", "parent",
							"value_code", "ncr_code", "client_code" }, "avr_id IN ("
							+ sbString + ")", idsArray, null, null, null);
			if (jobsCursor.getCount() > 0) {
				if (jobsCursor.moveToFirst()) {
					do {
						CodeEntry codeEntry = new CodeEntry(jobsCursor);
						doneJobsArray.put(codeEntry.toJson());
					} while (jobsCursor.moveToNext());
				}
			}
			jobsCursor.close();

			Cursor causeCursor = db.query("used_cause_codes", new String[] {
							"avr_id", "ref", "code", "text", "id", "type", "parent",
							"value_code", "ncr_code", "client_code" }, "avr_id IN ("
							+ sbString + ")", idsArray, null, null, null);
			if (causeCursor.getCount() > 0) {
				if (causeCursor.moveToFirst()) {
					do {
						CodeEntry codeEntry = new CodeEntry(causeCursor);
						doneCauseArray.put(codeEntry.toJson());
					} while (causeCursor.moveToNext());
				}
			}
			causeCursor.close();

			Cursor spareCursor = db.query("used_spares", new String[] {
							"avr_id", "type", "storage", "Spare_Part_No",
							"Spare_Part_Name", "Qty_Spare", "Cross_No_1C",
							"GUID_No", "Owner_Name", "Group_Part_No",
							"Group_Part_Name", "Rework_Status",
							"Quality_Status", "Serial_Number", "Incomed",
							"id", "kid", "isGoodSerial" }, "avr_id IN ("
							+ sbString + ")", idsArray, null, null, null);
			if (spareCursor.getCount() > 0) {
				if (spareCursor.moveToFirst()) {
					do {
						SparePart spare = new SparePart(spareCursor);
						doneSparesArray.put(spare.toJson());
					} while (spareCursor.moveToNext());
				}
			}
			spareCursor.close();

			Cursor reqCursor = db
					.query("used_spares_request", new String[] { "avr_id",
									"date", "code", "art", "qty", "id" },
							"avr_id IN (" + sbString + ")", idsArray, null,
							null, null);
			if (reqCursor.getCount() > 0) {
				if (reqCursor.moveToFirst()) {
					do {
						ArticleEntry article = new ArticleEntry(reqCursor);
						doneSparesReqArray.put(article.toJson());
					} while (reqCursor.moveToNext());
				}
			}
			reqCursor.close();

			Cursor incomedCursor = db
					.query("used_spares_incomes", new String[] {
							"avr_id", "serialnumber", "Spare_Part_No",
							"Spare_Part_Name", "Cross_No_1C", "GUID_No",
							"Group_Part_No", "Group_Part_Name",
							"Rework_Status", "quality", "client", "Incomed",
							"swapped", "isGoodSerial", "Davalka", "Daval_root",
							"Daval_lvl_1", "Daval_lvl_2", "id" }, "avr_id IN ("
							+ sbString + ")", idsArray, null, null, null);
			if (incomedCursor.getCount() > 0) {
				if (incomedCursor.moveToFirst()) {
					do {
						SparePartSerial spareSerial = new SparePartSerial(
								incomedCursor);
						doneSparesIncArray.put(spareSerial.toJson());
					} while (incomedCursor.moveToNext());
				}
			}
			incomedCursor.close();

			Cursor checklistCursor = db.query("avr_checklist", new String[] {
							"avr_id", "id", "value", "comment", "type", "uid" },
					"avr_id IN (" + sbString + ")", idsArray, null, null, null);
			if (checklistCursor.getCount() > 0) {
				if (checklistCursor.moveToFirst()) {
					do {
						ChecklistEntry checklistEntry = new ChecklistEntry(
								checklistCursor);
						doneChecklistsArray.put(checklistEntry.toJson());
					} while (checklistCursor.moveToNext());
				}
			}
			checklistCursor.close();

			Cursor filesCursor = db.query("avr_files", new String[] {
							"avr_id", "time", "filename", "filepath", "type",
							"original_filename", "lastmodify", "filesize", "id", "sended" },
					"avr_id IN (" + sbString + ")", idsArray, null, null, null);
			if (filesCursor.getCount() > 0) {
				if (filesCursor.moveToFirst()) {
					do {
						AvrFile file = new AvrFile(filesCursor);
						doneFilesArray.put(file.toJson());
						// Only file rows among the done avr ids reach this point.
						if (!pendingAvrIds.contains(file.avrId))
							pendingAvrIds.add(file.avrId);
					} while (filesCursor.moveToNext());
				}
			}
			filesCursor.close();

			Cursor locationsCursor = db.query("avr_add_locations",
					new String[] { "avr_id", "time", "location",
							"description", "comeback", "id", "sended", "address" }, "avr_id IN ("
							+ sbString + ")", idsArray, null, null, null);
			if (locationsCursor.getCount() > 0) {
				if (locationsCursor.moveToFirst()) {
					do {
						AvrLocation avrLocation = new AvrLocation(
								locationsCursor);
						avrAddLocsArray.put(avrLocation.toJson());
					} while (locationsCursor.moveToNext());
				}
			}
			locationsCursor.close();
		}

		// Removed avrs are excluded from the done set, so their unsent files (sended = "0") are
		// found here instead and added to pendingAvrIds when their avr_done row is completed and
		// removed.
		List<String> unsentFileAvrIds = new ArrayList<String>();
		cursor.close();
		cursor = db.rawQuery(
				"SELECT avr_id FROM avr_files WHERE sended = ?",
				new String[] { "0" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					if (!cursor.isNull(cursor.getColumnIndex("avr_id"))) {
						unsentFileAvrIds.add(cursor.getString(cursor
								.getColumnIndex("avr_id")));
					}
				} while (cursor.moveToNext());
			}
		}
		Iterator<String> iterator = unsentFileAvrIds.iterator();
		while (iterator.hasNext()) {
			String avrId = iterator.next();
			cursor.close();
			cursor = db
					.rawQuery(
							"SELECT avr_id FROM avr_done WHERE completed = ? AND removed = ? AND avr_id = ?", new String[] { "1", "1", avrId });
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						if (!cursor.isNull(cursor.getColumnIndex("avr_id"))) {
							String doneAvrId = cursor.getString(cursor
									.getColumnIndex("avr_id"));
							if (!pendingAvrIds.contains(doneAvrId)) {
								pendingAvrIds.add(doneAvrId);
							}
						}
					} while (cursor.moveToNext());
				}
			}
		}

		cursor.close();
		db.close();

		// The done_* keys and "avraddlocs" go out together and only when at least one done row
		// exists. The child arrays may still be empty.
		if (doneArray.length() <= 0)
			return;
		try {
			payload.put("done", doneArray);
			payload.put("done_jobs", doneJobsArray);
			payload.put("done_causes", doneCauseArray);
			payload.put("done_spares", doneSparesArray);
			payload.put("done_spares_req", doneSparesReqArray);
			payload.put("done_spares_inc", doneSparesIncArray);
			payload.put("done_files", doneFilesArray);
			payload.put("done_checklist", doneChecklistsArray);
			payload.put("avraddlocs", avrAddLocsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached only through addAppList, so it shares that session gate. The key is omitted when the
	 * list is empty.
	 */
	private void addFakeGpsApps() {
		SecurityChecker productChecker = new SecurityChecker(context);
		List<String> fakeGpsApps = productChecker.getMockLocationApps();

		if (fakeGpsApps.size() <= 0)
			return;

		JSONArray mockArray = new JSONArray(fakeGpsApps);
		try {
			payload.put("app_fake_gps", mockArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only finished entries (stopTime not "0") are sent. The key is always written, even with an
	 * empty array.
	 */
	private void addGoBacks() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray backLogArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT * FROM go_back WHERE stopTime!=?",
						new String[] { "0" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					backLogArray.put(new TripLog(cursor).toJson());
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();

		try {
			payload.put("gobacks", backLogArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends every row with no filter. The key is always present.
	 */
	private void addPiData() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray planningArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM pi_data", null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					ScheduledTask task = new ScheduledTask(cursor);
					planningArray.put(task.toJson());
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();

		try {
			payload.put("pidata", planningArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addScanData() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray scanArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM scanned_data", null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					ScannedData scanData = new ScannedData(cursor);
					scanArray.put(scanData.toJson());
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();

		try {
			payload.put("scandata", scanArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addSettings() {
		AppSettings appSettings = new AppSettings(context);
		try {
			payload.put("settings", appSettings.toJson());
		} catch (JSONException ignored) {
		}
	}

	private void addTelemetry() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray telemetryArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM telemetry", null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					Telemetry telemetry = new Telemetry(cursor);
					telemetryArray.put(telemetry.toJson());
				} while (cursor.moveToNext());
			}
		}

		cursor.close();
		db.close();

		try {
			payload.put("telemetry", telemetryArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sended != "1" does not match rows where sended is NULL, because a comparison with NULL is
	 * never true in SQL.
	 */
	private void addUserLocations() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray locationArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT * FROM user_locations WHERE sended!=?",
						new String[] { "1" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					UserLocation location = new UserLocation(cursor);
					locationArray.put(location.toJson());
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();

		try {
			payload.put("userlocations", locationArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same sended rule as addUserLocations, applied to the user_locations_data table.
	 */
	private void addUserLocationsV2() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray locationArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM user_locations_data WHERE sended!=?", new String[] { "1" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					LocationRecord location = new LocationRecord(cursor);
					locationArray.put(location.toJson());
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();

		try {
			payload.put("userlocationsv2", locationArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addUserLogs() {
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray logArray = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM user_logs", null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					MessageLog log = new MessageLog(cursor);
					logArray.put(log.toJson());
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();

		try {
			payload.put("userlogs", logArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void addUser() {
		try {
			payload.put("user", session.buildInfoJson());
		} catch (JSONException ignored) {
		}
	}

	private void addVersions() {
		VersionStore versionStore = new VersionStore(context);
		try {
			payload.put("vers", versionStore.toJson());
		} catch (JSONException ignored) {
		}
	}

	private void addWms() {
		MessageLog log = new MessageLog(context, true);
		try {
			payload.put("wms", log.toJsonArray());
		} catch (JSONException ignored) {
		}
	}

	/**
	 * Runs when the session check passes or an upload was requested, and only if the dictionary
	 * setting is "1".
	 */
	private void addDictionary() {
		if (session.checkAppsChecks(false) || session.dictionaryUpload) {
			if (session.dictionary.equals("1")) {
				// The upload flag is cleared before the table is read, so it stays off even if
				// anything afterwards throws.
				session.setDictionaryUpload(false);
				JSONArray dictionaryArray = new JSONArray();
				OctopusDatabase dbHelper = new OctopusDatabase(context);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery("SELECT text FROM dictionary", null);
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							if (!cursor.isNull(cursor.getColumnIndex("text"))) {
								dictionaryArray.put(cursor.getString(cursor
										.getColumnIndex("text")));
							}
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
				db.close();
				try {
					payload.put("dictionary", dictionaryArray);
				} catch (JSONException ignored) {
				}
			}
		}
	}

	/**
	 * This is a standalone form of addAvrTraffic that does not touch any instance payload. It
	 * returns an empty object when neither query matches.
	 */
	public static JSONObject buildAvrTrafficJson(Context context) {
		JSONObject result = new JSONObject();
		OctopusDatabase dbHelper = new OctopusDatabase(context);
		JSONArray outerTrip = new JSONArray();
		JSONArray clearQueue = new JSONArray();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT avr_id,Date_Time_TripTo,Date_Time_Arrive,Date_Time_Start,Date_Time_Finish,Location_TripTo,Location_Arrive,Location_Start,Location_Finish FROM avr_done WHERE completed = ? AND removed = ? AND Date_Time_TripTo!=? AND Date_Time_Finish=?", new String[] { "0", "0", "0", "0" });
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					AvrTripRecord avrTrip = new AvrTripRecord(cursor);
					outerTrip.put(avrTrip.toJson());
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		Cursor queueCursor = db
				.rawQuery(
						"SELECT text FROM op_queue WHERE type = ?", new String[] { "avrtrafficClear" });
		if (queueCursor.getCount() > 0) {
			if (queueCursor.moveToFirst()) {
				do {
					clearQueue.put(queueCursor.getString(queueCursor
							.getColumnIndex("text")));
				} while (queueCursor.moveToNext());
			}
		}
		queueCursor.close();
		db.close();
		try {
			if (outerTrip.length() > 0)
				result.put("avrtraffic", outerTrip);
			if (clearQueue.length() > 0)
				result.put("avrtrafficqueueclear", clearQueue);
		} catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * The order matters: addActiveAvrs must come before addDeadlocks. addAppList and addDictionary
	 * change stored settings as a side effect.
	 */
	public Map<String, String> buildFullUpdateParams() {
		addVersions();
		addSettings();
		addUser();
		addActiveAvrs();
		addDoneAvrs();
		addUserLocationsV2();
		addUserLocations();
		addUserLogs();
		addAppList();
		addGoBacks();
		addDictionary();
		addDeadlocks();
		addScanData();
		addPiData();
		addWms();
		addAvrTraffic();
		addTelemetry();
		Map<String, String> requestParams = new HashMap<>();
		TextCodec textEncoder = new TextCodec();
		String payloadString = payload.toString();
		String compressed = textEncoder.compress(payloadString);
		// The hash is taken over the compressed text, not the raw JSON, so it must be checked
		// against the "data" value exactly as sent.
		String hashValue = textEncoder.hash(compressed, "MD5");
		requestParams.put("service", "octopus");
		requestParams.put("action", "fullupdate");
		requestParams.put("username", session.username);
		requestParams
				.put("userpassword",
						AuthHelper.encodePassword(session.userPassword));
		requestParams.put("uph", "1");
		requestParams.put("userid", session.userId);
		requestParams.put("data", compressed);
		requestParams.put("hash", hashValue);
		return requestParams;
	}
}
