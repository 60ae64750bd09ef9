/*
 * Decodes one raw event record from a storage device into header fields held in an EventTime, a
 * readable message and table rows for display. A constructor clones the bytes, reads the type byte
 * that starts the body (at EventHEADLEN), and when that byte is 0x7F it follows a two-byte offset
 * to the real type byte. parseHead or parseHead_ActionLog then fills evtTime from fixed header
 * offsets and builds evtString through agent.evtParsing and the device's string tables; the
 * protected constructor does the same through an EventHandler instead of an Agent. The accessor
 * methods all read body fields at EventHEADLEN plus that same offset, so they rely on the
 * constructor having set it first.
 */
package jalterix.event;

import jalterix.Agent;
import jalterix.Device;
import jalterix.data.EIObject;

import java.text.SimpleDateFormat;
import java.util.Vector;

import tool.PrintfFormat;
import tool.Tool;

public class Event extends EIObject{
	/**
	 * Event type codes, compared against evtType as read from the body's type byte.
	 */
	public static final int CONTROLLER_EVENT	= 0x1;
	public static final int DRIVE_EVENT			= 0x11;
	public static final int CHANNEL_EVENT		= 0x12;
	public static final int LOGICAL_DRIVE_EVENT = 0x21;
	public static final int SYSTEM_EVENT		= 0x3F;
	public static final int SCHEDULE_EVENT		= 0x4F;

	/**
	 * Severity levels; getSeverity maps stored severities 1 to 4 onto text separately from these
	 * constants.
	 */
	public static final int NORMAL_EVENT 		= 0x1;
	public static final int WARNING_EVENT 		= 0x2;
	public static final int CRITICAL_EVENT		= 0x3;

	/**
	 * Supplies the device UID, IP and the evtParsing helper used by both parseHead variants; the
	 * protected constructor leaves it null.
	 */
	Agent agent;
	public Device device ;
	
	/**
	 * Private copy of the raw record; constructors clone the caller's array so later edits by
	 * appendEvtString do not reach it.
	 */
	byte[]	source;
	public boolean newMark = false;
	public int     evtType;
	public long	   index;
	public String  evtString;
	/**
	 * First-line text built from the second '|' part of the template in parseHead, or an "Unknown
	 * event" note when the device has no template for the ID.
	 */
	private String  evtString_f;
	/**
	 * Parameter descriptors as pairs: a name, then an "O<offset>L<length>" locator into
	 * newEvtParamDataArray, as getNewEventString expects.
	 */
	public String[] newEvtParamInfoArray;
	public byte  [] newEvtParamDataArray =null;
	public String  firstlineevtString;
	/**
	 * Slot text from the parser, appended to non-empty template results in parseHead.
	 */
	public String	eventCltSlotNum;
	public String  enduserevtString;
	public EventTime evtTime = new EventTime();
	/**
	 * Replaced by the parser's client data for records with a non-zero ID; its support flag gates
	 * the getClient* methods.
	 */
	public EventTime evtTime_Client = new EventTime();

	/**
	 * Message composed by the legacy parser, kept alongside the template-based text when the
	 * header carries an ID.
	 */
	public String evtOldString;
	/**
	 * Action log columns default to "--" and stay so unless parseHead_ActionLog decodes a non-zero
	 * ID; actionLogUserName is set by getNewEventString.
	 */
	public String actionLogOperation = "--";
	public String actionLogOpCode = "--";
	public String actionLogTarget = "--";
	public String actionLogTarCode = "--";
	public String actionLogUserType = "--";
	public String actionLogUserName = "--";
	
	/**
	 * Marker prefix that getNewEventString strips from a parameter value and stores as
	 * actionLogUserName.
	 */
	public static String userNameLabel = "iFt@";

	/**
	 * Distance from the body start to the real event body; 0 unless the type byte is 0x7F.
	 */
	int offset = 0;

	public Object target = null;
	
	public Event(byte[]	source, Agent agent, long index, Device dev, boolean isActionLog){
		this.index = index;
		this.agent = agent;
		this.device = dev;
		// Type is read from the caller's array here, but the clone is what later parsing uses.
		this.source = source.clone();
		this.evtType = Tool.getInt(source, 0+device.EventHEADLEN, 1);
		// Indirect record: the two bytes at body+6 give where the real body starts, so the type is
		// read again there.
		if(evtType == 0x7F) {
			offset = Tool.getInt(source, device.EventHEADLEN+6, 2);
			evtType = Tool.getInt(source, 0+device.EventHEADLEN+offset, 1);
		}
		// Action log records parse differently: opcode and target come from the event ID, and the
		// evtString_f and slot text are not built.
		if(isActionLog){
			parseHead_ActionLog();
		}
		else{
			parseHead();
		}
	}
	
	public Event(byte[]	source, Agent agent, long index, Device dev){
		this.index = index;
		this.agent = agent;
		this.device = dev;
		this.source = source.clone();
		this.evtType = Tool.getInt(source, 0+device.EventHEADLEN, 1);
		if(evtType == 0x7F) {
			offset = Tool.getInt(source, device.EventHEADLEN+6, 2);
			evtType = Tool.getInt(source, 0+device.EventHEADLEN+offset, 1);
		}
		parseHead();
	}

	public byte[] getEventSource(){
		return this.source.clone();
	}
	
	/**
	 * Parses without an Agent, so evtTime.serial, evtTime.ip and the template lookup are not set;
	 * only the legacy composed text fills evtString.
	 */
	protected Event(byte[]	source, EventHandler evtParsing, long index){
		this.index = index;
		this.source = source.clone();
		// The device is the one the parsing handler was made for.
		this.device = evtParsing.device;
		this.evtType = Tool.getInt(source, 0+device.EventHEADLEN, 1);
		if(evtType == 0x7F) {
			offset = Tool.getInt(source, device.EventHEADLEN+6, 2);
			evtType = Tool.getInt(source, 0+device.EventHEADLEN+offset, 1);
		}
		// Header layout shared with both parseHead variants: state at 0, severity at 1, protocol
		// major/minor at 2 and 3, controller index at 4 (4 bytes), source at 12, date at 16 to 19,
		// time at 20 to 22, ID at 24 (4 bytes).
		evtTime.state      	= Tool.getInt(source, 0, 1);
		evtTime.severity   	= Tool.getInt(source, 1, 1);
		evtTime.proMaj     	= Tool.getInt(source, 2, 1);
		evtTime.proMin     	= Tool.getInt(source, 3, 1);
		evtTime.controllerIndex  	= Tool.getLong(source, 4, 4);
		evtTime.source     	= Tool.getInt(source, 12, 2);
		evtTime.year       	= Tool.getInt(source, 16, 2);
		evtTime.month      	= Tool.getInt(source, 18, 1);
		evtTime.day        	= Tool.getInt(source, 19, 1);
		evtTime.hour       	= Tool.getInt(source, 20, 1);
		evtTime.minute     	= Tool.getInt(source, 21, 1);
		evtTime.second     	= Tool.getInt(source, 22, 1);
		evtTime.id			= Tool.getInt(source, 24, 4);
		// A parse failure leaves evtString empty, which makes isValid return false.
		try{			
			evtString = evtParsing.EvtMsgCompose(source, device.EventHEADLEN, evtTime);

		}catch(Exception e){
			e.printStackTrace();
			evtString = "";
		}
	}

	/**
	 * Row of severity, date, time and message, without the index.
	 */
	public Vector toMiniTableVector() {
		Vector rc = new Vector();
		String  date = getDate();
		String  time = getTime();

		rc.addElement(new Integer(this.evtTime.severity));
		rc.addElement(date);
		rc.addElement(time);
		rc.addElement(evtString);
		return rc;
	}

	@Override
	public Vector toTableVector() {
		Vector rc = new Vector();
		String  date = getDate();
		String  time = getTime();

		rc.addElement(new Long(index));
		rc.addElement(new Integer(this.evtTime.severity));
		rc.addElement(date);
		rc.addElement(time);
		rc.addElement(evtString);


		return rc;
	}

	/**
	 * Row for tables that sort by time: index, severity, type, epoch milliseconds, message, then
	 * the hex event ID or "--" when the ID is 0.
	 */
	public Vector toTableVector2() {
		Vector rc = new Vector();
		rc.addElement(new Long(index));
		rc.addElement(new Integer(this.evtTime.severity));
		rc.addElement(new Integer(evtType));
		rc.addElement(new Long(getTimeInMillSecs()));
		rc.addElement(evtString);
		if(evtTime.id != 0)
		{	
			// A 7-digit hex ID is padded to 8: ID 0x1234567 gives "1234567" and then "0x01234567";
			// shorter IDs are not padded, so ID 0x12 gives "0x12".
			String EventIDstring = Integer.toHexString(evtTime.id).toUpperCase();
			if(EventIDstring.length() == 7){
				EventIDstring = "0x0" + EventIDstring;
			}
			else{
				EventIDstring = "0x" + EventIDstring;
			}
			rc.addElement(EventIDstring);
		}
		else{
			rc.addElement("--");
		}
		return rc;
	}
	
	/**
	 * Same columns as toTableVector2 but with a caller-supplied description in place of evtString.
	 */
	public Vector toTableVector_jnpc(String description) {
		Vector rc = new Vector();
		rc.addElement(new Long(index));
		rc.addElement(new Integer(this.evtTime.severity));
		rc.addElement(new Integer(evtType));
		rc.addElement(new Long(getTimeInMillSecs()));
		rc.addElement(description);
		if(evtTime.id != 0)
		{	
			String EventIDstring = Integer.toHexString(evtTime.id).toUpperCase();
			if(EventIDstring.length() == 7){
				EventIDstring = "0x0" + EventIDstring;
			}
			else{
				EventIDstring = "0x" + EventIDstring;
			}
			rc.addElement(EventIDstring);
		}
		else{
			rc.addElement("--");
		}
		return rc;
	}
	
	/**
	 * Action log row: index, operation, epoch milliseconds, description, hex ID or "--", target
	 * and user type.
	 */
	public Vector toTableVector_ActionLog(String description) {
		Vector rc = new Vector();
		rc.addElement(new Long(index));
		rc.addElement(actionLogOperation);
		rc.addElement(new Long(getTimeInMillSecs()));
		rc.addElement(description);
		if(evtTime.id != 0)
		{	
			String EventIDstring = Integer.toHexString(evtTime.id).toUpperCase();
			if(EventIDstring.length() == 7){
				EventIDstring = "0x0" + EventIDstring;
			}
			else{
				EventIDstring = "0x" + EventIDstring;
			}
			rc.addElement(EventIDstring);
		}
		else{
			rc.addElement("--");
		}
		rc.addElement(actionLogTarget);
		rc.addElement(actionLogUserType);
		return rc;
	}
	
	/**
	 * Fills a "$"-separated template: part 0 is the text with #Name# placeholders, part 1 the
	 * parameter count, then name/type pairs. For "A #X#$1$X$T" and paramInfoArray {"X","O4L2"},
	 * the value is taken from 2 bytes at offset 4 of the data, converted by type "T", and replaces
	 * "#X#".
	 */
	public String getNewEventString(String newEventStringArray, String[] paramInfoArray, byte[] paramdataArray){
		String newEventString = "";
		String[]  StrParamInfo;
		int paramCount;
		int paramNameoffset;
		int paramTypeoffset;
		int paramOff;
		int paramLen;
		int flag;
		int i,j;
		String paramName;
		String paramType;
		String paramDataString;
		String beforeReplaceString;
		String errorDesc;
		boolean isMatch = false;
		StrParamInfo = newEventStringArray.split("\\$");
		newEventString = StrParamInfo[0];
		// A count larger than the number of name/type pairs throws ArrayIndexOutOfBoundsException,
		// which the parseHead variants catch.
		paramCount = Integer.parseInt(StrParamInfo[1]);
		paramNameoffset = 2;
		paramTypeoffset = 3;
		paramOff   = 0;
		paramLen = 0;
		beforeReplaceString = newEventString;

		for(i=0; i<paramCount; i++)
		{	
			paramName   = "";
			paramType   = "";
			paramDataString = "";
			isMatch = false;

			paramName = StrParamInfo[paramNameoffset];
			paramType = StrParamInfo[paramTypeoffset];
			flag = 0;
			// Finds the name in the descriptor list; its locator is the following element.
			for(j=0; j< paramInfoArray.length; j++)
			{
				if(paramInfoArray[j].equals(paramName)){
					flag = j;
					isMatch = true;
					break;
				}

			}

			if(isMatch == true)
			{
				// Offset is the digits between 'O' and 'L', length is the digits after 'L':
				// "O12L4" gives offset 12, length 4.
				paramOff = Integer.parseInt(paramInfoArray[flag+1].substring(paramInfoArray[flag+1].indexOf("O")+1, paramInfoArray[flag+1].indexOf("L")));
				paramLen = Integer.parseInt(paramInfoArray[flag+1].substring(paramInfoArray[flag+1].indexOf("L")+1, paramInfoArray[flag+1].length()));
				paramDataString = Tool.getParamDatabyType(paramType, Tool.getByte(paramdataArray, paramOff, paramLen));
				//The paramDataString of UserName starts with "iFt@".
				if(paramDataString.startsWith(Event.userNameLabel))
				{	
					paramDataString = paramDataString.substring(4);
					actionLogUserName = paramDataString;
				}
			}
			else
			{
				// A name missing from the descriptors replaces its placeholder with empty text.
				paramDataString = "";
			}

			if(paramName.equals("ReasonCode")){
				// ReasonCode values go through getReasonCodeString; an empty or non-numeric value
				// makes parseInt throw to the caller.
				newEventString = newEventString.replace("#"+paramName+"#", this.getReasonCodeString(Integer.parseInt(paramDataString)));
			} 
			else{
				newEventString = newEventString.replace("#"+paramName+"#", paramDataString);
			}

			// An unchanged string means the placeholder was not in the template; that is only
			// logged, and the loop continues.
			if(newEventString.equals(beforeReplaceString)){
				errorDesc = "Event Key Error-CurrSting: " + newEventString + "Error Key: " + paramName;
				Tool.printDebugMsg(errorDesc);
			} else {
				beforeReplaceString = newEventString;
			}
			// Name and type advance by two per parameter to step over each name/type pair.
			paramNameoffset = paramNameoffset+2;
			paramTypeoffset = paramTypeoffset+2;  
		}
		return newEventString;
	}
	
	/**
	 * Returns the code's digit for 0 to 3 and empty text for any other value.
	 */
	public String getReasonCodeString(int ReasonCode){
		String result = "";
		switch (ReasonCode)
		{
		case 0:
			result = "0";
			break;
		case 1:
			result = "1";
			break;
		case 2: 
			result = "2";
			break;
		case 3:
			result = "3";
			break;

		}
		return result;
	}
	
	/**
	 * Parses the device date and time in the JVM's default time zone; returns 0 if parsing fails.
	 */
	public long getTimeInMillSecs() {
		long rc = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			rc = sdf.parse(getDate() + " " + getTime()).getTime();
		}catch(Exception e) {
			e.printStackTrace();
		}		
		return (rc);
	}

	/**
	 * Reads the controller index straight from the header bytes rather than from evtTime.
	 */
	public long getControllerEvtIndex() {
		return (Tool.getLong(source, 4, 4));
	}
	
	/**
	 * Year is printed as stored; month and day are zero-padded to two digits.
	 */
	public String getDate() {
		return (evtTime.year + "/" + twoDigit(evtTime.month) + "/" + twoDigit(evtTime.day));
	}

	public String getTime() {
		return (twoDigit(evtTime.hour) + ":" + twoDigit(evtTime.minute) + ":" + twoDigit(evtTime.second));
	}
	
	public String getClientDate(){
		return (evtTime_Client.year + "/" + twoDigit(evtTime_Client.month) + "/" + twoDigit(evtTime_Client.day));
	}
	
	/**
	 * Client fields are meaningful only when the client data reports support == 1.
	 */
	public String getClientTime(){
		if (this.evtTime_Client.support == 1){
			return (twoDigit(evtTime_Client.hour) + ":" + twoDigit(evtTime_Client.minute) + ":" + twoDigit(evtTime_Client.second));
		} else {
			return ("not support");
		}
	}
	
	public String getClientTopology(){
		if (this.evtTime_Client.support == 1){
			if(this.evtTime_Client.topology == 1) { 
				return ("out-band");
			} else if(this.evtTime_Client.topology == 2) {
				return ("in-band");
			} else {
				return ("not specified");
			} 
		} else {
			return ("not support");
		}
	}

	/**
	 * Maps the client identify code to a label; codes outside 1 to 14 give "not in list".
	 */
	public String getClientIdentify(){
		if (this.evtTime_Client.support == 1) {
			switch(evtTime_Client.identify){
			case 0:
				return "not in list";

			case 1:
				return "RS232";

			case 2:
				return "LCD";

			case 3:
				return "eRW < 3.0";

			case 4:
				return "eRW 3.x";

			case 5:
				return "Storage Manager < 3.0";

			case 6:
				return "Virtual Manager";

			case 7:
				return "SANWatch 3.x"; 

			case 8:
				return "CLI ES";

			case 9:
				return "CLI DS";

			case 10:
				return "CLI ESVA";

			case 11:
				return "others CLI";

			case 12:
				return "NDMP agent";

			case 13:
				return "Recivery agent";
				
			case 14:
				return "JNPC agent";

			default:
				return "not in list";
			}
		} else {
			return "not support";
		}
	}

	/**
	 * Severity 1 and any unknown value both give "Information".
	 */
	public String getSeverity() {
		String rc = "";
		switch(evtTime.severity){
		case 1:
			rc = "Information";
			break;
		case 2:
			rc = "Warning";
			break;
		case 3:
			rc = "Error";
			break;
		case 4:
			rc = "CriticalError";
			break;
		default:
			rc = "Information";
			break;
		}		
		return(rc);
	}

	/**
	 * Always "0x" plus 8 hex digits when the ID is 0 or the header is the 24-byte form; zeroString
	 * is "00000000".
	 */
	public String getEventCode(){		
		String evtCode;
		String zeroString = (new PrintfFormat("%08d").sprintf(0));
		if(getSupportNewEvent()){		
			if(evtTime.id != 0){			
				evtCode = Integer.toHexString(evtTime.id).toUpperCase();
				if(evtCode.length() == 7){
					evtCode = "0" + evtCode;
				}
				return "0x" + evtCode;
			}
			else{
				return "0x" +zeroString;
			}
		}
		else{
			return "0x" +zeroString;
		}
	}

	/**
	 * Pads 0 to 9 with a leading zero: 7 gives "07", 12 gives "12".
	 */
	private String twoDigit(int num){
		String rc = (num > 9) ? (String.valueOf(num)) : ("0" + num);
		return (rc);
	}

	public String getFirstLineEvt(){
		return this.evtString_f;
	}

	/**
	 * Like parseHead but for action log records: it keeps the legacy text in evtOldString and, for
	 * a non-zero ID, derives operation and target from the ID and builds evtString from the
	 * device's action log template.
	 */
	public void parseHead_ActionLog(){
		evtTime.serial		= agent.getDeviceUID();
		evtTime.state      	= Tool.getInt(source, 0, 1);
		evtTime.severity   	= Tool.getInt(source, 1, 1);
		evtTime.proMaj     	= Tool.getInt(source, 2, 1);
		evtTime.proMin     	= Tool.getInt(source, 3, 1);
		evtTime.controllerIndex  	= Tool.getLong(source, 4, 4);
		evtTime.source     	= Tool.getInt(source, 12, 2);
		evtTime.year       	= Tool.getInt(source, 16, 2);
		evtTime.month      	= Tool.getInt(source, 18, 1);
		evtTime.day        	= Tool.getInt(source, 19, 1);
		evtTime.hour       	= Tool.getInt(source, 20, 1);
		evtTime.minute     	= Tool.getInt(source, 21, 1);
		evtTime.second     	= Tool.getInt(source, 22, 1);
		evtString           = "";
		evtTime.id = Tool.getInt(source, 24, 4);
		evtTime.ip = this.agent.ip;

		try{			
			evtOldString = agent.evtParsing.EvtMsgCompose(source, device.EventHEADLEN, evtTime);

			if (evtTime.id != 0) {
				newEvtParamInfoArray = agent.evtParsing.NewEvtMsgParam_Info(source, device.EventHEADLEN);
				newEvtParamDataArray = agent.evtParsing.NewEvtMsgParam_Data(source, device.EventHEADLEN);		
				evtTime_Client 		 = agent.evtParsing.ClientEvtData(source, device.EventHEADLEN);
				actionLogUserType = String.valueOf(evtTime_Client.userType);
				
				String  EventIDstring;
				EventIDstring = Integer.toHexString(evtTime.id).toUpperCase();
				// event code without its "0x" prefix
				String logID = this.getEventCode().split("x")[1];
				
				this.actionLogOpCode = logID.substring(0, 2);
				this.actionLogOperation = this.getOperationString(this.actionLogOpCode, false);
				
				this.actionLogTarCode = logID.substring(2, 4);
				this.actionLogTarget = this.getTargetString(this.actionLogTarCode, false);
				
				if(EventIDstring.length() == 7){
					EventIDstring = "0" + EventIDstring;}
				
				String EndUserString = device.getActionLogStringByID(EventIDstring);
				
				// The device returns the ID itself when it has no template; evtString then stays
				// empty.
				if(!EndUserString.equals(EventIDstring))
				{
					String[]  newEventStringArray = EndUserString.split("\\|");
					String[] paramInfoArray = this.newEvtParamInfoArray;
					byte  [] paramdataArray = newEvtParamDataArray;
					
					if(!newEventStringArray[0].trim().equals("")) {
						this.evtString =this.getNewEventString(newEventStringArray[0], paramInfoArray, paramdataArray);
					}
				}

			}

		}catch(Exception e){
			e.printStackTrace();
			evtString = "";
		}
	}
	
	/**
	 * Reads the common header, then builds evtString by one of three paths: a 24-byte header has
	 * no ID and uses the legacy composer; a longer header with ID 0 also uses it; a non-zero ID
	 * uses the device's "|"-separated template pair plus client and slot data.
	 */
	public void parseHead(){		
		evtTime.serial		= agent.getDeviceUID();
		evtTime.state      	= Tool.getInt(source, 0, 1);
		evtTime.severity   	= Tool.getInt(source, 1, 1);
		evtTime.proMaj     	= Tool.getInt(source, 2, 1);
		evtTime.proMin     	= Tool.getInt(source, 3, 1);
		evtTime.controllerIndex  	= Tool.getLong(source, 4, 4);
		evtTime.source     	= Tool.getInt(source, 12, 2);
		evtTime.year       	= Tool.getInt(source, 16, 2);
		evtTime.month      	= Tool.getInt(source, 18, 1);
		evtTime.day        	= Tool.getInt(source, 19, 1);
		evtTime.hour       	= Tool.getInt(source, 20, 1);
		evtTime.minute     	= Tool.getInt(source, 21, 1);
		evtTime.second     	= Tool.getInt(source, 22, 1);
		evtString           = "";
		evtString_f         = "";
		// A 24-byte header ends before the ID field at 24, so the ID is forced to 0.
		if (device.EventHEADLEN == 24){
			evtTime.id 			= 0;	
		} else {	
			evtTime.id 			= Tool.getInt(source, 24, 4);}
		evtTime.ip 			= this.agent.ip;

		try{	
			if (device.EventHEADLEN == 24){
				evtString 			= agent.evtParsing.EvtMsgCompose(source, device.EventHEADLEN, evtTime);
			} else {
				evtOldString = agent.evtParsing.EvtMsgCompose(source, device.EventHEADLEN, evtTime);

				if (evtTime.id != 0) {
					newEvtParamInfoArray = agent.evtParsing.NewEvtMsgParam_Info(source, device.EventHEADLEN);
					newEvtParamDataArray = agent.evtParsing.NewEvtMsgParam_Data(source, device.EventHEADLEN);
					eventCltSlotNum      = agent.evtParsing.NewEvtMsgParam_CltSlot(source, device.EventHEADLEN);			
					evtTime_Client 		 = agent.evtParsing.ClientEvtData(source, device.EventHEADLEN);

					String  EventIDstring;
					EventIDstring = Integer.toHexString(evtTime.id).toUpperCase();
					if(EventIDstring.length() == 7){
						EventIDstring = "0" + EventIDstring;
					}

					String EndUserString = "";
					EndUserString = device.getEventStringByID(EventIDstring);
					// A missing template is treated like an unknown ID, so the "Unknown event"
					// branch below fills evtString_f.
					if(EndUserString == null){
						EndUserString = EventIDstring;
						Tool.printDebugMsg("[Event Parse error] - ID(" + EventIDstring + "), data : " + Tool.getHexBytesString(source));
					}


					if(!EndUserString.equals(EventIDstring))
					{
						String[]  newEventStringArray = EndUserString.split("\\|");
						String[] paramInfoArray = newEvtParamInfoArray;
						byte  [] paramdataArray = newEvtParamDataArray;
						String CltSlotNumString = eventCltSlotNum;
						// An empty first template leaves evtString empty, so isValid will return
						// false.
						if(newEventStringArray[0].trim().equals("")){
						}  else{
							evtString = getNewEventString(newEventStringArray[0], paramInfoArray, paramdataArray);
							if(!evtString.equals(""))
								evtString += CltSlotNumString;
						} 
						// The optional second part becomes the first-line text returned by
						// getFirstLineEvt.
						if (newEventStringArray.length == 2){
							if(newEventStringArray[1].trim().equals("")){ 
							}else{
								evtString_f = getNewEventString(newEventStringArray[1], paramInfoArray, paramdataArray);
								if(!evtString_f.equals(""))
									evtString_f += CltSlotNumString;}
						}
					}
					else
					{
						evtString_f = "Unknown event : " + EventIDstring + " " + eventCltSlotNum;
					}
				}
				else
					evtString = agent.evtParsing.EvtMsgCompose(source, device.EventHEADLEN, evtTime);
			}	

		}catch(Exception e){
			e.printStackTrace();
			evtString = "";
			Tool.printDebugMsg("[Event Parse error] - data : " + Tool.getHexBytesString(source));
		}
	}
	
	/**
	 * Factory defaulting to normal (non action log) parsing.
	 */
	static public Event getEvent(byte[] source, Agent agent, long index, Device dev){
		return getEvent(source, agent, index, dev, false);
	}
	
	static public Event getEvent(byte[] source, Agent agent, long index, Device dev, boolean isActionLog){
		Event rc = null;
		rc = new Event(source, agent, index, dev, isActionLog);
		return rc;
	}
	
	static public Event getEvent(byte[] source,  EventHandler parsing, long index){
		Event rc = null;
		rc = new Event(source, parsing, index);
		return rc;
	}

	/**
	 * True when the body byte at 3, shifted right by seven, equals 1, i.e. its top bit is set for
	 * an unsigned read.
	 */
	public boolean LD_isLV(){
		if((Tool.getInt(source, 3+device.EventHEADLEN+offset, 1) >> 7) == 0x1){
			return true;
		}
		else{
			return false;
		}
	}
	public int  LD_getLDId(){	return Tool.getInt(source, 4+device.EventHEADLEN+offset, 4);}
	public int LD_getLogicalChlNum(){	return Tool.getInt(source, 12+device.EventHEADLEN+offset, 1);}	
	public int LD_getScsiID(){	return Tool.getInt(source, 13+device.EventHEADLEN+offset, 1);}	
	public int LD_getScsiLun(){ return Tool.getInt(source, 14+device.EventHEADLEN+offset, 1);}	
	public int LD_getCode(){	return Tool.getInt(source, 8+device.EventHEADLEN+offset, 1);}	
	public int LD_getModifier(){return Tool.getInt(source, 9+device.EventHEADLEN+offset, 1);}	
	/**
	 * Subcode is the low three bits of body byte 9 and extcode its value shifted right by six: for
	 * 197 they are 5 and 3.
	 */
	public int LD_getSubcode(){	return Tool.getInt(source, 9+device.EventHEADLEN+offset, 1) & 7;}	
	public int LD_getExtcode(){	return Tool.getInt(source, 9+device.EventHEADLEN+offset, 1) >> 6;}	
	public int LD_getStateChgEvt() {
		return Tool.getInt(source, 12+device.EventHEADLEN+offset, 1) & 7;
	}
	public int  Drive_getLDId(){	return Tool.getInt(source, 4+device.EventHEADLEN+offset, 4);}
	public int Drive_getLogicalChlNum(){ return Tool.getInt(source, 8+device.EventHEADLEN+offset, 1);}
	public int Drive_getAlterLogicalChlNum(){ return Tool.getInt(source, 21+device.EventHEADLEN+offset, 1);}
	/**
	 * Drive field positions shift when the protocol minor version is above 0: SCSI ID moves from
	 * body byte 9 to 10, LUN from 10 to 12, code from 12 to 16.
	 */
	public int Drive_getScsiID(){ 
		int baseOffset = device.EventHEADLEN+offset;
		if(evtTime.proMin > 0){
			baseOffset += 10;
		}
		else{
			baseOffset += 9;
		}
		return Tool.getInt(source, baseOffset, 1);
	}
	public int Drive_getAlterScsiID(){ return Tool.getInt(source, 22+device.EventHEADLEN+offset, 1);}
	public int Drive_getScsiLun(){ 
		int baseOffset = device.EventHEADLEN+offset;
		if(evtTime.proMin > 0){
			baseOffset += 12;
		}
		else{
			baseOffset += 10;
		}
		return Tool.getInt(source, baseOffset, 1);
	}
	public int Drive_getCode(){ 
		int baseOffset = device.EventHEADLEN+offset;
		if(evtTime.proMin > 0){
			baseOffset += 16;
		}
		else{
			baseOffset += 12;
		}
		return Tool.getInt(source, baseOffset, 1);
	}
	public int Host_getPhysicalChlNum(){ return Tool.getInt(source, 4+device.EventHEADLEN+offset, 1);}	
	public int Controller_getCode() {   return Tool.getInt(source, 4+device.EventHEADLEN+offset, 1); }
	public int Controller_getModifier() {  return Tool.getInt(source, 8+device.EventHEADLEN+offset, 1);  }
	public int Gene_getUnitDescriptor() {  return Tool.getInt(source, 4+device.EventHEADLEN+offset, 4); }
	public int Gene_getDeviceDescriptor() {  return Tool.getInt(source, 8+device.EventHEADLEN+offset, 4);  }
	public int Gene_getDeviceType() { return Tool.getInt(source, 16+device.EventHEADLEN+offset, 2);	 }
	public int Gene_getDeviceDependCode() {  return Tool.getInt(source, 18+device.EventHEADLEN+offset, 1);   }
	public int Gene_getEvtCodeModify() {  return Tool.getInt(source, 28+device.EventHEADLEN+offset, 2);  }
	public int Gene_getNewDeviceDependStateMap() {  return Tool.getInt(source, 32+device.EventHEADLEN+offset, 2);}
	public int Gene_getOriDeviceDependStateMap() { return Tool.getInt(source, 34+device.EventHEADLEN+offset, 2); }
	public int Gene_getExtraDeviceDependStateMap() {  return Tool.getInt(source, 36+device.EventHEADLEN+offset, 2);  }
	public int Event_getSource(){	return Tool.getInt(source, 3+device.EventHEADLEN+offset, 1) >> 7;}
	/**
	 * Returns the internal array itself, unlike getEventSource which returns a copy, so changes
	 * through it alter this event.
	 */
	public byte[] getSourceByte(){  	return source;}

	public int getEventID(){return evtTime.id;}
	public int getEventType(){return evtType;}
	
	/**
	 * A 24-byte header marks the format without an event ID; any other length is treated as the
	 * ID-carrying format.
	 */
	public boolean getSupportNewEvent(){
		if(this.device.EventHEADLEN == 24)
			return false;
		else
			return true;
	}

	/**
	 * Maps a two-hex-digit opcode to text; isMultiLang picks a compact key form ("RAIDLvMigrate")
	 * over spaced display text ("RAID Lv Migrate"). Unknown codes give "--".
	 */
	public static String getOperationString(String OperationID, boolean isMultiLang){
		String rc = "--";
		if(OperationID.equals("01"))
		{
			rc = isMultiLang?"Create":"Create";
		}
		else if (OperationID.equals("02"))
		{
			rc = isMultiLang?"Delete":"Delete";
		}
		else if (OperationID.equals("03"))
		{
			rc = isMultiLang?"Add":"Add";
		}
		else if (OperationID.equals("04"))
		{
			rc = isMultiLang?"Remove":"Remove";
		}
		else if (OperationID.equals("05"))
		{
			rc = isMultiLang?"Modify":"Modify";
		}
		else if (OperationID.equals("06"))
		{
			rc = isMultiLang?"Enable":"Enable";
		}
		else if (OperationID.equals("07"))
		{
			rc = isMultiLang?"Disable":"Disable";
		}
		else if (OperationID.equals("08"))
		{
			rc = isMultiLang?"Apply":"Apply";
		}
		else if (OperationID.equals("09"))
		{
			rc = isMultiLang?"Set":"Set";
		}
		else if (OperationID.equals("0A"))
		{
			rc = isMultiLang?"Get":"Get";
		}
		else if (OperationID.equals("0B"))
		{
			rc = isMultiLang?"Login":"Login";
		}
		else if (OperationID.equals("0C"))
		{
			rc = isMultiLang?"Logout":"Logout";
		}
		else if (OperationID.equals("0D"))
		{
			rc = isMultiLang?"Expand":"Expand";
		}
		else if (OperationID.equals("0E"))
		{
			rc = isMultiLang?"Rebuild":"Rebuild";
		}
		else if (OperationID.equals("0F"))
		{
			rc = isMultiLang?"Regenerate":"Regenerate";
		}
		else if (OperationID.equals("10"))
		{
			rc = isMultiLang?"RAIDLvMigrate":"RAID Lv Migrate";
		}
		else if (OperationID.equals("11"))
		{
			rc = isMultiLang?"RollBack":"Rollback";
		}
		else if (OperationID.equals("12"))
		{
			rc = isMultiLang?"SetSpare":"Set Spare";
		}
		else if (OperationID.equals("13"))
		{
			rc = isMultiLang?"Update":"Update";
		}
		else if (OperationID.equals("14"))
		{
			rc = isMultiLang?"Map":"Map";
		}
		else if (OperationID.equals("15"))
		{
			rc = isMultiLang?"Unmap":"Unmap";
		}
		else if (OperationID.equals("16"))
		{
			rc = isMultiLang?"Searchdiscovery":"Search (discovery)";
		}
		else if (OperationID.equals("17"))
		{
			rc = isMultiLang?"Restart":"Restart";
		}
		else if (OperationID.equals("18"))
		{
			rc = isMultiLang?"Unlock":"Unlock";
		}
		else if (OperationID.equals("19"))
		{
			rc = isMultiLang?"Migrate":"Migrate";
		}
		else if (OperationID.equals("1A"))
		{
			rc = isMultiLang?"MediaScan":"Media Scan";
		}
		else if (OperationID.equals("1B"))
		{
			rc = isMultiLang?"VolumeCopy":"Volume Copy";
		}
		else if (OperationID.equals("1C"))
		{
			rc = isMultiLang?"VolumeMirror":"Volume Mirror";
		}
		else if (OperationID.equals("1D"))
		{
			rc = isMultiLang?"Clone":"Clone";
		}
		else if (OperationID.equals("1E"))
		{
			rc = isMultiLang?"CopyReplace":"Copy & Replace";
		}
		else if (OperationID.equals("1F"))
		{
			rc = isMultiLang?"Unformat":"Unformat";
		}
		else if (OperationID.equals("20"))
		{
			rc = isMultiLang?"SEDQuickErase":"SED Quick Erase";
		}
		else if (OperationID.equals("21"))
		{
			rc = isMultiLang?"Backup":"Backup";
		}
		else if (OperationID.equals("22"))
		{
			rc = isMultiLang?"Restore":"Restore";
		}

		return rc;
	}
	
	/**
	 * Maps a two-hex-digit target code; with isMultiLang the result is a key name such as
	 * "licenseUnit_Partition", otherwise display text such as "Volume". Unknown codes give "--".
	 */
	public static String getTargetString(String TargetID, boolean isMultiLang){
		String rc = "--";
		if(TargetID.equals("01"))
		{
			rc = isMultiLang?"Device":"Device";
		}
		else if (TargetID.equals("02"))
		{
			rc = isMultiLang?"Pool":"Pool";
		}
		else if (TargetID.equals("03"))
		{
			rc = isMultiLang?"LogicalDrive":"Logical Drive";
		}
		else if (TargetID.equals("04"))
		{
			rc = isMultiLang?"licenseUnit_Partition":"Volume";
		}
		else if (TargetID.equals("05"))
		{
			rc = isMultiLang?"ActionLog_Target_ssd":"SSD";
		}
		else if (TargetID.equals("06"))
		{
			rc = isMultiLang?"flushSetting_Disk":"Disk";
		}
		else if (TargetID.equals("07"))
		{
			rc = isMultiLang?"ActionLog_Target_Snapshot_Image":"Snapshot Image";
		}
		else if (TargetID.equals("08"))
		{
			rc = isMultiLang?"ActionLog_Target_System_Setting":"System Setting";
		}
		else if (TargetID.equals("09"))
		{
			rc = isMultiLang?"DisksMenu_Chl":"Channel";
		}
		else if (TargetID.equals("0A"))
		{
			rc = isMultiLang?"ActionLog_Target_Admin":"Admin";
		}
		else if (TargetID.equals("0B"))
		{
			rc = isMultiLang?"ActionLog_Target_Power_Admin":"Power Admin";
		}
		else if (TargetID.equals("0C"))
		{
			rc = isMultiLang?"ActionLog_Target_General_Admin":"General Admin";
		}
		else if (TargetID.equals("0D"))
		{
			rc = isMultiLang?"ActionLog_Target_Permission":"Permission";
		}
		else if (TargetID.equals("0E"))
		{
			rc = isMultiLang?"ActionLog_Target_Firmware":"Firmware";
		}
		else if (TargetID.equals("0F"))
		{
			rc = isMultiLang?"systemSetting_Controller":"Controller";
		}
		else if (TargetID.equals("10"))
		{
			rc = isMultiLang?"ActionLog_Target_Communiction":"Communiction";
		}
		else if (TargetID.equals("11"))
		{
			rc = isMultiLang?"IndexMenu_System":"System";
		}
		else if (TargetID.equals("12"))
		{
			rc = isMultiLang?"ActionLog_Target_NVRAM":"NVRAM";
		}
		else if (TargetID.equals("13"))
		{
			rc = isMultiLang?"ActionLog_Target_Host_parameter":"Host parameter";
		}
		else if (TargetID.equals("14"))
		{
			rc = isMultiLang?"ActionLog_Target_Drive_parameter":"Drive parameter";
		}
		else if (TargetID.equals("15"))
		{
			rc = isMultiLang?"systemSetting_DiskArray":"Disk array";
		}
		else if (TargetID.equals("16"))
		{
			rc = isMultiLang?"ActionLog_Target_Event":"Event";
		}
		else if (TargetID.equals("17"))
		{
			rc = isMultiLang?"onePool_tasks_hostLUNMapping":"Host lun mapping";
		}
		else if (TargetID.equals("18"))
		{
			rc = isMultiLang?"spaceThreshold_Title":"Threshold";
		}
		else if (TargetID.equals("19"))
		{
			rc = isMultiLang?"oneLvTierSetting_tableTier":"Tier";
		}
		else if (TargetID.equals("1A"))
		{
			rc = isMultiLang?"schedule":"Schedule";
		}
		else if (TargetID.equals("1B"))
		{
			rc = isMultiLang?"service":"Service";
		}
		else if (TargetID.equals("1C"))
		{
			rc = isMultiLang?"user":"User";
		}
		else if (TargetID.equals("1D"))
		{
			rc = isMultiLang?"group":"Group";
		}
		else if (TargetID.equals("1E"))
		{
			rc = isMultiLang?"folder":"Folder";
		}
		else if (TargetID.equals("1F"))
		{
			rc = isMultiLang?"application":"Application";
		}
		else if (TargetID.equals("20"))
		{
			rc = isMultiLang?"security":"Security";
		}
		
		return rc;
	}

	/**
	 * Only for indirect (0x7F) records: reads the stored string whose length sits at body+8 and
	 * offset at body+10, appends the text, and writes the new length and bytes back into the copy.
	 */
	public void appendEvtString(String appd) {
		if(Tool.getInt(source, 0+device.EventHEADLEN, 1) == 0x7F) {
			int slen = Tool.getInt(source, 8+device.EventHEADLEN, 2);
			int soffset = Tool.getInt(source, 10+device.EventHEADLEN, 2);
			// Caps the read so it ends at byte 152: with a 28-byte header, offset 100 and length
			// 40 the end would be 168, so the length becomes 24.
			if( (soffset+slen)+device.EventHEADLEN > 152)
				slen = 152-device.EventHEADLEN-soffset;
			String old = new String(Tool.getByte(source, soffset+device.EventHEADLEN, slen)).trim();
			evtString = old + appd;
			Tool.setValue(source, evtString.length(), 8+device.EventHEADLEN, 2);
			int copyLen = evtString.length();
			// Limits the write to the bytes left in the array after the string's start.
			if(copyLen > source.length-soffset-device.EventHEADLEN)
				copyLen = source.length-soffset-device.EventHEADLEN;
				
			System.arraycopy(evtString.getBytes(), 0, source, soffset+device.EventHEADLEN, copyLen);
		}
	}

	/**
	 * Valid only when the first header byte (state) is 1 and parsing produced non-empty text.
	 */
	public boolean isValid() {
		if(source[0] == (byte)1 && !"".equals(evtString)) {
			return (true);
		}
		else {
			return(false);
		}
	}

	@Override
	public String toString() {
		return("Event("+evtType+") "+evtString);
	}
}
