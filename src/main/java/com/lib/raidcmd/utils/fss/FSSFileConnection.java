/*
 * Holds the socket, its buffered streams and a CRC32 checksum shared by the subclasses that move
 * files to and from a controller. connect starts a server through an FSS command, reads its port
 * from the JSON reply and opens the socket; for a non-primary transfer it also starts a server on
 * the named controller and asks the first to link to it. disconnect closes the streams and stops
 * the same servers. in and out stay null until connect has run, so transfers belong between
 * connect and disconnect.
 */
package com.lib.raidcmd.utils.fss;

import jalterix.AgentException;
import jalterix.EIException;
import jalterix.NASCLIException;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tool.Tool;

public class FSSFileConnection {
    Socket sock = null;
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    Checksum checksum = new CRC32();

    static final int BUFFER_LIMIT = 1048576;
    static final String CONN_SLAVE_STRING = "CONNSLAVE";

    static final String CMD_SEPERATE_CHAR = "::";

    protected int serverStart(RaidCmd raidcmd, String controller) throws AgentException, NASCLIException, JSONException, EIException {
        int port;
        String cmd, oriResp;
        JSONObject obj;

        cmd = "uniserver start " + controller;
        oriResp = CommandHandler.executeFSSCommand(raidcmd, cmd, "uniserver", controller, 60, "Set");
        obj = CommandHandler.generalSetOneCmdParser(raidcmd, oriResp, "uniserver");
        // The port is taken from the first element of the reply's data array.
        port = obj.getJSONArray("data").getJSONObject(0).getInt("port");

        return port;
    }

    protected boolean serverStop(RaidCmd raidcmd, String controller) throws AgentException, NASCLIException, JSONException, EIException {
        boolean ret;
        int retCode;
        String cmd, oriResp, code;
        JSONObject respObj;

        cmd = "uniserver kill " + controller;
        oriResp = CommandHandler.executeFSSCommand(raidcmd, cmd, "uniserver", controller, 60, "Set");
        respObj = new JSONObject(new JSONTokener(oriResp));
        code = respObj.getJSONArray("cliCode").getJSONObject(0).getString("Return");
        // The first two characters of the Return text are skipped and the rest is parsed as hex,
        // so "0x00" gives 0 and a true result; any nonzero value gives false.
        retCode = Integer.parseInt(code.substring(2), 16);
        if (retCode == 0)
            ret = true;
        else
            ret = false;

        return ret;
    }

    protected void init(String ip, int port) throws UnknownHostException, IOException {
        sock = new Socket(ip, port);
        in = new BufferedInputStream(sock.getInputStream());
        out = new BufferedOutputStream(sock.getOutputStream());
    }

    /**
     * Close failures are only logged, so disconnect goes on to stop the servers.
     */
    protected void close(Closeable c) {
        if (c == null)
            return;

        try {
            c.close();
        } catch (IOException exc) {
            Tool.printErrorMsg(exc.getMessage(), exc);
        }
    }

    private boolean connectSlave(int slavePort) throws IOException {
        boolean ret;
        String cmd;
        byte[] resp = new byte[1];

        cmd = CONN_SLAVE_STRING+CMD_SEPERATE_CHAR+slavePort+CMD_SEPERATE_CHAR;
        out.write(strToBytes(cmd));
        out.flush();

        // The link counts as made only when the single reply byte is the character '1'.
        in.read(resp);
        if (resp[0] == '1')
            ret = true;
        else
            ret = false;

        return ret;
    }

    public void connect(RaidCmd raidcmd, String controller, boolean primary) throws AgentException, NASCLIException, JSONException, EIException, UnknownHostException, IOException {
        boolean isSlotAPri;
        String ctrl, ip;
        int port, slavePort;

        // The main server runs on the named controller when primary and on the other one
        // otherwise: "slotA" lowercases to "slota" with "a" at index 4, giving slotA when primary
        // and slotB when not, while "slotB" has no "a" and gives slotB or slotA.
        isSlotAPri = !((primary && controller.toLowerCase().indexOf("a")<0) || (!primary && controller.toLowerCase().indexOf("a")>0));
        ctrl = (isSlotAPri)?"slotA":"slotB";

        port = serverStart(raidcmd, ctrl);
        ip = (raidcmd.m_device.getAgent().ip.equals("10.254.254.254"))?"127.0.0.1":raidcmd.m_device.getAgent().ip;
        init(ip, port);

        if (!primary) {
            // The named controller's server port is sent over the main socket; a reply other than
            // '1' throws NASCLIException.
            slavePort = serverStart(raidcmd, controller);
            if (!connectSlave(slavePort))
                throw new NASCLIException(65530);
        }
    }

    public boolean disconnect(RaidCmd raidcmd, String controller, boolean primary) {
        boolean isSlotAPri;
        String ctrl;
        boolean ret;

        isSlotAPri = !((primary && controller.toLowerCase().indexOf("a")<0) || (!primary && controller.toLowerCase().indexOf("a")>0));
        ctrl = (isSlotAPri)?"slotA":"slotB";

        ret = false;
        // Streams and socket are closed before the servers are stopped; a stop that throws is
        // logged and leaves ret as it stood.
        close(in);
        close(out);
        close(sock);
        try {
            ret = serverStop(raidcmd, ctrl);

            if (!primary)
                ret &= serverStop(raidcmd, controller);
        } catch (AgentException | NASCLIException | JSONException | EIException exc) {
            Tool.printErrorMsg(exc.getMessage(), exc);
        }

        return ret;
    }

    protected byte[] strToBytes(String cmd) {
        byte[] cmdArr;

        try {
            cmdArr = cmd.getBytes("UTF-8");
        } catch (UnsupportedEncodingException exc) {
            Tool.printErrorMsg(exc.getMessage(), exc);
            cmdArr = cmd.getBytes();
        }

        return cmdArr;
    }

    protected long getCRC32(byte[] bytes, int len) {
        // The shared checksum is reset first so each result covers only the first len bytes given,
        // not earlier chunks.
        checksum.reset();
        checksum.update(bytes, 0, len);
        return checksum.getValue();
    }
}
