/*
 * Opens a plain or TLS socket to a device, sends request packets and matches replies to them by
 * request ID, using a separate receiver thread. The connecting constructors build a second
 * IOService around the same input stream and buffers and run it as the receiver. Its run loop
 * reassembles packets with handleReadByte, puts ID-0 packets in notifyBuf for the notifier thread,
 * and puts the awaited reply in recBuf. sendAndReceive and the receiver coordinate through
 * agent.lockObject: the sender records the request ID, writes and waits, and the receiver clears
 * the processing flag and notifies once the matching reply arrives.
 */
package jalterix;

import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.message.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import tool.Tool;

public class IOService implements Runnable {

	/**
	 * Loaded with getClass().getResource, so it is resolved relative to this class's package on
	 * the classpath; the same file serves as both key store and trust store.
	 */
	static String keystore = "ift.ks";
    static char[] keystorepass = "KEYSTORE_PASSWORD".toCharArray();
    

	/**
	 * Two-byte marker that must begin each incoming packet; handleReadByte stops parsing at any
	 * offset that does not start with it.
	 */
	static final byte[] MAGICCODE = { (byte) 0xfa, (byte) 0xae };
	/**
	 * Static, so one value applies to every connection; sendAndReceive reads it each time it
	 * waits.
	 */
	public static int Timeout = 180000; // 3minutes
	
	/**
	 * When Timeout equals this, sendAndReceive waits with no time limit until notified.
	 */
	public static int NoTimeout = 0;
	public static int SANWatchTimeout = 1200000; // 20min
	public static int DefaultManageTimeout = 600000; // 10min
	public static int RAIDWatchMiscTimeout = 600000; // 10min
	public static int CentralManageTimeout = 60000; // 60sec
	public static int VDSTimeout = 90000; //90sec
	public static int EonPathTimeout = 600000; // 10min
	public static int testNasTimeout = 1200000;

	/**
	 * When true, run returns at end of stream without marking the agent down or asking it to
	 * reconnect.
	 */
	public boolean isOutband = false;

	Socket so = null;
	NotifyHandleThread notifyObj;
	SESPollThread sesObj;
	
	Thread recThread;
	Thread notifyThread;
	Thread sesThread;

	public Socket getSockInfo() {
		return so;
	}

	public NotifyHandleThread getNotifyObj() {
		return notifyObj;
	}

	BufferedInputStream in;
	BufferedOutputStream out;
	/**
	 * Replies whose ID matched the pending request; the receiver adds them and sendAndReceive
	 * takes them out, and the connecting instance and its receiver share the same list.
	 */
	CopyOnWriteArrayList recBuf;
	/**
	 * Packets with request ID 0, consumed by NotifyHandleThread when a notifier was started.
	 */
	CopyOnWriteArrayList notifyBuf;
	Agent agent;
	/**
	 * Bytes of an incomplete packet kept from one read and put in front of the next; null when
	 * nothing is pending.
	 */
	byte[] leftbyte;

	int funcCode = 0;

	/**
	 * Connects like the three-argument constructor and starts the receiver, notifier and SES poll
	 * threads, but this instance and its receiver are both outband, so losing the stream does not
	 * trigger agent reconnection.
	 */
	public IOService(Agent agent, String ip, int port, int isOutband)
			throws IOException {

		Tool.printDebugMsg("IOService connect to " + ip);
		this.isOutband  = true;

		if (agent.useSSL) {
			SSLSocketFactory sf = null;

	        // Builds a TLS context from the keystore resource; any failure here, including a
	        // resource that cannot be found, is reported as IOException "SSL Init error".
	        try{
	        	KeyStore kks = KeyStore.getInstance("JKS");
	        	kks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	        	kmf.init(kks, keystorepass);

	        	KeyStore tks = KeyStore.getInstance("JKS");
	        	tks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
	        	tmf.init(tks);
	        	SSLContext sslcontext = SSLContext.getInstance("TLS");
	        	sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),new SecureRandom());

	        	sf = sslcontext.getSocketFactory();
	        }catch(Exception ex){
	        	throw new IOException("SSL Init error");
	        }
	        // Tries port 58630 first and uses the caller's port only if that connect throws.
	        try{
	        	so = sf.createSocket(ip, 58630);
	        }catch(Exception e){
	            try{
	        		so.close();
	        	}catch(Exception ee){
	        		// skip
	        	}
	            so = sf.createSocket(ip, port);
	        }
		} else {
			so = new Socket(ip, port);
		}
		if(so instanceof SSLSocket) System.err.println(ip+": use ssl connection");
		this.agent = agent;
		in = new BufferedInputStream(so.getInputStream());
		out = new BufferedOutputStream(so.getOutputStream());

		recBuf = new CopyOnWriteArrayList(new LinkedList());

		notifyBuf = new CopyOnWriteArrayList(new LinkedList());
		// The receiver is a separate IOService that shares this stream and both buffers, created
		// with isOutband true.
		recThread = new Thread((new IOService(agent, in, recBuf, notifyBuf, true)), "receiver: "+ip);
		notifyObj = new NotifyHandleThread(agent,notifyBuf, agent.evtObservable, agent.actObservable);
		notifyThread = new Thread(notifyObj, "notifier: "+ip);
		sesObj = new SESPollThread(agent);
		sesThread = new Thread(sesObj, "ses: "+ip);
		sesThread.setPriority(Thread.MAX_PRIORITY);
		recThread.start();

		notifyThread.start();
		sesThread.start();
	}
	
	/**
	 * Connects and starts all three helper threads: the receiver, the notifier that drains
	 * notifyBuf, and the SES poller at maximum priority.
	 */
	public IOService(Agent agent, String ip, int port) throws IOException {

		Tool.printDebugMsg("IOService connect to " + ip);

		if (agent.useSSL) {
			SSLSocketFactory sf = null;

	        try{
	        	KeyStore kks = KeyStore.getInstance("JKS");
	        	kks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	        	kmf.init(kks, keystorepass);

	        	KeyStore tks = KeyStore.getInstance("JKS");
	        	tks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
	        	tmf.init(tks);
	        	SSLContext sslcontext = SSLContext.getInstance("TLS");
	        	sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),new SecureRandom());

	        	sf = sslcontext.getSocketFactory();
	        }catch(Exception ex){
	        	throw new IOException("SSL Init error");
	        }
	        try{
	        	so = sf.createSocket(ip, 58630);
	        }catch(Exception e){
	            try{
	        		so.close();
	        	}catch(Exception ee){
	        		// skip
	        	}
	            so = sf.createSocket(ip, port);
	        }
		} else {
			so = new Socket(ip, port);
		}
		if(so instanceof SSLSocket) System.err.println(ip+": use ssl connection");
		this.agent = agent;
		in = new BufferedInputStream(so.getInputStream());
		out = new BufferedOutputStream(so.getOutputStream());

		recBuf = new CopyOnWriteArrayList(new LinkedList());

		notifyBuf = new CopyOnWriteArrayList(new LinkedList());
		recThread = new Thread((new IOService(agent, in, recBuf, notifyBuf)),
				"receiver: "+ip);
		notifyObj = new NotifyHandleThread(agent,notifyBuf, agent.evtObservable, agent.actObservable);
		notifyThread =  new Thread(notifyObj,"notifier: "+ip);
		sesObj = new SESPollThread(agent);
		sesThread = new Thread(sesObj, "ses: "+ip);
		sesThread.setPriority(Thread.MAX_PRIORITY);
		recThread.start();

		notifyThread.start();
		sesThread.start();
	}

	/**
	 * Connects and starts only the receiver; no notifier or SES poller is created, so nothing
	 * drains notifyBuf and sesObj stays null.
	 */
	public IOService(Agent agent, String ip, int port, boolean simple)
			throws IOException {

		Tool.printDebugMsg("IOService connect to " + ip);

		if (agent.useSSL) {
			SSLSocketFactory sf = null;

	        try{
	        	KeyStore kks = KeyStore.getInstance("JKS");
	        	kks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	        	kmf.init(kks, keystorepass);

	        	KeyStore tks = KeyStore.getInstance("JKS");
	        	tks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
	        	tmf.init(tks);
	        	SSLContext sslcontext = SSLContext.getInstance("TLS");
	        	sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),new SecureRandom());

	        	sf = sslcontext.getSocketFactory();
	        }catch(Exception ex){
	        	throw new IOException("SSL Init error");
	        }
	        try{
	        	so = sf.createSocket(ip, 58630);
	        }catch(Exception e){
	            try{
	        		so.close();
	        	}catch(Exception ee){
	        		// skip
	        	}
	            so = sf.createSocket(ip, port);
	        }
		} else {
			so = new Socket(ip, port);
		}
		if(so instanceof SSLSocket) System.err.println(ip+": use ssl connection");
		this.agent = agent;

		in = new BufferedInputStream(so.getInputStream());
		out = new BufferedOutputStream(so.getOutputStream());

		recBuf = new CopyOnWriteArrayList(new LinkedList());

		notifyBuf = new CopyOnWriteArrayList(new LinkedList());
		recThread = new Thread((new IOService(agent, in, recBuf, notifyBuf)),
				"receiver");
		recThread.start();
	}

	/**
	 * Starts the notifier and SES poller only when their flags are set; the receiver is started
	 * last, after the optional threads exist.
	 */
	public IOService(Agent agent, String ip, int port, boolean ses,
			boolean notify) throws IOException {

		Tool.printDebugMsg("IOService connect to " + ip + ", port=" + port
				+ ", ses=" + ses + ", notify=" + notify);

		if (agent.useSSL) {
			SSLSocketFactory sf = null;

	        try{
	        	KeyStore kks = KeyStore.getInstance("JKS");
	        	kks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	        	kmf.init(kks, keystorepass);

	        	KeyStore tks = KeyStore.getInstance("JKS");
	        	tks.load(this.getClass().getResource(keystore).openStream(),keystorepass);

	        	TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
	        	tmf.init(tks);
	        	SSLContext sslcontext = SSLContext.getInstance("TLS");
	        	sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),new SecureRandom());

	        	sf = sslcontext.getSocketFactory();
	        }catch(Exception ex){
	        	throw new IOException("SSL Init error");
	        }
	        try{
	        	so = sf.createSocket(ip, 58630);
	        }catch(Exception e){
	            try{
	        		so.close();
	        	}catch(Exception ee){
	        		// skip
	        	}
	            so = sf.createSocket(ip, port);
	        }
		} else {
			so = new Socket(ip, port);
		}
		if(so instanceof SSLSocket) System.err.println(ip+": use ssl connection");
		this.agent = agent;

		in = new BufferedInputStream(so.getInputStream());
		out = new BufferedOutputStream(so.getOutputStream());

		recBuf = new CopyOnWriteArrayList(new LinkedList());
		notifyBuf = new CopyOnWriteArrayList(new LinkedList());
		recThread = new Thread((new IOService(agent, in, recBuf, notifyBuf)),
				"receiver: "+ip);

		if (notify) {
			notifyObj = new NotifyHandleThread(agent, notifyBuf, agent.evtObservable, agent.actObservable);
			notifyThread =  new Thread(notifyObj, "notifier: "+ip);
			notifyThread.start();
		}
		if (ses) {
			sesObj = new SESPollThread(agent);
			sesThread = new Thread(sesObj, "ses: "+ip);
			sesThread.setPriority(Thread.MAX_PRIORITY);
			sesThread.start();
		}
		recThread.start();
	}

	/**
	 * Receiver constructor: so and out stay null, so only run() can be used on this instance,
	 * reading the given stream into the shared buffers.
	 */
	public IOService(Agent agent, BufferedInputStream in,
			CopyOnWriteArrayList recBuf, CopyOnWriteArrayList notifyBuf)
	{

		this.in = in;
		this.agent = agent;
		this.recBuf = recBuf;
		this.notifyBuf = notifyBuf;
	}

	/**
	 * Same as the constructor above, and also sets isOutband, which decides whether run reports a
	 * lost connection to the agent.
	 */
	public IOService(Agent agent, BufferedInputStream in,
			CopyOnWriteArrayList recBuf, CopyOnWriteArrayList notifyBuf ,boolean isOutband) {

		this.in = in;
		this.agent = agent;
		this.recBuf = recBuf;
		this.notifyBuf = notifyBuf;
		this.isOutband = isOutband;
	}

	public boolean printLog(byte[] buf) {
		Tool.printHexBytes(buf,"buffered input stream =");
		return true;
	}

	@Override
	public void run() {
		// Each read returns at most 6144 bytes; a copy sized to the read count is passed on so
		// handleReadByte never sees stale bytes from earlier reads.
		byte[] buf = new byte[8 * 768];
		int readbytes;
		byte[] data;
		boolean isComplete = false;

		try {
			while ((readbytes = in.read(buf)) != -1) {

				data = new byte[readbytes];
				System.arraycopy(buf, 0, data, 0, readbytes);

				// thread safe
				synchronized (agent.lockObject) {
					// Parsing runs under lockObject so the check of the pending request ID and the
					// change to the processing flag stay consistent with sendAndReceive; notify
					// wakes the sender only once its reply is in recBuf.
					isComplete = handleReadByte(data);
					if (isComplete == true) {
						agent.lockObject.setProcessing(false);
						agent.lockObject.notify();
					}
				}

			}
		} catch (Exception e) {
			Tool.printDebugMsg("IOService Exception " , e);
		} finally {
			// Wakes any sender still waiting when the stream ends or fails; since processing is
			// still set, that sender fails with code 900.
			synchronized (agent.lockObject) {
				agent.lockObject.notify();
			}
		}
		if(isOutband) return;
		// On a normal connection, loss of the stream marks the agent down, so later sends fail
		// with 902; it then closes for reconnect and reports event 902 to the handler for this
		// device.
		agent.IO_DOWN = true;
		agent.reConnectClose();
		if (agent.handler != null) {
			agent.handler.notifyCall(902, 0, agent.device.uid, 0);
		}
	}

	/**
	 * Splits a chunk into packets, each a 44-byte header plus a body whose length is the int at
	 * byte 20, and returns true when a reply with the pending request ID was queued. For example,
	 * with no left-over bytes and a 120-byte chunk that starts with the marker and declares size
	 * 30, one 74-byte packet is taken, offset becomes 74, and the loop goes on only if byte 74
	 * starts another marker.
	 */
	public boolean handleReadByte(byte data[]) {
		boolean isCompleted = false;
		int offset = 0;
		byte[] source = data;
		byte[] pack;

		if (leftbyte != null) {
			source = new byte[data.length + leftbyte.length];

			// prepend the bytes left over from the previous read
			System.arraycopy(leftbyte, 0, source, 0, leftbyte.length);
			System.arraycopy(data, 0, source, leftbyte.length, data.length);
		}

		// A single first-marker byte cannot yet be checked against the second one, so it is saved
		// for the next read.
		if ((source.length == 1) && (source[offset] == MAGICCODE[0])) {
			leftbyte = new byte[source.length - offset];
			System.arraycopy(source, offset, leftbyte, 0, leftbyte.length);
			return false;
		}
		int size = 0;
		// The second marker byte is checked only when it is present; a trailing lone marker byte
		// enters the loop and is saved by the size check below.
		while (offset < source.length && source[offset] == MAGICCODE[0]
				&& (offset + 1 >= source.length || source[offset + 1] == MAGICCODE[1])) {
			size = 0; // reset
			// More than 24 bytes are needed to read the block size at offset 20, and the packet is
			// complete once 44 + size bytes remain from offset; size 30 needs 74.
			if ((source.length > offset + 6*4 /* header up to block size */)
					&& (source.length >= offset + 11*4 + (size = Tool.getInt(source, offset + 5 * 4 /*Block Size*/,4)))) {
				// all data is complete
				pack = new byte[11*4 + size];
				System.arraycopy(source, offset, pack, 0, pack.length);
			} else {
				// The packet is incomplete: everything from offset onward is kept and parsing
				// stops until the next read supplies the rest.
				leftbyte = new byte[source.length - offset];
				System.arraycopy(source, offset, leftbyte, 0,
						leftbyte.length);
				break;
			}

			// ID-0 packets go to the notifier; any other packet is queued only if its ID equals
			// the pending request ID, and the rest are dropped.
			if (isNotifyData(pack)) {
				notifyBuf.add(pack);
			} else if (agent.lockObject.getRequestID() == Tool
					.getInt(source, offset + 3 * 4 /*ID*/, 4)) {
				recBuf.add(pack);
				isCompleted = true;
			}

			offset += pack.length;
			if (offset < source.length) {
				// Clears saved bytes that have now been used so they are not carried again; an
				// incomplete tail later in this chunk sets leftbyte anew.
				leftbyte = null;
			}
		}
		// The chunk was used up exactly, so nothing is carried over.
		if (offset == source.length) {
			leftbyte = null;
		}
		return isCompleted;
	}

	/**
	 * Sends one request and blocks until the receiver queues the reply whose ID matches bytes
	 * 12-15 of data, then returns it as a Message. Returns null without sending while the agent is
	 * cancelling, and throws 900 on timeout, 901 on interrupt and 902 when the link is or goes
	 * down. The method lock keeps one request in flight per connection, since lockObject holds
	 * only one request ID.
	 */
	public synchronized Message sendAndReceive(byte[] data)
			throws AgentException 
	{
		Message inMsg = null;
		byte[] mes = null;

		if(agent.IO_CANCEL) return null; // no reaction when array is in cancelling
		if(agent.IO_DOWN) {
			Tool.printHexBytes(data,"before wait sendAndReceive: IO down => data =");
			throw new AgentException(902, 0);
		}

		try {
			// thread safe
			synchronized (agent.lockObject) {
				// The flag and ID are set inside the lock before writing, so a fast reply cannot
				// be parsed before the receiver knows which ID to accept.
				agent.lockObject.setProcessing(true);
				agent.lockObject.setRequestID(Tool.getInt(data, 3 * 4 /*ID*/,
						4));
				out.write(data);
				out.flush();
				// wait releases lockObject so the receiver can parse; with a timeout of 0 it waits
				// until notified.
				if(Timeout == NoTimeout){
					agent.lockObject.wait();
				}else{
					agent.lockObject.wait(Timeout);
				}

				if (agent.lockObject.isProcessing() == true) {
					/*
					 * Timed out: reset the request ID so a late reply to the
					 * stale request is dropped.
					 */
					agent.lockObject.setRequestID(-1);
					Tool.printHexBytes(data,"after flush agent timeout: Req="+ Tool.getInt(data, 3 * 4, 4)+", Timeout="+Timeout);
					throw new AgentException(900, 0);
				}
				if(agent.IO_DOWN) {
					Tool.printHexBytes(data,"over wait sendAndReceive: IO down => data =");
					throw new AgentException(902, 0);
				}
			}
			// Takes entries out of recBuf until one carries the request's ID; the non-matching
			// entries removed before it are discarded.
			for (int i = 0; i < recBuf.size(); i++) {
				mes = (byte[]) recBuf.remove(i);
				if (Tool.getInt(mes, 3 * 4 /*ID*/, 4) == Tool.getInt(data,
						3 * 4 /*ID*/, 4)) {
					break;
				}
				// else,The received buffer is not the requested buffer.(drop
				// it)
			}

			inMsg = new Message(mes);
		} catch (IOException e) {
			// A failed write or flush maps to 902, the same code used when the link is marked
			// down.
			throw new AgentException(902, 0);
		} catch (InterruptedException e) {
			System.out.println("InterruptedException");
			throw new AgentException(901, 0);
		}

		return inMsg;
	}

	/**
	 * Writes a packet without waiting for a reply; being synchronized like sendAndReceive, the two
	 * never interleave bytes on the stream. Throws 902 if the link is down or the write fails.
	 */
	public synchronized void onlySend(byte[] data) throws AgentException
		{
		if(agent.IO_DOWN) {
			
			throw new AgentException(902, 0);
		}

		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new AgentException(902, 0);
		}
	}

	/*
	 * Data with request ID 0 is notify data.
	 */
	public boolean isNotifyData(byte[] data) {
		// Reads the 4-byte ID at offset 12, the same field that sendAndReceive matches replies on.
		boolean rc = Tool.getInt(data, 3 * 4, 4) == 0 ? true : false;

		return rc;
	}

	/**
	 * Each step has its own catch so that a notifier or SES poller that was never created does not
	 * stop the socket from being closed.
	 */
	public void close() {

		try {
			notifyThread.interrupt();
		} catch (Exception e) {/* skip it */
		}

		try {
			sesObj.setStop();
		} catch (Exception e) {/* skip it */
		}

		// To prevent in.read() to be blocked forever, we can also close TCP
		// socket!!!
		try {
			so.close();
		} catch (Exception e) {/* skip it */
		}
	}

        /**
         * Forwards to the SES poll thread, so it works only on a connection whose constructor
         * created one.
         */
        public void setSESPollThreadUpdateSafteDeviceStatus(final long magicNo, final boolean canUpdate) {
          sesObj.setPollSafteDevices(magicNo, canUpdate);
        }
}
