/*
 * Collects, for one pool, the IDs of its logical drives and virtual volumes without duplicates.
 * Passing 0 to either setter clears that list instead of adding it.
 */
package jalterix.jobs.object;

import jalterix.dataService.SAS;

import java.util.ArrayList;

public class PoolDatabase {
	/**
	 * A raw list: ints are boxed as Integer here and longs as Long in vvs.
	 */
	private ArrayList lds = new ArrayList();
	public void setLds(int ldId){
		if(ldId==0){
			this.lds.clear();
		}else if(!this.lds.contains(ldId)){
			this.lds.add(ldId);
		}
	}
	public ArrayList getLds(){
		return this.lds;
	}
	private SAS sas = null;
	public void setPool(SAS s){
		this.sas = s;
	}
	public SAS getPool(){
		return this.sas;
	}
	
	private ArrayList vvs = new ArrayList();
	public void setVVs(long vvId){
		if(vvId==0){
			this.vvs.clear();
		}else if(!this.vvs.contains(vvId)){
			this.vvs.add(vvId);
		}
	}
	public ArrayList getVVs(){
		return this.vvs;
	}
}
