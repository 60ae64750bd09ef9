package jalterix.data;

import jalterix.vds.VdsSystem;

/**
 * The hints of a VDS LUN, kept as the raw fixed-size record the provider reports and sends back
 * unchanged when the hints are applied.
 */
public class VdsHint extends EIObject {
	public static final int VDS_HINT_SIZE = 32;

	/**
	 * Only vds is set here. The hint is tied to its LUN through VdsLun.hint.
	 */
	public VdsHint(byte[] data, VdsSystem vds) {
		this.source = data;
		this.dataIndex = VDS_HINT;
		this.vds = vds;
	}
}
