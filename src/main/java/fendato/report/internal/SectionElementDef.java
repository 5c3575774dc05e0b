package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.Presenter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.TableLens;
import fendato.report.filter.DefaultSortedTable;
import fendato.report.filter.GroupFilter;
import fendato.report.filter.GroupedTable;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.internal.info.ElementInfo;
import fendato.report.internal.info.SectionElementInfo;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.painter.ImagePainter;
import fendato.report.painter.PresenterPainter;
import fendato.util.Tool;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A section prints the rows of a table through section bands. Its section
 * lens gives the header bands, printed once at the start (and again at the
 * top of each page when a header band repeats), the content bands, printed
 * once for each row, and the footer bands, printed once at the end. A
 * nested section lens in the content gives the group header and footer
 * bands of a grouped table. The elements of a band bound to a column show
 * the value of the column in the row the band is printed for.
 */
public class SectionElementDef extends BaseElement
   implements SectionElement, TableGroupable, Tabular
{
   /**
    * Create a section that belongs to no report.
    */
   public SectionElementDef() {
   }

   /**
    * Create a section with a header, a content and a footer band. The
    * header band is printed again on each page.
    * @param report the report.
    */
   public SectionElementDef(ReportSheet report) {
      this(report, new DefaultSectionLens(report));
   }

   /**
    * Create a section.
    * @param report the report.
    * @param section the section structure.
    */
   public SectionElementDef(ReportSheet report, SectionLens section) {
      super(report, true);
      info().setSection(section);
   }

   /**
    * Create the information object of a section.
    */
   protected ElementInfo createElementInfo() {
      return new SectionElementInfo();
   }

   /**
    * Get the section structure.
    */
   public SectionLens getSection() {
      return info().getSection();
   }

   /**
    * Set the section structure.
    */
   public void setSection(SectionLens section) {
      info().setSection(section);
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
      // The filtered tables are made again from the new table. A table set by setTopTable is kept.
      resetFilter();
   }

   /**
    * Get the table data with the conditions and the column selection of
    * the binding applied, before it is grouped: the rows the section
    * summarizes.
    */
   public TableLens getFilterBaseTable() {
      // The result is kept until resetFilter. A null table gives null.
      if(basetable == null && table != null) {
         basetable = table;

         // Without a binding or a report, the table is used as it is.
         if(getBindingAttr() != null && getReport() != null) {
            // This uses the same binding as getTopTable but a different filter argument.
            basetable = getBindingAttr().createFilter(table, getReport(), 2);
         }
      }

      return basetable;
   }

   /**
    * Get the table the section prints: the table filtered, grouped and
    * summarized by the binding (a table of its own grouped on its leading
    * columns where the section is nested), or the table set by setTopTable.
    */
   public TableLens getTopTable() {
      // A table set by setTopTable is not null here, so it is returned without filtering.
      if(toptable == null && table != null) {
         toptable = table;

         if(getBindingAttr() != null && getReport() != null) {
            toptable = getBindingAttr().createFilter(table, getReport(), 3);
         }

         // a nested section groups a table of its own on its leading
         // columns, one a level
         int n = 0;

         // This counts the levels of section lenses nested in the content. A lens whose content is
         // bands gives 0, one nested lens gives 1, and a lens in a lens gives 2.
         for(Object c = (getSection() == null) ? null :
                getSection().getSectionContent(); c instanceof SectionLens;
             c = ((SectionLens) c).getSectionContent())
         {
            n++;
         }

         // A table that is already grouped is printed as it is.
         if(n > 0 && toptable != null && !(toptable instanceof GroupedTable)) {
            // Level i groups on column i. For n = 2 the rows are sorted and grouped on columns 0
            // and 1.
            int[] cols = new int[n];

            for(int i = 0; i < n; i++) {
               cols[i] = i;
            }

            GroupFilter group =
               new GroupFilter(new DefaultSortedTable(toptable, cols));

            group.setAddGroupHeader(true);
            group.setShowGroupColumns(true);
            group.setGroupHeaderStyle(GroupFilter.GROUP_HEADER_NESTED);
            toptable = group;
         }
      }

      return toptable;
   }

   /**
    * Set the table the section prints, in place of the filtered table. It
    * is kept when the section is printed again.
    */
   public void setTopTable(TableLens table) {
      // settop survives resetFilter, so the table stays when the section is printed again.
      this.toptable = this.settop = table;
   }

   /**
    * Find an element in the bands of the section.
    * @return the element, null if the section has none with the ID.
    */
   public ReportElement getElement(String id) {
      Enumeration elems = ElementIterator.elements(this);

      while(elems.hasMoreElements()) {
         ReportElement elem = (ReportElement) elems.nextElement();

         // Elements without an ID never match, and a null id matches nothing.
         if(elem.getID() != null && elem.getID().equals(id)) {
            return elem;
         }
      }

      return null;
   }

   /**
    * Set the headings of the section: the elements of the header bands
    * that head a column (the property __column__ names the column) show
    * the header of the column in the table.
    */
   public void initSectionHeading() {
      SectionLens section = getSection();
      TableLens tbl = getTopTable();

      // Row 0 holds the column headers, so a table without it leaves the headings as they are.
      if(section == null || tbl == null || !tbl.moreRows(0)) {
         return;
      }

      SectionBand[] headers = section.getSectionHeader();

      for(int i = 0; headers != null && i < headers.length; i++) {
         for(int j = 0; j < headers[i].getElementCount(); j++) {
            ReportElement elem = headers[i].getElement(j);
            String col = elem.getProperty("__column__");
            int idx = Util.findColumn(tbl, col);

            // Elements without a __column__ property, or whose column is not in the table, keep
            // their text.
            if(idx >= 0 && elem instanceof TextBased) {
               ((TextBased) elem).setText(Tool.toString(tbl.getObject(0, idx)));
            }
         }
      }
   }

   /**
    * Bind the elements of a band to a row of the table: each element bound
    * to a column shows the value of the column in the row, and is marked
    * with its binding (a BindingInfo) as its user object; a bound text is
    * shown with the highlight of its column (or of all cells) whose
    * conditions the row meets. The values are also kept in the band for
    * the band scripts. A subreport takes the values of its linked
    * parameters from the row.
    * @param band the band.
    * @param table the table.
    * @param row the row the band is printed for.
    * @param type the band type, BindingInfo.HEADER, CONTENT or FOOTER.
    * @param columns the column indexes by the upper case column header.
    */
   public void bind(SectionBand band, TableLens table, int row, String type,
                    Hashtable columns) {
      // The level is -1 when the table is not grouped.
      int level = (table instanceof GroupedTable) ?
         ((GroupedTable) table).getGroupLevel(row) : -1;

      for(int i = 0; i < band.getElementCount(); i++) {
         ReportElement elem = band.getElement(i);
         String col = band.getBinding(elem.getID());

         // A subreport takes its parameters from the row even when it is bound to no column.
         if(elem instanceof SubreportElementDef) {
            ((SubreportElementDef) elem).bind(table, row, columns);
         }

         if(col == null) {
            continue;
         }

         // The columns are keyed by upper case header, so a binding matches its column in any
         // case.
         Integer idx = (Integer) columns.get(col.toUpperCase());

         // A binding to a column the table lacks leaves the element with its previous value.
         if(idx == null) {
            continue;
         }

         Object val = table.getObject(row, idx.intValue());
         Presenter presenter = band.getPresenter(col);

         // The value is kept for the band scripts whatever the kind of element.
         band.setValue(col, val);
         elem.setUserObject(new BindingInfo(elem.getID(), row, type, level));

         if(elem instanceof TextElementDef) {
            HighlightAttr attr = getHighlightFilter();
            HighlightGroup group = (attr == null) ? null :
               attr.getHighlightGroup(col);

            // A highlight of the column comes before the highlight of all cells.
            group = (group != null || attr == null) ? group :
               attr.getHighlightGroup(TableElementDef.ALL_CELLS);
            ((TextElementDef) elem).setData(val);
            ((TextElementDef) elem).setHighlight((group == null) ? null :
               group.findHighlight(table, row, idx.intValue()));
         }

         // A presenter comes before the text. A TextBased element that is also a PainterElementDef
         // with a presenter gets no text. A null value shows as "".
         if(presenter != null && elem instanceof PainterElementDef) {
            ((PainterElementDef) elem).setPainter(
               new PresenterPainter(val, presenter));
         }
         else if(elem instanceof TextBased) {
            ((TextBased) elem).setText((val == null) ? "" : Tool.toString(val));
         }
         else if(elem instanceof PainterElementDef && val instanceof Image) {
            ((PainterElementDef) elem).setPainter(new ImagePainter((Image) val));
         }
         else if(elem instanceof PainterElementDef && val instanceof Painter) {
            ((PainterElementDef) elem).setPainter((Painter) val);
         }
      }
   }

   /**
    * Get the data binding, null if none.
    */
   public BindingAttr getBindingAttr() {
      return info().getBindingAttr();
   }

   /**
    * Set the data binding. The filtered data is made again.
    */
   public void setBindingAttr(BindingAttr attr) {
      info().setBindingAttr(attr);
      resetFilter();
   }

   /**
    * Get the source of the binding, null if none.
    */
   public SourceAttr getSourceAttr() {
      BindingAttr attr = getBindingAttr();
      return (attr == null) ? null : attr.getSourceAttr();
   }

   /**
    * Check if the section has no data source.
    */
   public boolean isSourceBlank() {
      SourceAttr attr = getSourceAttr();
      return attr == null || attr.isBlank();
   }

   /**
    * Get the summary of the binding, null if none.
    */
   public SummaryAttr getSummaryAttr() {
      BindingAttr attr = getBindingAttr();
      return (attr == null) ? null : attr.getSummaryAttr();
   }

   /**
    * Get the data view of the section.
    */
   public DataViewAttr getDataViewAttr() {
      return info().getDataViewAttr();
   }

   /**
    * Set the data view of the section.
    */
   public void setDataViewAttr(DataViewAttr attr) {
      info().setDataViewAttr(attr);
   }

   /**
    * Check if the section can be changed in an adhoc viewer.
    */
   public boolean isAdhocEnabled() {
      return info().isAdhocEnabled();
   }

   /**
    * Set whether the section can be changed in an adhoc viewer.
    */
   public void setAdhocEnabled(boolean adhoc) {
      info().setAdhocEnabled(adhoc);
   }

   /**
    * Get the highlights of the section.
    */
   public HighlightAttr getHighlightFilter() {
      return info().getHighlightFilter();
   }

   /**
    * Set the highlights of the section.
    */
   public void setHighlightFilter(HighlightAttr attr) {
      info().setHighlightFilter(attr);
   }

   /**
    * Drop the filtered data, the print bounds set by scripts and the rows
    * the band elements were bound to, so the section is printed again from
    * its data.
    */
   public void resetPrint() {
      // Dropping the tables forces the data to be filtered again on the next print.
      super.resetPrint();
      resetFilter();
      // Clearing the print bounds and bindings of every band makes all rows print again.
      resetBands(getSection());
   }

   /**
    * Set the report of the section and of the elements in its bands.
    */
   public void setReport(ReportSheet report) {
      super.setReport(report);
      // The elements of the bands must print under the same report as the section.
      setReport(getSection(), report);
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Section";
   }

   /**
    * Create a copy of the section, with copies of its bands and elements.
    * The copy shares the table data.
    */
   public Object clone() {
      SectionElementDef elem = (SectionElementDef) super.clone();

      // The copy shares the table, and with settop also the top table. Its cached filtered tables
      // are dropped so it builds its own.
      elem.resetFilter();
      // The copied elements are made to point to the copy's bands, not to the bands of this
      // section.
      elem.setParents(elem.getSection());
      return elem;
   }

   private SectionElementInfo info() {
      return (SectionElementInfo) einfo;
   }

   private void resetFilter() {
      basetable = null;
      // The top table goes back to the one set by setTopTable, null if none.
      toptable = settop;
   }

   /**
    * Do something for each band of a section: 0 clears the print bounds,
    * 1 sets the report, 2 sets this section as the parent of the bands.
    */
   private void visitBands(SectionLens section, int op, ReportSheet report) {
      if(section == null) {
         return;
      }

      // Bands are visited in the order header, content, footer, recursing into nested section
      // lenses.
      visitBands(section.getSectionHeader(), op, report);

      Object content = section.getSectionContent();

      if(content instanceof SectionLens) {
         visitBands((SectionLens) content, op, report);
      }
      else if(content instanceof SectionBand[]) {
         visitBands((SectionBand[]) content, op, report);
      }

      visitBands(section.getSectionFooter(), op, report);
   }

   private void visitBands(SectionBand[] bands, int op, ReportSheet report) {
      for(int i = 0; bands != null && i < bands.length; i++) {
         // Null entries in a band array are skipped.
         if(bands[i] == null) {
            continue;
         }

         if(op == 0) {
            bands[i].resetPrintBounds();

            // the rows bound when printed before are not printed yet
            for(int j = 0; j < bands[i].getElementCount(); j++) {
               // Only bindings set by bind are cleared; other user objects are kept.
               if(bands[i].getElement(j).getUserObject() instanceof BindingInfo) {
                  bands[i].getElement(j).setUserObject(null);
               }
            }
         }
         else if(op == 1) {
            bands[i].setReport(report);
         }
         else {
            for(int j = 0; j < bands[i].getElementCount(); j++) {
               ReportElement elem = bands[i].getElement(j);

               if(elem instanceof BaseElement) {
                  ((BaseElement) elem).setParent(bands[i]);
               }
            }
         }
      }
   }

   private void resetBands(SectionLens section) {
      visitBands(section, 0, null);
   }

   private void setReport(SectionLens section, ReportSheet report) {
      visitBands(section, 1, report);
   }

   private void setParents(SectionLens section) {
      visitBands(section, 2, null);
   }

   private TableLens table;
   /**
    * The transient tables are not serialized and are made again when asked for. Because settop is
    * transient, a table set by setTopTable is not serialized either.
    */
   private transient TableLens basetable;
   private transient TableLens toptable;
   private transient TableLens settop; // set by setTopTable
}
