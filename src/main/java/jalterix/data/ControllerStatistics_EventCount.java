/*
 * Holds a controller event count statistics record and works out CPU busy percentage between two
 * samples of it.
 */
package jalterix.data;

import jalterix.Device;

public class ControllerStatistics_EventCount extends StatisticsObj {

	public ControllerStatistics_EventCount(byte[] source, Device device) {
        super(source, 64, "ControllerStatistics_EventCount.def", device);
	}
	
	public int getCpuBusyPercentage(ControllerStatistics_EventCount last) {
        int per = 0;
        if(last == null) return 0;
        
        // Tick difference × tickPeriod × 1,000,000 gives the window length; a zero or negative
        // window returns 0.
        float time_usec = (float) ((this.getQualifierVarLongValue("TimeWindowLengthInTicks") - last.getQualifierVarLongValue("TimeWindowLengthInTicks")) * tickPeriod * 1000000);
        if (time_usec <= 0) return 0;
        
        int busy_count = this.getQualifierVarIntValue("NumberOfBasicCpuBusyTimeUnits") - last.getQualifierVarIntValue("NumberOfBasicCpuBusyTimeUnits");
        // Busy units × 16 × 100 / window: 50,000 units over 1,000,000 give 80; results above 100
        // are capped at 100.
        per = (int) (busy_count * 16 * 100/time_usec);
        if( per > 100) per = 100;
        return per;
	}
	
}
