/*
 * Lets the user define a derived measure: a name plus a formula typed by hand or assembled from an
 * operator list and a measure list. Each arrow button runs a DownAction that appends the selected
 * entry to the formula field, wrapping measure names in FIELD_PREFIX and FIELD_SUFFIX. On OK the
 * name and formula are checked through the owning DimensionPane. Only if both pass is the dialog
 * disposed and the measure handed to addDerivedMeasure(). The measure list is filled from outside
 * through populateMeasures().
 */
package fendato.report.design.binding;

import fendato.report.design.action.DesignAction;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.internal.Common2D;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Derived measure dialog
 */
public class DerivedMeasureDialog extends JDialog implements ActionListener
{
	public DerivedMeasureDialog(JDialog f, DimensionPane dimpane)
	{
		super(f);
		// Non-modal: showing the dialog does not block the caller, and a finished measure reaches
		// it through dimPane.addDerivedMeasure().
		setModal(false);
		setResizable(false);
		
		dimPane = dimpane;
		okBt.addActionListener(this);
		cancelBt.addActionListener(this);
		
		getContentPane().add(topPanel);
		topPanel.setLayout( new GridBagLayout() );
		topPanel.setBorder(BorderFactory.createEtchedBorder());
		
		// One constraints object is shared by every cell. addUsingGBL sets only position and span,
		// so fill, anchor and weights set before a call carry over to later cells unless reset.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4,4,4,4);
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		// Rows: 0 name, 1 operator and measure lists, 2 their arrow buttons, 3 formula, 4 OK and
		// Cancel spanning the width.
		c.weightx = 0.0;
		addUsingGBL(topPanel, nameLbl, c, 0, 0, 1, 1);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		addUsingGBL(topPanel, nameFld, c, 1, 0, 2, 1);
		
		opBox.setModel(opModel);
		opBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		opBox.setBorder(BorderFactory.createLoweredBevelBorder());
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		addUsingGBL(topPanel, opBox, c, 1, 1, 1, 1);
		
		mePane.setBorder(BorderFactory.createLoweredBevelBorder());
		mePane.getViewport().add(meBox);
		meBox.setModel(meModel);
		meBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		// Only the measure list gets weighty, so it takes any extra height; both weights are reset
		// right after so later cells do not inherit them.
		c.weighty = 1.0;
		addUsingGBL(topPanel, mePane, c, 2, 1, 1, 1);
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		addUsingGBL(topPanel, opBt, c, 1, 2, 1, 1);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		addUsingGBL(topPanel, meBt, c, 2, 2, 1, 1);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 0.0;
		addUsingGBL(topPanel, exprLbl, c, 0, 3, 1, 1);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		addUsingGBL(topPanel, exprFld, c, 1, 3, 2, 1);
		
		JPanel btPanel = new JPanel();
		btPanel.setLayout(new FlowLayout());
		btPanel.add(okBt);
		btPanel.add(cancelBt);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		addUsingGBL(topPanel, btPanel, c, 0, 4, 4, 1);
	}
	/**
	 * Action handler.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == cancelBt)
		{
			dispose();
		}
		else if(event.getSource() == okBt)
		{
			// Input is trimmed, so whitespace-only text counts as empty. Checks stop at the first
			// failure and keep the dialog open: missing text first, then a name rejected by
			// checkDerivedMeasureName, then a formula rejected by checkDerivedMeasureExpression.
			String name = nameFld.getText().trim();
			String expr = exprFld.getText().trim();
			
			if(name.equals("") || expr.equals(""))
			{
				JOptionPane.showMessageDialog(this, SET_NAME_MSG,
						Catalog.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if(!dimPane.checkDerivedMeasureName(name))
			{
				JOptionPane.showMessageDialog(this, WRONG_NAME_MSG,
						Catalog.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if(!dimPane.checkDerivedMeasureExpression(expr))
			{
				JOptionPane.showMessageDialog(this, WRONG_EXPR_MSG,
						Catalog.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			this.dispose();
			dimPane.addDerivedMeasure(name, expr);
		}
		else
		{
			JComboBox modelBox = (JComboBox)event.getSource();
			Object obj = modelBox.getSelectedItem();

			if(obj.toString().equals(""))
				return;
			
			String expr = exprFld.getText();
			if(event.getSource() == meBox)
				exprFld.setText(expr + FIELD_PREFIX + obj.toString() + FIELD_SUFFIX);
			else
				exprFld.setText(expr + obj.toString());
			
			modelBox.setSelectedIndex(0);
			
			focusFormulaField();
		}
	}
	/**
	 * focus in expression field when finish select variable or
	 * field on variable box or field box.
	 */
	public void focusFormulaField(){
		exprFld.requestFocus();
	}
	/**
	 * clear all the textfields.
	 */
	public void clearFields(){
		// Empties only the two text fields; list contents and selections stay as they are.
		nameFld.setText("");
		exprFld.setText("");
	}
	/**
	 * populate measure box.
	 */
	public void populateMeasures(Object[] nodes)
	{
		// Emptied first, so null or an empty array leaves the list with no entries at all.
		// Otherwise a blank entry leads, followed by the nodes in their given order; DownAction
		// ignores the blank when it is selected.
		meModel.removeAllElements();
		if (nodes == null || nodes.length == 0) {
			return;
		}
		
		meModel.addElement("");
		
		for (int i = 0; i < nodes.length; i++) {
			meModel.addElement(nodes[i]);
		}
	}
	
	/**
	 * GridBagLayout copies the constraints when the component is added, so later changes to g do
	 * not move cells already placed.
	 */
	private void addUsingGBL(JPanel panel, JComponent c, GridBagConstraints g,
		int x, int y, int w, int h)
	{
		g.gridx = x;
		g.gridy = y;
		g.gridwidth = w;
		g.gridheight = h;
		panel.add(c, g);
	}
	
	private JButton createToolButton(DesignAction action) {
		// The AnalysisDialog class is loaded on first use and cached in the static
		// analysisDialogClass field, then passed to Common2D.createToolButton with the action's
		// icon resource.
		JButton btn = Common2D.createToolButton(
			(analysisDialogClass == null) ? (analysisDialogClass = 
			classForName("fendato.report.design.binding.AnalysisDialog")) : 
			analysisDialogClass, 
			action.getIconResource());
		btn.setToolTipText(Catalog.getString(action.getLabel()));
		btn.addActionListener(action);
		return btn;
	}
	
	public static void main(String args[])
	{
		// Opens the dialog standalone, with no parent and no DimensionPane.
		Tool.show(new DerivedMeasureDialog(null, null));
	}

	/**
	 * Rethrows a missing class as the unchecked NoClassDefFoundError, so callers need no try
	 * block.
	 */
	static Class classForName(String clsname) {
		try {
			return Class.forName(clsname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// ---- class DownAction
	static class DownAction extends DesignAction
	{
		private JList list;

		public DownAction(DerivedMeasureDialog dialog, JList jlt)
		{
			super(CLICK_DW, CLICK_DW_IMG, 'D');
			owner = dialog;
			list = jlt;
		}
		
		/**
		 * Appends the list's current selection to the formula: a measure from meBox is wrapped in
		 * FIELD_PREFIX and FIELD_SUFFIX, and an operator is added as is. For example, formula "A"
		 * with "*" selected becomes "A*". No selection or the blank entry changes nothing;
		 * otherwise focus returns to the formula field.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			Object obj = list.getSelectedValue();

			if(obj == null || obj.toString().equals(""))
				return;
			
			String expr = owner.exprFld.getText();
			if(list == owner.meBox)
				owner.exprFld.setText(expr + FIELD_PREFIX + obj.toString() + FIELD_SUFFIX);
			else
				owner.exprFld.setText(expr + obj.toString());
			
			owner.focusFormulaField();
		}
		
		private final DerivedMeasureDialog owner;
	}
	
	private DimensionPane dimPane;
	
	private JPanel topPanel = new JPanel();
	private JList opBox = new JList();
	private JList meBox = new JList();
	private JScrollPane mePane = new JScrollPane();
	
	private JLabel nameLbl = new JLabel("Name");
	private JLabel exprLbl = new JLabel("Formula");
	private JTextField nameFld = new JTextField();
	private JTextField exprFld = new JTextField();
	private JButton okBt = new JButton("OK");
	private JButton cancelBt = new JButton("Cancel");
	/**
	 * Initializers run in declaration order, so opBox and meBox must be declared above these lines
	 * or each DownAction would hold a null list.
	 */
	private JButton opBt = createToolButton(new DownAction(this, opBox));
	private JButton meBt = createToolButton(new DownAction(this, meBox));
	
	/**
	 * The leading blank gives the operator list an entry that DownAction ignores.
	 */
	private String[] ops = {"", "+", "-", "*", "/"};
	private DefaultComboBoxModel opModel = new DefaultComboBoxModel(ops);
	private DefaultComboBoxModel meModel = new DefaultComboBoxModel();
	
	/**
	 * FIELD_PREFIX and FIELD_SUFFIX are the localized texts placed around a measure name when it
	 * is appended to the formula.
	 */
	private static String FIELD_PREFIX = Catalog.getString("field['");
	private static String FIELD_SUFFIX = Catalog.getString("']");
	private static String SET_NAME_MSG = Catalog.getString("Please set name and formula");
	private static String WRONG_NAME_MSG = Catalog.getString("Measure names must be unique");
	private static String WRONG_EXPR_MSG = Catalog.getString("Formula must be based on predifined measures");

	static final String CLICK_DW = Catalog.getString("click to add");
	static 
	final String CLICK_DW_IMG = Catalog.getString("/fendato/report/design/images/downarrow.gif");

	static Class analysisDialogClass;
}
