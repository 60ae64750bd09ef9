package com.lib.raidcmd.cmdhandlers.agent.fss;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.NASCLIException;
import jalterix.data.LogicalDrive;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tool.Tool;

/**
 * Common part of the FSS (NAS) commands: splits the command text, sends it to the file service of
 * the controller(s), turns the per-controller JSON replies into one result and prints it.
 * 
 * A reply holds one JSON object per controller, slot A first:
 * {"cliCode":[{"Return":"0x0000"}],"returnCode":[{"code":"key","Params":[...]}],"data":[{...}]}
 * "Return" 0x000f means that controller cannot serve the command.
 */
public class CommandHandler {

	/**
	 * Time limit (seconds) of the short forms of executeFSSCommand.
	 */
	public static final int DEFAULT_TIMEOUT = 60;

	public static final String CMD_TYPE_GET = "Get";
	public static final String CMD_TYPE_SET = "Set";

	public static final String SLOT_A = "slotA";
	public static final String SLOT_B = "slotB";
	/**
	 * The index in this array is both the reply position (slot A first) and the controller number
	 * sent with -z (0 is a, 1 is b).
	 */
	static final String[] SLOTS = {SLOT_A, SLOT_B};

	//Return codes of the file service
	public static final int RET_SUCCESSFUL = 0x0000;
	/**
	 * Every parser below skips the replies with this code.
	 */
	public static final int RET_NOT_SERVED = 0x000f;
	public static final int RET_IN_PROGRESS = 0x0010;

	//field added to the data rows by getCmdParserByInsertingControllerId
	public static final String CONTROLLER_KEY = "controller";
	
	/**
	 * Splits a command line on blanks. Text in double quotes stays one word and loses its quotes;
	 * a backslash-escaped quote is kept as a quote. For example: share /p/f comment="a b" gives
	 * "share", "/p/f", "comment=a b".
	 */
	public static String[] cmdSplit(String cmdStr) {
		ArrayList<String> parms = new ArrayList<String>();
		StringBuilder parm = new StringBuilder();
		boolean inQuote = false;
		boolean hasParm = false;
		
		for (int i = 0; i < cmdStr.length(); i++) {
			char c = cmdStr.charAt(i);
			// An escaped quote becomes a literal quote inside or outside quotes and never toggles
			// inQuote, e.g. a\"b gives a"b.
			if (c == '\\' && i + 1 < cmdStr.length() && cmdStr.charAt(i + 1) == '"') {
				parm.append('"');
				hasParm = true;
				i++;
			} else if (c == '"') {
				// An empty pair of quotes still makes a word, e.g. x "" y gives "x", "", "y"; an
				// unclosed quote runs to the end of the line.
				inQuote = !inQuote;
				hasParm = true;
			} else if (Character.isWhitespace(c) && !inQuote) {
				if (hasParm) {
					parms.add(parm.toString());
					parm.setLength(0);
					hasParm = false;
				}
			} else {
				parm.append(c);
				hasParm = true;
			}
		}
		if (hasParm) {
			parms.add(parm.toString());
		}
		
		return parms.toArray(new String[parms.size()]);
	}

	/**
	 * Whether the file service CLI version (e.g. "2.3.1", from cliver) is at least minVer. Parts are
	 * compared as numbers, a missing part counts as 0; no version (null) supports nothing.
	 */
	public static boolean isSupportNASCLIVer(String minVer, String cliver) {
		// A blank version also supports nothing.
		if (cliver == null || cliver.trim().length() == 0)
			return false;
		
		String[] need = minVer.trim().split("\\.");
		String[] have = cliver.trim().split("\\.");
		// Parts are compared as numbers, e.g. 2.10 is above 2.9, and "2.3" against "2.3.1"
		// compares 2,3,0 with 2,3,1, so it is supported.
		for (int i = 0; i < Math.max(need.length, have.length); i++) {
			int n = (i < need.length) ? getVersionNumber(need[i]) : 0;
			int h = (i < have.length) ? getVersionNumber(have[i]) : 0;
			if (h != n)
				return h > n;
		}
		// Equal versions count as supported.
		return true;
	}

	/**
	 * Leading digits of a version part, e.g. "1b" gives 1, "" gives 0.
	 */
	private static int getVersionNumber(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		// A digit run beyond the int range makes parseInt throw NumberFormatException.
		return (end == 0) ? 0 : Integer.parseInt(part.substring(0, end));
	}

	/**
	 * Sends the command with the default time limit and no target controller.
	 * 
	 * @param propertyKey the command id in RaidCmd.FSSCmdExecuteType.properties
	 * @param cmdType "Get" or "Set"
	 * @return the JSON reply text, one object per line (see executeFSSCommand with target)
	 */
	public static String executeFSSCommand(RaidCmd raidcmd, String cmdStr, String propertyKey, String cmdType)
			throws AgentException, NASCLIException, EIException, JSONException {
		return executeFSSCommand(raidcmd, cmdStr, propertyKey, null, DEFAULT_TIMEOUT, cmdType);
	}

	/**
	 * Sends the command to the file service and returns the JSON objects of the reply, CRLF
	 * separated. The target picks the controller: "slotA"/"slotB", or a pool (volume id in hex),
	 * whose controller is the one its logical drive is assigned to; any other target (or null)
	 * picks none. With a controller picked only its reply is returned. Otherwise the command id's
	 * entry in RaidCmd.FSSCmdExecuteType.properties decides: "true" returns the replies of both
	 * controllers (slot A first), "false" (or none) the first reply of a controller that served it.
	 * 
	 * @param timeout time limit in seconds handed to the file service
	 */
	public static String executeFSSCommand(RaidCmd raidcmd, String cmdStr, String propertyKey, String target,
			int timeout, String cmdType) throws AgentException, NASCLIException, EIException, JSONException {
		// Slot names are tried before pool ids; a target that is neither gives -1, and no -z is
		// added.
		int ctrl = getSlotIndex(target);
		
		if (ctrl < 0) {
			ctrl = getPoolController(raidcmd, target);
		}
		
		return sendFSSCommand(raidcmd, cmdStr, propertyKey, ctrl, timeout, cmdType);
	}

	/**
	 * Same as executeFSSCommand, with a path as target: the pool is the first part of the path,
	 * e.g. "/0A1B2C3D/share1" is on pool 0A1B2C3D.
	 */
	public static String executeFSSPathCommand(RaidCmd raidcmd, String cmdStr, String propertyKey, String path,
			int timeout, String cmdType) throws AgentException, NASCLIException, EIException, JSONException {
		// A null path gives no pool, so no controller is picked.
		int ctrl = getPoolController(raidcmd, getPoolOfPath(path));
		
		return sendFSSCommand(raidcmd, cmdStr, propertyKey, ctrl, timeout, cmdType);
	}

	/**
	 * Sends the text through the device (Set commands as set requests) and keeps the replies the
	 * caller asked for. A picked controller is named to the file service by "-z <a|b>@<service id>",
	 * the form the cache sync command uses.
	 */
	private static String sendFSSCommand(RaidCmd raidcmd, String cmdStr, String propertyKey, int ctrl,
			int timeout, String cmdType) throws AgentException, NASCLIException {
		Device dev = raidcmd.m_device;
		String fssCmd = cmdStr;
		
		if (ctrl >= 0) {
			// backplaneSN is read as hex and sent in decimal, e.g. "1A2B" gives 6699; a value that
			// is not hex throws NumberFormatException, but only when a controller is picked.
			int serviceId = Integer.parseInt(dev.backplaneSN, 16);
			fssCmd = cmdStr + " -z " + ((ctrl == 0) ? "a" : "b") + "@" + serviceId;
		}
		
		Tool.printDebugMsg("FSS command(" + propertyKey + "," + cmdType + "): " + fssCmd);
		String ret;
		// The type is compared ignoring case; anything else, null included, is sent as a Get.
		if (CMD_TYPE_SET.equalsIgnoreCase(cmdType)) {
			ret = dev.executeSetFSSCommand(fssCmd, timeout);
		} else {
			ret = dev.executeFSSCommand(fssCmd, timeout);
		}
		Tool.printDebugMsg("FSS response: " + ret);
		
		// keep only the JSON lines, the text before them is not part of the result
		ArrayList<String> resps = new ArrayList<String>();
		// Replies are split on CRLF only; each line that starts with { is taken as one reply.
		for (String line : ret.split("\r\n")) {
			line = line.trim();
			if (line.startsWith("{")) {
				resps.add(line);
			}
		}
		// A reply with no JSON line at all is reported as a parse error.
		if (resps.size() == 0) {
			throw new NASCLIException(NASCLIException.NAS_RET_PARSE_ERROR, fssCmd);
		}
		
		if (ctrl >= 0) {
			// With fewer replies than the picked index, e.g. one reply for controller 1, the first
			// reply is returned.
			return resps.get((ctrl < resps.size()) ? ctrl : 0);
		}
		if (isBothControllers(propertyKey)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < resps.size(); i++) {
				if (i > 0)
					sb.append("\r\n");
				sb.append(resps.get(i));
			}
			return sb.toString();
		}
		
		// single controller command: the reply of the controller that served it
		for (String resp : resps) {
			try {
				// Replies are tried in slot order, so when both controllers served, slot A's reply
				// is returned.
				if (getReturnCode(new JSONObject(new JSONTokener(resp))) != RET_NOT_SERVED)
					return resp;
			} catch (JSONException e) {
				// an unreadable reply is left to the parser of the caller
				return resp;
			}
		}
		// When no controller served, the first reply is returned and callers see its 0x000f.
		return resps.get(0);
	}

	/**
	 * Whether the command id runs on both controllers (entry "true"); a missing entry counts as
	 * "false".
	 */
	static boolean isBothControllers(String propertyKey) {
		if (propertyKey == null)
			return false;
		// Only "true", in any case, counts as true.
		return Boolean.parseBoolean(RaidCmd.cliFSSCmdExecutType.getProperty(propertyKey, "false"));
	}

	/**
	 * 0 for "slotA", 1 for "slotB" (any case), -1 for anything else.
	 */
	static int getSlotIndex(String target) {
		for (int i = 0; i < SLOTS.length; i++) {
			// equalsIgnoreCase(null) is false, so a null target gives -1.
			if (SLOTS[i].equalsIgnoreCase(target))
				return i;
		}
		return -1;
	}

	/**
	 * First part of a path: "/pool/a/b" and "pool/a" both give "pool"; null for no path.
	 */
	static String getPoolOfPath(String path) {
		if (path == null)
			return null;
		// Empty parts are skipped, e.g. "//p/x" gives "p"; "/" alone gives null.
		for (String part : path.split("/")) {
			if (part.length() > 0)
				return part;
		}
		return null;
	}

	/**
	 * Controller (0 = A, 1 = B) of a file system pool. The pool carries the id (hex) of its volume;
	 * the controller is the assigned controller of the volume's first logical drive, "Auto" going
	 * to A. -1 when the name is no volume of this device.
	 */
	static int getPoolController(RaidCmd raidcmd, String pool) throws AgentException, EIException {
		if (pool == null || pool.length() == 0)
			return -1;
		
		long vvId;
		try {
			// Any name that reads as hex is looked up as a volume id, e.g. "abc" as 0xABC; other
			// names give -1.
			vvId = Long.parseLong(pool, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
		
		Device dev = raidcmd.m_device;
		BAT vv = dev.getVirtualVolObject(vvId);
		if (vv == null || vv.getOwnSAS() == null)
			return -1;
		
		// assignments may have changed since the device was read
		dev.initAllLogicalDrives();
		SAS sas = vv.getOwnSAS();
		ArrayList lds = sas.getBelongLds();
		if (lds.isEmpty())
			return -1;
		
		// Any name other than "b", in either case, maps to controller 0.
		String assignCtrl = ((LogicalDrive) lds.get(0)).getAssignControllerName().toLowerCase();
		
		return "b".equals(assignCtrl) ? 1 : 0;
	}

	/**
	 * The JSON objects of a reply text, in the order of the controllers.
	 */
	static ArrayList<JSONObject> parseResponses(String cmdResp) throws JSONException {
		ArrayList<JSONObject> resps = new ArrayList<JSONObject>();
		// Blanks around each CRLF are dropped with it; blank pieces are skipped below.
		String[] jsonObjStr = cmdResp.split("\\s*\r\n\\s*");
		
		for (String str : jsonObjStr) {
			if (str.trim().length() == 0)
				continue;
			resps.add(new JSONObject(new JSONTokener(str)));
		}
		if (resps.size() == 0) {
			// An empty reply throws instead of giving an empty list, so callers can always use
			// index 0.
			throw new JSONException("No FSS response in: " + cmdResp);
		}
		
		return resps;
	}

	/**
	 * "Return" of cliCode as a number, e.g. "0x000f" gives 15.
	 */
	static int getReturnCode(JSONObject resp) throws JSONException {
		String code = resp.getJSONArray("cliCode").getJSONObject(0).getString("Return");
		// The first two characters, "0x", are dropped unread; text shorter than two characters
		// throws StringIndexOutOfBoundsException.
		return Integer.parseInt(code.substring(2), 16);
	}

	/**
	 * Index of the first reply from a controller that served the command, or -1.
	 */
	private static int getFirstServed(ArrayList<JSONObject> resps) throws JSONException {
		for (int i = 0; i < resps.size(); i++) {
			if (getReturnCode(resps.get(i)) != RET_NOT_SERVED)
				return i;
		}
		return -1;
	}

	/**
	 * Index of the reply of the primary controller (the controller slot of the device) when it
	 * served the command, otherwise of the first one that did, otherwise 0.
	 */
	private static int getPrimaryServed(RaidCmd raidcmd, ArrayList<JSONObject> resps) throws JSONException {
		// The controller slot is used as a reply index, which relies on replies being in slot
		// order.
		int primary = raidcmd.m_device.getControllerSlot();
		
		// A slot out of range, e.g. -1 or 1 with a single reply, falls back to the first served
		// reply.
		if (primary >= 0 && primary < resps.size() && getReturnCode(resps.get(primary)) != RET_NOT_SERVED)
			return primary;
		
		int first = getFirstServed(resps);
		return (first < 0) ? 0 : first;
	}

	/**
	 * Puts the per-controller rows together into one result. The code and returnCode are those of
	 * the first served reply that failed, or of the first served reply. When no controller served
	 * the command, the first reply is the result.
	 */
	private static JSONObject mergeGetResponses(ArrayList<JSONObject> resps, ArrayList<JSONArray> rows)
			throws JSONException {
		int first = getFirstServed(resps);
		if (first < 0) {
			// With no served reply, the first reply is returned whole, with its own data.
			return resps.get(0);
		}
		
		int result = first;
		// Codes 0x000f and 0 are passed over, e.g. codes [0, 0x0002] give index 1 and [0x000f, 0]
		// give index 1 with code 0; 0x0010 counts as a failure here.
		for (int i = first; i < resps.size(); i++) {
			int code = getReturnCode(resps.get(i));
			if (code != RET_NOT_SERVED && code != RET_SUCCESSFUL) {
				result = i;
				break;
			}
		}
		
		JSONArray data = new JSONArray();
		// Rows are joined in reply order, slot A's first.
		for (JSONArray ctrlRows : rows) {
			for (int i = 0; i < ctrlRows.length(); i++) {
				data.put(ctrlRows.get(i));
			}
		}
		
		JSONObject obj = new JSONObject();
		obj.put("cliCode", resps.get(result).getJSONArray("cliCode"));
		// A missing returnCode becomes an empty array, so output prints no messages from it.
		obj.put("returnCode", resps.get(result).optJSONArray("returnCode") == null ? new JSONArray()
				: resps.get(result).getJSONArray("returnCode"));
		obj.put("data", data);
		
		return obj;
	}

	/**
	 * data of a reply without its empty rows ({} stands for "no data").
	 */
	private static ArrayList<JSONObject> getRows(JSONObject resp) throws JSONException {
		ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray data = resp.optJSONArray("data");
		
		if (data == null)
			return rows;
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			// Entries that are not objects are dropped too.
			if (row != null && row.length() > 0)
				rows.add(row);
		}
		return rows;
	}

	/**
	 * Result of a Get command from all controllers that served it.
	 */
	public static JSONObject generalGetCmdParser(String cmdResp) throws JSONException {
		return generalGetCmdParser(cmdResp, "");
	}

	/**
	 * Result of a Get command from all controllers that served it. key is the field that names a
	 * row: a row of a later controller whose key value an earlier controller already gave is the
	 * same item and is left out (rows without the key: when an earlier controller gave an equal
	 * row). An empty key keeps every row.
	 */
	public static JSONObject generalGetCmdParser(String cmdResp, String key) throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		ArrayList<JSONArray> rows = new ArrayList<JSONArray>();
		HashSet<String> seenKeys = new HashSet<String>();
		ArrayList<JSONObject> seenRows = new ArrayList<JSONObject>();
		boolean useKey = (key != null && key.length() > 0);
		
		for (JSONObject resp : resps) {
			JSONArray ctrlRows = new JSONArray();
			// Every reply gets a row list, served or not, so rows stays in reply order.
			rows.add(ctrlRows);
			if (getReturnCode(resp) == RET_NOT_SERVED)
				continue;
			
			for (JSONObject row : getRows(resp)) {
				boolean isSame = false;
				if (useKey && row.has(key)) {
					// Key values are compared as text, so 1 and "1" are the same item.
					isSame = seenKeys.contains(row.get(key).toString());
				} else if (useKey) {
					for (JSONObject seen : seenRows) {
						// similar compares content, not identity.
						if (seen.similar(row)) {
							isSame = true;
							break;
						}
					}
				}
				if (!isSame)
					ctrlRows.put(row);
			}
			// rows count as seen only for the controllers after this one
			for (int i = 0; i < ctrlRows.length(); i++) {
				JSONObject row = ctrlRows.getJSONObject(i);
				if (useKey && row.has(key))
					seenKeys.add(row.get(key).toString());
				seenRows.add(row);
			}
		}
		
		return mergeGetResponses(resps, rows);
	}

	/**
	 * Result of a Get command with only the given fields of each row, in that order; rows with none
	 * of them are left out, and a row equal to one already taken is given once.
	 */
	public static JSONObject generalGetCmdParser(String cmdResp, String[] keys) throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		ArrayList<JSONArray> rows = new ArrayList<JSONArray>();
		ArrayList<JSONObject> taken = new ArrayList<JSONObject>();
		
		for (JSONObject resp : resps) {
			JSONArray ctrlRows = new JSONArray();
			rows.add(ctrlRows);
			if (getReturnCode(resp) == RET_NOT_SERVED)
				continue;
			
			for (JSONObject row : getRows(resp)) {
				LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();
				for (String key : keys) {
					if (row.has(key))
						fields.put(key, row.get(key));
				}
				// Rows with none of the fields are dropped.
				if (fields.isEmpty())
					continue;
				
				JSONObject newRow = new JSONObject(fields);
				boolean isSame = false;
				// Unlike the key form, equal rows are also dropped within one controller.
				for (JSONObject t : taken) {
					if (t.similar(newRow)) {
						isSame = true;
						break;
					}
				}
				if (!isSame) {
					taken.add(newRow);
					ctrlRows.put(newRow);
				}
			}
		}
		
		return mergeGetResponses(resps, rows);
	}

	/**
	 * Result of a Get command whose rows are per controller: each row gets the field "controller"
	 * ("slotA" or "slotB", by the place of its reply). With a key the rows are ordered by that field
	 * so that the same item of both controllers comes together, e.g. CH0 of slotA, CH0 of slotB,
	 * CH1 ...; rows without it come last.
	 */
	public static JSONObject getCmdParserByInsertingControllerId(String cmdResp) throws JSONException {
		return getCmdParserByInsertingControllerId(cmdResp, "");
	}

	public static JSONObject getCmdParserByInsertingControllerId(String cmdResp, final String key)
			throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		ArrayList<JSONObject> allRows = new ArrayList<JSONObject>();
		
		for (int i = 0; i < resps.size(); i++) {
			JSONObject resp = resps.get(i);
			if (getReturnCode(resp) == RET_NOT_SERVED)
				continue;
			for (JSONObject row : getRows(resp)) {
				// The reply's row object itself gets the field; a reply past the second is named
				// by its index as text, e.g. "2".
				row.put(CONTROLLER_KEY, (i < SLOTS.length) ? SLOTS[i] : String.valueOf(i));
				allRows.add(row);
			}
		}
		
		if (key != null && key.length() > 0) {
			// stable sort: rows with the same key value keep the controller order
			Collections.sort(allRows, new Comparator<JSONObject>() {
				public int compare(JSONObject o1, JSONObject o2) {
					boolean has1 = o1.has(key);
					boolean has2 = o2.has(key);
					// Rows without the key sort after those with it, and are equal among
					// themselves, so they keep their order.
					if (!has1 || !has2)
						return (has1 == has2) ? 0 : (has1 ? -1 : 1);
					// Values compare as text, e.g. "CH10" sorts before "CH2".
					return o1.optString(key).compareTo(o2.optString(key));
				}
			});
		}
		
		JSONArray sorted = new JSONArray();
		for (JSONObject row : allRows) {
			sorted.put(row);
		}
		ArrayList<JSONArray> rows = new ArrayList<JSONArray>();
		// All rows go in one list, already in their final order.
		rows.add(sorted);
		
		return mergeGetResponses(resps, rows);
	}

	/**
	 * DNS settings are the same for the whole system: list fields (several servers) become one
	 * comma separated value and a row equal to one of an earlier controller is given once.
	 */
	public static JSONObject dnsGetCmdParser(String cmdResp) throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		ArrayList<JSONArray> rows = new ArrayList<JSONArray>();
		ArrayList<JSONObject> taken = new ArrayList<JSONObject>();
		
		for (JSONObject resp : resps) {
			JSONArray ctrlRows = new JSONArray();
			rows.add(ctrlRows);
			if (getReturnCode(resp) == RET_NOT_SERVED)
				continue;
			
			for (JSONObject row : getRows(resp)) {
				JSONObject newRow = new JSONObject();
				// A list field becomes one text, e.g. ["a","b"] gives "a, b".
				for (Iterator it = row.keys(); it.hasNext();) {
					String field = (String) it.next();
					JSONArray list = row.optJSONArray(field);
					if (list != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < list.length(); i++) {
							if (i > 0)
								sb.append(", ");
							sb.append(list.optString(i));
						}
						newRow.put(field, sb.toString());
					} else {
						newRow.put(field, row.get(field));
					}
				}
				
				// Rows are compared after the lists are joined, so the same servers in the same
				// order count as equal.
				boolean isSame = false;
				for (JSONObject t : taken) {
					if (t.similar(newRow)) {
						isSame = true;
						break;
					}
				}
				if (!isSame) {
					taken.add(newRow);
					ctrlRows.put(newRow);
				}
			}
		}
		
		return mergeGetResponses(resps, rows);
	}

	/**
	 * Network counts of the whole system: the rows holding key (e.g. "total") of all controllers
	 * that served are added up into one row; fields that are numbers in every row are summed, the
	 * others are taken from the first row.
	 */
	public static JSONObject netNumberGetCmdParser(String cmdResp, String key) throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		ArrayList<JSONObject> counted = new ArrayList<JSONObject>();
		
		for (JSONObject resp : resps) {
			if (getReturnCode(resp) == RET_NOT_SERVED)
				continue;
			for (JSONObject row : getRows(resp)) {
				if (row.has(key))
					counted.add(row);
			}
		}
		
		JSONArray sum = new JSONArray();
		if (counted.size() > 0) {
			JSONObject total = new JSONObject();
			JSONObject firstRow = counted.get(0);
			for (Iterator it = firstRow.keys(); it.hasNext();) {
				String field = (String) it.next();
				boolean isNumber = true;
				long value = 0;
				// A field missing or not numeric in any counted row is taken from the first row,
				// e.g. "3" and "4" give 7, but "3" and "" give "3"; a sum past the long range
				// wraps around.
				for (JSONObject row : counted) {
					try {
						// Blanks around a number are allowed.
						value += Long.parseLong(row.optString(field).trim());
					} catch (NumberFormatException e) {
						isNumber = false;
						break;
					}
				}
				// Only the fields of the first counted row reach the total; fields seen only in
				// later rows are dropped.
				total.put(field, isNumber ? (Object) Long.valueOf(value) : firstRow.get(field));
			}
			sum.put(total);
		}
		ArrayList<JSONArray> rows = new ArrayList<JSONArray>();
		// The result has one summed row, or none when no row holds the key.
		rows.add(sum);
		
		return mergeGetResponses(resps, rows);
	}

	/**
	 * Service status: each controller gives one row of service : status fields. The result has a
	 * row per service with its status on each controller that served, e.g.
	 * {"service":"cifs","slotA":"online","slotB":"online"}.
	 */
	public static JSONObject serviceStatusGetCmdParser(String cmdResp) throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		LinkedHashMap<String, JSONObject> services = new LinkedHashMap<String, JSONObject>();
		
		for (int i = 0; i < resps.size(); i++) {
			JSONObject resp = resps.get(i);
			if (getReturnCode(resp) == RET_NOT_SERVED)
				continue;
			String slot = (i < SLOTS.length) ? SLOTS[i] : String.valueOf(i);
			
			for (JSONObject row : getRows(resp)) {
				for (Iterator it = row.keys(); it.hasNext();) {
					// Each field name of a row is a service name.
					String service = (String) it.next();
					JSONObject serviceRow = services.get(service);
					if (serviceRow == null) {
						serviceRow = new JSONObject();
						serviceRow.put("service", service);
						services.put(service, serviceRow);
					}
					// A second row for the same service on the same controller overwrites the
					// first; services keep the order of their first appearance.
					serviceRow.put(slot, row.optString(service));
				}
			}
		}
		
		JSONArray data = new JSONArray();
		for (JSONObject serviceRow : services.values()) {
			data.put(serviceRow);
		}
		ArrayList<JSONArray> rows = new ArrayList<JSONArray>();
		rows.add(data);
		
		return mergeGetResponses(resps, rows);
	}

	/**
	 * Result of a Set command. For a command of both controllers (entry "true") the first served
	 * reply that failed is the result, otherwise the primary controller's; for others the reply of
	 * the controller that served it. A background job keeps its code 0x0010 and data[0].jobID.
	 */
	public static JSONObject generalSetCmdParser(RaidCmd raidcmd, String cmdResp, String propertyKey)
			throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		JSONObject obj;
		
		// With a single reply this takes the else branch even for a both-controller command.
		if (isBothControllers(propertyKey) && resps.size() > 1) {
			// The primary reply is the default; a failing served reply found below replaces it.
			obj = resps.get(getPrimaryServed(raidcmd, resps));
			for (JSONObject resp : resps) {
				int code = getReturnCode(resp);
				// 0x0010 also counts here, so a background job's reply wins over a plain success.
				if (code != RET_NOT_SERVED && code != RET_SUCCESSFUL) {
					obj = resp;
					break;
				}
			}
		} else {
			int first = getFirstServed(resps);
			// When no controller served, the first reply is the result.
			obj = resps.get((first < 0) ? 0 : first);
		}
		Tool.printDebugMsg("FSS " + propertyKey + " result: " + obj.toString());
		
		return obj;
	}

	/**
	 * Result of a Set command that counts on one controller only: the primary controller's reply
	 * when it served the command, otherwise the reply of the one that did.
	 */
	public static JSONObject generalSetOneCmdParser(RaidCmd raidcmd, String cmdResp, String propertyKey)
			throws JSONException {
		ArrayList<JSONObject> resps = parseResponses(cmdResp);
		JSONObject obj = resps.get(getPrimaryServed(raidcmd, resps));
		Tool.printDebugMsg("FSS " + propertyKey + " result: " + obj.toString());
		
		return obj;
	}

	/**
	 * Prints the result, as a list (isList) or as a table whose columns are the fields of the first
	 * row, and returns its code ("Return" as a number). JSON mode prints the data as it is.
	 */
	public static int generalOutputSetting(RaidCmd raidcmd, JSONObject obj, boolean isList) throws JSONException {
		JSONArray data = getData(obj);
		ArrayList<String> itemList = new ArrayList<String>();
		
		// Columns come from the first row only; other rows show "" for a missing field, and their
		// extra fields are not shown.
		if (data.length() > 0) {
			JSONObject first = data.getJSONObject(0);
			for (Iterator it = first.keys(); it.hasNext();) {
				itemList.add((String) it.next());
			}
		}
		
		return output(raidcmd, obj, data, itemList, isList, getReturnCode(obj));
	}

	/**
	 * As generalOutputSetting, for rows that do not all have the same fields: the columns are all
	 * fields of all rows, in the order they first appear; a missing field shows as "---".
	 */
	public static int dynamicKeyOutputSetting(RaidCmd raidcmd, JSONObject obj, boolean isList) throws JSONException {
		JSONArray data = getData(obj);
		
		return output(raidcmd, obj, data, getAllFields(data), isList, getReturnCode(obj));
	}

	/**
	 * Output of the host name commands (check, get, set, refresh). The rows of the controllers may
	 * differ, so all their fields are shown; on success the messages of the file service are the
	 * answer and are printed alone, without the general result lines. Returns the code.
	 */
	public static int generalOutputSettingforcheckhost(RaidCmd raidcmd, JSONObject obj, boolean isList)
			throws JSONException {
		JSONArray data = getData(obj);
		int code = getReturnCode(obj);
		int outCode = code;
		
		// JSON mode always keeps the real code.
		if (code == RET_SUCCESSFUL && !raidcmd.getCLIMode().isJSONMode()) {
			JSONArray returnCodeList = obj.optJSONArray("returnCode");
			for (int i = 0; returnCodeList != null && i < returnCodeList.length(); i++) {
				// Any message with a non-empty code switches to the messages-only output.
				if (returnCodeList.getJSONObject(i).optString("code").length() > 0) {
					outCode = StdOutput.RESULT_DESC_ONLY;
					break;
				}
			}
		}
		
		output(raidcmd, obj, data, getAllFields(data), isList, outCode);
		
		// The real code is returned, not the output code.
		return code;
	}

	private static JSONArray getData(JSONObject obj) {
		JSONArray data = obj.optJSONArray("data");
		return (data == null) ? new JSONArray() : data;
	}

	private static ArrayList<String> getAllFields(JSONArray data) throws JSONException {
		LinkedHashSet<String> fields = new LinkedHashSet<String>();
		
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			if (row == null)
				continue;
			for (Iterator it = row.keys(); it.hasNext();) {
				fields.add((String) it.next());
			}
		}
		return new ArrayList<String>(fields);
	}

	/**
	 * Fills StdOutput with the rows (one value per item), the messages of returnCode (keys of
	 * RaidCmd.FSSErrorCode.properties with their Params) and the code, prints it and returns code.
	 */
	private static int output(RaidCmd raidcmd, JSONObject obj, JSONArray data, ArrayList<String> itemList,
			boolean isList, int code) throws JSONException {
		ArrayList<String> msgkeys = new ArrayList<String>();
		ArrayList<String[]> msgParams = new ArrayList<String[]>();
		JSONArray returnCodeList = obj.optJSONArray("returnCode");
		
		if (returnCodeList != null && returnCodeList.length() > 0) {
			for (int i = 0; i < returnCodeList.length(); i++) {
				JSONObject error = returnCodeList.getJSONObject(i);
				msgkeys.add(error.optString("code"));
				msgParams.add(Tool.getStringArrayByJSON(error.optJSONArray("Params")));
			}
		} else {
			// Without returnCode a single empty message key is passed, so setValues always gets at
			// least one message.
			msgkeys.add("");
			msgParams.add(new String[0]);
		}
		
		ArrayList<String>[] valueList = new ArrayList[data.length()];
		for (int i = 0; i < data.length(); i++) {
			valueList[i] = new ArrayList<String>();
			JSONObject row = data.optJSONObject(i);
			for (String item : itemList) {
				// optString gives "" for a missing field.
				valueList[i].add((row == null) ? "" : row.optString(item));
			}
		}
		
		raidcmd.stdOP.setValues("", isList ? StdOutput.TYPE_LIST : StdOutput.TYPE_TABLE, code, msgkeys, msgParams,
				itemList, valueList, data);
		raidcmd.println(raidcmd.stdOP.getOutput());
		
		// This is the code of obj, not the code passed in, so the output code of the host name
		// commands is never returned.
		return getReturnCode(obj);
	}
}
