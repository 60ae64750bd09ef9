/*
 * Models a fan, and also LED elements: parseFields reads the speed unit and three offsets from
 * DDCIO, and parseStatus turns the reading at status offset 32 into rpm. When rpmUnit is zero the
 * reading is a speed step rather than revolutions, and getStatusString maps it to a speed name for
 * unit types 3 and 4; otherwise it appends the RPM text. isFail and the status text treat a
 * PSU-named fan with a unit but no positive speed as failed.
 */
package jalterix.SAFTE;

import tool.Tool;

public class Fan extends SAFTEDevice{
	public int rpmUnit = 0;
	public float rpm = 0.0f;
	int WDO = 0;	//well defined offset
	int LDO = 0;	//local defined offset
	int FSVVLO = 0;	//fan static vendor defined low offset
	
	public Fan(SAFTEDevice d){
		super(d.device, d.rawData, d.descriptor, d.safteUnit);
		parseFields();
		
        this.dataFormatRevMaj = 0;
        this.dataFormatRevMin = 1;
	}
	
	@ Override 
	public void parseFields(){
		super.parseFields();
		rpmUnit = Tool.getInt(DDCIO, 4, 4);
		WDO = Tool.getInt(DDCIO, 8, 2);
		LDO = Tool.getInt(DDCIO, 10, 2);
		FSVVLO = Tool.getInt(DDCIO, 12, 2);		
	}
	
	int getFanLevel(){
		// FSVVLO is used as a position within DDCIO, and the single byte there gives the number of
		// fan levels the step is mapped over.
		return Tool.getInt(DDCIO, FSVVLO, 1);
	}
	
	@ Override
	public void parseStatus(byte[] b){
		super.parseStatus(b);
		rpm = Tool.getInt(b, 32, 4);
		// With a zero unit rpm keeps the raw step value, which the step-based branches of
		// getStatusString rely on.
		if(rpmUnit != 0)
			rpm *= (float)rpmUnit;
	}
	
	public float getRPM(){
		// Readings at or below -1 are reported as 0 speed.
		return rpm <= -1.0f ? 0.0f : rpm;
	}
	
	@ Override
	public String getStatusString(){
		String rc = "";
		if ((status & 0x80) == 0x80) {
			rc = this.toString() + " is NOT Present";
		}
		else if ((status & 0x40) == 0x40) {	//device off
			rc = this.toString() + " is OFF";
		}
		else if ((status & 0x01) == 0x01) {
			rc = this.toString() + " malfunctioning";
		}
		else if(safteUnit.typeCode == 3 &&
				rpmUnit ==0 && DDCIO!= null && DDCIO.length > 0){
			//map the reported speed step onto speedStr, depending on the number of fan levels
			int rpm_value = (int)rpm;
			int fanlevel = getFanLevel();
			int strIndex = 0;
			// For example 3 levels and step 2 give strIndex 3, intermediate; levels 0 and 1 use
			// the extra entries 7 and 8, and a level or step with no case keeps index 0, lowest.
			switch(fanlevel){
			case 0: case 1:
				switch(rpm_value){
				case 0:
					strIndex = 7; break;	
				case 1:
					strIndex = 8; break;
				}
				break;
			case 2:
				switch(rpm_value){
				case 0:
					strIndex = 0; break;
				case 1:
					strIndex = 3; break;
				case 2:
					strIndex = 6; break;
				}
				break;
			case 3:
				switch(rpm_value){
				case 0:
					strIndex = 0; break;
				case 1:
					strIndex = 1; break;
				case 2:
					strIndex = 3; break;	
				case 3:
					strIndex = 6; break;
				}
				break;
			case 4:
				switch(rpm_value){
				case 0:
					strIndex = 0; break;
				case 1:
					strIndex = 1; break;
				case 2:
					strIndex = 3; break;
				case 3:
					strIndex = 5; break;
				case 4:
					strIndex = 6; break;
				}
				break;
			case 5:
				switch(rpm_value){
				case 0:
					strIndex = 0; break;
				case 1:
					strIndex = 1; break;
				case 2:
					strIndex = 2; break;
				case 3:
					strIndex = 3; break;
				case 4:
					strIndex = 5; break;
				case 5:
					strIndex = 6; break;
				}
				break;
			case 6:
				switch(rpm_value){
				case 0:
					strIndex = 0; break;
				case 1:
					strIndex = 1; break;
				case 2:
					strIndex = 2; break;
				case 3:
					strIndex = 3; break;
				case 4:
					strIndex = 4; break;
				case 5:
					strIndex = 5; break;
				case 6:
					strIndex = 6; break;
				}				
				break;
			default:
				break;
			}
			
			String speedStr[] = {"lowest", "second lowest", "the third lowest", 
					"intermediate", "the third highest", "the second highest","highest",
					"lowest", "highest"};
			rc = this.toString() + " is in " + speedStr[strIndex] + " speed";
		}
		else if(safteUnit.typeCode == 4 &&
				rpmUnit ==0 && DDCIO!= null && DDCIO.length > 0){
			// Steps outside 0 to 7 leave rc as the empty string.
			switch ((int)rpm){
				case 0:
					rc = this.toString() + " functioning normally";
					break;
				case 1:
					rc = this.toString() + " is in lowest speed";
					break;
				case 2:
					rc = this.toString() + " is in second lowest speed";
					break;
				case 3:
					rc = this.toString() + " is in speed 3";
					break;
				case 4:
					rc = this.toString() + " is in speed 4";
					break;
				case 5:
					rc = this.toString() + " is in speed 5";
					break;
				case 6:
					rc = this.toString() + " is in intermediate speed";
					break;
				case 7:
					rc = this.toString() + " is in highest speed";
					break;
				default:
					break;
			}
		}else if (this.toString().startsWith("PSU") && this.getDeviceValueString().equals("")
				&& rpm <= 0 && rpmUnit > 0){
			rc = this.toString() + " malfunctioning";
		}else{
			rc = this.toString() + " " + this.getDeviceValueString();
		}
		
		return rc;
	}
	
	@ Override
	public String getDeviceValueString(){
		if(!this.isFail()){
			if(rpmUnit == 0)
				return "";
			// A positive unit with a non-positive reading yields no value text, which the PSU
			// branch of getStatusString tests for.
			if(rpm <= 0 && rpmUnit > 0)
				return "";
			else
				return rpm != 0 ? Float.toString(rpm)+ " RPM" : "";
		}else
			return "";
	}

	@ Override
	public boolean isFail(){
		boolean rc = super.isFail();
		if(rc){
			return true;
		}else{
			if(!rc && this.toString().startsWith("PSU")
					&& rpm <= 0 && rpmUnit > 0){
				return true;
			}else
				return false;
		}
	}
}
