/*
 * Downloads a remote file over an already connected socket into a local file, and can ask the
 * server to create a file of a given type. execute first asks for the remote length, then requests
 * consecutive chunks of at most BUFFER_LIMIT bytes and appends each to the local file; the in and
 * out streams are the parent's fields, set when connect runs.
 */
package com.lib.raidcmd.utils.fss;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tool.Tool;

public class FSSExport extends FSSFileConnection {
    static final String PRE_STRING = "UPLOAD";
    static final String GEN_STRING = "CREATE";

    /**
     * Sends CREATE::fType:: and flushes; no reply is read here.
     */
    public void generateFile(String fType) throws IOException {
        String cmd = GEN_STRING+CMD_SEPERATE_CHAR+fType+CMD_SEPERATE_CHAR;
        out.write(strToBytes(cmd));
        out.flush();
    }

    public int execute(RaidCmd raidcmd, StdOutput stdOP, String localFilePath, String remoteFilePath) {
        int ret = 0;
        try (FileOutputStream fos = new FileOutputStream(localFilePath);
                BufferedOutputStream bos = new BufferedOutputStream(fos)){
            String cmd;
            byte[] readBuf = new byte[BUFFER_LIMIT];
            int readLen;
            int currReadLen;
            long length;
            long size = 0, offset = 0;

            /* a request with zero offset and size returns the remote file length */
            cmd = PRE_STRING+CMD_SEPERATE_CHAR+remoteFilePath+CMD_SEPERATE_CHAR+"0"+CMD_SEPERATE_CHAR+"0"+CMD_SEPERATE_CHAR;
            out.write(strToBytes(cmd));
            out.flush();

            // Only the first four bytes of this reply are decoded, through Tool.getLong, as the
            // total length.
            in.read(readBuf);
            length = Tool.getLong(readBuf, 0, 4);

            do {
                // Each request asks for the smaller of the bytes left and BUFFER_LIMIT; a
                // 2,500,000-byte file comes as 1,048,576 bytes at offset 0, 1,048,576 at offset
                // 1,048,576, then 402,848 at offset 2,097,152.
                size = (length - BUFFER_LIMIT < 0)?length:BUFFER_LIMIT;

                cmd = PRE_STRING+CMD_SEPERATE_CHAR+remoteFilePath+CMD_SEPERATE_CHAR+offset+CMD_SEPERATE_CHAR+size+CMD_SEPERATE_CHAR;
                out.write(strToBytes(cmd));
                out.flush();

                currReadLen = 0;
                readLen = 0;
                // A single read may return fewer bytes than asked, so reads repeat into the same
                // buffer until the whole chunk has arrived; end of stream raises an IOException.
                do {
                    currReadLen = in.read(readBuf, readLen, (int)size-readLen);
                    if (currReadLen < 0)
                        throw new IOException("Connection closed while receiving file data");
                    readLen += currReadLen;
                } while (readLen < size);
                bos.write(readBuf, 0, (int)size);

                length -= size;
                offset += size;
            } while (length > 0);

        } catch (FileNotFoundException exc) {
            Tool.printErrorMsg(exc.getMessage(), exc);
            stdOP.setValues("", 1, 18, "command_open_output_file_failed", new String[] {""+localFilePath}, null, null);
            raidcmd.println(stdOP.getOutput());
            ret = 18;
        } catch (IOException exc) {
            Tool.printErrorMsg(exc.getMessage(), exc);
            stdOP.setValues("", 1, 1, "", null, null, null);
            raidcmd.println(stdOP.getOutput());
            ret = 1;
        }

        return ret;
    }
}
