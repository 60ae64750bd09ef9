package jalterix.dataService;

/**
 * The space thresholds of a pool (attribute "SASSpaceUtilThresholds") or of a snapshot set
 * ("BASSpaceAllocThresholds"). Each threshold level takes two entries, the second with type
 * modifier 1 (hidden unless asked for); an entry holds the used-space percentage (levValue), the
 * level type (levType, 0 = unused), the policy code and the type modifier.
 * Attribute text: one "percent:levType:policyCode:typeModifier" per entry, separated by ",".
 */
public class SpaceThresholdDes {

	public int[] levType;
	public int[] levValue;
	public int[] policyCode;
	public int[] typeModifier;

	/**
	 * maxLevel: the number of threshold levels the callers size the descriptor for (9); the entry
	 * arrays start empty and grow as entries are added.
	 */
	public SpaceThresholdDes(int maxLevel) {
		// maxLevel is kept only to pass on in copy(); createNew never checks it.
		this.maxLevel = maxLevel;
		clear();
	}

	int maxLevel;

	public SpaceThresholdDes copy() {
		SpaceThresholdDes rc = new SpaceThresholdDes(maxLevel);
		rc.levType = levType.clone();
		rc.levValue = levValue.clone();
		rc.policyCode = policyCode.clone();
		rc.typeModifier = typeModifier.clone();
		return rc;
	}

	public void clear() {
		levType = new int[0];
		levValue = new int[0];
		policyCode = new int[0];
		typeModifier = new int[0];
	}

	public int getThresholdCount() {
		// This counts entries, not levels; each level normally adds two.
		return levType.length;
	}

	/**
	 * Adds one entry.
	 */
	public void createNew(int percent, int type, int policy, int modifier) {
		levType = grow(levType, type);
		levValue = grow(levValue, percent);
		policyCode = grow(policyCode, policy);
		typeModifier = grow(typeModifier, modifier);
	}

	/**
	 * Adds one threshold level: its two entries, type modifier 0 and 1.
	 */
	public void createNew(int percent, int type, int policy) {
		// Level n then occupies entries 2n and 2n + 1. The getters below take entry indexes, not
		// levels.
		createNew(percent, type, policy, 0);
		createNew(percent, type, policy, 1);
	}

	private static int[] grow(int[] a, int v) {
		int[] rc = new int[a.length + 1];
		System.arraycopy(a, 0, rc, 0, a.length);
		rc[a.length] = v;
		return rc;
	}

	/**
	 * Changes threshold level row: its first entry takes all the values given, its second entry
	 * the percentage, level type and policy.
	 */
	public void modifyCurrent(int row, int percent, int type, int policy, int modifier) {
		// The second entry keeps its own type modifier. With an odd entry count, the last level
		// has only its first entry, so the guard skips the second.
		int i = row * 2;
		levValue[i] = percent;
		levType[i] = type;
		policyCode[i] = policy;
		typeModifier[i] = modifier;
		if (i + 1 < levType.length) {
			levValue[i + 1] = percent;
			levType[i + 1] = type;
			policyCode[i + 1] = policy;
		}
	}

	/**
	 * Removes threshold level index (both of its entries).
	 */
	public void del(int index) {
		// The end is clamped to the entry count. For example, with 5 entries, del(2) removes only
		// entry 4.
		int from = index * 2;
		int to = Math.min(from + 2, levType.length);
		levType = remove(levType, from, to);
		levValue = remove(levValue, from, to);
		policyCode = remove(policyCode, from, to);
		typeModifier = remove(typeModifier, from, to);
	}

	private static int[] remove(int[] a, int from, int to) {
		int[] rc = new int[a.length - (to - from)];
		System.arraycopy(a, 0, rc, 0, from);
		System.arraycopy(a, to, rc, from, a.length - to);
		return rc;
	}

	public int getUsedSpacePercentage(int index) {
		return levValue[index];
	}

	public int getPolicyCode(int index) {
		return policyCode[index];
	}

	public int getTypeMofifier(int index) {
		return typeModifier[index];
	}

	public String getPolicyString(int index) {
		switch (policyCode[index]) {
		case 1:
			return "Notify Event Only";
		case 2:
			return "Warning Event Only";
		case 3:
			return "Critical Event Only";
		case 4:
			return "Critical Event and Purge";
		case 5:
			return "Critical Event and Stop Backup";
		case 6:
			return "Critical Event and Fail I/O";
		default:
			return "Unknown";
		}
	}

	public String getAttributeString() {
		StringBuffer rc = new StringBuffer();
		for (int i = 0; i < levType.length; i++) {
			if (i > 0)
				rc.append(",");
			// percent comes first, then the level type, the same order setAttributeString reads
			// back.
			rc.append(levValue[i]).append(":").append(levType[i]).append(":")
					.append(policyCode[i]).append(":").append(typeModifier[i]);
		}
		return rc.toString();
	}

	/**
	 * Replaces the entries with those of an attribute text (see getAttributeString); an entry
	 * that does not parse is skipped.
	 */
	public void setAttributeString(String attr) {
		// Clearing comes first, so null or unparsable text leaves no entries. An empty text splits
		// into one field-less entry and is skipped.
		clear();
		if (attr == null)
			return;
		String[] ents = attr.split(",");
		for (int i = 0; i < ents.length; i++) {
			String[] f = ents[i].trim().split(":");
			// Example: "80:1:2:0,80:1:2:1" gives two entries; "80:1:2" is skipped.
			if (f.length != 4)
				continue;
			try {
				createNew(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
						Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()));
			} catch (NumberFormatException e) {
			}
		}
	}
}
