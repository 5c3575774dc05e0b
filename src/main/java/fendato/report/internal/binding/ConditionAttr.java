package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.internal.Util;
import fendato.report.lens.SubTableLens;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.HierarchyItem;
import fendato.uql.JunctionOperator;
import fendato.uql.VariableTable;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ConditionAttr holds the conditions the rows of a binding must meet: a
 * condition list of condition items and the junctions (and, or) between
 * them, each at a level that groups them like parentheses.
 */
public class ConditionAttr extends DataAttr {
   /**
    * Create an empty condition attribute.
    */
   public ConditionAttr() {
   }

   /**
    * Get the condition list.
    */
   public ConditionList getConditionList() {
      return conds;
   }

   /**
    * Set the condition list.
    */
   public void setConditionList(ConditionList conds) {
      // A null list becomes an empty one, so conds is never null.
      this.conds = conds == null ? new ConditionList() : conds;
   }

   /**
    * Keep the data rows of a table that meet the conditions. The column of
    * each condition item is found by the name of its attribute. If a column
    * is not in the table the conditions are not applied, and the missing
    * column is logged.
    * @return a table of the header rows and the rows that meet the
    * conditions, or the table itself if there is no condition.
    */
   public TableLens createFilter(TableLens table) {
      int size = conds.getSize();

      if(size == 0) {
         return table;
      }

      // the column of each condition item
      int[] cols = new int[size];

      // Condition items sit at even positions and junctions at odd ones, so only the even entries
      // of cols are filled and read.
      for(int i = 0; i < size; i += 2) {
         ConditionItem item = conds.getConditionItem(i);
         DataRef ref = item == null ? null : item.getAttribute();
         String name = ref instanceof Field ? ((Field) ref).getName() :
            (ref == null ? null : new BaseField(ref).getName());
         cols[i] = name == null ? -1 : Util.findColumn(table, name);

         // If the full name is not a column, the plain attribute name is tried as well.
         if(cols[i] < 0 && ref != null && !ref.getAttribute().equals(name)) {
            cols[i] = Util.findColumn(table, ref.getAttribute());
         }

         // One unresolved column drops every condition, not just its own, and the table comes back
         // unfiltered.
         if(cols[i] < 0) {
            ReportLog.print(Catalog.getString(
               "Condition column not found, conditions ignored") + ": " +
               name, 4);
            return table;
         }
      }

      int hrows = table.getHeaderRowCount();
      // The number of matching rows is not known up front, so the array starts at 16 and doubles
      // when full: 16, 32, 64.
      int[] rows = new int[16];
      int cnt = 0;

      // Header rows are skipped; moreRows lets the loop run without knowing the row count.
      for(int r = hrows; table.moreRows(r); r++) {
         if(evaluate(table, r, cols, 0, last())) {
            if(cnt == rows.length) {
               int[] arr = new int[rows.length * 2];
               System.arraycopy(rows, 0, arr, 0, cnt);
               rows = arr;
            }

            rows[cnt++] = r;
         }
      }

      // Trimmed to the exact count, so the sub table gets no unused row slots.
      int[] kept = new int[cnt];
      System.arraycopy(rows, 0, kept, 0, cnt);
      return new SubTableLens(table, kept, null);
   }

   /**
    * Replace the variables of the conditions with their values.
    * @param vars the values of the variables.
    */
   public void replaceVariables(VariableTable vars) {
      for(int i = 0; i < conds.getSize(); i++) {
         Condition cond = conds.getCondition(i);

         if(cond != null) {
            cond.replaceVariable(vars);
         }
      }
   }

   /**
    * Get the position of the last condition item; a list ending with a
    * junction is read without it.
    */
   private int last() {
      int last = conds.getSize() - 1;
      // A list ending with a junction has an even size: size 4 gives last 3, read as 2; size 3
      // gives 2.
      return last % 2 == 1 ? last - 1 : last;
   }

   /**
    * Check if a row meets the items from one position to another, both
    * included. A junction of a higher level binds first; at one level
    * "and" binds before "or".
    */
   private boolean evaluate(TableLens table, int row, int[] cols, int from,
                            int to)
   {
      if(from == to) {
         ConditionItem item = conds.getConditionItem(from);
         // An item without a condition lets every row through.
         return item.getCondition() == null ||
            item.getCondition().evaluate(table.getObject(row, cols[from]));
      }

      // split at the loosest junction: the lowest level, "or" before "and"
      int split = -1;
      int level = Integer.MAX_VALUE;
      boolean or = false;

      for(int i = from + 1; i < to; i += 2) {
         HierarchyItem item = conds.getItem(i);
         // Junction 1 is taken as "or"; any other value as "and".
         boolean ior = ((JunctionOperator) item).getJunction() == 1;

         // Splitting at the loosest junction makes it apply last. For "a and b or c" at one level,
         // the split is at "or", giving (a and b) or c. Among equal junctions the first one wins.
         if(item.getLevel() < level || item.getLevel() == level && ior && !or) {
            split = i;
            level = item.getLevel();
            or = ior;
         }
      }

      boolean left = evaluate(table, row, cols, from, split - 1);

      // The right side is evaluated only when the left side does not already decide the result.
      return or ? left || evaluate(table, row, cols, split + 1, to) :
         left && evaluate(table, row, cols, split + 1, to);
   }

   /**
    * Remove all conditions.
    */
   public void clear() {
      super.clear();
      conds = new ConditionList();
   }

   protected void writeAttributes(PrintWriter writer) {
   }

   protected void writeContents(PrintWriter writer) {
      conds.writeXML(writer);
   }

   protected void parseAttributes(Element elem, String version, int source)
      throws Exception
   {
   }

   protected void parseContents(Element elem, String version, int source)
      throws Exception
   {
      NodeList nodes = Tool.getChildNodesByTagName(elem, "conditions");

      if(nodes.getLength() > 0) {
         // Only the first conditions element is read.
         conds.parseXML((Element) nodes.item(0));
      }
   }

   /**
    * Clone the attribute and its condition list.
    */
   public Object clone() {
      ConditionAttr attr = (ConditionAttr) super.clone();
      attr.conds = (ConditionList) conds.clone();
      return attr;
   }

   /**
    * Two condition attributes are equal when their lists hold the same
    * items, compared by their text.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof ConditionAttr)) {
         return false;
      }

      ConditionList conds2 = ((ConditionAttr) obj).conds;

      if(conds.getSize() != conds2.getSize()) {
         return false;
      }

      for(int i = 0; i < conds.getSize(); i++) {
         if(!String.valueOf(conds.getItem(i)).equals(
            String.valueOf(conds2.getItem(i))))
         {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // Equal attributes have lists of the same size, so the size is a hash code consistent with
      // equals.
      return conds.getSize();
   }

   private ConditionList conds = new ConditionList();
}
