/*
 * Builds NAS CLI command frames. NasCliCmd encodes the command text and puts it after a 16-byte
 * header that setHeader fills in. The useSSL flag, set by the constructor or setSSL, picks the
 * order of the two marker bytes. respIdentitfier advances once per frame built, so each call gets
 * the next identifier.
 */
package jalterix.message;

import java.io.UnsupportedEncodingException;

import tool.Tool;

public class CreateNASCmd {
    long respIdentitfier = 1;

    boolean useSSL = false;

    final int BASESIZE = 16;

    public CreateNASCmd(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public byte[] NasCliCmd(
        int deviceID, int unitNo, int telType, int reqType, int nasCliFlag,
        long timeout,
        String strCmd) {
        byte[] cmd;

        try {
            cmd = strCmd.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Tool.printErrorMsg(uee.getMessage(), uee);
            cmd = strCmd.getBytes();
        }
        
        int strLen = cmd.length;
        // For example, "show" is 4 UTF-8 bytes, giving a 20-byte array, and 20 is also written as
        // the total size.
        byte[] rc = new byte[BASESIZE + strLen]; //demi-head and sub-head
        
        //-- process demi-header begin--
        this.setHeader(rc, BASESIZE + strLen);
        //-- process demi-header end--

        // sub-header and a command data
        Tool.setValue(rc, cmd, BASESIZE, strLen);
        return rc;
    }

    private void setHeader(byte[] out, int cmdLen) {
        // SSL frames start 0xFA 0xAF and plain frames start 0xAF 0xFA.
        out[0] = this.useSSL ? (byte) 0xFA : (byte) 0xAF;
        out[1] = this.useSSL ? (byte) 0xAF : (byte) 0xFA;

        Tool.setValue(out, 0, 2, 2);

        //Response Identifier
        if (this.respIdentitfier == 0) this.respIdentitfier = 1;
        // Because the counter is reset from 0 to 1 just above, 0 is never written. The current
        // value is written first and then incremented.
        Tool.setValue(out, this.respIdentitfier++, 4, 4);

        //Total Size(including Demi-Header)
        Tool.setValue(out, cmdLen, 8, 4);

        //Padding
        Tool.setValue(out, 0, 12, 4);

    }

    public void setSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }
}
