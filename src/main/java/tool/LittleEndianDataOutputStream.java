/*
 * Wraps a stream and writes shorts, ints and longs least significant byte first, one byte at a
 * time through write(int).
 */
package tool;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes primitive values with the least significant byte first, the byte order of the agent's
 * wire format.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream
{
	public LittleEndianDataOutputStream(OutputStream out)
	{
		super(out);
	}

	public void write(int b) throws IOException
	{
		out.write(b);
	}

	/**
	 * Hands the whole range to the wrapped stream instead of FilterOutputStream's byte-by-byte
	 * loop.
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}

	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	public void writeByte(int v) throws IOException
	{
		write(v & 0xFF);
	}

	public void writeShort(int v) throws IOException
	{
		write(v & 0xFF);
		write((v >>> 8) & 0xFF);
	}

	public void writeInt(int v) throws IOException
	{
		write(v & 0xFF);
		write((v >>> 8) & 0xFF);
		write((v >>> 16) & 0xFF);
		write((v >>> 24) & 0xFF);
	}

	public void writeLong(long v) throws IOException
	{
		// Low 32 bits first, then high; 0x0102030405060708L gives 08 07 06 05 04 03 02 01.
		writeInt((int)v);
		writeInt((int)(v >>> 32));
	}
}
