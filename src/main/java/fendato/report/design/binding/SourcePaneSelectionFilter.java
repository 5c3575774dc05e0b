/*
 * Undoes tree selections of nodes that have no user data or whose SourcePane.Node reports itself
 * unselectable. Only additions are handled: the first rejected path is removed from the source
 * pane's query tree and the scan stops.
 */
package fendato.report.design.binding;

import fendato.widget.STree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Removes newly selected paths whose nodes are not selectable.
 */
class SourcePaneSelectionFilter implements
   TreeSelectionListener
{
   SourcePaneSelectionFilter(SourcePane.LTreePane pane) {
      this.pane = pane;
   }
   
   public void valueChanged(TreeSelectionEvent e) {
      // isAddedPath() with no argument reports on the event's first path; when true, every path in
      // the event is checked.
      if(e.isAddedPath()) {
         TreePath[] paths = e.getPaths();

         for(int i = 0; i < paths.length; i++) {
            Object node = paths[i].getLastPathComponent();
            Object data = ((STree.Node) node).getUserData();

            if(data == null || !((SourcePane.Node) data).isSelectable()) {
               pane.sourcePane.qtree.removeSelectionPath(paths[i]);
               return;
            }

         }
      }
   }
   
   private final SourcePane.LTreePane pane;
}
