package jalterix.xmlconfig;

import jalterix.Device;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The action log table exported by XmlToolLib.exportActionLog. Rows come from
 * Event.toTableVector_ActionLog (index, operation, time in milliseconds, description, code, target,
 * user type); they are written in the column order index, time, operation, target, description,
 * code, after a header with the model, serial number and controller name.
 */
public class ActionLogTableModel extends DefaultTableModel {

	/** position in a row of each written column */
	static final int[] ROW_OF_COLUMN = { 0, 2, 1, 5, 3, 4 };

	XmlToolLib lib;

	public ActionLogTableModel(XmlToolLib lib) {
		this.lib = lib;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public byte[] outputAsByteArray(Device dev) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintWriter out = new PrintWriter(bout);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		EvtTableModel.writeDeviceHeader(out, lib, dev);
		EvtTableModel.writeColumnNames(out, this);
		for (int r = 0; r < getRowCount(); r++) {
			Vector row = (Vector) getDataVector().elementAt(r);
			StringBuffer line = new StringBuffer();
			// Columns past the six mapped ones are not written, and a model with fewer columns
			// writes fewer fields.
			for (int c = 0; c < ROW_OF_COLUMN.length && c < getColumnCount(); c++) {
				if (c > 0)
					line.append("\t");
				int i = ROW_OF_COLUMN[c];
				// A row shorter than the mapped position gives an empty field instead of an index
				// error.
				Object o = (i < row.size()) ? row.elementAt(i) : "";
				// Position 2 holds the time in milliseconds. Only a Long is formatted as a date;
				// any other value is written as text.
				if (i == 2 && o instanceof Long)
					line.append(sdf.format(new Date(((Long) o).longValue())));
				else
					line.append(String.valueOf(o));
			}
			out.write(line.toString() + "\r\n");
		}
		out.flush();
		return bout.toByteArray();
	}
}
