package fendato.report.design;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * ReportTreeModel holds what the designer's trees of report items share:
 * the way their nodes are drawn.
 */
public class ReportTreeModel {
   /**
    * Create the renderer of the nodes of a designer tree: a folder icon for
    * a node with children (a category) and an item icon for a leaf, labeled
    * with the node's text.
    */
   public static TreeCellRenderer createRenderer() {
      return new DefaultTreeCellRenderer() {
         public Component getTreeCellRendererComponent(JTree tree,
            Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean focus)
         {
            // The superclass sets the text and colors. The icon is then replaced using only the
            // leaf flag from the tree, so a category without children gets the item icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
                                               leaf, row, focus);
            setIcon(leaf ? getLeafIcon() :
                    (expanded ? getOpenIcon() : getClosedIcon()));
            // A null node shows the tooltip "null". The tooltip appears only if the tree is
            // registered with ToolTipManager.
            setToolTipText(String.valueOf(value));
            return this;
         }
      };
   }
}
