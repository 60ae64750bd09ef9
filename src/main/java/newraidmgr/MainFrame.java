package newraidmgr;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Stands in for the main frame of the desktop manager (newraidmgr), which is not part of this
 * tree. The peltarel panes take only its table colours from it, so rows and selections drawn by
 * them look like the tables of the look and feel in use.
 */
public class MainFrame extends JFrame
{
	/**
	 * The colours are read once when the class loads. A look and feel set later does not change
	 * them.
	 */
	public static Color tableRowBackground = UIManager.getColor("Table.background");
	public static Color tableRowForeground = UIManager.getColor("Table.foreground");
	public static Color selectedBackground = UIManager.getColor("Table.selectionBackground");
	public static Color selectedForeground = UIManager.getColor("Table.selectionForeground");
}
