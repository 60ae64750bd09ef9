/*
 * Exposes one storage-controller session as a set of calls that each return true on success and
 * false on failure. login must run first: it builds the shared Device from the given address and
 * port and loads its pages, channels, peripherals, SAFTE devices and disks, and the other methods
 * then act on that device. Most methods catch their exceptions, print the stack trace when
 * debugMode is set and return false. The export methods write one file per call into a
 * caller-given directory, named after the device uid in upper case with an extension for the kind
 * of data.
 */
package jalterix;

import jalterix.data.DataManager;
import jalterix.data.Disk;
import jalterix.event.Event;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class ApiPackage {

	/**
	 * Null until login succeeds; login replaces it, and every other operation goes through it.
	 */
	public Device		device		= null;
	/* device IP */
	public String		ip			= null;
	private int			port		= 0;
	/**
	 * Sent by setForceLock along with its length; while setPassword has not been called it is the
	 * empty string, so a length of 0 is sent.
	 */
	private String		password	= "";

	//Debug
	public boolean		debugMode	= true;

	private CfgDatTree	cfg;

	
	public ApiPackage() {
	}
	
	
	/**
	 * An earlier session is logged out first and its errors are ignored. Errors from the init
	 * calls are swallowed, so the result is true as soon as the Device object has been built, even
	 * if loading its data failed part way.
	 */
	public boolean login (String ctlrIp, int ctlrPort) {
		boolean ret = false;
		if (device != null) {
			try {
				logout();
			}
			catch (Exception ex) {
				if (debugMode) {
					ex.printStackTrace();
				}
			}
			device = null;
		}

		try {
			ip = ctlrIp;
			port = ctlrPort;
			
			// The init calls below run in this order inside a single try, so if one of them
			// throws, the ones after it are skipped.
			device = new Device(null, ip, port, (byte)4, false);
			try {
				device.initControllerPagesData();
				device.initAllChannels(); 
				device.initPeripheralDevice(); 
				device.initAllSAFTEDevices();
				device.initAllDisks();
			}
			catch (Exception e) {}
			ret = true;
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		return ret;		
	}

	/**
	 * With no device, close throws a NullPointerException, which is caught, and the result is
	 * false.
	 */
	public boolean logout () {
		boolean ret = false;

		try{
			device.close();
			ret = true;
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}
			        		
		return ret;
	}

	public boolean getCfg2Txt (String path) {
		boolean ret = false;

		try{
			// For a path of "out" the file becomes "out" + separator + UID + ".txt". A path that
			// already ends with the separator gets no second one.
			String filename = String.valueOf(device.uid).toUpperCase() + ".txt";
			
			if (!path.endsWith(File.separator))
				filename = File.separator + filename;
			File f = new File(path + filename);
		
			// A new configuration tree is built from this session on each call. Errors here and in
			// the write are dropped without printing, even when debugMode is set.
			CfgDatTree cfg = new CfgDatTree(this);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			out.write(cfg.outputAsByteArray_Text());
			out.close();
			ret = true;
		}
		catch(Exception e) {}
		
		return ret;
	}

	public boolean getCfg2Xml (String path) {
		boolean ret = false;

		try{
			String filename = String.valueOf(device.uid).toUpperCase() + ".xml";
			
			if (!path.endsWith(File.separator))
				filename = File.separator + filename;
			File f = new File(path + filename);
		
			CfgDatTree cfg = new CfgDatTree(this);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			out.write(cfg.outputAsByteArray_XML("rootNode"));
			out.close();
			ret = true;
		}
		catch(Exception e){}

		return ret;
	}

	public boolean setForceLock() {
		boolean ret = false;

		try {
			// Uses whatever setPassword last stored.
			device.forceLock(password, password.length());
			ret = true;
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}		
		}

		return ret;
	}

	public void setPassword(String pw) {
		this.password = pw;
	}
	
	/**
	 * Parses 't', then enclosure digits, then 'd', then slot digits. For "t12d5", 1 and 2 give
	 * encno 12, and after 'd' the 5 gives slotno 5. "t123" has no 'd', so it gives encno 123 and
	 * slotno 0. Any byte other than a digit or 'd' makes the result false.
	 */
	public boolean setIdentifyDisk(String cimonstring) {
		int encno	= -1; //enclosure No.
		int slotno	= -1;//disk slot No.
		
		//initial
		byte [] diskbyteinfo  = cimonstring.getBytes();
		if (diskbyteinfo.length < 4) {//at least 4 characters
			return false;
		}
		if(diskbyteinfo[0] != (byte)'t'){//must start with 't'
			return false;
		}
		
		int z = 0;
		int j = 0;
		int i = 1;
		
		if(cimonstring.compareTo("d") <= 0){
			return false;
		}

		for(i = 1; i < diskbyteinfo.length; i ++) {//get encno & slotno
			if(encno == -1){
				encno = 0;
			}

			if(slotno == -1){
				slotno = 0;
			}
			// Each 'd' only raises z. After the first one, all later digits build the slot number,
			// so "t1d2d3" gives slot 23.
			if(diskbyteinfo[i] == (byte)'d'){//it's the flag of between encno &slotno
				z ++;
			} else {
				j = (int)(diskbyteinfo[i] - 48);//Get encno or slotno
				if(j < 0 || j> 9){//illegal condition
					return false;
				}
				if(z == 0){//still in encno state
					encno = encno * 10 + j;
				} else {//slotno
					slotno = slotno * 10 + j;
				}
			}
		}

		return setIdentifyDisk(encno, slotno);

	}
	
	public boolean setIdentifyDisk(int encno, int slotno) {
		boolean ret = false;
		Disk disk = null;
		Vector diskencvector = null;
		ArrayList disks = null; 
		
		try {
			// Refreshes the disk list before searching, so disks that were added since login can
			// be found.
			device.initAllDisks();
			disks = device.dataManager.getEIObjects(11);
		}
		catch (Exception ex) {
			return false;
		}
		
		for (int i = 0; i < disks.size(); i++) {
			disk = (Disk)disks.get(i);
			diskencvector = device.getSlotOfEnclosureByDisk(disk);
			//get the disk by enclosure no and slot no
			if (Integer.parseInt((String)diskencvector.get(0)) == encno &&
				Integer.parseInt((String)diskencvector.get(2)) == slotno) {
				try {
					device.scanScsiDevice(disk.getLogicalChannelNumber(),
						disk.getScsiID(),disk.getScsiLun(), 
						17, 
						1);
					ret = true;						
				}
				catch (Exception ex) {
					if (debugMode) {
						ex.printStackTrace();
					}
				}
				// Only the first disk that matches is used, whether or not the scan call
				// succeeded.
				break;
			}
		}
		
		return ret;
	}


	/**
	 * Sends the file as a first record that carries the total length, then as records of up to
	 * 1024 bytes at increasing offsets. The device I/O timeout is set to 0 for the transfer and
	 * back to 1 afterward. A missing or empty file has a length of 0, so nothing is sent and the
	 * result is false.
	 */
	public boolean setDownloadFw(String file_path) {

		boolean ret = false;

		long offset = 0;
		long fwLen  = 0;
		long len = 0;
		byte [] data = new byte[1024];
		int [] status = new int[2];
		boolean retry = false;
		boolean failed = false;

		try {
			File fw = new File(file_path);
			fwLen = fw.length();

			if (fwLen > 0) {
				status = device.systemFunction.DownloadFirmwareBootRecordFirstRecord(0, (int)fwLen, 0);
				FileInputStream fwis = new FileInputStream(fw);
				device.getAgent().setIOTimeout(0);

				while (offset < fwLen) {
					// The read happens outside the retry loop, so a retried record resends the
					// same buffer contents and the same len.
					len = fwis.read(data);

					do {
						try {
							if (debugMode) {
								if (offset + len >= fwLen)
									Tool.printDebugMsg("downloaded... " + offset + ", wait for flash & program, ");
								else
									Tool.printDebugMsg("downloading... " + offset);									
							}
										
							status = device.miscDownloadFirmwareSubsequentRecord(data, (int)offset, (int)len, 0);
	
							//either exception or not - when get here reset retry to false
							retry = false;
							// ret becomes true only after a record is sent and no earlier record
							// has failed.
							ret = !failed;
						}
						catch (AgentException aEx) {
							if (debugMode) {
								aEx.printStackTrace();
							}
		
							// agent_busy resends the same record; any other agent error drops
							// the record and marks the result failed.
							if (aEx.status == Code.agent_busy) {
								//re-send the record
								retry = true;
							}
							else {
								//other error - give up this record
								failed = true;
								ret = false;
								retry = false;
							}
						}
						catch (Exception ex) {
							if (debugMode) {
								ex.printStackTrace();
							}		
							failed = true;
							ret = false;
							retry = false;
						}
					} while (retry == true);
					
					// ret stays false once any record has been dropped.
					offset += len;
				}

				device.getAgent().setIOTimeout(1);

				if (debugMode) {
					Tool.printDebugMsg(status[0] + ":" + status[1]);
				}
			}
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		return ret;
	}


	/**
	 * First looks at the device's own enclosure, using element 4 as the id and element 5 as the
	 * LED descriptor, then at each JBOD in turn. This step runs outside any try, so a null device
	 * throws to the caller.
	 */
	public boolean setServiceLed(int encno, boolean turnOn) {
		int ledDesc = -1;
		boolean ret = false;
		boolean found = false;
		Integer encid = (Integer)this.device.enclosure.get(4);
		
		if (encid.intValue() == encno) {
			ledDesc = Integer.parseInt((String)this.device.enclosure.get(5));
			found = true;
		}
		else {
			for (Iterator i = this.device.dataManager.getEIObjects(DataManager.JBOD).iterator(); i.hasNext();) {
				Vector jbod = (Vector)i.next();
				encid = (Integer)jbod.get(4);
				if (encno == encid.intValue()) {
					ledDesc = Integer.parseInt((String)jbod.get(5));
					found = true;
					break;
				}
			}
		}
		
		if (found) {
			// A mask of 64 with a value of 0 turns the LED on, and a value of 64 turns it off.
			try {
				//0x40:disable, 0x00:enable
				device.setDeviceConfigurationModeValue(
					1, ledDesc, 1, 
					64, 
					(turnOn ? 0 : 64));
				
				ret = true;
			}
			catch (Exception ex) {
				if (debugMode) {
					ex.printStackTrace();
				}
			}
		}
		else {
			ret = false;
		}
		
		return ret;
	}
	
	
	/**
	 * An evtIdx of 0 clears everything. Any other index, such as 7, is sent as 8.
	 */
	public boolean clearEvtLog(int evtIdx) {

		boolean ret = false;

		try {
			if (evtIdx == 0)  
				/* clear all event */
				device.clearAgentEventLog(0L);
			else {
				/* 
				 * firmware will clear event if's event index < evtIdx,
				 * And we want to only clear event which one's evtIdx equals to evtIdx.
				 * So, we clear evtIdx + 1.
				 */
				device.clearAgentEventLog(evtIdx + 1);
			}

			ret = true;			
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		return ret;
	}
	
	
	
	public boolean resetController() {
		boolean ret = false;

		try {
			device.miscResetShutdownController(2);
			ret = true;			
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * Does nothing and returns false unless the device reports support351FW.
	 */
	public boolean offlineLd (int id) {
		boolean ret = false;

		try {
			if (device.support351FW) {
				device.setLogicalDriveOffline(id);
				ret = true;
			}
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		return ret;
	}



	/**
	 * Does the same as offlineLd, including the support351FW check.
	 */
	public boolean offlineLv (int id) {
		boolean ret = false;	

		try {
			if (device.support351FW) {
				device.setLogicalDriveOffline(id);
				ret = true;
			}
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		return ret;
	}


	public boolean getEvts2Bin(String path) {
		boolean ret = false;
		
		try {
			String filename = String.valueOf(device.uid).toUpperCase() + ".evt";
			long[] evtidx;
			long cur, ear;
			
			if (!path.endsWith(File.separator))
				filename = File.separator + filename;
			
			// Entry 0 of the returned array is used as the current index and entry 3 as the
			// earliest.
			evtidx = device.agent.getEventIndex(device.deviceID);
			cur	= evtidx[0];
			ear = evtidx[3];
			File f = new File(path + filename);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			ArrayList evts = new ArrayList();
	
			for (long i = ear; i < cur; i++) {
				evts.clear();
				// Each request asks for up to 1024 events starting at ear. The next start is the
				// index that getEvent returns plus the number of events it delivered, and each
				// event's source bytes are written in turn.
				ear = device.agent.getEvent(ear, 1024, evts, device.deviceID);
				ear += evts.size();
				for (int j = 0; j < evts.size(); j++)
					out.write(((Event)evts.get(j)).getSourceByte());
			}
			out.close();
			ret = true;
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		return ret;
	}	

		
	public boolean getActs2Bin (String path) {
		boolean ret = false;

		try {			
			String filename = String.valueOf(device.uid).toUpperCase() + ".act";
			
			if (!path.endsWith(File.separator))
				filename = File.separator + filename;
			File f = new File(path + filename);
			
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			// The remote file name uses the uid as it is, while the local name uses it in upper
			// case.
			out.write(device.agent.readFileExt3("/log/" + String.valueOf(device.uid) + ".act"));
			out.close();
			ret = true;			
		}
		catch (Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		return ret;
	}

}
