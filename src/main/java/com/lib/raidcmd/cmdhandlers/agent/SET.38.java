package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.BAT;
import jalterix.dbflush.DbInfo;
import jalterix.jobs.JobException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tool.Tool;

/**
 * Command handler that builds the database-flush configuration for an agent and edits per-volume
 * flush settings. The four-slot Vector built by getDBFFromJSON is the shared layout: 0 host
 * cluster lines, 1 second-node cluster lines, 2 database entry lines, 3 map of key to DbInfo list.
 */
public class SET implements ICommand
{
    /**
     * Renders slot 2 and slot 3 of the Vector as an XML string with one "oracle" element per map
     * key. Any exception is printed and an empty string is returned instead of partial XML.
     */
    public String writeXmlFile(Vector allList)
    {
        try
        {
            Document document = DocumentHelper.createDocument();
            Element rootElement = document.addElement("xml");

            ArrayList<String> tablelist = new ArrayList<String>();
            tablelist = (ArrayList<String>) allList.get(2);

            HashMap<String, List<DbInfo>> DBlist = (HashMap<String, List<DbInfo>>) allList
                    .get(3);
            if (DBlist.size() != 0)
            {
                Iterator it = DBlist.keySet().iterator();
                while (it.hasNext())
                {

                    Element oracleElement = rootElement.addElement("oracle");
                    oracleElement.addAttribute("stype", "db");

                    String key = (String) it.next();

                    // The key is expected to hold at least two colon-separated parts. A key
                    // without a colon makes array[1] throw, which ends the whole render in the
                    // catch.
                    String[] array = key.split(":");

                    String dbname = "";

                    String ip = "";

                    String port = "";

                    String username = "";

                    String password = "";

                    String status = "";

                    // Takes the first entry line containing both key parts as substrings, so a
                    // part that also appears inside another entry can match the wrong line. If
                    // none matches, the host element keeps empty texts.
                    for (int k = 0; k < tablelist.size(); k++)
                    {
                        String str = tablelist.get(k);

                        if (!(str.contains(array[0]) && str.contains(array[1])))
                        {
                            continue;

                        }

                        // Entry layout is status;type;user;pass;ip;name;port, the same one
                        // getDBFFromJSON builds. Index 1 (type) is not written to the XML.
                        String[] result = str.split(";");

                        status = result[0];

                        username = result[2];

                        password = result[3];

                        ip = result[4];

                        dbname = result[5];

                        port = result[6];

                        break;
                    }

                    Element oracleChildElement = oracleElement.addElement("host");
                    oracleChildElement.addElement("name").setText(dbname);
                    oracleChildElement.addElement("ip").setText(ip);
                    oracleChildElement.addElement("port").setText(port);
                    oracleChildElement.addElement("user").setText(username);
                    oracleChildElement.addElement("pwd").setText(password);
                    oracleChildElement.addElement("status").setText(status);

                    List<DbInfo> rlist = new ArrayList<DbInfo>();
                    rlist = (List<DbInfo>) DBlist.get(key);

                    for (int c = 0; c < rlist.size(); c++)
                    {
                        DbInfo db = new DbInfo();
                        db = rlist.get(c);

                        Element oracleChildElement2 = oracleElement.addElement("node");
                        oracleChildElement2.addElement("name").setText(db.getServername());
                        oracleChildElement2.addElement("ip").setText(db.getIp());
                        oracleChildElement2.addElement("port").setText(db.getPort());
                        oracleChildElement2.addElement("user").setText(db.getUsername());
                        oracleChildElement2.addElement("pwd").setText(db.getPassword());
                        oracleChildElement2.addElement("status").setText(db.getStatus());
                    }
                }
            }

            XMLWriter writer = null;
            // Pretty-printed UTF-8 output; the string is returned directly, so the encoding only
            // affects the XML declaration.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("utf-8");

            StringWriter sw = new StringWriter();
            writer = new XMLWriter(sw, format);
            writer.write(document);
            writer.close();

            return sw.getBuffer().toString();

        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        return "";
    }
    

    
    /**
     * Builds the text file body sent to an agent as DbParam.txt: one cluster line from slot 0
     * (host) or slot 1 (second node), then database lines. An IOException leaves whatever was
     * buffered before the failure, possibly nothing if the BufferedWriter was not flushed.
     */
    public String writetotxtfile(boolean isHost, Vector allList)
    {
        
        StringWriter sw = new StringWriter();
        BufferedWriter buff = new BufferedWriter(sw);
        try
        {

            List<String> list2 = new ArrayList<String>();
            String infoparameter = null;

            ArrayList<String> list1 = new ArrayList<String>();
            list1 = (ArrayList<String>) allList
                    .get((isHost ? 0 : 1));

            ArrayList<String> tablelist = new ArrayList<String>();
            tablelist = (ArrayList<String>) allList.get(2);

            HashMap<String, List<DbInfo>> DBlist = (HashMap<String, List<DbInfo>>) allList
                    .get(3);

            // Needs at least one cluster line. With isHost false, slot 1 is only filled when
            // cluster is enabled and a node IP is given, so an empty slot 1 throws
            // IndexOutOfBoundsException here, outside the IOException catch.
            infoparameter = (String) list1.get(0);

            for (int i = 0; i < infoparameter.length(); i++)
            {
                buff.write(infoparameter.charAt(i));
            }
            buff.newLine();

            // Cluster line layout is cluster;node2;recordlog;model, so index 3 is the "model:db"
            // or "model:no" field. Only "db" also emits the DbInfo entries from slot 3.
            String[] array = infoparameter.split(";");
            if (array[3].trim().contains("db"))
            {
                list2 = tablelist;
                for (Iterator it = list2.iterator(); it.hasNext();)
                {
                    infoparameter = (String) it.next();
                    // An empty entry line stops the output, so entries after it are dropped, not
                    // just skipped.
                    if (infoparameter.equals(""))
                    {
                        break;
                    }
                    // The split result is discarded; the line is written unchanged.
                    infoparameter.split(";");
                    for (int i = 0; i < infoparameter.length(); i++)
                    {
                        buff.write(infoparameter.charAt(i));
                    }
                    buff.newLine();
                }
                if (DBlist.size() != 0)
                {
                    for (Iterator dbIt = DBlist.keySet().iterator(); dbIt.hasNext();)
                    {
                        String key = (String) dbIt.next();

                        List<DbInfo> list = new ArrayList<DbInfo>();
                        list = (List<DbInfo>) DBlist.get(key);
                        for (int a = 0; a < list.size(); a++)
                        {
                            DbInfo info = new DbInfo();
                            info = list.get(a);

                            // DbInfo entries are always written with type "1", in the same
                            // status;type;user;pass;ip;name;port order as the entry lines.
                            String url = info.getStatus() + ";" + "1;"
                                    + info.getUsername() + ";" + info.getPassword() + ";"
                                    + info.getIp() + ";" + info.getServername() + ";"
                                    + info.getPort();
                            for (int i = 0; i < url.length(); i++)
                            {
                                buff.write(url.charAt(i));
                            }
                            buff.newLine();
                        }
                    }
                }
            }
            else
            {

                list2 = tablelist;
                for (Iterator it = list2.iterator(); it.hasNext();)
                {
                    infoparameter = (String) it.next();
                    if (infoparameter.equals(""))
                    {
                        break;
                    }
                    for (int i = 0; i < infoparameter.length(); i++)
                    {
                        buff.write(infoparameter.charAt(i));
                    }
                    buff.newLine();
                }
            }
            buff.close();
        }
        catch (IOException e)
        {

        }

        return sw.getBuffer().toString();
    }

    
    /**
     * Converts the parsed command JSON into the four-slot Vector consumed by the two writers. Slot
     * 3 is taken as-is from element 2 of the agent's temporary DBF settings, not from the JSON.
     */
    public Vector getDBFFromJSON(JSONObject obj, Agent agent) throws JSONException
    {
        Vector ret = new Vector();

        HashMap<String, List<DbInfo>> DBlist = (HashMap<String, List<DbInfo>>) agent
                .getTempDBFSettings().get(2);
        ArrayList<String> clusterlist = new ArrayList<String>();

        ArrayList<String> clusterlist2 = new ArrayList<String>();

        ArrayList<String> tablelist = new ArrayList<String>();

        // Throws JSONException if "nodeip" is missing; setDbFlushSetting always puts it, possibly
        // empty.
        String node2ip = obj.getString("nodeip").trim();

        String record = "";
        String node1 = "";
        String node2 = "";
        String ishost = "";

        // record
        if (obj.getBoolean("flushlog"))
        {
            record = "recordlog:Enable";
        }
        else
        {
            record = "recordlog:Disable";
        }

        // nodes
        if (node2ip.equals(""))
        {
            node1 = "node2: ";
            node2 = "node2: ";
        }
        else
        {
            node1 = "node2:" + agent.ip;
            node2 = "node2:" + node2ip;
        }

        // model
        if (obj.getString("clusterModel").equalsIgnoreCase("dbc"))
        {
            ishost = "model:db";
        }
        else
        {
            ishost = "model:no";
        }

        String clusterStr = "";
        if (obj.getBoolean("cluster"))
        {
            clusterStr = "cluster:Enable";
            // The second node's line is only produced for an enabled cluster with a non-empty node
            // IP. That leaves slot 1 empty in every other case.
            if (node2ip.length() > 0)
            {
                String str1 = clusterStr + ";" + node1 + ";"
                        + record + ";" + ishost;

                clusterlist2.add(str1);
            }
        }
        else
        {
            clusterStr = "cluster:Disable";
        }

        String str = clusterStr + ";" + node2 + ";" + record
                + ";" + ishost;

        clusterlist.add(str);

        // database
        JSONArray arr = obj.getJSONArray("dbset");

        for (int i = 0; i < arr.length(); i++)
        {
            JSONObject obj2 = arr.getJSONObject(i);

            String url = "";
            String status = "";
            if (obj2.getString("enable").equalsIgnoreCase("Enable"))
            {
                status = "Enable";
            }
            else
            {
                status = "Disable";
            }

            // Type codes: sqlserver 2, oracle 1, mysql 3, anything else 7. Code 7 entries carry
            // single-space placeholders for user, pass, ip, name and port, so "user" and the other
            // fields are not required for them.
            String type = "";
            if (obj2.getString("type").equals("sqlserver"))
            {
                type = "2";
            }
            else if (obj2.getString("type").equals("oracle"))
            {
                type = "1";
            }
            else if (obj2.getString("type").equals("mysql"))
            {
                type = "3";
            }
            else
            {
                type = "7";
            }

            if (type.equals("7"))
            {
                url = status + ";" + type + ";" + " "
                        + ";" + " " + ";" + " " + ";"
                        + " " + ";" + " ";
            }
            else
            {
                // Values are joined with ";" unescaped, so a ";" inside a password or name shifts
                // every later field for readers that split on ";".
                url = status + ";" + type + ";"
                        + obj2.getString("user") + ";" + obj2.getString("pass")
                        + ";" + obj2.getString("ip") + ";"
                        + obj2.getString("name") + ";" + obj2.getString("port");
            }

            tablelist.add(url);
        }

        ret.add(clusterlist);
        ret.add(clusterlist2);
        ret.add(tablelist);
        ret.add(DBlist);

        return ret;
    }
    
    /**
     * Edits one comma-separated flush entry (ip,os[,disk]) of a BAT object. Expected arguments:
     * [2] object id in hex, [3] entry index, [4..6] up to three of ip=, os=, disk=. Anything above
     * 7 arguments is rejected.
     */
    private int setVVFlushSetting(RaidCmd raidcmd, String[] arrayParms)
            throws AgentException, EIException
    {

        if (arrayParms.length < 5)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);
        }
        if (arrayParms.length > 7)
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[7] });
        }
        Device dev = raidcmd.m_device;
        // Long.parseLong with radix 16 throws NumberFormatException for a non-hex id instead of
        // returning the invalid-parameter result.
        BAT vv = dev.getBATObject(Long.parseLong(arrayParms[2], 16));
        if (vv == null)
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[2] });
        }
        if (!Tool.isNumberic(arrayParms[3]))
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[3] });
        }
        int index = Integer.parseInt(arrayParms[3]);
        String[] flushSetting = null;
        int len = 0;
        // An empty attribute means no entries exist, so len stays 0 and any index is rejected
        // below.
        if (!vv.getFlushInformationAttribute().equals(""))
        {
            flushSetting = vv.getFlushInformation();
            len = flushSetting.length;
        }
        String newIp = "";
        String newOS = "";
        String newDisk = "";
        String oldFlushStr;
        String[] oldFlushArr;
        int chkFlag = 0;
        if (len == 0 || index >= len)
        {
            return RaidToolLib.invalidParamter(raidcmd,
                    "command_result_invalid_param", new String[] { "" + arrayParms[3] });
        }
        oldFlushStr = flushSetting[index];
        oldFlushArr = oldFlushStr.split(",");
        // A repeated key overwrites the earlier value. A value containing "=" splits into more
        // than two parts and is rejected as an unknown argument.
        for (int i = 4; i < arrayParms.length; i++)
        {
            if (arrayParms[i].startsWith("ip=") && arrayParms[i].split("=").length == 2)
            {
                newIp = arrayParms[i].split("=")[1];
                if (!RaidToolLib.isIPValid(newIp, false))
                {
                    return RaidToolLib.invalidParamter(raidcmd,
                            "general_output_unknownIP", new String[] { ""
                                    + arrayParms[i] });
                }
            }
            else if (arrayParms[i].startsWith("os=")
                    && arrayParms[i].split("=").length == 2)
            {
                newOS = arrayParms[i].split("=")[1];
                if (!newOS.equalsIgnoreCase("windows")
                        && !newOS.equalsIgnoreCase("solaris")
                        && !newOS.equalsIgnoreCase("linux")
                        && !newOS.equalsIgnoreCase("mac")
                        && !newOS.equalsIgnoreCase("hp-ux")
                        && !newOS.equalsIgnoreCase("ibm-aix"))
                {
                    return RaidToolLib.invalidParamter(raidcmd,
                            "command_result_invalid_param", new String[] { ""
                                    + arrayParms[i] });
                }
            }
            else if (arrayParms[i].startsWith("disk=")
                    && arrayParms[i].split("=").length == 2)
            {
                newDisk = arrayParms[i].split("=")[1];
            }
            else
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { ""
                                + arrayParms[i] });
            }
        }

        // If modified both os and disk.
        if (!newOS.isEmpty() && !newDisk.isEmpty())
        {
            if (newOS.equalsIgnoreCase("ibm-aix"))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
            else if (newOS.equalsIgnoreCase("windows") && !Tool.isNumberic(newDisk))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
        }
        else if (!newOS.isEmpty())
        {
            if (!newOS.equalsIgnoreCase("ibm-aix")
                    && oldFlushArr[1].equalsIgnoreCase("IBM AIX"))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "os="
                                + newOS });
            }
            else if (newOS.equalsIgnoreCase("windows") && !Tool.isNumberic(oldFlushArr[2]))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "os="
                                + newOS });
            }
        }
        else if (!newDisk.isEmpty())
        {
            if (oldFlushArr[1].equalsIgnoreCase("IBM AIX"))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
            else if (oldFlushArr[1].equalsIgnoreCase("Windows")
                    && !Tool.isNumberic(newDisk))
            {
                return RaidToolLib.invalidParamter(raidcmd,
                        "command_result_invalid_param", new String[] { "" + "disk="
                                + newDisk });
            }
        }

        // Normalises the OS to the stored spelling, for example "ibm-aix" to "IBM AIX", so the
        // unchanged checks and the AIX disk rule can compare against stored values.
        if (newOS.equalsIgnoreCase("windows"))
        {
            newOS = "Windows";
        }
        else if (newOS.equalsIgnoreCase("solaris"))
        {
            newOS = "Solaris";
        }
        else if (newOS.equalsIgnoreCase("linux"))
        {
            newOS = "Linux";
        }
        else if (newOS.equalsIgnoreCase("mac"))
        {
            newOS = "MacOS";
        }
        else if (newOS.equalsIgnoreCase("ibm-aix"))
        {
            newOS = "IBM AIX";
        }
        else if (newOS.equalsIgnoreCase("hp-ux"))
        {
            newOS = "HP-UX";
        }
        // chkFlag bits: 4 = ip unchanged, 2 = os unchanged, 1 = disk unchanged
        if (newIp.isEmpty() || newIp.equalsIgnoreCase(oldFlushArr[0]))
        {
            chkFlag |= 4;
        }
        if (newOS.isEmpty() || newOS.equalsIgnoreCase(oldFlushArr[1]))
        {
            chkFlag |= 2;
        }
        // Entries with only two fields have no disk. A new disk on such an entry always counts as
        // a change.
        if (newDisk.isEmpty()
                || (oldFlushArr.length > 2 && newDisk.equalsIgnoreCase(oldFlushArr[2])))
        {
            chkFlag |= 1;
        }
        // With all three bits set (4|2|1 = 7) nothing would change, so the call fails with an
        // "already exists" warning.
        if (chkFlag == 7)
        {
            return RaidToolLib.Fail(raidcmd, new JobException(
                    1, "vvFlushSetting_existedWaring"));
        }
        String flushSetStr = (newIp.isEmpty() ? oldFlushArr[0] : newIp) + ","
                + (newOS.isEmpty() ? oldFlushArr[1] : newOS);
        if (!newDisk.isEmpty())
        {
            flushSetStr += "," + newDisk;
        }
        else if (oldFlushArr.length > 2 && !newOS.equalsIgnoreCase("IBM AIX"))
        {
            flushSetStr += "," + oldFlushArr[2];
        }
        flushSetting[index] = flushSetStr;
        // The length check ignores separators between entries. Entries of 500, 400 and 124
        // characters give 1024 and are rejected, while 1023 passes.
        int flushStrLen = 0;
        for (int i = 0; i < flushSetting.length; i++)
        {
            flushStrLen += flushSetting[i].length();
        }

        // The limit is checked after flushSetting[index] is replaced, but the array is only
        // written back to vv on success.
        if (flushStrLen > 1023)

            return RaidToolLib.Fail(raidcmd, new JobException(
                    1, "vvFlushSetting_exceedLength",
                    new String[] { String.valueOf(1023) }));
        vv.setFlushInformation(flushSetting);

        return RaidToolLib.Successful(raidcmd);
    }
    
    
    /**
     * Parses "agentip clusterModel [nodeip=...] key=value..." into the JSON read by getDBFFromJSON
     * and writes DbParam.txt to the agent, and to the second node when clustering in host model.
     * Almost every failure is swallowed and the command still reports success.
     */
    private int setDbFlushSetting(RaidCmd raidcmd, String[] arrayParms)
            throws AgentException, EIException
    {
        String agentip = "";
        String nodeip = "";
        String clusterModel = "";

        String type[] = new String[0];
        String ip[] = new String[0];
        String port[] = new String[0];
        String name[] = new String[0];
        String user[] = new String[0];
        String pass[] = new String[0];
        String enable[] = new String[0];

        boolean cluster = false;
        boolean flushlog = false;
        boolean hasDBset = false;

        if (arrayParms.length < 3)
        {
            return RaidToolLib.noRequiredParamter(raidcmd);// invalid number of parameters.
        }

        Device device = raidcmd.m_device;
        Agent agent = device.getAgent();
        agentip = arrayParms[1];
        clusterModel = arrayParms[2];
        ArrayList[] valueList = null;
        try
        {
            // Only an out-of-band agent is replaced by a cached or newly logged-in flush agent for
            // agentip. A null or in-band agent is used as-is, and a null agent fails later inside
            // the generic catch.
            if (agent != null && !agent.inband)
            {
                agent = device.getFlushAgentMap(agentip);
                if (agent == null)
                {
                    agent = new Agent(agentip, 58632, (byte) 4, false,
                    		false, false);
                    agent.login();
                    agent.getAllComm();
                    device.setFlushAgentMap(agentip, agent);
                }
                // The lock is taken on every call, whether the agent is cached or new.
                agent.forceLock("", 0, 0);

            }

        }
        catch (AgentException e2)
        {
            e2.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
        }
        catch (ConnectException e)
        {
            e.printStackTrace();
            return RaidToolLib.invalidConfig(raidcmd, "command_no_exist_agent", null);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        // Set dbflush to agent.
        Agent agent2 = null;
        try
        {
            JSONObject jsonObject = new JSONObject();
            // substring(0, 7) throws when the fourth argument is shorter than 7 characters, or
            // arrayParms.length is 3. Both cases fall to the generic catch and still return
            // success.
            if (arrayParms[3].substring(0, 7).equalsIgnoreCase("nodeip="))
            {
                nodeip = arrayParms[3].substring(7, arrayParms[3].length());
            }
            jsonObject.put("nodeip", nodeip);
            jsonObject.put("clusterModel", clusterModel);

            JSONArray dbsetContentJSONArray = new JSONArray();

            // The loop starts at index 3, so the nodeip argument is revisited and matches no key.
            // Keys are tested with contains() in order, so a value containing "type=" is treated
            // as the type list.
            for (int i = 3; i < arrayParms.length; i++)
            {
                if (arrayParms[i].contains("type="))
                {
                    hasDBset = true;
                    type = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                    if (type[0].equals("msexchange"))
                    {

                    }
                }
                else if (arrayParms[i].contains("cluster="))
                {
                    // A cluster= or flushlog= value other than true or false leaves "cluster"
                    // unset, or writes the prior default for flushlog. An unset "cluster" makes
                    // getDBFFromJSON throw JSONException, which is silently ignored.
                    if (arrayParms[i].substring(8, arrayParms[i].length())
                            .equalsIgnoreCase("true"))
                    {
                        cluster = true;
                        jsonObject.put("cluster", cluster);
                    }
                    else if (arrayParms[i].substring(8, arrayParms[i].length())
                            .equalsIgnoreCase("false"))
                    {
                        cluster = false;
                        jsonObject.put("cluster", cluster);
                    }
                }
                else if (arrayParms[i].contains("flushlog="))
                {
                    if (arrayParms[i].substring(9, arrayParms[i].length())
                            .equalsIgnoreCase("true"))
                    {
                        flushlog = true;
                    }
                    else if (arrayParms[i].substring(9, arrayParms[i].length())
                            .equalsIgnoreCase("false"))
                    {
                        flushlog = false;
                    }

                    jsonObject.put("flushlog", flushlog);
                }
                else if (arrayParms[i].startsWith("ip="))
                {
                    ip = arrayParms[i].substring(3, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("port="))
                {
                    port = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("name="))
                {
                    name = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("user="))
                {
                    user = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("pass="))
                {
                    pass = arrayParms[i].substring(5, arrayParms[i].length()).split(",");
                }
                else if (arrayParms[i].startsWith("enable="))
                {
                    enable = arrayParms[i].substring(7, arrayParms[i].length())
                            .split(",");
                }

            }

            if (hasDBset)
            {
                // Lists are matched by position against type. Every other list needs at least as
                // many values, except that msexchange entries skip ip, port, name, user and pass.
                // A shorter list throws ArrayIndexOutOfBoundsException, which lands in the generic
                // catch.
                for (int index = 0; index < type.length; index++)
                {
                    JSONObject dbsetInnerJsonObject = new JSONObject();
                    dbsetInnerJsonObject.put("type", type[index]);
                    dbsetInnerJsonObject.put("ip", type[index].equals("msexchange") ? ""
                            : ip[index]);
                    dbsetInnerJsonObject.put("port", type[index].equals("msexchange") ? ""
                            : port[index]);
                    dbsetInnerJsonObject.put("name", type[index].equals("msexchange") ? ""
                            : name[index]);
                    dbsetInnerJsonObject.put("user", type[index].equals("msexchange") ? ""
                            : user[index]);
                    dbsetInnerJsonObject.put("pass", type[index].equals("msexchange") ? ""
                            : pass[index]);
                    dbsetInnerJsonObject.put("enable", enable[index]);
                    dbsetContentJSONArray.put(dbsetInnerJsonObject);
                }
            }
            jsonObject.put("dbset", dbsetContentJSONArray);
            Vector vec = getDBFFromJSON(jsonObject, agent);
            // The peer gets its file first. If the peer step throws, the host agent's file is
            // never written.
            if (cluster && clusterModel.equalsIgnoreCase("host"))
            {
                String node2ip = nodeip;
                node2ip = node2ip.trim();
                agent2 = device.getFlushAgentMap(node2ip);
                if (agent2 == null)
                {
                    agent2 = new Agent(node2ip, 58632,
                            (byte) 4, false, false, false);
                    agent2.login();
                    agent2.getAllComm();
                    String[] ret = null;
                    try
                    {
                        // The result is not used; an AgentException here is ignored.
                        ret = agent2.getAgentResidedHostInformation(5);
                    }
                    catch (AgentException e)
                    {}

                    device.setFlushAgentMap(node2ip, agent2);
                }
                agent2.forceLock("", 0, 0);

                agent2.writeFileExt3("DbParam.txt",
                        writetotxtfile(false, vec).getBytes());
            }

            agent.writeFileExt3("DbParam.txt",
                    writetotxtfile(true, vec).getBytes());
        }
        catch (AgentException e)
        {}
        catch (ConnectException e)
        {
            e.printStackTrace();
            Tool.printDebugMsg("ConnectException: ", e);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        catch (JSONException e)
        {

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return RaidToolLib.Successful(raidcmd);
    }
}
