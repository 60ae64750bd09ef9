/*
 * Starts the service. A static block configures log4j from a watched properties file and tries to
 * load the ndmpscsi native library, recording success in loadLib. The constructor starts a
 * CheckService thread, opens a listening socket on port 59684, creates the ScheduleThread and then
 * accepts connections forever, running each SessionHandle on its own thread and adding it to
 * sessions. The notify and close methods walk a copy of sessions, or the scheduled tasks, and
 * ignore failures item by item, so one broken session does not stop the rest.
 */
package wellano;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import ndmp.data.ScheduleTask;
import ndmp.data.nEvent;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Server {
	static int VER_MAJOR = 1, VER_MINOR = 0, VER_ENG = 53;
	public static String VER = "1.0";
	ServerSocket ssock;
	public ScheduleThread scheduleThread;
	public ArrayList sessions = new ArrayList();
	public nEvent evtMgr = new nEvent();
	public static boolean loadLib = false;
	static Logger log = Logger.getLogger("ndmp_log");
    
	static{
		try{
			PropertyConfigurator.configureAndWatch("ndmp_log.properties");
		}catch(Exception ex){}
		try{
	    	System.loadLibrary("ndmpscsi");
	    	loadLib = true;
	    }catch(java.lang.UnsatisfiedLinkError ex){
	    	log.debug("", ex);
	    }
	}
	
	public synchronized void issueNewEvent(long index){
		// The walk runs over a copy, not over sessions itself.
		ArrayList clients = new ArrayList(sessions);
	    Iterator i = clients.iterator();
	    while(i.hasNext()) {
	    	SessionHandle h = (SessionHandle)i.next();
	    		try { 
	    			h.ift.IFT_NOTIFY_EVENT(index);
				} catch (Exception ex) {}
	    }
	}
	
	public synchronized void issueSchduleUpdate(String DeviceIDList){
		ArrayList clients = new ArrayList(sessions);
	    Iterator i = clients.iterator();
	    while(i.hasNext()) {
	    	SessionHandle h = (SessionHandle)i.next();
	    		try { 
	    			h.ift.IFT_NOTIFY_SCHEDULE(DeviceIDList);
				} catch (Exception ex) {}
	    }
	}
	
	public Server(){
		log.debug(new StringBuilder("\n\n<<<<<<<<<<<<<<<<<<<<<<<  Ndmp server start(").append(VER_MAJOR).append(".").append(VER_MINOR).append(".").append(VER_ENG).append(")>>>>>>>>>>>>>>>>>>>>>>").toString());
		
		new CheckService(this).start();
		
		try{
			ssock = new ServerSocket(59684);
			scheduleThread = new ScheduleThread(this);
			// The constructor returns only after creating the socket or accepting a connection
			// throws, so new Server() in main runs the whole service.
			while(true){
				Socket sock = ssock.accept();
				try{
					SessionHandle ss = new SessionHandle(this, sock);
					sessions.add(ss);
					Thread t = new Thread(ss);
					t.start();
					// Waits one second after starting the session thread before calling
					// RequestDeviecePWD.
					Thread.sleep(1000);
					scheduleThread.RequestDeviecePWD();
				}catch(Exception ss_ex){
					// A failure while setting up one session closes only that socket, and the
					// accept loop goes on.
					try{sock.close();}catch(Exception ex){}
				}
			}
		}catch(Exception ex){
			log.debug("", ex);
		}
		
		log.debug("Ndmp server stop");
	}
	
	public void closeAllConnect(){
		ArrayList ls = new ArrayList(sessions);
		SessionHandle h;
		Iterator i = ls.iterator();
		while(i.hasNext()){
			try{
				h = (SessionHandle)i.next();
				h.sessionExit();
			}catch(Exception sock_ex){}
		}
	}
	
	public void closeAllSchedules(){
		ScheduleTask task;
		Iterator i = scheduleThread.getAllTask().iterator();
		while(i.hasNext()){
	    	task = (ScheduleTask)i.next();
	    	
	    	// Each task is cancelled, then the sDevice and rDevice at every schedule index are
	    	// force-closed, and last its work thread is interrupted.
	    	task.cancel();
	    	if(task.snapshotH != null && task.snapshotH.schedules != null){
		    	for(int c=0; c<task.snapshotH.schedules.length; c++){
		    		try{task.snapshotH.sDevice[c].forceClose();}catch(Exception ex){}
		    		try{task.snapshotH.rDevice[c].forceClose();}catch(Exception ex){}
		    	}
	    	}
	    	
	    	try{task.workThread.interrupt();}catch(Exception ex){}
	    }
	}
	
	public static void main(String[] args){
		new Server();
	}
}
