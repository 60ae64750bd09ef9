/*
 * Shows data server, ID, password and destination path in an l2fprod property sheet bound to a
 * SheetBean, with a single sheet listener copying edits back into the bean. BeanBeanInfo publishes
 * its four descriptors in static fields, which the page uses to install editors and to switch the
 * fields between read-only and writable. The destination editor is configured through static
 * fields of DestinationPropertyEditor, filled from the main frame and from the currently selected
 * data server just before its class is registered. The setters address the sheet's properties 0 to
 * 3 in the order BeanBeanInfo adds them.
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

import peltarel.data.DataServer;

class TargetSheetPage extends JPanel {
	MainFrame mFrame;
	final SheetBean data = new SheetBean();
	final PropertySheetPanel sheetPanel;
	PropertySheetTable m_table;
	Property[] properties;

	PasswordRenderer myTableRenderer = new PasswordRenderer();

	/**
	 * Saved setters, indexed 0 data server, 1 ID, 2 password, 3 destination path, used when fields
	 * are made writable again.
	 */
	Method[] writeMethod;

	public TargetSheetPage(MainFrame _mFrame) { 
		mFrame = _mFrame;

		setLayout(LookAndFeelTweaks.createVerticalPercentLayout());

		// Property Sheet
		sheetPanel = new PropertySheetPanel(); 		
		sheetPanel.setToolBarVisible(false);
		
		// row 3 uses the default renderer instead of the password renderer
			m_table = new PropertySheetTable() {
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
		sheetPanel.addPropertySheetChangeListener(new PropertyChangeListener() {
			// implement method propertyChange here
			public void propertyChange(PropertyChangeEvent evt) {
				// Copies each edited property into data, where getDataServer reads the selected
				// server name.
				Property prop = (Property) evt.getSource();
				prop.writeToObject(data);
			}
		});
		add(sheetPanel, "*");
		// Building BeanBeanInfo assigns the static descriptors the write-method capture reads, so
		// it must run first.
		sheetPanel.setBeanInfo(new BeanBeanInfo());
		
		// The values column uses PasswordRenderer; getCellRenderer above returns this column
		// renderer for row 3 as well.
		sheetPanel.getTable().getColumnModel().getColumn(1).setCellRenderer(myTableRenderer); 

		
		//keep the write methods so they can be restored after the fields
		//were made read-only
		writeMethod = new Method[4];
		writeMethod[0] = BeanBeanInfo.dataServerDesc.getWriteMethod();
		writeMethod[1] = BeanBeanInfo.idDesc.getWriteMethod();
		writeMethod[2] = BeanBeanInfo.passwordDesc.getWriteMethod();
		writeMethod[3] = BeanBeanInfo.destinationDesc.getWriteMethod();			
	
		// The served BeanBinder adds the bean's properties to the sheet a second time; the sheet has
		// them already and writes edits back itself, so only the bean is read into it.
		sheetPanel.readFromObject(data);
	}
	
	public void setInputFieldEnableAndClean(boolean enable, boolean clear ) {
		
		try {
			// These are TargetSheetPage.BeanBeanInfo's own static descriptors, separate from the
			// target-data page's; enabling restores the saved setters, disabling makes all four
			// read-only.
			if (enable) { 		
				
				BeanBeanInfo.dataServerDesc.setWriteMethod(this.writeMethod[0]);
				BeanBeanInfo.idDesc.setWriteMethod(this.writeMethod[1]);
				BeanBeanInfo.passwordDesc.setWriteMethod(this.writeMethod[2]);
				BeanBeanInfo.destinationDesc.setWriteMethod(this.writeMethod[3]);
			} else {
				BeanBeanInfo.dataServerDesc.setReadOnly();
				BeanBeanInfo.idDesc.setReadOnly();
				BeanBeanInfo.passwordDesc.setReadOnly();
				BeanBeanInfo.destinationDesc.setReadOnly();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// setDestinationPath calls getDataServer, which needs mFrame.dataServers and a non-null
		// selection in data.
		if (clear) {
			setDataServer(new String[] { ""});
			setId("");
			setPassword("");
			setDestinationPath("");
		}
	}	
	
	public void setId(String id) {
		properties = sheetPanel.getProperties();
		properties[1].setValue(id);
	}

	public void setPassword(String password) {
		properties = sheetPanel.getProperties();
		properties[2].setValue(password);
	}	
	
	/**
	 * Matches the bean's selection against each server's toString ignoring case and returns null
	 * when none matches; a null selection or server list is not handled.
	 */
	public DataServer getDataServer() {
		properties = sheetPanel.getProperties();
		for (Iterator i = mFrame.dataServers.iterator(); i.hasNext();) {
			DataServer server = (DataServer) i.next();
			if (data.getDataServerSelect().equalsIgnoreCase(server.toString())) {
				return server;
			}
		}
		return null;		
	}
	
	public void setDataServer(String[] dataServer) {
		
		// Choices must be assigned before the editor is built, since its constructor reads them.
		DataServerComboBoxEditor.values = dataServer;
		 TargetSheetPage.DataServerComboBoxEditor dataServerEditor = new TargetSheetPage.DataServerComboBoxEditor();
		try {
			BeanBeanInfo.dataServerDesc.setPropertyEditorClass(dataServerEditor.getClass());	
			properties = sheetPanel.getProperties();
			// Selects the first choice; an empty array throws here and is only printed.
			properties[0].setValue(DataServerComboBoxEditor.values[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	public void setDestinationPath(String destPath) { 
	
		// These statics are set before the editor class is registered, so editors the sheet
		// creates use the frame's dialog and restore pane and the current server, which may be
		// null when no server matches.
		DestinationPropertyEditor.dialog_dirSelView = mFrame.dialog_dirSelView;
		DestinationPropertyEditor.server = getDataServer();
		DestinationPropertyEditor.restoreNodePane = mFrame.restoreNodePane;
			
		DestinationPropertyEditor destEditor = new DestinationPropertyEditor();
	
		try {
			BeanBeanInfo.destinationDesc.setPropertyEditorClass(destEditor.getClass());
			properties = sheetPanel.getProperties();
			// Index 3 is the destination row in BeanBeanInfo order.
			properties[3].setValue(destPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	 
	}
	  
	public static class DataServerComboBoxEditor extends ComboBoxPropertyEditor {
		
		/**
		 * Shared by all instances; holds the array from the latest setDataServer call.
		 */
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
		public static ExtendedPropertyDescriptor destinationDesc; 	
		

		/**
		 * All four properties go under one category, and each gets a display name that replaces
		 * the bean property name.
		 */
		public BeanBeanInfo() {
			super(SheetBean.class);
			
			dataServerDesc = addProperty("dataServerSelect")
			.setCategory("Destination path");
			
			dataServerDesc.setName("Data Server Select");
			
			idDesc = addProperty("id")
			.setCategory("Destination path");
			idDesc.setName("ID");
			
			passwordDesc = addProperty("password")
			.setCategory("Destination path");
			passwordDesc.setName("Password");
			passwordDesc.setPropertyEditorClass(PwdStringPropertyEditor.class);

			destinationDesc = addProperty("destinationPath")
			.setCategory("Destination path");
			destinationDesc.setName("Destination Path");
		}
	}

	// the JavaBean /////////////////////////////////////////////////////////////
	// Not named Bean: the served l2fprod finds read methods through java.beans.Introspector, which
	// would take BeanBeanInfo as the BeanInfo of Bean and build it again from its own constructor.
	public static class SheetBean {
		private String dataServerSelect;
		private String id;
		private String password;
		private String destinationPath;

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
		
		public String getDestinationPath() {
			return destinationPath;
		}

		public void setDestinationPath(String destinationPath) {
			 this.destinationPath = destinationPath;
		}
	}
}
