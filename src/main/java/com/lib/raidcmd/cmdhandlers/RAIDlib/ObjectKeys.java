/*
 * Each enclosure constant carries a fixed integer code and a string key naming an enclosure
 * property. The codes run from 0 to 21 in declaration order.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

public class ObjectKeys {
	
	// enclosure
	public static enum EnclosureKeys {	
		ENC_KEY(0, "key"),
		ENC_JBOD(1, "isJBOD"),
		ENC_CONTROLLERSLOT(2, "priControllerSlot"),
		ENC_ENCLOSURETYPE(3, "EnclosureType"),
		ENC_CONTROLLERTYPE(4, "ControllerType"),
		ENC_LCDTYPE(5, "LCDType"),
		ENC_LEDSTATUS(6, "LedStatus"),
		ENC_LOGCHNUM(7, "logChlNum"),
		ENC_NAME(8, "modelName"),
		ENC_ID(9, "encID"),
		ENC_DISKS(10, "diskMap"),
		ENC_SLOTCOUNT(11, "slotCount"),
		ENC_DEVICEID(12, "deviceID"),
		ENC_DISKDIR(13, "diskDir"),
		ENC_DISKTYPESMALL(14, "diskIsSmall"),
		ENC_ISREDUNDANT(15, "isRedundant"),
		ENC_SERVICEID(16, "ServiceID"),
		ENC_SERVICESN(17, "ServiceSN"),
		ENC_DRAWERSTATUS(18, "DrawerStatus"),
		ENC_DRAWEROPENED(19, "DrawerOpened"),
		ENC_DRAWER(20, "drawerMap"),
		ENC_REALMODELNAME(21, "realModelName")
		;
		
		private final int m_code;
		private final String m_key;

		/**
		 * Codes are stored explicitly instead of being taken from ordinal(), so reordering the
		 * constants does not change any code.
		 */
		private EnclosureKeys(int code, String key){
			m_code = code;
			m_key = key;
		}

		public int code(){
			return m_code;
		}
		public String key(){
			return m_key;
		}
		
	}
	

}
