/*
 * Parameter holder for a multipath job: a fixed type, the multipath objects it acts on, a
 * load-balance type and an available LUN. A static helper turns a policy name into its numeric
 * code.
 */
package jalterix.jobs.params;

import jalterix.EonPath.EonPathMain;
import jalterix.data.EonPathLun;
import jalterix.data.EonPathMultipathDev;

public class MPIOParam{
	private int m_type;
	private EonPathMain mpio;
	private EonPathMultipathDev md;
	private int lbtype;
	private EonPathLun alun;
	
	public MPIOParam(int type) {
		m_type = type;
	}
	public int getType() {
		return m_type;
	}
	
	public EonPathMain getMPIO() {
		return mpio;
	}
	
	public void setMpio(EonPathMain mpio) {
		this.mpio = mpio;
	}
	
	public EonPathMultipathDev getMD() {
		return md;
	}
	
	public void setMd(EonPathMultipathDev md) {
		this.md = md;
	}

	public int getLBType() {
		return lbtype;
	}
	
	public void setLbtype (int lbtype) {
		this.lbtype = lbtype;
	}
	
	/**
	 * Matches the name case-insensitively. For example, "round robin" gives 2, and any unknown
	 * name gives 1, the same code as MINI QUEUE. A null argument throws NullPointerException.
	 */
	public static int fromPolicyStrToCode(String policyStr) {
		if  (policyStr.equalsIgnoreCase("FAIL OVER")) {
			return 0;
		} else if (policyStr.equalsIgnoreCase("ROUND ROBIN")) {
			return 2;
		} else if (policyStr.equalsIgnoreCase("MINI QUEUE")) {
			return 1;
		} else if (policyStr.equalsIgnoreCase("VENDOR SPEC")) {
			return 3;
		} else {
			//default
			return 1;
		}
	}
	public EonPathLun getAvailLun() {
		return alun;
	}
	
	public void setAvailLun(EonPathLun alun) {
		this.alun = alun;
	}
}
