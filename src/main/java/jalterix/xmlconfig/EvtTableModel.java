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
 * The event table exported by XmlToolLib.exportEvent. Rows come from Event.toTableVector_jnpc:
 * index, severity, type, time in milliseconds, description, event code.
 * outputAsByteArray writes a header (model, serial number, controller name) and one line per row.
 */
public class EvtTableModel extends DefaultTableModel {

	XmlToolLib lib;

	public EvtTableModel(XmlToolLib lib) {
		this.lib = lib;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	String severityString(Object o) {
		// A severity that is not an Integer becomes -1, so it falls to the default case and is
		// written as its own text.
		int sev = (o instanceof Integer) ? ((Integer) o).intValue() : -1;
		switch (sev) {
		case 1:
			return "Notification";
		case 2:
			return "Warning";
		case 3:
			return "Critical";
		default:
			return String.valueOf(o);
		}
	}

	public byte[] outputAsByteArray(Device dev) {
		return outputAsByteArray(dev, true);
	}

	/**
	 * withHeader: write the device header lines before the table.
	 */
	public byte[] outputAsByteArray(Device dev, boolean withHeader) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintWriter out = new PrintWriter(bout);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		if (withHeader)
			writeDeviceHeader(out, lib, dev);
		writeColumnNames(out, this);
		for (int r = 0; r < getRowCount(); r++) {
			Vector row = (Vector) getDataVector().elementAt(r);
			StringBuffer line = new StringBuffer();
			// Every cell of the row is written in model order. Only column 1 (severity) and column
			// 3 (time) are converted.
			for (int c = 0; c < row.size(); c++) {
				if (c > 0)
					line.append("\t");
				Object o = row.elementAt(c);
				if (c == 1)
					line.append(severityString(o));
				else if (c == 3 && o instanceof Long)
					line.append(sdf.format(new Date(((Long) o).longValue())));
				else
					line.append(String.valueOf(o));
			}
			// Rows end with CRLF, as the header lines do. The PrintWriter encodes them in the
			// platform default charset.
			out.write(line.toString() + "\r\n");
		}
		// PrintWriter buffers its output. Without this flush, the returned array could be short or
		// empty.
		out.flush();
		return bout.toByteArray();
	}

	/**
	 * The device lines above an exported table: model, serial number, controller name.
	 */
	static void writeDeviceHeader(PrintWriter out, XmlToolLib lib, Device dev) {
		out.write(lib.getProperty("EvtPaneLogFileModelName") + ":" + dev.getModelName() + "\r\n");
		// The serial number is written in lowercase hex, while the configuration tree uses
		// uppercase.
		out.write(lib.getProperty("EvtPaneLogFileSN") + ":" + Long.toHexString(dev.getSerialNum()) + "\r\n");
		// The extra CRLF leaves a blank line between the header and the column names.
		out.write(lib.getProperty("EvtPaneLogFileCtlrName") + ":" + dev.getControllerName() + "\r\n\r\n");
	}

	static void writeColumnNames(PrintWriter out, DefaultTableModel model) {
		StringBuffer head = new StringBuffer();
		for (int c = 0; c < model.getColumnCount(); c++) {
			if (c > 0)
				head.append("\t");
			head.append(model.getColumnName(c));
		}
		out.write(head.toString() + "\r\n");
	}
}
