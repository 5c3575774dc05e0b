package fendato.report.design.binding;

import fendato.report.design.ConditionPane;
import fendato.report.internal.binding.ColumnInfo;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.util.Catalog;
import fendato.widget.STree;

import java.awt.BorderLayout;

/**
 * ConditionFilterPane provides a user a graphic interface for
 * editing the condition clause.
 * See ConditionPane for details of the mechanisms.
 */
public class ConditionFilterPane extends FilterPane {
	/**
	 * Create a condition filter pane.
	 */
	protected ConditionFilterPane() {
		// The shared ConditionPane is placed in the layout once, at construction.
		initLayout();
	}

	/**
	 * Initialize the layout of UI components.
	 */
	protected void initLayout() {
		setLayout(new BorderLayout());
		add(cond, BorderLayout.CENTER);
	}

	/**
	 * Check if the conditions have been changed.
	 * @return <tt>true</tt> if changed, <tt>false</tt> otherwise.
	 */
	public boolean isChanged() {
		return cond.isChanged();
	}

	/**
	 * Save the modified condition clauses.
	 */
	public void saveConditionChange() {
		cond.saveConditionChange();
	}

	/**
	 * Get the pane name, which is shown on the tabbed pane as the tab's title.
	 * @return the pane name.
	 */
	public String getName() {
		return Catalog.getString("Condition");
	}

	/**
	 * Load data from the report element's binding model and show it on the
	 * editing panel. This method is called implicitly each time the panel is
	 * activated.
	 */
	public void populate() {
		SourceAttr sattr = getBindingAttr().getSourceAttr();
		ColumnSelectionAttr cattr = getBindingAttr().getColumnSelectionAttr();

		// The pane is re-enabled on every activation, and its columns are revalidated against the
		// current source before conditions load, so each condition is checked against columns that
		// exist.
		cond.setEnabled(true);
		cond.validate(createColumnInfo(sattr, cattr));
		cond.populate(getBindingAttr().getConditionAttr().getConditionList());
	}

	/**
	 * Get column information from the data table specified as the data source
	 * of this report element.
	 * @param sattr the source attribute
	 * @param cattr the columns selection of the report element
	 * @return a ColumnInfo object that contains information of columns.
	 */
	protected ColumnInfo createColumnInfo(SourceAttr sattr,
		ColumnSelectionAttr cattr) {
		// The temporary tree is only used to fill the inherited columns field through
		// createTreeNode; the returned value is that field.
		STree tree = new STree();
		tree.removeAll();
		createTreeNode(tree, sattr, cattr);

		return columns;
	}
	// warning message when change column/clause list
 	private static final String warn = Catalog.getString("Condition changes "
		+ "that are not applied to the Clauses list will be lost. "
		+ "Discard changes?");

	/**
	 * Update the conditions to the element.
	 */
	protected boolean update(boolean commit) {
		// A fresh ConditionAttr holds the edited list; the commit flag is not used here, and the
		// result is whatever the binding attr's setter returns.
		ConditionAttr cattr = new ConditionAttr();
		cattr.setConditionList(cond.getConditionList());
		return getBindingAttr().setConditionAttr(cattr);
	}

	/**
	 * Conditions are checked while being edited, so nothing is left to verify here.
	 */
	public boolean verify() {
		return true;
	}

	protected ConditionPane cond = new ConditionPane();
}
