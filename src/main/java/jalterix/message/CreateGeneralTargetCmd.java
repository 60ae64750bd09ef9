package jalterix.message;

import tool.Tool;

/**
 * The purpose if the class is used to generate the binary command for Get General Target.
 */
public class CreateGeneralTargetCmd {
    /**
     * The offset of the head of command
     */
    public static final int CMDHEAD = 4;
    
    /**
     * The offset of the head of response
     */
    public static final int RSPHEAD = 8;
    
    /**
     * Fetch the 8 byte command to get the general update sequence number.
     *
     * @return The 8 byte command
     */
    public byte[] getGeneralUpdateSeqNum() {
        // The general update sequence number request has no parameters, so only the four-byte head
        // is filled. Bytes 4 to 7 stay zero because new Java arrays start zeroed.
        byte[] rc = new byte[8];
        // setHead fills bytes 0 to 3. Every parameter offset in this class is counted from
        // CMDHEAD, which is 4, so parameters start right after the head.
        this.setHead(rc, 0, 0, 0x11);
        return rc;
    }
    
    /**
     * Fetch the 8 byte command to get the general configuration.
     *
     * @param partial Specifies whether the controller should return the complete or partial information.
     *
     * @return The 8 byte command
     */
    public byte[] getTargetConfiguration(int partial) {
        byte[] rc = new byte[8];
        this.setHead(rc, 0, 1, 0x12);
        // The cast keeps only the low 8 bits, so a partial value of 0x101 is sent as 0x01.
        rc[CMDHEAD + 2] = (byte) partial;
        return rc;
    }
    
    /**
     * Fetch the command to get the logical unit descriptor(s).
     *
     * @param partial Specifies the information type (complete or partial)
     * @param ludNumber The logical unit descriptor number
     *
     * @return The command to get the logical unit descriptor(s)
     */
    public byte[] getLogicalUnitDescriptor(int partial, int ludNumber) {
        byte[] rc = new byte[12];
        this.setHead(rc, 0, 1, 0x21);
        rc[CMDHEAD + 2] = (byte) partial;
        // The descriptor number gets only two bytes, at bytes 8 and 9. The device variant in
        // getDeviceConfiguration uses four bytes at the same offset.
        Tool.setValue(rc, ludNumber, CMDHEAD + 4, 2);
        return rc;
    }

    /**
     * Fetch the device decriptors(s).
     *
     * @param all Specifies the information type
     * @param deviceID The device ID
     *
     * @return command to get the device decriptor(s)
     */
    public byte[] getDeviceDescriptor(int all, int deviceID) {
        // This buffer is 16 bytes, although the fields written here end at byte 9. Bytes 10 to 15
        // are sent as zeros.
        byte[] rc = new byte[16];

        this.setHead(rc, 0, 1, 0x29);
        rc[CMDHEAD + 2] = (byte) all;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 2);
        return rc;
    }

    /**
     * Fetch the logical unit configuration.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param lun Specifies the logical unit number to retrieve the information
     *
     * @return The command to get the logical unit(s) configuration
     */
    public byte[] getLogicalUnitConfiguration(int partial, int lun) {
        byte[] rc = new byte[12];
        this.setHead(rc, 0, 1, 0x22);
        rc[CMDHEAD + 2] = (byte) (partial);
        // The logical unit number fills four bytes, at bytes 8 to 11, which is the last field of
        // the 12-byte buffer.
        Tool.setValue(rc, lun, CMDHEAD + 4, 4);
        return rc;
    }

    /**
     * Fetch the device configuration by device ID.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     *
     * @return The command to get the device configuration
     */
    public byte[] getDeviceConfiguration(int partial, int deviceID) {
        byte[] rc = new byte[12];
        this.setHead(rc, 0, 1, 0x2a);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        return rc;
    }

    /**
     * Fetch the device OEM configuration by device ID.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param length OEM data length
     * @param offset data offset
     *
     * @return The command to get the device configuration
     */    
    public byte[] getDeviceConfigurationOEM(int partial, int deviceID, int length, int offset) {
        byte[] rc = new byte[20];
        this.setHead(rc, 0, 1, 0x2a);
        rc[CMDHEAD + 2] = (byte) partial;
        // Setting the top bit of byte 7 is the only header difference from
        // getDeviceConfigurationFruId, which uses the same opcode 0x2a and the same field layout.
        rc[CMDHEAD + 3] = (byte) 0x80;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        Tool.setValue(rc, length, CMDHEAD + 8, 4);
        Tool.setValue(rc, offset, CMDHEAD + 12, 4);
        return rc;
    }

    /**
     * Get DeviceConfiguration FruId.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param length max data length
     * @param offset data offset
     *
     * @return The command to get the device configuration
     */
    public byte[] getDeviceConfigurationFruId(int partial, int deviceID, int length, int offset) {
        byte[] rc = new byte[20];

        this.setHead(rc, 0, 1, 0x2a);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        // Byte 7 stays zero here. This is what sets this request apart from
        // getDeviceConfigurationOEM.
        Tool.setValue(rc, length, CMDHEAD + 8, 4);
        Tool.setValue(rc, offset, CMDHEAD + 12, 4);
        return rc;
    }

    /**
     * Get DeviceConfigurationOEM FruId.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param maxlength max OEM FruId data length
     * @param FruIdType OEM FruId type
     * @param offset data offset
     *
     * @return The command to get the device configuration
     */
    public byte[] getDeviceConfigurationFruId_OEM(int partial, int deviceID, int maxlength, int FruIdType, int offset) {
        byte[] rc = new byte[20];

        this.setHead(rc, 0, 1, 0x2a);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        // The length and the FRUID type share the four bytes at 12 to 15, two bytes each. This
        // differs from getDeviceConfigurationFruId, where the length alone fills all four bytes.
        Tool.setValue(rc, maxlength, CMDHEAD + 8, 2);
        // A shift by 15 moves bit 0 of FruIdType into the top bit of the two-byte field. For
        // example, a type of 1 becomes 0x8000. Only that low bit fits in the 16-bit field.
        Tool.setValue(rc, (FruIdType << 15), CMDHEAD + 10, 2);
        Tool.setValue(rc, offset, CMDHEAD + 12, 4);
        return rc;
    }
    
    /**
     * Set  OEM data length offset
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param totalLength the total length of OEM data
     * @param offset data offset
     * @param OEMData OEM data
     *
     * @return The command to set the device OEM configuration
     */
    public byte[] setDeviceConfigurationOEM(int partial, int deviceID, int totalLength, int offset, byte[] OEMData) {
        // The 20-byte fixed part is the head plus four 4-byte fields. The OEM bytes are copied
        // from byte 20 onward, so an empty OEMData yields a 20-byte command.
        byte[] rc = new byte[20 + OEMData.length];
        this.setHead(rc, 0, 1, 0x2b);
        rc[CMDHEAD + 2] = (byte) partial;
        // The same top-bit marker as in getDeviceConfigurationOEM is used, here on the set opcode
        // 0x2b.
        rc[CMDHEAD + 3] = (byte) 0x80;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        Tool.setValue(rc, totalLength, CMDHEAD + 8, 4);
        Tool.setValue(rc, offset, CMDHEAD + 12, 4);
        Tool.setValue(rc, OEMData, CMDHEAD + 16, OEMData.length);

        return rc;
    }
    
    /**
     * Set device configuration
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param SelectorId selector ID
     * @param SelectorData value of the OEM Selector to set
     *
     * @return The command to set the device configuration
     */
    public byte[] setDeviceConfiguration(int partial, int deviceID, int SelectorId, long SelectorData) {
        byte[] rc = new byte[24];

        this.setHead(rc, 0, 1, 0x2b);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        // The value 8 is the byte count of the payload that follows: a 4-byte selector ID plus 4
        // bytes of selector data.
        Tool.setValue(rc, 8, CMDHEAD + 8, 2);
        // Bytes 14 and 15 stay zero. The selector ID starts at byte 16.
        Tool.setValue(rc, SelectorId, CMDHEAD + 12, 4);
        // Only four bytes of the long are written, at bytes 20 to 23, which end the 24-byte
        // buffer.
        Tool.setValue(rc, SelectorData, CMDHEAD + 16, 4);
        return rc;
    }
    
    /**
     * Set DeviceConfiguration Selector Id.
     * 
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param FruIdLength  the number of selectors to set
     * @param OEMSelector values of the OEM Selectors to set, 4 bytes each
     *
     * @return The command to set the device configuration
     */
    public byte[] setDeviceConfiguration(int partial, int deviceID, int FruIdLength, byte[] OEMSelector) {
        // Each selector entry takes 8 bytes, a 4-byte index followed by a 4-byte value. For
        // example, 3 selectors give a length of 24 and a 40-byte buffer.
        int length = FruIdLength * 8;
        // The size is 16 bytes before the entries plus length. The last entry ends exactly at the
        // end of the buffer.
        byte[] rc = new byte[12 + length + 4];

        this.setHead(rc, 0, 1, 0x2b);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        Tool.setValue(rc, length, CMDHEAD + 8, 2);

        int iOffset = 0;

        // Selector indexes written to the command are numbered from 1, not from 0.
        for (int index = 1; index <= FruIdLength; index++) {
            iOffset = 8 * (index - 1);

            byte[] temp = new byte[4];
            
            // The source packs its values 4 bytes apart while the command places them 8 bytes
            // apart, so iOffset / 2 selects value index-1. OEMSelector must therefore hold at
            // least FruIdLength * 4 bytes, or arraycopy throws.
            System.arraycopy(OEMSelector, iOffset / 2, temp, 0, 4);
            // RSPHEAD + 8 is 16, which is the same as CMDHEAD + 12. This is where the entries
            // start.
            Tool.setValue(rc, index, RSPHEAD + 8 + iOffset, 4);
            Tool.setValue(rc, temp, RSPHEAD + 8 + iOffset + 4, 4);
        }

        return rc;
    }

    /**
     * Set device configuration selector data.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param SelectorId select device configurationID
     * @param mask select mode value
     * @param SelectorData value of the OEM Selector to set
     *
     * @return The command to set the device configuration
     */
    public byte[] setDeviceConfigurationModeValue(int partial, int deviceID, int SelectorId, int mask, long SelectorData) {
        byte[] rc = new byte[28];

        this.setHead(rc, 0, 1, 0x2b);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        // The payload size is three 4-byte fields, 12 in all: selector ID, mask and data.
        Tool.setValue(rc, 3 * 4, CMDHEAD + 8, 2);
        Tool.setValue(rc, SelectorId, CMDHEAD + 12, 4);
        Tool.setValue(rc, mask, CMDHEAD + 16, 4);
        // The data takes bytes 24 to 27, the last four bytes of the 28-byte buffer. Only four
        // bytes of the long are sent.
        Tool.setValue(rc, SelectorData, CMDHEAD + 20, 4);
        return rc;
    }

    /**
     * Set device configuration selector data.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param FruIdLength the length of the FRUID data
     *
     * @return The command to set the device configuration
     */
    public byte[] setDeviceConfigurationFruId(int partial, int deviceID, int FruIdLength) {
        byte[] rc = new byte[20];

        this.setHead(rc, 0, 1, 0x2b);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        // Byte count 0 with a FRUID length announces the FRUID size without sending any data. The
        // overload that takes FRUID bytes puts the sizes the other way round.
        Tool.setValue(rc, 0, CMDHEAD + 8, 4); 
        Tool.setValue(rc, FruIdLength, CMDHEAD + 12, 4);

        return rc;
    }

    /**
     * Set device configuration selector data.
     *
     * @param partial Specifies the information type (complete or partial)
     * @param deviceID Specifies the device ID
     * @param FruIds FRUID data
     *
     * @return The command to set the device configuration
     */
    public byte[] setDeviceConfigurationFruId(int partial, int deviceID, byte[] FruIds) {
        byte[] rc = new byte[20 + FruIds.length];

        this.setHead(rc, 0, 1, 0x2b);
        rc[CMDHEAD + 2] = (byte) partial;
        Tool.setValue(rc, deviceID, CMDHEAD + 4, 4);
        // Here the actual byte count goes at bytes 12 to 15 and a zero at bytes 16 to 19. This is
        // the reverse of the length-only overload. The data follows from byte 20.
        Tool.setValue(rc, FruIds.length, CMDHEAD + 8, 4); 
        Tool.setValue(rc, 0, CMDHEAD + 12, 4);
        Tool.setValue(rc, FruIds, CMDHEAD + 16, FruIds.length);

        return rc;
    }

    /**
     * Fetch the general status data block
     * @param DeviceID Specifies the device ID
     * @param agentUserMajor the major revision number of the umm-agent data format the user interface understands
     * @param agentUserMinor the minor revision number of the umm-agent data format the user interface understands
     *
     * @return The command to get the device status
     */
    public byte[] getDeviceStatus(int DeviceID, byte agentUserMajor, byte agentUserMinor) {
        byte[] rc = new byte[12];

        this.setHead(rc, 0, 1, 0x2c);
        // These four bytes are written after setHead, so the header at bytes 0 to 3 is kept. Bytes
        // 6 and 7 receive the same two revision values as bytes 4 and 5.
        rc[CMDHEAD + 0] = agentUserMajor;
        rc[CMDHEAD + 1] = agentUserMinor;
        rc[CMDHEAD + 2] = agentUserMajor;
        rc[CMDHEAD + 3] = agentUserMinor;
        Tool.setValue(rc, DeviceID, CMDHEAD + 4, 4);
        return rc;
    }
    
    /**
     * Set up the basic head of the command
     * @param data command destination
     * @param exclusive command qualifier
     * @param flag command flag
     * @param opCode command operation code
     */
    private void setHead(byte[] data, int exclusive, int flag, int opCode) {
        // Every request built here passes 0 as the exclusive value and 1 as the flag, except
        // getGeneralUpdateSeqNum, which passes 0 as the flag.
        Tool.setValue(data, exclusive, 0, 2);
        data[2] = (byte) flag;
        data[3] = (byte) opCode;
    }
}
