package peltarel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import ndmp.data.BackupTask;
import ndmp.data.Event;
import ndmp.data.FileRecord;

import newraidmgr.DesktopFrame;

import peltarel.data.RestoreTask;

/**
 * Stands in for the main frame of the desktop manager that hosts the peltarel panes and runs the
 * backup and restore tasks; that program is not part of this tree. It holds what the panes reach
 * through it (the known data servers, the task panes, the directory dialog and the desktop frame
 * with the icons) and shows what the tasks report: the events of a task, its files and its status.
 * The tasks report from their own threads, so the views are changed on the event thread.
 */
public class MainFrame extends JFrame
{
	/** the DataServer objects the user has connected to */
	public ArrayList dataServers = new ArrayList();
	public DesktopFrame desk;
	BackupTaskPane taskNodePane = new BackupTaskPane();
	JPanel restoreNodePane = new JPanel();
	/**
	 * Created modal in the constructor; DestinationPropertyEditor fills it and shows it.
	 */
	JDialog dialog_dirSelView;

	JLabel lbl_status = new JLabel(" ");
	DefaultTableModel model_evts = new DefaultTableModel(new String[] { "Time", "Type", "Message" }, 0);
	JTable table_evts = new JTable(model_evts);
	DefaultListModel model_files = new DefaultListModel();
	JList list_files = new JList(model_files);

	public MainFrame(DesktopFrame desk)
	{
		this.desk = desk;
		// Modal, so setVisible(true) returns only after OK or Cancel hides the dialog.
		dialog_dirSelView = new JDialog(this, "Select Directory", true);

		list_files.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
			{
				// The list holds FileRecord objects and shows path and fn joined with nothing
				// between them.
				FileRecord r = (FileRecord) value;
				return super.getListCellRendererComponent(list, r.path + r.fn, index, isSelected,
					cellHasFocus);
			}
		});

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table_evts),
			new JScrollPane(list_files));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lbl_status, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(taskNodePane, BorderLayout.SOUTH);
	}

	/**
	 * The file records chosen in the file list, for a restore of selected files; a new list the
	 * caller may sort.
	 */
	public ArrayList getSelectedFileRecords()
	{
		return new ArrayList(list_files.getSelectedValuesList());
	}

	public void taskUpdate_EvtTable(BackupTask task)
	{
		// Copied on the task's thread, so the event thread works on a snapshot of the events.
		showEvents(new ArrayList(task.evts));
	}

	public void taskUpdate_EvtTable(RestoreTask task)
	{
		showEvents(new ArrayList(task.evts));
	}

	public void taskUpdate_files(BackupTask task)
	{
		// Snapshot taken before handing off to the event thread; the model is then refilled from
		// it.
		final ArrayList files = new ArrayList(task.files);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				model_files.clear();
				for (Iterator i = files.iterator(); i.hasNext();)
				{
					model_files.addElement(i.next());
				}
			}
		});
	}

	public void taskUpdate_status(BackupTask task)
	{
		showStatus(task.alias, task.status);
	}

	public void taskUpdate_status(RestoreTask task)
	{
		showStatus(task.alias, task.status);
	}

	private void showEvents(final ArrayList evts)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Each update replaces the whole table rather than appending rows.
				model_evts.setRowCount(0);
				for (Iterator i = evts.iterator(); i.hasNext();)
				{
					model_evts.addRow(((Event) i.next()).toTableVector());
				}
			}
		});
	}

	/**
	 * Backup and restore tasks share the status numbers (BackupTask.STS_*, RestoreTask.STS_*).
	 */
	private void showStatus(String alias, int status)
	{
		String sts;
		switch (status)
		{
		case BackupTask.STS_NONE_SET:
			sts = "Not set";
			break;
		case BackupTask.STS_ERROR:
			sts = "Error";
			break;
		case BackupTask.STS_ABORTED:
			sts = "Aborted";
			break;
		case BackupTask.STS_READY:
			sts = "Ready";
			break;
		case BackupTask.STS_ACTIVE:
			sts = "Active";
			break;
		case BackupTask.STS_SCHEDULE:
			sts = "Scheduled";
			break;
		case BackupTask.STS_FINISH:
			sts = "Finished";
			break;
		// A status not listed shows as its number.
		default:
			sts = String.valueOf(status);
		}
		final String text = alias + ": " + sts;
		// Labels are changed only on the event thread, because callers run on task threads.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				lbl_status.setText(text);
			}
		});
	}
}
