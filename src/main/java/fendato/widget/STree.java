package fendato.widget;

import fendato.widget.util.EventMgr;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.ItemSelectable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * STree is a tree whose nodes are addressed by paths of labels joined by a
 * separator, e.g. "Sales^Orders" with the default separator '^'. The
 * children of a node are kept sorted by compare(). Each node can carry user
 * data and an icon. Item listeners hear every selection change, and dragging
 * the selected nodes passes their user data as an STreeTransferable.
 */
public class STree extends JTree implements ItemSelectable {
   /**
    * Create an empty tree.
    */
   public STree() {
      // The root Node is an inner class and cannot be created before super() returns, so the model
      // starts with a null root.
      super(new DefaultTreeModel(null));

      // The root's label is empty, and getPath leaves it out of every path.
      root = new Node("");
      getTreeModel().setRoot(root);
      setRootVisible(false);
      setShowsRootHandles(true);
      setCellRenderer(new NodeRenderer());
      // Without registering, getToolTipText below is never asked.
      ToolTipManager.sharedInstance().registerComponent(this);

      addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent e) {
            // When the selection is emptied, node is null and the event is DESELECTED with a null
            // item.
            Node node = getSelectedNode();

            eventMgr.postEvent(new ItemEvent(STree.this,
               ItemEvent.ITEM_STATE_CHANGED, node, node == null ?
               ItemEvent.DESELECTED : ItemEvent.SELECTED));
         }
      });

      // a tree made only to collect nodes can be built where there is no
      // display, but no drag can start there
      if(GraphicsEnvironment.isHeadless()) {
         return;
      }

      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
         this, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK,
         new DragGestureListener() {
            public void dragGestureRecognized(DragGestureEvent evt) {
               Vector nodes = new Vector();
               TreePath[] paths = getSelectionPaths();

               // getSelectionPaths returns null when nothing is selected.
               for(int i = 0; paths != null && i < paths.length; i++) {
                  Object data = ((Node) paths[i].getLastPathComponent()).
                     getUserData();

                  // Nodes with no user data are left out. If no selected node has any, no drag
                  // starts.
                  if(data != null) {
                     nodes.addElement(data);
                  }
               }

               if(nodes.size() > 0) {
                  evt.startDrag(DragSource.DefaultCopyDrop,
                                new STreeTransferable(nodes));
               }
            }
         });
   }

   /**
    * Set the character that separates the labels in a path.
    */
   public void setSeparator(char separator) {
      // The separator takes effect for paths parsed or built after this call. Existing labels are
      // not split again.
      this.separator = separator;
   }

   /**
    * Set whether more than one node can be selected.
    */
   public void setMultiSelect(boolean multi) {
      getSelectionModel().setSelectionMode(multi ?
         TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION :
         TreeSelectionModel.SINGLE_TREE_SELECTION);
   }

   /**
    * Get the root node. It is not shown; the nodes added at the top level
    * are its children.
    */
   public Node getRoot() {
      return root;
   }

   /**
    * Add the node at a path, with any missing parent nodes, and return it.
    * An existing node is returned as it is.
    */
   public Node add(String path) {
      // An empty path returns the hidden root.
      return root.findNode(path, true);
   }

   /**
    * Remove all nodes.
    */
   public void removeAll() {
      // The children are cleared directly, so reload() is what tells the view. The root is then a
      // leaf; see findNode.
      root.children.removeAllElements();
      getTreeModel().reload();
   }

   /**
    * Set the icon of the node at a path, if there is one.
    */
   public void setIcon(String path, Icon icon) {
      Node node = root.findNode(path, false);

      if(node != null) {
         node.setIcon(icon);
      }
   }

   /**
    * Expand every node.
    */
   public void expandAll() {
      // rows below grow as they are expanded
      for(int i = 0; i < getRowCount(); i++) {
         expandRow(i);
      }
   }

   /**
    * Select the node at a path and scroll it into view, or with sel false
    * deselect it. When selecting a path with no node (e.g. an empty path),
    * the selection is cleared.
    */
   public void setSelected(String path, boolean sel) {
      // A null path is treated like a path with no node.
      Node node = path == null ? null : root.findNode(path, false);

      // The hidden root cannot be selected. With sel false, a missing node leaves the selection as
      // it is.
      if(node == null || node == root) {
         if(sel) {
            clearSelection();
         }

         return;
      }

      TreePath tpath = node.getTreePath();

      if(sel) {
         // This replaces the whole selection, even in multi-select mode.
         setSelectionPath(tpath);
         scrollPathToVisible(tpath);
      }
      else {
         removeSelectionPath(tpath);
      }
   }

   /**
    * Get the selected node (the first one if several are), or null.
    */
   public Node getSelectedNode() {
      TreePath path = getSelectionPath();

      return path == null ? null : (Node) path.getLastPathComponent();
   }

   /**
    * Get the path of the selected node, or null.
    */
   public String getSelectedPath() {
      Node node = getSelectedNode();

      return node == null ? null : node.getPath();
   }

   /**
    * Get the label of the selected node, or null.
    */
   public String getSelectedLabel() {
      Node node = getSelectedNode();

      return node == null ? null : node.label;
   }

   /**
    * Get the selected nodes, or null if none is selected.
    */
   public Object[] getSelectedObjects() {
      TreePath[] paths = getSelectionPaths();

      if(paths == null) {
         return null;
      }

      Object[] nodes = new Object[paths.length];

      for(int i = 0; i < paths.length; i++) {
         nodes[i] = paths[i].getLastPathComponent();
      }

      return nodes;
   }

   /**
    * Add an item listener. An ItemEvent is fired on every selection change,
    * with the selected node as the item.
    */
   public void addItemListener(ItemListener l) {
      eventMgr.addItemListener(l);
   }

   /**
    * Remove an item listener.
    */
   public void removeItemListener(ItemListener l) {
      eventMgr.removeItemListener(l);
   }

   public String getToolTipText(MouseEvent e) {
      // This returns null, and so no tip, when the mouse is not over a row.
      TreePath path = getPathForLocation(e.getX(), e.getY());

      return path == null ? null :
         getNodeToolTipText((Node) path.getLastPathComponent());
   }

   /**
    * Get the tool tip of a node. The tree shows none; subclasses return
    * one from the node's user data.
    */
   protected String getNodeToolTipText(Node node) {
      return null;
   }

   /**
    * Compare two labels to order the children of a node. The order is that
    * of String.compareTo, so upper case comes before lower case.
    */
   protected int compare(String s1, String s2) {
      // compare() decides both where findNode inserts a new child and how sort() orders children.
      // If an override changes the order, existing children are not moved until sort() is called.
      return s1.compareTo(s2);
   }

   private DefaultTreeModel getTreeModel() {
      return (DefaultTreeModel) getModel();
   }

   /**
    * A node of the tree.
    */
   public class Node implements TreeNode {
      Node(String label) {
         this.label = label;
      }

      /**
       * Find the node at a path below this node.
       * @param path the labels of the nodes below this one, joined by the
       * tree's separator. An empty path is this node.
       * @param create true to add the missing nodes on the path.
       * @return the node, or null if it is missing and create is false.
       */
      public Node findNode(String path, boolean create) {
         Node node = this;
         // StringTokenizer skips empty tokens, so "A^^B" is the same as "A^B", and leading or
         // trailing separators are ignored.
         StringTokenizer tok = new StringTokenizer(path,
            String.valueOf(separator));

         while(tok.hasMoreTokens()) {
            String name = tok.nextToken();
            Node child = null;
            int idx = 0;

            for(int i = 0; i < node.children.size(); i++) {
               Node next = (Node) node.children.elementAt(i);

               // Children are matched by equals, not compare(), so labels that compare as 0 but
               // differ become separate siblings.
               if(next.label.equals(name)) {
                  child = next;
                  break;
               }

               // This assumes the children are already sorted. The new child goes after the last
               // child not above it. For example, with children "A" and "C", "B" gets idx 1, and a
               // label equal by compare() goes after the existing ones.
               if(compare(next.label, name) <= 0) {
                  idx = i + 1;
               }
            }

            if(child == null) {
               if(!create) {
                  return null;
               }

               child = new Node(name);
               child.parent = node;
               node.children.insertElementAt(child, idx);
               // Each insert is reported, so the shown tree stays in step with children.
               getTreeModel().nodesWereInserted(node, new int[] {idx});

               // the hidden root was a leaf after removeAll and so collapsed:
               // expand it, so its children are shown
               if(node.parent == null) {
                  expandPath(node.getTreePath());
               }
            }

            node = child;
         }

         return node;
      }

      /**
       * Get the path of this node, the labels from the top level down joined
       * by the tree's separator.
       */
      public String getPath() {
         // A top-level node, whose parent is the root, has its label as its path. The root itself
         // gives its empty label.
         if(parent == null || parent.parent == null) {
            return label;
         }

         return parent.getPath() + separator + label;
      }

      /**
       * Get the path of this node from the root, as JTree takes it.
       */
      public TreePath getTreePath() {
         // The TreePath always starts at the hidden root, as the model's paths do.
         return parent == null ? new TreePath(this) :
            parent.getTreePath().pathByAddingChild(this);
      }

      /**
       * Sort the nodes below this node by compare(), down to a depth: 1 for
       * the children, 2 also for their children, and so on.
       */
      public void sort(int depth) {
         if(depth <= 0) {
            return;
         }

         // insertion sort, stable for labels that compare equal
         for(int i = 1; i < children.size(); i++) {
            Node node = (Node) children.elementAt(i);
            int j = i;

            // The test is strict >, so equal labels never pass each other.
            while(j > 0 && compare(((Node) children.elementAt(j - 1)).label,
                                   node.label) > 0)
            {
               children.setElementAt(children.elementAt(j - 1), j);
               j--;
            }

            children.setElementAt(node, j);
         }

         for(int i = 0; i < children.size(); i++) {
            ((Node) children.elementAt(i)).sort(depth - 1);
         }

         // Each node sorted reports its own structure change, deepest nodes first.
         getTreeModel().nodeStructureChanged(this);
      }

      /**
       * Get a child node.
       */
      public Node getChild(int idx) {
         return (Node) children.elementAt(idx);
      }

      public Object getUserData() {
         return userData;
      }

      public void setUserData(Object userData) {
         this.userData = userData;
      }

      /**
       * Set the icon shown for this node instead of the tree's default.
       */
      public void setIcon(Icon icon) {
         this.icon = icon;
         // The model is told, so the row is rendered again with the new icon.
         getTreeModel().nodeChanged(this);
      }

      public TreeNode getChildAt(int idx) {
         return getChild(idx);
      }

      public int getChildCount() {
         return children.size();
      }

      public TreeNode getParent() {
         return parent;
      }

      public int getIndex(TreeNode node) {
         return children.indexOf(node);
      }

      public boolean getAllowsChildren() {
         return true;
      }

      public boolean isLeaf() {
         // A node is a leaf exactly while it has no children, so it becomes one again when
         // emptied.
         return children.size() == 0;
      }

      public Enumeration children() {
         return children.elements();
      }

      public String toString() {
         return label;
      }

      String label;
      Node parent;
      Vector children = new Vector();
      Object userData;
      Icon icon;
   }

   /**
    * Shows the icon of a node where it has one.
    */
   private static class NodeRenderer extends DefaultTreeCellRenderer {
      public Component getTreeCellRendererComponent(JTree tree, Object value,
         boolean sel, boolean expanded, boolean leaf, int row,
         boolean hasFocus)
      {
         super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                                            row, hasFocus);

         // super has already chosen the default leaf, open or closed icon for this row. That icon
         // is replaced only when the node has its own, so one node's icon does not stay on the
         // reused renderer for other rows.
         if(value instanceof Node && ((Node) value).icon != null) {
            setIcon(((Node) value).icon);
         }

         return this;
      }
   }

   private Node root;
   private char separator = '^';
   private EventMgr eventMgr = new EventMgr();
}
