package peltarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import newraidmgr.DesktopFrame;

/**
 * Clicks on the schedule calendar go to the listener of the day cell under the mouse
 * (CalPaneDayCellMouseListener): a left click selects that day, a right click on the selected day
 * opens the popup for a new schedule on it, a right click elsewhere and any click on a blank slot
 * do nothing. CalendarPane itself reports the clicked date to its listeners. Needs a display (the
 * host frame is a JFrame); skipped when headless.
 */
class CalPaneTest {

	@Test
	void clicksSelectDaysAndOpenThePopup() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// The pane is built and clicked on the event thread; a failed assertion there comes back
		// from invokeAndWait and fails the test.
		SwingUtilities.invokeAndWait(() -> {
			CalPane pane = new CalPane(new MainFrame(new DesktopFrame()));
			final ArrayList dates = new ArrayList();
			pane.addListener(new CalendarPaneListener() {
				public void notifyDate(Date d) {
					dates.add(d);
				}
			});
			JFrame f = new JFrame();
			f.getContentPane().add(pane);
			// Packed and shown so the table has a real size and getCellRect real coordinates.
			f.pack();
			f.setVisible(true);
			try {
				// the 15th is in the third row whatever day the month starts on
				int row = 2, col = 0;
				while (pane.cal_cells[row][col].day != 15) {
					col++;
				}
				click(pane, row, col, MouseEvent.BUTTON1);
				assertSame(pane.cal_cells[row][col], pane.selCell);
				assertTrue(pane.selCell.selected);
				Calendar c = Calendar.getInstance();
				c.setTime((Date) dates.get(0));
				assertEquals(15, c.get(Calendar.DAY_OF_MONTH));

				// another day moves the selection
				int col2 = (col + 1) % 7;
				click(pane, row, col2, MouseEvent.BUTTON1);
				assertSame(pane.cal_cells[row][col2], pane.selCell);
				assertTrue(!pane.cal_cells[row][col].selected);

				// right click on a day that is not selected: no popup
				click(pane, row, col, MouseEvent.BUTTON3);
				assertEquals(0, pane.mpopSchedule.getComponentCount());

				// right click on the selected day: "New Schedule" for that day
				click(pane, row, col2, MouseEvent.BUTTON3);
				assertEquals(1, pane.mpopSchedule.getComponentCount());
				assertSame(pane.mitemNewSchedule, pane.mpopSchedule.getComponent(0));
				c.setTime(pane.menuItem_sches_action.d);
				assertEquals(pane.cal_cells[row][col2].day, c.get(Calendar.DAY_OF_MONTH));
				// the popup the right click showed is hidden before the next click
				pane.mpopSchedule.setVisible(false);

				// a blank slot before the 1st or after the last day changes nothing
				int blankRow = pane.cal_cells[0][0].day == 0 ? 0 : 5;
				click(pane, blankRow, 0, MouseEvent.BUTTON1);
				assertSame(pane.cal_cells[row][col2], pane.selCell);
			} finally {
				// In a finally block so that a failed assertion does not leave the window open.
				f.dispose();
			}
		});
	}

	@Test
	void deselectingTheCellClearsTheSelection() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			CalPane pane = new CalPane(new MainFrame(new DesktopFrame()));
			CalPaneDayCell cell = (CalPaneDayCell) pane.cal_cells[2][3];
			cell.beSelected(true);
			assertSame(cell, pane.selCell);
			cell.beSelected(false);
			assertNull(pane.selCell);
		});
	}

	/** A click as the table delivers it: press, release and click in the middle of the cell. */
	private static void click(CalPane pane, int row, int col, int button) {
		Rectangle r = pane.table_cal.getCellRect(row, col, false);
		// the middle of the cell, so the point cannot fall on a neighbour's border
		int x = r.x + r.width / 2, y = r.y + r.height / 2;
		// Only the press carries the button's down mask; on release and click the button is
		// already up, so their mask is 0.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		long now = System.currentTimeMillis();
		// dispatchEvent delivers at once, not through the queue, so the listeners have run when
		// click returns.
		pane.table_cal.dispatchEvent(new MouseEvent(pane.table_cal, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1,
				false, button));
		pane.table_cal.dispatchEvent(new MouseEvent(pane.table_cal, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1,
				false, button));
		pane.table_cal.dispatchEvent(new MouseEvent(pane.table_cal, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1,
				false, button));
	}
}
