/*
 * Sorts the names of a DropTree without regard to case.
 */
package fendato.report.design.binding;

/**
 * Sort tree with case insensitive algorithm.
 */
class ColumnSelectionPaneCaseInsensitiveTree extends DropTree {
    ColumnSelectionPaneCaseInsensitiveTree(ColumnSelectionPane.TreePane pane) {
	this.pane = pane;
    }

    /**
     * With case ignored, "apple" sorts before "Banana", an order that plain compareTo would
     * reverse because 'B' is less than 'a'.
     */
    protected int compare(String str0, String str1) {
	return str0.compareToIgnoreCase(str1);
    }

    private final ColumnSelectionPane.TreePane pane;
}
