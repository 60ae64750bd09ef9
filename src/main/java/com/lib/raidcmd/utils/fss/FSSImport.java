/*
 * Uploads a local file to a remote path in chunks over an already connected socket, guarding each
 * chunk with a CRC32. For each chunk it sends a header with the offset and the full file length;
 * once the server answers '0' it sends the checksum and size until they are accepted, then the raw
 * bytes, and the whole exchange repeats until the final reply byte is '0'.
 */
package com.lib.raidcmd.utils.fss;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import tool.Tool;

public class FSSImport extends FSSFileConnection {
    static final String PRE_STRING = "DOWNLOAD";

    public int execute(RaidCmd raidcmd, StdOutput stdOP, String localFilePath, String remoteFilePath) {
        int ret = 0;

        File inFile = new File(localFilePath);
        // A missing path or a directory returns 11 before any stream is opened.
        if (!inFile.isFile()) {
            stdOP.setValues("", 1, 11, "command_source_file_not_found", new String[] {""+localFilePath}, null, null);
            raidcmd.println(stdOP.getOutput());
            return 11;
        }

        try (FileInputStream fis = new FileInputStream(inFile);
                BufferedInputStream bis = new BufferedInputStream(fis)){
            byte[] readBuf = new byte[BUFFER_LIMIT];
            byte[] resp = new byte[1];
            String cmd;
            // The length and offset are kept as long so files over 2 GB are counted in full.
            long totalLength = inFile.length();
            long length = totalLength, offset = 0;
            int readLen = -1, size = 0;

            // An empty file is reported through RaidToolLib.Fail and nothing is sent.
            if (length == 0) {
                ret = RaidToolLib.Fail(raidcmd, "command_empty_file", null, stdOP);
            } else {
                cmd = "";
                do {
                    // Chunks are the smaller of BUFFER_LIMIT and the bytes left, so a
                    // 1,500,000-byte file goes as 1,048,576 bytes at offset 0, then 451,424 at
                    // offset 1,048,576.
                    size = (length - BUFFER_LIMIT < 0)?(int)length:BUFFER_LIMIT;
                    readLen = bis.read(readBuf, 0, size);
                    // The chunk must be filled by one read call; a short read aborts the upload
                    // with an IOException, which returns 1.
                    if (readLen != size)
                        throw new IOException("BufferedInputStream reading size error");

                    do {
                        cmd = PRE_STRING+CMD_SEPERATE_CHAR+remoteFilePath+CMD_SEPERATE_CHAR+offset+CMD_SEPERATE_CHAR+totalLength+CMD_SEPERATE_CHAR;
                        out.write(strToBytes(cmd));
                        out.flush();

                        in.read(resp);
                        // Any reply other than '0' skips the checksum and data and resends the
                        // header for the same offset.
                        if (resp[0] == '0') {
                            /* send the chunk checksum until the server accepts it, then the data */
                            do {
                                cmd = Long.toHexString(getCRC32(readBuf, size))+CMD_SEPERATE_CHAR+size+CMD_SEPERATE_CHAR;
                                out.write(strToBytes(cmd));
                                out.flush();

                                in.read(resp);
                            } while (resp[0] != '0');

                            // The data goes only after the checksum is accepted, and the reply to
                            // it decides whether the whole chunk exchange is repeated.
                            out.write(readBuf, 0, size);
                            out.flush();

                            in.read(resp);
                        }
                    }  while (resp[0] != '0');

                    length -= size;
                    offset += size;
                } while (length > 0);
            }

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
