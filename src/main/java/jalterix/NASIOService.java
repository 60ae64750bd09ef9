/*
 * Keeps one socket connection to a NAS endpoint, plain or TLS, and exchanges framed binary packets
 * that start with a two-byte marker. The first constructor connects, wraps the streams and starts
 * a receiver thread running a second instance that shares the same input stream and queues.
 * sendAndReceive writes a request, stores its request ID on agent.nasLockObject and waits on that
 * lock. The receiver's handleReadByte rebuilds whole frames, queues a reply whose ID matches,
 * clears the processing flag and notifies the waiter. When the stream ends, the receiver clears
 * agent.nIo, calls close(), wakes lockRetry waiters and reports code 902 to the agent's handler.
 */
package jalterix;

import jalterix.concurrent.CopyOnWriteArrayList;
import jalterix.message.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import tool.Tool;

public class NASIOService implements Runnable
{
	/**
	 * Resource name resolved relative to this class; the same JKS store serves as both key store
	 * and trust store.
	 */
	static String keystore = "nas.ks";
	static char[] keystorepass = "KEYSTORE_PASSWORD".toCharArray();
	
	/**
	 * Milliseconds sendAndReceive waits on nasLockObject before treating the request as timed out.
	 */
	public static int Timeout = 180000; // 3 Minutes
	public static int NoTimeout = 0;
	
	public boolean isOutband = false;
	/**
	 * Position of the 4-byte request ID, counted from the start of a frame.
	 */
	public int reqIdOffset = 4;
	
	Socket so;	
	public Socket getSockInfo()
	{
		return this.so;
	}
	Thread recThread;
	BufferedInputStream in;
	BufferedOutputStream out;
	CopyOnWriteArrayList recBuf; // receive queue
	CopyOnWriteArrayList notifyBuf; // notification queue
	Agent agent;
	/**
	 * Bytes from earlier reads that did not yet form a whole frame; handleReadByte puts them in
	 * front of the next chunk.
	 */
	byte[] leftbyte;
	int funcCode = 0;
	
	public NASIOService(Agent agent, String ip) throws IOException
	{
		Tool.printDebugMsg("NASIOService connect to " + ip);
		// Plain frames start 0xaf 0xfa and TLS frames swap the two bytes; handleReadByte checks
		// the same pair according to agent.nasSSL.
		byte magicCode[] = new byte[]{(byte)0xaf, (byte)0xfa};
		
		if (agent.nasSSL)
		{				
			magicCode[0] = (byte)0xfa;
			magicCode[1] = (byte)0xaf;
			
			SSLSocketFactory sf = null; 
			try
			{
				KeyStore kks = KeyStore.getInstance( "JKS" );
				InputStream kstore = getClass().getResource( keystore ).openStream();
				
				kks.load( kstore, keystorepass );
				KeyManagerFactory kmf = KeyManagerFactory.getInstance( "SunX509" );
				kmf.init( kks, keystorepass );

				KeyStore tks = KeyStore.getInstance( "JKS" );
				InputStream tstore = getClass().getResource( keystore ).openStream();
				tks.load( tstore, keystorepass );
				TrustManagerFactory tmf = TrustManagerFactory.getInstance( "SunX509" );
				tmf.init( tks );
				
				SSLContext sslcontext = SSLContext.getInstance( "TLSv1.2" );
				sslcontext.init( kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom() );

				sf = sslcontext.getSocketFactory();
			}
			catch (Exception ex)
			{
				// Any failure while loading the store or building the context reaches the caller
				// as this one IOException.
				throw new IOException("SSL Init error");
			}
			try
			{
				so = sf.createSocket( ip, 6101 );
			}
			catch (Exception e)
			{
				try
				{
					so.close();
					Tool.printDebugMsg("NAS_SSL_Connect_Exception = " + e );
					
				}
				catch (Exception ee){}
				throw new IOException("NAS SSL connect error", e);
			}						
		}
		else
		{
			so = new Socket( ip, 6100 );
		}

		this.agent = agent;

		in = new BufferedInputStream( so.getInputStream() );
			
		out = new BufferedOutputStream(so.getOutputStream());
		recBuf = new CopyOnWriteArrayList( new LinkedList() );
		notifyBuf = new CopyOnWriteArrayList( new LinkedList());		
	
		// The receiver is a separate instance, so its leftbyte parsing state stays apart from this
		// sending instance while both share in, recBuf and notifyBuf.
		recThread = new Thread( new NASIOService(agent, in, recBuf, notifyBuf, isOutband), "NAS_Receiver: " + ip );
		 			
		recThread.start();
	}
	
	public NASIOService(Agent agent, BufferedInputStream in, CopyOnWriteArrayList recBuf, CopyOnWriteArrayList notifyBuf)
	{
		this.in = in;
		this.agent = agent;
		this.recBuf = recBuf;
		this.notifyBuf = notifyBuf;
	}
	
	public NASIOService(Agent agent, BufferedInputStream in, CopyOnWriteArrayList recBuf, CopyOnWriteArrayList notifyBuf, boolean isOutband)
	{
		this.in = in;
		this.agent = agent;
		this.recBuf = recBuf;
		this.notifyBuf = notifyBuf;
		this.isOutband = isOutband;
	}
		
	public boolean printLog(byte[] buf)
	{	
		Tool.printHexBytes(buf, "buffered input stream =");
		return true;
	}

	public void run()
	{		
		byte[] buf = new byte[1024*6];

		try
		{
			int readbytes;
			boolean isComplete = false;			
			while( (readbytes = in.read( buf )) != -1 )
			{				
				byte[] data = new byte[readbytes];				
				// Copying to the exact length means handleReadByte sees only the bytes actually
				// received.
				System.arraycopy( buf, 0, data, 0, readbytes );
				
				// Parsing and notifying under nasLockObject means a waiting sender wakes only
				// after its reply is queued and processing is cleared.
				synchronized( agent.nasLockObject )
				{
					isComplete = handleReadByte( data );					
					if ( isComplete )
					{
						agent.nasLockObject.setProcessing(false);
						agent.nasLockObject.notify();
					}			
				}
			}
		}
		catch (Exception e)
		{
			Tool.printDebugMsg("NASIOService Exception ", e);
		}
		finally
		{
			// Wakes any sender still waiting; its processing flag is still true, so sendAndReceive
			// throws the timeout code 900.
			synchronized( agent.nasLockObject )
			{
				agent.nasLockObject.notify();
			}
		}
		
		// An out-of-band receiver stops here and leaves the agent's connection state untouched.
		if ( isOutband )
		{	
			return;
		}
		
		agent.nIo = null;
		close();
		synchronized( agent.lockRetry )
		{
			agent.lockRetry.notify();
		}
		
		if ( agent.handler != null )
		{
			agent.handler.notifyCall( 902 , 0 , agent.device.uid , 0 );
		}
	}
	
	/**
	 * Returns true when a frame answering the pending request ID was queued. Example: 30 buffered
	 * bytes with a marker and size 20 yield one 20-byte frame, and scanning continues at offset
	 * 20. With size 40, all 30 bytes are kept in leftbyte until more data arrives.
	 */
	public boolean handleReadByte(byte[] data)
	{
		boolean isCompleted = false;
		int offset = 0;
		byte[] source = data;
		if (leftbyte != null) // there are bytes remain
		{
			source = new byte[data.length + leftbyte.length];
			System.arraycopy(leftbyte, 0, source, 0, leftbyte.length);
			System.arraycopy(data, 0, source, leftbyte.length, data.length);
		}
		
		// A lone marker byte cannot yet be checked against its second byte, so it is saved whole.
		if ((!agent.nasSSL && source.length == 1 && source[offset] == (byte) 0xaf)
				|| (agent.nasSSL && source.length == 1 && source[offset] == (byte) 0xfa)) //only first byte
		{
			leftbyte = new byte[source.length - offset];
			System.arraycopy(source, offset, leftbyte, 0, leftbyte.length);
			return false;
		}
		else
		{
			while (offset + 1 < source.length && 
					((!agent.nasSSL && source[offset] == (byte)0xaf && source[offset+1] == (byte)0xfa)
							|| (agent.nasSSL && source[offset] == (byte)0xfa && source[offset+1] == (byte)0xaf)))
			{
				int size = 0;
				// The size field sits at frame offset 8 and is read only when more than 12 bytes
				// follow offset. A size of zero or less throws away the rest of the buffer.
				if (source.length > offset+12 
						&& (size = Tool.getInt(source, offset + 8, 4)) <= 0)
				{
					// malformed package, drop the rest of the buffer
					leftbyte = null;
					offset = source.length;
					break;
				}
				if (source.length > offset+12 
						&& source.length - offset >= size)
				{
					byte[] pack = new byte[size];
					System.arraycopy(source, offset, pack, 0, pack.length);
					if ( isNotifyData( pack ))
					{
						notifyBuf.add(pack);
					}
					else if (agent.nasLockObject.getRequestID() == Tool.getInt(source, reqIdOffset + offset, 4) )
				    {
						recBuf.add(pack);
						isCompleted = true;
				    }					 
					
					offset += pack.length;
					if (offset < source.length)
					{
						leftbyte = null;
					}
				}
				else
				{
					// incomplete package, keep it for the next read
					leftbyte = new byte[source.length - offset];
					System.arraycopy(source, offset, leftbyte, 0, leftbyte.length);
					break;
				}
			}
		}
		
		// A single trailing marker byte is kept as the start of the next frame.
		if (offset == source.length - 1
				&& ((!agent.nasSSL && source[offset] == (byte)0xaf)
						|| (agent.nasSSL && source[offset] == (byte)0xfa))) // only first byte of next package
		{
			leftbyte = new byte[] { source[offset] };
		}
		
		if (offset == source.length)
			leftbyte = null;
		return isCompleted;
		
	} // handleReadByte

	/**
	 * Being synchronized allows only one outstanding request per instance. Returns null when
	 * IO_CANCEL is set and throws 902 when IO_DOWN is set.
	 */
	public synchronized Message sendAndReceive(byte[] data) throws AgentException
	{
		if ( agent.IO_CANCEL )
		{
			return null;
		}
		else if ( agent.IO_DOWN )
		{
			throw new AgentException( 902 , 0 );
		}	
		
		byte[] mes = null;
		boolean got = false;
		
		try
		{ 
			int i;
			synchronized( agent.nasLockObject )
			{
				agent.nasLockObject.setProcessing( true );
				agent.nasLockObject.setRequestID(Tool.getInt(data,reqIdOffset,4));				
				// The write happens inside the lock, and the receiver needs that lock to notify,
				// so a reply cannot be signalled before wait begins.
				out.write( data );
				out.flush();
				agent.nasLockObject.wait( Timeout );

				if ( agent.nasLockObject.isProcessing() )
				{
					agent.nasLockObject.setRequestID(-1);
					throw new AgentException( 900 , 0); // Time Out
				}
				i = 0;
			}
				
			// Removes queued replies and stops at the first one whose request ID matches data.
			for( ; i < recBuf.size(); i++ )
			{
				mes = (byte[]) recBuf.remove(i);
				
				if ( Tool.getInt( mes, reqIdOffset, 4 ) == Tool.getInt(data, reqIdOffset, 4) )
				{
					break;
				}					
			}
		}
		catch (IOException ex)
		{
			// A write failure is handled like a lost connection, and lockRetry waiters are woken.
			agent.nIo = null;
			close();
			synchronized( agent.lockRetry )
			{
				agent.lockRetry.notify();
			}
			throw new AgentException( 902 , 0 );
		} 
		catch (InterruptedException e1)
		{
			throw new AgentException( 901 , 0);
		}
			
		return new Message(mes);
	}

	/**
	 * Writes without registering a request ID, so no reply is awaited.
	 */
	public synchronized void onlySend(byte[] data) throws AgentException
	{
		if ( agent.IO_DOWN )
		{
			throw new AgentException( 902 , 0 );
		}
		
		try
		{			
				out.write( data );
				out.flush();
		}
		catch (IOException ex)
		{	
			throw new AgentException( 902 , 0 );
		} 
	}
	
	/**
	 * Always false in this class, so every frame goes through the request-ID check.
	 */
	public boolean isNotifyData( byte[] data )
	{
		return false;
	}
		
	/**
	 * Errors from closing are ignored.
	 */
	public void close()
	{
		try
		{			
			so.close();			
		}
		catch (Exception e)
		{		
		}		
	}
}
