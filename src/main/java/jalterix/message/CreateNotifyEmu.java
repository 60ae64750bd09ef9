package jalterix.message;

import tool.Tool;

/**
 * Builds 60-byte notification records that differ mainly in the class qualifier at byte 44 and the
 * fields at bytes 46 to 57.
 */
public class CreateNotifyEmu {
    /**
     * This defaults to 0 until setUid is called. That value is copied into the host identifier of
     * every record built afterwards.
     */
    int uid;

    public CreateNotifyEmu() {
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * New Java arrays start zeroed, so the explicit zero writes in these builders only spell out
     * the layout. Removing them would not change the output.
     */
    public byte[] refreshAllNotifyEmu() {
    	byte[] rc = new byte[60];
    	
        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0xFE, 44, 1);
	
        // offset 45 ~ 59, 15 bytes, set to 0
        Tool.setValue(rc, 0, 45, 15);
	
        return rc;
    }

    public byte[] redundantNotifyEmu(int redundantState, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x09, 44, 1);

        // offset 45, 1 bytes, set to 0
        Tool.setValue(rc, 0, 45, 1);
	
        // Offset 46, 1 byte, Redundant State
        Tool.setValue(rc, redundantState, 46, 1);
	
        // offset 47 ~ 55, 9 bytes, set to 0
        Tool.setValue(rc, 0, 47, 9);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] ctlrDownNotifyEmu(int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x06, 44, 1);

        // offset 45 ~ 55, 11 bytes, set to 0
        Tool.setValue(rc, 0, 45, 11);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] pageNotifyEmu(int page, int subpage, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0, 44, 1);

        // offset 45, 1 byte, set to 0
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 1 byte, Page Number
        Tool.setValue(rc, page, 46, 1);
	
        // Offset 47, 1 byte, Sub-Page Number
        Tool.setValue(rc, subpage, 47, 1);

        // offset 48 ~ 55, 8 bytes, set to 0
        Tool.setValue(rc, 0, 48, 8);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] channelNotifyEmu(int PhyChO, int evtIndicators, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x01, 44, 1);

        // offset 45, set to 0, 1 byte
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 1 byte, Physical Channel / Domain Number
        Tool.setValue(rc, PhyChO, 46, 1);
	
        // Offset 47, 1 byte, Event Indicators
        Tool.setValue(rc, evtIndicators, 47, 1);

        // offset 48 ~ 55, 8 bytes, set to 0
        Tool.setValue(rc, 0, 48, 8);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] ldNotifyEmu(int LgDriveIdentifier, int evtIndicators, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x02, 44, 1);

        // offset 45, set to 0, 1 byte
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 4 bytes, Logical Drive Identifier
        Tool.setValue(rc, LgDriveIdentifier, 46, 4);
	
        // Offset 50, 1 bytes, Event Indicators
        Tool.setValue(rc, evtIndicators, 50, 1);
	
        // offset 51 ~ 55, 5 bytes, set to 0
        Tool.setValue(rc, 0, 51, 5);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] driveNotifyEmu(int PhysicalChannelToN, int chlDriveIdentfier, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x05, 44, 1);

        // offset 45, set to 0, 1 byte
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 1 byte, Physical Channel / Domain To Number
        Tool.setValue(rc, PhysicalChannelToN, 46, 1);
	
        // Offset 47, 1 byte, Channel Drive Identifier
        Tool.setValue(rc, chlDriveIdentfier, 47, 1);
	
        // offset 48 ~ 55, 8 bytes, set to 0
        Tool.setValue(rc, 0, 48, 8);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] mappingNotifyEmu(int ldChlO, int chlDrvIden, int LunNumber, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x04, 44, 1);

        // offset 45, set to 0, 1 byte
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 1 byte, Logical Channel Number
        Tool.setValue(rc, ldChlO, 46, 1);
	
        // Offset 47, 1 byte, Target Channel Drive Identifier
        Tool.setValue(rc, chlDrvIden, 47, 1);
	
        // offset 48, 1 bytes, Logical Unit Number
        Tool.setValue(rc, LunNumber, 48, 1);
	
        // offset 49 ~ 55, 7 bytes, set to 0
        Tool.setValue(rc, 0, 49, 7);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] dataServiceNotifyEmu(int activity, int objectType, long objIdentifier, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x0A, 44, 1);

        // offset 45, set to 0, 1 byte
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 1 byte, Activity
        Tool.setValue(rc, activity, 46, 1);
	
        // Offset 47, 1 byte, Object Type which is its own data service object number
        Tool.setValue(rc, objectType, 47, 1);
	
        // offset 48, 8 bytes, data service object identifier number
        Tool.setValue(rc, objIdentifier, 48, 8);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);

        return rc;
    }

    public byte[] mediaExtentNotifyEmu(int meAccessCmd, int toMeNumber, long meIdentifier, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	    
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0x0E, 44, 1);

        // offset 45, set to 0, 1 byte
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 1 byte, Media Extent Access Commands
        Tool.setValue(rc, meAccessCmd, 46, 1);
	
        // Offset 47, 1 byte, To ME Number
        Tool.setValue(rc, toMeNumber, 47, 1);
	
        // offset 48, 8 bytes, Media Extent Identifier
        Tool.setValue(rc, meIdentifier, 48, 8);

        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);
	
        return rc;
    }

    public byte[] customNotifyEmu(int vendorEnclosureNo, int vendorNotifyNo, int vendorInfo, int implCode) {
        byte[] rc = new byte[60];

        // Offset 0 ~ 3, 4 bytes, Notification Serial Number
        Tool.setValue(rc, 0, 0, 4);
	
        // Offset 4 ~ 5, 2 bytes, Total Size
        Tool.setValue(rc, 0x72, 4, 2);
	
        // Offset 6 ~ 39, 34 bytes, set to zero
        Tool.setValue(rc, 0, 6, 34);
	
        // Offset 40 ~ 43, 4 bytes, Host Identifier
        Tool.setValue(rc, uid, 40, 4);

        // Offset 44, 1 byte, Class Qualifier
        Tool.setValue(rc, 0xFF, 44, 1);

        // offset 45, set to 0, 1 byte
        Tool.setValue(rc, 0, 45, 1);

        // Offset 46, 1 byte, Vendor Enclosure Number
        Tool.setValue(rc, vendorEnclosureNo, 46, 1);
	
        // Offset 47, 1 byte, Vendor Notification Number
        Tool.setValue(rc, vendorNotifyNo, 47, 1);
	
        // offset 48, 4 bytes, Vendor Specific Information
        Tool.setValue(rc, vendorInfo, 48, 4);
	
        // Offset 52 ~ 55, 4 bytes, For Future Expansion
        Tool.setValue(rc, 0, 52, 4);
	
        // Offset 56 ~ 57, 2 bytes, Implication Code
        Tool.setValue(rc, implCode, 56, 2);

        // Offset 58 ~ 59, 2 bytes, reserved
        Tool.setValue(rc, 0, 58, 2);

        return rc;
    }

}
