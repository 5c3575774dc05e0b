package fendato.report.design.binding;

import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.TopNInfo;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * GroupPane defines the grouping and the summaries of a section or a
 * table: the columns the rows are grouped by, one group level each or
 * several columns in one level, each level with its sort order (or named
 * groups) and an optional top N, and the columns summarized at each group
 * with their formulas. The columns come from the tree of the source
 * fields, by the arrow buttons or by dragging; they are removed by the
 * arrow buttons or by dragging them back to the tree.
 */
public class GroupPane extends FilterPane {
   /**
    * Create a pane for groups and summaries.
    */
   protected GroupPane() {
      this(true);
   }

   /**
    * Create a pane.
    * @param grouping false for a pane of the summaries only.
    */
   protected GroupPane(boolean grouping) {
      treePane = new TreePane(this);
      groupLT = new GroupPaneGroupList(this, groupModel);
      sumLT = new GroupPaneSummaryList(this, sumModel);
      groupLT.setCellRenderer(new GroupPaneColorRenderer(this));
      groupLT.setName("groupLT");
      sumLT.setName("sumLT");
      sumLT.setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean sel, boolean focus)
         {
            super.getListCellRendererComponent(list, value, index, sel,
                                               focus);
            AggregateField fld = (AggregateField) value;

            setText(fld.getFormula() + "(" + fld.getName() + ")");
            return this;
         }
      });
      topnPane = new TopNPane(sumModel);

      JPanel right = new JPanel();

      right.setLayout(new GridLayout(grouping ? 2 : 1, 1, 2, 5));

      if(grouping) {
         right.add(createGroupPane());
      }

      right.add(createSummaryPane());

      setLayout(new GridLayout(1, 2, 5, 5));
      add(treePane);
      add(right);

      groupLT.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            if(!evt.getValueIsAdjusting()) {
               selectGroup(getSelectedGroup());
            }
         }
      });
      sumLT.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            AggregateField fld = (AggregateField) sumLT.getSelectedValue();

            if(fld != null) {
               loading = true;
               formulaCB.setSelectedItem(fld.getFormula());
               loading = false;
            }

            setEnabled();
         }
      });
      formulaCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            if(loading) {
               return;
            }

            Object[] sel = sumLT.getSelectedValues();

            for(int i = 0; i < sel.length; i++) {
               ((AggregateField) sel[i]).setFormula(
                  (String) formulaCB.getSelectedItem());
            }

            sumLT.repaint();
         }
      });
      orderCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            int idx = getSelectedGroup();

            if(!loading && idx >= 0 && orderCB.getSelectedIndex() >= 0) {
               OrderInfo info = (OrderInfo) orders.elementAt(idx);

               info.setOrder(ORDERS[orderCB.getSelectedIndex()]);
            }
         }
      });

      setEnabled();
   }

   private JPanel createGroupPane() {
      JPanel pane = new JPanel();

      pane.setLayout(new BorderLayout(2, 2));
      pane.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Group By")));

      JPanel buttons = new JPanel();

      buttons.setLayout(new GridLayout(6, 1, 2, 2));
      buttons.add(addGroupB);
      buttons.add(removeGroupB);
      buttons.add(upB);
      buttons.add(downB);
      buttons.add(mergeB);
      buttons.add(splitB);

      JPanel west = new JPanel();

      west.setLayout(new BorderLayout());
      west.add(buttons, BorderLayout.NORTH);
      pane.add(west, BorderLayout.WEST);

      JScrollPane scroll = new JScrollPane(groupLT);

      scroll.setPreferredSize(new Dimension(160, 90));
      pane.add(scroll, BorderLayout.CENTER);

      JPanel options = new JPanel();

      options.setLayout(new BorderLayout());

      JPanel order = new JPanel();

      order.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
      order.add(new JLabel(Catalog.getString("Sort") + ":"));
      order.add(orderCB);
      order.add(namedB);
      options.add(order, BorderLayout.NORTH);
      options.add(topnPane, BorderLayout.CENTER);
      pane.add(options, BorderLayout.SOUTH);

      addGroupB.setName("addGroupB");
      addGroupB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addGroups(treePane.getSelectedNodes());
         }
      });
      removeGroupB.addActionListener(rmGroupListener);
      upB.addActionListener(new MoveListener(-1));
      downB.addActionListener(new MoveListener(1));
      mergeB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            mergeGroups();
         }
      });
      splitB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            splitGroup();
         }
      });
      namedB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            editNamedGroups();
         }
      });

      return pane;
   }

   private JPanel createSummaryPane() {
      JPanel pane = new JPanel();

      pane.setLayout(new BorderLayout(2, 2));
      pane.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Summarize")));

      JPanel buttons = new JPanel();

      buttons.setLayout(new GridLayout(2, 1, 2, 2));
      buttons.add(addSumB);
      buttons.add(removeSumB);

      JPanel west = new JPanel();

      west.setLayout(new BorderLayout());
      west.add(buttons, BorderLayout.NORTH);
      pane.add(west, BorderLayout.WEST);

      JScrollPane scroll = new JScrollPane(sumLT);

      scroll.setPreferredSize(new Dimension(160, 90));
      pane.add(scroll, BorderLayout.CENTER);

      JPanel formula = new JPanel();

      formula.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
      formula.add(new JLabel(Catalog.getString("Formula") + ":"));
      formula.add(formulaCB);
      pane.add(formula, BorderLayout.SOUTH);

      addSumB.setName("addSumB");
      formulaCB.setName("formulaCB");
      addSumB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addSummaries(treePane.getSelectedNodes());
         }
      });
      removeSumB.addActionListener(rmSumListener);

      return pane;
   }

   /**
    * Get the pane name, shown as the tab title.
    */
   public String getName() {
      return Catalog.getString("Group");
   }

   /**
    * Show the groups and summaries of the element's binding.
    */
   public void populate() {
      BindingAttr battr = getBindingAttr();

      populate(battr.getSourceAttr(), battr.getColumnSelectionAttr(),
               battr.getSummaryAttr());
   }

   /**
    * Show the fields of a source and a grouping.
    * @param source the source whose fields are listed in the tree.
    * @param columns the selected columns, listed first in the tree.
    * @param summary the grouping; a summary other than a GroupAttr shows
    * its summarized columns only.
    */
   protected void populate(SourceAttr source, ColumnSelectionAttr columns,
                           SummaryAttr summary) {
      STree tree = treePane.tree;

      tree.removeAll();
      createTreeNode(tree, source, columns);
      tree.expandAll();

      // no group is selected, as the last binding shown may have left one
      groupLT.clearSelection();
      groups.removeAllElements();
      orders.removeAllElements();
      topns.removeAllElements();
      sumModel.removeAllElements();

      if(summary instanceof GroupAttr) {
         GroupAttr gattr = (GroupAttr) summary;

         for(int i = 0; i < gattr.getGroupCount(); i++) {
            Field group = gattr.getGroup(i);
            CompositeField cfld = new CompositeField();

            for(int j = 0; j < group.getFieldCount(); j++) {
               cfld.addField((Field) group.getField(j).clone());
            }

            TopNInfo topn = gattr.getTopN(group);

            groups.addElement(cfld);
            orders.addElement(gattr.getGroupOrder(group).clone());
            topns.addElement(topn == null ? new TopNInfo() : topn.clone());
         }
      }

      for(int i = 0; summary != null && i < summary.getAggregateCount(); i++) {
         sumModel.addElement(summary.getAggregate(i).clone());
      }

      refreshGroups();
      lastGroup = -1;
      selectGroup(-1);
   }

   /**
    * Set the grouping to the element's binding.
    */
   protected boolean update(boolean bound) {
      if(!saveTopN()) {
         return false;
      }

      BindingAttr battr = getBindingAttr();
      GroupAttr gattr = createGroupAttr();

      if(battr.getSummaryAttr() instanceof GroupAttr) {
         gattr.setSorted(((GroupAttr) battr.getSummaryAttr()).isSorted());
      }

      battr.setSummaryAttr(gattr);
      return true;
   }

   /**
    * Check the top N of the selected group.
    */
   public boolean verify() {
      return getSelectedGroup() < 0 || topnPane.verify();
   }

   /**
    * Create the grouping shown by the pane.
    */
   protected GroupAttr createGroupAttr() {
      GroupAttr gattr = new GroupAttr();

      saveTopN();

      for(int i = 0; i < groups.size(); i++) {
         CompositeField group = (CompositeField) groups.elementAt(i);
         TopNInfo topn = (TopNInfo) topns.elementAt(i);

         gattr.addGroup(group);
         gattr.setGroupOrder(group, (OrderInfo) orders.elementAt(i));

         if(!topn.isBlank()) {
            gattr.setTopN(group, topn);
         }
      }

      for(int i = 0; i < sumModel.getSize(); i++) {
         gattr.addAggregate((AggregateField) sumModel.getElementAt(i));
      }

      return gattr;
   }

   /**
    * Add each field of the nodes as a new group level. A field already
    * grouped is not added again.
    */
   void addGroups(FilterPane.Node[] nodes) {
      for(int i = 0; nodes != null && i < nodes.length; i++) {
         for(Iterator fields = nodes[i].getFields(); fields.hasNext();) {
            Field fld = (Field) fields.next();

            if(findGroup(fld) >= 0) {
               continue;
            }

            CompositeField group = new CompositeField();

            group.addField((Field) fld.clone());
            groups.addElement(group);
            orders.addElement(new OrderInfo(1));
            topns.addElement(new TopNInfo());
         }
      }

      refreshGroups();
   }

   /**
    * Add each field of the nodes as a summarized column, summed if it is
    * a number and counted otherwise.
    */
   void addSummaries(FilterPane.Node[] nodes) {
      for(int i = 0; nodes != null && i < nodes.length; i++) {
         for(Iterator fields = nodes[i].getFields(); fields.hasNext();) {
            Field fld = (Field) fields.next();
            AggregateField agg = new AggregateField(fld);
            String type = fld.getDataType();

            agg.setFormula(NUMBER_TYPES.indexOf("," + type + ",") >= 0 ?
                           "Sum" : "Count");
            sumModel.addElement(agg);
            sumLT.setSelectedIndex(sumModel.getSize() - 1);
         }
      }

      setEnabled();
   }

   /**
    * Group levels added from the drop of tree nodes on the group list.
    */
   static void dropGroups(GroupPane pane, FilterPane.Node[] nodes) {
      pane.addGroups(nodes);
   }

   /**
    * Summaries added from the drop of tree nodes on the summary list.
    */
   static void dropSummaries(GroupPane pane, FilterPane.Node[] nodes) {
      pane.addSummaries(nodes);
   }

   /**
    * Find the group level holding a field.
    * @return the level, -1 if the field is not grouped.
    */
   private int findGroup(Field fld) {
      for(int i = 0; i < groups.size(); i++) {
         if(((Field) groups.elementAt(i)).contains(fld) != null) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Get the group level of the selected field, -1 if none is selected.
    */
   private int getSelectedGroup() {
      Field fld = (Field) groupLT.getSelectedValue();

      return fld == null ? -1 : findGroup(fld);
   }

   /**
    * Show the group levels in the group list, a field per line.
    */
   private void refreshGroups() {
      Object sel = groupLT.getSelectedValue();

      groupModel.removeAllElements();

      for(int i = 0; i < groups.size(); i++) {
         Field group = (Field) groups.elementAt(i);

         for(int j = 0; j < group.getFieldCount(); j++) {
            groupModel.addElement(group.getField(j));
         }
      }

      if(sel != null && groupModel.indexOf(sel) >= 0) {
         groupLT.setSelectedValue(sel, true);
      }

      setEnabled();
   }

   /**
    * Show the sort order and top N of a group level.
    */
   private void selectGroup(int idx) {
      if(idx != lastGroup) {
         saveTopN();
      }

      lastGroup = idx;

      if(idx >= 0) {
         int order = ((OrderInfo) orders.elementAt(idx)).getOrder();

         loading = true;

         for(int i = 0; i < ORDERS.length; i++) {
            if(ORDERS[i] == order) {
               orderCB.setSelectedIndex(i);
            }
         }

         loading = false;

         topnPane.populate((TopNInfo) ((TopNInfo) topns.elementAt(idx)).clone());
      }
      else {
         topnPane.populate(null);
      }

      setEnabled();
   }

   /**
    * Keep the top N shown for the group level it belongs to.
    * @return false if the top N is not complete.
    */
   private boolean saveTopN() {
      if(lastGroup < 0 || lastGroup >= topns.size()) {
         return true;
      }

      if(!topnPane.isIntegrated()) {
         return false;
      }

      topns.setElementAt(topnPane.getTopNInfo(), lastGroup);
      return true;
   }

   /**
    * Join the group levels of the selected fields into one level.
    */
   private void mergeGroups() {
      Object[] sel = groupLT.getSelectedValues();
      int first = -1;
      CompositeField merged = new CompositeField();

      for(int i = 0; i < sel.length; i++) {
         int idx = findGroup((Field) sel[i]);

         if(first < 0 || idx < first) {
            first = idx;
         }
      }

      if(first < 0) {
         return;
      }

      saveTopN();

      Object order = orders.elementAt(first);
      Object topn = topns.elementAt(first);

      for(int i = groups.size() - 1; i >= 0; i--) {
         Field group = (Field) groups.elementAt(i);
         boolean selected = false;

         for(int j = 0; j < sel.length && !selected; j++) {
            selected = group.contains((Field) sel[j]) != null;
         }

         if(selected) {
            for(int j = group.getFieldCount() - 1; j >= 0; j--) {
               insertField(merged, group.getField(j));
            }

            groups.removeElementAt(i);
            orders.removeElementAt(i);
            topns.removeElementAt(i);
         }
      }

      groups.insertElementAt(merged, first);
      orders.insertElementAt(order, first);
      topns.insertElementAt(topn, first);
      lastGroup = -1;
      refreshGroups();
   }

   private static void insertField(CompositeField group, Field fld) {
      Vector flds = new Vector();

      flds.addElement(fld);

      while(group.getFieldCount() > 0) {
         flds.addElement(group.getField(0));
         group.removeField(0);
      }

      for(int i = 0; i < flds.size(); i++) {
         group.addField((Field) flds.elementAt(i));
      }
   }

   /**
    * Split the group level of the selected field into a level per field.
    */
   private void splitGroup() {
      int idx = getSelectedGroup();

      if(idx < 0) {
         return;
      }

      saveTopN();

      Field group = (Field) groups.elementAt(idx);
      OrderInfo order = (OrderInfo) orders.elementAt(idx);

      groups.removeElementAt(idx);
      orders.removeElementAt(idx);
      topns.removeElementAt(idx);

      for(int i = group.getFieldCount() - 1; i >= 0; i--) {
         CompositeField single = new CompositeField();

         single.addField(group.getField(i));
         groups.insertElementAt(single, idx);
         orders.insertElementAt(order.clone(), idx);
         topns.insertElementAt(new TopNInfo(), idx);
      }

      lastGroup = -1;
      refreshGroups();
   }

   /**
    * Define the named groups of the selected group level.
    */
   private void editNamedGroups() {
      int idx = getSelectedGroup();

      if(idx < 0) {
         return;
      }

      OrderInfo info = (OrderInfo) ((OrderInfo) orders.elementAt(idx)).clone();
      NamedGroupDialog dialog = new NamedGroupDialog(
         Common2D.findFrame(this), columns, info);

      dialog.pack();
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);

      if(info.getNamedGroupInfo() != null &&
         info.getNamedGroupInfo().getGroupNames().length > 0)
      {
         info.setOrder(8);
         orders.setElementAt(info, idx);
         saveTopN();
         selectGroup(idx);
      }
   }

   /**
    * Enable the controls that apply to the selections.
    */
   private void setEnabled() {
      boolean node = treePane.tree.getSelectedNode() != null;
      int group = groupLT.getSelectedIndex();

      addGroupB.setEnabled(node);
      removeGroupB.setEnabled(group >= 0);
      upB.setEnabled(getSelectedGroup() > 0);
      downB.setEnabled(group >= 0 && getSelectedGroup() < groups.size() - 1);
      mergeB.setEnabled(groupLT.getSelectedIndices().length > 1);
      splitB.setEnabled(group >= 0 &&
         ((Field) groups.elementAt(getSelectedGroup())).getFieldCount() > 1);
      orderCB.setEnabled(group >= 0);
      namedB.setEnabled(group >= 0);
      topnPane.setEnabled(group >= 0);
      addSumB.setEnabled(node);
      removeSumB.setEnabled(sumLT.getSelectedIndex() >= 0);
      formulaCB.setEnabled(sumLT.getSelectedIndex() >= 0);
   }

   /**
    * Moves the selected group level up or down.
    */
   class MoveListener implements ActionListener {
      MoveListener(int delta) {
         this.delta = delta;
      }

      public void actionPerformed(ActionEvent evt) {
         int idx = getSelectedGroup();
         int to = idx + delta;

         if(idx < 0 || to < 0 || to >= groups.size()) {
            return;
         }

         saveTopN();
         move(groups, idx, to);
         move(orders, idx, to);
         move(topns, idx, to);
         lastGroup = to;
         refreshGroups();
      }

      private void move(Vector vec, int from, int to) {
         Object obj = vec.elementAt(from);

         vec.removeElementAt(from);
         vec.insertElementAt(obj, to);
      }

      private int delta;
   }

   /**
    * Removes the selected fields from their group levels.
    */
   ActionListener rmGroupListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         Object[] sel = groupLT.getSelectedValues();

         saveTopN();

         for(int i = 0; i < sel.length; i++) {
            int idx = findGroup((Field) sel[i]);

            if(idx < 0) {
               continue;
            }

            CompositeField group = (CompositeField) groups.elementAt(idx);

            for(int j = group.getFieldCount() - 1; j >= 0; j--) {
               if(group.getField(j).equals(sel[i])) {
                  group.removeField(j);
               }
            }

            if(group.getFieldCount() == 0) {
               groups.removeElementAt(idx);
               orders.removeElementAt(idx);
               topns.removeElementAt(idx);
            }
         }

         lastGroup = -1;
         groupLT.clearSelection();
         refreshGroups();
      }
   };

   /**
    * Removes the selected summaries.
    */
   ActionListener rmSumListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int[] idxs = sumLT.getSelectedIndices();

         for(int i = idxs.length - 1; i >= 0; i--) {
            sumModel.removeElementAt(idxs[i]);
         }

         setEnabled();
      }
   };

   /**
    * The tree of the source fields. Fields dragged from the group or the
    * summary list to the tree are removed.
    */
   static class TreePane extends JPanel {
      TreePane(GroupPane pane) {
         this.groupPane = pane;
         tree = new GroupPaneCaseInsensitiveTree(this);
         tree.setMultiSelect(true);
         tree.addDropListener(new GroupPaneTreeDropListener(this));
         tree.addTreeSelectionListener(
            new TreeSelectionListener() {
               public void valueChanged(TreeSelectionEvent e) {
                  groupPane.setEnabled();
               }
            });

         setLayout(new BorderLayout(2, 2));
         add(new JLabel(Catalog.getString("Available Fields") + ":"),
             BorderLayout.NORTH);

         JScrollPane scroll = new JScrollPane(tree);

         scroll.setPreferredSize(new Dimension(180, 250));
         add(scroll, BorderLayout.CENTER);
      }

      /**
       * Get the field nodes of the selected tree nodes.
       */
      FilterPane.Node[] getSelectedNodes() {
         Object[] sel = tree.getSelectedObjects();
         Vector nodes = new Vector();

         for(int i = 0; sel != null && i < sel.length; i++) {
            Object data = ((STree.Node) sel[i]).getUserData();

            if(data instanceof FilterPane.Node) {
               nodes.addElement(data);
            }
         }

         FilterPane.Node[] arr = new FilterPane.Node[nodes.size()];

         nodes.copyInto(arr);
         return arr;
      }

      final GroupPane groupPane;
      DropTree tree;
   }

   /**
    * The background colors of the group levels of more than one field.
    */
   static Color[] colors = {new Color(0xFFE8C0), new Color(0xD8E8FF),
                            new Color(0xE0F8D8), new Color(0xF8D8F0)};

   // the sort orders of the order combo: ascending, descending, original
   private static final int[] ORDERS = {1, 2, 4, 8};
   private static final String[] ORDER_NAMES = {
      Catalog.getString("Ascending"), Catalog.getString("Descending"),
      Catalog.getString("Original"), Catalog.getString("Named Groups")};
   // the data types summed by default
   private static final String NUMBER_TYPES =
      ",integer,long,short,byte,float,double,decimal,";
   private static final String[] FORMULAS = {
      "Sum", "Average", "Count", "DistinctCount", "Max", "Min", "Median",
      "Mode", "StandardDeviation", "Variance", "PopulationStandardDeviation",
      "PopulationVariance"};

   Vector groups = new Vector(); // CompositeField, one per group level
   private Vector orders = new Vector(); // OrderInfo of the group levels
   private Vector topns = new Vector(); // TopNInfo of the group levels
   private int lastGroup = -1; // the level shown in the top N pane
   private boolean loading = false;
   private TreePane treePane;
   private DefaultListModel groupModel = new DefaultListModel();
   private DefaultListModel sumModel = new DefaultListModel();
   FieldList groupLT;
   FieldList sumLT;
   private TopNPane topnPane;
   private JComboBox orderCB = new JComboBox(ORDER_NAMES);
   private JComboBox formulaCB = new JComboBox(FORMULAS);
   private JButton addGroupB = new JButton(">");
   private JButton removeGroupB = new JButton("<");
   private JButton upB = new JButton(Catalog.getString("Up"));
   private JButton downB = new JButton(Catalog.getString("Down"));
   private JButton mergeB = new JButton(Catalog.getString("Merge"));
   private JButton splitB = new JButton(Catalog.getString("Split"));
   private JButton namedB = new JButton(Catalog.getString("Named Groups") + "...");
   private JButton addSumB = new JButton(">");
   private JButton removeSumB = new JButton("<");
}
