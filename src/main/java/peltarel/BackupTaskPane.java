package peltarel;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The backup task pane of the desktop manager's frame (MainFrame.taskNodePane). The panes here
 * reach only its rewind check box, which TargetDataSheetPage enables for a tape target and
 * disables for the SYSTEM target.
 */
class BackupTaskPane extends JPanel
{
	/**
	 * The field is package-private so TargetDataSheetPage can enable or disable it directly.
	 */
	JCheckBox chk_rewind = new JCheckBox("Rewind tape before backup");

	public BackupTaskPane()
	{
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(chk_rewind);
	}
}
