package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.path.XNodePath;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * XNodePathEditor edits a node path (XNodePath) on a tree of nodes: the
 * node selected in the tree is the end of the path, and each node on the
 * way can have a condition, typed in the condition field while the node is
 * selected. The path is shown below the tree. Other controls can be added
 * to the bar at the top.
 */
public class XNodePathEditor extends JPanel {
   /**
    * Create a path editor.
    */
   public XNodePathEditor() {
      setLayout(new BorderLayout(2, 2));
      controls.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
      add(controls, BorderLayout.NORTH);

      JScrollPane scroll = new JScrollPane(tree);

      scroll.setPreferredSize(new Dimension(200, 120));
      add(scroll, BorderLayout.CENTER);

      JPanel south = new JPanel();

      south.setLayout(new BorderLayout(2, 2));

      JPanel condPane = new JPanel();

      condPane.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
      condPane.add(new JLabel(Catalog.getString("Condition") + ":"));
      condPane.add(condTF);
      south.add(condPane, BorderLayout.NORTH);
      south.add(pathLB, BorderLayout.SOUTH);
      add(south, BorderLayout.SOUTH);

      tree.addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent evt) {
            XNode node = getSelectedNode();
            String cond = (node == null) ? null : (String) conds.get(node);

            // setText removes and then inserts text. Without the loading flag, the document
            // listener would store those changes back, and the removal would drop the node's
            // condition.
            loading = true;
            condTF.setText(cond == null ? "" : cond);
            condTF.setEnabled(node != null);
            loading = false;
            showPath();
         }
      });
      condTF.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent evt) {
            setCondition();
         }

         public void removeUpdate(DocumentEvent evt) {
            setCondition();
         }

         public void changedUpdate(DocumentEvent evt) {
            setCondition();
         }
      });

      // The field stays disabled until a node is selected.
      condTF.setEnabled(false);
   }

   /**
    * Add a control to the bar at the top of the editor.
    */
   public void addControl(Component comp) {
      controls.add(comp);
   }

   /**
    * Show a tree and select the node a path leads to.
    * @param root the root of the tree.
    * @param path the path, null for none.
    */
   public void setTree(XNode root, XNodePath path) {
      // Conditions of the previous tree are dropped.
      conds.clear();
      tree.setRoot(root);

      XNode node = root;
      TreePath tpath = null;

      // the first step names the root, the others a child of the node before
      for(int i = 0; path != null && node != null && i < path.getPathNodeCount(); i++) {
         XNodePath.PathNode step = path.getPathNode(i);

         // Later steps look up a child by name. When none is found the loop stops, and the
         // selection ends at the last node found.
         if(i > 0) {
            node = node.getChild(step.getName());
         }
         else if(!step.getName().equals(root.getName()) &&
                 !step.getName().equals("this"))
         {
            node = null;
         }

         if(node != null) {
            tpath = (tpath == null) ? new TreePath(node) :
               tpath.pathByAddingChild(node);

            // Conditions are stored before the selection is set at the end, so the selection
            // listener shows the selected node's condition.
            if(step.getCondition() != null) {
               conds.put(node, step.getCondition());
            }
         }
      }

      if(tpath != null) {
         tree.setSelectionPath(tpath);
         tree.scrollPathToVisible(tpath);
      }
      else {
         tree.clearSelection();
      }

      showPath();
   }

   /**
    * Get the path to the selected node, with the conditions of the nodes
    * on the way.
    * @return the path, null if no node is selected or a condition can't be
    * parsed (the user is told which).
    */
   public XNodePath getNodePath() {
      String path = getPathText();

      if(path == null) {
         return null;
      }

      try {
         // The text has the form built by getPathText, e.g. "doc.order[id > 1].item".
         return XNodePath.parse(path);
      }
      catch(ParseException ex) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("Invalid condition") + ": " + ex.getMessage());
         return null;
      }
   }

   private XNode getSelectedNode() {
      TreePath path = tree.getSelectionPath();

      return path == null ? null : (XNode) path.getLastPathComponent();
   }

   /**
    * Keep the condition typed for the selected node.
    */
   private void setCondition() {
      XNode node = getSelectedNode();

      // Changes made while a condition is loaded into the field are not stored.
      if(loading || node == null) {
         return;
      }

      // A blank condition removes the entry, so no empty brackets are written.
      String cond = condTF.getText().trim();

      if(cond.length() == 0) {
         conds.remove(node);
      }
      else {
         conds.put(node, cond);
      }

      showPath();
   }

   /**
    * Get the text of the path to the selected node.
    */
   private String getPathText() {
      TreePath tpath = tree.getSelectionPath();

      if(tpath == null) {
         return null;
      }

      StringBuffer buf = new StringBuffer();

      // Only conditions on the selected path are written. Conditions stored for other branches
      // stay in conds but are ignored.
      for(int i = 0; i < tpath.getPathCount(); i++) {
         XNode node = (XNode) tpath.getPathComponent(i);
         String cond = (String) conds.get(node);

         // The first name is the root's own name, never "this".
         buf.append(i > 0 ? "." : "").append(node.getName());

         if(cond != null) {
            buf.append("[").append(cond).append("]");
         }
      }

      return buf.toString();
   }

   private void showPath() {
      String path = getPathText();

      pathLB.setText(Catalog.getString("Path") + ": " +
                     (path == null ? "" : path));
   }

   private XNodeTree tree = new XNodeTree();
   private JPanel controls = new JPanel();
   private JTextField condTF = new JTextField(24);
   private JLabel pathLB = new JLabel();
   private Hashtable conds = new Hashtable(); // XNode -> condition text
   private boolean loading = false;
}
