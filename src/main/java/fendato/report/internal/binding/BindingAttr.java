package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.filter.SortFilter;
import fendato.report.internal.Util;
import fendato.report.lens.DefaultTableLens;
import fendato.report.lens.SubTableLens;
import fendato.report.script.ScriptEngine;
import fendato.report.script.TableRow;
import fendato.uql.VariableTable;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * BindingAttr binds a report element to data. It names the source of the
 * data (SourceAttr), the columns selected (ColumnSelectionAttr), the
 * conditions the rows must meet (ConditionAttr), the grouping or crosstab
 * of the rows (SummaryAttr) and the options of the summary
 * (BindingOption). createFilter turns the table of the source into the
 * table the element shows.
 */
public class BindingAttr extends DataAttr {
   /**
    * Create a binding with no summary and no option.
    */
   public BindingAttr() {
   }

   /**
    * Create a binding for a kind of element. A table gets a table option,
    * a section a group summary with a section option, and a chart a
    * crosstab summary with a chart option.
    * @param elemClass the class of the element.
    */
   public BindingAttr(Class elemClass) {
      // The chart check comes first, so a class that is both a chart and a table is set up as a
      // chart. A class of none of these gets no summary and no option.
      this();

      if(isElement(elemClass, "fendato.report.ChartElement")) {
         setSummaryAttr(new CrosstabAttr());
         setBindingOption(new ChartOption());
      }
      else if(isElement(elemClass, "fendato.report.TableElement")) {
         setBindingOption(new TableOption());
      }
      else if(isElement(elemClass, "fendato.report.SectionElement")) {
         setSummaryAttr(new GroupAttr());
         setBindingOption(new SectionOption());
      }
   }

   /**
    * Check if a class is of an element interface, found by name.
    */
   private static boolean isElement(Class elemClass, String name) {
      // The interface is looked up by name. If it cannot be loaded, the check is false rather than
      // an error.
      try {
         return elemClass != null &&
            Class.forName(name).isAssignableFrom(elemClass);
      }
      catch(ClassNotFoundException ex) {
         return false;
      }
   }

   /**
    * Get the binding type: 1 for an element that is not groupable, 2 for a
    * cube, 3 for a groupable element.
    */
   public int getType() {
      return type;
   }

   /**
    * Set the binding type.
    */
   public void setType(int type) {
      this.type = type;
   }

   /**
    * Get the source.
    */
   public SourceAttr getSourceAttr() {
      return source;
   }

   /**
    * Set the source.
    * @return false if the source is null and was not set.
    */
   public boolean setSourceAttr(SourceAttr source) {
      // A null source is refused, so source is never null. createFilter, writeContents, equals and
      // hashCode use it without a check. The same holds for the selection and the conditions.
      if(source == null) {
         return false;
      }

      this.source = source;
      return true;
   }

   /**
    * Get the column selection.
    */
   public ColumnSelectionAttr getColumnSelectionAttr() {
      return columns;
   }

   /**
    * Set the column selection.
    * @return false if the selection is null and was not set.
    */
   public boolean setColumnSelectionAttr(ColumnSelectionAttr columns) {
      if(columns == null) {
         return false;
      }

      this.columns = columns;
      return true;
   }

   /**
    * Get the conditions.
    */
   public ConditionAttr getConditionAttr() {
      return conds;
   }

   /**
    * Set the conditions.
    * @return false if the conditions are null and were not set.
    */
   public boolean setConditionAttr(ConditionAttr conds) {
      if(conds == null) {
         return false;
      }

      this.conds = conds;
      return true;
   }

   /**
    * Get the summary, null for a detail binding.
    */
   public SummaryAttr getSummaryAttr() {
      return summary;
   }

   /**
    * Set the summary, null for a detail binding.
    */
   public void setSummaryAttr(SummaryAttr summary) {
      this.summary = summary;
   }

   /**
    * Get the option of the summary, null if none.
    */
   public BindingOption getBindingOption() {
      return option;
   }

   /**
    * Set the option of the summary.
    * @return false if the option is null and was not set.
    */
   public boolean setBindingOption(BindingOption option) {
      // A null option is refused here; only clear removes the option.
      if(option == null) {
         return false;
      }

      this.option = option;
      return true;
   }

   /**
    * Get the binding changed by scripts while the report runs, null if
    * none. It is used in place of this binding when the table is made.
    */
   public BindingAttr getRuntimeBindingAttr() {
      return runtime;
   }

   /**
    * Set the binding used while the report runs.
    */
   public void setRuntimeBindingAttr(BindingAttr runtime) {
      this.runtime = runtime;
   }

   /**
    * Check if the binding names no source.
    */
   public boolean isBlank() {
      return source == null || source.isBlank();
   }

   /**
    * Turn the table of the source into the table the element shows. With
    * mode bit 2 the script formulas are computed, the rows are filtered by
    * the conditions (their variables given by the report parameters) and
    * sorted by the orders of the fields, and the columns are reduced to the
    * shown fields; with mode bit 1 the summary is applied. Mode 3 does both.
    * @param table the table of the source, its first row the header.
    * @param report the report of the element.
    * @param mode the parts to apply.
    */
   public TableLens createFilter(TableLens table, ReportSheet report, int mode) {
      // A runtime binding takes over completely, and none of this binding's parts are used.
      if(runtime != null) {
         return runtime.createFilter(table, report, mode);
      }

      VariableTable vars = (report == null) ? null : report.getVariableTable();

      // The order of steps matters. Formula columns are added first, so the conditions can test
      // them. Sorting comes before selection, so a sort field need not be shown.
      if((mode & 2) != 0) {
         // the variables take the values of the report parameters in a
         // copy, so the binding keeps them for the next run
         ConditionAttr conds = (ConditionAttr) this.conds.clone();

         conds.replaceVariables(vars);
         table = addFormulaColumns(table, report);
         table = conds.createFilter(table);
         table = sortColumns(table);
         table = selectColumns(table);
      }

      // The summary works on the selected table. selectColumns keeps the group and aggregate
      // columns for it.
      if((mode & 1) != 0 && summary != null) {
         table = createSummaryFilter(table, report);
      }

      return table;
   }

   /**
    * Apply the summary with the option of the binding.
    */
   private TableLens createSummaryFilter(TableLens table, ReportSheet report) {
      VariableTable vars = (report == null) ? null : report.getVariableTable();
      // The summary is cloned before its variables are replaced, so the stored binding keeps them
      // for the next run.
      SummaryAttr summary = (SummaryAttr) this.summary.clone();

      if(summary instanceof GroupAttr) {
         GroupAttr group = (GroupAttr) summary;

         group.replaceVariables(vars);

         // The option is used only if it fits the summary kind. A group with a chart option, or
         // with no option, gets a default TableOption.
         if(option instanceof TableOption) {
            return group.createFilter(table, report, (TableOption) option);
         }
         else if(option instanceof SectionOption) {
            return group.createFilter(table, report, (SectionOption) option);
         }

         return group.createFilter(table, report, new TableOption());
      }
      else if(summary instanceof CrosstabAttr) {
         CrosstabAttr crosstab = (CrosstabAttr) summary;

         crosstab.replaceVariables(vars);

         // A crosstab with a table or section option, or with no option, gets a default
         // CrosstabOption.
         if(option instanceof ChartOption) {
            return crosstab.createFilter(table, report, (ChartOption) option);
         }
         else if(option instanceof CrosstabOption) {
            return crosstab.createFilter(table, report, (CrosstabOption) option);
         }

         return crosstab.createFilter(table, report, new CrosstabOption());
      }

      // Any other summary kind is applied without the option.
      return summary.createFilter(table, report);
   }

   /**
    * Add a column for each Script formula of the selection that the table
    * does not hold. The report's script engine computes the formula for
    * each row, field['col'] giving the values of the row; a formula that
    * fails for a row is logged and leaves its cell empty.
    */
   private TableLens addFormulaColumns(TableLens table, ReportSheet report) {
      Vector formulas = new Vector();

      for(int i = 0; i < columns.getFieldCount(); i++) {
         Field field = columns.getField(i);

         // SQL formulas are skipped, and so are formulas whose name is already a column of the
         // table.
         if(field instanceof FormulaField && !((FormulaField) field).isSQL() &&
            Util.findColumn(table, field.getName()) < 0)
         {
            formulas.addElement(field);
         }
      }

      // With no report there is no script engine, so the table comes back without the formula
      // columns.
      if(formulas.size() == 0 || report == null) {
         return table;
      }

      int nrows = 0;
      int ncols = table.getColCount();

      // The row count includes the header rows and is found by probing moreRows.
      while(table.moreRows(nrows)) {
         nrows++;
      }

      DefaultTableLens ftable =
         new DefaultTableLens(nrows, ncols + formulas.size());

      ftable.setHeaderRowCount(table.getHeaderRowCount());

      for(int r = 0; r < nrows; r++) {
         for(int c = 0; c < ncols; c++) {
            ftable.setObject(r, c, table.getObject(r, c));
         }
      }

      // One TableRow is reused for all rows. setRow moves it, so field['col'] in a script reads
      // the current row of the source table.
      TableRow row = new TableRow(table, 0);

      try {
         ScriptEngine engine = report.getScriptEngine();
         Scriptable rscope = engine.getScriptable(null, null);
         // The child scope holds "field", so the name is not put into the report scope itself. The
         // context is entered only to create the object.
         Scriptable scope = Context.enter().newObject(rscope);

         Context.exit();
         scope.setParentScope(rscope);
         scope.put("field", scope, row);

         for(int i = 0; i < formulas.size(); i++) {
            FormulaField formula = (FormulaField) formulas.elementAt(i);
            Script script = null;

            // The formula name goes in row 0, so later steps can find the new column by name.
            ftable.setObject(0, ncols + i, formula.getName());

            // Header rows are skipped. The script is compiled on the first data row and then
            // reused. If compiling fails, the script stays null, so it is retried and logged on
            // every row.
            for(int r = table.getHeaderRowCount(); r < nrows; r++) {
               row.setRow(r);

               try {
                  script = (script == null) ?
                     engine.compile(formula.getExpression()) : script;
                  ftable.setObject(r, ncols + i, engine.exec(script, scope));
               }
               catch(Exception ex) {
                  ReportLog.print("Script failed: " + ex + "\n" +
                                  formula.getExpression(), 3);
               }
            }
         }
      }
      catch(Exception ex) {
         // If the engine or scope cannot be set up, the copy is still returned, and the formula
         // columns not yet reached stay blank.
         ReportLog.print(ex, 3);
      }

      return ftable;
   }

   /**
    * Sort the rows by the selected fields that have an order, ascending
    * (1) or descending (2), in the order of the selection.
    */
   private TableLens sortColumns(TableLens table) {
      Vector cols = new Vector();
      Vector orders = new Vector();

      for(int i = 0; i < columns.getFieldCount(); i++) {
         Field field = columns.getField(i);
         int size = cols.size();

         // Only orders 1 and 2 sort; 0 and any other value are ignored.
         if(field.getOrder() == 1 || field.getOrder() == 2) {
            addColumn(table, field, cols);
         }

         // An order is recorded only when a new column was added, so cols and orders stay the same
         // length. A missing or repeated column adds neither, so the first order given for a
         // column wins.
         if(cols.size() > size) {
            orders.addElement(new Boolean(field.getOrder() == 1));
         }
      }

      if(cols.size() == 0) {
         return table;
      }

      int[] sortcols = new int[cols.size()];
      boolean[] asc = new boolean[cols.size()];

      for(int i = 0; i < sortcols.length; i++) {
         sortcols[i] = ((Integer) cols.elementAt(i)).intValue();
         asc[i] = ((Boolean) orders.elementAt(i)).booleanValue();
      }

      // The sort keys follow the selection order. The first selected field with an order is the
      // primary key.
      return new SortFilter(table, sortcols, asc);
   }

   /**
    * Keep the columns of the shown fields, in the order of the selection,
    * and the columns the summary uses. With no field selected the table is
    * kept as is; with no shown field of the table (none, or formula fields
    * only), all columns but the hidden ones are kept. A field not in the
    * table is logged and skipped.
    */
   private TableLens selectColumns(TableLens table) {
      if(columns.getFieldCount() == 0) {
         return table;
      }

      Vector cols = new Vector();
      Vector hidden = new Vector();
      boolean others = true;

      for(int i = 0; i < columns.getFieldCount(); i++) {
         Field field = columns.getField(i);
         int n = cols.size();

         // The column of a hidden field goes to hidden, so the fill loop below cannot bring it
         // back.
         addColumn(table, field, field.isVisible() ? cols : hidden);
         // others stays true only while no shown field other than a formula adds a new column. For
         // example, selecting only a hidden column H of a 3-column table keeps the other 2
         // columns.
         others = others && (cols.size() == n ||
                             field instanceof FormulaField);
      }

      for(int i = 0; others && i < table.getColCount(); i++) {
         if(!hidden.contains(new Integer(i)) &&
            !cols.contains(new Integer(i)))
         {
            cols.addElement(new Integer(i));
         }
      }

      // Group and aggregate columns are added after the shown ones, even if hidden or not
      // selected, so the summary can find them.
      if(summary != null) {
         for(Enumeration e = summary.getGroupFields(); e.hasMoreElements();) {
            Object obj = e.nextElement();

            if(obj instanceof Field) {
               addColumn(table, (Field) obj, cols);
            }
         }

         for(int i = 0; i < summary.getAggregateCount(); i++) {
            addColumn(table, summary.getAggregate(i), cols);
         }
      }

      // no selected column is in the table: keep the table as is
      if(cols.size() == 0) {
         return table;
      }

      // If the result is every column in table order, no sub-table is made. For example, 3 columns
      // kept as 0,1,2 return the table, while 0,2,1 do not.
      boolean all = cols.size() == table.getColCount();

      for(int i = 0; all && i < cols.size(); i++) {
         all = ((Integer) cols.elementAt(i)).intValue() == i;
      }

      if(all) {
         return table;
      }

      int[] colmap = new int[cols.size()];

      for(int i = 0; i < colmap.length; i++) {
         colmap[i] = ((Integer) cols.elementAt(i)).intValue();
      }

      int hrows = table.getHeaderRowCount();
      int nrows = 0;

      while(table.moreRows(hrows + nrows)) {
         nrows++;
      }

      // The rows listed are the data rows only, from hrows on.
      int[] rows = new int[nrows];

      for(int i = 0; i < nrows; i++) {
         rows[i] = hrows + i;
      }

      return new SubTableLens(table, rows, colmap);
   }

   /**
    * Add the column of a field, if found and not added yet.
    */
   private void addColumn(TableLens table, Field field, Vector cols) {
      int col = Util.findColumn(table, field.getName());

      // If the full name is not a column and differs from the attribute, the bare attribute is
      // tried.
      if(col < 0 && !field.getName().equals(field.getAttribute())) {
         col = Util.findColumn(table, field.getAttribute());
      }

      if(col < 0) {
         ReportLog.print(Catalog.getString("Column not found") + ": " +
                         field.getName(), 4);
      }
      else if(!cols.contains(new Integer(col))) {
         cols.addElement(new Integer(col));
      }
   }

   /**
    * Reset to a blank detail binding.
    */
   public void clear() {
      super.clear();
      // The parts are made new, not null, so they stay non-null as the rest of the class expects.
      source = new SourceAttr();
      columns = new ColumnSelectionAttr();
      conds = new ConditionAttr();
      summary = null;
      option = null;
      runtime = null;
   }

   /**
    * A binding is written as a bindingAttr element.
    */
   protected String getTagName() {
      return "bindingAttr";
   }

   protected void writeAttributes(PrintWriter writer) {
      // Only the type is an attribute; the parts are written as contents.
      writer.print("type=\"" + type + "\" ");
   }

   protected void writeContents(PrintWriter writer) {
      source.writeXML(writer);
      columns.writeXML(writer);
      conds.writeXML(writer);

      if(summary != null) {
         summary.writeXML(writer);
      }

      if(option != null) {
         option.writeXML(writer);
      }
   }

   protected void parseAttributes(Element elem, String version, int src)
      throws Exception
   {
      // A missing type keeps the current value, 1 for a new binding.
      String val = Tool.getAttribute(elem, "type");

      if(val != null) {
         type = Integer.parseInt(val);
      }
   }

   /**
    * Parse the parts, each a filter element naming its class, and the
    * option.
    */
   protected void parseContents(Element elem, String version, int src)
      throws Exception
   {
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element node = (Element) nodes.item(i);

         if(node.getTagName().equals("filter")) {
            // Each part is matched by the class of what is read, so the order of parts in the XML
            // does not matter. A part that is missing keeps the current one.
            DataAttr attr = readDataAttr(node, version, src);

            if(attr instanceof SourceAttr) {
               source = (SourceAttr) attr;
            }
            else if(attr instanceof ColumnSelectionAttr) {
               columns = (ColumnSelectionAttr) attr;
            }
            else if(attr instanceof ConditionAttr) {
               conds = (ConditionAttr) attr;
            }
            else if(attr instanceof SummaryAttr) {
               summary = (SummaryAttr) attr;
            }
         }
         else if(node.getTagName().equals("bindingOption")) {
            String cls = Tool.getAttribute(node, "class");

            if(cls != null) {
               // The option class is named relative to this package, so class="TableOption" loads
               // TableOption here. A class that cannot be loaded or made throws out of parsing.
               option = (BindingOption) Class.forName(
                  BindingAttr.class.getPackage().getName() + "." + cls).
                  newInstance();
               option.parseXML(node, version, src);
            }
         }
      }
   }

   /**
    * Clone the binding and its parts. The runtime binding is not copied.
    */
   public Object clone() {
      BindingAttr attr = (BindingAttr) super.clone();

      attr.source = (SourceAttr) source.clone();
      attr.columns = (ColumnSelectionAttr) columns.clone();
      attr.conds = (ConditionAttr) conds.clone();
      attr.summary = summary == null ? null : (SummaryAttr) summary.clone();
      attr.option = option == null ? null : (BindingOption) option.clone();
      // The runtime binding is dropped, so createFilter on the copy uses the copy's own parts.
      attr.runtime = null;

      return attr;
   }

   /**
    * Two bindings are equal when their types, sources, column selections,
    * conditions, summaries and option classes are.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof BindingAttr)) {
         return false;
      }

      BindingAttr attr = (BindingAttr) obj;

      // Options are compared by class only, so two options of one class with different settings
      // count as equal.
      return type == attr.type && source.equals(attr.source) &&
         columns.equals(attr.columns) && conds.equals(attr.conds) &&
         (summary == null ? attr.summary == null :
          summary.equals(attr.summary)) &&
         (option == null ? attr.option == null :
          attr.option != null && option.getClass() == attr.option.getClass());
   }

   public int hashCode() {
      // The hash uses only the type and source, which equals also compares, so equal bindings hash
      // alike.
      return type + source.hashCode();
   }

   private int type = 1;
   private SourceAttr source = new SourceAttr();
   private ColumnSelectionAttr columns = new ColumnSelectionAttr();
   private ConditionAttr conds = new ConditionAttr();
   private SummaryAttr summary;
   private BindingOption option;
   private transient BindingAttr runtime;
}
