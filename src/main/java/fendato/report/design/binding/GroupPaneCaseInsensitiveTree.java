/*
 * A DropTree whose compare ignores letter case, so "Name" and "name" compare as equal; it keeps
 * the pane passed at construction.
 */
package fendato.report.design.binding;

class GroupPaneCaseInsensitiveTree extends DropTree {
    private final GroupPane.TreePane treePane;

    protected int compare(String first, String second) {
        return first.compareToIgnoreCase(second);
    }

    GroupPaneCaseInsensitiveTree(GroupPane.TreePane pane) {
        this.treePane = pane;
    }
}
