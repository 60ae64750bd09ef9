/*
 * Turns a UPS element of a SAFTE device into usable fields: the UPS AC IP address, SNMP version
 * and community string limits, the community strings themselves, and the manufacturer and model
 * text. The constructor copies the source device's data and runs parseFields. That method reads
 * fixed positions of DDCIO, then follows the offsets found there, each added to 8, into rawData.
 * isWithinRawData checks every read from rawData that is taken from such an offset. The status
 * bits then choose the text shown for the UPS and its battery value.
 */
package jalterix.SAFTE;

import java.net.UnknownHostException;

import tool.Tool;

public class UPS extends SAFTEDevice {

	public int MaxNumberIP = 0;
	public int CurrNumberIP = 0;
	public int IPListEntry_major = 0;
	public int IPListEntry_minor = 0;
	public int BatteryLevelPercentage = -1;
	public int IPLO = -1;
	
	public int supportedSNMPVersionBitmap = 0;
	public int bitmapOfSNMPVersionsSupport = 0; 
	public int maxAccumulatedLength = 0;
	public int maxIndividualCommunityStringLength = 0;
	public int maxCommunityStringCount = 0;
	public int CLSO = -1; //community string list offset
	public String[] CommunityStringList;
	
	public int MANSO = -1; //Manufacturer string offset;
	public int MANSL = 0; //Manufacturer length
	public String ManufacturerString;
	public int MODSO = -1; //Model string offset
	public int MODSL = 0; //Model String length
	public String ModelString;
	public String UPSAC_IP = "";
	
	public UPS(SAFTEDevice source)
	{
		super(source.device, source.rawData, source.descriptor, source.safteUnit);
		this.parseFields();
        this.dataFormatRevMaj = 0;
        this.dataFormatRevMin = 1;
	}
	
	@Override
	public void parseFields() {
		super.parseFields();
		IPListEntry_major = Tool.getInt(DDCIO, 4, 1);
		IPListEntry_minor = Tool.getInt(DDCIO, 5, 1);
		MaxNumberIP = Tool.getInt(DDCIO, 8, 1);
		CurrNumberIP = Tool.getInt(DDCIO, 9, 1);
		IPLO = Tool.getInt(DDCIO, 10, 2);
		
		supportedSNMPVersionBitmap = Tool.getInt(DDCIO, 12, 2);
		bitmapOfSNMPVersionsSupport =Tool.getInt(DDCIO, 14, 2);
		maxAccumulatedLength = Tool.getInt(DDCIO, 16, 2);
		maxIndividualCommunityStringLength = Tool.getInt(DDCIO, 18, 1);
		maxCommunityStringCount = Tool.getInt(DDCIO, 19, 1);
		CLSO = Tool.getInt(DDCIO, 20, 2);
		
		MANSO = Tool.getInt(DDCIO, 22, 2);
		MODSO = Tool.getInt(DDCIO, 24, 2);
		
		byte []ipdata = new byte[16];
		// Only the first 16 bytes of the IP list are copied: CurrNumberIP 2 gives 32, cut to 16,
		// and CurrNumberIP 0 copies nothing, so ipdata stays zero-filled.
		int ipLength = Math.min(CurrNumberIP * 16, ipdata.length);
		if (isWithinRawData(8 + IPLO, ipLength))
			System.arraycopy(rawData, 8 + IPLO, ipdata, 0, ipLength);

		// Entry major revision 0 reads ipdata as an IPv4 address at offset 0; any other revision
		// uses the v6-compatible form, and on UnknownHostException UPSAC_IP keeps its previous
		// value ("" on the first parse).
		if( IPListEntry_major == 0 )
			UPSAC_IP = Tool.getIPString( ipdata, 0 );
		else {
			try {
				UPSAC_IP = Tool.getIPStringV6Compatible(ipdata);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		
		// Community strings are packed back to back from 8 + CLSO, each a 2-byte length followed
		// by that many bytes.
		int currentCSOffset = 8 + CLSO;
		CommunityStringList = new String[this.maxCommunityStringCount];
		for(int i=0; i<this.maxCommunityStringCount ; i++) {
			// An unreadable length becomes -1, which the next range check rejects because the
			// length is negative.
			int CSL = isWithinRawData(currentCSOffset, 2) ? Tool.getInt(rawData, currentCSOffset, 2) : -1;
			// On a bad entry the offset is not advanced, so each later entry re-reads the same
			// position, fails the same way, and is also set to "".
			if (!isWithinRawData(currentCSOffset + 2, CSL)) {
				CommunityStringList[i] = "";
				continue;
			}
			byte []CSData = new byte[CSL];
			System.arraycopy(rawData, currentCSOffset + 2, CSData, 0, CSL);
			CommunityStringList[i] = new String(CSData);
			// An entry of length 6 at offset 100 moves the next read to 108.
			currentCSOffset += 2 + CSL;
		}
		
		// The manufacturer text is a 2-byte length at 8 + MANSO followed by the bytes; an
		// unreadable length or text running past rawData gives MANSL 0 and an empty string.
		MANSL = isWithinRawData(8 + MANSO, 2) ? Tool.getInt(rawData, 8 + MANSO, 2) : 0;
		if (!isWithinRawData(8 + MANSO + 2, MANSL))
			MANSL = 0;
		byte []MANSData = new byte[MANSL];
		if (MANSL > 0)
			System.arraycopy(rawData, 8 + MANSO + 2, MANSData, 0, MANSL);
		ManufacturerString = new String(MANSData);
		
		// The model text is read the same way from 8 + MODSO.
		MODSL = isWithinRawData(8 + MODSO, 2) ? Tool.getInt(rawData, 8 + MODSO, 2) : 0;
		if (!isWithinRawData(8 + MODSO + 2, MODSL))
			MODSL = 0;
		byte []MODSData = new byte[MODSL];
		if (MODSL > 0)
			System.arraycopy(rawData, 8 + MODSO + 2, MODSData, 0, MODSL);
		ModelString = new String(MODSData);
	}

	private boolean isWithinRawData(int offset, int length) {
		// The check is written as offset <= length of rawData minus length, so offset + length is
		// never summed; with 40 bytes, offset 38 and length 2 pass, while length 3 fails.
		return rawData != null && offset >= 0 && length >= 0 && offset <= rawData.length - length;
	}

	@Override
	public String getDeviceValueString() {
		String rc = "--";
		// An off or absent UPS shows "--"; otherwise byte 1 of statusByte is shown as a percentage
		// only when it is 0 to 100, so 85 gives "85%".
		if((this.status & 0x40) == 0x40) //ups is off
			return rc;
		else if((this.status & 0x80) == 0x80){ //ups is absent
			return rc;
		}
		
		if(Tool.getInt(statusByte, 1, 1) < 0 || Tool.getInt(statusByte, 1, 1) > 100)
		{
			//do not set
		} else {
			rc = Tool.getInt(statusByte, 1, 1) + "%";
		}
		
		return rc;
	}
	
	@Override
	public String getStatusString() {
		String rc;
		// Checks go in order: off, absent, then bit 0x02 for missing AC power; the first match
		// wins.
		if((this.status & 0x40) == 0x40) //ups is off
			rc = "UPS is OFF";
		else if((this.status & 0x80) == 0x80) //ups is absent
			rc = "UPS is not Present";
		else if((this.status & 0x02) == 0x02) //ac power is not present
			rc = "AC Power is not Present";
		else
			rc = "AC Power present";
		return rc;
	}

	public String getUPSACIPstring()
	{
	    if (UPSAC_IP.equals("0.0.0.0")) 
	    	UPSAC_IP = "";
		return UPSAC_IP;
	}
	
    public String[] getCommunityStringList()
    {
        return CommunityStringList; 
    }

    public int getSNMPVersionsSupport() 
    {
        return bitmapOfSNMPVersionsSupport; 
    }
    
    public String getManufacturerString()
    {
        return ManufacturerString; 
    }
    
    public String getModelString()
    {
        return ModelString; 
    }
    
    public int getMaxCommunityStringCount()
    {
        return maxCommunityStringCount; 
    }
}
