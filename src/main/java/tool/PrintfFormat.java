package tool;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats one value with a C printf format string, such as "%08d" or "%02X:%s". The text around
 * the conversion is copied, "%%" gives one "%", and C length modifiers (h, l, ll, L ...) are
 * accepted and ignored. The value goes to the first conversion; any later conversion has no value
 * and is copied as it stands.
 */
public class PrintfFormat
{
	/**
	 * Groups are 1 flags, 2 width, 3 precision, 4 length modifier (matched only to be dropped) and
	 * 5 conversion. A '%' not followed by a valid conversion is not matched and stays literal
	 * text.
	 */
	private static final Pattern SPEC = Pattern.compile("%([-+ 0#]*)(\\d+)?(?:\\.(\\d+))?(hh|h|ll|l|L|q|j|z|t)?([diouxXeEfgGcs%])");

	/**
	 * The parsed format: literal text as String, conversions as Conversion, in order.
	 */
	private ArrayList<Object> parts = new ArrayList<Object>();

	private static class Conversion
	{
		String flags;
		int width = -1;
		int precision = -1;
		char conv;
		String text;
	}

	public PrintfFormat(String fmt)
	{
		Matcher m = SPEC.matcher(fmt);
		int pos = 0;
		StringBuffer literal = new StringBuffer();
		while (m.find())
		{
			literal.append(fmt.substring(pos, m.start()));
			pos = m.end();
			// "%%" joins the current literal, so the text around it stays one part.
			char conv = m.group(5).charAt(0);
			if (conv == '%')
			{
				literal.append('%');
				continue;
			}
			if (literal.length() > 0)
			{
				parts.add(literal.toString());
				literal.setLength(0);
			}
			Conversion c = new Conversion();
			c.flags = m.group(1);
			if (m.group(2) != null)
				c.width = Integer.parseInt(m.group(2));
			if (m.group(3) != null)
				c.precision = Integer.parseInt(m.group(3));
			c.conv = conv;
			// The matched text is kept, so a conversion after the first is copied out as it
			// stands.
			c.text = m.group();
			parts.add(c);
		}
		literal.append(fmt.substring(pos));
		if (literal.length() > 0)
			parts.add(literal.toString());
	}

	/**
	 * Formats the value. Numbers may be given as any Number or as a decimal String; a String that
	 * is not a number is printed as text in the conversion's width.
	 */
	public String sprintf(Object value)
	{
		StringBuffer sb = new StringBuffer();
		// Only the first conversion takes the value: "%d-%d" with 5 gives "5-%d".
		boolean used = false;
		for (Object part : parts)
		{
			if (part instanceof String)
			{
				sb.append((String)part);
			}
			else
			{
				Conversion c = (Conversion)part;
				if (used)
				{
					sb.append(c.text);
				}
				else
				{
					sb.append(format(c, value));
					used = true;
				}
			}
		}
		return sb.toString();
	}

	private String format(Conversion c, Object value)
	{
		switch (c.conv)
		{
			case 'd':
			case 'i':
			case 'u':
			case 'o':
			case 'x':
			case 'X':
			{
				Long l = toLong(value);
				if (l == null)
					return pad(String.valueOf(value), c);
				return formatInteger(c, l.longValue(), value);
			}
			case 'e':
			case 'E':
			case 'f':
			case 'g':
			case 'G':
			{
				Double d = toDouble(value);
				if (d == null)
					return pad(String.valueOf(value), c);
				StringBuffer f = new StringBuffer("%");
				// '#' is removed because Java's Formatter throws for it with 'g'.
				f.append(c.flags.replace("#", ""));
				if (c.width > 0)
					f.append(c.width);
				if (c.precision >= 0)
					f.append('.').append(c.precision);
				f.append(c.conv);
				// Locale.ENGLISH keeps '.' as the decimal point whatever the default locale.
				return String.format(Locale.ENGLISH, f.toString(), d);
			}
			case 'c':
			{
				String s;
				// A number is taken as a character code (65 gives "A"). Other text gives its first
				// character.
				if (value instanceof Number)
					s = String.valueOf((char)((Number)value).intValue());
				else if (value instanceof Character)
					s = value.toString();
				else
				{
					s = String.valueOf(value);
					if (s.length() > 1)
						s = s.substring(0, 1);
				}
				return pad(s, c);
			}
			default: // 's'
			{
				String s = String.valueOf(value);
				// Precision cuts the text: "%.3s" with "abcdef" gives "abc".
				if (c.precision >= 0 && s.length() > c.precision)
					s = s.substring(0, c.precision);
				return pad(s, c);
			}
		}
	}

	/**
	 * Integers in C manner: the precision is the least number of digits, '0' pads to the width
	 * after the sign unless a precision is given, and u, o, x, X read a negative int or long as
	 * unsigned.
	 */
	private String formatInteger(Conversion c, long v, Object value)
	{
		boolean unsigned = c.conv != 'd' && c.conv != 'i';
		String digits;
		String sign = "";
		String prefix = "";
		if (unsigned)
		{
			if (v < 0 && (value instanceof Integer || value instanceof Short || value instanceof Byte))
				v = v & 0xFFFFFFFFL;
			if (c.conv == 'o')
				digits = Long.toOctalString(v);
			else if (c.conv == 'x')
				digits = Long.toHexString(v);
			else if (c.conv == 'X')
				digits = Long.toHexString(v).toUpperCase();
			else
				digits = Long.toUnsignedString(v);
			// As in C, zero gets no prefix: "%#x" with 0 gives "0".
			if (c.flags.indexOf('#') >= 0 && v != 0)
			{
				if (c.conv == 'x')
					prefix = "0x";
				else if (c.conv == 'X')
					prefix = "0X";
				else if (c.conv == 'o')
					prefix = "0";
			}
		}
		else
		{
			if (v < 0)
			{
				sign = "-";
				// Negating Long.MIN_VALUE overflows back to itself, so its digits are written out.
				digits = (v == Long.MIN_VALUE) ? "9223372036854775808" : Long.toString(-v);
			}
			else
			{
				digits = Long.toString(v);
				if (c.flags.indexOf('+') >= 0)
					sign = "+";
				else if (c.flags.indexOf(' ') >= 0)
					sign = " ";
			}
		}
		// As in C, zero with precision 0 prints no digits: "%.0d" with 0 gives "".
		if (c.precision == 0 && v == 0)
			digits = "";
		// For example, "%.4d" with 7 gives "0007".
		while (c.precision > digits.length())
			digits = "0" + digits;

		String head = sign + prefix;
		// Zeros go between the sign or prefix and the digits: "%08d" with -42 gives "-0000042". A
		// '-' flag or a precision pads with spaces instead.
		if (c.flags.indexOf('0') >= 0 && c.flags.indexOf('-') < 0 && c.precision < 0)
		{
			while (head.length() + digits.length() < c.width)
				digits = "0" + digits;
		}
		return pad(head + digits, c);
	}

	/**
	 * Pads to the width with spaces, on the right for the '-' flag, else on the left.
	 */
	private String pad(String s, Conversion c)
	{
		StringBuffer sb = new StringBuffer(s);
		boolean left = c.flags.indexOf('-') >= 0;
		while (sb.length() < c.width)
		{
			if (left)
				sb.append(' ');
			else
				sb.insert(0, ' ');
		}
		return sb.toString();
	}

	private static Long toLong(Object value)
	{
		if (value instanceof Number)
			return Long.valueOf(((Number)value).longValue());
		// A Character counts by its code, so 'A' with %d gives 65.
		if (value instanceof Character)
			return Long.valueOf(((Character)value).charValue());
		if (value != null)
		{
			try
			{
				// Surrounding spaces are allowed. Only decimal is read, so "0x1F" is printed as
				// text.
				return Long.valueOf(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return null;
	}

	private static Double toDouble(Object value)
	{
		if (value instanceof Number)
			return Double.valueOf(((Number)value).doubleValue());
		if (value != null)
		{
			try
			{
				return Double.valueOf(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return null;
	}
}
