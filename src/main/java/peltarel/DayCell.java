package peltarel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * One slot of the month grid. The table holds the cells themselves as its values and CellRenderer
 * draws them, so a cell is a panel with its day number at the top. Day 0 is a blank slot before the
 * 1st or after the last day of the month.
 */
class DayCell extends JPanel
{
	int day;
	/** Set by beSelected; CellRenderer draws a selected cell in the table's selection colours. */
	boolean selected = false;
	JLabel lbl_day = new JLabel();

	public DayCell(int day)
	{
		this.day = day;
		setLayout(new BorderLayout());
		// Right-aligned with a 4-pixel right inset, so the day number sits in the top right corner
		// of the cell.
		lbl_day.setHorizontalAlignment(SwingConstants.RIGHT);
		lbl_day.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		add(lbl_day, BorderLayout.NORTH);
	}

	public void beSelected(boolean isSelected)
	{
		selected = isSelected;
		// CellRenderer reads selected when it draws, so the cell is repainted to show the new
		// colours at once.
		repaint();
	}
}
