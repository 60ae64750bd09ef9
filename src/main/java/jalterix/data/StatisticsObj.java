/*
 * Reads statistics records whose fields are packed. A 64-bit qualifier at byte 8 says which 4-byte
 * blocks are present, and only those blocks are stored, one after another. Lookups turn a field's
 * layout offset into its packed position by counting the present blocks before it.
 */
package jalterix.data;

import jalterix.Device;

import tool.Tool;

public class StatisticsObj extends EIObject {

    long qualifier;
    int dataOffset;
    
    //Clock Tick Period = f * 2 ^ n where f=(2^25 + x) / 2^25, x is the firwareTickPeriod significand, n is the firwareTickPeriod exponent
    int period = 0;  //firwareTickPeriod 
    float tickPeriod =0;
    public StatisticsObj(byte[] source, int dataIndex, String defFile, Device device) {
        super(source, dataIndex, defFile, device);
        qualifier = Tool.getLong(this.source, 8, 8);
        dataOffset = 0;
        period = device.getPage00().getIntValue("EventStatisticsClockTickPeriod");
        // The low 25 bits are the significand x and the bits from 26 up are the exponent n; x=2^24
        // and n=2 give 1.5 times 4 = 6.0.
        tickPeriod = (((period & 0x1FFFFFF) + (1<<25)) / (float) (1 << 25)) * (float)Math.pow(2, period >> 26);
    }

    int getVarOffest(int blk) {
        int rd = 0;
        for (int i = 0; i < blk; i++) {
            // Counts the present blocks below blk; qualifier 0b1011 with blk 3 gives 2, so the
            // data starts at byte 8.
            if ((qualifier & (1L << i)) != 0) {
                rd++;
            }
        }
        return rd;
    }

    public int getQualifierVarIntValue(String key) {
        int rc = 0;
        int index = this.getKeyIndex(key);
        int offset = values[index][0];
        int len = values[index][1];
        if (len > 4) {
            return 0;
        }
        int blk = (offset - this.dataOffset) / 4;
        int bits = len / 4;
        // A 4-byte field gives mask 1<<blk; an 8-byte field in the long variant gives two bits,
        // 3<<blk, and any set bit counts as present.
        long mask = ((bits << 1) - 1L) << blk;
        if ((this.qualifier & mask) != 0) {
            rc = Tool.getInt(source, dataOffset + getVarOffest(blk) * 4, 4);
        } else {
            rc = 0;
        }

        return rc;
    }

    public long getQualifierVarLongValue(String key) {
        long rc = 0L;
        int index = this.getKeyIndex(key);
        int offset = values[index][0];
        int len = values[index][1];
        if (len > 8) {
            return 0L;
        }
        int blk = (offset - this.dataOffset) / 4;
        int bits = len / 4;
        long mask = ((bits << 1) - 1L) << blk;
        if ((this.qualifier & mask) != 0) {
            rc = Tool.getLong(source, dataOffset + getVarOffest(blk) * 4, 8);
        } else {
            rc = 0L;
        }
		return rc;
	}
}
