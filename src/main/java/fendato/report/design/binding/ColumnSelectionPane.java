package fendato.report.design.binding;

import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * ColumnSelectionPane selects the columns an element shows, from the
 * fields of its source. The fields are listed in a tree on the left; the
 * selected columns in the list on the right, in the order they are shown.
 * Fields are added by the arrow button, a double click or by dragging
 * them to the list, and removed by the arrow button or by dragging them
 * back to the tree. A column can be hidden (it stays in the data but is
 * not shown), given a sort order, and calculated by a formula.
 */
public class ColumnSelectionPane extends FilterPane {
   /**
    * Create a column selection pane.
    */
   protected ColumnSelectionPane() {
      treePane = new TreePane(this);
      columnPane = new ColumnPane(this);

      JPanel arrows = new JPanel();

      arrows.setLayout(new GridLayout(2, 1, 2, 10));
      arrows.add(addB);
      arrows.add(removeB);

      JPanel middle = new JPanel();

      // The vertical gap of 80 pushes the arrow buttons about 80 pixels below the top of the pane,
      // beside the middle of the lists, instead of leaving them at the top.
      middle.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 80));
      middle.add(arrows);

      JPanel right = new JPanel();

      right.setLayout(new BorderLayout(2, 2));
      right.add(middle, BorderLayout.WEST);
      right.add(columnPane, BorderLayout.CENTER);

      // One row of two equal cells gives the tree and the column side the same width.
      setLayout(new GridLayout(1, 2, 2, 2));
      add(treePane);
      add(right);

      addB.setName("addB");
      removeB.setName("removeB");

      addB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addSelectedNodes();
         }
      });
      removeB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            removeSelectedColumns();
         }
      });
   }

   /**
    * Get the pane name, shown as the tab title.
    */
   public String getName() {
      return Catalog.getString("Columns");
   }

   /**
    * Show the fields of the source and the selected columns of the
    * element's binding.
    */
   public void populate() {
      // This expects a binding to exist; getSummaryAttr below is the only place that checks for
      // null.
      BindingAttr battr = getBindingAttr();

      populate(battr.getSourceAttr(), battr.getColumnSelectionAttr());
   }

   /**
    * Show the fields of a source and a column selection.
    * @param source the source whose fields are listed in the tree.
    * @param columns the selected columns.
    */
   protected void populate(SourceAttr source, ColumnSelectionAttr columns) {
      STree tree = treePane.tree;

      tree.removeAll();
      createTreeNode(tree, source, null);
      tree.expandAll();

      DefaultListModel model = columnPane.model;

      model.removeAllElements();

      // A null selection leaves the list empty.
      for(int i = 0; columns != null && i < columns.getFieldCount(); i++) {
         // The list is filled with clones of the fields; update() writes the list back as a new
         // ColumnSelectionAttr.
         model.addElement(columns.getField(i).clone());
      }

      // The rebuilt tree and list have no selection, so the buttons are enabled again from
      // scratch.
      setEnabled();
   }

   /**
    * Set the selected columns to the element's binding.
    */
   protected boolean update(boolean bound) {
      // The list replaces the old selection completely; only its query column selection is carried
      // over, and with no old selection there is none to carry.
      ColumnSelectionAttr old = getBindingAttr().getColumnSelectionAttr();
      ColumnSelectionAttr cattr = createColumnSelectionAttr();

      // the columns of the query stay as they are
      if(old != null) {
         cattr.setQueryColumnSelection(old.getQueryColumnSelection());
      }

      return getBindingAttr().setColumnSelectionAttr(cattr);
   }

   /**
    * Create a column selection of the columns in the list.
    */
   protected ColumnSelectionAttr createColumnSelectionAttr() {
      ColumnSelectionAttr cattr = new ColumnSelectionAttr();
      DefaultListModel model = columnPane.model;

      for(int i = 0; i < model.getSize(); i++) {
         // Fields are added in list order, which is the order the columns are shown.
         cattr.addField((Field) model.getElementAt(i));
      }

      return cattr;
   }

   /**
    * A column selection is checked when it is changed, so nothing is left
    * to verify.
    */
   public boolean verify() {
      return true;
   }

   /**
    * Check if a field is a group column of the element's summary.
    */
   boolean isGroupField(Field fld) {
      SummaryAttr summary = getSummaryAttr();

      // A missing binding or summary means no group columns; a null from containsInGroup means the
      // field is not a group column.
      return summary != null && summary.containsInGroup(fld) != null;
   }

   /**
    * Check if a field is summarized by the element's summary.
    */
   boolean isSummaryField(Field fld) {
      SummaryAttr summary = getSummaryAttr();

      return summary != null && summary.containsInAggregate(fld) != null;
   }

   private SummaryAttr getSummaryAttr() {
      BindingAttr battr = getBindingAttr();

      // Returns null without a binding, so isGroupField and isSummaryField then answer false.
      return battr == null ? null : battr.getSummaryAttr();
   }

   /**
    * Add the fields of tree nodes as columns, after the selected column or
    * at the end of the list. A field already in the list is not added again.
    */
   void addColumns(FilterPane.Node[] nodes) {
      DefaultListModel model = columnPane.model;
      JList list = columnPane.list;
      // New columns go after the last selected row, or at the end with no selection: rows 1 to 3
      // selected gives pos 4; an empty selection in a list of 5 gives pos 5.
      int idx = list.getMaxSelectionIndex();
      int pos = (idx < 0) ? model.getSize() : idx + 1;
      int first = pos;

      for(int i = 0; i < nodes.length; i++) {
         for(Iterator fields = nodes[i].getFields(); fields.hasNext();) {
            Field fld = (Field) fields.next();

            // A name already in the list is skipped, and this includes fields inserted earlier in
            // this same call, so a field repeated across the nodes is added once.
            if(findColumn(fld.getName()) >= 0) {
               continue;
            }

            BaseField col = new BaseField(fld);

            // New columns always start visible.
            col.setVisible(true);
            model.insertElementAt(col, pos++);
         }
      }

      // The added rows are selected, so a further add goes after them: first 4 and pos 6 select
      // rows 4 and 5. If nothing was added, the selection is left as it was.
      if(pos > first) {
         list.setSelectionInterval(first, pos - 1);
      }

      setEnabled();
   }

   /**
    * Find a column in the list by name.
    * @return the index, -1 if there is no column of the name.
    */
   int findColumn(String name) {
      DefaultListModel model = columnPane.model;

      for(int i = 0; i < model.getSize(); i++) {
         // The match is exact and case sensitive, and the first match wins.
         if(((Field) model.getElementAt(i)).getName().equals(name)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Add the fields of the selected tree nodes.
    */
   private void addSelectedNodes() {
      Object[] sel = treePane.tree.getSelectedObjects();

      // getSelectedObjects gives null when nothing is selected.
      if(sel == null) {
         return;
      }

      Vector nodes = new Vector();

      for(int i = 0; i < sel.length; i++) {
         Object data = ((STree.Node) sel[i]).getUserData();

         // Only tree nodes whose user data is a FilterPane.Node add fields; other nodes are
         // skipped.
         if(data instanceof FilterPane.Node) {
            nodes.addElement(data);
         }
      }

      FilterPane.Node[] arr = new FilterPane.Node[nodes.size()];

      nodes.copyInto(arr);
      addColumns(arr);
   }

   /**
    * Remove the selected columns.
    */
   void removeSelectedColumns() {
      int[] idxs = columnPane.list.getSelectedIndices();

      // Removing from the highest index down keeps the remaining indices valid: with rows 1 and 3
      // selected, removing 1 first would move row 3 to 2.
      for(int i = idxs.length - 1; i >= 0; i--) {
         columnPane.model.removeElementAt(idxs[i]);
      }

      setEnabled();
   }

   /**
    * Enable the buttons that apply to the selections.
    */
   private void setEnabled() {
      addB.setEnabled(treePane.tree.getSelectedNode() != null);
      removeB.setEnabled(columnPane.list.getSelectedIndex() >= 0);
      columnPane.setEnabled();
   }

   /**
    * The tree of the source fields. Columns dragged from the list to the
    * tree are removed.
    */
   static class TreePane extends JPanel {
      TreePane(final ColumnSelectionPane pane) {
         this.pane = pane;
         tree = new ColumnSelectionPaneCaseInsensitiveTree(this);
         tree.setMultiSelect(true);

         setLayout(new BorderLayout(2, 2));
         add(new JLabel(Catalog.getString("Available Fields") + ":"),
             BorderLayout.NORTH);

         JScrollPane scroll = new JScrollPane(tree);

         scroll.setPreferredSize(new Dimension(200, 250));
         add(scroll, BorderLayout.CENTER);

         tree.addDropListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // the list sends its hash code when its items are dragged
               String cmd = evt.getActionCommand();

               // removeSelectedColumns removes the list's selected rows, so this relies on the
               // dragged rows being the list's selection.
               if(cmd.equals(Integer.toString(pane.columnPane.list.hashCode()))) {
                  pane.removeSelectedColumns();
               }
            }
         });
         tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
               pane.setEnabled();
            }
         });
         tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
               // Only a double click adds; the first click of the pair has already selected the
               // node.
               if(evt.getClickCount() == 2) {
                  pane.addSelectedNodes();
               }
            }
         });
      }

      private final ColumnSelectionPane pane;
      DropTree tree;
   }

   /**
    * The list of the selected columns with the buttons that change them.
    */
   static class ColumnPane extends JPanel {
      ColumnPane(ColumnSelectionPane pane) {
         this.selectionPane = pane;
         // The model field's initializer has already run at this point, so the list is given the
         // model it shares with this pane.
         list = new ColumnSelectionPaneColumnList(pane, model);
         list.setCellRenderer(new ColumnSelectionPaneFieldRenderer(this));
         list.setName("columnLT");

         setLayout(new BorderLayout(2, 2));
         add(new JLabel(Catalog.getString("Selected Columns") + ":"),
             BorderLayout.NORTH);

         JScrollPane scroll = new JScrollPane(list);

         scroll.setPreferredSize(new Dimension(200, 250));
         add(scroll, BorderLayout.CENTER);

         JPanel buttons = new JPanel();

         // Three rows of two: Up and Down, Visible and Sort, Formula and Edit.
         buttons.setLayout(new GridLayout(3, 2, 2, 2));
         buttons.add(upB);
         buttons.add(downB);
         buttons.add(visibleB);
         buttons.add(sortB);
         buttons.add(newFormulaB);
         buttons.add(editFormulaB);
         add(buttons, BorderLayout.SOUTH);

         visibleB.setName("visibleB");
         sortB.setName("sortB");
         newFormulaB.setName("newFormulaB");

         list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
               selectionPane.setEnabled();
            }
         });
         upB.addActionListener(new MoveListener(-1));
         downB.addActionListener(new MoveListener(1));
         visibleB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               Object[] sel = list.getSelectedValues();

               // Each selected column is flipped on its own, so a mixed selection swaps its
               // visible and hidden columns instead of setting them all alike.
               for(int i = 0; i < sel.length; i++) {
                  ((Field) sel[i]).setVisible(!((Field) sel[i]).isVisible());
               }

               // The fields change but the model does not, so it fires no event; the repaint shows
               // the new state.
               list.repaint();
            }
         });
         sortB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               Object[] sel = list.getSelectedValues();

               // none, ascending (1), descending (2), none ...
               for(int i = 0; i < sel.length; i++) {
                  ((Field) sel[i]).setOrder((((Field) sel[i]).getOrder() + 1) % 3);
               }

               list.repaint();
            }
         });
         newFormulaB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               // The new field is not in the list yet; it is added only when its name is accepted.
               FormulaOptionDialog dialog = new FormulaOptionDialog(
                  selectionPane, new FormulaField(""), true);

               dialog.pack();
               dialog.setLocationRelativeTo(selectionPane);
               dialog.setVisible(true);
            }
         });
         editFormulaB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               Object sel = list.getSelectedValue();

               // Only a formula column can be edited here; the Edit button is enabled only when
               // the first selected row is one.
               if(sel instanceof FormulaField) {
                  FormulaOptionDialog dialog = new FormulaOptionDialog(
                     selectionPane, (FormulaField) sel, false);

                  dialog.pack();
                  dialog.setLocationRelativeTo(selectionPane);
                  dialog.setVisible(true);
               }
            }
         });
      }

      /**
       * Enable the buttons that apply to the selected columns.
       */
      void setEnabled() {
         int idx = list.getSelectedIndex();

         // Up needs the first selected row below the top; Down needs the last selected row above
         // the bottom.
         upB.setEnabled(idx > 0);
         downB.setEnabled(idx >= 0 && list.getMaxSelectionIndex() < model.getSize() - 1);
         visibleB.setEnabled(idx >= 0);
         sortB.setEnabled(idx >= 0);
         editFormulaB.setEnabled(list.getSelectedValue() instanceof FormulaField);
      }

      /**
       * Moves the selected column up or down.
       */
      class MoveListener implements ActionListener {
         MoveListener(int delta) {
            this.delta = delta;
         }

         public void actionPerformed(ActionEvent evt) {
            // Only the first selected row is moved. A move past either end does nothing.
            int idx = list.getSelectedIndex();
            int to = idx + delta;

            if(idx < 0 || to < 0 || to >= model.getSize()) {
               return;
            }

            // After the removal the row is inserted at its target index: moving a down in [a, b,
            // c] gives [b, c] and then [b, a, c].
            Object obj = model.remove(idx);

            model.insertElementAt(obj, to);
            // Reselecting the moved row lets the same button be pressed again and updates the
            // buttons through the selection listener.
            list.setSelectedIndex(to);
         }

         private int delta;
      }

      final ColumnSelectionPane selectionPane;
      DefaultListModel model = new DefaultListModel();
      FieldList list;
      private JButton upB = new JButton(Catalog.getString("Up"));
      private JButton downB = new JButton(Catalog.getString("Down"));
      private JButton visibleB = new JButton(Catalog.getString("Visible"));
      private JButton sortB = new JButton(Catalog.getString("Sort"));
      private JButton newFormulaB = new JButton(Catalog.getString("Formula") + "...");
      private JButton editFormulaB = new JButton(Catalog.getString("Edit") + "...");
   }

   /**
    * The dialog of a calculated column: its name and whether its formula
    * is a script (calculated by the report) or SQL (calculated by the data
    * source). A new column is added to the list when its name is accepted,
    * and its formula editor is opened at once.
    */
   static class FormulaOptionDialog extends JDialog {
      FormulaOptionDialog(ColumnSelectionPane pane, FormulaField fld,
                          boolean firstTime) {
         // A static helper, as no instance method can be called before super() returns.
         super(getWindow(pane));
         // Modal, so the caller's setVisible(true) returns only after the dialog is closed.
         setModal(true);
         setTitle(Catalog.getString("Formula Field"));
         this.pane = pane;
         this.fld = fld;
         this.firstTime = firstTime;

         nameTF.setText(fld.getName());
         nameTF.setName("nameTF");
         sqlRB.setSelected(fld.isSQL());
         scriptRB.setSelected(!fld.isSQL());

         ButtonGroup group = new ButtonGroup();

         group.add(scriptRB);
         group.add(sqlRB);

         JPanel namePane = new JPanel();

         namePane.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
         namePane.add(new JLabel(Catalog.getString("Name") + ":"));
         namePane.add(nameTF);

         JPanel typePane = new JPanel();

         typePane.setLayout(new GridLayout(2, 2, 5, 5));
         typePane.add(scriptRB);
         typePane.add(scriptB);
         typePane.add(sqlRB);
         typePane.add(sqlB);

         JPanel buttons = new JPanel();

         buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));
         buttons.add(okB);
         buttons.add(cancelB);

         getContentPane().setLayout(new BorderLayout(5, 5));
         getContentPane().add(namePane, BorderLayout.NORTH);
         getContentPane().add(typePane, BorderLayout.CENTER);
         getContentPane().add(buttons, BorderLayout.SOUTH);

         scriptRB.addChangeListener(new ColumnSelectionPaneFormulaTypeListener(this));
         sqlRB.addChangeListener(new ColumnSelectionPaneFormulaTypeListener(this));
         sqlB.addActionListener(new ColumnSelectionPaneShowSQLListener(this));
         scriptB.addActionListener(new ColumnSelectionPaneShowScriptListener(this));
         okB.addActionListener(new ColumnSelectionPaneFormulaOKListener(this));
         cancelB.addActionListener(new ColumnSelectionPaneFormulaCancelListener(this));

         setEnabled();
      }

      private static Window getWindow(ColumnSelectionPane pane) {
         return Common2D.findWindow(pane);
      }

      /**
       * Enable the formula button of the chosen formula type.
       */
      void setEnabled() {
         scriptB.setEnabled(scriptRB.isSelected());
         sqlB.setEnabled(sqlRB.isSelected());
      }

      /**
       * Check the name: it must not be empty or the name of another column.
       * A message tells the user what is wrong.
       */
      boolean validateName() {
         // Surrounding spaces are ignored, and a name of only spaces counts as empty.
         String name = nameTF.getText().trim();

         if(name.length() == 0) {
            JOptionPane.showMessageDialog(this,
               Catalog.getString("The field name can not be empty!"));
            return false;
         }

         int idx = pane.findColumn(name);

         // The field being edited may keep its own name; this is an identity check, so for a new
         // field not yet in the list any match is a duplicate.
         if(idx >= 0 && pane.columnPane.model.getElementAt(idx) != fld) {
            JOptionPane.showMessageDialog(this,
               Catalog.getString("Duplicate field name") + ": " + name);
            return false;
         }

         return true;
      }

      /**
       * Set the name and type to the column. A new column is added to the
       * list (after the selected column).
       */
      void update() {
         // A new field is built from the old one's expression, data source, visibility, order and
         // data type, with its name and type taken from this dialog.
         FormulaField nfld = new FormulaField(nameTF.getText().trim(),
                                              fld.getExpression());

         nfld.setType(sqlRB.isSelected() ? "SQL" : "Script");
         nfld.setDatasource(fld.getDatasource());
         nfld.setVisible(fld.isVisible());
         nfld.setOrder(fld.getOrder());
         nfld.setDataType(fld.getDataType());

         DefaultListModel model = pane.columnPane.model;
         int idx = model.indexOf(fld);

         // An existing column is replaced in place; a new one goes after the first selected row,
         // or at the end with no selection.
         if(idx >= 0) {
            model.setElementAt(nfld, idx);
         }
         else {
            int sel = pane.columnPane.list.getSelectedIndex();

            idx = (sel < 0) ? model.getSize() : sel + 1;
            model.insertElementAt(nfld, idx);
         }

         pane.columnPane.list.setSelectedIndex(idx);
         // The dialog now refers to the field in the list, so a second update replaces it instead
         // of adding another, and validateName accepts its own name.
         fld = nfld;
      }

      /**
       * Edit the formula as SQL, with the query columns to choose from.
       */
      void showSQLDialog() {
         // The SQL editor inserts a column as its bare name, e.g. price.
         showFormulaDialog(Catalog.getString("SQL Formula"), "", "");
      }

      /**
       * Edit the formula as a script, with the columns of the row to choose
       * from, e.g. field['price'] * field['quantity'].
       */
      void showScriptDialog() {
         // The script editor inserts a column as field['price'].
         showFormulaDialog(Catalog.getString("Script Formula"), "field['", "']");
      }

      /**
       * Show the formula editor. OK sets the formula; for a new column
       * whose name is accepted it also sets the column and closes this
       * dialog.
       */
      private void showFormulaDialog(String title, final String prefix,
                                     final String suffix) {
         final JTextArea exprTA = new JTextArea(6, 30);
         DefaultListModel cols = new DefaultListModel();

         for(int i = 0; i < pane.columnPane.model.getSize(); i++) {
            Field col = (Field) pane.columnPane.model.getElementAt(i);

            // Every column except the one edited is offered.
            if(col != fld) {
               cols.addElement(col.getName());
            }
         }

         final JList colLT = new JList(cols);

         colLT.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
               Object col = colLT.getSelectedValue();

               if(evt.getClickCount() == 2 && col != null) {
                  // A double-clicked column is inserted at the caret with the prefix and suffix,
                  // e.g. field['price'] in a script.
                  exprTA.insert(prefix + col + suffix, exprTA.getCaretPosition());
               }
            }
         });

         // A null expression is shown as empty text.
         exprTA.setText(fld.getExpression() == null ? "" : fld.getExpression());

         JPanel panel = new JPanel();

         panel.setLayout(new BorderLayout(5, 5));
         panel.add(new JLabel(fld.getName() + " ="), BorderLayout.NORTH);
         panel.add(new JScrollPane(exprTA), BorderLayout.CENTER);

         JScrollPane colscroll = new JScrollPane(colLT);

         colscroll.setPreferredSize(new Dimension(120, 100));
         panel.add(colscroll, BorderLayout.EAST);

         int ret = JOptionPane.showConfirmDialog(this, panel, title,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

         if(ret == JOptionPane.OK_OPTION) {
            // The trimmed formula is set on the field right away; for a column already in the
            // list, a later Cancel of this dialog does not undo it.
            fld.setExpression(exprTA.getText().trim());
            pane.columnPane.list.repaint();

            // A new column is added and this dialog closed only if its name is valid; otherwise
            // the message is shown and the dialog stays open.
            if(firstTime && validateName()) {
               update();
               close();
            }
         }
      }

      /**
       * Close the dialog.
       */
      void close() {
         dispose();
      }

      private ColumnSelectionPane pane;
      FormulaField fld;
      boolean firstTime;
      private JTextField nameTF = new JTextField(20);
      private JRadioButton scriptRB = new JRadioButton(Catalog.getString("Script"));
      private JRadioButton sqlRB = new JRadioButton(Catalog.getString("SQL"));
      private JButton scriptB = new JButton(Catalog.getString("Script Formula") + "...");
      private JButton sqlB = new JButton(Catalog.getString("SQL Formula") + "...");
      private JButton okB = new JButton(Catalog.getString("OK"));
      private JButton cancelB = new JButton(Catalog.getString("Cancel"));
   }

   private static Icon getIcon(String name) {
      // The path is taken from the root of the class path. A missing image makes getResource
      // return null, which ImageIcon's URL constructor does not accept, and as these calls run in
      // static initializers the class then fails to load.
      return new ImageIcon(ColumnSelectionPane.class.getResource(
         "/fendato/report/design/images/" + name));
   }

   /**
    * The background of group columns and of summarized columns.
    */
   static Color[] colors = {new Color(0xFFF0C0), new Color(0xD8F0D8)};
   /**
    * Each kind of column has three icons, for no order, ascending (1) and descending (2); the
    * renderer picks one of them.
    */
   static Icon columnIcon = getIcon("column.gif");
   static Icon colAscIcon = getIcon("column_asc.gif");
   static Icon colDescIcon = getIcon("column_desc.gif");
   static Icon scriptIcon = getIcon("script.gif");
   static Icon scriptAscIcon = getIcon("script_asc.gif");
   static Icon scriptDescIcon = getIcon("script_desc.gif");

   private TreePane treePane;
   ColumnPane columnPane;
   private JButton addB = new JButton(">");
   private JButton removeB = new JButton("<");
}
