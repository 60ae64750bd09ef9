package peltarel;

/**
 * A day cell of the schedule calendar (CalPane). It carries the listener that it shares with the
 * job panels put into it, and at most one cell of its pane is selected at a time.
 */
class CalPaneDayCell extends DayCell
{
	CalPane pane;
	CalPaneDayCellMouseListener mouseListener;

	public CalPaneDayCell(CalPane pane, int day)
	{
		super(day);
		this.pane = pane;
		mouseListener = new CalPaneDayCellMouseListener(this);
		addMouseListener(mouseListener);
	}

	public int getDay()
	{
		return day;
	}

	/**
	 * Selecting a cell deselects the pane's previous one; deselecting the selected cell also
	 * deselects the job chosen in it.
	 */
	public void beSelected(boolean isSelected)
	{
		if (isSelected)
		{
			// Reselecting the selected cell keeps it and its job selected.
			if (pane.selCell != null && pane.selCell != this)
			{
				pane.selCell.beSelected(false);
			}
			pane.selCell = this;
		}
		else if (this.equals(pane.selCell))
		{
			// Only a job inside this cell is deselected with it.
			if (pane.seljpan != null && pane.seljpan.cell == this)
			{
				pane.seljpan.beSelected(false);
			}
			pane.selCell = null;
		}
		super.beSelected(isSelected);
		// The table only draws the cells, so a change shows only after a repaint.
		pane.table_cal.repaint();
	}
}
