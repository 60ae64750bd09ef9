/*
 * Holds agent settings for SNTP servers and their poll time, and SNMP settings that setSNMPParam
 * loads from a JSON object. By default the community is "public", v1 is on, v3 is off and
 * snmpCfgVer is -1. The v3 fields are filled only when the JSON carries cfgVer above 0.
 */
package jalterix.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class AgentConfig {
    String snmpCommunity = "public";
    ArrayList<String> sntpIP = new ArrayList<String>();
    /**
     * -1 until setSNTPPollTime is called.
     */
    int sntpPollTime = -1;
    
    /**
     * -1 until setSNMPParam reads it; above 0 means the v3 fields were loaded.
     */
    int snmpCfgVer = -1;
    String snmpSecurityName = "";
    int snmpMajor = 0;
    int snmpMinor = 0;
    boolean snmpV1 = true;
    boolean snmpV3 = false;
    String snmpAuth = "";
    String snmpAuthPw = "";
    String snmpPrivacy = "";
    String snmpPrivacyPw = "";
    
    public void addSNTPIP(String ip)
    {
        sntpIP.add(ip);
    }
    
    public void clearSNTPIP()
    {
    	sntpIP.clear();
    }
    
    public void setSNTPPollTime(int pollTime)
    {
    	sntpPollTime = pollTime;
    }
    
    public String[] getSNTPIP() 
    {
    	// Copies the list into a new array, so changing the result does not change the stored
    	// servers.
    	String[] out = new String[sntpIP.size()];
    	for(int i=0; i<sntpIP.size(); i++)
    		out[i] = sntpIP.get(i);
        return out;
    }
    
    public int getSNTPPollTime() 
    {
    	return sntpPollTime;
    }
    
    public void setSNMPParam(JSONObject jObj)
    {
    	// Fields are set one at a time, so a missing key makes the org.json getter throw after the
    	// earlier fields are already set; e.g. without "name", major, minor, v1 and v3 change but
    	// name, auth and the passwords keep their old values.
    	try {
    		snmpCommunity = jObj.getString("community");
    		snmpCfgVer = jObj.getInt("cfgVer");
    		// A cfgVer of 0 or less updates only the community and cfgVer.
    		if(jObj.getInt("cfgVer") > 0) {
    			snmpMajor = jObj.getInt("major");
    			snmpMinor = jObj.getInt("minor");
    			snmpV1 = jObj.getBoolean("v1");
    			snmpV3 = jObj.getBoolean("v3");
    			snmpSecurityName = jObj.getString("name");
    			snmpAuth = jObj.getString("auth");
    			snmpAuthPw = jObj.getString("authPw");
    			snmpPrivacy = jObj.getString("privacy");
    			snmpPrivacyPw = jObj.getString("privacyPw");    		
    		}
    	} catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void setSNMPCommunity(String snmpCom) 
    {
    	snmpCommunity = snmpCom;
    }
    
    public String getSNMPCommunity() 
    {
    	return snmpCommunity;
    }
    
    public int getSNMPCfgVer() 
    {
    	return snmpCfgVer;
    }
    
    public boolean isSupportSnmpv3() 
    {
    	// True only when cfgVer above 0 was loaded.
    	if(snmpCfgVer > 0)
    		return true;
    	else
    		return false;
    }
    
    public boolean getSNMPv1Mode() 
    {
    	return snmpV1;
    }
    
    public boolean getSNMPv3Mode() 
    {
    	return snmpV3;
    }
    
    public String getSNMPSecurityName() 
    {
    	return snmpSecurityName;
    }
    
    public String getSNMPAuth() 
    {
    	return snmpAuth;
    }
    
    public String getSNMPAuthPw() 
    {
    	return snmpAuthPw;
    }
    
    public String getSNMPPrivacy() 
    {
    	return snmpPrivacy;
    }
    
    public String getSNMPPrivacyPw() 
    {
    	return snmpPrivacyPw;
    }
}
