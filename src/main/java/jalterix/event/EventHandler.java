/*
 * Turns binary RAID controller event records into readable text, driven by a table of templates
 * held in this Properties object. EvtMsgCompose reads the layer type in byte 0 and builds dotted
 * keys from code bytes in lowercase hex. It passes each key to getFormatString, which returns
 * plain text or hands a template to handleMsgHeader to fill in fields from the record, an
 * EventTime and the Device. A controller-slot note is then appended. The other public methods
 * decode a parameter block, client time fields or the slot note alone from the same record layout;
 * with nothing loaded, getFormatString returns "" for every key.
 */
package jalterix.event;

import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.EIObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import tool.PrintfFormat;
import tool.Tool;

/**
 * Holds the template table itself: after init, keys such as "1.0.11" map to message templates, and
 * getFormatString reads them with getProperty on this object.
 */
public class EventHandler extends Properties
{
    /**
     * init uses this name when it is passed null; init does not assign the field.
     */
    String m_evtStrFile = "evtmsg.def";   // Default event string file
    /**
     * Supplies the code base for loading, channel and slot mapping, and redundancy settings. init
     * returns false while it is null, and layer 0x11 and 0x21 decoding reads it without a null
     * test, so those need a device.
     */
    Device device = null;

    public EventHandler(Device deviceObj)
    {
        device = deviceObj;
    }

    /**
     * Loads templates into this table and returns true, or false when device is null or loading
     * throws. With an empty codeBase it prefers a file of that name relative to the working
     * directory, else the resource jalterix/data/def/<name> on the class path. Otherwise it
     * fetches /<name> over HTTP and falls back to the same resource on any error. Properties.load
     * adds to the existing keys rather than clearing them, so a later call overlays an earlier
     * one.
     */
    public boolean init(String filename)
    {
        if (filename == null)
            filename = m_evtStrFile;

        try {
            if(device != null) {
                if (device.codeBase.equals("")) {
                    File file = new File(filename);
                    if(file.exists()) {
                        load(new FileInputStream(filename));
                    }
                    else {
                        load(EIObject.class.getResource("def/"+filename).openStream());
                    }
                }

                else {
                    try {
                        load(new URL("http",
                                device.codeBase.toLowerCase().replaceAll("http:", "")
                                        .replaceAll("/", ""),
                                "/"+filename).openStream());
                    } catch(Exception ex) {
                        load(EIObject.class.getResource("def/"+filename).openStream());
                    }
                }
                // True means a load path completed; if the fallback resource is absent,
                // getResource gives null and the resulting exception reaches the outer catch,
                // which returns false.
                return true;
            }
            // Without a device nothing is loaded.
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reruns init, so keys from an earlier file stay unless the new file redefines them; null
     * again selects the default file.
     */
    public boolean reloadEvtStringFile(String pEvtStringFile)
    {
        return init(pEvtStringFile);
    }

    /**
     * Returns the default name rather than the file most recently loaded, since init does not
     * store its argument.
     */
    public String getEventStringFilename()
    {
        return m_evtStrFile;
    }

    /**
     * Reads len bytes from begin as little-endian: bytes 34 12 give 0x1234 = 4660. With len 4 and
     * a last byte of 0x80 or more the sum is negative. Past four bytes the shift count wraps at
     * 32, so a fifth byte adds into bits 0-7 again.
     */
    public static int byte2Int(byte[] data, int begin, int len)
    {
        int result = 0;

        for (int i = begin, offset = 0; i < begin+len; i++, offset++)
        result += (data[i] & 0xFF) << (offset*8);
        return result;
    }

    public static long byte2Long(byte[] data, int begin, int len)
    {
        long result = 0;

        // Each byte is widened to long before the shift, so a fourth byte of 0x80 or more stays
        // positive; for bytes FF FF FF FF the result is 4294967295.
        for (int i = begin, offset = 0; i < begin+len; i++, offset++)
            result += ((long) (data[i] & 0xFF) << (offset*8));
        return result;
    }

    /**
     * Checks that the range from off for len bytes lies inside buf; comparing off with buf.length
     * - len avoids computing off + len, which could overflow. For a 10-byte buffer, off 6 with len
     * 4 passes, len 5 fails, and len 0 passes for any off up to 10.
     */
    private static boolean inRange(byte[] buf, int off, int len)
    {
        return off >= 0 && len >= 0 && off <= buf.length - len;
    }

    /**
     * Inverse of byte2Int: stores the low len bytes of val little-endian, so 0x1234 with len 2
     * puts 0x34 at begin and 0x12 after it. Bytes after the fourth repeat the low bytes because
     * the shift count wraps at 32.
     */
    public static void writeInt2Byte(byte[] data, int val, int begin,
                                     int len)
    {
        for (int i = begin, offset = 0; i < begin+len; i++, offset++)
            data[i] = (byte) ((val >> 8*offset) & 0xFF);
    }

    // 
    // Separate the input string into substrings by 'parseChr. 
    // 
    String[] strtok(String target, char parseChr)
    { 
        // Empty pieces between adjacent or leading separators are kept, but a trailing separator
        // adds no empty last piece: "a,,b" gives a, "", b; ",a" gives "", a; "a," gives just a.
        ArrayList strList = new ArrayList();
        int pos;
        String str = "";
        String temp = target;

        while((pos = temp.indexOf(parseChr)) != -1) {
            try {
               str = temp.substring(0, pos);
               temp = temp.substring(pos+1);
            } 
            catch (IndexOutOfBoundsException e) {
               strList.add(str);     // The last one
               str = "";
               temp = "";
            }

            strList.add(str);
        } 
    
        // Text after the last separator becomes the final piece; a target with no separator comes
        // back as one element and an empty target as an empty array.
        if(temp.length() != 0)
            strList.add(temp);

        String[] result = new String[strList.size()];
        for (int i = 0; i < strList.size(); i++)
            result[i] = (String) strList.get(i);
        return result;   
    }
    
    //
    // For Event Message Header 
    //
    String handleMsgHeader(String typeStr, byte[] data, EventTime evtTime)
    {
        // Expands a template of the form text-with-%-specifiers followed by <name,name,...>. The
        // text before '<' is split on '%' and its first piece copied as is; the i-th name supplies
        // the value for piece i+1, which goes to PrintfFormat with its '%' restored. For "Disk %d
        // at %d<slot_id,temperature>" the pieces are "Disk ", "d at " and "d".
        String out = "", buf;
        int pos, posEnd, i = 0;
        String[] format;
        PrintfFormat fo;
        // The layer type picks which byte holds the code, slot and channel fields read below.
        int evtType = data[0] & 0xFF;

        buf = typeStr;
        if (buf.length() == 0)
            return "";

        // Not a valid format string  
        if ((buf.indexOf("<") == -1) || (buf.indexOf(">") == -1))
            return buf;
    
        // Only the first '<' and first '>' count; any text after '>' is not copied to the output.
        pos = buf.indexOf("<");
        String header = buf.substring(0, pos);
        posEnd = buf.indexOf(">");

        // When '>' comes before '<', as in "a>b<c>", the result is the text ahead of '<', here
        // "a>b", with nothing substituted.
        if(posEnd > pos) {
            String paramStr = buf.substring(pos+1, posEnd);
            String[] pParam = strtok(paramStr, ',');
            format = strtok(header, '%');
            fo = null;  
            // format[0] is the literal text before the first '%', which is empty when the template
            // starts with a specifier.
            out += format[0];     // The first one

            for (i = 0; i<pParam.length; i++) {
                // Each name consumes the next specifier piece, so names must not outnumber the '%'
                // signs in the header text.
                fo=new PrintfFormat("%"+format[i+1]);

                //
                // Layer 1.0 & 1.1 is the user defined format strings 
                //
                if (pParam[i].compareTo("code") == 0) {
                    // The code byte follows the layout EvtMsgCompose reads: offset 4 for type
                    // 0x01, 12 for 0x11, 8 for 0x12 and 0x21, 18 for 0x3F; other types leave buf
                    // as it was.
                    if (evtType == 0x01)
                        buf = fo.sprintf(data[4] & 0xFF);
                    else if (evtType == 0x11)
                        buf = fo.sprintf(data[12] & 0xFF);
                    else if (evtType == 0x12)
                        buf = fo.sprintf(data[8] & 0xFF);
                    else if (evtType == 0x21)
                        buf = fo.sprintf(data[8] & 0xFF);
                    else if (evtType == 0x3F) {
                        buf = fo.sprintf(data[18] & 0xFF);
                    }
                }
                else if (pParam[i].compareTo("_host_ip") == 0) 
                    buf = fo.sprintf(evtTime.ip);     // Host name or IP address
                else if (pParam[i].compareTo("_serial") == 0) 
                    buf = fo.sprintf(evtTime.serial);
                else if (pParam[i].compareTo("_severity") == 0) 
                    buf = fo.sprintf(evtTime.severity);
                else if (pParam[i].compareTo("_tm_year") == 0) 
                    buf = fo.sprintf(evtTime.year);
                else if (pParam[i].compareTo("_tm_month") == 0) 
                    buf = fo.sprintf(evtTime.month);
                else if (pParam[i].compareTo("_tm_day") == 0)
                    buf  = fo.sprintf(evtTime.day);
                else if (pParam[i].compareTo("_tm_hour") == 0) 
                    buf = fo.sprintf(evtTime.hour);
                else if (pParam[i].compareTo("_tm_minute") == 0) 
                    buf = fo.sprintf(evtTime.minute);
                else if (pParam[i].compareTo("_tm_second") == 0) 
                    buf = fo.sprintf(evtTime.second);
                else if (pParam[i].compareTo("node_id") == 0) 
                    buf = fo.sprintf(data[9] & 0xFF);
                else if (pParam[i].compareTo("lun") == 0) 
                    buf = fo.sprintf(data[10] & 0xFF);
                // 
                // Layer 3.x is the user defined format strings
                //
                else if (pParam[i].compareTo("slot_id") == 0) {
                    // Device.getDiskSlotNum gets a byte pair: offsets 8 and 9 for type 0x11, 12
                    // and 13 for type 0x21.
                    if (evtType == 0x11) 
                            buf = fo.sprintf(device.getDiskSlotNum(data[8] & 0xFF, 
                                data[9] & 0xFF));
                    else if (evtType == 0x21) 
                            buf = fo.sprintf(device.getDiskSlotNum(data[12] & 0xFF, 
                                data[13] & 0xFF));
                }
                else if (pParam[i].compareTo("scsi_chl_no") == 0) {
                    // The logical channel at byte 4 of a type 0x12 event is mapped with the
                    // device-side flag; byte 12 of a type 0x21 event uses the host-side flag.
                    if (evtType == 0x12) 
                        buf = fo.sprintf(device.transferLogicalChannelToPhysical(data[4] & 0xFF, $DEVICE_SIDE_DRIVE));   
                    else if (evtType == 0x21) 
                        buf = fo.sprintf(device.transferLogicalChannelToPhysical(data[12] & 0xFF, $HOST_SIDE_DRIVE));
                }
                else if (pParam[i].compareTo("host_scsi_id") == 0) {
                    buf = fo.sprintf(data[5] & 0xFF);
                }
                else if (pParam[i].compareTo("target_lun") == 0) {
                    buf = fo.sprintf(data[7] & 0xFF);
                }
                else if (pParam[i].compareTo("logical_drv_id") == 0) {
                    // Four little-endian bytes from offset 4, the same read as lu_desc below.
                    buf = fo.sprintf(byte2Int(data, 4, 4));
                }
                else if (pParam[i].compareTo("logical_chl_no") == 0) {
                    buf = fo.sprintf(data[8] & 0xFF);
                }
                else if (pParam[i].compareTo("physical_chl_no") == 0) 
                    buf = fo.sprintf(device.transferLogicalChannelToPhysical(data[8] & 0xFF, $HOST_SIDE_DRIVE));      
                else if (pParam[i].compareTo("scsi_id") == 0) {
                    buf = fo.sprintf(data[13] & 0xFF);
                }
                else if (pParam[i].compareTo("scsi_lun") == 0) {
                    buf = fo.sprintf(data[14] & 0xFF);
                }
                else if (pParam[i].compareTo("lu_desc") == 0) {
                    buf = fo.sprintf(byte2Int(data, 4, 4));
                }
                else if (pParam[i].compareTo("device_desc") == 0) {
                    buf = fo.sprintf(byte2Int(data, 8, 4));
                }
                else if (pParam[i].compareTo("lu_class") == 0) {
                    // Two-byte fields at 12 and 14, the offsets EvtMsgCompose reads for layer 0x3F
                    // as z2z1 and subClass.
                    buf = fo.sprintf(byte2Int(data, 12, 2));
                }
                else if (pParam[i].compareTo("lu_subclass") == 0) {
                    buf = fo.sprintf(byte2Int(data, 14, 2));
                }
                else if (pParam[i].compareTo("fan_id") == 0) {
                    buf = fo.sprintf(data[9] & 0xFF);
                }
                else if (pParam[i].compareTo("sector_num") == 0) {
                    // byte2Long keeps four-byte sector numbers of 0x80000000 and above positive,
                    // and the value is handed over as decimal text.
                    long sectorNum = byte2Long(data, 16, 4);
                    // 0xFFFFFFFFL is the all-ones sector number, which byte2Long yields for
                    // four 0xFF bytes.
                    if (sectorNum != 0xFFFFFFFFL) {
                        buf = fo.sprintf(Long.toString(sectorNum));
                    }
                    else {
                        buf = fo.sprintf("Invalid");
                    }
                }
                else if (pParam[i].compareTo("temperature") == 0) {
                    int temperature = byte2Int(data, 12, 4);
                    // Integer division drops the remainder: raw 75 gives 37, raw -3 gives -1.
                    temperature = temperature / 2;
                    buf = fo.sprintf(temperature);
                }
                else if (pParam[i].compareTo("detect_source") == 0) {
                    // Byte 9 selects a fixed label; any value outside 0 to 2 prints Unknown.
                    int detectSource = data[9] & 0xFF;
                    if (detectSource == 0) {
                        buf = fo.sprintf("3.3v");
                    }
                    else if (detectSource == 1) {
                        buf = fo.sprintf("5v");
                    }
                    else if (detectSource == 2) {
                        buf = fo.sprintf("12v");
                    }
                    else {
                        buf = fo.sprintf("Unknown");
                    }
                }
                else if (pParam[i].compareTo("temp_sensor_source") == 0) {
                    // Byte 9 again, read as a sensor selector with labels for 0 to 2.
                    int sensor = data[9] & 0xFF;
                    if (sensor == 0)
                        buf = fo.sprintf("CPU");
                    else if (sensor == 1)
                        buf = fo.sprintf("Board1");
                    else if (sensor == 2)
                        buf = fo.sprintf("Board2");
                    else
                        buf = fo.sprintf("Unknown");
                }
                else if (pParam[i].compareTo("battery_detect_source") == 0) {
                    // Only 0 and 1 have labels here; anything else prints Unknown.
                    int sensor = data[9] & 0xFF;
                    if (sensor == 0)
                        buf = fo.sprintf("Primary Controller");
                    else if (sensor == 1)
                        buf = fo.sprintf("Secondary Controller");
                    else
                        buf = fo.sprintf("Unknown");
                }
                // Each name appends one formatted piece; a name that matches no branch, or whose
                // layer test fails, appends whatever buf last held.
                out += buf;
            }
        }
        else {
        	return header;
        }

        return out;   
    }

    String checkSubCode(int code, int subCode, int extCode, byte[] data, EventTime evtTime)
    {
        // Builds the detail suffix for a layer 0x21 event from its code, the three-bit subCode and
        // the two-bit extCode. Keys use lowercase hex without leading zeros.
        String buf = "", out = new String(""), str = "";
        int nFlag = 1;

        // S.M.A.R.T. code 0x01 is looked up as "21.1.<sub>" and returned without parentheses, even
        // when subCode is 0.
        if (code == 0x01) { /* 1.x.x S.M.A.R.T. error */
            buf += "21." + Integer.toHexString(code) + "." + Integer.toHexString(subCode);
            str = getFormatString(buf, data, evtTime);
            out += str;
            return out;
        }

        // FC code and faulty component code = 00
        if (subCode == 0) {
            return out;
        }

        // CCM error, format will be x.x.0
        if ((code == 0x42) || (code == 0x43) || (code == 0x44)) {
            // Codes 0x42 to 0x44 look up "21.<code>.<sub>", so code 0x42 with sub 3 gives
            // "21.42.3", and a non-empty result is wrapped in parentheses.
            buf += "21." + Integer.toHexString(code) + "." + Integer.toHexString(subCode);
            str = getFormatString(buf, data, evtTime);
            if (str.length() != 0)
                out += "(" + str + ")";
            return out;
        }

        if ((subCode == 0) && (extCode == 0)) {
            return out;
        }

        // Codes 0x81/0x82 and 0x87/0x88 add extCode text first and keep nFlag at 1, which tells
        // the next step its text needs no parentheses of its own.
        if ((code == 0x81) || (code == 0x82)) {
	    // extCode is reported as 103.x
            buf = "103." + Integer.toHexString(extCode);
            str = getFormatString(buf, data, evtTime);
            if (str.length() != 0)
                out += "(" + str + ")";
        }
        else if ((code == 0x87) || (code == 0x88)) {
	    // extCode is reported as 104.x
            buf = "104." + Integer.toHexString(extCode);
            str = getFormatString(buf, data, evtTime);
            if (str.length() != 0)
                out += "(" + str + ")";
        }
        else {
            // Zero marks that no extCode text was added, so the subCode text below wraps itself in
            // parentheses.
            nFlag = 0;
        }

        // The listed odd codes use table 100 and the even ones table 101. Code 0x81 with extCode 1
        // and subCode 2 gives "(<103.1>) <100.2>"; code 0x83 with subCode 2 gives "( <100.2>)",
        // the space coming before the looked-up text.
        if ((code == 0x81) || (code == 0x83) || (code == 0x85) || (code == 0x87) ||
            (code == 0x89) || (code == 0x8B) || (code == 0xA1)) {
            if (nFlag == 0) out += "(";
            buf = "100." + Integer.toHexString(subCode);
            out += " " + getFormatString(buf, data, evtTime);
            if (nFlag == 0) out += ")";
        }
        else if ((code == 0x82) || (code == 0x84) || (code == 0x86) || (code == 0x88) ||
            (code == 0x8A) || (code == 0x8C) || (code == 0xA2)) {
            if (nFlag == 0) out += "(";
            buf = "101." + Integer.toHexString(subCode);
            out += " " + getFormatString(buf, data, evtTime);
            if (nFlag == 0) out += ")";
        }
        return out;
    }

    String getFormatString(String typeStr, byte[] data, EventTime evtTime)
    {
        // A missing or empty entry gives "", an entry without '%' is returned verbatim, and only
        // entries containing '%' go through handleMsgHeader.
        String str = getProperty(typeStr, "");
	    if (str.length() == 0)
            return "";
        if (str.indexOf("%") == -1)
            return str;
        return handleMsgHeader(str, data, evtTime);
    }

    public String EvtMsgCompose(byte[] data, int offset, EventTime evtTime)
    {
        // Works on a copy of the record from offset, so every index below is relative to offset;
        // offset must not exceed data.length.
        byte [] pt = new byte[data.length - offset];
        System.arraycopy(data, offset, pt, 0, pt.length);

        String buf = "";
        String pbBuf = new String("");

        // Byte 0 names the layer; each branch reads its code from its own position and builds keys
        // in lowercase hex, so code 0x11 becomes "11".
        int type = pt[0] & 0xFF;

        // The "0.0" template heads the message for every layer.
        pbBuf += getFormatString("0.0", pt, evtTime);
        if (type == 0x01) { // Layer 1 
            int code = pt[4] & 0xFF;

            // analyze enclosure after every get page status event
            // 1.17 and 1.129
            if (device != null && (code == 0x11 || code == 0x81)) {
                // A failed peripheral refresh is printed and the message is still built.
                try {
                    device.initPeripheralDevice();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            int subCode = pt[8] & 0xFF;

            // Keys are joined in order "1.0", "1.0.<code>", "1.<code>", each adding nothing when
            // absent from the table.
            pbBuf += getFormatString("1.0", pt, evtTime);
            buf = "1.0." + Integer.toHexString(code);   // 1.0.P 
            pbBuf += getFormatString(buf, pt, evtTime);
            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);     
            pbBuf += getFormatString(buf, pt, evtTime);  /* 1.P*/
            // The detail text for code and subCode goes in parentheses. Codes 0x04 and 0x12 add a
            // labelled lookup keyed on byte 9 or byte 12, so code 0x04 with byte 9 = 0x0A uses
            // "1.4.-1.a". Because the label is added even when that lookup is empty, those two
            // codes always get parentheses.
            buf = "1." + Integer.toHexString(code) + "." + Integer.toHexString(subCode); 
            String temp = getFormatString(buf, pt, evtTime);
            if (code == 0x04) {
                buf = "1.4.-1." + Integer.toHexString(pt[9] & 0xFF);
                temp += " type=" + getFormatString(buf, pt, evtTime);
            }
            else if (code == 0x12) {
                buf = "1.12.-1." + Integer.toHexString(pt[12] & 0xFF);
                temp += " cause=" + getFormatString(buf, pt, evtTime);          
            }
            if (temp.length() != 0) {
                pbBuf += "(" + temp + ")";
            }
        }
        else if ((type == 0x11)) { // Layer 11
            // Byte 12 is the code and byte 8 the logical drive channel; getChannelObject must
            // return a channel, since its type is read without a null test.
            int code = pt[12] & 0xFF;
            // get logical drv id
            int logicalID = pt[8] & 0xFF; 
            Channel chl = device.getChannelObject(logicalID, Channel.DRIVE);
            // if drive type is PATA, SATA or SAS
            if (((chl.getChannelType() & 0x3f) == Channel.PATA) || 
                ((chl.getChannelType() & 0x3f) == Channel.SATA) || 
                ((chl.getChannelType() & 0x3f) == Channel.SAS)) {
                pbBuf += getFormatString("11.x", pt, evtTime);  // 11.x
            } else {
                pbBuf += getFormatString("11.0", pt, evtTime);  // "11.0"
            }
            buf = "11.0." + Integer.toHexString(code);   // 11.0.P 
            pbBuf += getFormatString(buf, pt, evtTime);
            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);     
            pbBuf += getFormatString(buf, pt, evtTime);  // 11.P
        }
        else if (type == 0x12) { // Layer 12
            int code = pt[8] & 0xFF;

            pbBuf += getFormatString("12.0", pt, evtTime);
            buf = "12.0." + Integer.toHexString(code);  
            pbBuf += getFormatString(buf, pt, evtTime);
            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);     
            pbBuf += getFormatString(buf, pt, evtTime);
        }
        else if (type == 0x21) { // Layer 21
            // Bit 7 of byte 3 chooses the "21.x" template over "21.0".
            int nLV = pt[3] & 0x80;
            int code = pt[8] & 0xFF;
            // Byte 9 packs subCode in bits 0-2 and extCode in bits 6-7, leaving bits 3-5 unread:
            // byte 0xC5 gives subCode 5 and extCode 3.
            int subCode = pt[9] & 0x07;
            // The byte is masked to unsigned before the shift, so the top two bits give 0 to 3.
            int extCode = (pt[9] & 0xFF) >> 6;

            if (nLV != 0) {
                pbBuf += getFormatString("21.x", pt, evtTime); // "21.x"
            } else {
                pbBuf += getFormatString("21.0", pt, evtTime); // "21.0"
            }
            
            if (code == 0x01) { // Error is disk I/O
                // For disk I/O errors the drive channel in byte 12 picks the ATA-style key or the
                // SCSI key; other codes use "21.0.<code>".
                int logicalID = pt[12] & 0xFF;
                Channel chl = device.getChannelObject(logicalID, Channel.DRIVE);
                if (((chl.getChannelType() & 0x3f) == Channel.PATA) || 
                    ((chl.getChannelType() & 0x3f) == Channel.SATA) ||
                    ((chl.getChannelType() & 0x3f) == Channel.SAS)) {
                    buf = "21.x.1"; // 21.x.1 -- ATA
                } else {
                    buf = "21.0.1"; // 21.0.1 -- SCSI
                }
            } else {
                buf = "21.0." + Integer.toHexString(code);  
            }
            
            pbBuf += getFormatString(buf, pt, evtTime);
            buf = Integer.toHexString(type) + "." + Integer.toHexString(code);     
            pbBuf += getFormatString(buf, pt, evtTime);

            // The checkSubCode text comes last for this layer.
            pbBuf += checkSubCode(code, subCode, extCode, pt, evtTime);
        }
        else if (type == 0x3f) { // Layer 3F 
            int z2z1 = byte2Int(pt, 12, 2);
            // Subclass and device type are two-byte little-endian values at 14 and 16; the code is
            // the single byte at 18.
            int subClass = byte2Int(pt, 14, 2);
            int deviceType = byte2Int(pt, 16, 2);
            int code = pt[18] & 0xFF;

            pbBuf += getFormatString("3f.0", pt, evtTime);

            // Code 0x3f gets a literal tag ahead of its template text.
            if (code == 0x3f) {
                pbBuf += "[Critical]";
            }
                            
            buf = "3f.0." + Integer.toHexString(code);   // 3f.0.P 
            pbBuf += getFormatString(buf, pt, evtTime);
            buf = "3f." + Integer.toHexString(subClass);     
            // The separators " ", " " and ": " are added even when a lookup returns "", so an
            // absent key still leaves its separator.
            pbBuf += " " + getFormatString(buf, pt, evtTime);  /* 3f.S*/
            buf = "3f.-1." + Integer.toHexString(deviceType);     
            pbBuf += " " + getFormatString(buf, pt, evtTime);  /* 3f.-1.D*/
            buf = "3f.-1." + Integer.toHexString(deviceType) + "." + Integer.toHexString(code);     
            pbBuf += ": " + getFormatString(buf, pt, evtTime);  // 3f.-1.D.P 

            // Bit 0 of byte 28 enables state text. With bit 1 also set a fixed sentence is added;
            // otherwise the two-byte bitmap at 34 joins the key, so device type 2 and bitmap 0x10
            // give "3f.-1.2.-1.10".
            if ((pt[28] & 0x01) == 1) { 
                if ((pt[28] & 0x02) == 2) {
                    pbBuf += " Original device-dependent State Bitmap";   
                }
                else {
                    int deviceStateBitmap = byte2Int(pt, 34, 2);
                    buf = "3f.-1." + Integer.toHexString(deviceType) + "." + "-1." +
                        Integer.toHexString(deviceStateBitmap);     
                    pbBuf += " " + getFormatString(buf, pt, evtTime);
                }
            }
        }
        else if (type == 0x7F) { // Layer 7F
            // Bytes 6-7 hold an offset rather than the code; when the offset points outside the
            // record the code becomes -1, which matches no test below.
            int code = Tool.getInt(pt, 6, 2); 

            // the code byte lies 4 bytes after the offset read above
            code = (code >= 0 && code + 4 < pt.length) ? (int)pt[code+4] & 0xFF : -1;  

            // analyze enclosure after every get page status event
            // 0x7F.129 
            if (device != null && (code == 0x11 || code == 0x81)) {
                try {
                    device.initPeripheralDevice();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            // Bytes 8-9 give the text length and bytes 10-11 its offset within the record copy.
            int len = Tool.getInt(pt, 8, 2);
            int off = Tool.getInt(pt, 10, 2);

            // message text is carried in the event itself, clipped to the buffer end
            if (off >= 0 && len >= 0 && off <= pt.length) {
                // The length is clipped to the bytes left: in a 100-byte record, offset 90 with
                // length 20 takes 10 bytes. Bytes are decoded with the platform default charset,
                // and trim drops leading and trailing spaces and control characters, NUL padding
                // included.
                pbBuf +=  new String(Tool.getByte(pt, off, (len+off) > pt.length ? pt.length-off : len)).trim();     
            }
        }

        // An empty message gets no slot suffix, so events with no matching templates come back as
        // "".
        if (pbBuf.equals("")) {
            return pbBuf; 
        }
    
    
        // 
        // Add the raid role for Redundant RAID
        //
        if (device != null && (device.getRedundantCfg() & 0x07) != 0x07
            && (device.getRedundantCfg() & 0x07) != 0) {
            // 348 FW support slot base resource assignment 
            if (device.support348FW && device.getPage110()!= null && 
                device.getPage110().isSupportSlotBasesResourceAssignment() && 
                !device.getPage52().isAssignByCtlrRole()){                           
                // The else after this block pairs with this if, not with the firmware test above.
                // With bit 6 of byte 3 clear and both device flags false, the letter depends on
                // the controller's own slot: slot 0 with bit 7 set gives " (reported by slot B)",
                // and with bit 7 clear gives " (slot A)".
                if (!device.assignByControllerSlot && (pt[3] & 0x40) <=0 &&
                    !device.registeredOnPriAgent) 
                {
                    // if event is generated by this raid controller
                    if ((pt[3] & 0x80) > 0) {
                        pbBuf += " (reported by slot ";
                        // if this raid controller is controller slot B, 
                        // show CtrlSlot A for reported event
                        if (device.getControllerSlot() == 0) {
                            pbBuf += "B)";
                        }
                        else{                     
                            pbBuf += "A)";
                        }
                    } 
                    // if event is generated by the other raid controller 
                    else {
                        pbBuf += " (slot ";
                        if (device.getControllerSlot() == 0) {
                            pbBuf += "A)";
                        }
                        else {                    
                            pbBuf += "B)";
                        }
                    }
                } 
            else{
                // if event is generated by this raid controller
                if ((pt[3] & 0x80) > 0) {
                    // Here the letter follows bit 7 of byte 3 alone, without consulting
                    // getControllerSlot.
                    pbBuf += " (reported by slot B)";
                }
                else {                    
                    pbBuf += " (reported by slot A)";
                }
            }
        }
        else {
            // if event is generated by this raid controller
            if ((pt[3] & 0x80) > 0) {
                // Outside slot-based assignment, bit 7 set reads as Secondary and clear as
                // Primary; slot 0 gives B for Secondary and A for Primary, and any other slot the
                // reverse.
                pbBuf += " (Secondary in slot ";
                // if this raid controller is controller slot B, 
                // show CtrlSlot A for reported event
                if (device.getControllerSlot() == 0) {
                    pbBuf += "B)";
                }
                else{                     
                    pbBuf += "A)";
                }
            } 

            // if event is generated by the other raid controller 
            else {
                pbBuf += " (Primary in slot ";
                if (device.getControllerSlot() == 0) {
                    pbBuf += "A)";
                }
                else {                    
                    pbBuf += "B)";
                }
            }
        }
    
    }
        return pbBuf;
    }

    public String[] NewEvtMsgParam_Info(byte[] data, int offset)
    {
        // Bytes 12-13 give the length and 14-15 the offset of a parameter block in the record
        // copy; offset 0, a block shorter than 8 bytes or a block outside the record yields null.
        byte [] pt = new byte[data.length - offset];
        System.arraycopy(data, offset, pt, 0, pt.length);

        byte [] tempbuf;
        byte [] paramDatabuf;
        
        String dataDescbuf = new String("");
        String [] dataDescBufarray;
        String [] paramNameArray=null;
        
        
        int len = Tool.getInt(pt, 12, 2);
        int off = Tool.getInt(pt, 14, 2);

        if(off != 0 && len >= 8 && inRange(pt, off, len))
        {
            tempbuf = new byte[len];
            System.arraycopy(pt, off, tempbuf, 0, tempbuf.length);
            
            // The block's four two-byte fields give length and offset of the parameter data and of
            // the descriptor text; both offsets count from the start of the record copy, not from
            // the block.
            int EPDL = Tool.getInt(tempbuf, 0, 2) ;
            int EPDO = Tool.getInt(tempbuf, 2, 2) ;
            int EDDL = Tool.getInt(tempbuf, 4, 2) ;
            int EDDO = Tool.getInt(tempbuf, 6, 2) ;

            // Either region falling outside the record returns null instead of throwing.
            if (!inRange(pt, EPDO, EPDL) || !inRange(pt, EDDO, EDDL))
                return paramNameArray;
    
            paramDatabuf = new byte[EPDL];
            System.arraycopy(pt, EPDO, paramDatabuf, 0, paramDatabuf.length);
    
            // Descriptor text is decoded with the platform default charset, split on ';' into
            // entries, and each entry split on ':' into a name and a value.
            dataDescbuf = new String(Tool.getByte(pt,EDDO,EDDL));
            dataDescBufarray = dataDescbuf.split(";");
            // The result alternates name and value: "id:5;mode" gives id, 5, mode, "". split drops
            // trailing empty strings, so a final ';' adds no entry and "a:" gives the value "".
            paramNameArray = new String[2*dataDescBufarray.length];
            
            int paramDataArrayOffset=0;
            // When the first entry is empty, as for empty text or text starting with ';', the
            // array comes back with every slot null.
            if (!dataDescBufarray[0].equals("")){
                for(int i=0; i< dataDescBufarray.length ;i++)
                {
                    String[] nameValue = dataDescBufarray[i].split(":");
                    paramNameArray[paramDataArrayOffset] = nameValue.length > 0 ? nameValue[0] : "";
                    paramNameArray[paramDataArrayOffset+1] = nameValue.length > 1 ? nameValue[1] : "";
                    paramDataArrayOffset +=2;
                }
                return paramNameArray;
            }
            else{
                return paramNameArray;
            }
        }
        return paramNameArray;
    }

    public byte[] NewEvtMsgParam_Data(byte[] data, int offset)
    {
        // Reads the same block header as NewEvtMsgParam_Info but needs only its first four bytes.
        // It returns a copy of the parameter data, or null when the block or data region lies
        // outside the record; a data length of 0 gives an empty array.
        byte [] pt = new byte[data.length - offset];
        System.arraycopy(data, offset, pt, 0, pt.length);

        byte [] tempbuf;
        byte [] paramDataArray = null;
        
        
        int len = Tool.getInt(pt, 12, 2);
        int off = Tool.getInt(pt, 14, 2);

        if(off != 0 && len >= 4 && inRange(pt, off, len))
        {
            tempbuf = new byte[len];
            System.arraycopy(pt, off, tempbuf, 0, tempbuf.length);
            
            int EPDL = Tool.getInt(tempbuf, 0, 2) ;
            int EPDO = Tool.getInt(tempbuf, 2, 2) ;

            if (!inRange(pt, EPDO, EPDL))
                return paramDataArray;

            paramDataArray = new byte[EPDL];
            System.arraycopy(pt, EPDO, paramDataArray, 0, paramDataArray.length);
    
            return paramDataArray;
            
        }
        return paramDataArray;
    }

    public EventTime ClientEvtData(byte[] data, int offset)
    {
        // Decodes client fields only when byte 16 equals 0x6F; for any other value only support is
        // set, to 0, and the other fields stay as the new EventTime was created.
        byte [] pt = new byte[data.length - offset];
        System.arraycopy(data, offset, pt, 0, pt.length);


        EventTime evtTime_Client = new EventTime();
        evtTime_Client.support = 0;
        
        int type = pt[16] & 0xFF;
        
        if (type == 0x6F)
        {
            evtTime_Client.support = 1;
            // Bytes 20-23 are one byte each and 24 and 28 are four bytes each. Year is two bytes
            // at 32, and month through second are one byte each at 34-38.
            evtTime_Client.proMaj = Tool.getInt(pt, 20, 1);
            evtTime_Client.proMin = Tool.getInt(pt, 21, 1);
            evtTime_Client.identify = Tool.getInt(pt, 22, 1);
            evtTime_Client.topology = Tool.getInt(pt, 23, 1);
            
            evtTime_Client.version = Tool.getInt(pt, 24, 4);
            evtTime_Client.userType = Tool.getInt(pt, 28, 4);
            
            evtTime_Client.year = Tool.getInt(pt, 32, 2);
            evtTime_Client.month = Tool.getInt(pt, 34, 1);
            evtTime_Client.day = Tool.getInt(pt, 35, 1);
            evtTime_Client.hour = Tool.getInt(pt, 36, 1);
            evtTime_Client.minute = Tool.getInt(pt, 37, 1);
            evtTime_Client.second = Tool.getInt(pt, 38, 1);
        }
        return evtTime_Client;
    }

    public String NewEvtMsgParam_CltSlot(byte[] data, int offset)
    {
        // Produces only the slot suffix that EvtMsgCompose appends, from the same byte 3 bits and
        // device settings, so the two must change together; without a device or multi-controller
        // configuration it returns "".
        byte [] pt = new byte[data.length - offset];
        System.arraycopy(data, offset, pt, 0, pt.length);

        String pbBuf = "";

        // Low three bits of the redundancy setting equal to 0 or 7 skip the suffix entirely.
        if (device != null && (device.getRedundantCfg() & 0x07) != 0x07
            && (device.getRedundantCfg() & 0x07) != 0) {
            // 348 FW support slot base resource assignment 
            if (device.support348FW && device.getPage110()!= null && 
                device.getPage110().isSupportSlotBasesResourceAssignment() && 
                !device.getPage52().isAssignByCtlrRole()){                           
                // As in EvtMsgCompose, the later else pairs with this test, not with the firmware
                // test above.
                if (!device.assignByControllerSlot && (pt[3] & 0x40) <=0 &&
                    !device.registeredOnPriAgent) 
                {
                    // if event is generated by this raid controller
                    if ((pt[3] & 0x80) > 0) {
                        pbBuf += " (reported by slot ";
                        // if this raid controller is controller slot B, 
                        // show CtrlSlot A for reported event
                        if (device.getControllerSlot() == 0) {
                            pbBuf += "B)";
                        }
                        else{                     
                            pbBuf += "A)";
                        }
                    } 
                    // if event is generated by the other raid controller 
                    else {
                        pbBuf += " (slot ";
                        if (device.getControllerSlot() == 0) {
                            pbBuf += "A)";
                        }
                        else {                    
                            pbBuf += "B)";
                        }
                    }
                } 
            else{
                // if event is generated by this raid controller
                if ((pt[3] & 0x80) > 0) {
                    pbBuf += " (reported by slot B)";
                }
                else {                    
                    pbBuf += " (reported by slot A)";
                }
            }
        }
        else {
            // if event is generated by this raid controller
            if ((pt[3] & 0x80) > 0) {
                pbBuf += " (Secondary in slot ";
                // if this raid controller is controller slot B, 
                // show CtrlSlot A for reported event
                if (device.getControllerSlot() == 0) {
                    pbBuf += "B)";
                }
                else{                     
                    pbBuf += "A)";
                }
            } 
            // if event is generated by the other raid controller 
            else {
                pbBuf += " (Primary in slot ";
                if (device.getControllerSlot() == 0) {
                    pbBuf += "A)";
                }
                else {                    
                    pbBuf += "B)";
                }
            }
        }
        
    }
        return pbBuf;
    }

    // For the 'deviceSide' of in transferLogicalChannelToPhysical.
    final int $DEVICE_SIDE_DRIVE = 1;
    /**
     * Passed as the host-side choice for scsi_chl_no on type 0x21 and for physical_chl_no; the
     * device-side value 1 is used only for scsi_chl_no on type 0x12.
     */
    final int $HOST_SIDE_DRIVE = 0;

}
