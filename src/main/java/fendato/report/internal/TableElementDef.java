package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Presenter;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.internal.info.ElementInfo;
import fendato.report.internal.info.TableElementInfo;
import fendato.report.lens.AttributeTableLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.painter.PresenterPainter;
import fendato.report.style.TableStyle;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.io.Serializable;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table element prints the data of a TableLens as a table. The data may
 * come from a binding (a query filtered, grouped and summarized), and is
 * shown with the attributes set on the element: row and column attributes
 * (alignment, format, line wrap, presenter, suppression of zeros and
 * duplicates), cell spans, column header texts and a table style. The
 * table layout and widths decide how the columns fill the page:
 * <ul>
 * <li>TABLE_FIT_CONTENT: each column as wide as its content</li>
 * <li>TABLE_FIT_PAGE: the columns fill the width of the page</li>
 * <li>TABLE_EQUAL_WIDTH: all columns of the same width</li>
 * <li>TABLE_FIT_CONTENT_1PP, TABLE_FIT_CONTENT_PAGE: as wide as the
 * content, at most one page wide or wrapped to the page</li>
 * </ul>
 * A table width, or fixed column widths, override the layout.
 */
public class TableElementDef extends BaseElement
   implements TableElement, TableGroupable, Tabular
{
   /**
    * Create a table that belongs to no report.
    */
   public TableElementDef() {
   }

   /**
    * Create a table without data. The data comes from its binding.
    * @param report the report.
    */
   public TableElementDef(ReportSheet report) {
      // A 0 by 0 table keeps the table non-null, so getFilterTable still runs the binding.
      this(report, new DefaultTableLens(0, 0));
   }

   /**
    * Create a table.
    * @param report the report.
    * @param table the table data.
    */
   public TableElementDef(ReportSheet report, TableLens table) {
      super(report, true);
      this.table = table;
   }

   /**
    * Create the information object of a table.
    */
   protected ElementInfo createElementInfo() {
      return new TableElementInfo();
   }

   /**
    * Get the table data, as it is set.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the table data.
    */
   public void setTable(TableLens table) {
      this.table = table;
      resetFilter();
   }

   /**
    * Get the table data filtered by the binding of the element (its
    * conditions, column selection and summary). The result is kept until
    * the table or the binding changes, or the report is printed again.
    */
   public TableLens getFilterTable() {
      // The filtered table is built once and cached; setTable, setBindingAttr, resetPrint and
      // clone drop it. Without a binding, or without a report, the table itself is used. With no
      // table the result is null and nothing is cached.
      if(ftable == null && table != null) {
         ftable = table;

         if(getBindingAttr() != null && getReport() != null) {
            ftable = getBindingAttr().createFilter(table, getReport(), 3);
         }
      }

      return ftable;
   }

   /**
    * Get the table as it is printed: the filtered table with the row,
    * column and cell attributes and the highlights of the element and its
    * style applied.
    */
   public TableLens getTopTable() {
      TableLens tbl = getFilterTable();

      if(tbl == null) {
         return null;
      }

      // The attributes wrap the filtered table and the style wraps that, so the style works on
      // values already formatted and suppressed.
      tbl = new AttrLens(this, tbl);

      TableStyle style = getStyle();

      if(style != null) {
         // The style is the same object the element information holds. It is pointed at the new
         // lens on every call, so a table returned earlier now shows the newest lens too.
         style.setTable(tbl);
         tbl = style;
      }

      return tbl;
   }

   /**
    * Get the table layout, a StyleConstants TABLE_ constant.
    */
   public int getLayout() {
      return info().getLayout();
   }

   /**
    * Set the table layout.
    */
   public void setLayout(int autosize) {
      info().setLayout(autosize);
   }

   /**
    * Get the table width in inches, 0 if the width follows the layout.
    */
   public double getTableWidth() {
      return tableWidth;
   }

   /**
    * Set the table width in inches.
    */
   public void setTableWidth(double width) {
      this.tableWidth = width;
   }

   /**
    * Get the fixed column widths in points, null if the widths follow the
    * layout.
    */
   public int[] getFixedWidths() {
      return fixedWidths;
   }

   /**
    * Set the fixed column widths in points, null to follow the layout.
    */
   public void setFixedWidths(int[] widths) {
      this.fixedWidths = widths;
   }

   /**
    * Get the largest width of a column, in inches, 0 for no limit.
    */
   public float getMaxColWidth() {
      return maxColWidth;
   }

   /**
    * Set the largest width of a column, in inches, 0 for no limit.
    */
   public void setMaxColWidth(float width) {
      this.maxColWidth = width;
   }

   /**
    * Get the cell padding in points.
    */
   public Insets getPadding() {
      return info().getPadding();
   }

   /**
    * Set the cell padding in points.
    */
   public void setPadding(Insets padding) {
      info().setPadding(padding);
   }

   /**
    * Get the space after the table in points.
    */
   public int getTableAdvance() {
      return tableAdvance;
   }

   /**
    * Set the space after the table in points.
    */
   public void setTableAdvance(int adv) {
      this.tableAdvance = adv;
   }

   /**
    * Check if a single row is kept from being left alone on a page.
    */
   public boolean isOrphanControl() {
      return info().isOrphanControl();
   }

   /**
    * Set the orphan control of the rows.
    */
   public void setOrphanControl(boolean orphan) {
      info().setOrphanControl(orphan);
   }

   /**
    * Check whether the column widths are kept in the report template.
    */
   public boolean isEmbedWidth() {
      return embedWidth;
   }

   /**
    * Set whether the column widths are kept in the report template.
    */
   public void setEmbedWidth(boolean embed) {
      this.embedWidth = embed;
   }

   /**
    * Check if the table data is kept in the report template.
    */
   public boolean isEmbedded() {
      return info().isEmbedded();
   }

   /**
    * Set whether the table data is kept in the report template.
    */
   public void setEmbedded(boolean embed) {
      info().setEmbedded(embed);
   }

   /**
    * Get the style of the table, null if none.
    */
   public TableStyle getStyle() {
      return info().getStyle();
   }

   /**
    * Set the style of the table.
    */
   public void setStyle(TableStyle style) {
      info().setStyle(style);
   }

   /**
    * Get the id used to localize a column header.
    */
   public String getTextID(String header) {
      // Null when the header has no id.
      return (String) textIDs.get(header);
   }

   /**
    * Get the column headers with an id used to localize them, sorted.
    */
   public String[] getTextIDHeaders() {
      return Tool.getHashtableNames(textIDs, false);
   }

   /**
    * Set the id used to localize a column header. A null id removes it.
    */
   public void setTextID(String header, String id) {
      // A Hashtable takes no null value, so a null id removes the entry instead.
      if(id == null) {
         textIDs.remove(header);
      }
      else {
         textIDs.put(header, id);
      }
   }

   /**
    * Get the hyperlink of the cells of a column.
    */
   public Hyperlink getHyperlink(String column) {
      return (Hyperlink) links.get(column);
   }

   /**
    * Get the names of the columns that have a hyperlink.
    */
   public Enumeration getHyperlinkNames() {
      return links.keys();
   }

   /**
    * Set the hyperlink of the cells of a column. A null link removes it.
    */
   public void setHyperlink(String column, Hyperlink link) {
      // A Hashtable takes no null value, so a null link removes the entry instead.
      if(link == null) {
         links.remove(column);
      }
      else {
         links.put(column, link);
      }
   }

   /**
    * Set the span of a cell: the number of columns (width) and rows
    * (height) it covers. A null span removes it.
    */
   public void setCellSpan(int row, int col, Dimension span) {
      // Spans are keyed by Point(col, row), with x as the column. getCellSpan builds its key the
      // same way, and Point equality lets a new Point find the entry.
      Point pos = new Point(col, row);

      if(span == null) {
         spans.remove(pos);
      }
      else {
         spans.put(pos, span);
      }
   }

   /**
    * Get the spans set on the element: Point(col, row) to Dimension.
    */
   public Hashtable getCellSpans() {
      return spans;
   }

   /**
    * Get the span of a cell set on the element, null if none.
    */
   public Dimension getCellSpan(int row, int col) {
      return (Dimension) spans.get(new Point(col, row));
   }

   /**
    * Set the number of header rows whose texts the element replaces.
    */
   public void setHeaderRowCount(int count) {
      info().setHeaderRowCount(count);
   }

   /**
    * Get the number of header rows whose texts the element replaces.
    */
   public int getHeaderRowCount() {
      return info().getHeaderRowCount();
   }

   /**
    * Set the text shown in a header row of a column, in place of the
    * header of the table.
    * @param col the column header in the table.
    * @param hrow the header row.
    * @param text the text shown, null to show the table header.
    */
   public void setHeader(Object col, int hrow, String text) {
      info().setColumnHeader(col, hrow, text);
   }

   /**
    * Get the text shown in a header row of a column, null if the table
    * header is shown.
    */
   public String getHeader(Object col, int hrow) {
      return info().getColumnHeader(col, hrow);
   }

   /**
    * Set the alignment of a row range (HEADER_ROW, ALL_CELLS,
    * TRAILER_ROW); -1 for the default.
    */
   public void setRowAlignment(String name, int align) {
      info().setRowAlignment(name, align);
   }

   /**
    * Set the alignment of a column (a header or ALL_CELLS); -1 for the
    * default.
    */
   public void setColAlignment(String name, int align) {
      info().setColAlignment(name, align);
   }

   /**
    * Set the format of a row: the format type (e.g. DecimalFormat) and its
    * pattern.
    */
   public void setRowFormat(String name, String fmt, String spec) {
      info().setRowFormat(name, fmt, spec);
   }

   /**
    * Set the format of a column: the format type (e.g. DecimalFormat) and
    * its pattern.
    */
   public void setColFormat(String name, String fmt, String spec) {
      info().setColFormat(name, fmt, spec);
   }

   /**
    * Set whether the text of the cells of a row range is wrapped.
    */
   public void setRowLineWrap(String name, boolean wrap) {
      info().setRowLineWrap(name, wrap);
   }

   /**
    * Set whether the text of the cells of a column is wrapped.
    */
   public void setColLineWrap(String name, boolean wrap) {
      info().setColLineWrap(name, wrap);
   }

   /**
    * Set whether zero values are hidden in a row range.
    */
   public void setRowSuppressIfZero(String name, boolean suppress) {
      info().setRowSuppressIfZero(name, suppress);
   }

   /**
    * Set whether zero values are hidden in a column.
    */
   public void setColSuppressIfZero(String name, boolean suppress) {
      info().setColSuppressIfZero(name, suppress);
   }

   /**
    * Set whether a value equal to the value above it is hidden in a row
    * range.
    */
   public void setRowSuppressIfDuplicate(String name, boolean suppress) {
      info().setRowSuppressIfDuplicate(name, suppress);
   }

   /**
    * Set whether a value equal to the value above it is hidden in a
    * column.
    */
   public void setColSuppressIfDuplicate(String name, boolean suppress) {
      info().setColSuppressIfDuplicate(name, suppress);
   }

   /**
    * Set the presenter (a Presenter class name) that paints the cells of a
    * row.
    */
   public void setRowPresenter(String name, String presenter) {
      info().setRowPresenter(name, presenter);
   }

   /**
    * Set the presenter (a Presenter class name) that paints the cells of a
    * column.
    */
   public void setColPresenter(String name, String presenter) {
      info().setColPresenter(name, presenter);
   }

   /**
    * Get the names of the rows with attributes: HEADER_ROW, ALL_CELLS,
    * TRAILER_ROW.
    */
   public Enumeration getAttributeRows() {
      return info().getAttributeRows();
   }

   /**
    * Get the names of the columns with attributes: column headers or
    * ALL_CELLS.
    */
   public Enumeration getAttributeCols() {
      return info().getAttributeCols();
   }

   /**
    * Get the attributes of a row range; an empty attribute is added for a
    * name without one.
    */
   public TableAttr getRowAttribute(String name) {
      return info().getRowAttribute(name);
   }

   /**
    * Set the attributes of a row range.
    */
   public void setRowAttribute(String name, TableAttr attr) {
      info().setRowAttribute(name, attr);
   }

   /**
    * Remove the attributes of a row range.
    */
   public void removeRowAttribute(String name) {
      info().removeRowAttribute(name);
   }

   /**
    * Get the attributes of a column; an empty attribute is added for a
    * name without one.
    */
   public TableAttr getColAttribute(String name) {
      return info().getColAttribute(name);
   }

   /**
    * Set the attributes of a column.
    */
   public void setColAttribute(String name, TableAttr attr) {
      info().setColAttribute(name, attr);
   }

   /**
    * Remove the attributes of a column.
    */
   public void removeColAttribute(String name) {
      info().removeColAttribute(name);
   }

   /**
    * Get the highlights of the table.
    */
   public HighlightAttr getHighlightFilter() {
      return info().getHighlightFilter();
   }

   /**
    * Set the highlights of the table.
    */
   public void setHighlightFilter(HighlightAttr attr) {
      info().setHighlightFilter(attr);
   }

   /**
    * Get the data binding, null if none.
    */
   public BindingAttr getBindingAttr() {
      return info().getBindingAttr();
   }

   /**
    * Set the data binding. The data is filtered again.
    */
   public void setBindingAttr(BindingAttr attr) {
      info().setBindingAttr(attr);
      resetFilter();
   }

   /**
    * Get the source of the binding, null if none.
    */
   public SourceAttr getSourceAttr() {
      return info().getSourceAttr();
   }

   /**
    * Check if the table has no data source.
    */
   public boolean isSourceBlank() {
      return info().isSourceBlank();
   }

   /**
    * Get the summary of the binding, null if none.
    */
   public SummaryAttr getSummaryAttr() {
      return info().getSummaryAttr();
   }

   /**
    * Get the data view of the table.
    */
   public DataViewAttr getDataViewAttr() {
      return info().getDataViewAttr();
   }

   /**
    * Set the data view of the table.
    */
   public void setDataViewAttr(DataViewAttr attr) {
      info().setDataViewAttr(attr);
   }

   /**
    * Check if the table can be changed in an adhoc viewer.
    */
   public boolean isAdhocEnabled() {
      return info().isAdhocEnabled();
   }

   /**
    * Set whether the table can be changed in an adhoc viewer.
    */
   public void setAdhocEnabled(boolean adhoc) {
      info().setAdhocEnabled(adhoc);
   }

   /**
    * Get the cells that run the onClick script, by row and column names,
    * null if none.
    */
   public ClickRangeAttr[] getClickRangeAttr() {
      return clicks;
   }

   /**
    * Set the cells that run the onClick script, by row and column names.
    */
   public void setClickRangeAttr(ClickRangeAttr[] clicks) {
      this.clicks = clicks;
   }

   /**
    * Set the cells that run the onClick script, by position.
    */
   public void setOnClickRange(Point[] range) {
      this.onClick = range;
   }

   /**
    * Drop the filtered data, so it is filtered again when printed.
    */
   public void resetPrint() {
      // Printing again drops the cached filter, so the binding runs on current data.
      super.resetPrint();
      resetFilter();
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Table";
   }

   /**
    * Create a copy of the table element. The copy shares the table data.
    */
   public Object clone() {
      // The maps are copied, so either element can add or remove entries on its own. The spans,
      // links and ids inside them, the table data, the fixed widths and the click arrays stay
      // shared. The cached filter is dropped so the copy builds its own on first use.
      TableElementDef elem = (TableElementDef) super.clone();

      elem.textIDs = (Hashtable) textIDs.clone();
      elem.links = (Hashtable) links.clone();
      elem.spans = (Hashtable) spans.clone();
      elem.ftable = null;
      return elem;
   }

   private TableElementInfo info() {
      // The cast relies on createElementInfo returning a TableElementInfo.
      return (TableElementInfo) einfo;
   }

   private void resetFilter() {
      ftable = null;
   }

   /**
    * The row and cell ranges a table attribute or click range names: the
    * header rows, the trailer rows, or all other cells.
    */
   public static final String HEADER_ROW = "__HEADER_ROW__";
   public static final String TRAILER_ROW = "__TRAILER_ROW__";
   public static final String ALL_CELLS = "__ALL CELLS__";

   /**
    * The cells of a table that run the onClick script, by the name of
    * their row range (HEADER_ROW, TRAILER_ROW or ALL_CELLS) and of their
    * column (a column header or ALL_CELLS).
    */
   public static class ClickRangeAttr implements Serializable {
      /**
       * Create a click range.
       * @param row the row range name.
       * @param col the column name.
       */
      public ClickRangeAttr(String row, String col) {
         this.row = row;
         this.col = col;
      }

      /**
       * Get the row range name.
       */
      public String getRow() {
         return row;
      }

      /**
       * Get the column name.
       */
      public String getCol() {
         return col;
      }

      public String toString() {
         return "ClickRangeAttr[" + row + "," + col + "]";
      }

      private String row;
      private String col;
   }

   /**
    * The lens that shows a table with the attributes and the highlights of
    * the element.
    */
   private static class AttrLens extends AttributeTableLens {
      AttrLens(TableElementDef elem, TableLens table) {
         super(table);
         // The element is read on every call, so attributes, spans and highlights changed after
         // the lens is made still apply.
         this.elem = elem;
      }

      /**
       * getAttr returns an attribute only when its alignment is set, so intValue cannot fail here.
       * The same holds for linewrap below.
       */
      public int getAlignment(int r, int c) {
         TableAttr attr = getAttr(r, c, ALIGNMENT);
         return (attr != null) ?
            attr.alignment.intValue() : super.getAlignment(r, c);
      }

      public boolean isLineWrap(int r, int c) {
         TableAttr attr = getAttr(r, c, LINEWRAP);
         return (attr != null) ?
            attr.linewrap.booleanValue() : super.isLineWrap(r, c);
      }

      public Dimension getSpan(int r, int c) {
         // A span set on the element overrides the table's span. Positions are those of the
         // filtered table this lens wraps.
         Dimension span = elem.getCellSpan(r, c);
         return (span != null) ? span : super.getSpan(r, c);
      }

      public Font getFont(int r, int c) {
         // A highlight overrides only the properties it sets. Each property it leaves null falls
         // back to the table.
         Highlight h = getHighlight(r, c);
         return (h != null && h.getFont() != null) ?
            h.getFont() : super.getFont(r, c);
      }

      public Color getForeground(int r, int c) {
         Highlight h = getHighlight(r, c);
         return (h != null && h.getForeground() != null) ?
            h.getForeground() : super.getForeground(r, c);
      }

      public Color getBackground(int r, int c) {
         Highlight h = getHighlight(r, c);
         return (h != null && h.getBackground() != null) ?
            h.getBackground() : super.getBackground(r, c);
      }

      /**
       * Get the highlight of a cell below the header rows: the first one of
       * the highlight group of its column whose conditions its row meets.
       */
      private Highlight getHighlight(int r, int c) {
         HighlightAttr attr = elem.getHighlightFilter();
         // The group is found by the raw row-0 header, so a column without a header is never
         // highlighted.
         Object header = super.getObject(0, c);
         HighlightGroup group = (attr == null || header == null) ? null :
            attr.getHighlightGroup(header.toString());

         // Header rows are never highlighted.
         return (group == null || r < getHeaderRowCount()) ? null :
            group.findHighlight(getTable(), r, c);
      }

      /**
       * Get the value of a cell: a header text set on the element, or the
       * value formatted, painted by a presenter, or hidden when it is a
       * zero or a duplicate of the value above and the attributes say so.
       */
      public Object getObject(int r, int c) {
         Object val = super.getObject(r, c);

         // Header rows are counted by this lens, not by the element's setHeaderRowCount. The text
         // set on the element is looked up by the raw header in row 0, and a header row without
         // such a text keeps the table value.
         if(r < getHeaderRowCount()) {
            Object header = super.getObject(0, c);
            String text = (header == null) ?
               null : elem.getHeader(header, r);

            return (text != null) ? text : val;
         }

         // A null value returns before any attribute lookup, so it is never formatted or passed to
         // a presenter.
         if(val == null) {
            return null;
         }

         TableAttr attr = getAttr(r, c, SUPPRESS_ZERO);

         // Any Number whose double value is 0 is hidden, so 0, 0L and -0.0 are all hidden. NaN and
         // the text "0" are shown.
         if(attr != null && val instanceof Number &&
            ((Number) val).doubleValue() == 0)
         {
            return null;
         }

         attr = getAttr(r, c, SUPPRESS_DUPLICATE);

         // This compares with the raw value above, not the value shown there. In a run 5, 5, 5
         // below one header row, only the first 5 is shown. The first data row is never hidden,
         // because r must be past the header rows.
         if(attr != null && r > getHeaderRowCount() &&
            val.equals(super.getObject(r - 1, c)))
         {
            return null;
         }

         // The presenter is tried before the format, so a value the presenter takes is painted and
         // never formatted.
         attr = getAttr(r, c, PRESENTER);

         if(attr != null) {
            Presenter presenter = getPresenter(attr.presenter);

            if(presenter != null && presenter.isPresenterOf(val)) {
               return new PresenterPainter(val, presenter);
            }
         }

         attr = getAttr(r, c, FORMAT);

         if(attr != null) {
            try {
               Format fmt = Common.getFormat(attr.format, attr.format_spec);

               if(fmt != null) {
                  return fmt.format(val);
               }
            }
            catch(Exception ex) {
               // a value the format does not take is shown as it is
            }
         }

         return val;
      }

      /**
       * Get the attribute of a cell that sets a property: the attribute of
       * its column, of all columns, or of its row range.
       */
      private TableAttr getAttr(int r, int c, int prop) {
         TableElementInfo info = (TableElementInfo) elem.einfo;
         // Row 0 of the wrapped table names the column, so header texts replaced on the element do
         // not change which attributes apply.
         Object header = super.getObject(0, c);
         // The lookup tries the cell's own header, then ALL_CELLS, then the row range. An
         // attribute that exists but leaves the property unset does not stop the search. A null
         // header skips the first name.
         String[] cols = new String[] {
            (header == null) ? null : header.toString(), ALL_CELLS};
         // A cell in the lens's header rows takes HEADER_ROW. With trailer rows, a row is a
         // trailer row when moreRows says there is nothing that many rows below it. For example,
         // with 2 trailer rows, row r is TRAILER_ROW when moreRows(r + 2) is false. Every other
         // row takes ALL_CELLS.
         String row = (r < getHeaderRowCount()) ? HEADER_ROW :
            (getTrailerRowCount() > 0 && !moreRows(
               r + getTrailerRowCount())) ? TRAILER_ROW : ALL_CELLS;
         // getColAttribute and getRowAttribute add a missing name, so only
         // the names that have attributes are looked up
         for(int i = 0; i < cols.length; i++) {
            for(Enumeration e = info.getAttributeCols(); cols[i] != null &&
                   e.hasMoreElements();)
            {
               String name = (String) e.nextElement();

               if(name.equals(cols[i]) &&
                  isSet(info.getColAttribute(name), prop))
               {
                  return info.getColAttribute(name);
               }
            }
         }

         for(Enumeration e = info.getAttributeRows(); e.hasMoreElements();) {
            String name = (String) e.nextElement();

            if(name.equals(row) && isSet(info.getRowAttribute(name), prop)) {
               return info.getRowAttribute(name);
            }
         }

         return null;
      }

      private static boolean isSet(TableAttr attr, int prop) {
         switch(prop) {
         case ALIGNMENT:
            return attr.alignment != null;
         case LINEWRAP:
            return attr.linewrap != null;
         case FORMAT:
            return attr.format != null;
         case PRESENTER:
            return attr.presenter != null;
         case SUPPRESS_ZERO:
            return attr.suppressIfZero;
         default:
            // Any property other than the five above is read as SUPPRESS_DUPLICATE.
            return attr.suppressIfDuplicate;
         }
      }

      private Presenter getPresenter(String name) {
         // The name is never null here, because getAttr returns only an attribute whose presenter
         // is set, and a Hashtable throws on a null key.
         Presenter presenter = (Presenter) presenters.get(name);

         if(presenter == null) {
            try {
               // The name must be the class name of a Presenter with a public no-argument
               // constructor. A class that cannot be loaded, made or cast is logged and gives
               // null. Null is not cached, so each such cell tries again and logs again.
               presenter = (Presenter) Class.forName(name).newInstance();
               presenters.put(name, presenter);
            }
            catch(Exception ex) {
               ReportLog.print("Presenter not found: " + name, 4);
            }
         }

         return presenter;
      }

      private static final int ALIGNMENT = 1;
      private static final int LINEWRAP = 2;
      private static final int FORMAT = 3;
      private static final int PRESENTER = 4;
      private static final int SUPPRESS_ZERO = 5;
      private static final int SUPPRESS_DUPLICATE = 6;
      private TableElementDef elem;
      /**
       * The cache belongs to one lens, and getTopTable makes a new lens on every call.
       */
      private Hashtable presenters = new Hashtable();
   }

   private TableLens table;
   /**
    * Not serialized. After reading back it is null and is rebuilt on first use.
    */
   private transient TableLens ftable;
   private double tableWidth = 0;
   private int[] fixedWidths = null;
   private float maxColWidth = 0;
   private int tableAdvance = 0;
   private boolean embedWidth = false;
   private Hashtable textIDs = new Hashtable();
   private Hashtable links = new Hashtable();
   private Hashtable spans = new Hashtable(); // Point(col, row) -> Dimension
   private ClickRangeAttr[] clicks = null;
   private Point[] onClick = null;
}
