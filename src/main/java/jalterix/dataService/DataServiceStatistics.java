/*
 * Describes the layout of two virtual-volume statistics pages and turns it into request data. Each
 * nested page class holds a table of {field index, field length in bytes} rows. getPageMap picks a
 * table by page code, getStatPageIndex pulls out the index column, and getDataQualifiers packs
 * those indices into a 16-byte bitmask. getPageLenByIndex reads the length column, so a caller can
 * size each field it gets back. The nested classes only bind these static helpers to their own
 * page code.
 */
package jalterix.dataService;

public class DataServiceStatistics {
	
	public static final int PAGE_CODE_VV_GENERIC = 1;
	final static int PAGE_CODE_VV_MIGRATION = 2;
	
	/**
	 * Size of the qualifier bitmask in bytes, which leaves room for field indices 0 through 127.
	 */
	final static int DATA_QUALIFIERS_MAX_LEN = 16;
	
	public static class VirVol_GenericPage {
		
		public final static int INDEX_TIME_WINDOW_LEN_IN_TICKS = 0;
		
		final static int INDEX_TOTAL_BLOCK_ALLOCATED = 5;
		final static int INDEX_TOTAL_BLOCK_ALLOCATED_TO_WRITE = 6;
		public final static int INDEX_TOTAL_READ_REQUEST = 9;
		public final static int INDEX_TOTAL_WRITE_REQUEST = 10;
		final static int INDEX_TOTAL_WRITE_REQUEST_ALLOC_NEW_BLK = 11;
		public final static int INDEX_TOTAL_SECOTR_READ = 17;
		public final static int INDEX_TOTAL_SECOTR_WRITE = 18;
		final static int INDEX_TOTAL_SECOTR_WRITE_ALLOC_NEW_BLK = 19;
		
		/**
		 * Rows are {field index, byte length}. The indices are sparse, so the bitmask built from
		 * this table has gaps, with nothing set for indices 1 through 4.
		 */
		final static int [][] PAGE_INDEX_MAP = {
			{INDEX_TIME_WINDOW_LEN_IN_TICKS, 8},
			{INDEX_TOTAL_BLOCK_ALLOCATED, 8},
			{INDEX_TOTAL_BLOCK_ALLOCATED_TO_WRITE, 8},
			{INDEX_TOTAL_READ_REQUEST, 8},
			{INDEX_TOTAL_WRITE_REQUEST, 8},
			{INDEX_TOTAL_WRITE_REQUEST_ALLOC_NEW_BLK, 8},
			{INDEX_TOTAL_SECOTR_READ, 8},
			{INDEX_TOTAL_SECOTR_WRITE, 8},
			{INDEX_TOTAL_SECOTR_WRITE_ALLOC_NEW_BLK, 8},
		};
		
		/**
		 * For this page, indices 0, 5 and 6 give byte 0 the value 0x61. Indices 9, 10 and 11 give
		 * byte 1 the value 0x0E, and 17, 18 and 19 give byte 2 the value 0x0E. The other 13 bytes
		 * stay zero.
		 */
		public static byte [] getDataQualifiers () {
			return DataServiceStatistics.getDataQualifiers(DataServiceStatistics.getStatPageIndex(PAGE_CODE_VV_GENERIC));
		}
		
		public static int getPageLenByIndex (int _index) {
			return DataServiceStatistics.getPageLenByIndex(PAGE_CODE_VV_GENERIC, _index);
		}
		
	}
	
	public static class VirVol_MigrationPage {
		
		final static int INDEX_TIME_WINDOW_LEN_IN_TICKS = 0;
		
		final static int INDEX_TOTAL_REQUEST_MIGRATE_READ_FROM_ME_TO_ALTER = 5;
		final static int INDEX_TOTAL_REQUEST_MIGRATE_WRITE_TO_ME_FROM_ALTER = 6;
		final static int INDEX_TOTAL_SECTOR_MIGRATE_READ_FROM_ME_TO_ALTER = 7;
		final static int INDEX_TOTAL_SECTOR_MIGRATE_WRITE_TO_ME_FROM_ALTER = 8;
		
		final static int [][] PAGE_INDEX_MAP = {
			{INDEX_TIME_WINDOW_LEN_IN_TICKS, 8},
			{INDEX_TOTAL_REQUEST_MIGRATE_READ_FROM_ME_TO_ALTER, 8},
			{INDEX_TOTAL_REQUEST_MIGRATE_WRITE_TO_ME_FROM_ALTER, 8},
			{INDEX_TOTAL_SECTOR_MIGRATE_READ_FROM_ME_TO_ALTER, 8},
			{INDEX_TOTAL_SECTOR_MIGRATE_WRITE_TO_ME_FROM_ALTER, 8},
		};
		
		/**
		 * Indices 0, 5, 6 and 7 give byte 0 the value 0xE1, and index 8 sets bit 0 of byte 1,
		 * giving 0x01.
		 */
		public static byte [] getDataQualifiers () {
			return DataServiceStatistics.getDataQualifiers(DataServiceStatistics.getStatPageIndex(PAGE_CODE_VV_MIGRATION));
		}
		
		public static int getPageLenByIndex (int _index) {
			return DataServiceStatistics.getPageLenByIndex(PAGE_CODE_VV_MIGRATION, _index);
		}
		
	}
	
	/**
	 * Returns the static table itself rather than a copy, so a caller that writes into it changes
	 * the page layout for every later caller. An unknown code gives null.
	 */
	public static int [][] getPageMap (int _page) {
		switch (_page) {
		case PAGE_CODE_VV_GENERIC: 
			return VirVol_GenericPage.PAGE_INDEX_MAP;
		case PAGE_CODE_VV_MIGRATION:
			return VirVol_MigrationPage.PAGE_INDEX_MAP;
		default:
			return null;
		}
	}
	
	/**
	 * Null for an unknown page code; otherwise one entry per table row, in table order.
	 */
	public static int [] getStatPageIndex (int _page) {
		int [][] map = getPageMap (_page);
		if (map == null) {
			return null;
		}
		int len = map.length;
		int [] idx = new int [len];
		for (int i = 0; i < len; i ++) {
			idx [i] = map [i][0];
		}
		return idx;
	}
	
	/**
	 * Always returns a 16-byte array, and a null or empty index list leaves it all zero.
	 */
	public static byte[] getDataQualifiers (int [] _idxs) {
		byte [] ret = new byte [DATA_QUALIFIERS_MAX_LEN];
		for (int i = 0; i < DATA_QUALIFIERS_MAX_LEN; i ++) {
			ret [i] = 0x00;
		}
		if (_idxs == null || _idxs.length <= 0) {
			return ret;
		}
		// set one bit per requested index
		for (int i = 0; i < _idxs.length; i ++) {
			// Index 11 lands in byte 1 at bit 3. An index of 128 or more falls outside the array
			// and throws ArrayIndexOutOfBoundsException.
			int byt = _idxs[i] / 8;
			int bit = _idxs [i] % 8;
			int val = ret [byt];	// decimal value
			int val_new = 1 << bit;
			ret [byt] |= val_new;
		}
		
		return ret;
	}
	
	/**
	 * Returns 0 both for an unknown page code and for an index missing from that page's table, so
	 * a 0 result can't tell the two cases apart.
	 */
	public static int getPageLenByIndex (int _page, int _index) {
		int [][] map = getPageMap(_page);
		if (map == null) {
			return 0;
		}
		for (int i = 0; i < map.length; i ++) {
			if (map [i][0] == _index) {
				return map [i][1];
			}
		}
		return 0;
	}

}
