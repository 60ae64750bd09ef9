/*
 * Two experiments. The constructor sends filled buffers through an in-process pipe with one
 * gathering write while a second thread does one scattering read and dumps the result. main
 * compares two files in 1024-byte chunks and prints differing offsets. The pipe ends and buffer
 * arrays are fields shared with the reader thread.
 */
package wellano;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.Pipe;
import java.nio.channels.ScatteringByteChannel;

import ntool.Tool;

/**
 * A Test class
 */
public class Untitled1
{
	GatheringByteChannel out = null;
	ScatteringByteChannel in = null;
	ByteBuffer[] readBuf;
	ByteBuffer[] writeBuf;
	
	public Untitled1() throws Exception
	{
		Pipe pipe = Pipe.open();
		out = pipe.sink();
		in = pipe.source();
		
		int i, j;
		int c = 5;
		int size = 512;
		
		readBuf = new ByteBuffer[c];
		writeBuf = new ByteBuffer[c];
		// Buffer i holds 512/(i+1) bytes, each equal to i+1: 512, 256, 170, 128 and 102 bytes.
		for (i = 0; i < c; i++)
		{
			readBuf[i] = ByteBuffer.allocate( size/(i+1) );
			
			byte []t = new byte[size/(i+1)];
			for (j = 0; j < size/(i+1); j++)
			{
				t[j] = (byte)(i+1);
			}
			writeBuf[i] = ByteBuffer.wrap(t);
		}
		
		new Thread()
		{
			public void run()
			{
				try
				{
					// One read fills the buffers in order with whatever has arrived;
					// printHexBytes2 dumps each full capacity.
					in.read(readBuf);
					for(int i = 0; i < 5; i++)
					{
						System.out.println("index:" + i);
						Tool.printHexBytes2(readBuf[i], 16, false);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
		
		// A freshly wrapped buffer has position 0, so flip sets its limit to 0 and buffer 1
		// contributes nothing to the write.
		writeBuf[1].flip();
		
		out.write(writeBuf);
	}
	
	static public void main(String args[])
	{
		try
		{
			// A backup task's data file and a tape image read back (peltarel.test writes one), from
			// settings: -Dwellano.data and -Dwellano.image, by default data0 and testimg here.
			BufferedInputStream bo = new BufferedInputStream(new FileInputStream(System.getProperty("wellano.data", "data0")));
			BufferedInputStream bo2 = new BufferedInputStream(new FileInputStream(System.getProperty("wellano.image", "testimg")));
			
			byte[] left = new byte[1024];
			byte[] left2 = new byte[1024];
			int ir, ir2;
			long off = 0;
			do
			{
				ir2 = bo2.read(left2);
				ir = bo.read(left);
				
				for(int i = 0; i < ir2; i++)
				{
					// Every differing byte prints both chunks; the method returns only once the
					// chunk offset is 100 or more.
					if( left[i] != left2[i] )
					{
						System.err.println("diff off:" + (off + i));
						Tool.printHexBytes_out(left, 0, ir, 16, false);
						System.out.println("\n\n");
						Tool.printHexBytes_out(left2, 0, ir2, 16, false);
						if( off >= 100 )
							return ;
					}
				}
				
				if( ir2 != ir )
				{
					System.err.println("diff len:" + (off));
					Tool.printHexBytes_out(left, 0, ir, 16, false);
					System.out.println("\n\n");
					Tool.printHexBytes_out(left2, 0, ir2, 16, false);
					break;
				}
				
				off += ir2;
			}while( ir2 == ir && ir2 > 0 );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static int rec(int i)
	{
		int rc = i;
		// Counts up to 10 by recursion: rec(3) returns 10, while 10 or more comes back unchanged.
		if( i < 10 )
		{
			i++;
			rc = rec(i);
		}
		
		return rc;
	}
	
	// =========================================  test  ===========================================================
	
	public void testScatterIO()
	{
	}
}
