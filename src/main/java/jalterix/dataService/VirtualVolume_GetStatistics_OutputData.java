package jalterix.dataService;

import tool.Tool;

/**
 * The output data of a virtual volume "get statistics" command (DataServiceStatistics pages):
 * bytes 0-1 page code, bytes 2-3 length of the values, bytes 4-19 the data qualifiers (bit n set =
 * the value of index n is present), then the present values in ascending index order, each as
 * long as DataServiceStatistics.getPageLenByIndex gives for its index.
 */
public class VirtualVolume_GetStatistics_OutputData {

	static final int QUALIFIER_OFFSET = 4;
	static final int VALUE_OFFSET = QUALIFIER_OFFSET + DataServiceStatistics.DATA_QUALIFIERS_MAX_LEN;

	public byte[] source;

	public VirtualVolume_GetStatistics_OutputData(byte[] source) {
		this.source = source;
	}

	public int getPageCode() {
		return Tool.getInt(source, 0, 2);
	}

	boolean isQualified(int index) {
		// Bit n is in byte n/8, least significant bit first. For example, index 10 is byte 5, mask
		// 1 << 2.
		return (source[QUALIFIER_OFFSET + index / 8] & (1 << (index % 8))) != 0;
	}

	/**
	 * The value of statistics index; 0 when the output does not hold it.
	 */
	public long getStatisticsLongValueByIndex(int index) {
		// 0 also comes back for an unknown length or a truncated source, so 0 does not prove the
		// value is zero.
		int page = getPageCode();
		if (index < 0 || index >= DataServiceStatistics.DATA_QUALIFIERS_MAX_LEN * 8 || !isQualified(index))
			return 0;
		int offset = VALUE_OFFSET;
		// The offset skips only the values present below index. For example, with 0, 2 and 3
		// present at lengths 8, 4 and 8, value 3 starts at VALUE_OFFSET + 12.
		for (int i = 0; i < index; i++) {
			if (isQualified(i))
				offset += DataServiceStatistics.getPageLenByIndex(page, i);
		}
		int len = DataServiceStatistics.getPageLenByIndex(page, index);
		if (len == 0 || offset + len > source.length)
			return 0;
		return Tool.getLong(source, offset, len);
	}
}
