/*
 * Edits the column-view binding of a report element's data view through three linked combo boxes
 * and an HTML description pane. The boxes hold the column view, the grouping and the
 * summarization. populate() reloads the boxes from the current DataView and preselects the names
 * stored in the DataViewAttr. Choosing a column view refills the grouping and summarization boxes
 * through populateColumnView(), and update() writes the chosen names back into the DataViewAttr.
 * Which groupings are offered depends on the kind of report element held by the FilterContext, and
 * selection changes rebuild the description text.
 */
package fendato.report.design.binding;

import fendato.report.internal.BindableElement;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.FilterContext;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * Fields declared at the bottom are initialized before the constructor body runs, so the combo
 * boxes, renderer and listeners already exist when the layout below uses them.
 */
public class CustomTableSummaryPane extends DataViewAttrPane {
	/** 
	 * Constructor
	 */
	protected CustomTableSummaryPane(){
		setLayout(new BorderLayout(0,8));
		setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),
			Catalog.getString("Data Wizard")));

		JComponent comp = new JPanel();
		add(comp, BorderLayout.NORTH);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		comp.setLayout(gridbag);
		// One GridBagConstraints object is reused for every cell; GridBagLayout copies it in
		// setConstraints, so each cell resets gridx, gridy, weightx and insets before it is
		// registered.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JLabel label = new JLabel(Catalog.getString("Select view") + ":");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(label, gbc);
		comp.add(label);

		gbc.gridx = 1;
		gbc.gridy = 0;
		// Only the combo column gets weightx 1.0, so extra width goes to the selectors while the
		// labels keep their preferred size.
		gbc.weightx = 1.0;
		gbc.insets = new Insets(4, 5, 4, 3);
		gridbag.setConstraints(columnViewComboBox, gbc);
		comp.add(columnViewComboBox);
		columnViewComboBox.setRenderer(nameDescriptionRenderer);
		
		label = new JLabel(Catalog.getString("Select grouping") + ":");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(label, gbc);
		comp.add(label);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(4, 5, 4, 3);
		gridbag.setConstraints(summaryComboBox, gbc);
		comp.add(summaryComboBox);
		summaryComboBox.setRenderer(nameDescriptionRenderer);
		summaryComboBox.addItemListener(produceDescriptionItemListener);

		// An empty label fills a third column in the grouping row, and another does the same in
		// the summarization row; neither shows any text.
		JLabel cmLabel = new JLabel("");
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(cmLabel, gbc);
		comp.add(cmLabel);

		label = new JLabel(Catalog.getString("Select summarization") + ":");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(label, gbc);
		comp.add(label);

		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(4, 5, 4, 3);
		gridbag.setConstraints(aggregateComboBox, gbc);
		comp.add(aggregateComboBox);
		aggregateComboBox.setRenderer(nameDescriptionRenderer);
		aggregateComboBox.addItemListener(produceDescriptionItemListener);

		cmLabel = new JLabel("");
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridbag.setConstraints(cmLabel, gbc);
		comp.add(cmLabel);

		comp = new JPanel();
		add(comp, BorderLayout.CENTER);
		comp.setLayout(new BorderLayout());
		comp.setBorder(BorderFactory.createTitledBorder(Catalog.getString("Description")));
		// The HTML content type lets produceDescription() use bold headings and paragraph breaks,
		// and setEditable(false) keeps the pane read-only.
		descriptionTextArea.setContentType("text/html");
		descriptionTextArea.setEditable(false);
		JScrollPane descriptionScrollPane = new JScrollPane(descriptionTextArea);
		comp.add(descriptionScrollPane, BorderLayout.CENTER);
	}

	public String getName() {
		return Catalog.getString("Data Wizard");
	}

	/**
	 * Toggles only the three selectors and the description pane; populate() disables them when no
	 * data view is found.
	 */
	public void setEnabled(boolean enabled) {
		columnViewComboBox.setEnabled(enabled);
		summaryComboBox.setEnabled(enabled);
		aggregateComboBox.setEnabled(enabled);
		descriptionTextArea.setEnabled(enabled);
	}

	/**
	 * Builds an HTML body with three bold headings, View, Group and Summary, each followed by the
	 * description of that box's current selection, or nothing when the box has none. The casts
	 * rely on each model holding only its own view type, as populate() and populateColumnView()
	 * fill them.
	 */
	private void produceDescription() {
		StringBuffer sbDescription = new StringBuffer();
		sbDescription.append("<html><body>");

		sbDescription.append("<b>");
		sbDescription.append(Catalog.getString("View") + ": </b>");
		Object columnObj = columnViewComboBox.getSelectedItem();
		if (columnObj != null) {
			sbDescription.append(((ColumnView) columnObj).getDescription());
		}
		
		sbDescription.append("<p><b>");
		sbDescription.append(Catalog.getString("Group") + ": </b>");
		Object summaryObj = summaryComboBox.getSelectedItem();
		if (summaryObj != null) {
			sbDescription.append(((SummaryView) summaryObj).getDescription());
		}

		sbDescription.append("<p><b>");
		sbDescription.append(Catalog.getString("Summary") + ": </b>");
		Object aggregateObj = aggregateComboBox.getSelectedItem();
		if (aggregateObj != null) {
			sbDescription.append(((AggregateFieldsView) aggregateObj).getDescription());
		}

		sbDescription.append("</body></html>");
		descriptionTextArea.setText(sbDescription.toString());
	}

	public ColumnView getSelectedColumnView() {
		Object columnObj = columnViewComboBox.getSelectedItem();
		if (columnObj != null && columnObj instanceof ColumnView) {
			return ((ColumnView) columnObj);
		}
		return null;
	}

	/**
	 * Brings the attribute in line with the data view before populate() reads stored names from
	 * it; subclasses can override it.
	 */
	protected void sync(DataViewAttr attr, DataView dataView) {
		attr.sync(dataView);
	}
	
	/**
	 * Rebuilds the selectors and restores the stored selections in a fixed order: the column view
	 * is chosen first, populateColumnView() fills the grouping and summarization models, and only
	 * then can the stored grouping and aggregate names be matched. A stored name with no match
	 * leaves that box on its leading blank entry.
	 */
	public void populate() {
		DataView dataView = getDataView();
		DataViewAttr attr = getDataViewAttr();
		sync(attr, dataView);

		DefaultComboBoxModel cvModel =
			(DefaultComboBoxModel) columnViewComboBox.getModel();
		cvModel.removeAllElements();

		DefaultComboBoxModel cmModel = (DefaultComboBoxModel) summaryComboBox.getModel();
		cmModel.removeAllElements();

		DefaultComboBoxModel amModel = (DefaultComboBoxModel) aggregateComboBox.getModel();
		amModel.removeAllElements();

		descriptionTextArea.setText("");

		columnViewComboBox.addItemListener(columnViewItemListener);

		if (dataView != null) {
			setEnabled(true);
			// Adding the first element to an empty DefaultComboBoxModel also selects it, so the
			// first column view is selected even when no stored name matches below.
			for (int i = 0; i < dataView.getColumnViewCount(); i++) {
				cvModel.addElement(dataView.getColumnView(i));
			}

			if (attr != null) {
				for (int i = 0; i < cvModel.getSize(); i++) {
					if (((ColumnView) cvModel.getElementAt(i)).getName().
							equals(attr.getColumnViewName())) {
						// The selection change fires columnViewItemListener; the explicit
						// populateColumnView() call below still covers a match on the
						// already-selected first entry, where no change event fires.
						columnViewComboBox.setSelectedIndex(i);
						break;
					}
				}
				// render the selected column view.
				populateColumnView();

				for (int i = 0; i < cmModel.getSize(); i++) {
					if (((SummaryView) cmModel.getElementAt(i)).getName().
							equals(attr.getColumnViewSummaryName())) {
						summaryComboBox.setSelectedIndex(i);
						break;
					}
				}

				for (int i = 0; i < amModel.getSize(); i++) {
					if (((AggregateFieldsView) amModel.getElementAt(i)).getName().
							equals(attr.getColumnViewAggregateName())) {
						aggregateComboBox.setSelectedIndex(i);
						break;
					}
				}
			}
			else {
				// render the selected column view.
				populateColumnView();
			}
		}
		else {
			// no data view.
			setEnabled(false);
		}
	}
		
	/**
	 * Copies the three selections into the DataViewAttr and always reports success. The column
	 * selection is replaced only when the chosen view name differs from the stored one. It then
	 * becomes a clone of that view's ColumnSelectionAttr, or is cleared if the view cannot be
	 * found. Keeping the same name leaves the existing column selection untouched.
	 */
	public boolean update() {
		DataViewAttr dataViewAttr = getDataViewAttr();
		DataView dataView = getDataView();

		//update column view
		Object columnObj = columnViewComboBox.getSelectedItem();
		ColumnSelectionAttr columnAttr = dataViewAttr.getColumnSelectionAttr();
		String oldViewName = columnObj == null ? null : ((ColumnView) columnObj).getName();
		if (oldViewName != null && !oldViewName.equals(dataViewAttr.getColumnViewName())) {
			dataViewAttr.setColumnViewName(oldViewName);
			if (dataView != null) {
				ColumnView columnView = dataView.getColumnView(oldViewName);
				if (columnView != null) {
					// The clone gives the attribute its own object rather than the ColumnView's
					// instance.
					columnAttr = (ColumnSelectionAttr) columnView.getColumnSelectionAttr().clone();
					dataViewAttr.setColumnSelectionAttr(columnAttr);
				}
				else {
					columnAttr.clear();
				}
			}
			else {
				columnAttr.clear();
			}
		}
		else if (oldViewName == null) {
			dataViewAttr.setColumnViewName("");
			columnAttr.clear();
		}

		//update summary view
		Object summaryObj = summaryComboBox.getSelectedItem();
		// The leading blank grouping entry is itself a SummaryView, so choosing it stores that
		// entry's name; the else branch runs only when the box has no selection at all.
		if (summaryObj != null) {
			dataViewAttr.setColumnViewSummaryName(((SummaryView) summaryObj).getName());
		}
		else {
			dataViewAttr.setColumnViewSummaryName("");
		}

		//update aggregate view
		Object aggregateObj = aggregateComboBox.getSelectedItem();
		if (aggregateObj != null) {
			dataViewAttr.setColumnViewAggregateName(((AggregateFieldsView) aggregateObj).getName());
		}
		else {
			dataViewAttr.setColumnViewAggregateName("");
		}

		return true;
	}

	/**
	 * JComboBox reports both the deselected and the newly selected item, so one change of column
	 * view runs populateColumnView() twice.
	 */
	ItemListener columnViewItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent event) {
			populateColumnView();
		}
	};

	/**
	 * Does nothing unless a ColumnView is selected, leaving both dependent boxes as they were.
	 * Each refilled list starts with a blank entry, which becomes the selection because it is the
	 * first element added to the emptied model.
	 */
	private void populateColumnView()
	{
		Object columnObj = columnViewComboBox.getSelectedItem();
		if (columnObj != null && columnObj instanceof ColumnView) {
			ColumnView columnView = (ColumnView) columnObj;

			//populate summary view according to column view.
			DefaultComboBoxModel cmModel = (DefaultComboBoxModel) summaryComboBox.getModel();
			cmModel.removeAllElements();
			SummaryView cmView = new SummaryView("");
			cmModel.addElement(cmView);

			// The kind of the context's report element decides which summary view types are
			// offered.
			FilterContext fc = (FilterContext) context;
			BindableElement element = fc.getReportElement();
			// summary view types: tables take 1 and 2, sections 1, charts 3
			for (int i = 0; i < columnView.getSummaryViewCount(); i++) {
				cmView = columnView.getSummaryView(i);
				int type = cmView.getType();
				// Example: for a table element, a column view with summary types 1, 3 and 2 yields
				// blank, type 1 and type 2, while a chart element gets blank and type 3; any other
				// element class gets only the blank entry.
				if (element instanceof TableElementDef) {
					if (type == 1 || 
						type == 2) {
						cmModel.addElement(cmView);
					}
				}
				else if (element instanceof SectionElementDef) {
					if (type == 1) {
						cmModel.addElement(cmView);
					}
				}
				else if (element instanceof ChartElementDef) {
					if (type == 3) {
						cmModel.addElement(cmView);
					}
				}
			}

			// populate aggregate fields view.
			DefaultComboBoxModel amModel = (DefaultComboBoxModel) aggregateComboBox.getModel();
			amModel.removeAllElements();
			AggregateFieldsView afView = new AggregateFieldsView("");
			amModel.addElement(afView);
			for (int i = 0; i < columnView.getAggregateFieldsViewCount(); i++) {
				afView = columnView.getAggregateFieldsView(i);
				amModel.addElement(afView);
			}
			// refresh the description.
			produceDescription();
		}
	}

	ItemListener produceDescriptionItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent event) {
			produceDescription();
		}
	};

	/**
	 * One renderer serves all three boxes and shows each view by its name.
	 */
	DefaultListCellRenderer nameDescriptionRenderer =
		new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index,isSelected,
						cellHasFocus);

				if (value instanceof ColumnView) {
					this.setText(((ColumnView) value).getName());
				}
				else if (value instanceof SummaryView) {
					this.setText(((SummaryView) value).getName());
				}
				else if (value instanceof AggregateFieldsView) {
					this.setText(((AggregateFieldsView) value).getName());
				}

				// A list cell with empty text collapses to zero height, so blank entries show a
				// single space to keep a normal row.
				if (getText().equals("")) {
					this.setText(" ");
				}

				return this;
			}
		};

	private JComboBox columnViewComboBox = new JComboBox(new DefaultComboBoxModel());
	private JComboBox summaryComboBox = new JComboBox(new DefaultComboBoxModel());
	private JComboBox aggregateComboBox = new JComboBox(new DefaultComboBoxModel());
	private JTextPane descriptionTextArea = new JTextPane();
}
