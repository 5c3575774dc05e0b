package fendato.report.design.dataview;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.dataview.DataView;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The NewDataViewDialog class offers a modal dialog and all
 * necessary controls for creating a new data view. Client code
 * can call <code>showNewDataViewDialog</code>. This will prompt the user
 * for information; the <code>DataView</code> representing the user input
 * is available from <code>getDataView</code>.
 */
public class NewDataViewDialog extends JDialog {
	/**
	 * Show the dialog with a given parent
	 * @param parent a parent dialog
	 * @param context a filter context
	 * @return the closed dialog
	 */
	public static NewDataViewDialog showNewDataViewDialog(JDialog parent, DesignFilterContext context) {
		return showNewDataViewDialog(parent, context, null);
	}

	/**
	 * Show the dialog with a given parent	
	 * @param parent a parent dialog
	 * @param context a filter context
	 * @param oldDataViewArray an array of old data views to check if duplicated name exists
	 * @return the closed dialog
	 */
	public static NewDataViewDialog showNewDataViewDialog(JDialog parent, DesignFilterContext context,
		DataView[] oldDataViewArray)
	{
		return new NewDataViewDialog(parent, context, oldDataViewArray);
	}

	public NewDataViewDialog(JDialog parent, DesignFilterContext context,
		DataView[] oldDataViewArray)
	{
		super(parent, Catalog.getString("New DataView"), true);	
		
		this.oldDataViewArray = oldDataViewArray;		

		JPanel retPane = new JPanel();			
		this.setContentPane(retPane);
		retPane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));		
		retPane.setLayout(new BorderLayout());
		
		dataViewEditPane = new DataViewEditPane();
		retPane.add(dataViewEditPane, BorderLayout.CENTER);
		dataViewEditPane.setContext(context);
	
		// set data view to default value
		dataViewEditPane.populateDataView();
		
		// panel for bottom two buttons
		Container panel = new JPanel();
		retPane.add(panel, BorderLayout.SOUTH);		
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		AbstractButton okB = new JButton(Catalog.getString("OK"));			   			   
		panel.add(okB);
		okB.setMnemonic('o');
		okB.addActionListener(okActionListener);		

		AbstractButton cancelB = new JButton(Catalog.getString("Cancel"));
		panel.add(cancelB);
		cancelB.setMnemonic('c');
		cancelB.addActionListener(cancelActionListener);
		
		// The dialog is modal and shown from the constructor, so by the time the constructor and
		// showNewDataViewDialog return, the user has already closed it.
		Tool.show(this);				
	}	
	
	public int getReturnVal() {
		return this.returnVal;
	}	

	public DataView getDataView() {
		return this.dataView;
	}
	
	ActionListener okActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// check the content of editPane
			try {				
				// Both a failed update of the edit pane and a name clash end up in the catch block
				// below. Its message is shown, and the dialog stays open with returnVal unchanged.
				dataView = dataViewEditPane.updateDataView();

				// check if duplicate dataview name
				if (oldDataViewArray != null) {
					for (int i = 0; i < oldDataViewArray.length; i++) {
						// Unlike the properties dialog, there is no exception for the current
						// name, since any existing view with the same name is a clash.
						if (oldDataViewArray[i].getName().equals(dataView.getName())) {
							throw new Exception(Catalog.getString("A dataview with name") + " \"" + dataView.getName() + "\" " +
							Catalog.getString("already exists") + ".");						
						}
					}
				}
			}			
			catch (Exception e) {
				JOptionPane.showMessageDialog(NewDataViewDialog.this, e.getMessage());
				return;
			}			
			// returnVal becomes OK only on this path. Closing the window or pressing Cancel leaves
			// it at CANCEL_OPTION. After a cancel, getDataView() may still hold a view built by an
			// OK attempt that was rejected.
			returnVal = JOptionPane.OK_OPTION;			
			dispose();
		}
	};

	ActionListener cancelActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			returnVal = JOptionPane.CANCEL_OPTION;
			dispose();
		}
	};	

	private int returnVal = JOptionPane.CANCEL_OPTION;
   private DataView dataView;
	private DataViewEditPane dataViewEditPane;		
	private DataView oldDataViewArray[] = null; // used to check if duplicate dataview name
}
