/*
 * Keeps a tier ratio list and a global priority list of TierValueEntry values and derives per-tier
 * lists from them, each returned sorted ascending by tier. Both lists start empty until
 * setOptTierRatioList loads them. The int-taking variants fall back to a single entry for the
 * given tier when the ratio list is empty, while the others build on it and fill in tiers found
 * only in the global list. Local priorities are tier+1 for tiers with a nonzero ratio and 128+tier
 * for the rest, and the reverse variant hands out the low values in the opposite tier order.
 */
package jalterix.dataService;

import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DataServiceDatabase {

	private ArrayList<TierValueEntry> optTierRatioList = new ArrayList<TierValueEntry>();
	private ArrayList<TierValueEntry> globalPriorityList = new ArrayList<TierValueEntry>();

	public DataServiceDatabase() {
	}

	public void setOptTierRatioList(ArrayList<TierValueEntry> optRatio, ArrayList<TierValueEntry> globalPriority) {
		// The ratio list is kept by reference, so caller changes and the in-place sort in
		// getTierLocalPriority are shared with the caller; the global list is copied.
		this.optTierRatioList = optRatio;
		globalPriorityList.clear();
		globalPriorityList.addAll(globalPriority);
	}

	public static ArrayList<TierMEListEntry> sortTierMember(ArrayList<TierMEListEntry> list) {
		// Sorts in place and returns the same list; Collections.sort is stable, so entries with
		// equal tiers keep their order.
		Collections.sort(list, new Comparator<TierMEListEntry>() {
			@Override
			public int compare(TierMEListEntry o1, TierMEListEntry o2) {
				if(o1.getTier() < o2.getTier())
					return -1;
				else if(o1.getTier() > o2.getTier())
					return 1;
				else
					return 0;
			}
		});
		return list;
	}

	public static ArrayList<TierValueEntry> sortTierValue(ArrayList<TierValueEntry> list) {
		Collections.sort(list, new Comparator<TierValueEntry>() {
			@Override
			public int compare(TierValueEntry o1, TierValueEntry o2) {
				if(o1.getTier() < o2.getTier())
					return -1;
				else if(o1.getTier() > o2.getTier())
					return 1;
				else
					return 0;
			}
		});
		return list;
	}

	public ArrayList<TierValueEntry> getOptTierRatioList(int tier){

		ArrayList<TierValueEntry> ret = new ArrayList<TierValueEntry>();
		// A null or empty ratio list yields the single entry (tier, 100).
		if(optTierRatioList != null && optTierRatioList.size() != 0) {
			ret.addAll(getOptTierRatioList());
		}else {
			ret.add(new TierValueEntry(tier, 100));
		}
		return ret;
	}

	public ArrayList<TierValueEntry> getOptTierRatioList(){

		ArrayList<TierValueEntry> ret = new ArrayList<TierValueEntry>();
		if(optTierRatioList != null && optTierRatioList.size() > 0) {
			// Example: ratios (0,60),(2,40) with global tiers 0,1,2 give (0,60),(1,0),(2,40).
			ret = new ArrayList<TierValueEntry>(optTierRatioList);

			//find entries in globalPriorityList but not in optTierRatioList
			ArrayList<TierValueEntry> diffOfOri = getOriEntryNotInNewList(globalPriorityList, optTierRatioList);

			for(Iterator i=diffOfOri.iterator();i.hasNext();) {
				TierValueEntry entry = (TierValueEntry)i.next();
				if(entry.getTier() >= 0) {
					TierValueEntry optRatio = new TierValueEntry(entry.getTier(), 0);
					// Duplicate detection depends on TierValueEntry.equals.
					if(!ret.contains(optRatio))
						ret.add(optRatio);
				}
			}
		}
		return sortTierValue(ret);
	}

	public ArrayList<TierValueEntry> getOptTierRatioListForSI(int tier){

		ArrayList<TierValueEntry> ret = new ArrayList<TierValueEntry>();
		if(optTierRatioList != null && optTierRatioList.size() != 0) {
			ret.addAll(getOptTierRatioListForSI());
		}else {
			ret.add(new TierValueEntry(tier, 100));
		}
		return ret;
	}

	public ArrayList<TierValueEntry> getOptTierRatioListForSI(){

		ArrayList<TierValueEntry> ret = new ArrayList<TierValueEntry>();
		if(optTierRatioList != null && optTierRatioList.size() > 0) {
			ArrayList<TierValueEntry> tmp = new ArrayList<TierValueEntry>();
			for(TierValueEntry entry:optTierRatioList) {
				// Example: (2,30),(0,70),(1,0) keeps (2,30),(0,70), sorts them, then gives the
				// highest tier 100 and the rest 0: (0,0),(2,100).
				if(entry.getValue() == 0 || tmp.contains(entry))
					continue;
				tmp.add(entry);
			}
			// sortTierValue sorts tmp in place on each loop test, so tmp.get(i) reads the sorted
			// order.
			for(int i=0;i<sortTierValue(tmp).size();i++) {
				TierValueEntry entry = tmp.get(i);
				if(i == tmp.size() - 1) {
					ret.add(new TierValueEntry(entry.getTier(), 100));
				}else {
					ret.add(new TierValueEntry(entry.getTier(), 0));
				}
			}
		}
		return sortTierValue(ret);
	}

	public ArrayList<TierValueEntry> getMaxTierRatioList(int tier){

		ArrayList<TierValueEntry> maxTierRatioList = null;
		if(optTierRatioList != null && optTierRatioList.size() != 0) {
			maxTierRatioList = getMaxTierRatioList();
		}else {
			maxTierRatioList = new ArrayList<TierValueEntry>();
			maxTierRatioList.add(new TierValueEntry(tier, 100));
		}
		return maxTierRatioList;
	}

	public ArrayList<TierValueEntry> getMaxTierRatioList(){

		ArrayList<TierValueEntry> maxTierRatioList = new ArrayList<TierValueEntry>();
		// Unlike the int overload, this reads optTierRatioList without a null check, so it must be
		// non-null here.
		if(optTierRatioList.size() > 0) {
			ArrayList<TierValueEntry> diffOfOri = getOriEntryNotInNewList(globalPriorityList, optTierRatioList);

			for(Iterator i=optTierRatioList.iterator();i.hasNext();) {
				TierValueEntry entry = (TierValueEntry)i.next();
				if(entry.getTier() >= 0) {
					// Uses each entry's init value, not its current value, for both ratio and
					// global-only tiers.
					maxTierRatioList.add(new TierValueEntry(entry.getTier(), entry.getInitValue()));
				}
			}
			for(Iterator i=diffOfOri.iterator();i.hasNext();) {
				TierValueEntry entry = (TierValueEntry)i.next();
				if(entry.getTier() >= 0) {
					maxTierRatioList.add(new TierValueEntry(entry.getTier(), entry.getInitValue()));
				}
			}
		}
		return sortTierValue(maxTierRatioList);
	}

	public ArrayList<TierValueEntry> getTierLocalPriority(int tier){

		ArrayList<TierValueEntry> tierLocalPriority = null;
		if(optTierRatioList != null && optTierRatioList.size() != 0) {
			tierLocalPriority = getTierLocalPriority();
		}else {
			tierLocalPriority = new ArrayList<TierValueEntry>();
			tierLocalPriority.add(new TierValueEntry(tier, tier+1));
		}
		return tierLocalPriority;
	}

	public ArrayList<TierValueEntry> getTierLocalPriority(){

		ArrayList<TierValueEntry> tierLocalPriority = new ArrayList<TierValueEntry>();
		if(optTierRatioList != null && optTierRatioList.size() > 0) {
			// Sorts the stored ratio list itself in place, not a copy.
			ArrayList<TierValueEntry> opt = sortTierValue(optTierRatioList);
			// Global-only tiers are added only when the global list is longer than the ratio list.
			if(globalPriorityList !=null && globalPriorityList.size() > opt.size()) {
				ArrayList<TierValueEntry> diffList = getOriEntryNotInNewList(globalPriorityList, opt);
				for(Iterator i=diffList.iterator();i.hasNext();) {
					TierValueEntry d = (TierValueEntry)i.next();
					// Example: ratios (0,70),(1,0),(2,30) plus global-only tier 3 give
					// (0,1),(1,129),(2,3),(3,131).
					tierLocalPriority.add(new TierValueEntry(d.getTier(), 128+d.getTier()));
				}
			}
			for(Iterator i=opt.iterator();i.hasNext();) {
				TierValueEntry entry = (TierValueEntry)i.next();
				if(entry.getValue() == 0) {
					tierLocalPriority.add(new TierValueEntry(entry.getTier(), 128+entry.getTier()));
				}else {
					tierLocalPriority.add(new TierValueEntry(entry.getTier(), entry.getTier()+1));
				}
			}
		}
		return sortTierValue(tierLocalPriority);
	}

	public ArrayList<TierValueEntry> getReverseTierLocalPriority(){
		return getReverseTierLocalPriority(getOptTierRatioList(), getTierLocalPriority());
	}

	public ArrayList<TierValueEntry> getReverseTierLocalPriority(int tier){
		return getReverseTierLocalPriority(getOptTierRatioList(tier), getTierLocalPriority(tier));
	}

	/**
	 * Example: opt (0,70),(1,0),(2,30) with localPri (0,1),(1,129),(2,3) collects 3 then 1 and
	 * gives (0,3),(1,129),(2,1).
	 */
	private ArrayList<TierValueEntry> getReverseTierLocalPriority(ArrayList<TierValueEntry> opt, ArrayList<TierValueEntry> localPri){
		ArrayList<TierValueEntry> reverseTierLocalPriority  = new ArrayList<TierValueEntry>();
		ArrayList<TierValueEntry> tmpList = new ArrayList<TierValueEntry>();

		// Collects the priorities below 128 (tiers with a nonzero ratio) from last to first, so
		// they can be handed out in reverse order.
		for(int i=localPri.size()-1;i>=0;i--) {
			TierValueEntry priEntry = (TierValueEntry)localPri.get(i);
			if(priEntry.getValue() >= 128)
				continue;
			tmpList.add(priEntry);
		}
		for(int i=0;i<opt.size();i++) {
			TierValueEntry optEntry = (TierValueEntry)opt.get(i);
			if (optEntry.getValue() != 0 && tmpList.size()>0) {
				TierValueEntry tmp = tmpList.remove(0);
				reverseTierLocalPriority.add(new TierValueEntry(optEntry.getTier(), tmp.getValue()));
			}else if(i<localPri.size()){
				TierValueEntry entry1 = (TierValueEntry)localPri.get(i);
				reverseTierLocalPriority.add(entry1);
			}
		}

		return sortTierValue(reverseTierLocalPriority);
	}


	/**
	 * Matches on tier alone, keeping oriList order and duplicates.
	 */
	public static ArrayList<TierValueEntry> getOriEntryNotInNewList(ArrayList<TierValueEntry> oriList, ArrayList<TierValueEntry> newList){
		ArrayList<TierValueEntry> retOri = new ArrayList<TierValueEntry>();

		boolean foundInNew;
		TierValueEntry oriEntry;
		for (Iterator i = oriList.iterator();i.hasNext();) {
			oriEntry = (TierValueEntry)i.next();
			foundInNew = false;
			for (Iterator j=newList.iterator();j.hasNext();) {
				TierValueEntry newEntry = (TierValueEntry)j.next();
				if (oriEntry.getTier() == newEntry.getTier()) {
					foundInNew = true;
					break;
				}
			}
			if (!foundInNew) {
				retOri.add(oriEntry);
			}
		}
		return retOri;
	}

	/**
	 * Unequal sizes return oriList size minus newList size, negative when newList is longer. Equal
	 * sizes return the count of ori entries with no tier-and-value match, e.g. (0,50),(1,50)
	 * against (0,60),(1,40) gives 2. Matches do not consume newList entries, so duplicates can
	 * hide a difference.
	 */
	public static int checkTierEntry(ArrayList<TierValueEntry> oriList, ArrayList<TierValueEntry> newList){
		int diff = 0;
		if ((diff=(oriList.size()-newList.size()))==0) {
			diff = oriList.size();
			for (Iterator i = oriList.iterator();i.hasNext();) {
				dataServiceCode.TierValueEntry oriEntry = (dataServiceCode.TierValueEntry) i.next();
				for (Iterator j=newList.iterator();j.hasNext();) {
					dataServiceCode.TierValueEntry newEntry = (dataServiceCode.TierValueEntry)j.next();
					if (oriEntry.getTier() == newEntry.getTier() && oriEntry.getValue() == newEntry.getValue()){
						diff--;
						break;
					}
				}
			}
		}
		return diff;
	}
}
