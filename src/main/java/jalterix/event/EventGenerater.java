/*
 * Builds the fixed 496-byte event and action-log buffers that are passed to the device agent, and
 * renders their human-readable text from templates. The builders share one layout: a 4-byte header
 * at 0, 2-byte length/offset pairs at 8–15, a default text of up to 100 bytes at 96, an 8-byte
 * data header at 196, packed field bytes from 204, and right after them a descriptor string of
 * "name:O<offset>L<length>;" entries. Numeric and string fields are described by KeywordDataList
 * entries chosen through a GenEventDataArr. The same entries drive the "#Name#" placeholder
 * substitution in the text templates.
 */
package jalterix.event;

import jalterix.AgentException;
import jalterix.Device;

import java.util.ArrayList;

import tool.Tool;

public class EventGenerater {

	final int INT_BLOCK_SIZE = 4;
	/**
	 * Start of the 8-byte data header; field bytes begin at DATA_OFFSET = 196 + 8 = 204.
	 */
	final int OFFSET = 196;
	/**
	 * Default text sits at 96 and is capped at 100 bytes, so it ends exactly where the data header
	 * begins at 196.
	 */
	final int OFFSET_Default = 96;
	final int DATA_OFFSET = OFFSET + 8;
	/**
	 * Written as a 2-byte value at 6 and also used as the position of the one-byte event type.
	 */
	final int sixFstructure_OFFSET = 16;
	/**
	 * Copied into bytes 0–3 of every buffer built here.
	 */
	final byte[] HEADER = { (byte)0x7f, 0, 0, 1 };
	final int DATA_HEADER_LEN = 8;
	
	private Device device;

	public EventGenerater(Device device) {
		this.device = device;
	}
    /**
     * Packs eventText followed by two 4-byte integers and appends each field's offset and length
     * to params[0..2] in place, so params needs at least three entries and is changed for the
     * caller; the buffer is then sent with state and severity 1. For eventText "abc": dataLen = 3
     * + 4 + 4 = 11, params gain ":O0L3;", ":O3L4;" and ":O7L4", and the descriptor starts at 204 +
     * 11 = 215. Any exception is printed and the partly filled buffer is still returned.
     */
    public byte[] generateEvent(int evtCode, String eventText, int value1, int value2, String[] params) {
        byte[] eventBuf = new byte[496];
        try {
            int dataLen;
            byte[] dataHeader;
            int DATALEN;
            // The byte count uses the same default-charset encoding as the bytes copied below, so
            // length and content agree.
            dataLen = eventText.getBytes().length + INT_BLOCK_SIZE + INT_BLOCK_SIZE;
            byte[] tempData = new byte[dataLen];

            int pointer = 0;
            Tool.setValue(tempData, eventText.getBytes(), pointer, eventText.getBytes().length);
            params[0] = params[0] + ":" + "O" + String.valueOf(0) + "L" + String.valueOf(eventText.getBytes().length) + ";";
            pointer += eventText.getBytes().length;
            Tool.setValue(tempData, value1, pointer, INT_BLOCK_SIZE);
            params[1] = params[1] + ":" + "O" + String.valueOf(pointer) + "L" + String.valueOf(INT_BLOCK_SIZE) + ";";
            pointer += INT_BLOCK_SIZE;
            Tool.setValue(tempData, value2, pointer, INT_BLOCK_SIZE);
            params[2] = params[2] + ":" + "O" + String.valueOf(pointer) + "L" + String.valueOf(INT_BLOCK_SIZE);

            // Entries are joined with no separator, so the ';' appended to the first two params
            // keeps them apart.
            byte[] descData = arrToString(params).getBytes();
            int descLen = descData.length;
            dataHeader = dataHeaderCombine(dataLen, DATA_OFFSET, descLen, DATA_OFFSET + dataLen);

            Tool.setValue(eventBuf, dataHeader, OFFSET, DATA_HEADER_LEN);
            Tool.setValue(eventBuf, tempData, DATA_OFFSET, dataLen);
            Tool.setValue(eventBuf, descData, DATA_OFFSET + dataLen, descLen);

            // Size of the section at 196: the 8-byte header plus data plus descriptor.
            DATALEN = dataHeader.length + descLen + dataLen;
            int sixFLength = 50;

            Tool.setValue(eventBuf, HEADER, 0, HEADER.length);
            // Bytes 12–15 give the reader the length of the section at 196 and its start.
            Tool.setValue(eventBuf, DATALEN, 12, 2);
            Tool.setValue(eventBuf, OFFSET, 14, 2);

            device.getAgent().GenerateEvent(device.deviceID, 1, 1, false, false,
                    evtCode, eventBuf, device.isGS());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventBuf;
    }

    /**
     * Encodes the four values as consecutive 2-byte fields in the order read at 196: data length,
     * data offset, descriptor length, descriptor offset.
     */
    private byte[] dataHeaderCombine(int dataLen, int dataOffset, int descLen, int descOffset) {
        byte[] rc = new byte[8];
        Tool.setValue(rc, dataLen, 0, 2);
        Tool.setValue(rc, dataOffset, 2, 2);
        Tool.setValue(rc, descLen, 4, 2);
        Tool.setValue(rc, descOffset, 6, 2);
        return rc;
    }
    
    /**
     * Appends entries in order with no separator; an empty array yields an empty string.
     */
    public String arrToString(String[] arr)
	{
	    StringBuilder builder = new StringBuilder();
		for(String s : arr) {
			builder.append(s);	
		}
		return builder.toString();
	}

    /**
     * Describes one named field: its fixed byte width (-1 marks a variable-length string) and the
     * format code handed to Tool.getParamDatabyType when rendering it.
     */
    class KeywordData {
        String name;
        int len;
        String type;

        public KeywordData(String name, int len, String type) {
            super();
            this.name = name;
            this.len = len;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getLength() {
            return len;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Indexed by the name indices in GenEventDataArr, so reordering it changes which field every
     * caller's index selects. Entries with length -1 may only be used through the string indices,
     * because the value path allocates an array of the keyword's length.
     */
    KeywordData[] KeywordDataList = {
        new KeywordData("LDID", 4, "%x"),
        new KeywordData("PhysChl", 1, "%d"),
        new KeywordData("TrgID", 2, "%d"),
        new KeywordData("LBA_H", 4, "%lx"),
        new KeywordData("LBA", 4, "%08lx"),
        new KeywordData("PoolID_H", 4, "%x"),
        new KeywordData("PoolID_L", 4, "%x"),
        new KeywordData("Name", -1, "%s"),
        new KeywordData("String", -1, "%s"),
        new KeywordData("SIName", -1, "%s"),
        new KeywordData("SIID_H", 4, "%x"),
        new KeywordData("SIID_L", 4, "%x"),
        new KeywordData("Exception", -1, "%s"),
        new KeywordData("ReasonCode", 4, "%d"),
        new KeywordData("DeviceID", -1, "%s"),
        new KeywordData("VolumeID_H", 4, "%x"),
        new KeywordData("VolumeID_L", 4, "%x"),
        new KeywordData("PairID_H", 4, "%x"),
        new KeywordData("PairID_L", 4, "%x"),
        new KeywordData("IPAdress", -1, "%s"),
        new KeywordData("ScheduleName", -1, "%s"),
        new KeywordData("Reason", -1, "%s"),
        new KeywordData("Amount", 4, "%d")
    };
    
    /**
     * 依事件代碼取得事件字串，並將#名稱#代入參數值
     * 
     * @param GenEventDataArr arr，用來實現動態參數值
     */
    public String getDefaultEvtString(int evtCode, GenEventDataArr arr, boolean isNew, int type){
        String GenEvtString = "";
        
        // Renders the ID as uppercase hex and pads only a 7-digit result: 0x3100001 gives
        // "3100001", then "03100001"; shorter IDs stay unpadded.
        String EventIDstring = Integer.toHexString(evtCode).toUpperCase();
        if (EventIDstring.length() == 7) {
            EventIDstring = "0" + EventIDstring;
        }
        
        // A device lookup that returns the ID itself counts as missing and yields "". The template
        // is split at '|' into an end-user part (used for type 0 and 2) and a first-line part
        // (used for type 1 and 2, only when exactly two parts exist); each part is cut at its
        // first '$'.
        if (isNew) {
            String newEventString = this.device.getEventStringByID(EventIDstring);
            if (!newEventString.equals(EventIDstring)) {
                
                if ( type == 0 || type ==2) {
                    String enduserEventString = newEventString.split("\\|")[0].trim();
                    if (!enduserEventString.equals("")) {
                        
                        String[] newEventStringArray = enduserEventString.split("\\$");
                        GenEvtString = newEventStringArray[0];
                        for (int i = 0; i < arr.ValueArr.length; i++) {
                            // Each number is written into a buffer of the keyword's width,
                            // formatted by its type code, and then replaces every "#Name#"
                            // occurrence.
                            byte[] tempBuf = new byte[KeywordDataList[arr.valNameIdxArr[i]].getLength()];
                            Tool.setValue(tempBuf, arr.ValueArr[i], 0, KeywordDataList[arr.valNameIdxArr[i]].getLength());
                            GenEvtString = GenEvtString.replace("#" + KeywordDataList[arr.valNameIdxArr[i]].getName() + "#",
                                    Tool.getParamDatabyType(KeywordDataList[arr.valNameIdxArr[i]].getType(), tempBuf));
                        }
                        // String values replace their placeholders verbatim.
                        for (int j = 0; j < arr.StringArr.length; j++) {
                            GenEvtString = GenEvtString.replace("#" + KeywordDataList[arr.strNameIdxArr[j]].getName() + "#", arr.StringArr[j]);
                        }  
                    }
                }
                
                if ((type == 1 || type == 2) && (newEventString.split("\\|").length == 2)) {
                    String firstlineEventString =  newEventString.split("\\|")[1].trim();

                    if (!firstlineEventString.equals("")) {
                        String[] newEventStringArray = firstlineEventString.split("\\$");
                        // For type 1 the string is still empty here, so no leading '|' is added;
                        // for type 2 both parts are joined with '|'.
                        if (GenEvtString.equals("")) {
                            GenEvtString = newEventStringArray[0];    
                        } else {
                            GenEvtString = GenEvtString + "|" + newEventStringArray[0];
                        }
                           
                        // Substitution runs over the whole joined string, so placeholders in both
                        // parts are filled.
                        for (int i = 0; i < arr.ValueArr.length; i++) {
                        byte[] tempBuf = new byte[KeywordDataList[arr.valNameIdxArr[i]].getLength()];
                        Tool.setValue(tempBuf, arr.ValueArr[i], 0, KeywordDataList[arr.valNameIdxArr[i]].getLength());
                        GenEvtString = GenEvtString.replace("#" + KeywordDataList[arr.valNameIdxArr[i]].getName() + "#",
                                Tool.getParamDatabyType(KeywordDataList[arr.valNameIdxArr[i]].getType(), tempBuf));
                        }
                        for (int j = 0; j < arr.StringArr.length; j++) {
                            GenEvtString = GenEvtString.replace("#" + KeywordDataList[arr.strNameIdxArr[j]].getName() + "#", arr.StringArr[j]);
                        }
                        return GenEvtString;
                    }
                    
                }
                
            }
        } else {
            // Without isNew only the four IDs known to getOldEvtString produce text; any other ID
            // returns "".
            String defaultString = getOldEvtString(EventIDstring);
            if (!defaultString.equals("")) {
                GenEvtString = defaultString;
                for (int i = 0; i < arr.ValueArr.length; i++) {
                  byte[] tempBuf = new byte[KeywordDataList[arr.valNameIdxArr[i]].getLength()];
                  Tool.setValue(tempBuf, arr.ValueArr[i], 0, KeywordDataList[arr.valNameIdxArr[i]].getLength());
                  GenEvtString = GenEvtString.replace("#"+ KeywordDataList[arr.valNameIdxArr[i]].getName() +"#",
                          Tool.getParamDatabyType(KeywordDataList[arr.valNameIdxArr[i]].getType(), tempBuf));
                }
                for (int j = 0; j < arr.StringArr.length; j++) {
                    GenEvtString = GenEvtString.replace("#"+ KeywordDataList[arr.strNameIdxArr[j]].getName() +"#", arr.StringArr[j]);
                }
                return GenEvtString;
            }
        }
        // Reached for type 0, when no template applied, or for type 2 when the first-line part is
        // missing or blank, which returns the end-user text alone.
        return GenEvtString;
    }
    
    /**
     * 僅用來傳送error、warning、notice、Trouble_shooting四種event的function
     * 
     * @param GenEventDataArr arr，用來實現動態參數值
     */
    public byte[] genEvtData(int evtCode, GenEventDataArr arr){
        // Uses state 1, severity 1 and event type 127.
        return this.genEvtData(evtCode,arr,1,1,127);

    }
    
    /**
     * 僅用來傳送error、warning、notice、Trouble_shooting四種event的function
     * 
     * @param GenEventDataArr arr，用來實現動態參數值
     */
    public byte[] genEvtData(int evtCode, GenEventDataArr arr, int state, int Severity, int evtType){
        // The default text always comes from the fixed table in getOldEvtString, whatever the
        // device supports.
        String GenEvtString = getDefaultEvtString(evtCode,arr,false, 0);

        int offset = DATA_OFFSET;
        int dataPointer = 0;
        String desc = "";
        byte[] eventBuf = new byte[496];
        
        // With isSupportNewEvent 0 the agent is queried first and its result list is discarded; if
        // that query fails, the still all-zero buffer is returned.
        if (this.device.isSupportNewEvent == 0) {
            try {
                ArrayList evtList = new ArrayList();
                this.device.getAgent().getEvent_no_page_cache(0l, 920, evtList, this.device.deviceID);
            } catch (AgentException e) {
                e.printStackTrace();
                return eventBuf;
            }
        }

        try {
            // Numbers are packed first at their keyword widths, then strings; descriptor offsets
            // count from the start of the data (dataPointer), while offset tracks the absolute
            // position from 204. Example: SIID_H and SIID_L values (indices 10, 11) plus the
            // string "vol1" under Name (index 7) give "SIID_H:O0L4;SIID_L:O4L4;Name:O8L4;",
            // dataLen 12 and the descriptor at 216.
            for (int i = 0; i < arr.ValueArr.length; i++) {
                    int length = KeywordDataList[arr.valNameIdxArr[i]].getLength();
                    String name = KeywordDataList[arr.valNameIdxArr[i]].getName();
                    Tool.setValue(eventBuf, arr.ValueArr[i], offset, length);
                    String sixFS = name + ":" + "O" + String.valueOf(dataPointer) + "L" + String.valueOf(length) + ";";
                    desc += sixFS;
                    dataPointer += length;
                    offset += length;
            }
    
            for (int i = 0; i < arr.StringArr.length; i++) {
                    String name = KeywordDataList[arr.strNameIdxArr[i]].getName();
                    byte[] data = arr.StringArr[i].getBytes();
                    int length = arr.StringArr[i].getBytes().length;
                    String sixFS = name + ":" + "O" + String.valueOf(dataPointer) + "L" + String.valueOf(length) + ";";
                    desc += sixFS;
                    Tool.setValue(eventBuf, data, offset, length);
                    dataPointer += length;
                    offset += length;
            }
            
            int dataLen = dataPointer;
            int descLen = desc.getBytes().length;

            // Same 8-byte data header as dataHeaderCombine, written with the literal positions 196
            // and 204.
            Tool.setValue(eventBuf, dataLen, 196, 2);
            Tool.setValue(eventBuf, 204, 198, 2);
            Tool.setValue(eventBuf, descLen, 200, 2);
            Tool.setValue(eventBuf, 204 + dataLen, 202, 2);
            
            int DATALEN_Default;
            // Capping at 100 bytes keeps the text between 96 and 196.
            if(GenEvtString.getBytes().length > 100){
                Tool.setValue(eventBuf, GenEvtString.getBytes(), OFFSET_Default, 100);
                DATALEN_Default = 100;
            }else{
                Tool.setValue(eventBuf, GenEvtString.getBytes(), OFFSET_Default, GenEvtString.getBytes().length);
                DATALEN_Default = GenEvtString.getBytes().length;
            }
            
            Tool.setValue(eventBuf, desc.getBytes(), DATA_OFFSET + dataLen, descLen);
            
            int DATALEN = 8 + descLen + dataLen;
            int eventTypeOffset = sixFstructure_OFFSET;
            
            Tool.setValue(eventBuf, HEADER, 0, HEADER.length);
            //set the six fstructure eventType
            Tool.setValue(eventBuf, eventTypeOffset, 6, 2);
            //set the six fstructure eventLen
            Tool.setValue(eventBuf, DATALEN_Default, 8, 2);
            //set the six fstructure eventIndex
            Tool.setValue(eventBuf, OFFSET_Default, 10, 2);
            
            //set six fstructure event len
            Tool.setValue(eventBuf, DATALEN, 12, 2);
            //set six fstructure event index
            Tool.setValue(eventBuf, OFFSET, 14, 2);
            // Overwrites one byte at 16, the position recorded in bytes 6–7, with evtType.
            Tool.setValue(eventBuf, evtType, eventTypeOffset, 1);
            
            // The buffer is handed to the agent only when the flag is 1; otherwise it is just
            // returned.
            if (this.device.isSupportNewEvent == 1) {
                this.device.getAgent().GenerateEvent(this.device.deviceID, state, Severity, false, false, evtCode, eventBuf, this.device.isGS());
            } 
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return eventBuf;
    }

    
    /**
     * Maps four fixed IDs to templates with SIID_H and SIID_L placeholders; any other ID,
     * including an unpadded one, yields "".
     */
    public String getOldEvtString(String NewEvtId) {
	   	String result = "";
		  if (NewEvtId.equals("03100001")) {
		  	result = "DataService NOTICE - Image( SI ID:#SIID_H##SIID_L# ) Creation Complete.";	
		  } else if (NewEvtId.equals("23100002")) {
		  	result = "DataService NOTICE - Image( SI ID:#SIID_H##SIID_L# ) Creation Failed.";
		  } else if (NewEvtId.equals("03100003")) {
		  	result = "DataService NOTICE - Image( SI ID:#SIID_H##SIID_L# ) Deleted Complete.";
		  } else if (NewEvtId.equals("23100004")) {
		  	result = "DataService NOTICE - Image( SI ID:#SIID_H##SIID_L# ) Deleted Failed.";	  	
		  } 
		  
		  return result;
    }
    
    /**
     * 僅用來傳送ActionLog log的function
     */

    public byte[] genActionLogData(int logCode, String[] valueArr, int userType, boolean islastLog) {
        // Fields are named "{0}", "{1}", … by position, matching the "#{i}#" placeholders filled
        // by getDefaultActionLogString.
        String GenEvtString = getDefaultActionLogString(logCode, valueArr);
        int offset = DATA_OFFSET;
        int dataPointer = 0;
        String desc = "";
        byte[] eventBuf = new byte[496];
        
        // With isSupportNewEvent 0 one event is read from the device first; on AgentException the
        // all-zero buffer is returned.
        if (this.device.isSupportNewEvent == 0) {
            try {
                this.device.getAnEvent(0l);
            } catch (AgentException e) {
            	e.printStackTrace();
                return eventBuf;
            }
        }
        try {
            // Every value is packed as its string bytes; for values "ab" and "x" the descriptor is
            // "{0}:O0L2;{1}:O2L1;" and dataLen is 3.
            for (int i = 0; i < valueArr.length; i++) {
            	String name = "{" + i + "}";
            	byte[] data = valueArr[i].getBytes();
                int length = valueArr[i].getBytes().length;
                String sixFS = name + ":" + "O" + String.valueOf(dataPointer) + "L" + String.valueOf(length) + ";";
                desc += sixFS;
                Tool.setValue(eventBuf, data, offset, length);
                dataPointer += length;
                offset += length;                
            }
            int dataLen = dataPointer;
            int descLen = desc.getBytes().length;

            Tool.setValue(eventBuf, dataLen, 196, 2);
            Tool.setValue(eventBuf, 204, 198, 2);
            Tool.setValue(eventBuf, descLen, 200, 2);
            Tool.setValue(eventBuf, 204 + dataLen, 202, 2);
            
            int DATALEN_Default;
            if(GenEvtString.getBytes().length > 100){
                Tool.setValue(eventBuf, GenEvtString.getBytes(), OFFSET_Default, 100);
                DATALEN_Default = 100;
            }else{
                Tool.setValue(eventBuf, GenEvtString.getBytes(), OFFSET_Default, GenEvtString.getBytes().length);
                DATALEN_Default = GenEvtString.getBytes().length;
            }
            
            Tool.setValue(eventBuf, desc.getBytes(), DATA_OFFSET + dataLen, descLen);
            
            int DATALEN = 8 + descLen + dataLen;
            
            Tool.setValue(eventBuf, HEADER, 0, HEADER.length);
            Tool.setValue(eventBuf, DATALEN, 12, 2);
            Tool.setValue(eventBuf, OFFSET, 14, 2);
            Tool.setValue(eventBuf, DATALEN_Default, 8, 2);
            Tool.setValue(eventBuf, OFFSET_Default, 10, 2);
            // Unlike genEvtData, bytes 6–7 are left zero here; a 4-byte 111 goes at 16 and
            // userType at 28.
            Tool.setValue(eventBuf, 111, 16, 4);
            Tool.setValue(eventBuf, userType, 28, 4);
            
            // Sent through GenerateActionLog only when the flag is 1.
            if (this.device.isSupportNewEvent == 1) {
                this.device.getAgent().GenerateActionLog(this.device.deviceID, 1, 1, false, false, logCode, eventBuf, this.device.isGS(), userType, islastLog);
            } 
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return eventBuf;
    }
    
    
    /**
     * Looks up the device's action-log template using the same 8-character hex rule as
     * getDefaultEvtString. A missing template (empty or equal to the ID) yields "", and text after
     * the first '$' is dropped.
     */
    public String getDefaultActionLogString(int logCode, String[] valueArr){
        String GenLogString = "";
        
        String logID = Integer.toHexString(logCode).toUpperCase();
        if (logID.length() == 7) {
        	logID = "0" + logID;
        }
        
        String actionLogString = this.device.getActionLogStringByID(logID);
        if (!actionLogString.equals(logID) && !actionLogString.equals("")){
            
        	String[] actionLogStringArray = actionLogString.split("\\$");
        	GenLogString = actionLogStringArray[0];
                for (int j = 0; j < valueArr.length; j++) {
                	String value = valueArr[j];
                	// Values starting with Event.userNameLabel lose their first four characters
                	// before substitution.
                	if(valueArr[j].startsWith(Event.userNameLabel)) {
                		value = value.substring(4);
                	}
                	GenLogString = GenLogString.replace("#{"+j+"}#", value);
                }

            return GenLogString;
        }
        
        return GenLogString;
    }
}
