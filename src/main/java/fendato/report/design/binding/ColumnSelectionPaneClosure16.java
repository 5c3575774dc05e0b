package fendato.report.design.binding;

/**
 * Sort tree with case insensitive algorithm.
 */
class ColumnSelectionPaneClosure16 extends DropTree {
    ColumnSelectionPaneClosure16(ColumnSelectionPane.TreePane pane) {
	this.pane = pane;
    }

    /**
     * Orders tree nodes ignoring case, so "amount" and "Amount" sort together.
     */
    protected int compare(String str0, String str1) {
	return str0.compareToIgnoreCase(str1);
    }

    private final ColumnSelectionPane.TreePane pane;
}
