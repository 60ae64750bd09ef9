package jalterix.vds;

/**
 * Helpers for the VDS object model.
 */
public class VdsTool {

	/**
	 * Two VDS object IDs are the same when both are present, equally long and equal byte by byte.
	 */
	public static boolean equalsUID(byte[] id1, byte[] id2) {
		// A null ID never matches, even against another null.
		if (id1 == null || id2 == null || id1.length != id2.length)
			return false;
		for (int i = 0; i < id1.length; i++) {
			if (id1[i] != id2[i])
				return false;
		}
		return true;
	}
}
