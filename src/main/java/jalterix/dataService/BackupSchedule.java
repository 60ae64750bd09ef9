package jalterix.dataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One snapshot schedule of a BAS, as kept in its "BASBackupSchedule" attribute: a uid, a name,
 * the purge policies (priority, type 0 = by time in seconds / 1 = by snapshot image count,
 * threshold) and the repeat entries (interval in seconds and the base times of each interval,
 * controller seconds).
 * The attribute text is a JSON array with one object per schedule (toAttrString / parseAttrString).
 */
public class BackupSchedule {

	public int uid;
	public String name;
	/**
	 * purgePri, purgeType and purgeThres are parallel arrays and must have the same length.
	 * baseTimes needs at least as many rows as interval.
	 */
	public int[] purgePri = new int[0];
	public int[] purgeThres = new int[0];
	public int[] purgeType = new int[0];
	public int[] interval = new int[0];
	public int[][] baseTimes = new int[0][];

	/**
	 * uid 0 means toAttrString will assign one.
	 */
	public static BackupSchedule createEmpty() {
		BackupSchedule sche = new BackupSchedule();
		sche.name = "";
		return sche;
	}

	/**
	 * Makes this a schedule that only purges: one policy with the given threshold and type, at
	 * normal priority, and no repeat entries.
	 */
	public void setPruneOnly(int threshold, int type) {
		purgePri = new int[] { 1 };
		purgeThres = new int[] { threshold };
		purgeType = new int[] { type };
		interval = new int[0];
		baseTimes = new int[0][];
	}

	JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("uid", uid);
		obj.put("name", name == null ? "" : name);
		JSONArray purge = new JSONArray();
		for (int i = 0; i < purgePri.length; i++) {
			JSONArray p = new JSONArray();
			p.put(purgePri[i]);
			// The written order is [priority, type, threshold], which differs from the field order
			// here.
			p.put(purgeType[i]);
			p.put(purgeThres[i]);
			purge.put(p);
		}
		obj.put("purge", purge);
		JSONArray repeat = new JSONArray();
		for (int i = 0; i < interval.length; i++) {
			// A repeat entry is [interval, base times...]. For example, 3600 with bases 0 and 1800
			// gives [3600, 0, 1800].
			JSONArray r = new JSONArray();
			r.put(interval[i]);
			for (int j = 0; j < baseTimes[i].length; j++)
				r.put(baseTimes[i][j]);
			repeat.put(r);
		}
		obj.put("repeat", repeat);
		return obj;
	}

	static BackupSchedule fromJSON(JSONObject obj) throws JSONException {
		BackupSchedule sche = new BackupSchedule();
		sche.uid = obj.getInt("uid");
		sche.name = obj.optString("name", "");
		JSONArray purge = obj.getJSONArray("purge");
		sche.purgePri = new int[purge.length()];
		sche.purgeType = new int[purge.length()];
		sche.purgeThres = new int[purge.length()];
		for (int i = 0; i < purge.length(); i++) {
			JSONArray p = purge.getJSONArray(i);
			sche.purgePri[i] = p.getInt(0);
			sche.purgeType[i] = p.getInt(1);
			sche.purgeThres[i] = p.getInt(2);
		}
		JSONArray repeat = obj.getJSONArray("repeat");
		sche.interval = new int[repeat.length()];
		sche.baseTimes = new int[repeat.length()][];
		for (int i = 0; i < repeat.length(); i++) {
			// An empty repeat entry throws JSONException at getInt(0). An entry holding only the
			// interval gives no base times.
			JSONArray r = repeat.getJSONArray(i);
			sche.interval[i] = r.getInt(0);
			sche.baseTimes[i] = new int[r.length() - 1];
			for (int j = 1; j < r.length(); j++)
				sche.baseTimes[i][j - 1] = r.getInt(j);
		}
		return sche;
	}

	/**
	 * The attribute text for a list of schedules. A schedule without a uid (0) gets the next uid
	 * free in the list, so every schedule of a BAS can be named by its uid (setBASActive).
	 */
	public static String toAttrString(List schedules) throws JSONException {
		// This changes the passed schedules. For example, uids 0, 5, 0 become 6, 5, 7. Non-zero
		// uids are kept as they are.
		int maxUid = 0;
		for (int i = 0; i < schedules.size(); i++)
			maxUid = Math.max(maxUid, ((BackupSchedule) schedules.get(i)).uid);
		JSONArray arr = new JSONArray();
		for (int i = 0; i < schedules.size(); i++) {
			BackupSchedule sche = (BackupSchedule) schedules.get(i);
			if (sche.uid == 0)
				sche.uid = ++maxUid;
			arr.put(sche.toJSON());
		}
		return arr.toString();
	}

	/**
	 * The schedules of an attribute text; an empty or missing text gives an empty list.
	 */
	public static ArrayList parseAttrString(String attr) throws JSONException {
		ArrayList rc = new ArrayList();
		if (attr == null || attr.trim().length() == 0)
			return rc;
		// Text that is not a JSON array of objects throws JSONException.
		JSONArray arr = new JSONArray(attr.trim());
		for (int i = 0; i < arr.length(); i++)
			rc.add(fromJSON(arr.getJSONObject(i)));
		return rc;
	}
}
