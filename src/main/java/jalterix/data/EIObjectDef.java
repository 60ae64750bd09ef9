package jalterix.data;

/**
 * A parsed field layout of one EIObject kind: the field names and, per field, its offset, length
 * and set index, as read from the def file.
 */
public class EIObjectDef {
	String[] keys;
	/**
	 * values[i] belongs to keys[i] and holds that field's offset, length and set index.
	 */
	int[][] values;

	public EIObjectDef(String[] keys, int[][] values) {
		this.keys = keys;
		this.values = values;
	}
}
