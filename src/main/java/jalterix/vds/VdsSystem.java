/*
 * Keeps an in-memory model of one storage subsystem and forwards management commands to it. Each
 * command is built by CreateVdsCmd and sent through the Agent, and each reply is checked with
 * CreateVdsCmd.checkVDSStatus. In list replies the record count sits at byte 12 and records start
 * at byte 14. Construction and refresh load drives with their extents, then LUNs with their member
 * drives and plexes, then controllers with their LUNs. The order matters because each step looks
 * up IDs in the lists filled before it. Commands that change the subsystem only check the status
 * and leave the model unchanged until the caller refreshes.
 */
package jalterix.vds;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.data.EIObject;
import jalterix.data.SubSystem;
import jalterix.data.VdsController;
import jalterix.data.VdsDrive;
import jalterix.data.VdsExtent;
import jalterix.data.VdsHint;
import jalterix.data.VdsLun;
import jalterix.data.VdsLunPlex;
import jalterix.data.VdsProvider;
import jalterix.message.CreateVdsCmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import tool.Tool;

public class VdsSystem {
	
	/**
	 * Builds the request bytes for every pass-through call; one instance is reused for all
	 * commands on this subsystem.
	 */
	CreateVdsCmd cmd;
	
	/**
	 * Sends each request and fills the caller's reply buffer; every method here depends on it.
	 */
	Agent agent ;
	
	//provider object, root object
	public VdsProvider hwProvider ;	
	
	//subsystem object, the vds system object
	public SubSystem subs ;
	
	//Object collection	
	public ArrayList drives = new ArrayList() ;
	
	/**
	 * Refilled by initLuns; getLunByID and getLunByIndex search it, so controller association and
	 * active-controller queries need it loaded first.
	 */
	public ArrayList luns = new ArrayList() ;
	
	/**
	 * Refilled by initControllers; queryActiveController resolves reply IDs against it.
	 */
	public ArrayList controllers = new ArrayList() ;
	
	//map params
	public JLabel mapIcon = null ;
	
	public JLabel mapLabel = null ;
	
	/**
	 * Both start at -1 and are never assigned in this class.
	 */
	public int rectX = -1 , rectY = -1 ;
	
	/**
	 * Set from the constructor argument; the local index counters in the init and set methods
	 * shadow it and number records instead.
	 */
	public int index ;	
	
	//disk map tab page
	public int numOfTab = 0 ;
	
	/**
	 * Like numOfCol, one int per entry, but sized and filled outside this class.
	 */
	public int [] numOfRow ;
	
	public int [] numOfCol ;
	
	/**
	 * Holds index values that getDriveByIndex can resolve, not values for getDriveBySlot.
	 */
	public int [][][] indexMap  ; //this map is drive global index, not drive slot number
	
	/**
	 * Starts at 0 and is only stored here; rule1 and rule2 are likewise never read in this class.
	 */
	public int sortType = 0 ;
	
	public int rule1 ;
	
	public int rule2 ;
	
	public VdsSystem(VdsProvider hwProvider , SubSystem subs , Agent agent , int index)
	throws AgentException,VdsException {		
		// The fields are assigned before any init call because every request is built from
		// hwProvider and subs and sent through agent.
		this.index = index ;
		this.agent = agent ;
		this.hwProvider =hwProvider ;
		this.subs = subs ;
		// Links back from the subsystem and provider objects so code holding them can reach this
		// model.
		this.subs.vds = this ;
		this.hwProvider.vds = this ;
		cmd = new CreateVdsCmd() ;
		
		//load mapping data to objects
		this.initDrives() ;
		
		// Must come after initDrives, because plex extent lookup finds the drives and their
		// already loaded extents by ID.
		this.initLuns() ;
		
		// Runs last, because each controller's associated LUN IDs are resolved against the luns
		// list.
		this.initControllers() ;
	}
	
	
	/**
	 * Replaces the whole drive list with new VdsDrive objects, so references kept from before a
	 * refresh no longer belong to the list.
	 */
	public void initDrives() throws AgentException,VdsException {
		drives.clear() ;
		
		byte[] out = new byte[2048] ;
		agent.ndPassThrough(cmd.getDrive(hwProvider,subs),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		// Drive records vary in length and their count is read from the reply rather than assumed.
		int count = Tool.getInt(out,12,2) ;
		
		int offset = 14 , size = 0 , index = 0 ;
		
		for(int i=0;i<count;i++) {
			// The first check makes sure the 4-byte length prefix can be read; the second covers
			// the whole record. For example, a 100-byte record at offset 14 ends at 113, so the
			// next one starts at 114.
			checkRecord(out,offset,4) ;
			size = Tool.getInt(out,offset,4) ;
			checkRecord(out,offset,size) ;
			byte[] data = new byte[size] ;
			// The copy includes the 4-byte length prefix, so VdsDrive receives the whole record.
			System.arraycopy(out,offset, data, 0, data.length) ;
			VdsDrive drive = new VdsDrive(data,this,index) ;
			offset+=size ;
			index++ ;
			
			drives.add(drive) ;
			
			// Extents are loaded per drive right away, because plex loading in initLuns looks them
			// up on these drives.
			setDriveExtent(drive) ;
		}
		
	}
	
	public void initLuns() throws AgentException,VdsException {
		luns.clear() ;
		
		byte[] out = new byte[2048] ;
		agent.ndPassThrough(cmd.getLun(hwProvider,subs),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		int count = Tool.getInt(out,12,2) ;
		
		int offset = 14 , size = 0 , index = 0 ;
		
		for(int i=0;i<count;i++) {
			checkRecord(out,offset,4) ;
			size = Tool.getInt(out,offset,4) ;
			checkRecord(out,offset,size) ;
			byte[] data = new byte[size] ;
			System.arraycopy(out,offset, data, 0, data.length) ;
			VdsLun lun = new VdsLun(data,this,index) ;
			offset += size ;
			index ++;
			
			luns.add(lun) ;
			
			// Member drives are matched from the drive list loaded earlier, and the plexes then
			// pull extents from those drives.
			setLunDrive(lun) ;
			setLunPlexOfLun(lun) ;
		}
	}
	
	
	public void initControllers() throws AgentException,VdsException {
		controllers.clear() ;
		
		// Controller replies get 1024 bytes, half of the drive and LUN buffers; checkRecord throws
		// if a record would run past that.
		byte[] out = new byte[1024] ;
		agent.ndPassThrough(cmd.getController(hwProvider,subs),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		int count = Tool.getInt(out,12,2) ;
		
		int offset = 14 , size = 0 , index = 0 ;
		
		for(int i=0;i<count;i++) {
			checkRecord(out,offset,4) ;
			size = Tool.getInt(out,offset,4) ;
			checkRecord(out,offset,size) ;
			byte[] data = new byte[size] ;
			System.arraycopy(out,offset, data, 0, data.length) ;
			VdsController con = new VdsController(data,this,index) ;
			offset += size ;
			index ++;
			
			getAndSetControllerAssLun(con) ;
			
			controllers.add(con) ;			
		}
	}
	
	/**
	 * Repeats the constructor's load order for the same reason; a failure partway leaves the lists
	 * from earlier steps reloaded and later ones as they were.
	 */
	public void refresh()
	throws AgentException,VdsException {
		this.initDrives() ;
		
		this.initLuns() ;
		
		this.initControllers() ;	
	}
	
	/**
	 * Rebuilds lun.drives by asking every loaded drive whether it belongs to this LUN's ID,
	 * keeping the order of the drives list.
	 */
	public void setLunDrive(VdsLun lun) {
		lun.drives.clear() ;
		
		ArrayList ds = new ArrayList() ;
		Iterator i = drives.iterator() ;
		while(i.hasNext()) {
			VdsDrive d = (VdsDrive)i.next() ;
			if(d.isLunMember(lun.getID())) {				
				lun.drives.add(d) ;
			}
		}
		
	}
	
	/**
	 * Each record's first 16 bytes are a drive ID and the next 16 a LUN ID, so only those 32 bytes
	 * are checked. Records are still spaced VDS_EXTENT_SIZE apart. The plex does not get new
	 * extent objects: the method finds the drive's own extent for that LUN, points its plex field
	 * at this plex and adds the same object to plex.extents.
	 */
	public void getAndSetLunPlexExtent(VdsLunPlex plex)
	throws AgentException,VdsException {
		
		byte[] out = new byte[1024] ;
		agent.ndPassThrough(cmd.getLunPlexExtent(plex), out, 0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		plex.extents.clear() ;
		
		int count = Tool.getInt(out, 12, 2) ;
		int offset = 14 , size = VdsExtent.VDS_EXTENT_SIZE ;
		for(int i=0; i < count ; i++) {
			checkRecord(out,offset,32) ;
			byte[] driveID = new byte[16] ;
			byte[] lunID = new byte[16] ;
			System.arraycopy(out,offset, driveID, 0, 16) ;
			System.arraycopy(out,offset+16, lunID, 0, 16) ;
			VdsExtent ex = getDriveByID(driveID).getExtentOfLun(lunID) ;
			offset+=size;
			// Throws code 152 when the drive holds no extent for that LUN, after plex.extents has
			// already been cleared and partly refilled.
			if(ex==null)
				throw new VdsException(152, "Can't find math Extent for Lun Plex") ;
			ex.plex = plex ;			
			plex.extents.add(ex) ;
		}
	}
	
	/**
	 * Each record begins with its own 4-byte length, followed by a 16-byte LUN ID, hence the
	 * 20-byte check. The starting size value is always replaced by the length read from the
	 * record.
	 */
	public void getAndSetControllerAssLun(VdsController con)
	throws AgentException,VdsException {
		
		byte[] out = new byte[1024] ;
		agent.ndPassThrough(cmd.getAssocaiteLun(con), out, 0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		con.luns.clear() ;
		
		int count = Tool.getInt(out, 12, 2) ;
		int offset = 14 , size = VdsExtent.VDS_EXTENT_SIZE ;
		for(int i=0; i < count ; i++) {
			checkRecord(out,offset,20) ;
			size = Tool.getInt(out,offset,4) ;
			byte[] lunID = new byte[16] ;
			System.arraycopy(out,offset+4, lunID, 0, 16) ;
			VdsLun lun = getLunByID(lunID) ;
			offset+=size ;
			// An unknown LUN ID stops loading with code 153 and leaves con.luns partly filled.
			if(lun==null)
				throw new VdsException(153, "Can't find math Lun for Controller") ;
			con.luns.add(lun) ;
		}
	}
	
	/**
	 * Parses replies laid out like the controller-LUN association reply. The array has exactly
	 * count entries, and all of them are filled unless an unknown controller ID throws code 521.
	 */
	public VdsController[] queryActiveController(VdsLun lun)
	throws AgentException,VdsException {		
		byte[] out = new byte[1024] ;
		agent.ndPassThrough(cmd.queryActiveController(lun), out, 0) ;
		CreateVdsCmd.checkVDSStatus(out) ;		
		int count = Tool.getInt(out, 12, 2) ;
		VdsController [] rc = new VdsController[count] ;
		int offset = 14 , size = VdsExtent.VDS_EXTENT_SIZE ;
		for(int i=0; i < count ; i++) {
			checkRecord(out,offset,20) ;
			size = Tool.getInt(out,offset,4) ;
			byte[] id = new byte[16] ;
			System.arraycopy(out, offset+4, id, 0, 16) ;
			VdsController con = getControllerByID(id) ;
			offset+=size;
			if(con==null)
				throw new VdsException(521, "Can't find math Controller for this lun") ;
			rc[i] = con ;
		}
		return rc ;
	}
	
	/**
	 * Linear scan that returns the first LUN with an equal ID, or null when none matches.
	 */
	public VdsLun getLunByID(byte [] lunId) {
		VdsLun rc = null ;		
		Iterator i = luns.iterator() ;
		while(i.hasNext()) {
			VdsLun lun =(VdsLun)i.next() ;
			// IDs are compared byte by byte with Arrays.equals. Drives use VdsTool.equalsUID
			// instead.
			if(Arrays.equals(lun.getID(), lunId)) {
				rc = lun ;
				break ;
			}
		}
		
		return rc ;
	}
	
	/**
	 * Matches the position the LUN had in the list reply, not a field sent by the subsystem; the
	 * result is null if none matches.
	 */
	public VdsLun getLunByIndex(int index) {
		VdsLun rc = null ;
		
		Iterator i = luns.iterator() ;
		while(i.hasNext()) {
			VdsLun lun =(VdsLun)i.next() ;
			if(lun.index == index) {
				rc = lun ;
				break ;
			}
		}
		
		return rc ;
	}
	
	/**
	 * Compares IDs with Arrays.equals and returns the first match, or null when there is none.
	 */
	public VdsController getControllerByID(byte[] id) {
		VdsController rc = null ;
		
		Iterator i = controllers.iterator() ;
		while(i.hasNext()) {
			VdsController con = (VdsController)i.next() ;			
			if(Arrays.equals(con.getID(), id)){
				rc = con ;
				break ;
			}
		}
		return rc ;
	}
	
	/**
	 * Works like getLunByIndex, using the reply position given to each controller.
	 */
	public VdsController getControllerByIndex(int index) {
		VdsController rc = null ;
		
		Iterator i = controllers.iterator() ;
		while(i.hasNext()) {
			VdsController con = (VdsController)i.next() ;
			if(con.index == index) {
				rc = con ;
				break ;
			}
		}
		return rc ;
	}
	
	/**
	 * Returns null when no drive matches; getAndSetLunPlexExtent calls a method on the result
	 * without checking it.
	 */
	public VdsDrive getDriveByID(byte[] driveID) {
		VdsDrive rc = null ;
		
		Iterator i = drives.iterator() ;
		while(i.hasNext()) {
			VdsDrive d = (VdsDrive)i.next() ;
			if(VdsTool.equalsUID(d.getID(),driveID)) {
				rc = d ;
				break ;
			}
		}
		
		return rc ;
	}
	
	/**
	 * Looks up the slot number the drive reports, which can differ from its index in the list.
	 */
	public VdsDrive getDriveBySlot(int slot) {
		VdsDrive rc = null ;
		
		Iterator i = drives.iterator() ;
		while(i.hasNext()) {
			VdsDrive d = (VdsDrive)i.next() ;
			if(d.getSlotNumber() == slot) {
				rc= d ;
				break ;
			}
		}
		
		return rc ;
	}
	
	public VdsDrive getDriveByIndex(int index) {
		VdsDrive rc = null ;
		
		Iterator i = drives.iterator() ;
		while(i.hasNext()) {
			VdsDrive d = (VdsDrive)i.next() ;
			if(d.index == index) {
				rc= d ;
				break ;
			}
		}
		
		return rc ;
	}
	
	/**
	 * The 12-byte buffer receives only the status; the new LUN does not appear in luns until
	 * initLuns or refresh runs.
	 */
	public void createLun(List drives , long size , int lunType ,String unmask , byte[] hint)
	throws AgentException,VdsException {
		
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.createLun(this.hwProvider,this.subs,drives,size,lunType,unmask,hint),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		
	}
	
	public void delLun(VdsLun lun)
	throws AgentException,VdsException {		
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.delLun(lun),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void setLunName(VdsLun lun , String name)
	throws AgentException,VdsException {
		// Like the other commands that only report success, out covers just the 12-byte status
		// area.
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.setLunName(lun,name),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	/**
	 * Extent records have the fixed length VDS_EXTENT_SIZE, so no length prefix is read. Each
	 * record is checked in full before it is copied.
	 */
	public void setDriveExtent(VdsDrive drive)
	throws AgentException,VdsException {
		byte[] out = new byte[1024] ;
		
		agent.ndPassThrough(cmd.getDriveExtent(drive),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		drive.extents.clear() ;
		int count =Tool.getInt(out,12,2) ;
		int offset = 14 ,size = VdsExtent.VDS_EXTENT_SIZE ;
		int index = 0 ;
		for(int i=0;i<count;i++) {
			checkRecord(out,offset,size) ;
			byte[] data = new byte[size] ;
			System.arraycopy(out,offset,data,0,data.length) ;
			VdsExtent ex = new VdsExtent(data,this,drive,index) ;
			offset+=size ;
			index++ ;
			drive.extents.add(ex) ;
		}
	}
	
	/**
	 * Plex records have the fixed length VDS_PLEX_SIZE. Each plex has its extents attached before
	 * it is added, so a failure there leaves lun.plexs holding only the earlier plexes.
	 */
	public void setLunPlexOfLun(VdsLun lun)
	throws AgentException,VdsException {
		byte []out = new byte[1024] ;
		
		agent.ndPassThrough(cmd.getLunPlex(lun),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		
		lun.plexs.clear() ;
		
		int count = Tool.getInt(out,12,2) ;
		int offset = 14 , size = VdsLunPlex.VDS_PLEX_SIZE;
		int index = 0 ;
		for(int i=0;i<count;i++) {
			checkRecord(out,offset,size) ;
			byte[] data = new byte[size] ;
			System.arraycopy(out,offset,data,0,data.length) ;
			VdsLunPlex plex = new VdsLunPlex(data,this,lun,index) ;
			offset+=size ;
			index++ ;
			
			getAndSetLunPlexExtent(plex) ;
			
			lun.plexs.add(plex) ;
		}
	}
	
	public void addLunPlex(VdsLun lun , VdsLun addLun)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.addLunPlex(lun,addLun),out,0) ;		
		CreateVdsCmd.checkVDSStatus(out) ;		
	}
	
	public void removeLunPlex(VdsLun lun , VdsLunPlex removeLunPlex)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.removeLunPlex(lun,removeLunPlex),out,0) ;		
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	/**
	 * Like the other change commands, the model is not updated; refresh shows the new size.
	 */
	public void extendLun(VdsLun lun , long size , List drives)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.lunExtend(lun,size,drives),out,0) ;		
		CreateVdsCmd.checkVDSStatus(out) ;	
	}
	
	public void shrinkLun(VdsLun lun , long size)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.lunShrink(lun,size),out,0) ;		
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void recoverLun(VdsLun lun)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.lunRecover(lun),out,0) ;		
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	/**
	 * A 20-byte reply holds the 12-byte status and an 8-byte size read from byte 12.
	 */
	public long queryMaxExtendSize(VdsLun lun , List drives)
	throws AgentException,VdsException {
		
		byte [] out = new byte[20] ;
		
		agent.ndPassThrough(cmd.queryMaxLunExtendSize(lun,drives),out,0) ;		
		CreateVdsCmd.checkVDSStatus(out) ;
		
		long rc = Tool.getLong(out,12,8) ;
		
		return rc ;
	}
	
	/**
	 * Sizes the buffer to the status plus one hint record, copies the hint out from byte 12 and
	 * caches it on the LUN.
	 */
	public VdsHint getLunHints(VdsLun lun)
	throws AgentException,VdsException {		
		byte[] out = new byte[12 + VdsHint.VDS_HINT_SIZE] ;
		
		agent.ndPassThrough(cmd.queryLunHints(lun),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		
		byte[] h = new byte[VdsHint.VDS_HINT_SIZE] ;
		System.arraycopy(out,12,h,0,h.length) ;
		
		VdsHint hint = new VdsHint(h,this) ;
		lun.hint = hint ;
 		
		return hint ;		
	}
	
	public void setLunHints(VdsLun lun, VdsHint hint)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.applyLunHints(lun,hint),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
		// Stored only after the status check passes, so a rejected command leaves the old cached
		// hint in place.
		lun.hint = hint ;
	}
	
	public void setSystemStatus(int sts)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.setSystemStatus(this,sts),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void setLunStatus(VdsLun lun, int sts)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.setLunStatus(lun,sts),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void setLunMask(VdsLun lun, String unmasking)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.setLunMask(lun , unmasking),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void setDriveStatus(VdsDrive drive, int sts)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		
		agent.ndPassThrough(cmd.setDriveStatus(drive,sts),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void setControllerStatus(VdsController con , int sts)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.setControllerStatus(con,sts),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void setDriveFlag(VdsDrive drive , int flag)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.setDriveFlag(drive,flag),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void clearDriveFlag(VdsDrive drive , int flag)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.clearDriveFlag(drive,flag),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void associateController(VdsLun lun , List activeController , List inactiveController)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.associateController(lun,activeController,inactiveController),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void replaceDrive(VdsDrive original , VdsDrive replacement)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.replaceDrive(original,replacement),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void resetController(VdsController con)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.resetController(con),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	/**
	 * The target is a general EIObject, so one call covers every object type that the command
	 * builder accepts.
	 */
	public void maintenance(EIObject target ,int opCode, int opType , int times)
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.maintenance(target,opCode,opType,times),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;		
	}
	
	public void refreshProvider()
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.refreshProvider(hwProvider),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	public void enumerateProvider()
	throws AgentException,VdsException {
		byte[] out = new byte[12] ;
		agent.ndPassThrough(cmd.enumerateProvider(hwProvider),out,0) ;
		CreateVdsCmd.checkVDSStatus(out) ;
	}
	
	/**
	 * Ensures that [offset, offset+size) lies inside buf. Comparing against buf.length - size
	 * avoids overflowing offset+size. For example, with a 1024-byte buffer, offset 1000 and size
	 * 32, 1000 > 992 throws.
	 */
	private static void checkRecord(byte[] buf, int offset, int size) {
		if(size < 0 || offset < 0 || offset > buf.length - size)
			throw new IndexOutOfBoundsException("Record exceeds response buffer") ;
	}
	
	@Override
	public String toString() {
		// Relies on subs being non-null, which construction already requires.
		return new StringBuilder("SubSystem: ").append(subs.getName()).toString() ;
	}

}
