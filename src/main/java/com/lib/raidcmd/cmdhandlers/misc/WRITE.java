package com.lib.raidcmd.cmdhandlers.misc;

import jalterix.Device;
import jalterix.xmlconfig.InfoTreeNodeList;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import tool.UnicodeProperties;

/**
 * <h1>WRITE</h1>
 *  <b>Prompt:</b> <p><code>write</code><i>&lt;filename&gt;</i></p>
 *  <b>Keyword:</b> <code>write</code><p>
 *  <b>Description:</b>  Save the setting of the storage to the specified file.<p>
 *  <b><i>Parameters:</i></b>
 *  <ul>
 *  <li><i>file name</i>      - name of the setting file</li>
 *  </ul>
 * <p>
 */

public class WRITE implements ICommand {
	StdOutput stdOP;
	
	public String getSingleLineHelpString(RaidCmd raidcmd) {
		return raidcmd.getProperty("singleLineHelp_write");
	}

	public String getManualString(RaidCmd raidcmd) {
		String str = "";
		str += raidcmd.getProperty("manuals_WRITE");
		return str;
	}

	public String getFullHelpString(RaidCmd raidcmd) {
		String str = "";
		str += raidcmd.getProperty("fullHelp_WRITE");
		return str;
	}

    /**
     * Save device configuration(vln) to file
     * @param raidcmd CLI tool
     * @param filename output file name
     * @param lunOnly only output lun
     * @param isXML output xml format file
     * @param isEncrypt encrypt the output file
     * @param isRetMsg if return output message
     * @return return code in standardOP
     */
	public int saveToFile(RaidCmd raidcmd, String filename, 
                          boolean lunOnly, boolean isXML, boolean isEncrypt, 
                          boolean isRetMsg) {
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		if (device == null) {
			stdOP.setValues(
				"",
				1,
				9,
				"",
				null,
				null,
				null);
			if (isRetMsg)
				raidcmd.println(stdOP.getOutput());
			return 9;
		}
		// lock it for configs
		try {
            // Every return after a successful lock releases the device again through unLock.
            device.forceLock(password, 0);
        } catch (Exception e) {
			stdOP.setValues(
				"",
				1,
				13,
				"",
				null,
				null,
				null);
			if (isRetMsg)
				raidcmd.println(stdOP.getOutput());
			return 13;
		}
		try {
            // The same status array is passed to every InfoTreeNodeList output so the text and XML
            // forms share one support level.
            int ret[] = device.getDataServiceStatusByLicenseType("VirtualVolumeSupportLevel");
			UnicodeProperties lang = new UnicodeProperties();
			UnicodeProperties fwDef = new UnicodeProperties();
			lang.clear();
            lang.load(RaidCmd.class.getResourceAsStream("XMLTag.sets"));
			fwDef.clear();
            fwDef.load(RaidCmd.class.getResourceAsStream("firmware.support.def"));
			
			FileOutputStream out;
			BufferedOutputStream bout;
			try {
				File f = new File(filename);
				// A name that File reads as given (absolute, or relative with or without a folder)
				// is written; any other filename throws and ends with return code 18.
				if(filename.equals(f.getAbsolutePath()) || filename.equals(f.getPath())) {
					String parentPath = f.getParent();
					if (parentPath != null) {
						File d = new File(parentPath);
						d.mkdirs();
					}
					f.createNewFile();
				} else {
					throw new Exception();
				}
				out = new FileOutputStream(f);
				bout = new BufferedOutputStream(out);

                byte opdata[] = new byte[0];
                if (isXML) {
                    if (lunOnly) {
                        opdata = new InfoTreeNodeList(device, lang, lang, fwDef, InfoTreeNodeList.SWType.CLI_DS).
                                outputAsByteArrayForVirtual_XML("HostLunSetting", ret);
                    } else {
                        opdata = new InfoTreeNodeList(device, lang, lang, fwDef, InfoTreeNodeList.SWType.CLI_DS).
                                outputAsByteArrayForVirtual_XML("rootNode", ret);
                    }
                } else {
                    opdata = new InfoTreeNodeList(device, lang, lang, fwDef,
                            InfoTreeNodeList.SWType.CLI_DS).outputAsByteArrayForVirtual_Text(ret);
                }
                if (isEncrypt) {
                    for (int k = 0; k < opdata.length; k++) {
                       // XOR with 0xFFFFFFFF flips every bit of each byte, so applying the same
                       // loop a second time restores the original bytes.
                       opdata[k] ^= 0xFFFFFFFF;
                    }
                }
                // Errors thrown while writing or while building opdata are caught just below and
                // reported as 18 with the file-open message, not as the write failure 1.
                bout.write(opdata);
            } catch (Exception ioe) {
				stdOP.setValues(
					"",
					1,
					18,
					"command_sys_file_open_failed",
					new String[] { filename + "" },
					null,
					null);
				if (isRetMsg) {
					raidcmd.println(stdOP.getOutput());
					raidcmd.println(ioe.toString());
				}
				try { device.unLock(); } catch (Exception ee) { }
				return 18;
			}
			// This close is reached only on success; when the inner block returns 18 the streams
			// stay open.
			bout.close();
        } catch (Exception e) {
			// Failures outside file handling, such as resource loading or the license query, land
			// here and return 1; the message key depends only on isXML.
			if (isXML) {
				stdOP.setValues(
					"",
					1,
					1,
					"command_write_xml_failed",
					null,
					null,
					null);
				if (isRetMsg) {
					raidcmd.println(stdOP.getOutput());
					raidcmd.println(e.toString());
				}
				try { device.unLock(); } catch (Exception ee) { }
				return 1;
			} else {
				stdOP.setValues(
					"",
					1,
					1,
					"command_write_file_failed",
					null,
					null,
					null);
				if (isRetMsg) {
					raidcmd.println(stdOP.getOutput());
					raidcmd.println(e.toString());
				}
				try { device.unLock(); } catch (Exception ee) { }
				return 1;
			}
		}
		if (isXML) {
			stdOP.setValues(
				"",
				1,
				0,
				"command_write_xml_success",
				new String[] { filename + "" },
				null,
				null);
			if (isRetMsg)
				raidcmd.println(stdOP.getOutput());
		} else {
			stdOP.setValues(
					"",
					1,
					0,
					"command_write_file_success",
					new String[] { filename + "" },
					null,
					null);
				if (isRetMsg)
					raidcmd.println(stdOP.getOutput());
		}
		
		try {
			device.unLock();
		} catch (Exception ee) {
			
		}
		return 0;
	}

    /**
     * Save device configuration(vln) to file
     * @param raidcmd CLI tool
     * @param filename output xml file name
     * @param isRetMsg if return output message
     * @return return code in standardOP
     */
	public int saveToFile(RaidCmd raidcmd, String filename, boolean isRetMsg ) {
        // Defaults to a full XML file, not LUN-only and not XOR-encoded.
        return saveToFile(raidcmd, filename, false, true, false, isRetMsg);
    }
	
	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
		StringTokenizer st = new StringTokenizer(strParams, " ");
		String [] arrayParms = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			arrayParms[i] = st.nextToken();
			i++;
		}
		// Used when no argument is given; only the first token is read and any further tokens are
		// ignored.
		String writefile = "config.xml";
		if(arrayParms.length >0){
			writefile = arrayParms[0];
		}
		if (device == null) {
			stdOP.setValues(
				"",
				1,
				9,
				"",
				null,
				null,
				null);
			raidcmd.println(stdOP.getOutput());
			return 9;
		}
		// lock it for configs
		try {
            device.forceLock(password, 0);
        } catch (Exception e) {
			stdOP.setValues(
				"",
				1,
				13,
				"",
				null,
				null,
				null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
		try {
			UnicodeProperties lang = new UnicodeProperties();
			UnicodeProperties fwDef = new UnicodeProperties();
			lang.clear();
            // Here the resources are read as UTF-16, unlike saveToFile, which calls load without a
            // charset.
            lang.load(RaidCmd.class.getResourceAsStream("XMLTag.sets"), "UTF-16");
			fwDef.clear();
            fwDef.load(RaidCmd.class.getResourceAsStream("firmware.support.def"), "UTF-16");
		} catch (Exception e) {
        	stdOP.setValues(
                "",
                1,
                1,
                "command_write_xml_failed",
                null,
                null,
                null);
        	raidcmd.println(stdOP.getOutput());
            try { device.unLock(); } catch (Exception ee) { }
            return 1;
		}
	
		// The configuration is written by saveToFile; its failure is reported here.
		int rc = saveToFile(raidcmd, writefile, false, true, false, false);
		if (rc != 0) {
			raidcmd.println(stdOP.getOutput());
			try { device.unLock(); } catch (Exception ee) { }
			return rc;
		}
		stdOP.setValues(
			"",
			1,
			0,
			"command_write_xml_success",
			new String[] { writefile + "" },
			null,
			null);
		raidcmd.println(stdOP.getOutput());
		try {
			device.unLock();
		} catch (Exception ee) {
			
		}
		return 0;
	}
}
