package fendato.report.design.binding;

import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Catalog;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * CrosstabPane defines a crosstab: the columns whose values become the
 * row headers and the column headers, and the columns summarized in the
 * cells with their formulas. The columns come from the tree of the source
 * fields, by the arrow buttons or by dragging, and are removed by the
 * arrow buttons or by dragging them back to the tree.
 */
public class CrosstabPane extends FilterPane {
   /**
    * Create a crosstab pane.
    */
   protected CrosstabPane() {
      this(Catalog.getString("Row Headers"),
           Catalog.getString("Column Headers"),
           Catalog.getString("Summary"));
   }

   /**
    * Create a pane with its own labels of the three lists.
    * @param rowLabel the label of the row headers.
    * @param colLabel the label of the column headers.
    * @param sumLabel the label of the summarized columns.
    */
   protected CrosstabPane(String rowLabel, String colLabel, String sumLabel) {
      tree = new DropTree();
      tree.setMultiSelect(true);
      rowLT = new HeaderList(rowModel);
      colLT = new HeaderList(colModel);
      // Nodes dropped on the summary list become summarized columns; the two header lists add them
      // as headers instead.
      sumLT = new FieldList(sumModel) {
         public void addNodes(List nodes) {
            addSummaries(toNodes(nodes));
         }
      };
      rowLT.setName("rowLT");
      colLT.setName("colLT");
      sumLT.setName("sumLT");

      sumLT.setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean sel, boolean focus)
         {
            super.getListCellRendererComponent(list, value, index, sel,
                                               focus);
            // The summary model holds only AggregateField objects; a row reads e.g. "Sum(price)".
            AggregateField fld = (AggregateField) value;

            setText(fld.getFormula() + "(" + fld.getName() + ")");
            return this;
         }
      });

      JPanel left = new JPanel();

      left.setLayout(new BorderLayout(2, 2));
      left.add(new JLabel(Catalog.getString("Available Fields") + ":"),
               BorderLayout.NORTH);

      JScrollPane scroll = new JScrollPane(tree);

      scroll.setPreferredSize(new Dimension(180, 250));
      left.add(scroll, BorderLayout.CENTER);

      JPanel formulaPane = new JPanel();

      formulaPane.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
      formulaPane.add(new JLabel(Catalog.getString("Formula") + ":"));
      formulaPane.add(formulaCB);

      JPanel right = new JPanel();

      // The three lists are stacked in cells of equal height.
      right.setLayout(new GridLayout(3, 1, 2, 2));
      right.add(createListPane(rowLabel, rowLT, addRowB, removeRowB, null));
      right.add(createListPane(colLabel, colLT, addColB, removeColB, null));
      right.add(createListPane(sumLabel, sumLT, addSumB, removeSumB,
                               formulaPane));

      setLayout(new GridLayout(1, 2, 5, 5));
      add(left);
      add(right);

      addRowB.setName("addRowB");
      addColB.setName("addColB");
      addSumB.setName("addSumB");

      addRowB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addHeaders(rowLT, getSelectedNodes());
         }
      });
      addColB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addHeaders(colLT, getSelectedNodes());
         }
      });
      addSumB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addSummaries(getSelectedNodes());
         }
      });
      removeRowB.addActionListener(new RemoveListener(rowLT));
      removeColB.addActionListener(new RemoveListener(colLT));
      removeSumB.addActionListener(new RemoveListener(sumLT));

      tree.addDropListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // a list sends its hash code when its items are dragged
            String cmd = evt.getActionCommand();
            // Each list's hash code is compared, so only the selected rows of the list that was
            // dragged from are removed.
            FieldList[] lists = {rowLT, colLT, sumLT};

            for(int i = 0; i < lists.length; i++) {
               if(cmd.equals(Integer.toString(lists[i].hashCode()))) {
                  removeSelected(lists[i]);
               }
            }
         }
      });
      tree.addTreeSelectionListener(
         new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
               setEnabled();
            }
         });

      ListSelectionListener selListener = new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            // While loading is set, the combo's item listener writes nothing, so showing the
            // selected summary's formula does not copy it onto all the selected summaries.
            loading = true;

            AggregateField sum = (AggregateField) sumLT.getSelectedValue();

            if(sum != null) {
               // A formula that is not among FORMULAS leaves the combo unchanged, since a
               // non-editable JComboBox ignores items it does not hold.
               formulaCB.setSelectedItem(sum.getFormula());
            }

            loading = false;
            setEnabled();
         }
      };

      rowLT.addListSelectionListener(selListener);
      colLT.addListSelectionListener(selListener);
      sumLT.addListSelectionListener(selListener);

      formulaCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            Object[] sel = sumLT.getSelectedValues();

            // A chosen formula is applied to every selected summary.
            for(int i = 0; !loading && i < sel.length; i++) {
               ((AggregateField) sel[i]).setFormula(
                  (String) formulaCB.getSelectedItem());
            }

            sumLT.repaint();
         }
      });

      setEnabled();
   }

   private JPanel createListPane(String label, JList list, JButton addB,
                                 JButton removeB, JPanel options) {
      JPanel pane = new JPanel();

      pane.setLayout(new BorderLayout(2, 2));
      pane.setBorder(BorderFactory.createTitledBorder(label));

      JPanel buttons = new JPanel();

      buttons.setLayout(new GridLayout(2, 1, 2, 2));
      buttons.add(addB);
      buttons.add(removeB);

      JPanel west = new JPanel();

      west.setLayout(new BorderLayout());
      west.add(buttons, BorderLayout.NORTH);
      pane.add(west, BorderLayout.WEST);

      JScrollPane scroll = new JScrollPane(list);

      scroll.setPreferredSize(new Dimension(160, 50));
      pane.add(scroll, BorderLayout.CENTER);

      // Only the summary list has options, shown below it; the header lists pass null.
      if(options != null) {
         pane.add(options, BorderLayout.SOUTH);
      }

      return pane;
   }

   /**
    * Get the pane name, shown as the tab title.
    */
   public String getName() {
      return Catalog.getString("Crosstab");
   }

   /**
    * Show the crosstab of the element's binding.
    */
   public void populate() {
      BindingAttr battr = getBindingAttr();

      populate(battr.getSourceAttr(), battr.getColumnSelectionAttr(),
               battr.getSummaryAttr());
   }

   /**
    * Show the fields of a source and a crosstab.
    * @param source the source whose fields are listed in the tree.
    * @param columns the selected columns, listed first in the tree.
    * @param summary the crosstab; a summary other than a CrosstabAttr shows
    * its summarized columns only.
    */
   protected void populate(SourceAttr source, ColumnSelectionAttr columns,
                           SummaryAttr summary) {
      tree.removeAll();
      // Unlike the column pane, the selected columns are also passed to the tree.
      createTreeNode(tree, source, columns);
      tree.expandAll();

      rowModel.removeAllElements();
      colModel.removeAllElements();
      sumModel.removeAllElements();
      // Orders and the kept crosstab are reset, so nothing from an earlier element carries over.
      orders.clear();
      crosstab = summary instanceof CrosstabAttr ? (CrosstabAttr) summary : null;

      // Headers come only from a CrosstabAttr; any other summary shows just its aggregates.
      if(summary instanceof CrosstabAttr) {
         CrosstabAttr cattr = (CrosstabAttr) summary;

         for(int i = 0; i < cattr.getRowHeaderCount(); i++) {
            addHeader(rowModel, cattr.getRowHeader(i), cattr);
         }

         for(int i = 0; i < cattr.getColHeaderCount(); i++) {
            addHeader(colModel, cattr.getColHeader(i), cattr);
         }
      }

      for(int i = 0; summary != null && i < summary.getAggregateCount(); i++) {
         // Clones are listed, and formula changes made in the pane apply to them.
         sumModel.addElement(summary.getAggregate(i).clone());
      }

      setEnabled();
   }

   private void addHeader(DefaultListModel model, Field header,
                          CrosstabAttr cattr) {
      Field fld = (Field) header.clone();

      model.addElement(fld);
      // an order of its own (named groups, intervals) is kept
      OrderInfo order = cattr.getHeaderOrder(header);

      if(order.isSpecific() || order.getInterval() != 0 || order.getOption() != 0) {
         // Orders are keyed by the header's name, so two headers of the same name share one entry.
         orders.put(fld.getName(), order.clone());
      }
   }

   /**
    * Set the crosstab to the element's binding.
    */
   protected boolean update(boolean bound) {
      // The summary is always replaced, also by an empty crosstab when all three lists are empty.
      getBindingAttr().setSummaryAttr(createCrosstabAttr());
      return true;
   }

   /**
    * A crosstab needs a row or a column header and a summarized column.
    * A message tells the user what is missing.
    */
   public boolean verify() {
      // All three lists empty is accepted: no crosstab is defined.
      if(rowModel.getSize() + colModel.getSize() + sumModel.getSize() == 0) {
         return true;
      }

      if(rowModel.getSize() + colModel.getSize() == 0) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("Please select a row or column header!"));
         return false;
      }

      if(sumModel.getSize() == 0) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("Please select a summary column!"));
         return false;
      }

      return true;
   }

   /**
    * Create the crosstab shown by the pane. The totals and the top N of
    * the crosstab it was populated with are kept.
    */
   protected CrosstabAttr createCrosstabAttr() {
      // Cloning the populated crosstab keeps its totals and top N; its headers and aggregates are
      // then rebuilt from the lists.
      CrosstabAttr cattr = crosstab == null ? new CrosstabAttr() :
         (CrosstabAttr) crosstab.clone();

      cattr.removeAllRowHeaders();
      cattr.removeAllColHeaders();
      cattr.removeAllAggregates();

      for(int i = 0; i < rowModel.getSize(); i++) {
         Field fld = (Field) rowModel.getElementAt(i);

         cattr.addRowHeader(fld);
         // Headers added in this pane, or with a default order, have no entry in orders, so null
         // is passed for them.
         cattr.setHeaderOrder(fld, (OrderInfo) orders.get(fld.getName()));
      }

      for(int i = 0; i < colModel.getSize(); i++) {
         Field fld = (Field) colModel.getElementAt(i);

         cattr.addColHeader(fld);
         cattr.setHeaderOrder(fld, (OrderInfo) orders.get(fld.getName()));
      }

      for(int i = 0; i < sumModel.getSize(); i++) {
         cattr.addAggregate((AggregateField) sumModel.getElementAt(i));
      }

      return cattr;
   }

   /**
    * Add the fields of the nodes as headers of a list. A field that is a
    * header already is not added again.
    */
   private void addHeaders(JList list, FilterPane.Node[] nodes) {
      DefaultListModel model = (DefaultListModel) list.getModel();

      for(int i = 0; i < nodes.length; i++) {
         for(Iterator fields = nodes[i].getFields(); fields.hasNext();) {
            Field fld = (Field) fields.next();

            // Both header lists are checked, not just the target list.
            if(rowModel.contains(fld) || colModel.contains(fld)) {
               continue;
            }

            model.addElement(new BaseField(fld));
         }
      }

      setEnabled();
   }

   /**
    * Add the fields of the nodes as summarized columns, summed if they are
    * numbers and counted otherwise.
    */
   private void addSummaries(FilterPane.Node[] nodes) {
      for(int i = 0; i < nodes.length; i++) {
         for(Iterator fields = nodes[i].getFields(); fields.hasNext();) {
            Field fld = (Field) fields.next();
            AggregateField agg = new AggregateField(fld);

            // The commas match whole type names only: "int" becomes ",int," and is not found,
            // although "integer" contains it. A null type becomes ",null," and is counted.
            agg.setFormula(NUMBER_TYPES.indexOf("," + fld.getDataType() + ",") >= 0 ?
                           "Sum" : "Count");
            // Summaries are never checked for duplicates, so one field can be added twice, e.g.
            // once as Sum and once as Average.
            sumModel.addElement(agg);
         }
      }

      setEnabled();
   }

   private void removeSelected(JList list) {
      DefaultListModel model = (DefaultListModel) list.getModel();
      int[] idxs = list.getSelectedIndices();

      // Removing from the highest index down keeps the remaining indices valid.
      for(int i = idxs.length - 1; i >= 0; i--) {
         model.removeElementAt(idxs[i]);
      }

      setEnabled();
   }

   private FilterPane.Node[] getSelectedNodes() {
      Object[] sel = tree.getSelectedObjects();
      Vector nodes = new Vector();

      // A null selection gives an empty array.
      for(int i = 0; sel != null && i < sel.length; i++) {
         Object data = ((STree.Node) sel[i]).getUserData();

         if(data instanceof FilterPane.Node) {
            nodes.addElement(data);
         }
      }

      return toNodes(nodes);
   }

   private static FilterPane.Node[] toNodes(List nodes) {
      return (FilterPane.Node[]) nodes.toArray(new FilterPane.Node[nodes.size()]);
   }

   /**
    * Enable the controls that apply to the selections.
    */
   private void setEnabled() {
      boolean node = tree.getSelectedNode() != null;

      // The add buttons need a tree selection; the remove buttons and the formula combo need a
      // selection in their own list.
      addRowB.setEnabled(node);
      addColB.setEnabled(node);
      addSumB.setEnabled(node);
      removeRowB.setEnabled(rowLT.getSelectedIndex() >= 0);
      removeColB.setEnabled(colLT.getSelectedIndex() >= 0);
      removeSumB.setEnabled(sumLT.getSelectedIndex() >= 0);
      formulaCB.setEnabled(sumLT.getSelectedIndex() >= 0);
   }

   /**
    * A list of headers; tree nodes dropped on it are added as headers.
    */
   private class HeaderList extends FieldList {
      HeaderList(DefaultListModel model) {
         super(model);
      }

      public void addNodes(List nodes) {
         addHeaders(this, toNodes(nodes));
      }
   }

   /**
    * Removes the selected items of a list.
    */
   private class RemoveListener implements ActionListener {
      RemoveListener(JList list) {
         this.list = list;
      }

      public void actionPerformed(ActionEvent evt) {
         removeSelected(list);
      }

      private JList list;
   }

   // the data types summed by default
   private static final String NUMBER_TYPES =
      ",integer,long,short,byte,float,double,decimal,";
   /**
    * These names are set on the summaries as they stand and are shown in this order in the combo.
    */
   private static final String[] FORMULAS = {
      "Sum", "Average", "Count", "DistinctCount", "Max", "Min", "Median",
      "Mode", "StandardDeviation", "Variance", "PopulationStandardDeviation",
      "PopulationVariance"};

   private DropTree tree;
   private DefaultListModel rowModel = new DefaultListModel();
   private DefaultListModel colModel = new DefaultListModel();
   private DefaultListModel sumModel = new DefaultListModel();
   private FieldList rowLT;
   private FieldList colLT;
   private FieldList sumLT;
   private Hashtable orders = new Hashtable(); // header name -> OrderInfo
   private CrosstabAttr crosstab; // the crosstab shown, null if none
   /**
    * Set only while the selection listener shows the selected summary's formula.
    */
   private boolean loading = false;
   private JComboBox formulaCB = new JComboBox(FORMULAS);
   private JButton addRowB = new JButton(">");
   private JButton removeRowB = new JButton("<");
   private JButton addColB = new JButton(">");
   private JButton removeColB = new JButton("<");
   private JButton addSumB = new JButton(">");
   private JButton removeSumB = new JButton("<");
}
