/*
 * Supplies fixed slot and mode keyword strings through static methods.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

public class ArgString {

	static public String slotA(){
		return "slotA";
	};
	static public String slotB(){
		return "slotB";
	};
	static public String auto(){
		return "auto";
	};
	
	
}
