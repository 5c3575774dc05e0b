package fendato.uql.util.gui;

import fendato.uql.XNode;

import java.awt.GraphicsEnvironment;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * XNodeTree shows a tree of XNodes, each node labeled with its name. The
 * selected nodes can be dragged; the drop gets them as a LinkedList in the
 * flavor XNodeTransferable.xnodeFlavor.
 */
public class XNodeTree extends JTree {
   /**
    * Create an empty tree.
    */
   public XNodeTree() {
      super(new XNodeTreeModel());
      setShowsRootHandles(true);

      // a tree built where there is no display can't start a drag
      if(GraphicsEnvironment.isHeadless()) {
         return;
      }

      // COPY is the only action offered, so a drop can copy the nodes but never move them out of
      // this tree.
      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
         this, DnDConstants.ACTION_COPY, new DragGestureListener() {
            public void dragGestureRecognized(DragGestureEvent evt) {
               TreePath[] paths = getSelectionPaths();
               LinkedList nodes = new LinkedList();

               // getSelectionPaths returns null when nothing is selected, hence the null test
               // inside the loop condition.
               for(int i = 0; paths != null && i < paths.length; i++) {
                  // The last component of each path is the selected XNode itself; the list keeps
                  // the order of the selection paths.
                  nodes.add(paths[i].getLastPathComponent());
               }

               // A gesture with nothing selected starts no drag.
               if(nodes.size() > 0) {
                  evt.startDrag(DragSource.DefaultCopyDrop,
                                new XNodeTransferable(nodes));
               }
            }
         });
   }

   /**
    * Get the root node.
    */
   public XNode getRoot() {
      // The model only ever holds a root given to setRoot, so the cast holds; the result is null
      // while the tree is empty.
      return (XNode) getModel().getRoot();
   }

   /**
    * Show a tree of nodes.
    * @param root the root node, null for an empty tree.
    */
   public void setRoot(XNode root) {
      ((XNodeTreeModel) getModel()).setRoot(root);
   }

   /**
    * The tree model of an XNode tree.
    */
   private static class XNodeTreeModel implements TreeModel {
      public Object getRoot() {
         return root;
      }

      void setRoot(XNode root) {
         this.root = root;

         // A null path tells listeners the whole tree is gone; otherwise the path is the new root
         // alone, so the tree is rebuilt from the root down.
         TreeModelEvent evt = (root == null) ?
            new TreeModelEvent(this, (TreePath) null) :
            new TreeModelEvent(this, new Object[] {root});

         // Listeners are told in the order they were added.
         for(int i = 0; i < listeners.size(); i++) {
            ((TreeModelListener) listeners.elementAt(i)).treeStructureChanged(evt);
         }
      }

      public Object getChild(Object parent, int index) {
         return ((XNode) parent).getChild(index);
      }

      public int getChildCount(Object parent) {
         return ((XNode) parent).getChildCount();
      }

      public boolean isLeaf(Object node) {
         return ((XNode) node).getChildCount() == 0;
      }

      /**
       * Nodes are not edited in place here, so an edited value is dropped.
       */
      public void valueForPathChanged(TreePath path, Object value) {
      }

      public int getIndexOfChild(Object parent, Object child) {
         XNode pnode = (XNode) parent;

         // A null parent gives -1. Children are compared by identity, not equals, so of two equal
         // siblings each is found at its own index.
         for(int i = 0; pnode != null && i < pnode.getChildCount(); i++) {
            if(pnode.getChild(i) == child) {
               return i;
            }
         }

         // -1 for a child not under this parent, as TreeModel expects.
         return -1;
      }

      public void addTreeModelListener(TreeModelListener l) {
         listeners.addElement(l);
      }

      public void removeTreeModelListener(TreeModelListener l) {
         listeners.removeElement(l);
      }

      private XNode root;
      private Vector listeners = new Vector();
   }
}
