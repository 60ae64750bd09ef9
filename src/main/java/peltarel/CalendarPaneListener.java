package peltarel;

import java.util.Date;

/**
 * Told by CalendarPane when a day is clicked; the date is the pane's calendar set to that day.
 */
public interface CalendarPaneListener
{
	public void notifyDate(Date d);
}
