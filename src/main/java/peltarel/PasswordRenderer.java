package peltarel;

import com.l2fprod.common.swing.renderer.DefaultCellRenderer;

/**
 * Value renderer of the target sheets: shows a value as one '*' per character, so a password
 * never appears in the sheet.
 */
class PasswordRenderer extends DefaultCellRenderer
{
	protected String convertToString(Object value)
	{
		if (value == null)
		{
			return "";
		}
		char[] mask = new char[String.valueOf(value).length()];
		java.util.Arrays.fill(mask, '*');
		return new String(mask);
	}
}
