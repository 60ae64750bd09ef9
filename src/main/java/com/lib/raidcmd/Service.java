/*
 * Starts the program: it reads a per-user configuration file if one exists, otherwise the shared
 * RaidCmd.properties. It then fills RaidCmd's static CLI-set and property tables and starts a
 * RaidCmd with fixed daemon arguments. Each load swallows its own failure, so a missing resource
 * leaves that table as it was.
 */
package com.lib.raidcmd;

import jalterix.Device;

import com.lib.raidcmd.utils.Config;

import java.io.File;
import java.io.FileInputStream;

import tool.UnicodeProperties;

public class Service {
	 
	public static final String APPLICATION_NAME	= new String("RaidCmd");

	/** Protected property file prefix */
	protected static final String PROP_PREFIX	= new String(APPLICATION_NAME+"."+"Handlers.");
	
	
	
	public static void main(String[] args) {
		// A user named ops has RaidCmd.properties.ops tried first; a null name goes straight to
		// the shared file.
		String strUserName = System.getProperty("user.name");
		
		/** Read configuration file */
		if((strUserName!=null && Config.initialize(APPLICATION_NAME+".properties."+strUserName, PROP_PREFIX)) ||
		   Config.initialize(APPLICATION_NAME+".properties", PROP_PREFIX)) {
			
			//Read Default product properties
			try{
				Device.initProperties();
			}catch(Exception e){
			}
			
			//Read Default CLI Sets
			try{
				RaidCmd.cliSetsDef.load(RaidCmd.class.getResourceAsStream("default.sets"));
			}catch(Exception e){
			}
			
			//Read product.sets
			try{
				RaidCmd.cliSets.load(new FileInputStream(new File("product.sets")));
			}catch(Exception e){
				// If product.sets cannot be read, Device's default sets take its place.
				RaidCmd.cliSets     = Device.setsDef;
			}
			
			//Read Default product properties
			try{
				RaidCmd.cliPropDef = new UnicodeProperties();
				// These four loads share one try, so one failure skips all the loads after it.
				RaidCmd.cliPropDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.parameter.properties"), "UTF-8");
				RaidCmd.cliErrorCodeDef = new UnicodeProperties();
				RaidCmd.cliErrorCodeDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.errorCode.properties"), "UTF-8");
				RaidCmd.cliFSSCmdExecutType = new UnicodeProperties();
				RaidCmd.cliFSSCmdExecutType.load(RaidCmd.class.getResourceAsStream("RaidCmd.FSSCmdExecuteType.properties"), "UTF-8");
				RaidCmd.cliFSSErrorCodeDef = new UnicodeProperties();
				RaidCmd.cliFSSErrorCodeDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.FSSErrorCode.properties"), "UTF-8");
			}catch(Exception e){
			}
			
			//Read product properties
			try{
				RaidCmd.cliProp = new UnicodeProperties();
				// This file is read as UTF-16, unlike the bundled UTF-8 resources.
				RaidCmd.cliProp.load(new FileInputStream(new File("parameter.properties")), "UTF-16");
			}catch(Exception e){
			}
			
			// Command-line arguments are not passed on to RaidCmd.
			String[] cmd = {"cmd","special","mainpair","-daemon"};
			new RaidCmd(cmd);
			
		} else {
			System.err.println("Could not read property file: " + APPLICATION_NAME + ".properties");
		}
	}
}
