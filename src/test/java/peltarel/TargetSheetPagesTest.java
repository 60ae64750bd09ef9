package peltarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.Test;

import newraidmgr.DesktopFrame;

import peltarel.data.DataServer;

/**
 * Creates each property-sheet pane on a DataServer of this machine, fills it the way the desktop
 * manager does and shows it: the values reach the pane's bean, and the password row is drawn
 * masked. Needs a display (the host frame is a JFrame); skipped when headless.
 */
class TargetSheetPagesTest {

	@Test
	void targetSheetPageShowsDestinationOfServer() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// invokeAndWait runs the whole body on the event thread and rethrows a failure from it as
		// InvocationTargetException, so a failed assertion inside still fails the test.
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = new MainFrame(new DesktopFrame());
			frame.dataServers.add(new DataServer("127.0.0.1"));
			TargetSheetPage page = new TargetSheetPage(frame);
			// The single name given matches the DataServer added above, and the bean reports it as
			// the selected server.
			page.setDataServer(new String[] { "127.0.0.1" });
			page.setId("root");
			page.setPassword("secret");
			page.setDestinationPath("/tmp");
			show(page);
			// The sheet must hold exactly four properties once shown; a missing or extra row fails
			// here, before the value checks.
			assertEquals(4, page.sheetPanel.getProperties().length);

			assertEquals("127.0.0.1", page.data.getDataServerSelect());
			assertEquals("root", page.data.getId());
			assertEquals("secret", page.data.getPassword());
			assertEquals("/tmp", page.data.getDestinationPath());
			assertEquals(frame.dataServers.get(0), page.getDataServer());
			// The row is found by its model value "secret" while the drawn text is six asterisks:
			// the model keeps the plain password, and only the rendered text is masked.
			assertEquals("******", shownText(page.m_table, "secret"));
			assertEquals("root", shownText(page.m_table, "root"));
			assertEquals("/tmp", shownText(page.m_table, "/tmp"));
		});
	}

	@Test
	void targetDataSheetPageShowsServerAndDevice() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = new MainFrame(new DesktopFrame());
			frame.dataServers.add(new DataServer("127.0.0.1"));
			TargetDataSheetPage page = new TargetDataSheetPage(frame);
			// This page's setDataServer takes a leading argument before the names array; the test
			// passes null for it.
			page.setDataServer(null, new String[] { "127.0.0.1" });
			page.setId("root");
			page.setPassword("secret");
			page.setTargetDevice(new String[] { "SYSTEM" });
			// Index 0 selects "SYSTEM", the only entry, which the bean then reports as the target
			// device.
			page.setTargetDeviceByIndex(0);
			show(page);
			assertEquals(4, page.sheetPanel.getProperties().length);

			assertEquals("127.0.0.1", page.data.getDataServerSelect());
			assertEquals("root", page.data.getId());
			assertEquals("secret", page.data.getPassword());
			assertEquals("SYSTEM", page.data.getTargetDeviceSelect());
			assertEquals(frame.dataServers.get(0), page.getDataServer());
			assertEquals("******", shownText(page.m_table, "secret"));
			assertEquals("root", shownText(page.m_table, "root"));
		});
	}

	@Test
	void targetDataSheetPageSetsRewindByTargetDevice() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = new MainFrame(new DesktopFrame());
			frame.dataServers.add(new DataServer("127.0.0.1"));
			TargetDataSheetPage page = new TargetDataSheetPage(frame);
			page.setDataServer(null, new String[] { "127.0.0.1" });
			page.setTargetDevice(new String[] { "SYSTEM", "/dev/nst0" });
			page.setTargetDeviceByIndex(0);
			// Selecting "SYSTEM" leaves the task node pane's rewind box disabled, and selecting
			// "/dev/nst0" enables it; the state is checked after each switch.
			assertFalse(frame.taskNodePane.chk_rewind.isEnabled());
			page.setTargetDeviceByIndex(1);
			assertTrue(frame.taskNodePane.chk_rewind.isEnabled());
		});
	}

	/** Puts the pane in a window and paints it once. */
	private static void show(java.awt.Container page) {
		JFrame f = new JFrame();
		f.getContentPane().add(page);
		f.pack();
		f.setVisible(true);
		// Math.max keeps the image at least 1x1, since BufferedImage throws on a zero width or
		// height.
		BufferedImage img = new BufferedImage(Math.max(1, page.getWidth()),
				Math.max(1, page.getHeight()), BufferedImage.TYPE_INT_RGB);
		page.paint(img.getGraphics());
		// Disposing releases the window, but the page object and its table stay usable for the
		// assertions that follow.
		f.dispose();
	}

	/** The text the value column shows in the row holding value. */
	private static String shownText(javax.swing.JTable table, Object value) {
		for (int row = 0; row < table.getRowCount(); row++) {
			// The value is on the left of equals, so cells holding null cannot throw; only column
			// 1 is compared, and the first matching row wins.
			if (value.equals(table.getValueAt(row, 1))) {
				TableCellRenderer r = table.getCellRenderer(row, 1);
				// prepareRenderer configures the renderer for this cell as painting would, so
				// getText gives the drawn text rather than the model value.
				Component c = table.prepareRenderer(r, row, 1);
				assertTrue(c instanceof JLabel);
				return ((JLabel) c).getText();
			}
		}
		// No row holds the value, so the caller's assertEquals fails and shows null.
		return null;
	}
}
