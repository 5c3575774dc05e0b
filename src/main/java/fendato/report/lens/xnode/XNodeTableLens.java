package fendato.report.lens.xnode;

import fendato.report.lens.PagedTableLens;
import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.uql.XTableNode;

import java.util.Vector;

/**
 * XNodeTableLens shows the result of a query as a table; row 0 is the
 * header row of column names. A table result (XTableNode) gives a row for
 * each of its rows; a sequence gives a row for each child, whose children
 * are the columns; another node gives one row of its children, or of its
 * own value if it has none. The rows are kept by PagedTableLens, which
 * moves them to a file past its threshold.
 */
public class XNodeTableLens extends PagedTableLens {
   /**
    * Create a table over a query result.
    * @param root the query result.
    */
   public XNodeTableLens(XNode root) {
      if(root instanceof XTableNode) {
         XTableNode tnode = (XTableNode) root;

         // A table result gives the column names and types; the names go in row 0.
         types = new Class[tnode.getColCount()];
         Object[] header = new Object[types.length];

         for(int i = 0; i < header.length; i++) {
            header[i] = tnode.getName(i);
            types[i] = tnode.getType(i);
         }

         addRow(header);

         // Each next() moves to the following row. The node is closed only after every row is
         // read.
         while(tnode.next()) {
            Object[] row = new Object[header.length];

            for(int i = 0; i < row.length; i++) {
               row[i] = tnode.getObject(i);
            }

            addRow(row);
         }

         tnode.close();
      }
      else if(root != null) {
         Vector items = new Vector();

         if(root instanceof XSequenceNode) {
            for(int i = 0; i < root.getChildCount(); i++) {
               items.addElement(root.getChild(i));
            }
         }
         else {
            items.addElement(root);
         }

         // the columns are the children of the first item
         XNode first = (items.size() > 0) ? (XNode) items.elementAt(0) : null;
         // A first item with no children still gives one column, named after the item and holding
         // its own value.
         int ncol = (first == null) ? 0 : Math.max(1, first.getChildCount());
         Object[] header = new Object[ncol];

         for(int i = 0; i < ncol; i++) {
            header[i] = (first.getChildCount() == 0) ? first.getName() :
               first.getChild(i).getName();
         }

         // No types are known here, so getColType falls back to the class of the first value.
         types = new Class[ncol];
         addRow(header);

         for(int k = 0; k < items.size(); k++) {
            XNode item = (XNode) items.elementAt(k);
            Object[] row = new Object[ncol];

            for(int i = 0; i < ncol; i++) {
               // Children are looked up by the names from the first item, so an item missing a
               // child gives null there. An item with no children gives its own value in every
               // column.
               XNode child = (item.getChildCount() == 0) ? item :
                  item.getChild((String) header[i]);

               row[i] = (child == null) ? null : child.getValue();
            }

            addRow(row);
         }
      }
      else {
         // A null root gives no rows, not even a header row, and no columns.
         types = new Class[0];
      }

      // Called on every path, a null root included, once the last row is added.
      complete();
   }

   @Override
   public int getHeaderRowCount() {
      return 1;
   }

   @Override
   public int getColCount() {
      return types.length;
   }

   /**
    * Get the type of a column, as the query gives it, or the class of its
    * first value.
    */
   @Override
   public Class getColType(int col) {
      // A null type from the query falls back to the class of the column's values.
      return (types[col] != null) ? types[col] : super.getColType(col);
   }

   private Class[] types;
}
