package peltarel;

import com.l2fprod.common.beans.editor.AbstractPropertyEditor;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import peltarel.data.DataServer;

import xdr.Data;

/**
 * Editor of the destination path in TargetSheetPage: a text field and a "..." button that opens
 * the directory dialog on the chosen data server, where a double click enters a directory, ".."
 * goes up, and OK takes the directory shown. The dialog, the server and the restore pane (the
 * dialog is placed over it) are static, set by TargetSheetPage before it registers this class.
 */
public class DestinationPropertyEditor extends AbstractPropertyEditor
{
	/**
	 * Shared by every editor instance. Each selectDirectory call rebuilds the content pane, so the
	 * OK and Cancel buttons belong to the last editor that opened the dialog.
	 */
	static JDialog dialog_dirSelView;
	static DataServer server;
	static JPanel restoreNodePane;

	/** IFT_SERVER_DIR_VIEW file type mask: directories only */
	static final int DIR_MASK = 1;

	JTextField textfield = new JTextField();
	JButton button = new JButton("...");

	String curDir;
	DefaultListModel model_dirs = new DefaultListModel();
	JList list_dirs = new JList(model_dirs);
	JLabel lbl_dir = new JLabel(" ");

	public DestinationPropertyEditor()
	{
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		textfield.setBorder(LookAndFeelTweaks.EMPTY_BORDER);
		panel.add(textfield, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
		// AbstractPropertyEditor shows this panel as the editor component.
		editor = panel;

		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectDirectory();
			}
		});
		list_dirs.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && list_dirs.getSelectedValue() != null)
				{
					String name = (String) list_dirs.getSelectedValue();
					// ".." climbs to the parent and any other name is entered below the current
					// directory. For example, curDir "C:\\data" with "logs" gives
					// "C:\\data\\logs".
					showDir(name.equals("..") ? parentOf(curDir) : childOf(curDir, name));
				}
			}
		});
	}

	public Object getValue()
	{
		return textfield.getText();
	}

	public void setValue(Object value)
	{
		textfield.setText(value == null ? "" : String.valueOf(value));
	}

	/**
	 * Fills the shared dialog with the directory view of the server, starting at the path in the
	 * field, and shows it; OK puts the directory shown into the field.
	 */
	void selectDirectory()
	{
		if (server == null || dialog_dirSelView == null)
		{
			return;
		}
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String old = textfield.getText();
				// The value becomes the directory shown, not the entry selected in the list.
				textfield.setText(curDir);
				dialog_dirSelView.setVisible(false);
				// Fired after the field holds the new path, with the old text as the previous
				// value.
				firePropertyChange(old, curDir);
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog_dirSelView.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		// The dialog is shared, so content added by an earlier call is removed first.
		dialog_dirSelView.getContentPane().removeAll();
		dialog_dirSelView.getContentPane().setLayout(new BorderLayout());
		dialog_dirSelView.getContentPane().add(lbl_dir, BorderLayout.NORTH);
		dialog_dirSelView.getContentPane().add(new JScrollPane(list_dirs), BorderLayout.CENTER);
		dialog_dirSelView.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog_dirSelView.setTitle("Select Directory on " + server);

		// Opens at the path already in the field; an empty field starts at the list of roots.
		showDir(textfield.getText());
		dialog_dirSelView.setSize(400, 300);
		dialog_dirSelView.setLocationRelativeTo(restoreNodePane);
		dialog_dirSelView.setVisible(true);
	}

	/**
	 * Lists the directories in dir on the server; an empty dir lists the server's file system
	 * roots. The reply holds one entry per directory: name length in characters (short), type
	 * (byte), a pad byte, size and modification time (longs), then the name in UTF-16BE.
	 */
	void showDir(String dir)
	{
		curDir = dir;
		model_dirs.clear();
		lbl_dir.setText(dir.length() == 0 ? "(roots)" : dir);
		if (dir.length() > 0)
		{
			// ".." is offered only below the roots list, since nothing is above it.
			model_dirs.addElement("..");
		}
		try
		{
			Data.IFT_SERVER_DIR_VIEW_REPLY reply = (Data.IFT_SERVER_DIR_VIEW_REPLY) server
				.IFT_SERVER_DIR_VIEW(dir, DIR_MASK);
			// Either error fails the listing; both are ORed into the hex code shown.
			if (reply.head.error != 0 || reply.error != 0)
			{
				lbl_dir.setText(dir + "  (error " + Integer.toHexString(reply.head.error | reply.error)
					+ ")");
				return;
			}
			// No name data leaves the list with only ".." (or empty at the roots).
			if (reply.file_name_data == null)
			{
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply.file_name_data));
			// Entries are packed back to back until the data ends. A truncated entry throws, and
			// its message is shown in the label.
			while (in.available() > 0)
			{
				// The length counts characters, so a name of 4 characters takes 8 bytes.
				int len = in.readShort();
				// Type, pad, size and time are skipped, because DIR_MASK already limits the reply
				// to directories.
				in.readByte();
				in.readByte();
				in.readLong();
				in.readLong();
				byte[] name = new byte[len * 2];
				in.readFully(name);
				model_dirs.addElement(new String(name, "UTF-16BE"));
			}
		} catch (Exception ex)
		{
			lbl_dir.setText(dir + "  (" + ex.getMessage() + ")");
		}
	}

	/** A root name from the server is already a full path; other names are joined to dir. */
	static String childOf(String dir, String name)
	{
		// A root such as "/" or "C:\\" already ends with a separator. At the roots list (""), the
		// name is used as it stands.
		if (dir.length() == 0 || dir.endsWith("/") || dir.endsWith("\\"))
		{
			return dir + name;
		}
		// The separator follows the one already in dir. For example, "C:\\a" with "b" gives
		// "C:\\a\\b", and "/a" with "b" gives "/a/b".
		return dir + (dir.indexOf('\\') >= 0 ? "\\" : "/") + name;
	}

	/**
	 * The directory above dir; above a root ("/", "C:\\") comes the list of roots (""), and a
	 * parent that is a root keeps its separator.
	 */
	static String parentOf(String dir)
	{
		int pos = Math.max(dir.lastIndexOf('/'), dir.lastIndexOf('\\'));
		// A path with no separator, or one ending in a separator (a root), goes up to the roots
		// list.
		if (pos < 0 || pos == dir.length() - 1)
		{
			return "";
		}
		String up = dir.substring(0, pos);
		// When the parent is a root it keeps its separator: "/a" gives "/" and "C:\\a" gives
		// "C:\\". "C:\\a\\b" gives "C:\\a".
		if (up.length() == 0 || up.endsWith(":"))
		{
			return dir.substring(0, pos + 1);
		}
		return up;
	}
}
