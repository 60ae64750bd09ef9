package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.dataService.BAS;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Command handler whose helpers parse purge and schedule policy tokens and append them to parallel
 * int arrays.
 */
public class CREATE implements ICommand {

	/**
	 * Appends one purge policy from tmpPurge[strIndex..strIndex+2]: suffix, threshold, priority.
	 * Returns a list of [purgePri, purgeThres, purgeType]; the caller's arrays are never modified,
	 * new ones are built. A null purgePri starts fresh arrays of length 1.
	 */
	private ArrayList insertPurge( BAS bas, int[] purgePri, int purgeThres[], int purgeType[], int strIndex, String[] tmpPurge ) {
		
		ArrayList 	rc 		= new ArrayList();

		if ( tmpPurge[strIndex].endsWith("time")) {
			// Time policy
			if( purgePri != null ) {
				// The three arrays are parallel, so all grow together and index i describes one
				// policy; purgeThres and purgeType are assumed at least as long as purgePri.
				int	newc = purgePri.length + 1;
				int newPurgePri[] = new int[newc];
				int newPurgeThres[] = new int[newc];
				int newPurgeType[] = new int[newc];
				for( int i=0; i<newc; i++ ){
					if( i == newc - 1 ) {
						// insert
						newPurgePri[i] = Integer.valueOf(tmpPurge[strIndex + 2]);
						newPurgeThres[i] = Integer.valueOf(tmpPurge[strIndex + 1]);
						newPurgeType[i] = 0;
					} else {
						newPurgePri[i] = purgePri[i];
						newPurgeThres[i] = purgeThres[i];
						newPurgeType[i] = purgeType[i];
					}
				}
				purgePri = newPurgePri;
				purgeThres = newPurgeThres;
				purgeType = newPurgeType;
			} else {
				purgePri = new int[1];
				purgeThres = new int[1];
				purgeType = new int[1];
				purgePri[0] = Integer.valueOf(tmpPurge[strIndex + 2]);
				purgeThres [0] = Integer.valueOf(tmpPurge[strIndex + 1]);
				purgeType[0] = 0;
			}
		}
		// These checks are not else-if, so a token ending in more than one suffix would append
		// more than once; none of "time", "day" and "count" ends with another.
		if ( tmpPurge[strIndex].endsWith("day")) {
			// Date policy
			if( purgePri != null ) {
				int	newc = purgePri.length + 1;
				int newPurgePri[] = new int[newc];
				int newPurgeThres[] = new int[newc];
				int newPurgeType[] = new int[newc];
				for( int i=0; i<newc; i++ ){
					if( i == newc - 1 ) {
						// insert
						newPurgePri[i] = Integer.valueOf(tmpPurge[strIndex + 2]);
						// Days are stored as seconds, e.g. 3 days gives 3 * 86400 = 259200; the
						// int product overflows past about 24855 days.
						newPurgeThres[i] = Integer.valueOf(tmpPurge[strIndex + 1]) * 24 * 60 * 60;
						newPurgeType[i] = 0;
					} else {
						newPurgePri[i] = purgePri[i];
						newPurgeThres[i] = purgeThres[i];
						newPurgeType[i] = purgeType[i];
					}
				}
				purgePri = newPurgePri;
				purgeThres = newPurgeThres;
				purgeType = newPurgeType;
			} else {
				purgePri = new int[1];
				purgeThres = new int[1];
				purgeType = new int[1];
				purgePri[0] = Integer.valueOf(tmpPurge[strIndex + 2]);
				purgeThres [0] = Integer.valueOf(tmpPurge[strIndex + 1]) * 24 * 60 * 60;
				purgeType[0] = 0;
			}
		}
		// Count policies use type 1; time and day policies both use type 0.
		if ( tmpPurge[strIndex].endsWith("count")) {
			// Count policy
			if( purgePri != null ) {
				int	newc = purgePri.length + 1;
				int newPurgePri[] = new int[newc];
				int newPurgeThres[] = new int[newc];
				int newPurgeType[] = new int[newc];
				for( int i=0; i<newc; i++ ){
					if( i == newc - 1 ) {
						// insert
						newPurgePri[i] = Integer.valueOf(tmpPurge[strIndex + 2]);
						newPurgeThres[i] = Integer.valueOf(tmpPurge[strIndex + 1]);
						newPurgeType[i] = 1;
					} else {
						newPurgePri[i] = purgePri[i];
						newPurgeThres[i] = purgeThres[i];
						newPurgeType[i] = purgeType[i];
					}
				}
				purgePri = newPurgePri;
				purgeThres = newPurgeThres;
				purgeType = newPurgeType;
			} else {
				purgePri = new int[1];
				purgeThres = new int[1];
				purgeType = new int[1];
				purgePri[0] = Integer.valueOf(tmpPurge[strIndex + 2]);
				purgeThres [0] = Integer.valueOf(tmpPurge[strIndex + 1]);
				purgeType[0] = 1;
			}
		}

		// A token with no known suffix returns the input arrays unchanged.
		rc.add(0, purgePri);		
		rc.add(1, purgeThres);		
		rc.add(2, purgeType);		

		return rc;
	}

	/**
	 * Appends one schedule to parallel arrays: interval in seconds and, per interval, a list of
	 * base times. Returns [interval, baseTimes, retString], where retString is null on success or
	 * an error message. Errors do not stop the append, so callers must check retString.
	 */
	private ArrayList insertRepeat( RaidCmd raidcmd, int[] interval, int[][] baseTimes, int strIndex, String[] tmpSche ) {
		
		String retString = null;
		ArrayList 	rc 							= new ArrayList();
		Date curDate = null;
		long startDate = 0;
		int zone = 0;
		
		try {
			// Controller time is in seconds, scaled to milliseconds and shifted by the controller
			// time difference. Failures are ignored, leaving curDate null, which makes the daily
			// and weekly branches throw.
			curDate = new Date(((Long)raidcmd.m_device.getTime().get(0)).longValue() * 1000 + SHOW.getCtlrTimeDiff(raidcmd));
			zone  = ((Integer)raidcmd.m_device.getTime().get(1)).intValue();
		} catch (Exception e) {
		}
		
		if( tmpSche[strIndex].endsWith("period") ){
			// yyyyMMdd[HHmmss]
			startDate = SET.setControllerDateYYYYMMDD(raidcmd, tmpSche[strIndex + 2]) + SET.setControllerDateHHMMSS(tmpSche[strIndex + 3]);
			startDate = startDate - RaidToolLib.clockTimeBase;
			// zone counts quarter hours, e.g. zone 8 adds 8 * 900 = 7200 seconds.
			startDate = startDate + zone * 15 * 60;
			if( interval != null ) {
				int scheIndex = -1;
				int baseTimesCnt = 0;
				for( int i=0; i<interval.length; i++) {
					// A period reuses an existing slot only when its interval matches exactly;
					// otherwise a new slot is added at the end.
					if(Integer.parseInt(tmpSche[strIndex + 1]) == interval[i] ) {
						scheIndex = i;
						break;
					}
				}
				if( scheIndex == -1 ) {
					int newc = interval.length + 1;
					int[]	newinterval 		= new int[newc];
					int[][] 	newbaseTimes 	= new int [newc][];
					for( int i=0; i<newc; i++ ){
						if( i == newc - 1 ) {
							int[] newbaseTimeValue 		= new int[1];
							newbaseTimeValue[0] 	= (int)startDate;
							newinterval[i] 			= Integer.parseInt(tmpSche[strIndex + 1]);
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newinterval[i] 			= interval[i];
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					interval = newinterval;
					baseTimes = newbaseTimes;
				} else {
					// This loop only sets baseTimesCnt to baseTimes[scheIndex].length; the new
					// time is then appended to that slot's list.
					for( int i=0; i<baseTimes[scheIndex].length; i++) {
						baseTimesCnt ++;
					}
					int[][] newbaseTimes 		= new int [interval.length][];
					for( int i=0; i<newbaseTimes.length; i++) {
						if( i == scheIndex ) {
							int[] newbaseTimeValue 		= new int[baseTimesCnt + 1];
							for( int j=0; j<newbaseTimeValue.length; j++) {
								if( j < baseTimesCnt  ) {
									newbaseTimeValue[j] = baseTimes[i][j];
								} else {
									newbaseTimeValue[j] = (int)startDate;
								}
							}
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					baseTimes = newbaseTimes;
				}
			} else {
				interval = new int[1];
				baseTimes = new int[1][1];
				interval[0] = Integer.parseInt(tmpSche[strIndex + 1]);
				baseTimes[0][0] = (int)startDate;
			}			
		}
		if( tmpSche[strIndex].endsWith("daily") ){
			// Daily
			// hhmmss
			if( tmpSche[strIndex + 1].length() != 6 ) {
				retString = "Invalid hhmmss date format !\n";
			}
			try {
				Integer.parseInt(tmpSche[strIndex + 1]);
				if( !SET.CheckDateHHMMSS(tmpSche[strIndex + 1])) {
					retString = "Invalid hhmmss date value: " + tmpSche[strIndex + 1] + " !\n";
				}				
			} catch (NumberFormatException nfe ) {
				retString = "Invalid hhmmss date format !\n";
			} 
			// Truncates to midnight in seconds, e.g. 90000000 ms / 86400000 * 86400 = 86400, then
			// adds the hhmmss offset.
			startDate = curDate.getTime() / 86400000 * 86400 + SET.setControllerDateHHMMSS(tmpSche[strIndex + 1]);
			startDate = startDate - RaidToolLib.clockTimeBase;
			// If today's time has already passed, the first run moves to the same time tomorrow.
			if ( startDate <= (curDate.getTime() - RaidToolLib.clockTimeBase - SHOW.getCtlrTimeDiff(raidcmd)) / 1000 ) {
				startDate += 86400;	
			}
			if( interval != null ) {
				int scheIndex = -1;
				int baseTimesCnt = 0;
				for( int i=0; i<interval.length; i++) {
					// Daily schedules are keyed by the fixed interval 86400, so all daily times
					// share one slot.
					if(interval[i] == 86400 ) {
						scheIndex = i;
						break;
					}
				}
				if( scheIndex == -1 ) {
					int newc = interval.length + 1;
					int[]	newinterval 		= new int[newc];
					int[][] 	newbaseTimes 	= new int [newc][];
					for( int i=0; i<newc; i++ ){
						if( i == newc - 1 ) {
							int[] newbaseTimeValue 		= new int[1];
							newbaseTimeValue[0] 	= (int)startDate;
							newinterval[i] 			= 86400;
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newinterval[i] 			= interval[i];
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					interval = newinterval;
					baseTimes = newbaseTimes;
				} else {
					for( int i=0; i<baseTimes[scheIndex].length; i++) {
						baseTimesCnt ++;
					}
					int[][] newbaseTimes 		= new int [interval.length][];
					for( int i=0; i<newbaseTimes.length; i++) {
						if( i == scheIndex ) {
							int[] newbaseTimeValue 		= new int[baseTimesCnt + 1];
							for( int j=0; j<newbaseTimeValue.length; j++) {
								if( j < baseTimesCnt  ) {
									newbaseTimeValue[j] = baseTimes[i][j];
								} else {
									newbaseTimeValue[j] = (int)startDate;
								}
							}
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					baseTimes = newbaseTimes;
				}
			} else {
				interval = new int[1];
				baseTimes = new int[1][1];
				interval[0] = 86400;
				baseTimes[0][0] = (int)startDate;
			}
		}
		if( tmpSche[strIndex].endsWith("weekly") ){
			// Weekly
			// day_of_week[1 ~ 7], hhmmss
			if( tmpSche[strIndex + 2].length() != 6 ) {
				retString = "Invalid hhmmss date format !\n";
			}
			try {
				Integer.parseInt(tmpSche[strIndex + 2]);
				if( !SET.CheckDateHHMMSS(tmpSche[strIndex + 2])) {
					retString = "Invalid hhmmss date value: " + tmpSche[strIndex + 2] + " !\n";
				}				
			} catch (NumberFormatException nfe ) {
				retString = "Invalid hhmmss date format !\n";
			} 
			int weekday = 0;
			try {
				weekday = Integer.parseInt(tmpSche[strIndex + 1]);
				if( weekday < 1 || weekday > 7 ) {
					retString = "Invalid week-day value !\n";
				}
			} catch (NumberFormatException nfe) {
				retString = "Invalid week-day value !\n";
			}
			Calendar cal = Calendar.getInstance();			
			cal.setTimeInMillis((curDate.getTime() / 86400000 * 86400 + SET.setControllerDateHHMMSS(tmpSche[strIndex + 2]) - RaidToolLib.clockTimeBase) * 1000);
			// Maps input 1..7 to Calendar days: 7 becomes 1 and n becomes n+1, so input 1 is
			// Monday, assuming Calendar's Sunday=1 numbering.
			if( weekday == 7 ) {
				weekday = 0;
			}
			weekday ++;
			// Here weekday turns into days to add. On the same day, a time already past moves the
			// run a full week; an earlier weekday gets a fixed 6.
			if( weekday == cal.get(Calendar.DAY_OF_WEEK) ) {
				if ( curDate.getTime() - RaidToolLib.clockTimeBase - SHOW.getCtlrTimeDiff(raidcmd) >= cal.getTimeInMillis() ) {
					weekday = 7;
				} else {
					weekday = 0;
				}				
			} else if ( weekday < cal.get(Calendar.DAY_OF_WEEK) ) {
				weekday = 6;
			} else if ( weekday >= cal.get(Calendar.DAY_OF_WEEK) ) {
				// A later weekday adds the gap, e.g. Friday(6) minus Wednesday(4) gives 2 days.
				weekday = weekday - cal.get(Calendar.DAY_OF_WEEK);
			}
			startDate = cal.getTimeInMillis()/1000;
			startDate += 86400 * weekday;
			if( interval != null ) {
				int scheIndex = -1;
				int baseTimesCnt = 0;
				for( int i=0; i<interval.length; i++) {
					// Weekly schedules share the single 604800 (7 * 86400) slot.
					if(interval[i] == 604800 ) {
						scheIndex = i;
						break;
					}
				}
				if( scheIndex == -1 ) {
					int newc = interval.length + 1;
					int[]	newinterval 		= new int[newc];
					int[][] 	newbaseTimes 	= new int [newc][];
					for( int i=0; i<newc; i++ ){
						if( i == newc - 1 ) {
							int[] newbaseTimeValue 		= new int[1];
							newbaseTimeValue[0] 	= (int)startDate;
							newinterval[i] 			= 604800;
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newinterval[i] 			= interval[i];
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					interval = newinterval;
					baseTimes = newbaseTimes;
				} else {
					for( int i=0; i<baseTimes[scheIndex].length; i++) {
						baseTimesCnt ++;
					}
					int[][] newbaseTimes 		= new int [interval.length][];
					for( int i=0; i<newbaseTimes.length; i++) {
						if( i == scheIndex ) {
							int[] newbaseTimeValue 		= new int[baseTimesCnt + 1];
							for( int j=0; j<newbaseTimeValue.length; j++) {
								if( j < baseTimesCnt  ) {
									newbaseTimeValue[j] = baseTimes[i][j];
								} else {
									newbaseTimeValue[j] = (int)startDate;
								}
							}
							newbaseTimes[i] 		= newbaseTimeValue;
						} else {
							newbaseTimes[i] 		= baseTimes[i];
						}
					}
					baseTimes = newbaseTimes;
				}
			} else {
				interval = new int[1];
				baseTimes = new int[1][1];
				interval[0] = 604800;
				baseTimes[0][0] = (int)startDate;
			}
		}
		// Monthly only sets an error; interval and baseTimes are returned unchanged.
		if( tmpSche[strIndex].endsWith("monthly") ) {
			// Monthly
			retString = "Currently not support monthly policy !\n";
		}

		rc.add(0, interval);		
		rc.add(1, baseTimes);		
		rc.add(2, retString);

		return rc;
	}
}
