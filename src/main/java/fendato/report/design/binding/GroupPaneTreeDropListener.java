/*
 * Routes an action event to the group pane's rmGroupListener or rmSumListener, chosen by which
 * list the event's action command names.
 */
package fendato.report.design.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupPaneTreeDropListener implements ActionListener {
    private final GroupPane.TreePane treePane;

    GroupPaneTreeDropListener(GroupPane.TreePane pane) {
        this.treePane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // The command must equal the decimal hash code of groupLT or sumLT; a command matching
        // neither is ignored.
        if (command.equals(Integer.toString(this.treePane.groupPane.groupLT.hashCode()))) {
            this.treePane.groupPane.rmGroupListener.actionPerformed(event);
        } else if (command.equals(Integer.toString(this.treePane.groupPane.sumLT.hashCode()))) {
            this.treePane.groupPane.rmSumListener.actionPerformed(event);
        }
    }
}
