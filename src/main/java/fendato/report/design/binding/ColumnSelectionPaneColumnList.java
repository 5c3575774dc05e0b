/*
 * Field list that hands nodes dropped onto it to its ColumnSelectionPane, which adds them as
 * columns.
 */
package fendato.report.design.binding;

import java.util.List;

import javax.swing.ListModel;

/**
 * Column field list that adds dropped nodes as columns.
 */
class ColumnSelectionPaneColumnList extends FieldList {
    ColumnSelectionPaneColumnList(ColumnSelectionPane pane, ListModel model) {
        super(model);
        this.selectionPane = pane;
    }

    /**
     * Every element of nodes must be a FilterPane.Node; any other type makes toArray throw
     * ArrayStoreException.
     */
    public void addNodes(List nodes) {
        FilterPane.Node[] ns = (FilterPane.Node[]) nodes.toArray(new FilterPane.Node[nodes.size()]);
        selectionPane.addColumns(ns);
    }

    private final ColumnSelectionPane selectionPane;
}
