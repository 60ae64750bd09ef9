package jalterix.jobs.threads;

import jalterix.Device;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.DataServiceDatabase;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.dataServiceCode.TierValueEntry;
import java.util.ArrayList;
import java.util.Iterator;
import tool.Tool;

/**
 * Applies tier additions and removals to the virtual volumes of a thin pool and their related BAS
 * objects, and waits for tiered migration of media extents. Lookups search only the devices held
 * in devList.
 */
public class PoolJobs extends MyObservable implements Runnable {
	/** the devices searched by the lookups below.<br> */
	private ArrayList<Device> devList = null; 
	
	/**
	 * Add the tiering setting for virtual volume. It contains the priority to allocate capacity to tier and the maximum belong capacity of Tier on Virtual Volume.
	 * @param sas the thin pool object.
	 * @param tiersToAdd the Tier which is own SASMediaExtent and need be added. 
	 * @return 0 on success, -1 if any virtual volume failed.
	 */
	public int addVVTierbySAS( SAS sas , ArrayList<Integer> tiersToAdd){
		int ret=0;
		// An empty tier list returns 0 at once, without touching any virtual volume.
		if( tiersToAdd.size()==0 ) return ret;
		ArrayList batList = sas.getBelongVirtualVol();
		Iterator iBAT = batList.iterator();
		BAT vv = null;
		BAS bas = null;
		while( iBAT.hasNext() ){
			vv = ( BAT )iBAT.next();
			bas = vv.getOwnBAS();
			try{
				// update tiering attribute
				bas.updateAllTieringAttribute();
				// create new tiering attribute members for add tier in VV
				ArrayList<TierValueEntry> localPriority =  new ArrayList<TierValueEntry>();
				ArrayList<TierValueEntry> maxRatio =  new ArrayList<TierValueEntry>();
				// Copies into new lists so that tiers can be appended without adding to the lists
				// returned by bas.
				localPriority.addAll( bas.getTierPriority() );
				maxRatio.addAll( bas.getTierMaximumOccupiedSpace() );
				
				
				for(int k = 0 ; k<tiersToAdd.size();k++){
					int tier= tiersToAdd.get( k );
					boolean existTier = false;
					// A tier already present keeps its existing priority. Because each added tier
					// is appended to localPriority before the next is checked, a tier repeated in
					// tiersToAdd is added only once.
					for(int i = 0 ; i <localPriority.size() ;i++){ 	
						if( localPriority.get( i ).getTier()==tier ) existTier=true;
					}
					if( !existTier){ 	
						// A new tier gets priority 255 minus its number, so lower tier numbers get
						// higher values: tier 0 gets 255 and tier 2 gets 253.
						TierValueEntry entry = new TierValueEntry( tier , 255 - tier );
						localPriority.add( entry );
					}
				}
				Tool.printDebugMsg("vv setTierPriority "+localPriority );
				// A false return from a setter is only logged and leaves ret at 0; only an
				// exception makes this method return -1.
				if( ! bas.setTierPriority( localPriority) )Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierPriority failed" );
				
				for( int k = 0 ; k<tiersToAdd.size();k++){
					int tier= tiersToAdd.get( k );
					boolean existTier = false;
					for( int i = 0 ; i <maxRatio.size() ;i++){
						if( maxRatio.get( i ).getTier()==tier ) existTier=true;
					}
					if( !existTier ){
						// A new tier may occupy up to 100 of the volume. Entries already present
						// are left as they are.
						maxRatio.add(   new TierValueEntry( tier , 100 ) );
					}
				}
				Tool.printDebugMsg("setTierMaximumOccupiedSpace "+vv.getBATIdString()+", "+maxRatio);
				if( !  bas.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				
				// set tiering attribute for VV snapshot
				DataServiceDatabase dataServDB = new DataServiceDatabase (  );
				// The reverse priority is built from the volume's optimal distribution and the
				// pool's tier priority. It goes to snapshot and async volumes, while the shared
				// containers get localPriority.
				dataServDB.setOptTierRatioList( bas.getTierOptimalDistribution() , sas.getTierPriority()  );
				ArrayList<TierValueEntry> reservePriority = dataServDB.getReverseTierLocalPriority();
				ArrayList belongBAS = vv.getBelongBASs(); // for take snapshot
				BAS basForVSnapshot = null;
				if( belongBAS.size()>0 ){
					// Only the first BAS in the belong list is used as the snapshot volume.
					basForVSnapshot = ( BAS)belongBAS.get( 0 );
					if( basForVSnapshot!=null ){
						Tool.printDebugMsg("vv set reverse TierPriority "+reservePriority);
						if( ! basForVSnapshot.setTierPriority( reservePriority) )Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierPriority failed" );
						if( !  basForVSnapshot.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					}
				}
				// set tiering attribute for local shared container
				BAT batForSC=null, rbatForSC=null;
				BAS basForSC=null,rbasForSC=null;
				// The container is searched across every device in devList, but the remote
				// container is searched only on the volume's own device.
				batForSC=getBATForContainer(vv); 
				if( batForSC!=null )basForSC=batForSC.getOwnBAS();
				if( basForSC!=null ){ 
					if( ! basForSC.setTierPriority( localPriority) )Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierPriority failed" );
					if( !  basForSC.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				// set tiering attribute for remote shared container
				rbatForSC=getRemoteBATForContainer( vv ); 
				if( rbatForSC!=null )rbasForSC=rbatForSC.getOwnBAS();
				if( rbasForSC!=null ){ 
					if( ! rbasForSC.setTierPriority( localPriority) )Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierPriority failed" );
					if( !  rbasForSC.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				
				// set tiering attribute for volume pair or take SI for current VV 
				BAS basForAsync=vv.getBelongBASForVolPairAsync();
				BAS basForAsyncSI=vv.getBelongBASForAsyncTakeSI();
				
				if( basForAsync!=null ){
					if( ! basForAsync.setTierPriority( reservePriority) )Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsync.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				if( basForAsyncSI!=null ){ 
					if( ! basForAsyncSI.setTierPriority( reservePriority) )Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsyncSI.setTierMaximumOccupiedSpace( maxRatio)  )Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				}
				
				
			}catch (Exception ex){
				// A failure on one volume marks the whole call -1, yet the loop goes on with the
				// remaining volumes, so earlier volumes stay changed.
				ret=-1;
				Tool.printDebugMsg("addVVTierbySAS ",ex);
			}

		}

		return ret;
		
	}
	
	/**
	 * Get the progress of tiered migrate and wait it complete.
	 * @param meListToPoll the SASMediaExtent object list.
	 */
	public void pollingSASME(ArrayList<SASMediaExtent> meListToPoll){
		if( meListToPoll.size()==0 ) return;
		Tool.printDebugMsg("meListToPoll "+meListToPoll);
		ArrayList< Long > PollThrdMEIDlist = new ArrayList< Long >(); // mark the SASME which is running in thread
		// start threads to migrate the media extents and wait them complete.
		ArrayList pollingThreads = new ArrayList();
		Iterator iMe = meListToPoll.iterator();
		SASMediaExtent realSASMediaExtent ;
		while( iMe.hasNext() ) {
			realSASMediaExtent = (SASMediaExtent)iMe.next();
			// Extents are told apart by UID, so the same extent listed twice gets only one polling
			// thread.
			if( PollThrdMEIDlist.contains( realSASMediaExtent.getMediaExtentUid() )) continue; // filter duplicate SASME
			PollThrdMEIDlist.add( realSASMediaExtent.getMediaExtentUid() ); // mark which SASME is running in thread.
			try {
				// A thread that fails to start is logged and skipped, and the wait below does not
				// cover it.
				PollingSASMeTierdMigrateThread pollingThread = new PollingSASMeTierdMigrateThread ( realSASMediaExtent  , 60);
				pollingThread.start();
				pollingThreads.add(pollingThread);
			} catch (Exception ex){
				Tool.printDebugMsg("PollingSASMeThread exception ",ex);
			}
		}
		// wait all thread complete.
		Tool.printDebugMsg("pollingThreads.size "+pollingThreads.size());
		while( true ){
			if( pollingThreads.size() ==0 ){
				try {Thread.sleep( 5 );} catch ( Exception ex ){}
				continue;
			}
			try{
				Iterator p = pollingThreads.iterator();
				PollingSASMeTierdMigrateThread thread = null;
				while( p.hasNext( ) ){
					thread = (PollingSASMeTierdMigrateThread)p.next();
					// Threads are waited on one after another. Each check is followed by a
					// one-second sleep, so every thread adds at least one second even when it has
					// already finished.
					while(true){
						boolean inProgress = thread.isInProgress() ;
						try {Thread.sleep(1000);}catch(Exception ex){}
						if( inProgress==false ) {
							break;
						}
					}
				}
				break;
			}catch (Exception ex){
				// Any exception while waiting ends the wait, even if some threads are still in
				// progress.
				break;
			} finally{
				Tool.printDebugMsg("End of polling SASMediaExtent ");
			}
		}
	}
	
	/**
	 * Remove the tiering setting for virtual volume. It contains the priority to allocate capacity to tier and the maximum belong capacity of Tier on Virtual Volume.
	 * @param sas the thin pool object.
	 * @param tiersToRem the Tier which is own SASMediaExtent and need be removed. 
	 * @return 0 on success, -1 if any virtual volume failed.
	 */
	public int removeVVTierbySAS( SAS sas , ArrayList<Integer> tiersToRem ){
		int ret=0;
		if( tiersToRem.size()==0 ) return ret;
		ArrayList batList = sas.getBelongVirtualVol();
		Iterator iBAT = batList.iterator();
		BAT vv = null;
		BAS bas = null;
		while( iBAT.hasNext() ){
			vv = ( BAT )iBAT.next();
			Tool.printDebugMsg("removeVVTierbySAS, VV "+vv.getBATIdString() );
			bas = vv.getOwnBAS();
			try{
				// update tiering attribute
				bas.updateAllTieringAttribute();
				
				// read current tiering attribute members of VV
				ArrayList<TierValueEntry> vvTierOptLists =  bas.getTierOptimalDistribution();
				ArrayList<TierValueEntry> vvTierPriorLists =  bas.getTierPriority();
				ArrayList<TierValueEntry> vvTierMaxRatLists = bas.getTierMaximumOccupiedSpace();
				
				// reverse priority used for VV snapshot and async volumes
				DataServiceDatabase dataServDB = new DataServiceDatabase (  );
				// The reverse priority is computed from the optimal distribution before the tiers
				// are removed, then filtered below into seReservePriority.
				dataServDB.setOptTierRatioList( vvTierOptLists , sas.getTierPriority()  );
				ArrayList<TierValueEntry> reservePriority = dataServDB.getReverseTierLocalPriority();
				
				// Each list keeps its entries in their current order, minus any whose tier is in
				// tiersToRem.
				ArrayList<TierValueEntry> localPriority = new ArrayList<TierValueEntry>( );  
				for(int i = 0 ;i < vvTierPriorLists.size() ;i++){
					if( !tiersToRem.contains( vvTierPriorLists.get( i ).getTier() ) ) localPriority.add( vvTierPriorLists.get( i ) );
				}
				ArrayList< TierValueEntry> seReservePriority = new ArrayList<TierValueEntry>( );  
				for(int i = 0 ;i < reservePriority.size() ;i++){
					if( !tiersToRem.contains( reservePriority.get( i ).getTier() ) ) seReservePriority.add( reservePriority.get( i ) );
				}
				ArrayList<TierValueEntry> optRatio = new ArrayList<TierValueEntry>( ); 
				for(int i = 0 ;i < vvTierOptLists.size() ;i++){
					if( !tiersToRem.contains( vvTierOptLists.get( i ).getTier() ) ) optRatio.add( vvTierOptLists.get( i ) );
				}
				ArrayList<TierValueEntry> maxRatio = new ArrayList<TierValueEntry>( ); 
				for(int i = 0 ;i < vvTierMaxRatLists.size() ;i++){
					if( !tiersToRem.contains( vvTierMaxRatLists.get( i ).getTier() ) ) maxRatio.add( vvTierMaxRatLists.get( i ) );
				}
				Tool.printDebugMsg("removeVVTierbySAS, vv setTierPriority "+localPriority );
				if( ! bas.setTierPriority( localPriority) ) Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierPriority failed" );
				Tool.printDebugMsg("setTierMaximumOccupiedSpace "+vv.getBATIdString()+", "+maxRatio );
				if( !  bas.setTierMaximumOccupiedSpace(  maxRatio )  ) Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierMaximumOccupiedSpace failed");
				Tool.printDebugMsg("setTierOptimal "+vv.getBATIdString()+", "+optRatio);
				// The filtered optimal distribution is written first, and then the migrate
				// distribution is cleared.
				if( !  bas.setTierOptimalDistribution( optRatio)  ) Tool.printDebugMsg("BAS "+bas.getBASIdString()+", setTierOptimalDistribution failed");
				if( !  bas.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("BAS:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				
				// Every related BAS gets the filtered lists and has its migrate distribution
				// cleared, matching what was done to the volume's own BAS.
				ArrayList belongBAS = vv.getBelongBASs(); // for take snapshot
				Tool.printDebugMsg("removeVVTierbySAS, belongBAS "+belongBAS );
				BAS basForVSnapshot = null;
				if( belongBAS.size()>0 ){
					basForVSnapshot = ( BAS)belongBAS.get( 0 );
					if( basForVSnapshot!=null ){
						Tool.printDebugMsg("vv set reverse TierPriority "+seReservePriority);
						if( ! basForVSnapshot.setTierPriority( seReservePriority) ) Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierPriority failed" );
						if( !  basForVSnapshot.setTierMaximumOccupiedSpace( maxRatio )  ) Tool.printDebugMsg("basForVSnapshot "+basForVSnapshot.getBASIdString()+", setTierMaximumOccupiedSpace failed");
						if( !  basForVSnapshot.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
					}
				}
								
				// set tiering attribute for local shared container
				BAT batForSC=null, rbatForSC=null;
				BAS basForSC=null,rbasForSC=null;
				batForSC=getBATForContainer(vv); 
				
				if( batForSC!=null )basForSC=batForSC.getOwnBAS();
				if( basForSC!=null ){
					if( ! basForSC.setTierPriority( localPriority) ) Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierPriority failed" );
					if( !  basForSC.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("basForContainer "+basForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  basForSC.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				// set tiering attribute for remote shared container
				rbatForSC=getRemoteBATForContainer( vv ); 
				if( rbatForSC!=null )rbasForSC=rbatForSC.getOwnBAS();
				if( rbasForSC!=null ){ 
					if( ! rbasForSC.setTierPriority( localPriority) ) Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierPriority failed" );
					if( !  rbasForSC.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("rbasForContainer "+rbasForSC.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  rbasForSC.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				
				// set tiering attribute for volume pair or take SI for current VV 
				BAS basForAsync=vv.getBelongBASForVolPairAsync();
				BAS basForAsyncSI=vv.getBelongBASForAsyncTakeSI();
				if( basForAsync!=null ){
					if( ! basForAsync.setTierPriority( seReservePriority) ) Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsync.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("basForAsync "+basForAsync.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  basForAsync.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				if( basForAsyncSI!=null ){ 
					if( ! basForAsyncSI.setTierPriority( seReservePriority) ) Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierPriority failed" );
					if( !  basForAsyncSI.setTierMaximumOccupiedSpace( maxRatio)  ) Tool.printDebugMsg("basForAsyncSI "+basForAsyncSI.getBASIdString()+", setTierMaximumOccupiedSpace failed");
					if( !  basForAsyncSI.clearTierOptimalDistributionForMigrate()  ) Tool.printDebugMsg("basForVSnapshot:"+ bas.getBASIdString()+",clearTierOptimalDistributionForMigrate failed");
				}
				
			}catch (Exception ex){
				ret=-1;
				Tool.printDebugMsg("removeVVTierbySAS ",ex);	
			}

		}
	
		return ret;
		
	}
	
	/**
	 * Get the BAT object on the device of "vv" whose source BAS is the own BAS of "vv".<br>
	 * @param vv which need find it's container.
	 * @return the BAT object, or null if none is found.
	 */
	public BAT getRemoteBATForContainer( BAT vv ){
		BAT targetVV=vv,bat=null;
		BAS ownBAS=targetVV.getOwnBAS();
		// Only BATs on the volume's own device are searched. When the volume has no own BAS, null
		// is returned without scanning.
		ArrayList batList = new ArrayList(  vv.device.dataManager.getEIObjects(23) ); // BAT, obj type 23
		if( ownBAS!=null ){
			Iterator i = batList.iterator();
			while( i.hasNext() ) {
				bat = (BAT)i.next();
				// Matching is done on the BAS id string, and the first matching BAT is returned.
				if( bat.getSrcBASForVVAttribute().equals( ownBAS.getBASIdString())   ) return bat;
			}
		}
		return null;
		
	}
	
	/**
	 * Search all devices for the container BAT created for "vv".<br>
	 * @param vv which need find it's container.
	 * @return the BAT object, or null if none is found.
	 */
	public BAT getBATForContainer(BAT vv){
		Iterator iterator = devList.iterator();
		Device dev = null;
		BAT batForSC = null;
		while (  iterator.hasNext() ){
			dev= ( Device) iterator.next() ;
			// Devices are tried in devList order, and the first device that yields a container
			// wins.
			batForSC = getBATForContainer(dev, vv );
			if( batForSC != null ) return batForSC;
		}
		return null;
	}
	
	/**
	 * Get the container BAT created for the virtual volume on the device.<br>
	 * @param device which storage the container.
	 * @param targetVV which want to find it's container on the device.
	 * @return the BAT object, or null if none is found.
	 */
	public BAT getBATForContainer(Device device,BAT targetVV){
		ArrayList belongBAT = null;
		BAT batForSC = null;
		BAS basForSC = null;
		ArrayList basList = new ArrayList(  device.dataManager.getEIObjects(22) ); // BAS, obj type 22
		Iterator i = basList.iterator();
		while( i.hasNext() ) {
			basForSC = (BAS)i.next();
			// The first BAS naming this volume's id and owning at least one BAT gives the result.
			// If a matching BAS has no BAT, the scan goes on, and null is returned when nothing
			// matches.
			if( basForSC.getVVForCreateSASAttribute().equals( targetVV.getBATIdString())  ) {
				belongBAT = basForSC.getBelongBAT();
				if( belongBAT.size()!=0 ) {
					batForSC = (BAT)belongBAT.get( 0);
					return batForSC;
				}
			}
		}
		return batForSC;
	}
	
	/**
	 * Get SASMediaExtent object by the identifier.
	 * @param sasMeUid SASMediaExtent m_uid
	 * @return SASMediaExtent object.
	 */
	public SASMediaExtent getSASMe(long sasMeUid){
		Iterator iterator = devList.iterator();
		SASMediaExtent me = null;
		Device dev = null;
		while( iterator.hasNext() ) {
			dev= ( Device)iterator.next() ;
			// Returns the extent from the first device in devList that has it, or null if none
			// does.
			if( (me=dev.getSASMeObject( sasMeUid ))!=null )break;
		}
		return me; 
	}
	

}
