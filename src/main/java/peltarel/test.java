/*
 * Manual test driver that exercises tape, mover and connection requests on a DataServer and
 * snapshot operations on a Device's agent, printing each reply to standard output. Each static
 * routine opens its own connection with connect(7), authenticates, then issues requests in a fixed
 * order, so no connection state is shared between routines. The server, tape device, output file
 * and agent addresses come from the system-property constants, and log4j is configured once when
 * the class loads. Only taperead runs from main.
 */
package peltarel;

import jalterix.Agent;
import jalterix.Device;
import jalterix.data.SnapPart;
import jalterix.data.SnapVol;
import jalterix.snapshot.SnapshotCmd;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import peltarel.data.DataServer;

import ntool.Tool;

import org.apache.log4j.PropertyConfigurator;

import xdr.Data;

public class test implements Observer {
    /** NDMP server to run against: -Dpeltarel.test.host (default this machine) */
    static final String HOST = System.getProperty("peltarel.test.host", "127.0.0.1");
    /** tape device name on that server: -Dpeltarel.test.tape */
    static final String TAPE = System.getProperty("peltarel.test.tape", "/dev/nst0");
    /** file taperead appends the tape data to: -Dpeltarel.test.out */
    static final String OUT = System.getProperty("peltarel.test.out",
            System.getProperty("java.io.tmpdir") + java.io.File.separator + "testimg");
    /** RAID agent testMount connects to: -Dpeltarel.test.agent (default this machine) */
    static final String AGENT = System.getProperty("peltarel.test.agent", "127.0.0.1");

    static {
        // Loads logging settings from a file in the working directory, and any exception is
        // swallowed so the tests still run when the file is absent.
        try {
            PropertyConfigurator.configure("ndmp_log.properties");
        } catch (Exception e) {
        }
    }

    /**
     * Prints whatever notification object an observed Observable passes in.
     */
    public void update(Observable o, Object arg) {
        System.out.println(arg);
    }

    /**
     * Connects to localhost rather than HOST and sends three schedule requests one second apart,
     * about three seconds in all.
     */
    public static void testConnect() throws Exception {
        DataServer server = new DataServer("localhost");
        server.connect(7);
        server.NDMP_CONNECT_CLIENT_AUTH(0, "root", "<password>");

        for (int i = 0; i < 3; i++) {
            server.IFT_SCHEDULE_GETALL(0, new java.util.ArrayList());
            System.out.println("connect:" + i);
            Thread.currentThread().sleep(1000);

        }
    }

    /**
     * Fills a 16384-byte buffer with 0xaa, writes it as one block, then reads 16384 bytes back and
     * hex-dumps them so the pattern can be checked by eye; the state replies fetched between steps
     * are not examined.
     */
    public static void tapewrite() throws Exception {
        byte[] buf = new byte[16384];
        RecvHandle sl = new RecvHandle();

        DataServer server = new DataServer(HOST);
        server.connect(7);
        server.NDMP_CONNECT_CLIENT_AUTH(0, "root", "<password>");
        // Opens the tape with mode 1, while the other routines pass 0.
        server.NDMP_TAPE_OPEN(TAPE, 1);
        Data.NDMP_TAPE_GET_STATE_REPLY stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.
                NDMP_TAPE_GET_STATE();
        server.NDMP_TAPE_MTIO(4, 0);
        stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.NDMP_TAPE_GET_STATE();
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) 0xaa;
        }
        server.NDMP_TAPE_WRITE(buf);
        stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.NDMP_TAPE_GET_STATE();

        // Sends the same MTIO request as before the write, then reads one record of the written
        // size.
        server.NDMP_TAPE_MTIO(4, 0);
        Data.NDMP_TAPE_READ_REPLY read_rep = (Data.NDMP_TAPE_READ_REPLY)server.
                                        NDMP_TAPE_READ(16384);
        Tool.printHexBytes(read_rep.data_in);

    }

    public static void taperead() throws Exception {
        DataServer server = new DataServer(HOST);
        server.connect(7);
        server.NDMP_CONNECT_CLIENT_AUTH(0, "root", "<password>");
        server.NDMP_TAPE_OPEN(TAPE, 0);
        server.NDMP_MOVER_SET_RECORD_SIZE(0);
        Data.NDMP_TAPE_GET_STATE_REPLY stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.
                NDMP_TAPE_GET_STATE();
        server.NDMP_MOVER_SET_RECORD_SIZE(0);

        server.IFT_READ_TAPE_HEADER(1);
        stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.NDMP_TAPE_GET_STATE();
        // off is the distance from the reported block number to block 1014505, so if the drive
        // reports block 5, off is 1014500.
        long blkno = 1014505;
        long off = blkno - stat2.blockno;
        stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.NDMP_TAPE_GET_STATE();
        int offset = 12507;
        long tsize = 424873765;
        // Opened in append mode, so repeated runs add to the end of OUT instead of replacing it.
        BufferedOutputStream out = new BufferedOutputStream(new
                FileOutputStream(OUT, true));
        Data.NDMP_TAPE_READ_REPLY data = null;

        stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.NDMP_TAPE_GET_STATE();

        server.NDMP_TAPE_MTIO(2, 1);

        stat2 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.NDMP_TAPE_GET_STATE();
        // This value replaces the earlier tsize and is the exact number of bytes the loop copies
        // to the file.
        tsize = 1605085961;
        do {
            data = (Data.NDMP_TAPE_READ_REPLY)server.NDMP_TAPE_READ(0x200000);
            // Writes the smaller of the bytes still wanted and the bytes returned; for example,
            // with 1000 bytes left and a 2097152-byte reply, only 1000 are written, and the int
            // cast is fine because the result never exceeds the array length.
            out.write(data.data_in, 0,
                      (int)(tsize > data.data_in.length ? data.data_in.length :
                            tsize));
            // Subtracts the full reply length even when less was written, so tsize drops to zero
            // or below and ends the loop.
            tsize -= data.data_in.length;
            // Trace marker printed once fewer than 0x200000 bytes remain.
            if (tsize < 0x200000) {
                System.out.println("hh");
            }
        }
        while (tsize > 0);
        out.close();

    }

    /**
     * Counts how many MTIO(0, 10) requests succeed before one throws, then prints the total and
     * closes the connection.
     */
    public static void tapetoend() throws Exception {
        DataServer server = new DataServer(HOST);
        server.connect(7);
        server.NDMP_CONNECT_CLIENT_AUTH(0, "root", "<password>");
        Data.NDMP_MOVER_GET_STATE_REPLY rep4 = null;
        server.NDMP_TAPE_OPEN(TAPE, 0);
        server.NDMP_TAPE_MTIO(4, 0);
        server.NDMP_TAPE_MTIO(2, 2);
        Data.NDMP_TAPE_MTIO_REPLY rep;
        int file = 0;
        try {
            while (true) {
                rep = (Data.NDMP_TAPE_MTIO_REPLY)server.NDMP_TAPE_MTIO(0, 10);
                System.out.println("mtio resid:" + rep.resid_count);
                // Incremented only after a request returns, so the request that throws is not
                // counted.
                file++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("total file:" + file);

        server.NDMP_CONNECT_CLOSE();

    }

    /**
     * Authenticates with empty credentials, then uses the record size the mover reports as the
     * length for 30 reads.
     */
    public static void tapetest() throws Exception {
        DataServer server = new DataServer(HOST);
        server.connect(7);
        server.NDMP_CONNECT_CLIENT_AUTH(0, "", "");
        Data.NDMP_MOVER_GET_STATE_REPLY rep4 = null;
        server.NDMP_TAPE_OPEN(TAPE, 0);
        Data.NDMP_TAPE_GET_STATE_REPLY rep1 = (Data.NDMP_TAPE_GET_STATE_REPLY)server.
                                         NDMP_TAPE_GET_STATE();
        int blkSize = rep1.block_size;
        System.out.println("tape blksize:" + blkSize);
        int rdSize = 0;
        server.NDMP_MOVER_SET_RECORD_SIZE(0);
        rep4 = (Data.NDMP_MOVER_GET_STATE_REPLY)server.NDMP_MOVER_GET_STATE();

        // The read size is whatever record size the mover reports after it was set to 0 above.
        rdSize = rep4.record_size;
        server.NDMP_TAPE_MTIO(4, 0);
        server.NDMP_TAPE_MTIO(2, 2);
        server.NDMP_TAPE_MTIO(0, 2);

        Data.NDMP_TAPE_READ_REPLY rep9 = null;
        int c = 30;
        // With c starting at 30, the post-decrement test passes for c = 30 down to 1, giving 30
        // passes.
        while (c-- > 0) {
            // A failed read is only printed, so the MTIO(0, 3) request after it is still sent on
            // every pass.
            try {
                rep9 = (Data.NDMP_TAPE_READ_REPLY)server.NDMP_TAPE_READ(rdSize);
                System.out.println("---->tape readc:" + rep9.data_in.length);
                Tool.printHexBytes(rep9.data_in, 32);
            }
            catch (Exception ee) {
                ee.printStackTrace();
            }

            server.NDMP_TAPE_MTIO(0, 3);


        }


        server.NDMP_CONNECT_CLOSE();

    }

    public static void testMount() throws Exception {

        Device dev = new Device(AGENT, 58632, 703710, 703710,
                                (byte) 4, false);
        Agent agent = dev.getAgent();
        // The lock is taken before login, in this order.
        agent.lockAnyway(703710);
        agent.login();
        SnapshotCmd snapS = new SnapshotCmd(agent);

        // Each escaped pair in these literals yields one backslash, giving paths of the form
        // \\?\Volume{…}\.
        String vol_name_D = "\\\\?\\Volume{4d0b6c31-3438-11db-9c22-806e6f6e6963}\\";
        String vol2 = "\\\\?\\Volume{cea20862-6961-11db-893a-0015f2a5572d}\\";
        String vol22 = "\\\\?\\Volume{cea20864-6961-11db-893a-0015f2a5572d}\\";
        String volH = "\\\\?\\Volume{cea20857-6961-11db-893a-0015f2a5572d}\\";
        String volC = "\\\\?\\Volume{4d0b6c3a-3438-11db-9c22-806e6f6e6963}\\";
        ArrayList vols = snapS.getVols();
        for (Iterator i = vols.iterator(); i.hasNext(); ) {
            SnapVol vol = (SnapVol) i.next();
            System.out.println("disk:" + vol.getPhysicalDiskNum());
            // Partitions from getParts are appended to the volume's own parts list, which is then
            // listed.
            vol.parts.addAll(snapS.getParts(vol));
            for (Iterator j = vol.parts.iterator(); j.hasNext(); ) {
                SnapPart part = (SnapPart) j.next();
                System.out.println("\t" + part.getVolumeName() + " letter:" +
                                   part.getDrvLetter());
            }

        }
        snapS.dismount(volC, 0);
        agent.scanScsiBus();

        agent.close();


    }

    /**
     * Runs only taperead; the other routines run by changing this call.
     */
    public static void main(String[] args) throws Exception {
      taperead();

    }

}
