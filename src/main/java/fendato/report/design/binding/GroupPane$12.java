package fendato.report.design.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupPane$12 implements ActionListener {
    private final GroupPane.TreePane this$1;

    GroupPane$12(GroupPane.TreePane pane) {
        this.this$1 = pane;
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // The action command is the decimal hash code of the source list, and it picks which
        // remove listener gets the event. Commands that match neither list are ignored.
        if (command.equals(Integer.toString(this.this$1.this$0.groupLT.hashCode()))) {
            this.this$1.this$0.rmGroupListener.actionPerformed(event);
        } else if (command.equals(Integer.toString(this.this$1.this$0.sumLT.hashCode()))) {
            this.this$1.this$0.rmSumListener.actionPerformed(event);
        }
    }
}
