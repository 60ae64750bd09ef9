/*
 * Shows a month as a 6 by 7 table of DayCell objects, with a month combo box and a year spinner
 * above it. A single Calendar is the shared state: the combo, the spinner and table clicks all
 * change it, and calendarUpdate refills the day numbers from it. Clicking a numbered cell sets the
 * day and sends the full date to each registered listener. jbInit must build the cells and the
 * table before calendarUpdate runs, as the constructor does.
 */
package peltarel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.AbstractSpinnerModel;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CalendarPane extends JPanel {

	/**
	 * Six rows fit any month; a 31-day month starting on Saturday fills 1 day in the first row, 28
	 * in the next four, and 2 in the sixth.
	 */
	final static int ROW_COUNT = 6;
	final static int COL_COUNT = 7;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JTable table_cal;
	JComboBox cbx_month;
	JSpinner spin_year;

	/**
	 * The table is built over these same DayCell objects, so changing their day field and
	 * repainting redraws the grid.
	 */
	DayCell cal_cells[][] = new DayCell[ROW_COUNT][COL_COUNT];
	String cal_cols[] = { "SUN", "MON", "TUE", "WED", "THR", "FRI", "SAT" };
	/**
	 * Displayed year, month and day, changed by every control in the panel.
	 */
	Calendar calendar = Calendar.getInstance();
	String[] months = { "January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };
	GridLayout gridLayout1 = new GridLayout();
	
	/**
	 * Holds CalendarPaneListener objects, called in the order they were added.
	 */
	ArrayList listeners = new ArrayList();
	
	/**
	 * Exceptions while building are printed and not rethrown, so a failed build leaves a partly
	 * built panel.
	 */
	public CalendarPane() 
	{
		try 
		{
			jbInit();
			this.calendarUpdate();
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public void addListener(CalendarPaneListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(CalendarPaneListener listener)
	{
		listeners.remove(listener);
	}
	
	public void removeAllListener()
	{
		listeners.clear();
	}
	
	public void notifyUpdateDate(Date d)
	{
		for (Iterator i = listeners.iterator(); i.hasNext();)
		{
			CalendarPaneListener listen = (CalendarPaneListener)i.next();
			listen.notifyDate(d);
		}
	}
	
	public void calendarUpdate()
	{
		int day = calendar.get(Calendar.DAY_OF_MONTH); // 1-31
		int wk = calendar.get(Calendar.DAY_OF_WEEK); // 1-7
		// Finds the weekday column of the 1st (Sunday is 0): if the 15th is Wednesday (4), then (4
		// - 0 - 1) % 7 = 3, which is Wednesday.
		int wk_1 = (wk - (day % 7 - 1) - 1) % 7; // remain 0-6
		// Java's % keeps the sign: for a Sunday the 20th, (1 - 5 - 1) % 7 = -5, and adding 7 gives
		// 2, Tuesday.
		if(wk_1<0)wk_1+=7;
		
		int num_of_days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 28-31
	
		int dd = 1;
		for (int i = 0; i < ROW_COUNT; i++) 
		{
			for (int j = 0; j < COL_COUNT; j++) 
			{
				// Cells before the 1st and after the last day get 0, which marks them blank to the
				// renderer and click handlers.
				if (i == 0 && j < wk_1) 
				{				
					cal_cells[i][j].day = 0;
				}
				else if (dd <= num_of_days) 
				{
					cal_cells[i][j].day = dd++;
				}
				else 
				{					
					cal_cells[i][j].day = 0;
				}
			}
		}	
		
		// Only cell fields changed and the table model fires no event, so a repaint is needed to
		// show the new month.
		table_cal.repaint();
	}
	
	private void jbInit() throws Exception 
	{
		setLayout(borderLayout1);
		for (int i = 0; i < ROW_COUNT; i++) 
		{
			for (int j = 0; j < COL_COUNT; j++) 
			{
				cal_cells[i][j] = new DayCell(0);
			}
		}
		
		JScrollPane scrollPane = new JScrollPane();
		
		// Cells hold DayCell objects, so editing is turned off to keep them from being replaced.
		table_cal = new JTable(cal_cells, cal_cols) {
            public boolean isCellEditable(int rowIndex, int vColIndex) {
                return false;
            }
		};
		jPanel1.setLayout(gridLayout1);
		gridLayout1.setHgap(30);		
		scrollPane.getViewport().add(table_cal);	
		table_cal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		CellRenderer renderer = new CellRenderer(this);

		for (int j = 0; j < 7; j++) 
		{
			table_cal.getColumnModel().getColumn(j).setCellRenderer(renderer);
			table_cal.getColumnModel().getColumn(j).setWidth(20);
		}
		
		table_cal.getTableHeader().setReorderingAllowed(false);				
		table_cal.setRowHeight(40);
		table_cal.setCellSelectionEnabled(true);		
		table_cal.setBorder(BorderFactory.createLoweredBevelBorder());			
		
		table_cal.addMouseListener(
			new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// Reads the table's own selection, which the table has already updated for
					// this click.
					int row = table_cal.getSelectedRow();
					int col = table_cal.getSelectedColumn();
					if (row >= 0 && col >= 0) 
					{
						DayCell cell = (DayCell)table_cal.getValueAt(row, col);
						// Blank cells leave the calendar and listeners untouched.
						if(cell.day==0) return;
						// Only the day changes, so listeners get the displayed year and month with
						// the calendar's current time of day.
						calendar.set(Calendar.DAY_OF_MONTH, cell.day);			
						notifyUpdateDate(calendar.getTime());
					}
				}
			}
		);
		
		SpinnerYearModel spin_year_model = new SpinnerYearModel();

		// The spinner model changes the calendar itself, so this listener only needs to redraw.
		spin_year_model.addChangeListener(new ChangeListener() 
		{
			public void stateChanged(ChangeEvent evt) 
			{
				calendarUpdate();
			}
		});
		spin_year = new JSpinner(spin_year_model);
		
		cbx_month = new JComboBox(months);
		// The index is set before the listener is added, so startup does not fire a month change.
		cbx_month.setSelectedIndex(calendar.get(Calendar.MONTH));
		
		cbx_month.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				int index = cbx_month.getSelectedIndex();
				if (index < 0) 
					return; 
				// avoid rolling into the next month when the current day does not exist in the chosen one
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				// With the day set to 1 first, switching from the 31st to a 30-day month stays in
				// the chosen month.
				calendar.set(Calendar.MONTH, index);
				calendarUpdate();
			}
		});

		cbx_month.setFont(new Font("SansSerif", Font.BOLD, 17));
		spin_year.setFont(new Font("SansSerif", Font.BOLD, 18));
		
		add(jPanel1, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		jPanel1.add(cbx_month, null);
		jPanel1.add(spin_year, null);
	}
	
	/**
	 * Stand-alone frame that shows the pane and exits the JVM when closed.
	 */
	public static void main(String[] args) 
	{
		JFrame f = new JFrame();
		f.addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				System.exit(0);
			}
		});
		CalendarPane cal = new CalendarPane();
		f.getContentPane().add(cal);
		f.pack();
		f.setVisible(true);
	}
	
	/**
	 * Year model backed by the shared calendar, with the year as a string.
	 */
	class SpinnerYearModel extends AbstractSpinnerModel 
	{
		public Object getNextValue() 
		{
			// Moving the year changes the calendar right away; from February 29, adding a year
			// lands on February 28.
			calendar.add(Calendar.YEAR, 1);
			return (calendar.get(Calendar.YEAR) + "");
		}

		public Object getPreviousValue() 
		{
			calendar.add(Calendar.YEAR, -1);
			return (calendar.get(Calendar.YEAR) + "");
		}

		public Object getValue() 
		{
			return (calendar.get(Calendar.YEAR) + "");
		}

		/**
		 * The argument is ignored because getNextValue or getPreviousValue has already changed the
		 * year; firing the change makes the pane redraw.
		 */
		public void setValue(Object value) 
		{
			fireStateChanged();
		}
	}

}
