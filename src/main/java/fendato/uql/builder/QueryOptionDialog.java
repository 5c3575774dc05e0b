/*
 * Builds a modal dialog that edits an XQuery's folder, description, row limit, timeout, visibility
 * and, for a JDBCQuery, the logical model whose filter it applies. The constructor fills the
 * widgets from the query. The OK listener writes every widget back into that same query object and
 * sets the ok flag. Cancel only disposes, so the query is left unchanged and isOK stays false.
 */
package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.jdbc.JDBCQuery;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;
import fendato.util.internal.NumField;
import fendato.util.internal.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * QueryOptionDialog dialog for Query options.
 */
public class QueryOptionDialog extends JDialog {

	/**
	 * Constructor for QueryOptionDialog.
	 *
	 * @param query XQuery according to having options.
	 */
	public QueryOptionDialog(Component parent, XQuery query) {
		// The dialog is owned by whatever frame Common2D.findFrame returns for the parent
		// component.
		super(Common2D.findFrame(parent));

		setTitle(Catalog.getString("Query Options"));
		// Because the dialog is modal, showing it blocks the caller until one of the listeners
		// calls dispose, after which isOK can be read.
		setModal(true);
		this.query = query;

		// Query Name Label,TextField,Folder Label,Combo
		getContentPane().setLayout(new BorderLayout(2, 2));
		folderCB = new JComboBox(getFolders(query.getDataSource()));
		folderCB.setEditable(true);
		// Folder editing is allowed only when the repository holds a query under this name; if the
		// lookup throws, the combo is disabled.
		folderCB.setEnabled(containsInRepository(query));

		JPanel infoPane = new JPanel();
		Grid2Layout layout = new Grid2Layout(new Insets(1, 2, 1, 2));
		infoPane.setLayout(layout);

		infoPane.add(new JLabel(Catalog.getString("Query")+":"),
					layout.at(0, 0, 1, 1, 4));
		// The field initializers at the bottom run before this constructor body, so nameTF and the
		// other widgets already exist here.
		infoPane.add(nameTF, layout.at(0, 1, 1, 1, 1));
		infoPane.add(new JLabel(Catalog.getString("Folder")+":"),
					layout.at(1, 0, 1, 1, 4));
		infoPane.add(folderCB, layout.at(1, 1, 1, 1, 1));

		nameTF.setText(query.getName());
		nameTF.setEditable(false);
		folderCB.setSelectedItem(query.getFolder());

		getContentPane().add(infoPane, BorderLayout.NORTH);

		Property2Panel pane = new Property2Panel();
		JComponent descPane = new JScrollPane(descTF);

		descPane.setPreferredSize(new Dimension(300, 100));
		descPane.setMinimumSize(new Dimension(300, 100));

		// The table gets a fourth row only for a JDBCQuery; contents[3] is filled in the branch
		// below under the same test.
		Object contents[][] = new Object[query instanceof JDBCQuery ? 4 : 3][2];
		contents[0] = new Object[]{Catalog.getString("Maximum Number of Rows")+":",
			rowlimitTF};
		contents[1] = new Object[]{Catalog.getString("Query Timeout (seconds)")+":",
			timeoutTF};
		contents[2] = new Object[]{Catalog.getString("Show Query in Composer")+":",
			visibleCB};

		if(query instanceof JDBCQuery) {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
		   // "None" always sits at index 0, and the OK listener maps index 0 back to a null
		   // logical model.
		   model.addElement(Catalog.getString("None"));

		   try {
			   Enumeration names = XFactory.getRepository().getDataModel(
				   query.getDataSource().getName()).getLogicalModelNames();

	         while(names.hasMoreElements()) {
		         model.addElement(names.nextElement());
	         }
      	}
	   	catch(Exception ex) {
		   	// If the model names cannot be read, the error is logged and the combo keeps only
		   	// "None".
		   	ReportLog.print(ex);
      	}

	   	modelCombo = new JComboBox(model);
	   	String name = ((JDBCQuery) query).getLogicalModel();

	   	// A null logical model selects "None". A name not in the list is passed to
	   	// setSelectedItem, which leaves the current selection as it is.
	   	if(name == null) {
		   modelCombo.setSelectedIndex(0);
      	}
	   	else {
		   	modelCombo.setSelectedItem(name);
      	}

	   	contents[3] = new Object[]{Catalog.getString("Apply filter from model")+":",
	      	modelCombo};
		}

		pane.add(Catalog.getString("Options"), contents);
		pane.add(Catalog.getString("Description"), new Object[][]{{descPane}});

		getContentPane().add(pane, BorderLayout.CENTER);
		JPanel optionPane = new JPanel();
		optionPane.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 2));
		optionPane.add(okB);
		optionPane.add(cancelB);
		getContentPane().add(optionPane, BorderLayout.SOUTH);
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);

		if(query.getDescription()!=null) {
			descTF.setText(query.getDescription());
		}

		rowlimitTF.setValue(query.getMaxRows());
		timeoutTF.setValue(query.getTimeout());
		visibleCB.setSelected(query.isVisible());
	}

	/**
	 * Check if ok is clicked.
	 * @return if ok.
	 */
	public boolean isOK() {
		// Returns true only if OK was pressed; cancelling or closing the window leaves it false.
		return ok;
	}

	private Object[] getFolders(XDataSource ds) {
		return ds.getFolders();
	}

	private boolean containsInRepository(XQuery query) {
		try {
			// Any exception from the repository counts as "not stored".
			return XFactory.getRepository().getQuery(query.getName()) != null;
		}
		catch(Exception ex) {
			return false;
		}
	}

	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			query.setFolder((String) folderCB.getSelectedItem());
			query.setDescription(descTF.getText());
			query.setMaxRows(rowlimitTF.intValue());
			query.setTimeout(timeoutTF.intValue());
			query.setVisible(visibleCB.isSelected());

			// modelCombo is non-null only when the query is a JDBCQuery, so this test also guards
			// the casts below.
			if(modelCombo != null) {
				if(modelCombo.getSelectedIndex() == 0) {
					((JDBCQuery) query).setLogicalModel(null);
				}
				else {
					((JDBCQuery) query).setLogicalModel(
						(String) modelCombo.getSelectedItem());
				}
			}

			// The flag is set before dispose, so it is already true when the modal call returns.
			ok = true;
			dispose();
		}
	};
	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	private XQuery query;
	private boolean ok = false;
	private JButton okB = new JButton(Catalog.getString("OK"));
	private JButton cancelB = new JButton(Catalog.getString("Cancel"));
	private JTextField nameTF = new JTextField(25);
	private JComboBox folderCB;
	private JTextArea descTF = new JTextArea();
	private NumField rowlimitTF = new NumField(5, true);
	private NumField timeoutTF = new NumField(5, true);
	private JCheckBox visibleCB = new JCheckBox("");
	/**
	 * Stays null for queries that are not a JDBCQuery, and the OK listener relies on that.
	 */
	private JComboBox modelCombo = null;
}
