/*
 * Builds an in-memory model of one host's storage by sending binary request buffers through the
 * agent's ndPassThrough and reading fields at fixed offsets in the reply buffers. The constructor
 * and refresh fill the lists in a set order: HBA ports, then packs for each provider, then disks
 * for each pack plus unallocated disks (with their partitions and extents), then volumes for each
 * pack (with access paths, plexes and plex extents). The order matters because disks are queried
 * per pack, and plex extents are matched against extents already loaded on disks. The other
 * methods each send one command built by CreateVdsCmd and check the reply status before reading
 * result bytes. None of them updates the lists, so changes show up only after refresh.
 */
package jalterix.vds;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.data.VdsDisk;
import jalterix.data.VdsDiskExtent;
import jalterix.data.VdsHbaPort;
import jalterix.data.VdsPack;
import jalterix.data.VdsPartition;
import jalterix.data.VdsProvider;
import jalterix.data.VdsVolume;
import jalterix.data.VdsVolumePlex;
import jalterix.message.CreateVdsCmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import tool.Tool;

public class VdsHostSystem {
	/**
	 * Raw lists filled by the init methods with VdsProvider, VdsPack, VdsDisk, VdsVolume and
	 * VdsHbaPort objects; each init clears its own list before refilling it.
	 */
	public ArrayList swProviders = new ArrayList();
	public ArrayList packs = new ArrayList();
	public ArrayList disks = new ArrayList();
	public ArrayList vols = new ArrayList();
	public ArrayList hbas = new ArrayList();
	public Agent agent;
	/**
	 * Builds every request buffer except the HBA query, so it is created before the init calls
	 * that use it.
	 */
	CreateVdsCmd cmd;

	public VdsHostSystem (ArrayList swProvider,Agent agent) throws AgentException,VdsException
	{
		this.agent = agent;
		// The elements are copied into this object's own list, so later changes to the caller's
		// list do not change which providers are queried.
		this.swProviders.addAll(swProvider);
		for (int i = 0; i < this.swProviders.size(); i++) 
		{
			VdsProvider pro = (VdsProvider)this.swProviders.get(i);
			// Each provider gets a back-reference to this host before any pack is built from it.
			pro.hostSys = this;
		}
		this.cmd = new CreateVdsCmd();
		this.initHostHba(this);
		this.initPacks();
		this.initDisks();
		this.initVols();		
	}

	/**
	 * The request is built here rather than by cmd. The reply holds a 2-byte count at byte 12 and
	 * 48-byte port records from byte 14. With count 3, records start at 14, 62 and 110. The
	 * 1024-byte buffer fits at most 21 records, and a larger count makes arraycopy throw.
	 */
	public void initHostHba(VdsHostSystem host) throws AgentException,VdsException
	{
		this.hbas.clear();
		byte[] cmd = new byte[4];
		byte[] out = new byte[1024];
		Tool.setValue(cmd,0x103 , 2, 2);
		this.agent.ndPassThrough(cmd,out,0);
		// Runs before any field of out is read, so a failed request never reaches the parsing
		// below.
		CreateVdsCmd.checkVDSStatus(out);
		int count = Tool.getInt(out,12,2);
		int offset = 14;
		int size = 48;
		for (int i = 0; i < count; i++) 
		{
			byte[] data = new byte[size];
			System.arraycopy(out,offset,data,0,data.length);	
			VdsHbaPort port = new VdsHbaPort(data,host,i);
			offset += size;
			System.err.println(port);
			this.hbas.add(port);
		}	
	}	

	/**
	 * Pack records vary in length: the first 4 bytes of each record give its size, and that length
	 * field is copied into the record too. With sizes 40 and 56, records sit at 14 and 54 and the
	 * next one would start at 110.
	 */
	public void initPacks() throws AgentException,VdsException 
	{
		this.packs.clear();
		// Not reset per provider, so pack indices run on across all providers.
		int index = 0;
		for (int p = 0; p < this.swProviders.size(); p++) 
		{
			VdsProvider provider = (VdsProvider)this.swProviders.get(p);
			byte[] out = new byte[2048];
			this.agent.ndPassThrough(this.cmd.getPack(provider),out,0);
			CreateVdsCmd.checkVDSStatus(out);
			int count = Tool.getInt(out,12,2);
			int offset = 14;
			for (int i = 0; i < count; i++) 
			{
				int size = Tool.getInt(out,offset,4);
				byte[] data = new byte[size];
				System.arraycopy(out,offset,data,0,data.length);
				VdsPack pack = new VdsPack(data,this,provider,index);
				Tool.printHexBytes(pack.getID(),"pack ID:");
				this.packs.add(pack);			
				offset += size;
				index ++;
			}
		}//for pack end
	}

	/**
	 * Only disks whose device type is 0x7 are kept, and index grows only for kept disks.
	 * Unallocated disks continue the same numbering, get a null pack and have only their extents
	 * loaded, not their partitions.
	 */
	public void initDisks() throws AgentException,VdsException 
	{
		this.disks.clear();
		int index = 0;	
		for (int p = 0; p < this.packs.size(); p++) 
		{
			VdsPack pack = (VdsPack)this.packs.get(p);
			// 0x1400 is 5120 bytes, the most this reply can hold.
			byte[] out = new byte[0x1400];	
			this.agent.ndPassThrough(this.cmd.getDisk(pack),out,0);
			CreateVdsCmd.checkVDSStatus(out);
			int count = Tool.getInt(out,12,2);
			int offset = 14;
			int size = VdsDisk.VDS_DISK_SIZE;	
			for (int i = 0; i < count; i++) 
			{
				byte[] data = new byte[size];	
				System.arraycopy(out,offset,data,0,data.length);	
				VdsDisk disk = new VdsDisk(data,this,pack,index);
				offset += size;	
				Tool.printHexBytes(disk.getID(),"\t\tdisk ID:");
				if (disk.getDeviceType() == 0x7)
				{
					this.disks.add(disk);
					// Partitions are read before extents, and both are read while the disk's
					// record is current.
					this.setPartitionOfDisk(disk);
					//get extent....
					this.setDiskExtentOfDisk(disk);
					index ++;
				}
			}	
		}//for pack end
		
		//get unllocated disk	
		byte[] out = new byte[0x1400];	
		// Disks outside every pack come from a separate query after all pack disks are loaded.
		this.agent.ndPassThrough(this.cmd.getUnallocatedDisk(),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		int count = Tool.getInt(out,12,2);
		int offset = 14;
		int size = VdsDisk.VDS_DISK_SIZE;	
		for (int i = 0; i < count; i++) 
		{
			byte[] data = new byte[size];	
			System.arraycopy(out,offset,data,0,data.length);	
			VdsDisk disk = new VdsDisk(data,this,null,index);
			offset += size;	
			Tool.printHexBytes(disk.getID(),"\t\tdisk ID:");
			if (disk.getDeviceType() == 0x7)
			{
				this.disks.add(disk);
				//get extent....
				this.setDiskExtentOfDisk(disk);
				index ++;
			}
		}
	}

	/**
	 * The volume reply uses a 4-byte count at 12 and records from 16. Each record starts with its
	 * own 4-byte length. This must run after initDisks, because each plex's extents are looked up
	 * on disks already in the list.
	 */
	public void initVols() throws AgentException,VdsException 
	{
		this.vols.clear();
		int index = 0;
		for (int p = 0; p < this.packs.size(); p++) 
		{
			VdsPack pack = (VdsPack)this.packs.get(p);
			byte[] out = new byte[2048];
			this.agent.ndPassThrough(this.cmd.getVolume(pack),out,0);
			CreateVdsCmd.checkVDSStatus(out);
			int count = Tool.getInt(out,12,4);
			int offset = 16;
			for (int i = 0; i < count; i++) 
			{
				int size = Tool.getInt(out,offset,4);
				byte[] data = new byte[size];	
				System.arraycopy(out,offset,data,0,data.length);	
				VdsVolume vol = new VdsVolume(data,this,pack,index);
				offset += size;	
				// Volumes with size 0 or with "Rom" in their name are skipped, and no paths,
				// plexes or index are given to them.
				if (vol.getSize() != 0 && vol.getName().indexOf("Rom") == -1)
				{
					this.vols.add(vol);	
					index++;
					vol.paths.clear();
					// Paths are replaced, not merged, so a refresh does not leave stale paths on a
					// volume.
					vol.paths.addAll(this.queryAccessPath(vol));
					this.setPlexAndDiskExtentOfVolume(vol);
				}
			}
		}	
	}

	/**
	 * Collects letters from paths of at most three characters with a colon second. For example,
	 * "E:\" gives 'E', and a folder mount path is ignored. A letter used by two volumes appears
	 * twice.
	 */
	public ArrayList getUsedDrvLetters()
	{
		ArrayList rc = new ArrayList();
		Iterator i = this.vols.iterator();
		while (i.hasNext()) 
		{
			VdsVolume vol = (VdsVolume)i.next();
			Iterator j = vol.paths.iterator();
			while (j.hasNext()) 
			{
				String path = j.next().toString();
				if (path.length() <= 3 && path.charAt(1) == ':')
				{
					rc.add(new Character(path.charAt(0)));
				}	
			}	
		}
		return(rc);	
	}

	/**
	 * Linear scan with VdsTool.equalsUID. It returns the first disk with a matching ID, or null if
	 * none matches.
	 */
	public VdsDisk getDiskByID(byte[] id)
	{
		VdsDisk rc = null;
		Iterator i = this.disks.iterator();
		while (i.hasNext()) 
		{
			VdsDisk d = (VdsDisk)i.next(); 
			if (VdsTool.equalsUID(d.getID(),id)) 
			{
				rc = d;
				break;
			}
		}
		return(rc);
	}

	/**
	 * Matches the index field given at construction, not the position in the list.
	 */
	public VdsDisk getDiskByIndex(int index)
	{
		VdsDisk rc = null;
		Iterator i = this.disks.iterator();
		while (i.hasNext()) 
		{
			VdsDisk d = (VdsDisk)i.next(); 
			if (index == d.index) 
			{
				rc = d;
				break;
			}
		}
		return(rc);
	}

	public VdsVolume getVolumeByIndex(int index)
	{
		VdsVolume rc = null;
		Iterator i = this.vols.iterator();
		while (i.hasNext()) 
		{
			VdsVolume v = (VdsVolume)i.next();	
			if (v.index == index)
			{
				rc = v;
				break;
			}
		}
		return(rc);		
	}

	/**
	 * Plex extent records are 72 bytes: a 16-byte disk ID at the record start and an 8-byte disk
	 * offset at record+20. Each one is resolved to the VdsDiskExtent already held by that disk, so
	 * the plex and the disk share the same extent object, which gets its plex set here. If no
	 * loaded disk has the ID, getDiskByID returns null and the call throws NullPointerException.
	 */
	public void setDiskExtentOfVolumePlex(VdsVolumePlex plex) throws AgentException,VdsException
	{
		byte[] out = new byte[1024];
		this.agent.ndPassThrough(this.cmd.getVolumePlexDiskExtent(plex),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		plex.extents.clear();
		int count = Tool.getInt(out,12,4);
		int offset = 16;
		int size = 72;
		int index = 0;
		for (int i = 0; i < count; i++) 
		{
			byte[] diskid = new byte[16];	
			System.arraycopy(out,offset,diskid,0,diskid.length);	
			long diskoffset = Tool.getLong(out,(int)(offset+20),8);
			VdsDiskExtent ext = this.getDiskByID(diskid).getExtentByOffset(diskoffset);
			offset += size;	
			index ++;
			ext.plex = plex;
			plex.extents.add(ext);
		}		
	}

	/**
	 * Reloads in the same order as the constructor, since each later step reads lists the earlier
	 * steps fill.
	 */
	public void refresh() throws AgentException,VdsException
	{	
		this.initHostHba(this);
		this.initPacks();
		this.initDisks();
		this.initVols();
	}

	/**
	 * Returns the first pack whose provider reports dynamic, or null if there is none.
	 */
	public VdsPack getDynamicPack()
	{
		VdsPack rc = null;
		for (int i = 0; i < packs.size(); i++) 
		{
			VdsPack pack = (VdsPack)this.packs.get(i);
			if (pack.provider.isDynamic())
			{
				rc = pack;
				break;
			}	
		}	
		return(rc);
	}

	/**
	 * Returns the first provider whose isDynamic matches the argument, or null if none matches.
	 */
	public VdsProvider getSWProvider(boolean dynamic)
	{
		VdsProvider rc = null;
		for (int i = 0; i < this.swProviders.size(); i++) 
		{
			VdsProvider p = (VdsProvider)this.swProviders.get(i);
			if (!p.isDynamic() && !dynamic) {
				rc = p;
				break;							
			}
			if (p.isDynamic() && dynamic)
			{
				rc = p;
				break;
			}			
		}	
		return(rc);
	}

	/**
	 * Partition records are fixed 28-byte entries starting at 16, so with count 2 they are read at
	 * 16 and 44.
	 */
	public void setPartitionOfDisk(VdsDisk disk) throws AgentException,VdsException
	{
		byte[] out = new byte[1024];
		this.agent.ndPassThrough(this.cmd.getPartition(disk),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		disk.partitions.clear();
		int count = Tool.getInt(out,12,4);
		int offset = 16;
		int size = 28;	
		int index = 0;
		for (int i = 0; i < count; i++) 
		{
			byte[] data = new byte[size];	
			System.arraycopy(out,offset,data,0,data.length);	
			VdsPartition part = new VdsPartition(data,this,disk,index);
			offset += size;
			index ++;
			disk.partitions.add(part);	
		}
	}

	/**
	 * Each plex's disk extents are loaded as soon as that plex is parsed, so the disks' extent
	 * lists must already be filled.
	 */
	public void setPlexAndDiskExtentOfVolume(VdsVolume vol) throws AgentException,VdsException
	{
		byte[] out = new byte[1024];
		this.agent.ndPassThrough(this.cmd.getVolumePlex(vol),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		vol.plexs.clear();
		int count = Tool.getInt(out,12,4);
		int offset = 16;
		int size = VdsVolumePlex.VDS_VOLUME_PLEX_SIZE;	
		int index = 0;
		for (int i = 0; i < count; i++) 
		{
			byte[] data = new byte[size];	
			System.arraycopy(out,offset,data,0,data.length);	
			VdsVolumePlex plex = new VdsVolumePlex(data,this,vol,index);			
			Tool.printHexBytes(plex.getID(),"\t\t\tvol plex id:");;
			offset += size;
			index ++;
			vol.plexs.add(plex);	
			this.setDiskExtentOfVolumePlex(plex);
		}	
	}

	/**
	 * Extent records are 72 bytes. An extent is dropped when size>>20 is 0, that is, when it is
	 * under 1,048,576 bytes. For example, 524,288 bytes is dropped and 2,097,152 bytes (value 2)
	 * is kept. The index passed counts only kept extents.
	 */
	public void setDiskExtentOfDisk(VdsDisk disk) throws AgentException,VdsException
	{
		byte[] out = new byte[1024];
		this.agent.ndPassThrough(this.cmd.getDiskExtent(disk),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		disk.extents.clear();
		int count = Tool.getInt(out,12,4);
		int offset = 16;
		int size = 72;	
		int index = 0;
		for (int i = 0; i < count; i++) 
		{
			byte[] data = new byte[size];	
			System.arraycopy(out,offset,data,0,data.length);	
			VdsDiskExtent ext = new VdsDiskExtent(data,this,disk,index);			
			offset += size;
			if (ext.getSize() >> 20 > 0) 
			{
				index ++;
				disk.extents.add(ext);	
			}
		}
		//sort
		Collections.sort(disk.extents,new Comparator() 
				  {
				   // Comparing with < and > avoids the overflow that casting a long difference to
				   // int could give.
				   public int compare   (Object o1,Object o2)   {
				   		if (((VdsDiskExtent)o1).getOffset() >((VdsDiskExtent)o2).getOffset())
				   			return(1);
				   		else if (((VdsDiskExtent)o1).getOffset() < ((VdsDiskExtent)o2).getOffset())
				   			return(-1);
				   		else
				    		return(0);
				   }});
	}
  /**
   * Commands that return no data use a 12-byte reply, which is just enough for the status the
   * check reads.
   */
  public void createPartition(VdsDisk disk,long offset,long size,int partStyle)
  throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.createPartition(disk,offset,size,partStyle),out,0);
		CreateVdsCmd.checkVDSStatus(out);
	}

	public void delPartition(VdsPartition part,int force,int forceP) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.delPartition(part,force,forceP),out,0);
		CreateVdsCmd.checkVDSStatus(out);		
	}

	public void delPartition(VdsDiskExtent part,int force,int forceP) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.delPartition(part,force,forceP),out,0);
		CreateVdsCmd.checkVDSStatus(out);		
	}

	public void foramtPartition(VdsDisk disk,long offset,long size,
	int type,int force,int quick,int enableCompress,String label) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.formatPartition(disk,offset,size,type,force,
																								   quick,enableCompress,label),out,0);
		CreateVdsCmd.checkVDSStatus(out);		
	}

	public void convertDiskStyle(VdsDisk disk,int style) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.convertDiskStyle(disk,style),out,0);
		CreateVdsCmd.checkVDSStatus(out);		
	}

	public void cleanDisk(VdsDisk disk,int force,int forceOEM,int full)
	throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.cleanDisk(disk,force,forceOEM,full),out,0);
		CreateVdsCmd.checkVDSStatus(out);		
	}

	/**
	 * The free byte count is the 8-byte value at offset 28 of a 36-byte reply.
	 */
	public long getFreeByteOfVolume(String rootPath)
	throws AgentException,VdsException
	{
		byte[] out = new byte[36];
		this.agent.ndPassThrough(this.cmd.getVolumeFreeSpace(rootPath),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		return(Tool.getLong(out,28,8));	
	}

	public void setDiskFlag(VdsDisk disk,int flag) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.setDiskFlag(disk,flag),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void clearDiskFlag(VdsDisk disk,int flag) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.clearDiskFlag(disk,flag),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void extendVolume(VdsVolume vol,byte[][] inputDiskData) 
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.extendVolume(vol,inputDiskData),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void addVolume(VdsVolume vol,VdsVolume addvol)
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.addVolume(vol,addvol),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void breakVolume(VdsVolume vol,VdsVolumePlex plex)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.breakVolume(vol,plex),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void removeVolume(VdsVolume vol,VdsVolumePlex plex)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.breakVolume(vol,plex),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void createVolume(VdsDisk disk,int type,byte[][] inputDiskData)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		VdsPack pack = disk.pack;
		// The volume is created in the pack of the given disk. A disk taken from the unallocated
		// query has a null pack here.
		this.agent.ndPassThrough(this.cmd.createVolume(pack,type,inputDiskData),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void delVolume(VdsVolume vol,int force)
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.delVolume(vol,force),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void repairVolumePlex(VdsVolumePlex plex,byte[][] inputDiskData)
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.repairVolumePlex(plex,inputDiskData),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void setVolumeFlag(VdsVolume vol,int flag,int revertOn)
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.setVolumeFlag(vol,flag,revertOn),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void clearVolumeFlag(VdsVolume vol,int flag)
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.clearVolumeFlag(vol,flag),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void shrinkVolume(VdsVolume vol,long size)
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.shrinkVolume(vol,size),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	/**
	 * Fills response[0] and response[1] from the 4-byte values at 12 and 16, so response needs at
	 * least two elements.
	 */
	public void migrateDisk(ArrayList disks,byte[] targetpackid,
	int force,int query,int[] response) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[20];
		this.agent.ndPassThrough(this.cmd.migrateDisk(disks,targetpackid,force,query),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
		response[0] = Tool.getInt(out,12,4);
		response[1] = Tool.getInt(out,16,4);
	}

	/**
	 * Returns the 16-byte value at reply bytes 12 to 27 as the new pack's ID.
	 */
	public byte[] createPack(VdsProvider swprovider) 
	throws AgentException,VdsException
	{
		byte[] out = new byte[28];
		byte[] rc = new byte[16];
		this.agent.ndPassThrough(this.cmd.createPack(swprovider),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		System.arraycopy(out,12,rc,0,rc.length);
		return(rc);	
	}

	public void addDiskToPack(byte[] targetpackid,VdsDisk disk,
	int partitionStyle,boolean asHotSpare)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		// Only the disk's ID is sent, not the VdsDisk object.
		this.agent.ndPassThrough(this.cmd.addDiskToPack(targetpackid,disk.getID(),partitionStyle,asHotSpare),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public char getDriveLetter(VdsDisk disk,long offset)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[16];
		this.agent.ndPassThrough(this.cmd.getDriveLetter(disk,offset),out,0);
		CreateVdsCmd.checkVDSStatus(out);
		// The letter is the single byte at offset 12, widened to char.
		char rc = (char)Tool.getInt(out,12,1);
		return(rc);	
	}

	public void assignDriveLetter(VdsDisk disk,long offset,char letter)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.assignDriveLetter(disk,offset,letter),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void delDriveLetter(VdsDisk disk,long offset,char letter)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.delDriveLetter(disk,offset,letter),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void addAccessPath(VdsVolume vol,String path)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.addAccessPath(vol,path),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	/**
	 * Each path entry is a 4-byte length followed by that many bytes, decoded with the platform
	 * default charset. For example, a length of 3 for "E:\" moves offset from 16 to 20 and then to
	 * 23.
	 */
	public Vector queryAccessPath(VdsVolume vol)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[2048];
		Vector rc = new Vector();
		this.agent.ndPassThrough(this.cmd.queryAccessPath(vol),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
		int count = Tool.getInt(out,12,4);
		int offset = 16;
		for (int i = 0; i < count; i++) 
		{
			int len = Tool.getInt(out,offset,4);
			offset += 4;	
			rc.add(new String(Tool.getByte(out,offset,len)));
			offset += len;	
		}	
		return(rc);	
	}

	public void delAccessPath(VdsVolume vol,String path,int force)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.delAccessPath(vol,path,force),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void mountVolume(VdsVolume vol)	
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.mountVolume(vol),out,0);
		CreateVdsCmd.checkVDSStatus(out);	
	}

	public void disMountVolume(VdsVolume vol,int force,int permanent) 
	throws AgentException,VdsException	
	{
		byte[] out = new byte[12];
		this.agent.ndPassThrough(this.cmd.disMountVolume(vol,force,permanent),out,0);
		CreateVdsCmd.checkVDSStatus(out);		
	}
}
