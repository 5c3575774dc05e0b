package fendato.report.script;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.filter.Formula;
import fendato.report.filter.FormulaUtil;
import fendato.report.filter.GroupedTable;
import fendato.report.internal.BindingInfo;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.Util;

import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * RunningTotalScriptable gives scripts the values of the running totals of
 * a report by name (runningTotal['Total']). A running total summarizes a
 * column of the table of its data element (a section or table) with a
 * formula (Sum, Average, Count, ...), from the first row, or from the row
 * where the value of its reset column last changed, up to the row the data
 * element last printed. With an evaluate column, a row is counted only
 * when the value of that column differs from the row before.
 */
public class RunningTotalScriptable implements Scriptable {
   /**
    * Create the running totals of a report.
    */
   public RunningTotalScriptable(ReportSheet report) {
      this.report = report;
   }

   public String getClassName() {
      return "RunningTotal";
   }

   /**
    * Get the value of a running total.
    * @return the value, or Undefined if the report has no running total of
    * the name or its data can not be found.
    */
   public Object get(String name, Scriptable start) {
      RunningTotalAttr attr = getRunningTotal(name);

      if(attr == null) {
         return Undefined.instance;
      }

      try {
         Object val = getValue(attr);
         // A null result shows to scripts as Undefined, the same as an unknown name.
         return (val == null) ? Undefined.instance : val;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return Undefined.instance;
      }
   }

   /**
    * Get an indexed value. Running totals have names only.
    */
   public Object get(int index, Scriptable start) {
      return Undefined.instance;
   }

   /**
    * Check if the report has a running total of the name.
    */
   public boolean has(String name, Scriptable start) {
      return getRunningTotal(name) != null;
   }

   public boolean has(int index, Scriptable start) {
      return false;
   }

   /**
    * Set a value. Running totals are computed, so this is ignored.
    */
   public void put(String name, Scriptable start, Object value) {
   }

   public void put(int index, Scriptable start, Object value) {
   }

   public void delete(String name) {
   }

   public void delete(int index) {
   }

   public Scriptable getPrototype() {
      return prototype;
   }

   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   public Scriptable getParentScope() {
      return parent;
   }

   public void setParentScope(Scriptable parent) {
      this.parent = parent;
   }

   /**
    * Get the names of the running totals.
    */
   public Object[] getIds() {
      Vector ids = new Vector();

      for(Enumeration e = report.getRunningTotals(); e.hasMoreElements();) {
         ids.addElement(((RunningTotalAttr) e.nextElement()).getName());
      }

      Object[] arr = new Object[ids.size()];
      ids.copyInto(arr);
      return arr;
   }

   public Object getDefaultValue(Class hint) {
      return "RunningTotal";
   }

   public boolean hasInstance(Scriptable value) {
      return false;
   }

   private RunningTotalAttr getRunningTotal(String name) {
      // The first running total with the name is used if names repeat.
      for(Enumeration e = report.getRunningTotals(); e.hasMoreElements();) {
         RunningTotalAttr attr = (RunningTotalAttr) e.nextElement();

         if(name.equals(attr.getName())) {
            return attr;
         }
      }

      return null;
   }

   /**
    * Compute the value of a running total.
    */
   private Object getValue(RunningTotalAttr attr) throws Exception {
      ReportElement elem = report.getElement(attr.getDataElement());
      TableLens table = null;

      if(elem instanceof SectionElementDef) {
         table = ((SectionElementDef) elem).getTopTable();
      }
      else if(elem instanceof SectionElement) {
         table = ((SectionElement) elem).getTable();
      }
      else if(elem instanceof TableElement) {
         table = ((TableElement) elem).getTable();
      }

      // col is -1 when the data element has none of the three table types, has no table, or has no
      // summary column.
      int col = (table == null) ? -1 : findColumn(table, attr.getSummaryColumn());

      if(col < 0) {
         return null;
      }

      // -1 when no band element is bound to a row. The total then runs to the end of the table.
      int last = getLastRow(elem);
      int first = table.getHeaderRowCount();

      if(last < 0) {
         // Leaves last at the last existing row. For example, with rows 0 to 9, last ends at 9.
         for(last = first - 1; table.moreRows(last + 1); last++) {
         }
      }

      int rcol = findColumn(table, attr.getResetOnChange());
      int ecol = findColumn(table, attr.getEvaluateOnChange());

      // start from the last row where the reset column changed
      for(int r = last; rcol >= 0 && r > first; r--) {
         if(!same(table.getObject(r, rcol),
                         table.getObject(r - 1, rcol)))
         {
            first = r;
            break;
         }
      }

      String cmd = attr.getSummaryCommand();
      Formula formula = Util.createFormula(table,
         (cmd == null || cmd.length() == 0) ? "Sum" : cmd);
      // Math.max covers last < first, e.g. a bound row inside the header rows, which gives an
      // empty summary.
      int[] rows = new int[Math.max(0, last - first + 1)];
      int count = 0;
      int prev = -1;
      GroupedTable grouped = (table instanceof GroupedTable) ?
         (GroupedTable) table : null;

      // moreRows stops the loop early if the table is shorter than last.
      for(int r = first; r <= last && table.moreRows(r); r++) {
         // only the data rows count, not the group header and summary rows
         if(grouped != null &&
            (grouped.isGroupHeaderRow(r) || grouped.isSummaryRow(r)))
         {
            continue;
         }

         // prev is the last data row seen, not the last one counted. So a group header between
         // rows does not make a row count, and the first data row always counts. Evaluate values
         // 1,1,2,2 count the first and third rows.
         if(ecol < 0 || prev < 0 ||
            !same(table.getObject(r, ecol),
                         table.getObject(prev, ecol)))
         {
            rows[count++] = r;
         }

         prev = r;
      }

      // count, not rows.length, since skipped rows leave the end of the array unused.
      return FormulaUtil.summarize(formula, table, col, rows, count);
   }

   /**
    * Get the row the data element last printed: the largest row bound to
    * its band elements, -1 if none.
    */
   private static int getLastRow(ReportElement elem) {
      int row = -1;

      for(Enumeration e = ElementIterator.elements(elem);
          e.hasMoreElements();)
      {
         Object obj = ((ReportElement) e.nextElement()).getUserObject();

         if(obj instanceof BindingInfo) {
            row = Math.max(row, ((BindingInfo) obj).getRow());
         }
      }

      return row;
   }

   private static boolean same(Object v1, Object v2) {
      // Two nulls are the same value.
      return (v1 == null) ? v2 == null : v1.equals(v2);
   }

   private static int findColumn(TableLens table, String name) {
      // Headers come from row 0 and match case-insensitively. The first match wins, and a null
      // name gives -1.
      for(int c = 0; name != null && c < table.getColCount(); c++) {
         Object hdr = table.getObject(0, c);

         if(hdr != null && hdr.toString().equalsIgnoreCase(name)) {
            return c;
         }
      }

      return -1;
   }

   private ReportSheet report;
   private Scriptable parent;
   private Scriptable prototype;
}
