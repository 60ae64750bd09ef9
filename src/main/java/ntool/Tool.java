/*
 * Static helpers for byte-level work: packing integers into byte arrays and reading them back, hex
 * dumps to a logger or standard output, dotted IPv4 text, unsigned long comparison, local IPv4
 * lookup, 4-byte alignment, padded number text and name lookup in Data.ndmp_pval arrays. The
 * methods are independent and share only the logger.
 */
package ntool;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Enumeration;

import org.apache.log4j.Logger;

import xdr.Data;

public class Tool
{
	/**
	 * Dumps other than printHexBytes_out log at debug level, so they appear only when the ndmp_log
	 * logger enables debug.
	 */
	static Logger log = Logger.getLogger("ndmp_log");
	
	// write a long num into the array as big-endian
	public static void setLongInBig(byte[] buf, long value, int offset)
	{
		// Fills from offset+7 back to offset: 0x0102 at offset 0 puts 0x01 in buf[6] and 0x02 in
		// buf[7]. The caller must supply 8 bytes from offset.
		for(int i = 0; i < 8; i++)
		{
			buf[offset+7-i] = (byte)(value&0xFF);
			value >>= 8;
		}
	}
	
	public static void setIntInBig(byte[] buf, int value, int offset)
	{
		for(int i = 0; i < 4; i++)
		{
			buf[offset+3-i] = (byte)(value&0xFF);
			value >>= 8;
		}
	}
	
	// get int num as big-endian;
	public static int getIntInBig(byte[] b, int offset, int len)
	{
		int v = 0;
		
		// A null array, or one without len bytes from offset, yields 0.
		if( b == null )
			return 0;
		
		if( b.length < len || b.length < offset + len )
		{
			return 0;
		}
		else
		{
			int i = 0;
			// At most four bytes are shifted in, so bytes 00 00 01 02 give 258 and any bytes past
			// the fourth are ignored.
			for(i = 0; i < 4 && i < len; i++)
			{
				v = (v << 8) | (b[offset+i] & 0xFF);
			}
		}
		
		return v;
	}
	
	public static long getLongInBig( byte[] b, int offset, int len )
	{
		long v = 0;
		
		if( b == null )
			return 0;
		
		if( b.length < len || b.length < offset + len )
		{
			return 0;
		}
		else
		{
			int i = 0;
			// With len below 8 the value is right-aligned: 01 00 with len 2 gives 256.
			for(i = 0; i < 8 && i < len; i++)
			{
				v = (v << 8) | (b[offset+i] & 0xFF);
			}
		}
		
		return v;
	}
	
	// get specified byte from b
	public static byte[] getByte(byte[] b, int offset, int len)
	{
		byte[] rc = new byte[len];
		System.arraycopy(b, offset, rc, 0, len);
		
		return rc;
	}
	
	public static String getHexBytesString(byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		// Appends low then high nibble from the last byte backwards; reversing the whole string
		// restores byte order with the high nibble first: {0x1A, 0x2B} builds "b2a1" and returns
		// "1A2B".
		for(int i = b.length-1; i >= 0; i--)
		{
			sb.append( Integer.toHexString(b[i] & 0x0F) );
			sb.append( Integer.toHexString((b[i] & 0xF0)>>4) );
		}
		sb.reverse();
		
		return sb.toString().toUpperCase();
	}
	
	public static void printHexBytes(byte[] b)
	{
		printHexBytes(b, "");
	}
	
	public static void printHexBytes(byte[] b, String description)
	{
		StringBuffer sb = new StringBuffer();
		// Same reversal trick; the space placed before each pair ends up after it, so {0x1A, 0x2B}
		// logs "1A 2B ".
		for(int i = b.length-1; i >= 0; i--)
		{
			sb.append( " " );
			sb.append( Integer.toHexString(b[i] & 0x0F) );
			sb.append( Integer.toHexString((b[i] & 0xF0)>>4) );
		}
		sb.reverse();
		
		log.debug( description + sb.toString().toUpperCase() );
	}
	
	public static void printHexBytes(byte[] b, int length)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = length-1; i >= 0; i--)
		{
			sb.append( " " );
			sb.append( Integer.toHexString(b[i] & 0x0F) );
			sb.append( Integer.toHexString((b[i] & 0xF0)>>4) );
		}
		sb.reverse();
		
		log.debug( sb.toString().toUpperCase() );
	}
	
	public static void printHexBytes(byte[] b, int offset, int len, int bytePerLine, boolean spaceEachByte)
	{
		StringBuffer sb = new StringBuffer();
		int line = bytePerLine;
		// len is compared with the index, so it acts as an exclusive end index, not a count. A
		// line break comes after every bytePerLine bytes; zero or negative keeps one line.
		for(int i = offset; i < len && i < b.length; i++)
		{
			if(bytePerLine > 0 && line == 0)
			{
				sb.append("\n");
				line = bytePerLine;
			}
			
			sb.append( Integer.toHexString((b[i] & 0xF0)>>4) );
			sb.append( Integer.toHexString(b[i] & 0x0F) );
			if(spaceEachByte)
				sb.append( " " );
			line--;
		}
		
		log.debug(sb.toString().toUpperCase());
	}
	
	public static void printHexBytes_out(byte[] b, int offset, int len, int bytePerLine, boolean spaceEachByte)
	{
		// Same layout printed to standard output, with no trailing newline.
		int line = bytePerLine;
		for(int i = offset; i < len && i < b.length; i++)
		{
			if(bytePerLine > 0 && line == 0)
			{
				System.out.println();
				line = bytePerLine;
			}
			
			System.out.print( Integer.toHexString((b[i] & 0xF0)>>4) 
							+ Integer.toHexString(b[i] & 0x0F) );
			if(spaceEachByte)
				System.out.print( " " );
			line--;
		}
	}
	
	
	public static void printHexBytes(ByteBuffer buf, int bytePerLine, boolean spaceEachByte)
	{
		StringBuffer sb = new StringBuffer();
		int line = bytePerLine;
		for(int i = buf.position(); i < buf.limit(); i++)
		{
			if(bytePerLine > 0 && line == 0)
			{
				sb.append("\n");
				line = bytePerLine;
			}
			
			byte b = buf.get();
			sb.append( Integer.toHexString((b & 0xF0)>>4) );
			sb.append( Integer.toHexString(b & 0x0F) );
			if(spaceEachByte)
				sb.append( " " );
			line--;
		}
		// The relative gets leave position at the limit, so flip makes the bytes readable again
		// from index 0.
		buf.flip();
		
		log.debug(sb.toString().toUpperCase());
	}
	
	public static void printHexBytes2(ByteBuffer buf, int bytePerLine, boolean spaceEachByte)
	{
		StringBuffer sb = new StringBuffer();
		int line = bytePerLine;
		// Absolute gets over the full capacity ignore position and limit and leave the buffer
		// unchanged.
		for(int i = 0; i < buf.capacity(); i++)
		{
			if(bytePerLine > 0 && line == 0)
			{
				sb.append("\n");
				line = bytePerLine;
			}
			
			byte b = buf.get(i);
			sb.append( Integer.toHexString((b & 0xF0)>>4) );
			sb.append( Integer.toHexString(b & 0x0F) );
			if(spaceEachByte)
				sb.append( " " );
			line--;
		}
		
		log.debug(sb.toString().toUpperCase());
	}
	
	public static String getIPString(byte[] data, int offset)
	{
		String rc = null;
		StringBuffer buf = new StringBuffer();
		// Returns null unless four bytes follow offset; the 0xFF mask prints (byte)0xC0 as 192.
		if( data.length - offset < 4)
			return rc;
		
		for(int i = 0; i < 4; i++)
		{
			if( i != 3 )
				buf.append( (data[i+offset] & 0xFF) + "." );
			else
				buf.append( data[i+offset] & 0xFF );
		}
		rc = buf.toString();
		return rc;
	}
	
	public static int ucompare(long n1, long n2)
	{
		// Compares as unsigned 64-bit values: a set top bit means larger, and when both have it
		// the lower 63 bits decide, so ucompare(-1, 1) returns 1.
		if( n1 == n2 )
			return 0;
		
		if( (n1 & Long.MIN_VALUE) == Long.MIN_VALUE && (n2 & Long.MIN_VALUE) == Long.MIN_VALUE )
		{
			if( (n1 & Long.MAX_VALUE) > (n2 & Long.MAX_VALUE) )
				return 1;
			else
				return -1;
		}
		else if( (n1 & Long.MIN_VALUE) == Long.MIN_VALUE )
			return 1;
		
		else if( (n2 & Long.MIN_VALUE) == Long.MIN_VALUE )
			return -1;
		
		else if( n1 > n2 )
			return 1;
		else
			return -1;
	}
	
	public static byte[] getRealHostIp()
	{
		try
		{
			for(Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();)
			{
				NetworkInterface netface = (NetworkInterface)e.nextElement();
				for(Enumeration e2 = netface.getInetAddresses(); e2.hasMoreElements(); )
				{
					InetAddress ip = (InetAddress)e2.nextElement();
					// The first address, in enumeration order, that is not loopback or link-local
					// and has no colon (which excludes IPv6 text) is returned as raw bytes.
					if( ip.isLoopbackAddress() || ip.isLinkLocalAddress() || ip.getHostAddress().indexOf(":") != -1)
						continue;
					else
					{
						return ip.getAddress();
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		// Used when nothing qualifies or the enumeration throws.
		return new byte[]{127, 0, 0, 1};
	}
	
	// align x to 4X
	public static int align4(int size)
	{
		// Rounds up to a multiple of 4: 5 gives 4-1+5 = 8.
		int rc = size % 4;
		if( rc == 0 )
			return size;
		else
			return 4-rc+size;
	}
	
	// Convert a nonnegative integer to a str with specified format
	public static String num2str(int num, int length, int base, char fill_char)
	{
		if (base > 16 || base <= 0)
			return null;
		
		StringBuffer tmp = new StringBuffer();
		int digit = 0;
		// Digits are collected least significant first, with 65 as 'A' for 10 to 15; padding is
		// appended and the reverse moves it left: num2str(255, 4, 16, '0') builds "FF00" and
		// returns "00FF". A num of zero or below yields only padding.
		while (num > 0)
		{
			digit = num % base;
			if (digit >= 10)
			{
				tmp.append( (char)((digit - 10) + 65) );
			}
			else
			{
				tmp.append((new Integer(digit)).toString());
			}
			num /= base;
		}
		
		int fill = length - tmp.length();
		while (fill > 0)
		{
			tmp.append( fill_char );
			fill--;
		}
		return tmp.reverse().toString();
	}
	
	public static Data.ndmp_pval getPval(Data.ndmp_pval[] pvals, String name)
	{
		Data.ndmp_pval rc = null;
		// The first case-insensitive match wins; null if none.
		for(int i = 0; i < pvals.length; i++)
		{
			if( pvals[i].name.equalsIgnoreCase(name) )
			{
				rc = pvals[i];
				break;
			}
		}
		
		return rc;
	}
	
	public static void writeInt2Byte(byte[] data, long value, int begin, int len)
	{
		int offset = 0;
		for(int i = begin; i < begin+len; i++, offset++)
		{
			// Little-endian, least significant byte at begin: 0x0102 with len 2 writes 0x02 then
			// 0x01.
			data[i] = (byte)((value >> (8*offset)) & 0xFF );
		} 
	}
}
