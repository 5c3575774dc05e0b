package fendato.report.design.binding;

import java.util.List;

import javax.swing.ListModel;

/**
 * List of summary fields. Nodes dropped on it go to GroupPane.dropSummaries as one array.
 */
class GroupPaneSummaryList extends FieldList {
    private final GroupPane pane;

    public void addNodes(List nodes) {
        // Every dropped node must be a FilterPane.Node, or toArray throws ArrayStoreException.
        GroupPane.dropSummaries(this.pane, (FilterPane.Node[])nodes.toArray(new FilterPane.Node[nodes.size()]));
    }

    GroupPaneSummaryList(GroupPane pane, ListModel model) {
        super(model);
        this.pane = pane;
    }
}
