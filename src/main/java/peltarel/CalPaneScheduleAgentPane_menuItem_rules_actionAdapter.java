/*
 * Holds the task pane, schedule and day that a popup menu item acts on.
 */
package peltarel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import ndmp.data.Schedule;

class CalPaneScheduleAgentPane_menuItem_rules_actionAdapter implements ActionListener
{
	private BackupTaskPane adaptee;
	Schedule sch = null;
	Date d = null;

	CalPaneScheduleAgentPane_menuItem_rules_actionAdapter(BackupTaskPane adaptee, Schedule sch)
	{
		this.adaptee = adaptee;
		this.sch = sch;
	}
	
	void setSchedule(Schedule sch)
	{
		this.sch = sch;
	}
	
	/**
	 * The day listener sets this to the right-clicked day before showing the menu.
	 */
	void setDay(Date d)
	{
		this.d = d;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
	}
}
