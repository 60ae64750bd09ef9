/*
 * Turns clicks on a month-view day cell, its job panels and their labels into selection changes,
 * and turns right-clicks into a context menu. The listener works against the cell's pane, which
 * holds the selected cell (selCell), the selected job panel, the day grid and one shared popup
 * menu that is rebuilt on every right-click. A right-click always offers a new schedule for the
 * clicked day; when the click lands on a job, Edit and Delete items for that job's first rule are
 * added. Clicks that are not right-clicks only select.
 */
package peltarel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JMenuItem;

import ndmp.data.Rule;

class CalPaneDayCellMouseListener implements MouseListener
{
	/**
	 * Day cell this listener serves; one instance is shared by the cell and every job panel and
	 * label inside it.
	 */
	CalPaneDayCell cell = null;
	public CalPaneDayCellMouseListener(CalPaneDayCell cell)
	{
		this.cell = cell;
	}
	public void mouseClicked(MouseEvent e)
	{
		// Padding cells before the 1st and after the last day of the month carry day 0, so clicks
		// on them do nothing.
		if (cell == null || cell.getDay() <= 0)
		{
			return;
		}
		Object source = e.getSource();
		// Either the platform popup trigger or the right button opens the menu; any other click
		// falls through to selection below.
		if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
		{
			if (source instanceof DayCell)
			{
				// The menu opens only on the day already selected, so the first right-click on
				// another day does nothing.
				if (!((DayCell) source).equals(cell.pane.selCell))
				{
					return;
				}
			} else if (!(source instanceof CalPaneJobPanel)
				&& !(source instanceof CalPaneJobPanel.CalPaneJobLabel))
			{
				try
				{
					// Neither a cell nor a job was clicked, so the table cell under the pointer is
					// compared with the selected one; any exception here is caught and the menu
					// still opens.
					int row = cell.pane.table_cal.rowAtPoint(new Point(e.getX(), e.getY()));
					int col = cell.pane.table_cal.columnAtPoint(new Point(e.getX(), e.getY()));
					if (!cell.pane.cal_cells[row][col].equals(cell.pane.selCell))
					{
						return;
					}
				} catch (Exception ex)
				{}
			}
			// The popup is shared by all cells, so old items are cleared before new ones are
			// added.
			cell.pane.mpopSchedule.removeAll();
			Calendar newCal = Calendar.getInstance();
			// The day comes from the pane's displayed year and month, and the time is the current
			// hour and minute plus one, with seconds at 0; at 14:59 the minute value 60 rolls over
			// to 15:00 because Calendar is lenient by default.
			newCal.set(cell.pane.calendar.get(Calendar.YEAR), 
					cell.pane.calendar.get(Calendar.MONTH), cell.getDay(),
					(new java.util.Date()).getHours(), (new java.util.Date()).getMinutes() + 1, 0);
			// The new-schedule item's adapter gets this date, so it always points at the day last
			// right-clicked.
			cell.pane.menuItem_sches_action.setDay(newCal.getTime());
			cell.pane.mpopSchedule.add(cell.pane.mitemNewSchedule);
			// A job panel is selected first, then gets Edit and Delete items that carry its type
			// icon and the name of its first rule.
			if (source instanceof CalPaneJobPanel)
			{
				CalPaneJobPanel pJob = (CalPaneJobPanel) source;
				pJob.beSelected(true);
				JMenuItem menuJob = new JMenuItem("Edit " + ((Rule) pJob.job.rules.get(0)).name,
					pJob.getImageIcon());
				menuJob.addActionListener(new CalPaneScheduleAgentPane_menuItem_rules_actionAdapter(this.cell.pane.parent.taskNodePane, pJob.job));
				cell.pane.mpopSchedule.add(menuJob);
				JMenuItem menuJob2 = new JMenuItem("Delete " + ((Rule) pJob.job.rules.get(0)).name,
					pJob.getImageIcon());
				menuJob2.addActionListener(new CalPaneScheduleAgentPane_menuItem_rules_actionAdapter(this.cell.pane.parent.taskNodePane, pJob.job));
				cell.pane.mpopSchedule.add(menuJob2);
			} else if (source instanceof CalPaneJobPanel.CalPaneJobLabel)
			{
				// A label is mapped to its owning panel through parent, so the menu is the same as
				// for a click on the panel.
				CalPaneJobPanel pJob = ((CalPaneJobPanel.CalPaneJobLabel) source).parent;
				pJob.beSelected(true);
				JMenuItem menuJob = new JMenuItem("Edit " + ((Rule) pJob.job.rules.get(0)).name,
					pJob.getImageIcon());
				menuJob.addActionListener(new CalPaneScheduleAgentPane_menuItem_rules_actionAdapter(this.cell.pane.parent.taskNodePane, pJob.job));
				cell.pane.mpopSchedule.add(menuJob);
				JMenuItem menuJob2 = new JMenuItem("Delete " + ((Rule) pJob.job.rules.get(0)).name,
					pJob.getImageIcon());
				menuJob2.addActionListener(new CalPaneScheduleAgentPane_menuItem_rules_actionAdapter(this.cell.pane.parent.taskNodePane, pJob.job));
				cell.pane.mpopSchedule.add(menuJob2);
			}
			// Coordinates are relative to the component that got the click, so the menu opens at
			// the pointer.
			cell.pane.mpopSchedule.show(e.getComponent(), e.getX(), e.getY());
		} else if (source instanceof CalPaneJobPanel)
		{
			CalPaneJobPanel pJob = (CalPaneJobPanel) source;
			pJob.beSelected(true);
		} else if (source instanceof CalPaneJobPanel.CalPaneJobLabel)
		{
			CalPaneJobPanel pJob = ((CalPaneJobPanel.CalPaneJobLabel) source).parent;
			pJob.beSelected(true);
		} else if (source instanceof DayCell)
		{
			((CalPaneDayCell) source).beSelected(true);
		} else
		{
			// select the table cell under the mouse
			int row = cell.pane.table_cal.rowAtPoint(new Point(e.getX(), e.getY()));
			int col = cell.pane.table_cal.columnAtPoint(new Point(e.getX(), e.getY()));
			// rowAtPoint and columnAtPoint return -1 outside the grid, hence the check before
			// indexing cal_cells.
			cell.pane.table_cal.changeSelection(row, col, false, false);
			if (row >= 0 && col >= 0)
			{
				cell.pane.cal_cells[row][col].beSelected(true);
			}
		}
	}
	/**
	 * Only clicks are handled; the other mouse callbacks are left empty.
	 */
	public void mouseEntered(MouseEvent e)
	{}
	public void mouseExited(MouseEvent e)
	{}
	public void mousePressed(MouseEvent e)
	{}
	public void mouseReleased(MouseEvent e)
	{}
}
