/*
 * Shows one schedule inside a day cell as a row with a type icon and the name of the schedule's
 * first rule, and tracks which job is selected. The panel and each label forward clicks to the day
 * cell's shared mouse listener, which sends them back here through beSelected. Selection state
 * sits on the pane as seljpan, so only one job panel is highlighted at a time, and only inside the
 * selected day cell. The first rule's type decides both the icon shown and the icon returned for
 * menu items.
 */
package peltarel;

import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import newraidmgr.DesktopFrame;
import newraidmgr.MainFrame;

class CalPaneJobPanel extends JPanel implements MouseListener
{
	/**
	 * Owning day cell; through cell.pane the panel reaches the shared selection fields and the
	 * desktop frame.
	 */
	CalPaneDayCell cell = null;
	Schedule job = null;
	
	/**
	 * Every label keeps this panel as parent, so a click on any of them can be traced back to the
	 * job.
	 */
	CalPaneJobPanel.CalPaneJobLabel iconRepeatedly;
	CalPaneJobPanel.CalPaneJobLabel iconOnce;
	CalPaneJobPanel.CalPaneJobLabel iconInterval;
	CalPaneJobPanel.CalPaneJobLabel txt;
	/**
	 * Icons are looked up once per panel, by key, from the desktop frame.
	 */
	ImageIcon imgJobRepeatedly = null;
	ImageIcon imgJobOnce = null;
	ImageIcon imgJobInterval = null;
	
	/**
	 * Left-aligned flow, 5 pixels between icon and text, no vertical gap.
	 */
	FlowLayout layFlow = new FlowLayout(FlowLayout.LEFT, 5, 0);
	public CalPaneJobPanel(CalPaneDayCell cell, Schedule job)
	{
		this.cell = cell;
		this.job = job;
		setLayout(layFlow);
		
		iconRepeatedly = new CalPaneJobPanel.CalPaneJobLabel(this);
		iconOnce = new CalPaneJobPanel.CalPaneJobLabel(this);
		iconInterval = new CalPaneJobPanel.CalPaneJobLabel(this);
		txt = new CalPaneJobPanel.CalPaneJobLabel(this);
		
		imgJobRepeatedly = ((DesktopFrame) (Object) cell.pane.parent.desk).getImageIcon("jobTypeRepeatedly");
		imgJobOnce = ((DesktopFrame) (Object) cell.pane.parent.desk).getImageIcon("jobTypeOnce");
		imgJobInterval = ((DesktopFrame) (Object) cell.pane.parent.desk).getImageIcon("jobTypeInterval");
		
		iconRepeatedly.setIcon(imgJobRepeatedly);
		iconOnce.setIcon(imgJobOnce);
		iconInterval.setIcon(imgJobInterval);
		String ruleName = "";
		// Every schedule must have at least one rule; get(0) throws on an empty list.
		ruleName = ((Rule) job.rules.get(0)).name;
		
		txt.setText(ruleName);
		
		// The panel and all four labels are registered, so the day listener gets the exact
		// component clicked as the event source.
		addMouseListener(cell.mouseListener);
		iconRepeatedly.addMouseListener(cell.mouseListener);
		iconOnce.addMouseListener(cell.mouseListener);
		iconInterval.addMouseListener(cell.mouseListener);
		txt.addMouseListener(cell.mouseListener);
		
		this.setBackground(MainFrame.tableRowBackground);
		this.setForeground(MainFrame.tableRowForeground);
		
		// rule type: 1 = interval, 0 = once, 2 = repeatedly
		if (((Rule) this.job.rules.get(0)).type == 1)
		{
			// Only one icon is added; a type other than 0, 1 or 2 leaves just the text.
			this.add(iconInterval);
		}
		else if (((Rule) this.job.rules.get(0)).type == 0)
		{
			this.add(iconOnce);
		}
		else if (((Rule) this.job.rules.get(0)).type == 2)
		{
			this.add(iconRepeatedly);
		}
		this.add(txt);
	}
	
	/**
	 * Uses the same type-to-icon mapping as the constructor, and returns null for any other type.
	 */
	public ImageIcon getImageIcon()
	{
		if (((Rule) this.job.rules.get(0)).type == 1)
		{
			return imgJobInterval;
		}
		else if (((Rule) this.job.rules.get(0)).type == 0)
		{
			return imgJobOnce;
		}
		else if (((Rule) this.job.rules.get(0)).type == 2)
		{
			return imgJobRepeatedly;
		}
		return null;
	}
	
	/**
	 * Two panels are equal when they show equal schedules, so a rebuilt panel for the same job
	 * still matches seljpan.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof CalPaneJobPanel && ((CalPaneJobPanel) o).job.equals(job))
		{
			return true;
		}
		return false;
	}

	/**
	 * Selecting first clears the old selection; if the pane has a different day selected, it stops
	 * there, so a click on a job in an unselected day only clears the highlight.
	 */
	public void beSelected(boolean isSelected)
	{
		if (isSelected)
		{
			if (cell.pane.seljpan != null)
			{
				cell.pane.seljpan.beSelected(false);
			}
			if (cell.pane.selCell != null 
				&& !cell.pane.selCell.equals(cell))
			{
				return;
			}
			// seljpan is the single selected job for the whole pane.
			cell.pane.seljpan = this;
			
			this.setBackground(MainFrame.selectedBackground);
			this.setForeground(MainFrame.selectedForeground);
			txt.setBackground(MainFrame.selectedBackground);
			txt.setForeground(MainFrame.selectedForeground);
		}
		else
		{
			// seljpan is cleared only when it refers to this job, so deselecting a stale panel
			// never drops another panel's selection.
			if (this.equals(cell.pane.seljpan))
			{
				cell.pane.seljpan = null;
			}
			this.setBackground(MainFrame.tableRowBackground);
			this.setForeground(MainFrame.tableRowForeground);
			txt.setBackground(MainFrame.tableRowBackground);
			txt.setForeground(MainFrame.tableRowForeground);
		}
		// Colors change without a layout change, so revalidate and repaint make the new highlight
		// show at once.
		this.revalidate();
		this.repaint();
	}

	public void mouseClicked(MouseEvent e)
	{
		this.beSelected(true);
	}

	public void mouseEntered(MouseEvent e)
	{
		
	}

	public void mouseExited(MouseEvent e)
	{
		
	}
	
	public void mousePressed(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{

	}
	
	class CalPaneJobLabel extends JLabel implements MouseListener
	{
		/**
		 * Owning panel, read by the day listener to turn a label click into a job selection.
		 */
		CalPaneJobPanel parent;
		
		public CalPaneJobLabel(CalPaneJobPanel parent)
		{
			this.parent = parent;
		}
		
		public void mouseClicked(MouseEvent e)
		{
			// CalPaneJobPanel.this is the enclosing panel, the same object the constructor passes
			// as parent.
			CalPaneJobPanel.this.beSelected(true);
		}

		public void mouseEntered(MouseEvent e)
		{
			
		}

		public void mouseExited(MouseEvent e)
		{
			
		}

		public void mousePressed(MouseEvent e)
		{

		}

		public void mouseReleased(MouseEvent e)
		{

		}
	}
}
