/*
 * Shows four target settings (data server, ID, password and target device) in an l2fprod property
 * sheet bound to a SheetBean, and keeps the device choices in step with the chosen server.
 * BeanBeanInfo describes the bean's properties and publishes its descriptors in static fields,
 * which the page uses to install combo-box editors and to switch fields between read-only and
 * writable. One listener copies sheet edits into the bean, while the page's own propertyChange
 * reacts to server and device choices. The setters address the sheet's properties 0 to 3 in the
 * order BeanBeanInfo adds them, and each editor reads its choices from a static array that must be
 * filled before the editor class is registered.
 */
package peltarel;

import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;
import com.l2fprod.common.beans.BeanBinder;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.propertysheet.PropertySheetTable;
import com.l2fprod.common.swing.LookAndFeelTweaks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ndmp.data.BackupTask;

import peltarel.data.DataServer;

class TargetDataSheetPage extends JPanel implements PropertyChangeListener {
	MainFrame mFrame;
	final SheetBean data = new SheetBean();
	final PropertySheetPanel sheetPanel;
	PropertySheetTable m_table;
	Property[] properties;

	PasswordRenderer myTableRenderer = new PasswordRenderer();

	/**
	 * Write methods of the four descriptors, indexed 0 data server, 1 ID, 2 password, 3 target
	 * device, captured in the constructor so setInputFieldEnableAndClear can re-attach them.
	 */
	Method[] writeMethod;

	/**
	 * Task handed to setDataServer; propertyChange enables the rewind check box for a non-SYSTEM
	 * device only while this is null or its status is -1.
	 */
	BackupTask task;

	TargetDevComboBoxEditor targetDevEditor;

	public TargetDataSheetPage(MainFrame _mFrame) { 
		mFrame = _mFrame;

		setLayout(LookAndFeelTweaks.createVerticalPercentLayout());

		// Property Sheet
		sheetPanel = new PropertySheetPanel(); 		
		sheetPanel.setToolBarVisible(false);
		
		// row 3 uses the default renderer instead of the password renderer
			m_table = new PropertySheetTable() {
				// For the cell at row 3, column 1, returns the column's own renderer when it has
				// one; otherwise takes the table default for the column class, or for the cell
				// value's class when the column class is Object and the value is not null.
				public TableCellRenderer getCellRenderer(int row, int column) {
					if (row == 3 && column == 1) {
						TableColumn tableColumn = getColumnModel().getColumn(column);
						TableCellRenderer renderer = tableColumn.getCellRenderer();
						if (renderer == null) {      
							Class c = getColumnClass(column);
							if (c.equals(Object.class)) {
								Object o = getValueAt(row, column);
								if (o != null) {
									c = getValueAt(row, column).getClass();
								}
							}
							renderer = getDefaultRenderer(c);
						}
						return renderer;
					}		    
					return super.getCellRenderer(row, column);
				}		
			};
			
		
		sheetPanel.setTable(m_table);
		sheetPanel.getTable().setRowHeight(20);
		sheetPanel.setMode(1);
		sheetPanel.setToolBarVisible(false);
		sheetPanel.setDescriptionVisible(false);
		
		// here it listen the change of the combox
		
		PropertyChangeListener listener = new PropertyChangeListener() {
			// implement method propertyChange here
			public void propertyChange(PropertyChangeEvent evt) {
				// Copies each edited property into data; getDataServer and the target-device
				// branch of propertyChange read the current choices from that bean.
				Property prop = (Property) evt.getSource();
				prop.writeToObject(data);
			}
		};
		
		sheetPanel.addPropertySheetChangeListener(listener);
		add(sheetPanel, "*");		
		// Building BeanBeanInfo assigns the static descriptors that the write-method capture below
		// reads, so this call must come before it.
		sheetPanel.setBeanInfo(new BeanBeanInfo());
		properties = (sheetPanel.getProperties());
		

		//hide password
		sheetPanel.getTable().getColumnModel().getColumn(1).setCellRenderer(myTableRenderer); 

		
		//the listener for the property change
		sheetPanel.addPropertySheetChangeListener(this);
		
		//keep the write methods so they can be restored after the fields
		//were made read-only
		writeMethod = new Method[4];
		writeMethod[0] = BeanBeanInfo.dataServerDesc.getWriteMethod();
		writeMethod[1] = BeanBeanInfo.idDesc.getWriteMethod();
		writeMethod[2] = BeanBeanInfo.passwordDesc.getWriteMethod();
		writeMethod[3] = BeanBeanInfo.targetDevDesc.getWriteMethod();	
		
		// The served BeanBinder adds the bean's properties to the sheet a second time; the sheet has
		// them already and writes edits back itself, so only the bean is read into it.
		sheetPanel.readFromObject(data);
	}
	
	public void setInputFieldEnableAndClear(BackupTask task, boolean enable, boolean clear) {
		try {
			// Enabling re-attaches the setters saved in the constructor; disabling makes each of
			// the four descriptors read-only.
			if (enable) { 
				BeanBeanInfo.dataServerDesc.setWriteMethod(this.writeMethod[0]);
				BeanBeanInfo.idDesc.setWriteMethod(this.writeMethod[1]);
				BeanBeanInfo.passwordDesc.setWriteMethod(this.writeMethod[2]);
				BeanBeanInfo.targetDevDesc.setWriteMethod(this.writeMethod[3]);
			} else {
				BeanBeanInfo.dataServerDesc.setReadOnly();
				BeanBeanInfo.idDesc.setReadOnly();
				BeanBeanInfo.passwordDesc.setReadOnly();
				BeanBeanInfo.targetDevDesc.setReadOnly();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Clearing leaves one empty choice in each combo box and blanks ID and password;
		// setTargetDevice only swaps the device choices and does not change the selected device
		// value.
		if (clear) {
			setDataServer(task,new String[] { ""});
			setId("");
			setPassword("");
			setTargetDevice(new String[] { ""}) ;
		}
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		
		// A new server choice rebuilds the target-device choices from that server's tape devices.
		if (evt.getSource() instanceof Property
					&&((Property)evt.getSource()).getName().endsWith("Data Server Select")) {
			if (mFrame.dataServers != null) {
				for (Iterator m = mFrame.dataServers.iterator(); m.hasNext();) {
					DataServer server = (DataServer) m.next();
					// Servers are matched by toString against the chosen value; the first match is
					// used and the loop stops.
					if (((Property)evt.getSource()).getValue().toString().equals(server.toString())) {
						// The first pass counts the capability entries of all tape devices to size
						// the array; a server without tape_devices yields only SYSTEM.
						int tapSize = 1;
						for (int i = 0; server.tape_devices != null && i < server.tape_devices.length; i++) {
							for (int j = 0; j < server.tape_devices[i].caplist.length; j++) {
								tapSize++;
							}
						}
						
						String[] targetDev = new String[1 + tapSize];
						int n = 0;
						// SYSTEM always leads, followed by each capability's device name in order;
						// tape devices with 2 and 1 capabilities give SYSTEM followed by three
						// names.
						targetDev[n++] = "SYSTEM";
						for (int i = 0; server.tape_devices != null && i < server.tape_devices.length; i++) {
							for (int j = 0; j < server.tape_devices[i].caplist.length; j++) {
								targetDev[n++] = server.tape_devices[i].caplist[j].device;
							}
						}
						setTargetDevice(targetDev);
						break;
					}
				}
			}
		} else if (evt.getSource() instanceof Property
				&&((Property)evt.getSource()).getName().endsWith("Target Device Select")) {
			// Reads the choice from data, which the bean-writing listener fills; a null or empty
			// choice leaves the check box alone.
			if (data.getTargetDeviceSelect() == null || data.getTargetDeviceSelect().equals("")) {
				return;
			} if (data.getTargetDeviceSelect().indexOf("SYSTEM") >=0) {
				mFrame.taskNodePane.chk_rewind.setEnabled(false);
			} else if(task == null || task.status == -1) {
				mFrame.taskNodePane.chk_rewind.setEnabled(true);
			} 
		}
	}	
	
	/**
	 * Re-reads the sheet's properties on each call rather than trusting the cached array; index 1
	 * is the ID row.
	 */
	public void setId(String id) {
		properties = sheetPanel.getProperties();
		properties[1].setValue(id);
	}

	public void setPassword(String password) {
		properties = sheetPanel.getProperties();
		properties[2].setValue(password);
	}	
	
	/**
	 * Returns the server whose toString equals the selected name ignoring case, or null when none
	 * matches; mFrame.dataServers and the selection must both be non-null.
	 */
	public DataServer getDataServer() {
		properties = sheetPanel.getProperties();
		for (Iterator i = mFrame.dataServers.iterator(); i.hasNext();) {
			DataServer server = (DataServer) i.next();
			if (data.dataServerSelect.equalsIgnoreCase(server.toString())) {
				return server;
			}
		}
		return null;		
	}
	
	public void setDataServer(BackupTask _task, String[] dataServer) {
		task = _task;
		// The static choices must be set before the editor is built, because its constructor
		// passes them to setAvailableValues; only its class is then handed to the descriptor.
		DataServerComboBoxEditor.values = dataServer;
		DataServerComboBoxEditor dataServerEditor = new DataServerComboBoxEditor();
		try {
			BeanBeanInfo.dataServerDesc.setPropertyEditorClass(dataServerEditor.getClass());	
			properties = sheetPanel.getProperties();
			// Selects the first choice; an empty array throws here, and the catch only prints the
			// trace.
			properties[0].setValue(DataServerComboBoxEditor.values[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	public void setTargetDevice(String[] targetDev) {
		
		// Same static-before-construction order as setDataServer.
		TargetDevComboBoxEditor.values = targetDev;
		targetDevEditor = new TargetDevComboBoxEditor();
		
		try {
			BeanBeanInfo.targetDevDesc.setPropertyEditorClass(targetDevEditor.getClass());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * index must lie within the choices last given to setTargetDevice.
	 */
	public void setTargetDeviceByIndex(int index) {
		properties = sheetPanel.getProperties();
		properties[3].setValue(TargetDevComboBoxEditor.values[index]);
	}
	
	public void setTargetDeviceByValue(String targetTape) {
		properties = sheetPanel.getProperties();
		
		// Selects the first choice that targetTape ends with, so choices SYSTEM and /dev/nst0 with
		// a tape of /dev/nst0 select index 1; no match leaves the value unchanged.
		for (int i = 0; i< TargetDevComboBoxEditor.values.length; i++) {
			
			if(targetTape.endsWith(TargetDevComboBoxEditor.values[i])) {
				properties[3].setValue(TargetDevComboBoxEditor.values[i]);
				break;
			}
		}
	}
	  
	public static class TargetDevComboBoxEditor extends ComboBoxPropertyEditor {
		
		/**
		 * Shared by every editor instance, so it holds whatever setTargetDevice assigned last.
		 */
		public static String[] values ;

		public TargetDevComboBoxEditor() {	
			setAvailableValues(values);
		}
	}	
	
	public static class DataServerComboBoxEditor extends ComboBoxPropertyEditor {
		
		public static String[] values ; 

		public DataServerComboBoxEditor() {	
			setAvailableValues(values);
		}
	}
	


	// Bean descriptor //////////////////////////////////////////////////////////
	public static class BeanBeanInfo extends BaseBeanInfo {
		
		
		
		public static ExtendedPropertyDescriptor dataServerDesc;
		public static ExtendedPropertyDescriptor idDesc;
		public static ExtendedPropertyDescriptor passwordDesc;
		public static ExtendedPropertyDescriptor targetDevDesc; 	
		

		/**
		 * Each construction replaces the static descriptors of earlier instances; the display
		 * names set here are the ones propertyChange matches with endsWith.
		 */
		public BeanBeanInfo() {
			super(SheetBean.class);
			
			dataServerDesc = addProperty("dataServerSelect")
			.setCategory("Target Data Setting");
			
			dataServerDesc.setName("Data Server Select");
			
			idDesc = addProperty("id")
			.setCategory("Target Data Setting");
			idDesc.setName("ID");
			
			passwordDesc = addProperty("password")
			.setCategory("Target Data Setting");
			passwordDesc.setName("Password");
			// The password row gets PwdStringPropertyEditor as its editor.
			passwordDesc.setPropertyEditorClass(PwdStringPropertyEditor.class);

			targetDevDesc = addProperty("targetDeviceSelect")
			.setCategory("Target Data Setting");
			targetDevDesc.setName("Target Device Select");
		}
	}

	// the JavaBean /////////////////////////////////////////////////////////////
	// Not named Bean: the served l2fprod finds read methods through java.beans.Introspector, which
	// would take BeanBeanInfo as the BeanInfo of Bean and build it again from its own constructor.
	public static class SheetBean {
		private String dataServerSelect;
		private String id;
		private String password;
		private String targetDeviceSelect;

		public String getDataServerSelect() {
			return dataServerSelect;
		}

		public void setDataServerSelect(String dataServerSelect) {
			this.dataServerSelect = dataServerSelect;
		}
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPassword() {
			return this.password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
		
		public String getTargetDeviceSelect() {
			return targetDeviceSelect;
		}

		public void setTargetDeviceSelect(String targetDeviceSelect) {
			this.targetDeviceSelect = targetDeviceSelect;
		}
	}
}
