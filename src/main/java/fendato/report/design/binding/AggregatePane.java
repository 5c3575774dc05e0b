/*
 * A binding-wizard pane where the user picks an aggregate function and a node path over the
 * columns of the bound query. populate builds an XTypeNode tree from the query's column headers
 * and restores the stored "aggregate" and "xnodepath" source properties into the combo box and the
 * XNodePathEditor. update writes the combo choice and the editor's path back to the same source
 * attributes. Exceptions raised while populating are logged at level 4 and not rethrown.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.internal.FilterContext;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.DataAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.XNode;
import fendato.uql.path.XNodePath;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.gui.XNodePathEditor;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class AggregatePane extends FilterPane {
   protected AggregatePane() {
      setLayout(new BorderLayout());
      editor = new XNodePathEditor();
      add(editor, BorderLayout.CENTER);
      editor.addControl(aggl);
      editor.addControl(aggregateCB);
   }

   public String getName() {
      return Catalog.getString("Aggregate");
   }

   public void populate() {
      try {
         SourceAttr sourceAttr = getBindingAttr().getSourceAttr();
         // The tree has to exist before the editor is given it below; if metadata lookup throws,
         // the catch skips the rest of populate.
         root = populateRoot(sourceAttr);

         String aggregate = sourceAttr.getProperty("aggregate");
         // A missing property is shown as the "(none)" sentinel, which update turns back into
         // null.
         aggregateCB.setSelectedItem(aggregate == null ? "(none)" : aggregate);

         String npstr = sourceAttr.getProperty("xnodepath");
         // With no stored path the editor gets a null path.
         xpath = npstr == null ? null : XNodePath.parse(npstr);
         editor.setTree(root, xpath);
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
      }
   }

   protected boolean update(boolean ok) {
      DataAttr sourceAttr = getBindingAttr().getSourceAttr();
      String aggregate = (String) aggregateCB.getSelectedItem();

      // "(none)" and null clear any earlier stored aggregate.
      if(aggregate != null && !aggregate.equals("(none)")) {
         sourceAttr.setProperty("aggregate", aggregate);
      }
      else {
         sourceAttr.setProperty("aggregate", null);
      }

      // When the editor returns no path, any previously stored "xnodepath" property is left as it
      // was rather than cleared.
      xpath = editor.getNodePath();

      if(xpath != null) {
         sourceAttr.setProperty("xnodepath", xpath.toString());
      }

      return true;
   }

   public boolean verify() {
      return true;
   }

   public Dimension getPreferredSize() {
      return new Dimension(480, 200);
   }

   private XTypeNode populateRoot(SourceAttr source)
      throws Exception
   {
      // Asks the design session for query metadata using the source name, the report and the
      // source type; the returned table's row 0 is read as column names.
      TableLens data = ((FilterContext) context)
         .getDesignSession().getQueryMetaData(source.getSource(),
            ((FilterContext) context).getReport(), source.getType());
      // The root stands for a table row that may repeat from zero to Integer.MAX_VALUE times, with
      // one child per column.
      XTypeNode node = new XTypeNode("table");
      node.setMinOccurs(0);
      node.setMaxOccurs(Integer.MAX_VALUE);

      Field field;

      if(data != null) {
         for(int i = 0; i < data.getColCount(); i++) {
            // The header comes from row 0, so a column with a null header there would throw and
            // end population through the catch in populate.
            String col = data.getObject(0, i).toString();
            field = new BaseField(col);
            field.setDataType(Util.createTypeNode(data, col).getType());
            columns.add(field);
            addFieldToNode(node, field);
         }
      }

      return node;
   }

   /**
    * Renames the field's type node to the field's attribute so path segments match column names.
    */
   private void addFieldToNode(XTypeNode node, Field field) {
      XNode child = field.getTypeNode();
      child.setName(field.getAttribute());
      node.addChild(child);
   }

   private void setEnabled() {
      aggregateCB.setEnabled(!isColumnBlank());
   }

   /**
    * "(none)" is a sentinel for no aggregate, not a function name.
    */
   private JComboBox aggregateCB = new JComboBox(new Object[] {
       "(none)", "sum", "avg", "min", "max", "count", "distinct_count"});
   private XNodePathEditor editor;
   private XNodePath xpath;
   private XTypeNode root;
   private JLabel aggl = new JLabel(Catalog.getString("Aggregation") + ":");
}
