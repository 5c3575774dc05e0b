package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.filter.CrossTabFilter;
import fendato.report.filter.Formula;
import fendato.report.internal.Util;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultTableLens;
import fendato.report.lens.HeaderRowTableLens;
import fendato.report.lens.RotatedTableLens;
import fendato.uql.Condition;
import fendato.uql.ConditionList;
import fendato.uql.VariableTable;
import fendato.uql.schema.UserVariable;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Crosstab attributes that allow the binding of a visual crosstab object.
 * It maintains the row and column header fields, their group total
 * suppression flags, header orders and the summary fields.
 */
public class CrosstabAttr extends SummaryAttr {
   /**
    * Constructor.
    */
   public CrosstabAttr() {
      super();
   }

   /**
    * Create a table lens filter.
    */
   public TableLens createFilter(TableLens table, ReportSheet rep,
				 CrosstabOption option)
   {
      // With no headers on either axis, or no aggregates, there is nothing to cross-tabulate, so
      // the input table is returned unchanged.
      if(getRowHeaderCount() == 0 && getColHeaderCount() == 0 ||
	 getAggregateCount() == 0)
      {
	 return table;
      }

      // Drop the header row wrapper so column lookups run against the underlying table and not the
      // generated header row.
      if(table instanceof HeaderRowTableLens) {
	 table = ((HeaderRowTableLens) table).getTable(); // discard auto col header
      }

      String[] rowheader = new String[rows.size()];

      for(int i = 0; i < rowheader.length; i++) {
	 rowheader[i] = ((Field) rows.get(i)).getAttribute();
      }

      String[] colheader = new String[cols.size()];

      for(int i = 0; i < colheader.length; i++) {
	 colheader[i] = ((Field) cols.get(i)).getAttribute();
      }

      String[] fields = new String[getAggregateCount()];

      for(int i = 0; i < fields.length; i++) {
	 fields[i] = getAggregate(i).getAttribute();
      }

      int[] rowcols = Util.findColumns(table, rowheader);
      int[] colcols = Util.findColumns(table, colheader);
      int[] fieldcols = Util.findColumns(table, fields);

      Formula[] formulas = new Formula[fields.length];

      for(int i = 0; i < formulas.length; i++) {
	 formulas[i] = Util.createFormula(table, getAggregate(i).getFormula());
      }

      // A lookup returns null when a named column is missing; an empty header list is allowed, but
      // any missing column gives an empty table and a log entry.
      if(getRowHeaders().length > 0 && rowcols == null ||
	 getColHeaders().length > 0 && colcols == null || fieldcols == null)
      {
	 ReportLog.print("Columns defined in Crosstab filter not found in " +
			 "table", 4);
	 return new DefaultTableLens();
      }

      CrossTabFilter xfilter = new CrossTabFilter(
         table, rowcols, colcols, fieldcols, formulas);

      // The top-N settings are indexed by header position, so index i has to follow the order of
      // the rows list used to build rowcols.
      for(int i = 0; i < rowheader.length; i++) {
	 TopNInfo topn = getTopN((Field) rows.get(i));

	 if(topn != null) {
	    xfilter.setRowTopN(i, topn.getTopNSummaryCol(),
			       topn.getTopN(), topn.isTopNReverse());
	 }
      }

      for(int i = 0; i < colheader.length; i++) {
	 TopNInfo topn = getTopN((Field) cols.get(i));

	 if(topn != null) {
	    xfilter.setColTopN(i, topn.getTopNSummaryCol(),
			       topn.getTopN(), topn.isTopNReverse());
	 }
      }

      xfilter.setSuppressRowGroupTotal(getSuppressRowGroupTotal());
      xfilter.setSuppressColumnGroupTotal(getSuppressColumnGroupTotal());
      xfilter.setSuppressRowGrandTotal(isSuppressRowGrandTotal());
      xfilter.setSuppressColumnGrandTotal(isSuppressColumnGrandTotal());
      xfilter.setSuppressRowSubtotal(isSuppressRowSubtotal());
      xfilter.setSuppressColumnSubtotal(isSuppressColumnSubtotal());

      // apply options
      xfilter.setSummarySideBySide(option.isSummarySideBySide());
      // The options are applied after the totals flags; their order follows the filter's setter
      // sequence.
      xfilter.setKeepColumnHeaders(option.isKeepColHeader());
      xfilter.setRepeatRowLabels(option.isRepeatRowLabels());
      xfilter.setColHeaderSorting(option.getColOrder());
      xfilter.setRowHeaderSorting(option.getRowOrder());
      xfilter.setFillBlankWithZero(option.isFillBlankWithZero());
      xfilter.setRowTotalOnTop(option.isRowTotalOnTop());
      xfilter.setColumnTotalOnFirst(option.isColumnTotalOnFirst());
      xfilter.setTotalLabel(option.getTotalLabel());
      xfilter.setPercentageDirection(option.getPercentageDirection());
      xfilter.setGrid(option.getCrosstabGrid());

      Iterator iter = option.rowBackgroundKeys();

      while(iter.hasNext()) {
         Field header = (Field) iter.next();
         int row;

         // GRAND is the key for grand total styling and maps to index -1; any other key is looked
         // up as a table column, and keys naming a column absent from the table are skipped.
         if(header.equals(GRAND)) {
            row = -1;
         }
         else {
            row = Util.findColumn(table, header.toString());

            if(row == -1) {
               continue;
            }
         }

         xfilter.setRowBackground(row, option.getRowBackground(header));
      }

      iter = option.colBackgroundKeys();

      while(iter.hasNext()) {
         Field header = (Field) iter.next();
         int col;

         if(header.equals(GRAND)) {
            col = -1;
         }
         else {
            col = Util.findColumn(table, header.toString());

            if(col == -1) {
               continue;
            }
         }

         xfilter.setColBackground(col, option.getColBackground(header));
      }

      iter = option.rowForegroundKeys();

      while(iter.hasNext()) {
         Field header = (Field) iter.next();
         int row;

         if(header.equals(GRAND)) {
            row = -1;
         }
         else {
            row = Util.findColumn(table, header.toString());

            if(row == -1) {
               continue;
            }
         }

         xfilter.setRowForeground(row, option.getRowForeground(header));
      }

      iter = option.colForegroundKeys();

      while(iter.hasNext()) {
         Field header = (Field) iter.next();
         int col;

         if(header.equals(GRAND)) {
            col = -1;
         }
         else {
            col = Util.findColumn(table, header.toString());

            if(col == -1) {
               continue;
            }
         }

         xfilter.setColForeground(col, option.getColForeground(header));
      }

      iter = option.rowFontKeys();

      while(iter.hasNext()) {
         Field header = (Field) iter.next();
         int row;

         if(header.equals(GRAND)) {
            row = -1;
         }
         else {
            row = Util.findColumn(table, header.toString());

            if(row == -1) {
               continue;
            }
         }

         xfilter.setRowFont(row, option.getRowFont(header));
      }

      iter = option.colFontKeys();

      while(iter.hasNext()) {
         Field header = (Field) iter.next();
         int col;

         if(header.equals(GRAND)) {
            col = -1;
         }
         else {
            col = Util.findColumn(table, header.toString());

            if(col == -1) {
               continue;
            }
         }

         xfilter.setColFont(col, option.getColFont(header));
      }

      // The comparer index matches the header's position in rows, the same order passed to the
      // filter.
      for(int i = 0; i < rows.size(); i++) {
	 Field field = (Field) rows.get(i);
	 OrderInfo order = (OrderInfo) headerOrders.get(field);

         if(order != null) {
	    NamedGroupInfo group = order.getNamedGroupInfo();

	    // type 2 is a simple named group bound to a single field
	    if(group != null && group.getType() == 2) {
	       ((SimpleNamedGroupInfo) group).setField(field);
	    }

	    // The field is set on the named group just before the sort order is built so the comparer
	    // sees the header it groups; it sorts ascending when a descending option reverses it.
	    xfilter.setRowHeaderComparer(i, order.createSortOrder(
	       !order.isAsc() && option.getRowOrder() != 2));
         }
      }

      for(int i = 0; i < cols.size(); i++) {
	 Field field = (Field) cols.get(i);
	 OrderInfo order = (OrderInfo) headerOrders.get(field);

         if(order != null) {
	    NamedGroupInfo group = order.getNamedGroupInfo();

	    if(group != null && group.getType() == 2) {
	       ((SimpleNamedGroupInfo) group).setField(field);
	    }

	    xfilter.setColHeaderComparer(i, order.createSortOrder(
	       !order.isAsc() && option.getColOrder() != 2));
         }
      }

      return xfilter;
   }

   /**
    * Create a table lens filter.
    */
   public TableLens createFilter(TableLens table, ReportSheet rep,
                                 ChartOption option)
   {
      // In chart mode only the first entry on each axis is used, and it must be a CompositeField;
      // its member fields become the header columns. An empty axis uses an empty composite.
      CompositeField rowf = rows.size() > 0 ?
	 (CompositeField) rows.get(0) : new CompositeField();
      String[] rowheader = new String[rowf.getFieldCount()];

      CompositeField colf = cols.size() > 0 ?
	 (CompositeField) cols.get(0) : new CompositeField();
      String[] colheader = new String[colf.getFieldCount()];

      // With no header fields on either axis, the chart gets the table rotated rather than
      // cross-tabulated.
      if(rowheader.length == 0 && colheader.length == 0) {
	 return new RotatedTableLens(table);
      }

      if(table instanceof HeaderRowTableLens) {
	 table = ((HeaderRowTableLens) table).getTable(); // discard auto col header
      }

      for(int i = 0; i < rowf.getFieldCount(); i++) {
	 rowheader[i] = rowf.getField(i).getAttribute();
      }

      for(int i = 0; i < colf.getFieldCount(); i++) {
	 colheader[i] = colf.getField(i).getAttribute();
      }

      String[] fields = new String[getAggregateCount()];

      for(int i = 0; i < fields.length; i++) {
	 fields[i] = getAggregate(i).getAttribute();
      }

      int[] rowcols = Util.findColumns(table, rowheader);
      int[] colcols = Util.findColumns(table, colheader);
      int[] fieldcols = Util.findColumns(table, fields);

      Formula[] formulas = new Formula[fields.length];

      for(int i = 0; i < formulas.length; i++) {
	 formulas[i] = Util.createFormula(table, getAggregate(i).getFormula());
      }

      if(getRowHeaders().length > 0 && rowcols == null || 
	 getColHeaders().length > 0 && colcols == null || fieldcols == null)
      {
	 ReportLog.print("Columns defined in Crosstab filter not found in " +
			 "table", 4);
	 return new DefaultTableLens();
      }

      // With no aggregates, every column that is not a row or column header becomes a data column.
      // For example, with 5 table columns and headers at 0 and 2, the data columns are 1, 3 and 4.
      if(fieldcols.length == 0) {
	 ReportLog.print("No data column selected for chart, add all " +
			 "non-label columns.", 0);
	 HashSet set = new HashSet();

	 for(int i = 0; i < rowcols.length; i++) {
	    set.add(new Integer(rowcols[i]));
         }

	 for(int i = 0; i < colcols.length; i++) {
	    set.add(new Integer(colcols[i]));
         }

	 // The set removes duplicates, so a column used on both axes is subtracted once and the array
	 // size still matches the loop below.
	 fieldcols = new int[table.getColCount() - set.size()];
	 int idx = 0;

	 for(int i = 0; i < table.getColCount(); i++) {
	    if(!set.contains(new Integer(i))) {
	       fieldcols[idx++] = i;
            }
         }
      }

      // Totals and percent formatting are all turned off after this, since a chart uses only the
      // plain grouped values.
      CrossTabFilter xfilter = new CrossTabFilter(
         table, rowcols, colcols, fieldcols, formulas, true);
      // Top-N and ordering for charts are keyed by the composite field itself and apply to index 0
      // only.
      TopNInfo topn = getTopN(rowf);

      if(topn != null) {
	 xfilter.setRowTopN(0, topn.getTopNSummaryCol(),
			    topn.getTopN(), topn.isTopNReverse());
      }

      TopNInfo coltopn = getTopN(colf);

      if(coltopn != null) {
	 xfilter.setColTopN(0, coltopn.getTopNSummaryCol(),
			    coltopn.getTopN(), coltopn.isTopNReverse());
      }

      // The arrays hold one entry each because the chart filter has a single composite header on
      // each axis.
      xfilter.setSuppressRowGroupTotal(new boolean[] { true });
      xfilter.setSuppressColumnGroupTotal(new boolean[] { true });
      xfilter.setSuppressRowGrandTotal(true);
      xfilter.setSuppressColumnGrandTotal(true);
      xfilter.setSuppressRowSubtotal(true);
      xfilter.setSuppressColumnSubtotal(true);
      xfilter.setPercentFormat(null);

      OrderInfo info = (OrderInfo) headerOrders.get(rowf);

      if(info != null) {
	 // orders 1 and 2 are sorted orders, anything else is left unsorted
	 if(info.getOrder() == 1 ||
	    info.getOrder() == 2) {
	    // Orders 1 and 2 turn header sorting on; any other order leaves headers unsorted.
	    xfilter.setRowHeaderSorting(1);
         }
	 else {
	    xfilter.setRowHeaderSorting(0);
         }

	 NamedGroupInfo group = info.getNamedGroupInfo();

	 // The single field is bound only when the composite holds exactly one field, since a simple
	 // named group covers one field.
	 if(group != null && group.getType() == 2 &&
	    rowf.getFieldCount() == 1) {
	    ((SimpleNamedGroupInfo) group).setField(rowf.getField(0));
         }

	 xfilter.setRowHeaderComparer(0, info.createSortOrder(table));
      }

      OrderInfo info2 = (OrderInfo) headerOrders.get(colf);

      if(info2 != null) {
	 if(info2.getOrder() == 1 ||
	    info2.getOrder() == 2) {
	    xfilter.setColHeaderSorting(1);
         }
	 else {
	    xfilter.setColHeaderSorting(0);
         }

	 NamedGroupInfo group = info2.getNamedGroupInfo();

	 if(group != null && group.getType() == 2 &&
	    colf.getFieldCount() == 1)
         {
	    ((SimpleNamedGroupInfo) group).setField(colf.getField(0));
         }

	 xfilter.setColHeaderComparer(0, info2.createSortOrder(table));
      }

      // The option may be null here, and in that case no date formats are set.
      if(option != null) {
         DateFormat dfmt = option.getDatasetLabelFormat();

         if(dfmt != null) {
            xfilter.setRowHeaderDateFormat(dfmt);
         }

         DateFormat dfmt0 = option.getLabelFormat();

         if(dfmt0 != null) {
            xfilter.setColHeaderDateFormat(dfmt0);
         }
      }

      return xfilter;
   }

   /**
    * Get the suppress row group total flag for each row group.
    */
   protected boolean[] getSuppressRowGroupTotal() {
      Field[] rows = getRowHeaders();
      boolean[] arr = new boolean[rows.length];

      for(int i = 0; i < arr.length; i++) {
	 arr[i] = getSuppressRowGroupTotal(rows[i]);
      }

      return arr;
   }

   /**
    * Get the suppress row group total flag for row group.
    */
   protected boolean getSuppressRowGroupTotal(Field col) {
      // A header with no stored flag counts as suppressed.
      Boolean val = (Boolean) supGroupTotal.get(col);
      return val == null ? true : val.booleanValue();
   }

   /**
    * Get the suppress column group total flag for each column group.
    */
   protected boolean[] getSuppressColumnGroupTotal() {
      Field[] cols = getColHeaders();
      boolean[] arr = new boolean[cols.length];

      for(int i = 0; i < arr.length; i++) {
	 arr[i] = getSuppressColumnGroupTotal(cols[i]);
      }

      return arr;
   }

   /**
    * Get the suppress column group total flag for column group.
    */
   protected boolean getSuppressColumnGroupTotal(Field col) {
      Boolean val = (Boolean) supGroupTotal.get(col);
      return val == null ? true : val.booleanValue();
   }

   /**
    * Check if the specified field contains in the group fields.
    * If the field is in the group fields, it is returned.
    * @param col the specified column.
    * @return the field that contains the specified column or the composite
    * field it belongs to if exists in the group field list, null otherwise.
    */
   public Field containsInGroup(Field col) {
      // Row headers are searched before column headers, so a field on both axes is reported from
      // the rows.
      Field field = null;

      if(field == null) {
	 for(int i = 0; i < getRowHeaderCount(); i++) {
	    field = getRowHeader(i).contains(col);

	    if(field != null) {
	       break;
            }
         }
      }

      if(field == null) {
	 for(int i = 0; i < getColHeaderCount(); i++) {
	    field = getColHeader(i).contains(col);

	    if(field != null) {
	       break;
            }
         }
      }

      return field;
   }

   /**
    * Get an enumeration of all the groups fields,
    * include row and column group fields.
    */
   public Enumeration getGroupFields() {
      // This walks every member field of every row header and then of every column header.
      // hasMoreElements moves the cursor, so nextElement returns the last value it found and must
      // come after a true result.
      return new Enumeration() {
	 public boolean hasMoreElements() {
	    // fidx of -1 means the current header is used up and the next header has to be loaded.
	    if(fidx == -1) {
	       index++;

	       if(index >= 0 && index < getRowHeaderCount()) {
		  fld = getRowHeader(index);
               }
	       else {
		  int idx = index - getRowHeaderCount();

		  if(idx >= 0 && idx < getColHeaderCount()) {
		     fld = getColHeader(idx);
                  }
		  else {
		     fld = null;
                  }
               }
            }

	    if(fld != null) {
	       fidx++;

	       if(fidx >= 0 && fidx < fld.getFieldCount()) {
		  current = fld.getField(fidx);
		  return true;
               }
	       else {
		  // When a header has no fields left, move to the next header by recursion; once past the
		  // last column header, fld becomes null and the walk stops.
		  fidx = -1;
		  return hasMoreElements();
               }
            }
	    else {
	       return false;
            }
         }

	 public Object nextElement() {
	    return current;
         }

	 Object current = null;
	 Field fld = null;
	 int index = -1;
	 int fidx = -1;
      };
   }

   /**
    * Add a field to rows.
    */
   public void addRowHeader(Field field) {
      // Duplicates are ignored so each field appears once on an axis and the per-field maps stay
      // one to one.
      if(!rows.contains(field)) {
         rows.add(field);
      }
   }

   /**
    * Set the row field at the speicified index.
    */
   public void setRowHeader(int idx, Field col) {
      rows.set(idx, col);
   }

   /**
    * Get the count of row header.
    */
   public int getRowHeaderCount() {
      return rows.size();
   }

   /**
    * Get the row header at the specified index.
    */
   public Field getRowHeader(int idx) {
      return (Field)rows.get(idx);
   }

   /**
    * Get the row headers.
    */
   public Field[] getRowHeaders() {
      // This returns a new array; changing it does not change the stored headers.
      return (Field[])rows.toArray(new Field[rows.size()]);
   }

   /**
    * Remove the row header at the specified index.
    */
   public void removeRowHeader(int idx) {
      rows.remove(idx);
   }

   /**
    * Remove all the row headers.
    */
   public void removeAllRowHeaders() {
      this.rows.clear();
   }

   /**
    * Add a field to columns.
    */
   public void addColHeader(Field field) {
      if(!cols.contains(field)) {
         cols.add(field);
      }
   }

   /**
    * Set the col field at the speicified index.
    */
   public void setColHeader(int idx, Field col) {
      cols.set(idx, col);
   }

   /**
    * Get the count of column headers.
    */
   public int getColHeaderCount() {
      return cols.size();
   }

   /**
    * Get the column header at the specified index.
    */
   public Field getColHeader(int idx) {
      return (Field)cols.get(idx);
   }

   /**
    * Get the column headers.
    */
   public Field[] getColHeaders() {
      return (Field[])cols.toArray(new Field[cols.size()]);
   }

   /**
    * Remove the column header at the specified index.
    */
   public void removeColHeader(int idx) {
      cols.remove(idx);
   }

   /**
    * Remove all the column headers.
    */
   public void removeAllColHeaders() {
      this.cols.clear();
   }

   /**
    * Set the suppress row grand total flag.
    * If true, the row grand totals are suppressed. True by default.
    */
   public void setSuppressRowGrandTotal(boolean v) {
      supRowGrandTotal = v;
   }

   /**
    * Check if the row grand total are suppressed.
    * If true, the row grand totals are suppressed. True by default.
    */
   public boolean isSuppressRowGrandTotal() {
      return supRowGrandTotal;
   }

   /**
    * Set the suppress column grand total flag.
    * If true, the column grand totals are suppressed. True by default.
    */
   public void setSuppressColumnGrandTotal(boolean v) {
      supColGrandTotal = v;
   }

   /**
    * Check if the column grand total are suppressed.
    * If true, the column grand totals are suppressed. True by default.
    */
   public boolean isSuppressColumnGrandTotal() {
      return supColGrandTotal;
   }

   /**
    * Set the suppress row group total flag for row field.
    * If true, the row group totals are suppressed. True by default.
    */
   public void setSuppressRowGroupTotal(Field field, boolean v) {
      // Row and column group flags share one map keyed by field, so the same field on both axes
      // shares one flag.
      setSuppressGroupTotal(field, v);
   }

   /**
    * Check if the row group total are suppressed.
    * If true, the row group totals are suppressed. True by default.
    */
   public boolean isSuppressRowGroupTotal(Field field) {
      return isSuppressGroupTotal(field);
   }

   /**
    * Set the suppress column group total flag for field.
    * If true, the column group totals are suppressed. True by default.
    */
   public void setSuppressColumnGroupTotal(Field field, boolean v) {
      setSuppressGroupTotal(field, v);
   }

   /**
    * Check if the column group total are suppressed.
    * If true, the column group totals are suppressed. True by default.
    */
   public boolean isSuppressColumnGroupTotal(Field field) {
      return isSuppressGroupTotal(field);
   }

   /**
    * Set the suppress group total flag for field.
    * If true, the group totals are suppressed. True by default.
    */
   public void setSuppressGroupTotal(Field field, boolean v) {
      supGroupTotal.put(field, Boolean.valueOf(v));
   }

   /**
    * Check if the group total are suppressed.
    * If true, the group totals are suppressed. True if not set.
    */
   public boolean isSuppressGroupTotal(Field field) {
      Boolean val = (Boolean) supGroupTotal.get(field);
      return val == null ? true : val.booleanValue();
   }

   /**
    * Set the suppress row subtotal flag.
    * If true, the row subtotals are suppressed, otherwise false.
    */
   public void setSuppressRowSubtotal(boolean v) {
      supRowSubtotal = v;
   }

   /**
    * Check if the row subtotals are suppressed.
    * If true, the row subtotals are suppressed, otherwise false.
    * @return true if suppressed.
    */
   public boolean isSuppressRowSubtotal() {
      return supRowSubtotal;
   }

   /**
    * Set the suppress column subtotal flag.
    * If true, the column subtotals are suppressed, otherwise false.
    */
   public void setSuppressColumnSubtotal(boolean v) {
      supColSubtotal = v;
   }

   /**
    * Check if the column subtotals are suppressed.
    * If true, the column subtotals are suppressed, otherwise false.
    * @return true if suppressed.
    */
   public boolean isSuppressColumnSubtotal() {
      return supColSubtotal;
   }

   /**
    * Set the order of a header.
    * @param header the specified field.
    * @param info the order info.
    */
   public void setHeaderOrder(Field header, OrderInfo info) {
      // A null order clears the entry, and getHeaderOrder then falls back to a default.
      if(info != null) {
	 headerOrders.put(header, info);
      }
      else {
	 headerOrders.remove(header);
      }
   }

   /**
    * Get the order of a header.
    * @param header the specified field.
    */
   public OrderInfo getHeaderOrder(Field header) {
      OrderInfo info = (OrderInfo) headerOrders.get(header);
      // Callers never get null here: a missing order comes back as a new OrderInfo(1), which is
      // not stored.
      return info == null ? new OrderInfo(1) : info;
   }

   /**
    * Clear binding.
    */
   public void clear() {
      super.clear();
      rows.clear();
      cols.clear();
      supGroupTotal.clear();
      headerOrders.clear();
   }

   /**
    * Only the aggregates are carried into the group attributes; the headers are not.
    */
   public GroupAttr createGroupAttr() {
      GroupAttr ga = new GroupAttr();
      AggregateField[] aggrs = getAggregates();

      for(int i = 0; i < aggrs.length; i++) {
	 ga.addAggregate(aggrs[i]);
      }

      return ga;
   }

   /**
    * Find all variables defined in this objects.
    * @return an enumeration of all variables.
    */
   public Enumeration getAllVariables() {
      Vector vars = new Vector();

      for(Enumeration e=headerOrders.elements(); e.hasMoreElements();) {
         OrderInfo info = (OrderInfo)e.nextElement();

         // Only specific orders hold named groups whose conditions can reference variables.
         if(!info.isSpecific()) {
            continue;
         }

         NamedGroupInfo ngi = info.getNamedGroupInfo();
         String[] groups = info.getGroupNames();

         for(int i = 0; i < groups.length; i++) {
            ConditionList conds = ngi.getGroupCondition(groups[i]);

            // Null condition slots are skipped.
            for(int j = 0; j < conds.getSize(); j++) {
               Condition cond = conds.getCondition(j);

               if(cond != null) {
                  UserVariable[] uvars = cond.getAllVariables();

                  for(int k = 0; k < uvars.length; k++) {
                     vars.addElement(uvars[k]);
                  }
               }
            }
         }
      }

      return vars.elements();
   }

   /**
    * Replace the variable in this object with its value defined in
    * the specified variable table.
    * @param vt the specified variable table.
    */
   public void replaceVariables(VariableTable vt) {
      // The variables are replaced in place in the stored conditions, so every later filter built
      // from this object uses the replaced values.
      for(Enumeration e=headerOrders.elements(); e.hasMoreElements(); ) {
         OrderInfo info = (OrderInfo)e.nextElement();

         if(!info.isSpecific()) {
            continue;
         }

         NamedGroupInfo ngi = info.getNamedGroupInfo();
         String[] groups = info.getGroupNames();

         for(int i = 0; i < groups.length; i++) {
            ConditionList conds = ngi.getGroupCondition(groups[i]);

            for(int j = 0; j < conds.getSize(); j++) {
               Condition cond = conds.getCondition(j);

               if(cond != null) {
                  cond.replaceVariable(vt);
               }
            }
         }
      }
   }

   /**
    * Check if an element precedes another element.
    * @return true if oa is before ob, false otherwise.
    */
   protected boolean isPreceding(Field oa, Field ob) {
      return false;
   }

   /**
    * Write the attribute data.
    * @param out the specified print writer.
    */
   protected void writeAttributes(PrintWriter out) {
      out.print("supRowGrandTotal=\"" + isSuppressRowGrandTotal() + "\"");
      out.print(" supColGrandTotal=\"" + isSuppressColumnGrandTotal() + "\"");
      out.print(" supRowSubtotal=\"" + isSuppressRowSubtotal() + "\"");
      out.print(" supColSubtotal=\"" + isSuppressColumnSubtotal() + "\"");
   }

   /**
    * Write the contents.
    * @param out the specified print writer.
    */
   protected void writeContents(PrintWriter out) {
      super.writeContents(out);

      out.println("<rows>");

      for(int i = 0; i < rows.size(); i++) {
	 Field field = (Field) rows.get(i);
	 // getHeaderOrder never returns null, so each header writes an order, the default one
	 // included.
	 OrderInfo order = getHeaderOrder(field);
	 TopNInfo topn = getTopN(field);

	 // The suppress flag is written for every header, including the unset default of true, so a
	 // header read back always gets an explicit flag.
	 out.println("<header suppressGroupTotal=\"" +
		     isSuppressGroupTotal(field) + "\">");
	 field.writeXML(out);

	 if(order != null) {
	    order.writeXML(out);
         }

	 if(topn != null) {
	    topn.writeXML(out);
         }

	 out.println("</header>");
      }

      out.println("</rows>");
      out.println("<cols>");

      for(int i = 0; i < cols.size(); i++) {
	 Field field = (Field) cols.get(i);
	 OrderInfo order = getHeaderOrder(field);
	 TopNInfo topn = getTopN(field);

	 out.println("<header suppressGroupTotal=\"" +
		     isSuppressGroupTotal(field) + "\">");
	 field.writeXML(out);

	 if(order != null) {
	    order.writeXML(out);
         }

	 if(topn != null) {
	    topn.writeXML(out);
         }

	 out.println("</header>");
      }

      out.println("</cols>");
   }

   /**
    * Parse the attribute data.
    * @param elem the specified xml element.
    * @param v the specified version.
    */
   protected void parseAttributes(Element elem, String v, int dup)
      throws Exception
   {
      // A missing or non-"true" attribute reads as false, even though the fields default to true.
      String val = Tool.getAttribute(elem, "supRowGrandTotal");
      setSuppressRowGrandTotal(val != null && val.equals("true"));

      val = Tool.getAttribute(elem, "supColGrandTotal");
      setSuppressColumnGrandTotal(val != null && val.equals("true"));

      val = Tool.getAttribute(elem, "supRowSubtotal");
      setSuppressRowSubtotal(val != null && val.equals("true"));

      val = Tool.getAttribute(elem, "supColSubtotal");
      setSuppressColumnSubtotal(val != null && val.equals("true"));
   }

   /**
    * Parse the contents.
    */
   protected void parseContents(Element elem, String version, int dup)
      throws Exception
   {
      super.parseContents(elem, version, dup);
      // Only the first rows element and the first cols element are read; any later ones are
      // ignored.
      NodeList columns = Tool.getChildNodesByTagName(elem, "rows");

      if(columns.getLength() > 0) {
	 Element col = (Element) columns.item(0);
	 parseHeaders(col, version, dup, true);
      }

      columns = Tool.getChildNodesByTagName(elem, "cols");

      if(columns.getLength() > 0) {
	 Element col = (Element) columns.item(0);
	 parseHeaders(col, version, dup, false);
      }
   }

   private void parseHeaders(Element columns, String version, int dup, boolean row)
      throws Exception
   {
      NodeList cols = columns.getChildNodes();

      for(int i = 0; i < cols.getLength(); i++) {
         // Text and whitespace nodes between elements are skipped.
         if(!(cols.item(i) instanceof Element)) {
	    continue;
         }

	 Element col = (Element) cols.item(i);

	 if(col.getTagName().equals("header")) {
	    parseHeader(col, version, dup, row);
         }
      }
   }

   private void parseHeader(Element col, String version, int dup, boolean row)
      throws Exception
   {
      String val = Tool.getAttribute(col, "suppressGroupTotal");
      // The flag is false unless the attribute reads exactly "true".
      boolean suppressGroupTotal = val != null && val.equals("true");
      Field column = null;
      OrderInfo order = null;
      TopNInfo topn = null;
      NodeList children = col.getChildNodes();

      for(int j = 0; j < children.getLength(); j++) {
	 if(!(children.item(j) instanceof Element)) {
	    continue;
	 }

	 Element colobj = (Element) children.item(j);
	 // Each child is read through the report helper, and the type of the result decides which slot
	 // it fills; if the same type appears more than once, the last one wins.
	 Object obj = ReportHelper.getReportHelper(colobj, version, dup).
	     read(colobj, null);

	 if(Field.class.isAssignableFrom(obj.getClass())) {
	    column = (Field) obj;
	 }
	 else if(OrderInfo.class.isAssignableFrom(obj.getClass())) {
	    order = (OrderInfo) obj;
	 }
	 else if(TopNInfo.class.isAssignableFrom(obj.getClass())) {
	    topn = (TopNInfo) obj;
	 }
      }

      // A header element with no field adds nothing, and any order or top-N it held is dropped.
      if(column != null) {
	 if(row) {
	    addRowHeader(column);
         }
	 else {
	    addColHeader(column);
         }

	 // The flag, order and top-N are keyed by the parsed field, so they are set after it is added;
	 // if an equal field is already present, only the maps are updated.
	 setSuppressGroupTotal(column, suppressGroupTotal);

	 if(order != null) {
	    setHeaderOrder(column, order);
         }

	 if(topn != null) {
	    setTopN(column, topn);
         }
      }
   }

   /**
    * Clone this crosstab attr.
    */
   public Object clone() {
      // The superclass clone is followed by fresh collections here, so the copy never shares the
      // rows, cols or per-field maps with this object and edits on one side do not leak into the
      // other.
      CrosstabAttr attr = (CrosstabAttr) super.clone();
      attr.rows = new ArrayList();
      attr.cols = new ArrayList();
      attr.supGroupTotal = new Hashtable();
      attr.headerOrders = new Hashtable();

      // The flags and orders are keyed by Field, so each one is re-keyed to the cloned field; a
      // header with no stored flag or order gets none in the copy and so reads as the defaults.
      for(int i = 0; i < rows.size(); i++) {
	 Field field = (Field) rows.get(i);
	 Field field2 = (Field) field.clone();
	 attr.rows.add(field2);

	 Boolean bool = (Boolean) supGroupTotal.get(field);
	 OrderInfo info = (OrderInfo) headerOrders.get(field);
	 OrderInfo info2 = (info == null) ? null : (OrderInfo) info.clone();

	 if(field2 != null) {
	    if(bool != null) {
	       attr.supGroupTotal.put(field2, bool);
            }

	    if(info2 != null) {
	       attr.headerOrders.put(field2, info2);
            }
         }
      }

      // Column headers are copied the same way as row headers, into the same two maps on the copy.
      for(int i = 0; i < cols.size(); i++) {
	 Field field = (Field) cols.get(i);
	 Field field2 = (Field) field.clone();
	 attr.cols.add(field2);

	 Boolean bool = (Boolean) supGroupTotal.get(field);
	 OrderInfo info = (OrderInfo) headerOrders.get(field);
	 OrderInfo info2 = (info == null) ? null : (OrderInfo) info.clone();

	 if(field2 != null) {
	    if(bool != null) {
	       attr.supGroupTotal.put(field2, bool);
            }

	    if(info2 != null) {
	       attr.headerOrders.put(field2, info2);
            }
         }
      }

      return attr;
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof CrosstabAttr)) {
	 return false;
      }

      CrosstabAttr ctattr = (CrosstabAttr) obj;

      if(this.getRowHeaderCount() != ctattr.getRowHeaderCount() ||
         this.getColHeaderCount() != ctattr.getColHeaderCount() ||
         this.getAggregateCount() != ctattr.getAggregateCount())
      {
         return false;
      }

      // Rows, columns and aggregates are each compared item by item only when the counts on both
      // sides match.
      if(this.getRowHeaderCount() == ctattr.getRowHeaderCount()) {
	 for(int i = 0; i < this.getRowHeaderCount(); i++) {
	    if(!this.getRowHeader(i).equals(ctattr.getRowHeader(i))) {
	       return false;
            }
         }
      }

      if(this.getColHeaderCount() == ctattr.getColHeaderCount()) {
	 for(int i = 0; i < this.getColHeaderCount(); i++) {
	    if(!this.getColHeader(i).equals(ctattr.getColHeader(i))) {
	       return false;
            }
         }
      }

      if(this.getAggregateCount() == ctattr.getAggregateCount()) {
	 for(int i = 0; i < this.getAggregateCount(); i++) {
	    if(!this.getAggregate(i).equals(ctattr.getAggregate(i))) {
	       return false;
            }
         }
      }

      return true;
   }

   private ArrayList rows = new ArrayList();
   private ArrayList cols = new ArrayList();
   private Hashtable supGroupTotal = new Hashtable();
   private Hashtable headerOrders = new Hashtable();
   /**
    * Grand totals and subtotals are suppressed until they are set otherwise.
    */
   private boolean supRowGrandTotal = true;
   private boolean supColGrandTotal = true;
   private boolean supRowSubtotal = true;
   private boolean supColSubtotal = true;
   // key used in the style options for the grand total
   private static final Field GRAND = new BaseField("");
}
