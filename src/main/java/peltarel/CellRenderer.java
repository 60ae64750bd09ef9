package peltarel;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the DayCell values of the calendar table: the day number (nothing for the blank day 0),
 * the selected day in the table's selection colours, Sundays in red, and today's date framed
 * when the pane shows the current month.
 */
class CellRenderer implements TableCellRenderer
{
	CalendarPane pane;

	public CellRenderer(CalendarPane pane)
	{
		this.pane = pane;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		// The value must be a DayCell. The cell itself is returned as the drawn component.
		DayCell cell = (DayCell) value;
		// Day 0 is a blank padding cell.
		cell.lbl_day.setText(cell.day == 0 ? "" : String.valueOf(cell.day));

		// Blank cells never take the selection colours.
		if (cell.day != 0 && (isSelected || cell.selected))
		{
			cell.setBackground(table.getSelectionBackground());
			cell.lbl_day.setForeground(table.getSelectionForeground());
		}
		else
		{
			cell.setBackground(table.getBackground());
			// Column 0 holds Sundays.
			cell.lbl_day.setForeground(column == 0 ? Color.RED : table.getForeground());
		}

		Calendar now = Calendar.getInstance();
		// Today is framed only when the pane shows the current month and year. Day 0 never
		// matches, since DAY_OF_MONTH starts at 1.
		if (cell.day == now.get(Calendar.DAY_OF_MONTH)
			&& pane.calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
			&& pane.calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR))
		{
			cell.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
		}
		else
		{
			// The border is cleared on each call. Otherwise a cell framed before a month change
			// would keep its frame.
			cell.setBorder(null);
		}
		return cell;
	}
}
