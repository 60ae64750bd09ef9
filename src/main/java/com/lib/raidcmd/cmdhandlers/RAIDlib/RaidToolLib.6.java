package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import com.lib.raidcmd.RaidCmd;
import java.util.ArrayList;

import tool.Tool;

public class RaidToolLib {

    /**
     * Sends one data-out command and retries up to 5 times, pausing 3 s after each failed try.
     * Each try takes a fresh tag from issueSimpleCmd. Returns false only when all 5 sends fail.
     */
    public static synchronized boolean writeDisk(Device device, int logChlNo, int deviceId, int deviceLun, byte[] cdb, byte[] data) {
        long cmdtag = 0;
        boolean success = false;
        for (int retry = 0; retry < 5; retry++) {
            cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, data.length, cdb, false, true);
            // Only the result of the first send decides success. The second send, with null data,
            // and the response call below run on every try, so each tag is always closed before
            // any retry or return.
            success = issueSCSISendCmd(device, cmdtag, 0, data);
            issueSCSISendCmd(device, cmdtag, 0, null);
            issueSCSIResponseCmd(device, cmdtag);
            if (success) {
                break;
            } else {
                try {
                    // A failed try waits 3 s, so five failures block the caller for about 15 s
                    // while holding the class lock.
                    Thread.sleep(3 * 1000);
                } catch (Exception e) {
                    
                }
            }
        }
        return success;
    }

    /**
     * Same as writeDisk but issues the command with the SATA flag set. The retry count, pause and
     * tag handling are identical.
     */
    public static synchronized boolean writeSATADisk(Device device, int logChlNo, int deviceId, int deviceLun, byte[] cdb, byte[] data) {
        long cmdtag = 0;
        boolean success = false;
        for (int retry = 0; retry < 5; retry++) {
            cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, data.length, cdb, true, true);
            success = issueSCSISendCmd(device, cmdtag, 0, data);
            issueSCSISendCmd(device, cmdtag, 0, null);
            issueSCSIResponseCmd(device, cmdtag);
            if (success) {
                break;
            } else {
                try {
                    Thread.sleep(3 * 1000);
                } catch (Exception e) {
                    
                }
            }
        }
        return success;
    }

    /**
     * Prints data as a hex dump, 16 bytes per row, hex first and then an ASCII column after " | ".
     * The last row is shorter when the length is not a multiple of 16. An empty array prints
     * nothing.
     */
    public static void formatOutput(RaidCmd raidcmd, byte[] data) {
        long len = data.length;
        String[] Hex = new String[16];
        String[] ASCII = new String[16];
        byte[] tmpByte = new byte[1];

        int l = 0;
        // l counts the bytes gathered for the current row and is reset to 0 before each new row.
        // Only the first l slots of Hex and ASCII are printed, so leftover values from a longer
        // earlier row never show.
        for (int i = 0; i < len; l = 0) {
            for (int j = 0; (j < 16) && (i < len); l++) {
                tmpByte[0] = data[i];
                Hex[j] = Tool.getBytesString(tmpByte);
                // Bytes are signed, so 0x80-0xFF are negative and fall through to "." together
                // with control bytes. Space (0x20) and 0x7F also print as ".", which keeps the
                // ASCII column one character per byte.
                if ((tmpByte[0] > 0x20) && (tmpByte[0] < 0x7F)) {
                    ASCII[j] = String.valueOf((char) tmpByte[0]);
                } else {
                    ASCII[j] = ".";
                }
                j++;
                i++;
            }
            for (int k = 0; k < l; k++) {
                raidcmd.print(Hex[k] + " ");
            }
            raidcmd.print(" | ");
            for (int k = 0; k < l; k++) {
                raidcmd.print(ASCII[k] + " ");
            }
            raidcmd.println(" ");
        }
    }

    /**
     * Holds one 12-byte SMART attribute entry: id, 2 status (flag) bytes, current (nominal) value,
     * worst value, 6 raw bytes, plus the threshold taken from the threshold table.
     */
    public static class SMART {

        byte attributIdx = 0;
        byte[] status = new byte[2];
        byte nominal = 0;
        byte worst = 0;
        byte[] raw = new byte[6];
        byte threshold = 0;

        public void setValue(byte[] value) {
            setValue(value, (byte) 0);
        }

        /**
         * value must hold at least 11 bytes. Bytes 0-10 are mapped in order: id, two status bytes,
         * nominal, worst, raw[0..5]. Any further bytes are ignored.
         */
        public void setValue(byte[] value, byte thres) {
            attributIdx = value[0];
            status[0] = value[1];
            status[1] = value[2];
            nominal = value[3];
            worst = value[4];
            threshold = thres;
            raw[0] = value[5];
            raw[1] = value[6];
            raw[2] = value[7];
            raw[3] = value[8];
            raw[4] = value[9];
            raw[5] = value[10];
        }
        /**
         * A copy of the drive-wide self-test state, stored on each attribute so callers holding
         * only the list can read it.
         */
        int SMARTSTpercenage = 0;
        int SMARTSTstatus = 0;

        public void setSMARTST(int SMARTSTpercenage, int SMARTSTstatus) {
            this.SMARTSTpercenage = SMARTSTpercenage;
            this.SMARTSTstatus = SMARTSTstatus;
        }

        public int getSMARTSTpercenage() {
            return SMARTSTpercenage;
        }

        public int getSMARTSTstatus() {
            return SMARTSTstatus;

        }

        public int getAttributIdx() {
            return Tool.getInt(attributIdx);
        }

        /**
         * Maps the attribute id to a display name. Ids not listed return "(unknown attribute)".
         * Some ids share a name, for example 0xC2 and 0xE7 both read "Temperature".
         */
        public String getAttributString() {
            int att = Tool.getInt(attributIdx);
            String retString = "";
            switch (att) {
                case 1:
                    retString = "Read Error Rate";
                    break;
                case 2:
                    retString = "Throughput Performance";
                    break;
                case 3:
                    retString = "Spin-Up Time";
                    break;
                case 4:
                    retString = "Start/Stop Count";
                    break;
                case 5:
                    retString = "Reallocated Sectors Count";
                    break;
                case 6:
                    retString = "Read Channel Margin";
                    break;
                case 7:
                    retString = "Seek Error Rate";
                    break;
                case 8:
                    retString = "Seek Time Performance";
                    break;
                case 9:
                    retString = "Power-On Hours";
                    break;
                case 10:
                    retString = "Spin Retry Count";
                    break;
                case 12:
                    retString = "Drive Power Cycle Count";
                    break;
                case 13:
                    retString = "Soft Read Error Rate";
                    break;
                case 0xAA:
                    retString = "Reserve Block Count";
                    break;
                case 0xAB:
                    retString = "Program Fail Count";
                    break;
                case 0xAC:
                    retString = "Erase Fail Count";
                    break;
                case 0xAE:
                    retString = "Unknown Attribute";
                    break;
                case 0xB4:
                    retString = "Unused Reserved Block Count Total";
                    break;
                case 0xB7:
                    retString = "SATA Downshift Error Count";
                    break;
                case 0xB8:
                    retString = "End-to-End error / IOEDC";
                    break;
                case 0xB9:
                    retString = "Head Stability";
                    break;
                case 0xBA:
                    retString = "Induced Op-Vibration Detection";
                    break;
                case 0xBB:
                    retString = "Reported Uncorrectable Errors";
                    break;
                case 0xBC:
                    retString = "Command Timeout Count";
                    break;
                case 0xBD:
                    retString = "High Fly Writes";
                    break;
                case 0xBE:
                    retString = "Airflow Temperature";
                    break;
                case 0xBF:
                    retString = "G-sense Error Rate";
                    break;
                case 0xC0:
                    retString = "Unsafe Shutdown Count";
                    break;
                case 0xC1:
                    retString = "Load Cycle Count";
                    break;
                case 0xC2:
                    retString = "Temperature";
                    break;
                case 0xC3:
                    retString = "Hardware ECC Recovered";
                    break;
                case 0xC4:
                    retString = "Reallocation Event Count";
                    break;
                case 0xC5:
                    retString = "Current Pending Sector Count";
                    break;
                case 0xC6:
                    retString = "Uncorrectable Sectors Count";
                    break;
                case 0xC7:
                    retString = "UltraDMA CRC Error Count";
                    break;
                case 0xC8:
                    retString = "Write Error Rate";
                    break;
                case 0xC9:
                    retString = "Soft Read Error Rate";
                    break;
                case 0xCA:
                    retString = "Data Address Mark errors";
                    break;
                case 0xCB:
                    retString = "Run Out Cancel";
                    break;
                case 0xCC:
                    retString = "Soft ECC Correction";
                    break;
                case 0xCD:
                    retString = "Thermal Asperity Rate";
                    break;
                case 0xCE:
                    retString = "Flying Height";
                    break;
                case 0xCF:
                    retString = "Spin High Current";
                    break;
                case 0xD0:
                    retString = "Spin Buzz";
                    break;
                case 0xD1:
                    retString = "Offline Seek Performance";
                    break;
                case 0xD2:
                    retString = "Vibration During Write";
                    break;
                case 0xD3:
                    retString = "Vibration During Write";
                    break;
                case 0xD4:
                    retString = "Shock During Write";
                    break;
                case 0xDC:
                    retString = "Disk Shift";
                    break;
                case 0xDD:
                    retString = "G-Sense Error Rate";
                    break;
                case 0xDE:
                    retString = "Loaded Hours";
                    break;
                case 0xDF:
                    retString = "Load/Unload Retry Count";
                    break;
                case 0xE0:
                    retString = "Load Friction";
                    break;
                case 0xE1:
                    retString = "Host Writes";
                    break;
                case 0xE2:
                    retString = "Load 'In'-time";
                    break;
                case 0xE3:
                    retString = "Torque Amplification Count";
                    break;
                case 0xE4:
                    retString = "Power-Off Retract Cycle";
                    break;
                case 0xE6:
                    retString = "GMR Head Amplitude";
                    break;
                case 0xE7:
                    retString = "Temperature";
                    break;
                case 0xE8:
                    retString = "Available Reservd Space";
                    break;
                case 0xE9:
                    retString = "Media Wearout Indicator";
                    break;
                case 0xF0:
                    retString = "Head Flying Hours";
                    break;
                case 0xF1:
                    retString = "LifeTime Writes from Host";
                    break;
                case 0xF2:
                    retString = "LifeTime Reads from Host";
                    break;
                case 0xFA:
                    retString = "Read Error Retry Rate";
                    break;
                case 0xFE:
                    retString = "Free Fall Protection";
                    break;
                default:
                    retString = "(unknown attribute)";
                    break;
            }
            return retString;
        }

        public int getStatus() {
            return Tool.getInt(status, 0, 2);
        }

        public int getNominal() {
            return Tool.getInt(nominal);
        }

        public int getWorst() {
            return Tool.getInt(worst);
        }

        public byte[] getRaw() {
            // Returns the internal array itself, so changes by the caller alter this entry.
            return raw;
        }

        public int getThreshold() {
            return Tool.getInt(threshold);
        }
    }
    /**
     * Process-wide copies of the last self-test state read by getSMARTFromSeagateSASDrive. Each
     * call overwrites them, so concurrent callers see whichever drive was read last.
     */
    static int SMARTSTstatus = 0;
    static int SMARTSTpercenage = 0;
    static long timeTage;

    public static int getSMARTSelftestStatus() {
        return SMARTSTstatus;
    }

    public static int getSMARTSelftestPercentage() {
        return SMARTSTpercenage;
    }

    public static boolean isSMARTEnabled(Device device, int chl, int devid) {
        byte[] outcome = getDiskSMART(device, chl, devid, 0, false);
        if (outcome == null) {
            return false;
        }
        // A zero at offset 409 of the SMART data block is treated as SMART being off.
        if (Tool.getInt(outcome[409]) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Reads the SMART data and threshold blocks and returns one SMART object per attribute entry
     * whose id is non-zero. Returns null when the read fails, or when byte 409 is zero and no
     * entries were found. Otherwise it can return an empty list.
     */
    public static ArrayList<SMART> getSMARTFromSeagateSASDrive(Device device, int chl, int devid) {
        ArrayList<SMART> SMARTContainer = new ArrayList<SMART>();
        byte[] outcome = getDiskSMART(device, chl, devid, 0, false); // SATA SMART command
        byte[] outcomeThres = getDiskSMARTThreshold(device, chl, devid, 0, false);
        SMARTSTstatus = 0;
        SMARTSTpercenage = 0;
        if (outcome != null) {
            // Byte 363 is the self-test execution status. The low nibble is the work remaining in
            // tenths, and the high nibble is the status code. For example, 0xF3 gives status 15
            // and 100 - 3*10 = 70 percent.
            SMARTSTpercenage = 100 - (outcome[363] & 0xF) * 10;
            SMARTSTstatus = (outcome[363] & 0xF0) >> 4;
            //_______________parsing smart data_______________/
            byte[] tmp = new byte[12];
            byte[] tmpThres = new byte[12];
            // The attribute table starts at offset 2 with 12-byte entries. i runs 2, 14, ... 350,
            // which gives 30 entries and stays below 0x169. The threshold block is read at the
            // same offsets, so entries pair up by position.
            for (int i = 2, j = 0; i < 0x169; i += 0x0C, j++) {
                for (int k = 0; k < 0x0C; k++) {
                    tmp[k] = outcome[i + k];
                    tmpThres[k] = outcomeThres[i + k];
                }
                SMART smart = new SMART();
                // In a threshold-table entry, byte 1 holds the threshold for that attribute.
                smart.setValue(tmp, tmpThres[1]);
                smart.setSMARTST(SMARTSTpercenage, SMARTSTstatus);
                if (smart.getAttributIdx() != 0) {
                    SMARTContainer.add(smart);
                }
            }
        }
        if (outcome == null || (Tool.getInt(outcome[409]) == 0 && SMARTContainer.size() == 0)) {
            return null;
        } else {
            return SMARTContainer;
        }
    }

    /**
     * Sends SMART ENABLE (feature 0xD8) or DISABLE (0xD9) as an ATA pass-through. The bytes after
     * the header are register-number/value pairs: 1 = features, 2 = count, 3 = LBA low, 4 = 0x4F,
     * 5 = 0xC2, 6 = device, 7 = command 0xB0. No data is read back, so the result is always null.
     */
    public static synchronized byte[] setSMARTEnable(Device device, int logChlNo, int deviceId, boolean enable) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 1;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) (enable ? 0xD8 : 0xD9); // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0x4F;
        data[14] = (byte) 5;
        data[15] = (byte) 0xC2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xB0;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }

        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, 0, 512, data, true, false); // SATA SMART command size:512
        issueSCSIResponseCmd(device, cmdtag);
        return output;
    }

    /**
     * Starts a SMART self-test (feature 0xD4, op code in the LBA-low register). An unrecognised
     * mode falls back to the offline short test, 0x01. For offline tests it polls once a second
     * until the drive reports done.
     */
    public static synchronized int setSMARTSelfTest(Device device, int logChlNo, int deviceId, String mode) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        int op = 0x01; // Offline short self-test
        if (mode.equalsIgnoreCase("OfflineShortSelfTest")) {
            op = 0x01; // Offline short self-test
        } else if (mode.equalsIgnoreCase("OfflineExtendSelfTest")) {
            op = 0x02; // Offline extended self-test
        } else if (mode.equalsIgnoreCase("CaptiveShortSelftTest")) {
            op = 0x81; // Captive short self-test
        } else if (mode.equalsIgnoreCase("CaptiveExtendSelftTest")) {
            op = 0x82; // Captive extended self-test
        }
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 1;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0xD4; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) op;
        data[12] = (byte) 4;
        data[13] = (byte) 0x4F;
        data[14] = (byte) 5;
        data[15] = (byte) 0xC2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xB0;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }

        // Integer.MAX_VALUE is passed as the tick value for this command, unlike the other
        // commands, which use the default overload. Captive tests keep the drive busy until they
        // finish.
        int timetick = Integer.MAX_VALUE;
        RaidToolLib.createRunningProgrss();
        RaidToolLib.setRunningProgressMessage("Processing ...  ");
        if (op == 0x01 || op == 0x02) {// Offline self-tests
            RaidToolLib.setRunningProgressPercentage(0);
        }
        RaidToolLib.startRunningProgrss();
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, 0, 512, data, timetick, true, false); // SATA SMART command size:512
        issueSCSIResponseCmd(device, cmdtag);
        int percentage = 0;
        int status = 0;
        if (op == 0x01 || op == 0x02) {// Offline self-tests
            while (percentage <= 100) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                }
                output = getDiskSMART(device, logChlNo, deviceId, 0, false); // SATA SMART command
                // A zero at offset 409 ends the wait with -1. Returning here, or on an error
                // status below, leaves the progress display running, because stopRunningProgrss is
                // only reached on normal exit.
                if (output[409] == 0) {
                    return -1;
                }
                percentage = output[363] & 0xF;
                // High nibble 0xF0 means a test is in progress, and 0 means it completed without
                // error. Any other code is returned shifted down to 1-14. The low nibble is the
                // work remaining, so 3 gives (10-3)*10 = 70 percent.
                status = output[363] & 0xF0;
                if (status == 0) {
                    break;
                } else if (status != 0xF0) {
                    return status >> 4;
                } else {
                    RaidToolLib.setRunningProgressPercentage((10 - percentage) * 10);
                }
            }
        }
        RaidToolLib.stopRunningProgrss();
        return 0;
    }

    /**
     * Issues SMART READ DATA (feature 0xD0, command 0xB0) and returns the 512-byte block, or
     * whatever issueSCSIRecvCmd gives. The isSATA argument is overridden to true, so every call
     * goes out as SATA pass-through.
     */
    public static synchronized byte[] getDiskSMART(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0xD0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0x4F;
        data[14] = (byte) 5;
        data[15] = (byte) 0xC2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xB0;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // SATA SMART command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        return output;
    }

    /**
     * Issues ATA IDENTIFY DEVICE (0xEC) with a count of 1 and returns the 512-byte identify block.
     * isSATA is forced to true as in getDiskSMART.
     */
    public static synchronized byte[] identifyDrive(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0;
        data[14] = (byte) 5;
        data[15] = (byte) 2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xEC;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // IDENTIFY DEVICE command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        return output;
    }

    public static synchronized String getDriveModelName(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        byte[] output = null;
        output = identifyDrive(device, logChlNo, deviceId, deviceLun, true);
        // The model string lies in words 27-46, which is bytes 54-93. 135 is the minimum length
        // accepted here before those bytes are copied.
        if (output == null || output.length < 135) {
            return "";
        }
        
        byte[] name = new byte[40];
        for (int i = 0; i < 40; i++) {
            name[i] = output[54 + i];
        }
        String driveModelName = Tool.getASCIIFromBytes(name);
        // ATA strings store two characters per word in swapped order
        StringBuffer revBuf = new StringBuffer();
        // Swaps each pair of characters because ATA stores two characters per word with the first
        // in the high byte. For example, "aMtx" becomes "Maxt". The pairing assumes
        // getASCIIFromBytes returns an even number of characters.
        for (int i = 0; i < driveModelName.length(); i += 2) {
            revBuf.append(driveModelName.charAt(i + 1));
            revBuf.append(driveModelName.charAt(i));
        }
        return revBuf.toString().trim();
    }

    /**
     * Reads IDENTIFY word 85 (byte 170). Bit 0 set means the SMART feature set is enabled. Returns
     * false when the read fails or is too short.
     */
    public static synchronized boolean isSMARTEnabled(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0;
        data[14] = (byte) 5;
        data[15] = (byte) 2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xEC;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // IDENTIFY DEVICE command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        if (output == null || output.length < 171) {
            return false;
        }
        
        byte result = output[170];
        if ((result & 0x01) != 0x01) {
            return false;
        }
        return true;
    }

    /**
     * Reads IDENTIFY word 82 (byte 164). Bit 0 set means the SMART feature set is supported. This
     * differs from isSMARTEnabled only in the byte checked.
     */
    public static synchronized boolean isSupportSMART(Device device, int logChlNo, int deviceId, int deviceLun, boolean isSATA) {
        long cmdtag = 0;
        byte[] output = null;
        byte[] data = new byte[27];
        data[0] = (byte) 0;
        data[1] = (byte) 0;
        data[2] = (byte) 2;
        data[3] = (byte) 0;
        data[4] = (byte) 7;
        data[5] = (byte) 7;
        data[6] = (byte) 1;
        data[7] = (byte) 0; // Features;
        data[8] = (byte) 2;
        data[9] = (byte) 0;
        data[10] = (byte) 3;
        data[11] = (byte) 0;
        data[12] = (byte) 4;
        data[13] = (byte) 0;
        data[14] = (byte) 5;
        data[15] = (byte) 2;
        data[16] = (byte) 6;
        data[17] = (byte) 0;
        data[18] = (byte) 7;
        data[19] = (byte) 0xEC;
        for (int i = 1; i <= 7; i++) {
            data[19 + i] = (byte) i;
        }
        isSATA = true;
        cmdtag = issueSimpleCmd(device, logChlNo, deviceId, deviceLun, 512, data, isSATA, false); // IDENTIFY DEVICE command
        output = issueSCSIRecvCmd(device, cmdtag, 0);
        issueSCSIResponseCmd(device, cmdtag);
        
        if (output == null || output.length < 165) {
            return false;
        }
        byte result = output[164];
        if ((result & 0x01) != 0x01) {
            return false;
        }
        return true;
    }
}
