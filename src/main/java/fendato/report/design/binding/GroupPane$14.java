package fendato.report.design.binding;

import java.util.List;

import javax.swing.ListModel;

class GroupPane$14 extends FieldList {
    private final GroupPane this$0;

    public void addNodes(List nodes) {
        // Every dropped node must be a FilterPane.Node, or toArray throws ArrayStoreException.
        GroupPane.access$1000(this.this$0, (FilterPane.Node[])nodes.toArray(new FilterPane.Node[nodes.size()]));
    }

    GroupPane$14(GroupPane pane, ListModel model) {
        super(model);
        this.this$0 = pane;
    }
}
