/*
 * A field list whose dropped nodes are passed, as a FilterPane.Node array, to GroupPane.dropGroups
 * together with the pane it was built for.
 */
package fendato.report.design.binding;

import java.util.List;

import javax.swing.ListModel;

class GroupPaneGroupList extends FieldList {
    private final GroupPane pane;

    public void addNodes(List nodes) {
        GroupPane.dropGroups(this.pane, (FilterPane.Node[])nodes.toArray(new FilterPane.Node[nodes.size()]));
    }

    GroupPaneGroupList(GroupPane pane, ListModel model) {
        super(model);
        this.pane = pane;
    }
}
