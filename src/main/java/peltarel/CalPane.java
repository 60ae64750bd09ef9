package peltarel;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The schedule calendar of the desktop manager's frame: a CalendarPane whose day cells are
 * CalPaneDayCells, with one selected cell and job, and a popup for new schedules on a right click
 * in the selected cell. The table only draws the cells, so a click on it is handed to the listener
 * of the cell under the mouse.
 */
class CalPane extends CalendarPane
{
	MainFrame parent;
	CalPaneDayCell selCell = null;
	CalPaneJobPanel seljpan = null;
	JPopupMenu mpopSchedule = new JPopupMenu();
	JMenuItem mitemNewSchedule = new JMenuItem("New Schedule");
	CalPaneScheduleAgentPane_menuItem_rules_actionAdapter menuItem_sches_action;

	public CalPane(MainFrame parent)
	{
		this.parent = parent;
		menuItem_sches_action = new CalPaneScheduleAgentPane_menuItem_rules_actionAdapter(
			parent.taskNodePane, null);
		mitemNewSchedule.addActionListener(menuItem_sches_action);

		// CalendarPane has filled the grid with plain cells; the table reads this same array.
		for (int i = 0; i < ROW_COUNT; i++)
		{
			for (int j = 0; j < COL_COUNT; j++)
			{
				// Each plain cell is replaced in place. calendarUpdate runs afterwards, so it
				// works on the new cells.
				cal_cells[i][j] = new CalPaneDayCell(this, 0);
			}
		}
		calendarUpdate();

		table_cal.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row = table_cal.rowAtPoint(new Point(e.getX(), e.getY()));
				int col = table_cal.columnAtPoint(new Point(e.getX(), e.getY()));
				// A click outside any row or column gives -1 and is ignored.
				if (row >= 0 && col >= 0)
				{
					((CalPaneDayCell) cal_cells[row][col]).mouseListener.mouseClicked(e);
				}
			}
		});
	}
}
