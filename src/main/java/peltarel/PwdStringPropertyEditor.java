package peltarel;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import javax.swing.JPasswordField;

/**
 * Editor of the password properties of the target sheets: a password field, so typed characters
 * are not shown.
 */
public class PwdStringPropertyEditor extends AbstractPropertyEditor
{
	public PwdStringPropertyEditor()
	{
		editor = new JPasswordField();
		((JPasswordField) editor).setBorder(LookAndFeelTweaks.EMPTY_BORDER);
	}

	public Object getValue()
	{
		return new String(((JPasswordField) editor).getPassword());
	}

	public void setValue(Object value)
	{
		((JPasswordField) editor).setText(value == null ? "" : String.valueOf(value));
	}
}
