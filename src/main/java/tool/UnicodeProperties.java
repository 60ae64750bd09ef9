package tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Properties that can be read in any character encoding, so text files in UTF-8 or UTF-16 need no
 * \\u escapes. Loading without an encoding keeps the standard ISO 8859-1 reading.
 */
public class UnicodeProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	public UnicodeProperties()
	{
		super();
	}

	/**
	 * Reads key=value lines from the stream decoded with the given encoding. The stream is read to
	 * its end but not closed.
	 * @param in the stream to read; null throws NullPointerException
	 * @param encoding the name of the character encoding, e.g. "UTF-8" or "UTF-16"
	 */
	public synchronized void load(InputStream in, String encoding) throws IOException
	{
		if (in == null)
			throw new NullPointerException("No input stream to load from.");
		// The reader is not closed, so the caller still owns the stream. An unknown encoding
		// throws UnsupportedEncodingException.
		load(new InputStreamReader(in, encoding));
	}
}
