package newraidmgr;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Stands in for the desktop frame of the desktop manager (newraidmgr), which is not part of this
 * tree. The peltarel panes take their icons from it by name.
 */
public class DesktopFrame extends JFrame
{
	HashMap icons = new HashMap();

	/**
	 * Returns the icon stored as the resource newraidmgr/images/&lt;name&gt;.gif, loaded once and
	 * kept; null when there is no such image, so a label or menu item shows no icon.
	 */
	public ImageIcon getImageIcon(String name)
	{
		if (icons.containsKey(name))
		{
			return (ImageIcon) icons.get(name);
		}
		ImageIcon icon = null;
		// The path is relative to the package newraidmgr.
		URL url = DesktopFrame.class.getResource("images/" + name + ".gif");
		if (url != null)
		{
			icon = new ImageIcon(url);
		}
		// Null is cached too, so a missing image is looked up only once; containsKey tells it from
		// a name never asked.
		icons.put(name, icon);
		return icon;
	}
}
