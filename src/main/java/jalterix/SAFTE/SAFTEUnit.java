/*
 * Decodes one enclosure-management unit from a raw descriptor buffer and answers queries about it
 * against the owning Device. The constructor hands the buffer to Target, and parseFields then
 * reads a fixed header whose two-byte words at offsets 42 to 52 point to blocks holding the type
 * record, vendor, logical-unit ID, hardware and software revisions and serial number. Most queries
 * use this unit as a key into device.SAFTEDevices, whose value is the list of child SAFTEDevice
 * entries, and resolve the children of typeCode 17 as Slot objects into Disk or LogicalDrive
 * objects. The LED methods scan every unit in that map to choose the one whose LED gets written.
 */
package jalterix.SAFTE;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.data.Channel;
import jalterix.data.Disk;
import jalterix.data.LogicalDrive;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import tool.Tool;

public class SAFTEUnit extends Target {

	/**
	 * Selects which fields of the type record parseFields fills and which label toString returns:
	 * codes 1, 3 and 4 carry channel, device and enclosure data, and code 2 carries
	 * controllerState.
	 */
	public int typeCode;//unsigned short
	public String vendor;
	public String logicalUnitIDString;
	public String HWSettingModelString;
	public String logicalUnitIDStringType = "";
	public String HWRev;
	public String SWRev;
	public String SN;
	public int capabilities;	//unsigned short
	public int attributes;		//unsigned short
	/**
	 * Both indexes stay 0 unless set from outside this class, and 0 is what isRAID and the LED
	 * methods treat as the primary unit.
	 */
	public int I2CIndex = 0;
	public int SESIndex = 0;
	public int channelNum;
	public int deviceID;
	/**
	 * Stays -1 when the type record holds 0xFF in the enclosure byte or the type code is not 1, 3
	 * or 4.
	 */
	public int enclosureID = -1;
	/**
	 * Stays -1 unless the type code is 1, 3 or 4; getJBODPresentState reports a state only when it
	 * is 1.
	 */
	public int minor = -1;
	public int JBODPresentState = -1;
	public boolean isEnclosure = false;
	public boolean isJBOD = false;

	/**
	 * Bit 1 marks the controller as redundant in toString.
	 */
	public int controllerState;	//bit field, unsigned char

	private boolean isJbod;

	private Vector dataVec = new Vector();

	/**
	 * parseFields reads rawData, so it must run after the super constructor has stored the buffer.
	 */
	public SAFTEUnit(Device device, byte[] data, int descriptor) {
		super(device, data, descriptor);
		parseFields();
	}

	public void parseFields() {
		capabilities = Tool.getInt(rawData, 24, 2);
		attributes = Tool.getInt(rawData, 26, 2);
		// each block: 8-byte header, 2-byte length, then the data
		int offset = Tool.getInt(rawData, 42, 2);
		// The type record's data starts at offset+10, so the type code is its bytes 2-3; for
		// example a pointer value of 100 at byte 42 reads the length from bytes 108-109 and the
		// type code from 112-113.
		int len = Tool.getInt(rawData, offset+8, 2);
		typeCode = Tool.getInt(rawData, offset+2+8+2, 2);
		if (typeCode == 0x05)
			Tool.getInt(rawData, offset+2+8+6, 2);
		if (typeCode == 1 || typeCode == 4 || typeCode == 3) {
			minor = Tool.getInt(rawData, offset+2+8+1, 1);
			// Type 3 stores channel and device ID as single bytes, the other types as two-byte
			// values, at data bytes 4 and 6.
			channelNum = Tool.getInt(rawData, offset+2+8+4, typeCode==3?1:2);
			deviceID = Tool.getInt(rawData, offset+2+8+6, typeCode==3?1:2);
			// Only the low nibble is kept, so a byte of 0x23 gives enclosureID 3.
			if (Tool.getInt(rawData, offset+2+8+8, 1) != 0xFF)
				enclosureID = Tool.getInt(rawData, offset+2+8+8, 1) & 0x0F;
			JBODPresentState = Tool.getInt(rawData, offset+2+8+9, 1);
		}
		else if (typeCode == 2){
			controllerState = Tool.getInt(rawData, offset+2+8+4, 1);
		}

		offset = Tool.getInt(rawData, 44, 2);
		len = Tool.getInt(rawData, offset+8, 2);
		// Each string block is decoded from its data bytes with the platform default charset,
		// using the length word read just before it.
		vendor = new String(rawData, offset+2+8, len);

		offset = Tool.getInt(rawData, 46, 2);
		len = Tool.getInt(rawData, offset+8, 2);
		String tmpLogiUnitIDStr = new String(rawData, offset+2+8, len);

		tmpLogiUnitIDStr = Tool.stripInvalidCharacters(tmpLogiUnitIDStr);

		// Splits on single spaces: "ABC JBOD 1234" gives logicalUnitIDString "1234" and
		// logicalUnitIDStringType "JBOD", while HWSettingModelString keeps the whole stripped
		// text.
		String[] tmpStrArray = tmpLogiUnitIDStr.split(" ");
		logicalUnitIDString = tmpStrArray[tmpStrArray.length - 1];
		HWSettingModelString = tmpLogiUnitIDStr;
		if (tmpStrArray.length >= 2)
			logicalUnitIDStringType =  tmpStrArray[tmpStrArray.length - 2];


		offset = Tool.getInt(rawData, 48, 2);
		len = Tool.getInt(rawData, offset+8, 2);
		HWRev = new String(rawData, offset+2+8, len);

		offset = Tool.getInt(rawData, 50, 2);
		len = Tool.getInt(rawData, offset+8, 2);
		SWRev = new String(rawData, offset+2+8, len);

		offset = Tool.getInt(rawData, 52, 2);
		len = Tool.getInt(rawData, offset+8, 2);
		// The serial number is rendered as hex text rather than decoded as characters; the LED
		// methods pass it to getJBODVectorByEncID.
		SN = Tool.getHexBytesStringInLittle(rawData, offset+2+8, len);
	}

	public void parseStatus(byte[] data) {
	}

	/**
	 * Codes outside 1 to 5 all map to VENDOR_DEVICE; for example type 2 with controllerState 0x02
	 * yields CONTROLLER_PERIPHERAL_DEVICE(Redundant).
	 */
	public String toString() {
		String rc = null;
		switch(typeCode) {
			case 1:
				rc = "SAFTE_MANAGEMENT_DEVICE";
				break;
			case 2:
				rc = "CONTROLLER_PERIPHERAL_DEVICE";
				if ((controllerState >> 1 & 0x1) == 1) {
					rc += "(Redundant)";
				}
				break;
			case 3:
				rc = "CUSTOMABLE_I2C_PERIPHERAL_DEVICE";
				break;
			case 4:
				rc = "SES_MANAGEMENT_DEVICE";
				break;
			case 5:
				rc = "UPS_AC_DEVICE";
				break;
			default:
				rc = "VENDOR_DEVICE";
		}
		return rc;
	}

	/**
	 * True for the first I2C-type unit (type 3, I2CIndex 0), or, when the device reports no I2C
	 * units, for the first SES-type unit (type 4, non-empty logical-unit ID, SESIndex 0).
	 */
	public boolean isRAID(){
		if ((typeCode == 3 && I2CIndex == 0) ||
			(device.getI2CCount() == 0 && typeCode == 4
			&& this.logicalUnitIDString != null && this.logicalUnitIDString.length() > 0
			&& SESIndex == 0))
			return true;
		else
			return false;
	}

	/**
	 * Returns false whenever the isRAID condition holds; otherwise true for a type-4 unit with a
	 * non-empty logical-unit ID or a type-3 unit with I2CIndex above 0, the same filter setJBOD
	 * uses. For example type 3 with I2CIndex 2 is a JBOD, with I2CIndex 0 it is not.
	 */
	public boolean isJBOD(){
		if ((typeCode == 3 && I2CIndex == 0) ||
			( device.getI2CCount() == 0 && typeCode == 4
			&& this.logicalUnitIDString != null && this.logicalUnitIDString.length() > 0
			&& SESIndex == 0))
			return false;
		else
			if ((typeCode == 4 && logicalUnitIDString != null && logicalUnitIDString.length() > 0) ||
			(typeCode == 3 && I2CIndex > 0))
				return true;
			else return false;
	}

	/**
	 * True as soon as one disk under this unit has drive status below 63 and carries the ID of a
	 * logical drive that the data manager lists as object type 12.
	 */
	public boolean hasLd() {
		ArrayList<Disk> disks = device.getDrivesBySafteUnit(this);
		ArrayList<LogicalDrive> lds = (ArrayList<LogicalDrive>)device.dataManager.getEIObjects(12);
		ArrayList<Integer> ldIds = new ArrayList<Integer>();
		for (int i = 0; i < lds.size(); i++) {
			LogicalDrive ld = lds.get(i);
			ldIds.add(ld.getLogicalDriveID());
		}
		for (int d = 0; d < disks.size(); d++) {
			Disk disk = disks.get(d);
			if (disk.getDriveStatus() < 63 && ldIds.contains(disk.getLogicalDriveID()))
				return true;
		}
		return false;
	}

	/**
	 * Takes the channel type of each disk with status below 63, counting SAS-mixed SATA2 disks as
	 * SATA; returns -1 when two such disks differ or none qualifies, otherwise the shared type.
	 */
	public int getDiskType() {
		ArrayList disks = device.getDrivesBySafteUnit(this);
		int ret = -1;
		int type = -1;
		for(int i=0;i<disks.size();i++){
			Disk disk = (Disk)disks.get(i);
			if (disk.getDriveStatus() < 63){
				if(disk.isSASMixedSATA2()){
					ret = Channel.SATA;
				}
				else{
					ret = disk.getChannelType();
				}
				if (type == -1)
					type = ret;
				else if (type != ret)
					return -1;
			}
		}
		return ret;
	}

	/**
	 * Resolves each child of typeCode 17 to the Disk in that slot and skips slots that resolve to
	 * null.
	 */
	public ArrayList<Disk> getDrives(){
		Device device = this.device;
		ArrayList<Disk> disks = new ArrayList<Disk>();
		HashMap vals = new HashMap(device.SAFTEDevices);//use shallow copy for lock
		CopyOnWriteArrayList devs = (CopyOnWriteArrayList) vals.get( this);
		for (int d = 0; d < devs.size(); d++) {
			SAFTEDevice dev = (SAFTEDevice) devs.get(d);
			if (dev.typeCode == 17) {
				Disk disk = device.getDriveBySlotInfo((Slot)dev);
				if (disk != null)
					disks.add(disk);
			}
		}
		return disks;
	}

	/**
	 * Keys are the Disk objects from getDrives, so a disk returned twice keeps a single entry.
	 */
	public HashMap<Disk, Long> getDrivesCapacity(){
		ArrayList<Disk> disks = getDrives();
		HashMap<Disk, Long> dicDiskToCapacity = new HashMap<Disk, Long>();
		for(Disk disk : disks){
			dicDiskToCapacity.put(disk, disk.getDiskSize());
		}
		return dicDiskToCapacity;
	}

	/**
	 * Walks the slots the same way as getDrives but keeps only disks whose canCreateLd is true.
	 */
	public ArrayList<Disk> getDrivesForCreateLd(){
		Device device = this.device;
		ArrayList<Disk> disks = new ArrayList<Disk>();
		HashMap vals = new HashMap(device.SAFTEDevices);//use shallow copy for lock
		CopyOnWriteArrayList devs = (CopyOnWriteArrayList) vals.get( this);
		for (int d = 0; d < devs.size(); d++) {
			SAFTEDevice dev = (SAFTEDevice) devs.get(d);
			if (dev.typeCode == 17) {
				Disk disk = device.getDriveBySlotInfo((Slot)dev);
				if (disk != null && disk.canCreateLd())
					disks.add(disk);
			}
		}
		return disks;
	}

	/**
	 * Filters the getDrives result by canCreateLd, giving the same disks as getDrivesForCreateLd.
	 */
	public ArrayList<Disk> getDisksForCreateExpand(){
		ArrayList<Disk> disks = getDrives();
		ArrayList<Disk> disks2 = new ArrayList<Disk>();
		for(int d = 0; d < disks.size(); d ++){
			Disk disk = disks.get(d);
			if(disk.canCreateLd()){
				disks2.add(disk);
			}
		}
		return disks2;
	}

	/**
	 * For each logical drive the device lists under this unit, asks the pool's device for the
	 * media extent with that drive ID and keeps it only when its pool UID matches the given pool.
	 */
	public ArrayList<SASMediaExtent> getPoolElement(SAS pool){
		ArrayList<SASMediaExtent> rc = new ArrayList<SASMediaExtent>();
		LogicalDrive ld = null;
		ArrayList lds = null;
		Device dev = this.device;
		lds = dev.getLogicalDrivesBySafteUnit(this);
		SASMediaExtent me = null;
		for (Iterator k = lds.iterator(); k.hasNext();) {
			ld = (LogicalDrive) k.next();
			if (ld != null) {
				me = pool.device.getSASMeObjectByLDID(ld.getLogicalDriveID());
				if (me != null && me.getSASUid() == pool.getSASUid())
					rc.add(me);
			}
		}
		// Subtracting the two indexes sorts ascending: indexes 3 and 1 give 2, so index 1 comes
		// first.
		Collections.sort(rc, new Comparator(){
			public int compare(Object o1, Object o2) {
				if(o1 instanceof SASMediaExtent && o2 instanceof SASMediaExtent)
					return ((SASMediaExtent)o1).getMediaExtentIndexInSAS() - ((SASMediaExtent)o2).getMediaExtentIndexInSAS();
				return 0;
			}
		});
		return rc;
	}

	/**
	 * Returns the typeCode-17 entries themselves without resolving them to disks, and an empty
	 * list when the device is null or this unit has no entry in the map.
	 */
	public ArrayList<SAFTEDevice> getSlots() {
		ArrayList<SAFTEDevice> slots = new ArrayList<SAFTEDevice>();
		if(this == null || this.device == null){
			return slots;
		}
		Device device = this.device;
		HashMap<SAFTEUnit, CopyOnWriteArrayList> vals = new HashMap(device.SAFTEDevices);//use shallow copy for lock
		CopyOnWriteArrayList devs = vals.get( this);
		if(devs != null){
			for (int d = 0; d < devs.size(); d++) {
				SAFTEDevice dev = (SAFTEDevice) devs.get(d);
				if (dev.typeCode == 17) {
					slots.add(dev);
				}
			}
		}
		return slots;
	}

	/**
	 * find disks located in enclosure spare slots
	 * @return
	 */
	public ArrayList<Disk> getEnclosureSpareDrives() {
		// Returns an empty list unless the device reports support_Enclosure_Spare; otherwise walks
		// the slots like getDrives and keeps disks whose spare pool ID is 1.
		Device device = this.device;
		ArrayList<Disk> disks = new ArrayList<Disk>();
		if(!device.isEISupport("support_Enclosure_Spare", "")){
			return disks;
		}
		HashMap vals = new HashMap(device.SAFTEDevices);//use shallow copy for lock
		CopyOnWriteArrayList devs = (CopyOnWriteArrayList) vals.get( this);
		for (int d = 0; d < devs.size(); d++) {
			SAFTEDevice dev = (SAFTEDevice) devs.get(d);
			if (dev.typeCode == 17) {
				Disk disk = device.getDriveBySlotInfo((Slot)dev);
				if (disk != null && disk.getSparePoolId() == 1)
					disks.add(disk);
			}
		}
		return disks;
	}

	/**
	 * count spare drives in the enclosure
	 * @return
	 */
	public int getEncSpareCount() {
		// Counts disks from getDrives with spare pool ID 1 without the feature check in
		// getEnclosureSpareDrives, so the count can be non-zero while that list is empty.
		int count = 0;
		ArrayList<Disk> disks = getDrives();
		for(int i =0 ; i < disks.size(); i++){
			Disk dsk = disks.get(i);
			if(dsk.getSparePoolId() == 1)
				count ++;
		}
		return count;
	}

	public int getEnclosureID() {
		return enclosureID;
	}

	public int getJBODPresentState(){
		// Only a unit whose minor byte is 1 reports its present state; every other unit gives -1.
		if (minor == 1)
			return JBODPresentState;
		else
			return -1;
	}

	/**
	 * A logical drive reached through several slots is added once, in the order it was first met.
	 */
	public ArrayList<LogicalDrive> getLogicalDrives(){
		Device device = this.device;
		ArrayList<LogicalDrive> lds = new ArrayList<LogicalDrive>();
		HashMap vals = new HashMap(device.SAFTEDevices);//use shallow copy for lock
		CopyOnWriteArrayList devs = (CopyOnWriteArrayList) vals.get( this);
		for (int d = 0; d < devs.size(); d++) {
			SAFTEDevice dev = (SAFTEDevice) devs.get(d);
			if (dev.typeCode == 17) {
				LogicalDrive ld = device.getLogicalDriveBySlotInfo((Slot)dev);
				if(ld != null){
					if (!lds.contains(ld))
						lds.add(ld);
				}
			}
		}
		return lds;
	}

	/**
	 * Extents are gathered once for each entry of devList whose uid equals this unit's device uid,
	 * so a uid listed twice adds every matching extent twice; none is added when no entry matches.
	 */
	public ArrayList<SASMediaExtent> getPoolElement(ArrayList<Device> devList, SAS pool){
		ArrayList<SASMediaExtent> rc = new ArrayList<SASMediaExtent>();
		LogicalDrive ld = null;
		ArrayList lds = null;
		Device dev = null;
		for (Iterator i = devList.iterator(); i.hasNext();) {
			dev = (Device) i.next();
			if (dev.uid == this.device.uid) {
				lds = this.getLogicalDrives();
				SASMediaExtent me = null;
				for (Iterator k = lds.iterator(); k.hasNext();) {
					ld = (LogicalDrive) k.next();
					if (ld != null) {
						me = pool.device.getSASMeObjectByLDID(ld.getLogicalDriveID());
						if (me != null && me.getSASUid() == pool.getSASUid())
							rc.add(me);
					}
				}
			}
		}
		Collections.sort(rc, new Comparator(){
			public int compare(Object o1, Object o2) {
				if(o1 instanceof SASMediaExtent && o2 instanceof SASMediaExtent)
					return ((SASMediaExtent)o1).getMediaExtentIndexInSAS() - ((SASMediaExtent)o2).getMediaExtentIndexInSAS();
				return 0;
			}
		});
		return rc;
	}

	/**
	 * Maps on to 64 and off to 0; setServiceLed keeps only bit 0x40 of this value.
	 */
	public void switchServiceLed(boolean turnOn)throws AgentException, EIException{
		int actionLED_ID = 64;
		if(turnOn)
			actionLED_ID = 64;
		else
			actionLED_ID = 0;
		setServiceLed(actionLED_ID);
	}

	/**
	 * Counts type-3 units across the device first and uses that count where isRAID uses
	 * getI2CCount. A JBOD unit picks the unit whose channel and device ID match the vector setJBOD
	 * built for its enclosure; a RAID unit with no such vector picks the primary I2C or SES unit.
	 * In the chosen unit the first typeCode-12 child labelled "service led" supplies the
	 * descriptor.
	 */
	public void setServiceLed(int actionLED_ID) throws AgentException, EIException{

		SAFTEUnit unit = null;
		SAFTEDevice tmp = null;
		int i2cTotal = 0;

		Set units1 = device.SAFTEDevices.keySet();
		Iterator i = units1.iterator();
		while (i.hasNext()) {
			SAFTEUnit unit1 = (SAFTEUnit) i.next();
			if (unit1.typeCode == 3)
				++i2cTotal;
		}

		int ledDesc = 0;
		int serLEDAct = 0;
		boolean isSrvLEDPresent = false;
		Vector v = null;
		if (isJBOD())
			v = device.getJBODVectorByEncID(SN);
		for(Iterator units = device.SAFTEDevices.keySet().iterator();units.hasNext();){
			unit = (SAFTEUnit)units.next();
			Vector v2 = null;
			HashMap JBODs = setJBOD();
			if (JBODs.size() != 0 && isJBOD() && v != null) {
				// Element 4 of the vector found by serial number serves as the key into setJBOD's
				// map, which is keyed by enclosure ID.
				v2 = (Vector)JBODs.get(v.elementAt(4));
			}
			if ((v2 != null && ((Integer)v2.get(0)).intValue() == unit.channelNum && ((Integer)v2.get(1)).intValue() == unit.deviceID && isJBOD())
			||	(v2 == null && isRAID() &&
				((unit.typeCode == 3 && unit.I2CIndex == 0) ||
				(i2cTotal == 0 && unit.typeCode == 4
				&& unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0
				&& unit.SESIndex == 0)))){

				for(Iterator devs = ((CopyOnWriteArrayList)(device.SAFTEDevices.get(unit))).iterator();devs.hasNext();){
					tmp = (SAFTEDevice)devs.next();
					if(tmp.typeCode == 12 && tmp.toString().equalsIgnoreCase("service led")){
						// The LED counts as present only while status bit 0x80 is clear; without a
						// present LED no write is issued.
						if((tmp.status & 0x80) != 0x80)
							isSrvLEDPresent = true;
						serLEDAct = actionLED_ID & 0x40;

						ledDesc = tmp.descriptor;
						break;
					}
				}
			}
		}
		if (isSrvLEDPresent){
			// Turning on gives serLEDAct 64, so the value written is 0; turning off gives
			// serLEDAct 0 and writes 64.
			device.setDeviceConfigurationModeValue(1, ledDesc, 1, 64, serLEDAct == 64 ? 0 : 64);
		}
		return;
	}

	/**
	 * Selects the unit the same way as setServiceLed, but looks for the child labelled "System
	 * Fault LED" and always writes 64.
	 */
	public void closeSystemFailLed() throws AgentException, EIException{
		SAFTEUnit unit = null;
		SAFTEDevice tmp = null;
		int i2cTotal = 0;

		Set units1 = device.SAFTEDevices.keySet();
		Iterator i = units1.iterator();
		while (i.hasNext()) {
			SAFTEUnit unit1 = (SAFTEUnit) i.next();
			if (unit1.typeCode == 3)
				++i2cTotal;
		}

		int ledDesc = 0;
		boolean isSysLEDPresent = false;
		Vector v = null;
		if (isJBOD())
			v = device.getJBODVectorByEncID(SN);
		HashMap JBODs = setJBOD();
		for(Iterator units = device.SAFTEDevices.keySet().iterator();units.hasNext();){
			unit = (SAFTEUnit)units.next();
			Vector v2 = null;
			if (JBODs.size() != 0 && isJBOD() && v != null) {
				v2 = (Vector)JBODs.get(v.elementAt(4));
			}
			if ((v2 != null && ((Integer)v2.get(0)).intValue() == unit.channelNum && ((Integer)v2.get(1)).intValue() == unit.deviceID && isJBOD())
			||	(v2 == null && isRAID() &&
				((unit.typeCode == 3 && unit.I2CIndex == 0) ||
				(i2cTotal == 0 && unit.typeCode == 4
				&& unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0
				&& unit.SESIndex == 0)))){

				for(Iterator devs = ((CopyOnWriteArrayList)(device.SAFTEDevices.get(unit))).iterator();devs.hasNext();){
					tmp = (SAFTEDevice)devs.next();
					if(tmp.typeCode == 12 && tmp.toString().equalsIgnoreCase("System Fault LED")){
						if((tmp.status & 0x80) != 0x80)
							isSysLEDPresent = true;

						ledDesc = tmp.descriptor;
						break;
					}
				}
			}
		}
		if (isSysLEDPresent){
			device.setDeviceConfigurationModeValue(1, ledDesc, 1, 64,64);
		}
		return;
	}

	/**
	 * Maps enclosure ID to a vector of channel, device ID, trimmed logical-unit ID, the list of
	 * Slot children and enclosure ID, for each unit that passes isJBOD's second test. Units
	 * sharing an enclosure ID overwrite each other, so the last one iterated wins, and units
	 * without one share the key -1.
	 */
	public HashMap setJBOD(){
		SAFTEUnit unit = null;
		HashMap<Integer, Vector> JBODs = new HashMap<Integer, Vector>();
		Set units = device.SAFTEDevices.keySet();
		for(Iterator i = units.iterator(); i.hasNext();){
			unit = (SAFTEUnit)i.next();
			if ((unit.typeCode == 4
			&& unit.logicalUnitIDString != null && unit.logicalUnitIDString.length() > 0)
			|| (unit.typeCode == 3 && unit.I2CIndex > 0)) {
				Vector v = new Vector();
				v.add(new Integer(unit.channelNum));
				v.add(new Integer(unit.deviceID));
				v.add(unit.logicalUnitIDString.trim());
				CopyOnWriteArrayList devices = new CopyOnWriteArrayList();
				// Walks a copy of the unit's child list rather than the list stored in the map.
				devices.addAll((CopyOnWriteArrayList) device.SAFTEDevices.get(unit));
				ArrayList<Slot> slots = new ArrayList<Slot>();
				for (Iterator j = devices.iterator(); j.hasNext();) {
					SAFTEDevice dev = (SAFTEDevice)j.next();
					if (dev instanceof Slot){
						Slot s = (Slot)dev;
						slots.add(s);
					}
				}
				v.add(slots);
				v.add(new Integer(unit.enclosureID));
				JBODs.put(unit.enclosureID, v);
			}
		}
		return JBODs;
	}
}
