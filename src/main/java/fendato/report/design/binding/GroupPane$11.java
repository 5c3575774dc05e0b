package fendato.report.design.binding;

class GroupPane$11 extends DropTree {
    private final GroupPane.TreePane this$1;

    /**
     * Sorts case-insensitively, so "abc" and "ABC" compare equal.
     */
    protected int compare(String first, String second) {
        return first.compareToIgnoreCase(second);
    }

    GroupPane$11(GroupPane.TreePane pane) {
        this.this$1 = pane;
    }
}
