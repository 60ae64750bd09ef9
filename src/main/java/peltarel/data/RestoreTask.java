/*
 * Drives an NDMP restore of one backup, either from tape media or from numbered data files. It
 * opens a data connection to the target server and a mover connection to the source, sharing one
 * connection when both are the same server. doTask and doTask_file start the recovery, turn the
 * selected file records into byte-range read requests in pending_reads, and hand them to the mover
 * one at a time. After each read the task thread waits on WAIT until recvNotify records a mover
 * pause or halt in moverSt, or a data halt in dataSt. recvNotify runs on NotifyHandleThread, which
 * drains the queue that update fills. The final mover and data states decide whether status ends
 * as finished or error, and abort marks it aborted.
 */
package peltarel.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

import ndmp.data.AuthData;
import ndmp.data.BackupHead;
import ndmp.data.Event;
import ndmp.data.FileRecord;

import peltarel.MainFrame;

import wellano.SessionHandle;

import org.apache.log4j.Logger;

import xdr.Data;
import xdr.XdrException;

public class RestoreTask implements Observer
{
static Logger log = Logger.getLogger("ndmp_log");
	/**
	 * Holds one of the STS_ constants and starts at STS_NONE_SET. Once abort sets STS_ABORTED, the
	 * result checks in doTask and doTask_file leave it unchanged.
	 */
	public int status = -1;

    MainFrame parent;
	public String name;		//task name(ID)
	public String alias;    //Alias
	
	/**
	 * Task status codes; getStatusStr turns them into display text.
	 */
	public final static int STS_NONE_SET = -1;
	public final static int STS_ERROR = -2;
	public final static int STS_ABORTED = -3;
	public final static int STS_READY = 0;
	public final static int STS_ACTIVE = 1;
	public final static int STS_SCHEDULE = 2;
	public final static int STS_FINISH = 3;
	
	//Source	
	public AuthData sourceAuth;
	public AuthData targetAuth;
	public DataServer sourceServer;
	public String backupTaskName;
	public String backupTaskServer;
	public long backupTime;
	public String backupMode;
	public String sourceTape;	
	public String sourceTapeModel;
	public String sourceFiles;
	public String sourceSelFiles;

	
	//Target
	public DataServer targetServer;
	public BackupHead backupHead;
	public String targetPath;

	
	/**
	 * spendTime is set at the end of a run without exceptions, as current wall-clock milliseconds
	 * minus startTime.
	 */
	public long startTime = 0l;
	public long spendTime = 0l;
	/**
	 * Monitor shared by the task thread and recvNotify: the task waits on it after each mover
	 * command, and recvNotify changes moverSt or dataSt only while holding it, then wakes the
	 * waiter.
	 */
	public Object WAIT = new Object();
	
	/**
	 * Gets one Event for each data-halted, connected, mover-halted and mover-paused notification,
	 * and the parent's event table is refreshed after each.
	 */
	public ArrayList evts = new ArrayList();
	public ArrayList files = new ArrayList();

	/**
	 * Raw notifications queued by update and consumed in arrival order by notifyThread; the list
	 * itself is the lock and the wait/notify object.
	 */
	public ArrayList notifys = new ArrayList();
	public NotifyHandleThread notifyThread = new NotifyHandleThread();
	
	
	/**
	 * Sent as the recovery type to the data server; a value containing "file" makes doTask run
	 * doTask_file instead of the tape path.
	 */
	public String TYPE;
	//Recover
	public DataServer mover;
	public DataServer data;
	
	
	/**
	 * Mover state as the task thread sees it: doTask sets 2 before waiting, and recvNotify sets 3
	 * on a pause and 4 on a halt, with the notify reason in moverStReason.
	 */
	int  moverSt = 0;
	int  moverStReason = 0;
	
	/**
	 * Data state: 1 while recovery runs, and 2 once recvNotify sees a data-halted notify, with its
	 * reason in dataStReason.
	 */
	int  dataSt = 0;
	int  dataStReason = 0;
	
	
	/**
	 * Copies the backup identity from the head and starts the notification thread at once, so
	 * notifications are queued and handled even before doTask runs. targetServer, targetAuth,
	 * sourceAuth, sourceTape, sourceSelFiles and targetPath are read by doTask but not set here,
	 * so they must be assigned before it is called.
	 */
	public RestoreTask(DataServer tapeSource,String tapeModel,BackupHead head,MainFrame p,String alias)
	{
		parent = p;
		this.backupHead = head;
		this.sourceServer = tapeSource;
		this.sourceTapeModel = tapeModel;
		this.sourceFiles 	= head.FILES;
		this.backupTaskName = head.name;
		this.backupTaskServer = head.sourceIP;
		this.backupTime = head.startTime;
		this.TYPE	    = head.TYPE; 
		this.backupMode = head.MODE;
		
		// doTask_file strips this prefix again to get back backupTaskName, which names the folder
		// holding the data files.
		this.name = "Restore_"+this.backupTaskName;
		this.alias = alias;
		notifyThread.start();
	}
	
	
	/**
	 * Reads the header of the loaded media and returns it if its UID matches request_UID.
	 * Otherwise it asks the user to load that media and tries again. A failed header read counts
	 * as a mismatch. Choosing No or closing the dialog throws, which ends the restore through the
	 * caller's error handling.
	 */
	public Data.IFT_READ_TAPE_HEADER_REPLY doChangeTape(long request_UID) throws XdrException {


        Data.IFT_READ_TAPE_HEADER_REPLY tapeHead_rep = null;
        int   sel;
        do {
            tapeHead_rep = null;
            try {
                tapeHead_rep = (Data.IFT_READ_TAPE_HEADER_REPLY) mover.IFT_READ_TAPE_HEADER(1);
            } catch (XdrException e) {
                log.debug("",e);
            }
            // A null reply means the header read failed; the user is prompted just as for wrong
            // media.
            if (tapeHead_rep != null && request_UID == tapeHead_rep.UID)
                return tapeHead_rep;
            sel = JOptionPane.showConfirmDialog(parent,
                    "Plead Load media ID:" + Long.toHexString(request_UID) + " into drive",
                    "Warning", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);

        } while (sel == JOptionPane.YES_OPTION);


        throw new XdrException("User abort when change media"); //User Abort
    }


	    /**
	     * Moves the tape until its block number equals request_blk. A positive offset goes forward
	     * with MTIO op 2 and a negative one goes back with op 3. For example, at block 10 a
	     * request for block 25 sends op 2 with 15, and a request for block 4 sends op 3 with 6.
	     * State is re-read after each step, so the loop repeats until the position matches. The
	     * result is 0 when positioned, -1 on error code 1100 and -2 on any other error except
	     * 1101, which is ignored and retried.
	     */
	    public int doSeekBlock(long request_blk) throws XdrException {

        Data.NDMP_TAPE_GET_STATE_REPLY tapeSt_rep = (Data.NDMP_TAPE_GET_STATE_REPLY) mover.NDMP_TAPE_GET_STATE();

        while (request_blk != tapeSt_rep.blockno) {

            try {
                long off = request_blk - tapeSt_rep.blockno;
                if (off > 0)
                    mover.NDMP_TAPE_MTIO(2, (int)(off));
                else
                    mover.NDMP_TAPE_MTIO(3, (int)(- off));
            } catch (XdrException e) {
                if (e.errCode == 1100) {
                    return -1;
                }
                else if (e.errCode == 1101) {
                }
                else {
                    return -2;
                }
            }
            tapeSt_rep = (Data.NDMP_TAPE_GET_STATE_REPLY) mover.NDMP_TAPE_GET_STATE();
        }

        return 0;
    }


	    /**
	     * Read plan: entries are taken from the front by doTask and doTask_file, and each entry's
	     * tape_UID selects the media or data file to read from.
	     */
	    ArrayList pending_reads = new ArrayList();

    /**
     * Plans a full read: one request per tape in tape_UID order, stopping after the tape whose UID
     * equals record_blk[0]. The first tape starts at block content_blk[1] and later tapes start at
     * block 1. For example, with blk_size 512, content_blk[1] = 2 and the record on the first tape
     * at block 10, the single request is offset 1024 and length (10-2)*512 = 4096. Earlier tapes
     * are read to their full tape_UID[i][1] blocks.
     */
    public void setFullReadRequest(int rd_size, int blk_size) {

        pending_reads.clear();

        boolean out = false;
        // out ends the loop after the tape that holds the record end; tapes listed after it get no
        // request.
        for (int i = 0; !out && i < backupHead.tape_UID.length; i++) {

            long offset;
            if (i == 0)
                offset = backupHead.content_blk[1] * blk_size;
            else
                offset = 1 * blk_size;

            long len;
            if (backupHead.tape_UID[i][0] == backupHead.record_blk[0]) {
                if (i == 0) {
                    len = (backupHead.record_blk[1] - backupHead.content_blk[1]) * blk_size;
                }
                else {
                    len = (backupHead.record_blk[1] - 1L) * blk_size;
                }
                out = true;
            }
            else {
                len = backupHead.tape_UID[i][1] * blk_size;
            }


            pending_reads.add(new Data_Read_Request(backupHead.tape_UID[i][0],offset,len));
        }

    }


    /**
     * Builds merged read requests for the chosen file records. fh_info is taken as a byte position
     * in the tapes' contents laid end to end, each tape holding tape_UID[i][1] blocks, and fh_size
     * as the length.
     */
    public void setSelReadRequest(ArrayList files,int rd_size, int blk_size)
    {

        pending_reads.clear();

        // Sorts the caller's list in place by fh_info, so ranges are planned in media order and
        // neighbours tend to merge into the same request.
        Collections.sort(files,new Comparator()
                {
                    public int compare(Object o1,Object o2)
                    {
                        FileRecord r1 = (FileRecord)o1;
                        FileRecord r2 = (FileRecord)o2;
                        if (r1.fh_info == r2.fh_info)
                            return 0;
                        else if (r1.fh_info > r2.fh_info)
                            return 1;
                        else
                            return -1;
                    }
                });


        Iterator i = files.iterator();

        while (i.hasNext()) {
            long rsize, roffset;

            rsize = 0l;
            roffset = 0l;

            FileRecord fr = (FileRecord)i.next();

            int tapeIdx = -1;
            long tsize = 0l;    //Total Size
            // Finds the tape holding fh_info by summing capacities. With blk_size 512 and tapes of
            // 100 and 50 blocks, fh_info 60000 passes tape 0 (51200) and stops at tape 1 (76800),
            // giving roffset = 60000 - 51200 = 8800.
            do {
                tsize += (backupHead.tape_UID[++tapeIdx][1] * blk_size);

            } while (tapeIdx < backupHead.tape_UID.length && fr.fh_info >= tsize);

            roffset = fr.fh_info -
                (tsize - (backupHead.tape_UID[tapeIdx][1] * blk_size));

            rsize = fr.fh_size;

            // Splits a file that runs past the end of its tape: this piece ends at the tape's end,
            // and the rest continues on the next tape from offset 0.
            do {
                long thissize;
                if (roffset + rsize > (backupHead.tape_UID[tapeIdx][1] * blk_size))
                    thissize = (backupHead.tape_UID[tapeIdx][1] * blk_size) - roffset;
                else
                    thissize = rsize;

                rsize -= thissize;


                // Only requests on the same tape can absorb this piece; the first of the three
                // rules below that matches wins.
                Iterator j = pending_reads.iterator();
                while (j.hasNext()) {
                    Data_Read_Request orq = (Data_Read_Request)j.next();
                    if (orq.tape_UID != backupHead.tape_UID[tapeIdx][0])
                        continue;

                    // The piece ends before an existing request and the gap is under rd_size, so
                    // the request is extended back to start at roffset.
                    if (roffset + thissize <= orq.offset &&
                        orq.offset - (roffset + thissize) < rd_size) {
                        orq.len += orq.offset - roffset;
                        orq.offset = roffset;
                        thissize = 0;
                        break;
                    }

                    // The piece starts after an existing request's end within rd_size. For
                    // example, a request (0, 4000) and a piece at 6000 of size 1000 with rd_size
                    // 10240 become (0, 7000), and the 2000-byte gap is read as well.
                    if (roffset >= (orq.offset + orq.len) &&
                        roffset - (orq.offset + orq.len) < rd_size) {
                        orq.len = roffset - orq.offset + thissize;
                        thissize = 0;
                        break;
                    }

                    // The piece starts inside the request, so only its end is extended if the
                    // piece reaches further.
                    if (roffset >= orq.offset && roffset <= orq.offset + orq.len) {
                        if (roffset + thissize > orq.offset + orq.len) {
                            orq.len = roffset + thissize - orq.offset;
                        }
                        thissize = 0;
                        break;
                    }

                }

                // Nothing absorbed the piece, so it becomes a new request on this tape.
                if (thissize > 0) {

                    pending_reads.add(new Data_Read_Request(backupHead.tape_UID[tapeIdx][0],
                                                            roffset,   thissize));
                    thissize = 0;

                }
                tapeIdx++;
                roffset = 0;

            } while (rsize > 0);
        }


        // Turns content-relative offsets into media positions: requests on tape content_blk[0] are
        // shifted by content_blk[1] blocks, and all others by one block.
        i = pending_reads.iterator();
        while (i.hasNext()) {
            Data_Read_Request rq = (Data_Read_Request)i.next();
            if (rq.tape_UID == backupHead.content_blk[0]) {
                rq.offset += backupHead.content_blk[1] *  blk_size;
            }
            else {
                rq.offset += 1 * blk_size;
            }
        }

    }


	/**
	 * Sets ABORTED first so the task's result logic keeps it. Each abort sits in its own try, so a
	 * failure on the mover, including a null reference before doTask has connected, does not skip
	 * the data abort.
	 */
	public void abort()
	{
		status = STS_ABORTED;
		try {
			mover.NDMP_MOVER_ABORT();
		}catch(Exception e) {
			
		}
		
		try {
			data.NDMP_DATA_ABORT();
		}catch(Exception e) {
			
		}
		
	}

	/**
	 * Runs a tape restore on the calling thread. It connects and authenticates the data and mover
	 * sides, opens the tape, links data to mover, and starts recovery. It then feeds planned reads
	 * to the mover, swapping media as needed. The task status is decided from the final NDMP
	 * states, and both connections are closed in every case.
	 */
	public void doTask() throws XdrException {


        // Resets the state that recvNotify updates, so values from an earlier run do not end the
        // wait loops early.
        moverSt = 2; //mover active
        dataSt  = 1; //data active

        if (TYPE.indexOf("file") != -1) {
            doTask_file();
            return;
        }

        int addr_type = 1; //TCP


        try {

            // Connect to the data client
            data = new DataServer(targetServer.ip);
            data.addObserver(this);
            data.connect(7);
            data.NDMP_CONNECT_CLIENT_AUTH(
                    1,
                    targetAuth.id,
                    targetAuth.pwd);
            // The same server object for both ends means one connection serves as data and mover,
            // and the local address type replaces TCP.
            if (sourceServer == targetServer) {
                mover = data;
                addr_type = 0; //local
            }
            else {
                mover = new DataServer(sourceServer.ip);
                mover.addObserver(this);
                mover.connect(7);
                mover.NDMP_CONNECT_CLIENT_AUTH(
                    1,
                    sourceAuth.id,
                    sourceAuth.pwd);
            }

            // Open the tape
            mover.NDMP_TAPE_OPEN(sourceTape,  0);



            // Set the maximum record size that the mover can send
            // back to the data server.
            mover.NDMP_MOVER_SET_RECORD_SIZE(0);

                // Read tape state
                            Data.NDMP_TAPE_GET_STATE_REPLY tapeSt_rep =
                                        (Data.NDMP_TAPE_GET_STATE_REPLY) mover.NDMP_TAPE_GET_STATE();

                    // record_size from this reply and block_size from the tape state read just
                    // above size the read plan built later.
                    Data.NDMP_MOVER_GET_STATE_REPLY moverSt_rep =
                                (Data.NDMP_MOVER_GET_STATE_REPLY) mover.NDMP_MOVER_GET_STATE();

            Data.NDMP_DATA_GET_STATE_REPLY dataSt_rep =
                    (Data.NDMP_DATA_GET_STATE_REPLY) data.NDMP_DATA_GET_STATE();

            // Stays null until doChangeTape confirms media, so the first read request always goes
            // through the media check.
            Data.IFT_READ_TAPE_HEADER_REPLY tapeHead_rep = null;



            // Tell NDMP Data and Mover drivers to establish
            // connection with each other
            Data.NDMP_MOVER_LISTEN_REPLY rep2 =
                    (Data.NDMP_MOVER_LISTEN_REPLY)
                    mover.NDMP_MOVER_LISTEN(1, addr_type);


            // For TCP the data server connects to the address the mover is listening on; for local
            // mode no address is needed.
            if (addr_type == 1) {
                Data.ndmp_addr_1 addr =
                        (Data.ndmp_addr_1)rep2.connect_addr.ndmp_addr_d_addr_type;

                // Connect back to the mover
                data.NDMP_DATA_CONNECT(addr_type, addr.ip_addr, addr.port);
            }
            else {
                //Mover and data on the same host
                data.NDMP_DATA_CONNECT(addr_type, null, 0);
            }

            String[] valPaths = null;
            Data.ndmp_name[] vals;
            // "*" or an empty string restores everything. Otherwise each ';'-separated path gets
            // its own entry, so "a;b" gives three entries: entry 0 carrying targetPath, then a and
            // b.
            if (sourceSelFiles.equals("*") || sourceSelFiles.length() == 0) {
                vals = new Data.ndmp_name[1];
            }
            else {
                valPaths = sourceSelFiles.split(";");
                vals = new Data.ndmp_name[1+valPaths.length];
            }
            vals[0] = new Data.ndmp_name();
            vals[0].original_path = null;
            vals[0].destination_dir = targetPath;

            for (int i = 1; i < vals.length; i++) {
                vals[i] = new Data.ndmp_name();
                vals[i].original_path = valPaths[i-1];
            }


            data.NDMP_DATA_START_RECOVER(TYPE,vals, null);

            // WAIT is held for the whole read loop, so recvNotify can only record a state change
            // while this thread is inside WAIT.wait().
            synchronized (WAIT) {

                        log.debug("task doing...");
                // Waits for the mover to pause with reason 3 before any read is sent. The check
                // first covers a pause that recvNotify recorded before this thread took the lock.
                if (moverSt != 3 || moverStReason != 3) {
                    try {
                        WAIT.wait();
                    }
                    catch (InterruptedException ex) {
                        //Thread Interrupted.
                        status = STS_ABORTED;
                        return;
                    }
                }



                // valPaths null means a full restore from the backup head. Otherwise the ranges
                // come from the file records the parent reports as selected, which are sorted in
                // place.
                if (valPaths == null) {
                    setFullReadRequest(
                            moverSt_rep.record_size,
                            tapeSt_rep.block_size);
                }
                else {
                    setSelReadRequest(
                            parent.getSelectedFileRecords(),
                            moverSt_rep.record_size,
                            tapeSt_rep.block_size);
                }


                do {

                    Data_Read_Request read_request = null;

                    // An empty plan ends the loop even though the loop condition still holds.
                    if (pending_reads.size() <= 0)
                        break;

                    read_request = (Data_Read_Request)pending_reads.remove(0);

                    //Another media is needed
                    if (tapeHead_rep == null || tapeHead_rep.UID != read_request.tape_UID) {

                        // Re-reads all three states before a media change; these replies are the
                        // ones the final checks read if no later refresh happens.
                        tapeSt_rep =
                                        (Data.NDMP_TAPE_GET_STATE_REPLY) mover.NDMP_TAPE_GET_STATE();
                                    moverSt_rep =
                                        (Data.NDMP_MOVER_GET_STATE_REPLY) mover.NDMP_MOVER_GET_STATE();
                                    dataSt_rep =
                                        (Data.NDMP_DATA_GET_STATE_REPLY) data.NDMP_DATA_GET_STATE();



                        // Issues MTIO op 6 on the media already in use before asking for the next
                        // one; it is skipped on the first change.
                        if (tapeHead_rep != null)
                            mover.NDMP_TAPE_MTIO(6, 0);

                                tapeHead_rep = doChangeTape(read_request.tape_UID);
                    }

                    //Send read request to mover

                    mover.NDMP_MOVER_READ(read_request.offset,read_request.len);

                    mover.NDMP_MOVER_CONTINUE();


                    // Reset just before waiting. The notify thread cannot record the next pause
                    // until wait() releases WAIT, so this cannot overwrite a newer state.
                    moverSt = 2;
                    try {
                        WAIT.wait();
                    }
                    catch (InterruptedException ex) {
                        //Thread Interrupted.
                        break;
                    }

                    // Any state other than paused after a read (for example a halt, state 4)
                    // aborts the mover and stops issuing reads.
                    if (moverSt != 3) {
                        try {
                            mover.NDMP_MOVER_ABORT();
                        }
                        catch (Exception e) {
                            log.debug("",e);
                        }

                        break;
                    }

                } while (moverSt == 2 || dataSt == 1);

            }


            //wait data state ready
            //If mover is paused...abort data
            if (moverSt == 3 &&
                (moverStReason == 2 ||
                 moverStReason == 3)){

                // Polls once a second for up to 600 rounds. It stops when the data side halts, or
                // aborts data when it has processed exactly the bytes the mover wrote, since
                // nothing more will arrive.
                for (int i = 0; i < 600; i++) {
                    moverSt_rep =
                        (Data.NDMP_MOVER_GET_STATE_REPLY) mover.NDMP_MOVER_GET_STATE();
                    dataSt_rep = (Data.NDMP_DATA_GET_STATE_REPLY) data.NDMP_DATA_GET_STATE();

                    if (dataSt_rep.state == 2) {
                        break;
                    }
                    if (moverSt_rep.data_written == dataSt_rep.bytes_processed) {
                        data.NDMP_DATA_ABORT();
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex1) {
                    }


                }
            }



            moverSt_rep = (Data.NDMP_MOVER_GET_STATE_REPLY)
                                         mover.NDMP_MOVER_GET_STATE();
                    dataSt_rep = (Data.NDMP_DATA_GET_STATE_REPLY)
                                         data.NDMP_DATA_GET_STATE();

            // Finished only when data halted with reason 1 or 2 and the mover either halted with
            // reason 1 or 2 or paused with reason 2 or 3; anything else is an error. An aborted
            // status is kept.
            if (status != STS_ABORTED) {
                if (((dataSt_rep.state == 2 &&
                      dataSt_rep.halt_reason == 1) ||
                     (dataSt_rep.state == 2 &&
                      dataSt_rep.halt_reason == 2))
                    &&
                    ((moverSt_rep.state == 4 &&
                      moverSt_rep.halt_reason == 1) ||
                     (moverSt_rep.state == 3 &&
                      (moverSt_rep.pause_reason == 2 ||
                       moverSt_rep.pause_reason == 3)) ||
                     (moverSt_rep.state == 4 &&
                      moverSt_rep.halt_reason == 2)))
                {
                    status = STS_FINISH;
                }
                else {
                    status = STS_ERROR;
                }
            }



            // On error the data side is stopped explicitly before the mover is aborted (if paused)
            // and stopped.
            if (status == STS_ERROR) {
                data.NDMP_DATA_STOP();
            }

            if (moverSt_rep.state == 3) {
                mover.NDMP_MOVER_ABORT();
            }
            mover.NDMP_MOVER_STOP();

            spendTime = (new Date()).getTime()-startTime;
        }
        catch(XdrException e) {

            // A protocol failure marks the task as failed unless it was already aborted, and the
            // exception still reaches the caller.
            if (status != STS_ABORTED)
                status = STS_ERROR;

            throw e;
        }
        finally {
            log.debug("final task status:"+status);

            // The finally block runs on success, on error, and on the early return after an
            // interrupted wait, so the parent always sees the final status.
            parent.taskUpdate_status(this);


            // Each close is in its own try, so a failed data close still lets the mover close and
            // the observers be removed.
            try {
                data.NDMP_CONNECT_CLOSE();
            } catch (Exception e) {
            }

            try {
                mover.NDMP_CONNECT_CLOSE();
            } catch (Exception e) {

            }

            if (data != null)
                data.deleteObserver(this);

            if (mover != null)
                mover.deleteObserver(this);

        }

    }



    /**
     * File-mode version of the range planner. Data is split into files of DATA_FILE_MAX_SIZE bytes
     * each, and tape_UID holds the file index. Pieces are merged with the same three rules as
     * setSelReadRequest, with no block offset added afterwards.
     */
    public void setSelReadRequest_file(ArrayList files,long rd_size)
	{
		
		pending_reads.clear();

		Collections.sort(files,new Comparator() 
			{ 
				public int compare(Object o1,Object o2)
				{
					FileRecord r1 = (FileRecord)o1;
					FileRecord r2 = (FileRecord)o2;
					if (r1.fh_info == r2.fh_info) 
						return 0;
					else if (r1.fh_info > r2.fh_info)
						return 1;
					else 
						return -1;
				}	
			});
		
		
		Iterator i = files.iterator();
							
		while(i.hasNext() ) {
			long fIndex,rsize,roffset;
			
			fIndex = 0l;rsize = 0l;roffset=0l;
			
			FileRecord fr = (FileRecord)i.next();

			// Finds the data file by whole multiples of the file size. If DATA_FILE_MAX_SIZE were
			// 1000, fh_info 2500 would give fIndex 2 and roffset 500.
			while (fr.fh_info >= (SessionHandle.DATA_FILE_MAX_SIZE * (fIndex+1))) {
				fIndex++;
			}
			roffset = fr.fh_info - (SessionHandle.DATA_FILE_MAX_SIZE * fIndex );
			 
			
			rsize = fr.fh_size;
			
			// A record crossing a file boundary is cut at the boundary, and the rest starts at
			// offset 0 of the next file.
			do {
				long thissize;
				if (roffset + rsize > SessionHandle.DATA_FILE_MAX_SIZE) 
					thissize = SessionHandle.DATA_FILE_MAX_SIZE- roffset;
				else 
					thissize = rsize;
				
				rsize -= thissize;
				
				
				Iterator j = pending_reads.iterator();
				while(j.hasNext()) {
					Data_Read_Request orq = (Data_Read_Request)j.next();
					if (orq.tape_UID != fIndex) 
						continue;

					if (roffset + thissize <= orq.offset && 
						orq.offset - (roffset + thissize) < rd_size) {
						orq.len += orq.offset - roffset;
						orq.offset = roffset;
						thissize = 0;
						break;
					}
					
					if (roffset >= (orq.offset + orq.len) && 
						roffset - (orq.offset + orq.len) < rd_size) {
						orq.len = roffset - orq.offset +thissize;
						thissize = 0;
						break;
					}
						
					if (roffset >= orq.offset && roffset <= orq.offset + orq.len ) {
						if (roffset + thissize > orq.offset + orq.len) {
							orq.len = roffset + thissize - orq.offset;
						}
						thissize = 0;
						break;
					}
							
				}
				
				if (thissize > 0) {
					pending_reads.add(new Data_Read_Request(fIndex,roffset,thissize));
					thissize = 0;
				}
				fIndex++;
				roffset = 0;
				
			}while(rsize > 0);
		}
	}
		
	/**
	 * File-mode restore: the same connection and recovery setup as doTask, but the mover reads
	 * from numbered data files named data0, data1 and so on under the backup task's folder instead
	 * of tape. Reads are sent one file at a time, with a final drain, status decision and cleanup.
	 */
	public void doTask_file() throws XdrException
	{
		
			int addr_type = 1; //TCP
		
            // Next file number for the sequential full restore, advanced each time a -1 request is
            // opened.
            int dataNum = 0;
		
			try {
		
				// Connect to the data client
				data = new DataServer(targetServer.ip);
				data.addObserver(this);
				data.connect(7);
				data.NDMP_CONNECT_CLIENT_AUTH(
						1,
						targetAuth.id,
						targetAuth.pwd);
				if (sourceServer == targetServer) {
					mover = data;
					addr_type = 0; //local
				}
				else {
					mover = new DataServer(sourceServer.ip);
					mover.addObserver(this);
					mover.connect(7);
					mover.NDMP_CONNECT_CLIENT_AUTH(
						1,
						sourceAuth.id,
						sourceAuth.pwd);
				}
		
				// Open the first data file
                mover.IFT_FILE_OPEN(name.substring("Restore_".length())+
                                    "/"+"data"+
                                    (String)"0",
						0);
		

		
				// Tell NDMP Data and Mover drivers to establish
				// connection with each other
				Data.NDMP_MOVER_LISTEN_REPLY rep2 =
						(Data.NDMP_MOVER_LISTEN_REPLY)
						mover.NDMP_MOVER_LISTEN(1, addr_type);
		
				// TCP mode connects data to the mover's listen address; local mode passes no
				// address.
				if (addr_type == 1) {
					Data.ndmp_addr_1 addr =
							(Data.ndmp_addr_1)rep2.connect_addr.ndmp_addr_d_addr_type;
					// Connect back to the mover
					data.NDMP_DATA_CONNECT(addr_type, addr.ip_addr, addr.port);
				}
				else {
					//Mover and data on the same host
					data.NDMP_DATA_CONNECT(addr_type, null, 0);
				}
		
				Data.NDMP_MOVER_GET_STATE_REPLY moverSt_rep =
					(Data.NDMP_MOVER_GET_STATE_REPLY) mover.NDMP_MOVER_GET_STATE();
		
				Data.NDMP_DATA_GET_STATE_REPLY dataSt_rep =
						(Data.NDMP_DATA_GET_STATE_REPLY) data.NDMP_DATA_GET_STATE();
		
	
				String[] valPaths = null;
				Data.ndmp_name[] vals;
				if (sourceSelFiles.equals("*") || sourceSelFiles.length() == 0) {
					vals = new Data.ndmp_name[1];
				}
				else {
					valPaths = sourceSelFiles.split(";");
					vals = new Data.ndmp_name[1+valPaths.length];
				}
				vals[0] = new Data.ndmp_name();
				vals[0].original_path = null;
				vals[0].destination_dir = targetPath;
	
				for (int i = 1; i < vals.length; i++) {
					vals[i] = new Data.ndmp_name();
					vals[i].original_path = valPaths[i-1];
				}
		
		
				data.NDMP_DATA_START_RECOVER(TYPE,vals, null);
		
				
				// The lock is held for the whole loop so state changes from recvNotify are seen
				// only at the WAIT.wait() points.
				synchronized (WAIT) {
	
					log.debug("task doing...");
					// Waits for the mover to pause with reason 3 before the first read, unless
					// that pause has already been recorded.
					if (moverSt != 3 || moverStReason != 3) {
						try {
							log.debug("wait on..");
							WAIT.wait();
						}
						catch (InterruptedException ex) {
							//Thread Interrupted.
							status = STS_ABORTED;
							return;
						}
					}
	
	
	
					// A full restore uses one request with tape_UID -1 that reads a whole data
					// file; the loop re-queues it to walk every file in turn.
					if (valPaths == null) {//all
						pending_reads.add(new Data_Read_Request((long)-1,
								(long)0,
								(long)SessionHandle.DATA_FILE_MAX_SIZE));
					}
					else {				
						setSelReadRequest_file(
								parent.getSelectedFileRecords(),
								moverSt_rep.record_size);
					}
					
		
					Data_Read_Request read_request = null;
		
					do {
		
						if (pending_reads.size() <= 0)
							break;

						read_request = (Data_Read_Request)pending_reads.remove(0);
	
						// -1 reads the data files one after another
						if (read_request.tape_UID == -1) {
							// Putting the -1 request back keeps the queue non-empty, so a full
							// restore ends only through the open-failure case below or a state
							// change.
							pending_reads.add(read_request);
						}
	
						// Closes the file open from before (data0 on the first pass) before
						// opening the one this request needs.
						mover.IFT_FILE_CLOSE();
                        try {
                            if (read_request.tape_UID == -1) {
                                mover.IFT_FILE_OPEN(name.substring("Restore_".length())+
                                                (String)"/"+"data"+
                                                (dataNum++),
                                        0);
                            }
                            else {
                                mover.IFT_FILE_OPEN(name.substring("Restore_".length())+
                                        (String)"/"+"data"+
                                        (read_request.tape_UID),
                                        0);

                            }
                        }
                        catch (XdrException e) {
                            // Only this specific msg and error pair from the open is treated as
                            // the normal end of the sequence, where it aborts the mover and leaves
                            // the loop; any other failure is rethrown.
                            if (e.msg == 61445 &&
                                    e.error == 917504)
                            {
                                mover.NDMP_MOVER_ABORT();
                                break;
                            }
                            else {
                                throw e;
                            }
                        }

					
						
						//Send read request to mover
						
						mover.NDMP_MOVER_READ(read_request.offset,read_request.len);
		
						mover.NDMP_MOVER_CONTINUE();
		
		
						// Reset before waiting. recvNotify cannot change it until wait() releases
						// WAIT.
						moverSt = 2;
						try {
							WAIT.wait();
							
						}
						catch (InterruptedException ex) {
							//Thread Interrupted.
							break;
						}
						
					} while (moverSt == 2 || dataSt == 1 ||
							(moverSt == 3 && moverStReason == 3));
				}
		
	

				//wait data state ready
				//If mover is paused...abort data
				if (moverSt == 3 &&
					(moverStReason == 2 ||
					  moverStReason == 3) ){
					
					// Counts consecutive polls where mover output equals data input. Data is
					// aborted on the seventh such poll in a row (chk goes from 5 down past 0), and
					// any poll that differs resets the count.
					int chk = 5;
					for (int i = 0; i < 500; i++) {
						moverSt_rep = 
							(Data.NDMP_MOVER_GET_STATE_REPLY) mover.NDMP_MOVER_GET_STATE();
						dataSt_rep = (Data.NDMP_DATA_GET_STATE_REPLY) data.NDMP_DATA_GET_STATE();
		
						if (dataSt_rep.state == 2)
							break;
						
						if (moverSt_rep.data_written == dataSt_rep.bytes_processed) {
							if (chk-- < 0) {
								data.NDMP_DATA_ABORT();
								break;
							}
						}
						else {
							chk = 5;
						}	
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex1) {
						}
					}
				}	
	
		
				
		
				
				moverSt_rep = (Data.NDMP_MOVER_GET_STATE_REPLY) mover.NDMP_MOVER_GET_STATE();
				dataSt_rep = (Data.NDMP_DATA_GET_STATE_REPLY) data.NDMP_DATA_GET_STATE();
		
				
				// The same finish rule as doTask: data halted with reason 1 or 2, and the mover
				// halted with reason 1 or 2 or paused with reason 2 or 3.
				if (status != STS_ABORTED) {
					if (((dataSt_rep.state == 2 &&
						  dataSt_rep.halt_reason == 1) ||
						 (dataSt_rep.state == 2 &&
						  dataSt_rep.halt_reason == 2))
										
					&&
						((moverSt_rep.state == 4 &&
						  moverSt_rep.halt_reason == 1) ||
						 (moverSt_rep.state == 3 &&
						  (moverSt_rep.pause_reason == 2 ||
						   moverSt_rep.pause_reason == 3)) ||
						 (moverSt_rep.state == 4 &&
						  moverSt_rep.halt_reason == 2)))
					{
						status = STS_FINISH;
					}
					else {
						status = STS_ERROR;
					}
				}
				
				System.err.println("doTask_file() - NDMP data state:"+dataSt_rep.state+" Reason:"+dataSt_rep.halt_reason+
									", mover state:"+moverSt_rep.state+" Reason:"+moverSt_rep.halt_reason);	     	
					     	
				
				// Unlike doTask, the data side is stopped here whatever the status.
				data.NDMP_DATA_STOP();
				
				if (moverSt_rep.state == 3) {
					 mover.NDMP_MOVER_ABORT();
				}
				mover.NDMP_MOVER_STOP();
		
				
		
				spendTime = (new Date()).getTime()-startTime;
			}
			catch(XdrException e) {
		
				if (status != STS_ABORTED)
					status = STS_ERROR;
		
				throw e;
			}
			finally {
		
				log.debug("final task status:"+status);
					     						 
				parent.taskUpdate_status(this);
	
		
				try {
					data.NDMP_CONNECT_CLOSE();
				} catch (Exception e) {
				}
		
				try {
					mover.NDMP_CONNECT_CLOSE();
				} catch (Exception e) {
					
				}
		
				if (data != null) 
					data.deleteObserver(this);
		
				if (mover != null)
					mover.deleteObserver(this);
					
			}	 		
	}

	
	
	//Notify handling
	public void update(Observable ob, Object obj)
	{
		
		// Runs on the notifying server's thread. It only queues the object and wakes
		// NotifyHandleThread, which handles entries one at a time in arrival order.
		synchronized (notifys) {
			notifys.add(obj);
			notifys.notifyAll();
		}
		
	
	}

	/**
	 * Dispatches one queued notification by type. Halt and pause notices update moverSt or dataSt
	 * under WAIT and wake the task thread. Connected notices are only recorded and logged, file
	 * logs are only logged, and log messages are shown to the user as an error dialog.
	 */
	public void recvNotify(Object notify)
	{

		if (notify instanceof Data.NDMP_NOTIFY_DATA_HALTED_REQUEST) {

			Data.NDMP_NOTIFY_DATA_HALTED_REQUEST ny = (Data.NDMP_NOTIFY_DATA_HALTED_REQUEST)notify;

			log.debug("Notify:DATA_HALTED reason:"+ny.reason);

			evts.add(new Event(notify));

			parent.taskUpdate_EvtTable(this);

			synchronized(WAIT) {
				// Data state 2 means halted; this wakes doTask, whose loop then stops once dataSt
				// is no longer 1.
				dataSt = 2;
				dataStReason = ny.reason;
				WAIT.notifyAll();
			}

		}
		else if (notify instanceof Data.NDMP_NOTIFY_CONNECTED_REQUEST) {

			Data.NDMP_NOTIFY_CONNECTED_REQUEST ny =
					(Data.NDMP_NOTIFY_CONNECTED_REQUEST)notify;

			log.debug("Notify:CONNECTED reason:"+ny.reason);

			evts.add(new Event(notify));

			parent.taskUpdate_EvtTable(this);

		}
		else if (notify instanceof Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST) {

			Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST ny =
					(Data.NDMP_NOTIFY_MOVER_HALTED_REQUEST)notify;

			log.debug("Notify:MOVER_HALTED reason:"+ny.reason);

			evts.add(new Event(notify));

			parent.taskUpdate_EvtTable(this);

			synchronized(WAIT) {
				// Mover state 4 means halted; after the wait in doTask this is not a pause, so the
				// mover is aborted and reading stops.
				moverSt = 4;
				moverStReason = ny.reason;
				WAIT.notifyAll();
			}

		}
		else if (notify instanceof Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST) {

			Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST ny =
					(Data.NDMP_NOTIFY_MOVER_PAUSED_REQUEST)notify;

			log.debug("Notify:MOVER_PAUSED reason:"+ny.reason);

			evts.add(new Event(notify));

			parent.taskUpdate_EvtTable(this);

			synchronized(WAIT) {
				// Mover state 3 means paused; reason 3 is the one the task waits for before
				// sending reads.
				moverSt = 3;
				moverStReason = ny.reason;
				WAIT.notifyAll();
			}

		}
		else if (notify instanceof Data.NDMP_LOG_FILE_REQUEST) {

			Data.NDMP_LOG_FILE_REQUEST ny =
					(Data.NDMP_LOG_FILE_REQUEST)notify;
			log.debug("Notify:LOG_FILE "+ny.name+" err:"+ny.error);

		}
		else if (notify instanceof Data.NDMP_LOG_MESSAGE_REQUEST) {

			Data.NDMP_LOG_MESSAGE_REQUEST ny =
					(Data.NDMP_LOG_MESSAGE_REQUEST)notify;

			log.debug("Notify:LOG_MESSAGE "+ny.entry);

			// The modal dialog blocks this handler thread until closed, and since it still holds
			// the notifys lock, update blocks in the meantime.
			JOptionPane.showMessageDialog(parent,
					ny.entry,
					" Error ",
					JOptionPane.ERROR_MESSAGE);


		}
		else {
			log.debug("Notify:unknown:"+notify);
		}

	}

	
	/**
	 * Maps a status code to its display text; any value without a case returns UNKNOWN.
	 */
	public String getStatusStr(int sts)
	{
		String rc = "UNKNOWN";
		
		switch(sts) {
			case STS_NONE_SET:
				rc="NONE SET";
				break;
			case STS_ERROR:
				rc="ERROR";
				break;
			case STS_ABORTED:
				rc="ABORTED";
				break;
			case STS_READY:
				rc="READY";
				break;
			case STS_ACTIVE:
				rc="ACTIVE";
				break;
			case STS_FINISH:
				rc="FINISH";
				break;
			default:
					break;	
		}
		
		return rc;
	}
	
	
	public String toString()
	{
		// The task is shown by its alias wherever it is rendered as text.
		return alias;
	}
	
	/**
	 * One planned read. offset and len are in bytes. tape_UID holds a media UID in tape mode, a
	 * data-file index in file mode, or -1 to read the data files one after another.
	 */
	class Data_Read_Request
    {
        public long tape_UID;
        public long offset;
        public long len;

        public Data_Read_Request(long tape_UID,long offset,long len) {
            this.tape_UID = tape_UID;
            this. offset = offset;
            this.len = len;
        }
    }
	
	
	/**
	 * Consumer for notifys. It runs until an exception, such as an interrupt, ends its endless
	 * loop.
	 */
	class NotifyHandleThread extends Thread
	{
		public void run()
		{
			try {
				// The lock is held while recvNotify runs; it is released only inside wait, which
				// is when update can add entries.
				synchronized (notifys) {
					do {	
						if (notifys.size() <= 0) 
							notifys.wait();
						else {
							recvNotify(notifys.remove(0));
							// With entries still queued it waits at most 500 ms (or until update
							// notifies) before taking the next one.
							if ( notifys.size() > 0)
								notifys.wait(500);
						}	
					}while(true);
				}
			}
			catch(Exception e) {
				log.debug("",e);
			}
			log.debug("NotifyHandleThread stop");
			
		}
	}
	
}
