package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.report.ChartElement;
import fendato.report.CompositeElement;
import fendato.report.CompositeLens;
import fendato.report.CompositeSheet;
import fendato.report.CondPageBreakElement;
import fendato.report.Context;
import fendato.report.CubeElement;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.StyleSheet;
import fendato.report.SubreportElement;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.filter.DefaultSortedTable;
import fendato.report.filter.GroupFilter;
import fendato.report.filter.GroupedTable;
import fendato.report.internal.BaseElement;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.Util;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * BaseFormatter is the base class for the report formatters that
 * save a report in various formats.
 *
 * Defines the default report sheet writing processor.
 */
public abstract class BaseFormatter implements Formatter {
   /**
    * Write contents of stylesheet to be written by subclass of
    * Formatter. All elements of stylesheet are written in order.
    * @param sheet stylesheet
    */
   protected void writeContents(StyleSheet sheet) throws IOException {
      int count = sheet.getElementCount();

      for(int i = 0; i < count; i++) {
	 ReportElement elem = sheet.getElement(i);
	 write(elem);
      }
   }

   /**
    * Write the bean property definitions and the contents of a bean sheet.
    */
   protected void writeContents(BeanSheet sheet) throws IOException {
      Enumeration nm = sheet.getBeanPropertyDefinitions();

      while(nm.hasMoreElements()) {
	 String name = (String) nm.nextElement();
	 BeanPropertyDefinition def =
	    sheet.getBeanPropertyDefinition(name);

	 // Property definitions are written before any element of the sheet.
	 writeBeanPropertyDefinition(name, def);
      }

      writeContents((StyleSheet) sheet);
   }

   /**
    * Write the shapes and the grid contents of a tabular sheet.
    */
   protected void writeContents(TabularSheet sheet) throws IOException {
      PageLayout.Shape[] shapes = new PageLayout.Shape[sheet.getShapeCount()];

      for(int i = 0; i < shapes.length; i++) {
	 shapes[i] = sheet.getShape(i);
      }

      writeShapes(shapes);

      // Each cell is bracketed by startCell/endCell inside startRow/endRow, all within
      // startGrid/endGrid; subclasses rely on this nesting.
      startGrid(sheet.getRowCount(), sheet.getColCount());

      // collect sub-elements in cells and write each cell separately
      for(int row = 0; row < sheet.getRowCount(); row++) {
	 startRow(sheet.getMinRowHeight(row), sheet.getRowOrientation(row));

	 for(int col = 0; col < sheet.getColCount(); col++) {
	    startCell(sheet, row, col, sheet.getCellBackground(row, col),
		      sheet.getCellBorders(row, col),
		      sheet.getCellBorderColor(row, col),
		      sheet.getCellSpan(row, col), sheet.getColWidth(col),
		      sheet.isCellRepeat(row, col));

	    for(int i = 0; i < sheet.getElementCount(row, col); i++) {
	       ReportElement elem = sheet.getElement(row, col, i);
	       write(elem);
	    }

	    endCell();
	 }

	 endRow();
      }

      endGrid();
   }

   /**
    * Start a grid with the given number of rows and columns.
    */
   protected abstract void startGrid(int sz1, int sz2);

   /**
    * End of a foramtter grid.
    */
   protected abstract void endGrid();

   /**
    * Start a row. Each row must be started before getting the cells
    * in that row.
    */
   protected abstract void startRow(int minh, Integer orientation);

   /**
    * End of a row in a tabular report.
    */
   protected abstract void endRow();

   /**
    * Start a cell. 'spans' is the cells that are spanned by a
    * multiple column cell. 'width' is the column width.
    */
   protected abstract void startCell(TabularSheet sheet, int row, int col,
		Object bg, Insets bounds, Color bclr, Rectangle spans, String width,
                boolean duplicated);

   /**
    * End of cell. This method is called before looping to the next cell.
    */
   protected abstract void endCell();

   /**
    * Write out a report sheet. This normally writes the prolog following
    * by the report content and followed by the epilog.
    */
   public void write(ReportSheet sheet) throws IOException {
      // The loop below changes the sheet's current header and footer selection; it is put back to
      // 256 and 512 at the end of this method, since the loop leaves 259 and 515 selected.
      prolog(sheet);

      // header ids (0x100 bit set) followed by footer ids
      int[] which =
	 new int[] { 256, 257, 258, 259, 512, 513, 514, 515 };

      // write all headers and footers. the order is fixed
      for(int i = 0; i < which.length; i++) {
	 // Ids with the 0x100 bit (256 to 259) pick headers and the rest (512 to 515) pick footers, so
	 // one loop covers both kinds. Empty slots produce no startHeader/endHeader pair.
	 boolean isH = (which[i] & 0x100) != 0;

	 if(isH) {
	    sheet.setCurrentHeader(which[i]);
	 }
	 else {
	    sheet.setCurrentFooter(which[i]);
	 }

	 int cnt = isH ? sheet.getHeaderElementCount() :
	    sheet.getFooterElementCount();

	 if(cnt == 0) {
	    continue;
	 }

	 startHeader(which[i]);

	 for(int k = 0; k < cnt; k++) {
	    if(isH) {
	       write(sheet.getHeaderElement(k));
	    }
	    else {
	       write(sheet.getFooterElement(k));
	    }
	 }

	 endHeader();
      }

      // collect all named headers and write out
      Hashtable htbl = sheet.getElementHeaders();
      // Hashtable enumeration order is not defined, so named headers and footers may come out in
      // any order.
      Enumeration keys = htbl.keys();

      while(keys.hasMoreElements()) {
	 String key = (String) keys.nextElement();

	 startHeader(key, true);

 	 Vector vec = (Vector) htbl.get(key);

	 for(int i = 0; i < vec.size(); i++) {
	    write((ReportElement) vec.elementAt(i));
	 }

	 endHeader();
      }

      // collect all named footers and write out
      htbl = sheet.getElementFooters();
      keys = htbl.keys();

      while(keys.hasMoreElements()) {
	 String key = (String) keys.nextElement();

	 startHeader(key, false);

 	 Vector vec = (Vector) htbl.get(key);

	 for(int i = 0; i < vec.size(); i++) {
	    write((ReportElement) vec.elementAt(i));
	 }

	 endHeader();
      }

      // BeanSheet must be tested before StyleSheet: a BeanSheet is written through the StyleSheet
      // path, so testing StyleSheet first would drop the bean property definitions.
      if(sheet instanceof BeanSheet) {
	 writeContents((BeanSheet) sheet);
      }
      else if(sheet instanceof StyleSheet) {
	 writeContents((StyleSheet) sheet);
      }
      else if(sheet instanceof TabularSheet) {
	 writeContents((TabularSheet) sheet);
      }
      else if(sheet instanceof CompositeSheet) {
	 CompositeSheet csheet = (CompositeSheet) sheet;
	 ReportSheet child;

	 for(int i = 0; i < csheet.getReportCount(); i++) {
	    child = csheet.getReport(i);

	    // A page break is written between child reports, never before the first. A child that is
	    // neither a StyleSheet nor a TabularSheet writes nothing, but it still gets its break.
	    if(i > 0) {
	       write((PageBreakElement) new PageBreakElementDef(child));
	    }

	    if(child instanceof StyleSheet) {
	       writeContents((StyleSheet) child);
	    }
	    else if(child instanceof TabularSheet) {
	       writeContents((TabularSheet) child);
	    }
         }
      }
      else {
	 Vector elems = sheet.getAllElements();
	 int cnt = elems.size();

	 for(int i = 0; i < cnt; i++) {
	    write((ReportElement) elems.elementAt(i));
         }
      }

      // end() runs before the header and footer selection is reset, so subclasses see the last
      // selection here.
      end();

      // reset back the current header and footer
      sheet.setCurrentHeader(256);
      sheet.setCurrentFooter(512);
   }

   /**
    * Relay to respective method based on element type.
    */
   public void write(ReportElement elem) throws IOException {
      // The first matching type wins, so an element that matches more than one test goes to the
      // earliest overload. Elements that match no test are skipped without output.
      if(elem instanceof HeadingElement) {
	 write((HeadingElement) elem);
      }
      else if(elem instanceof TextElement) {
	 write((TextElement) elem);
      }
      else if(elem instanceof FormElement) {
	 write((FormElement) elem);
      }
      else if(elem instanceof TableElement) {
	 TableElement table = (TableElement) elem;

	 // apply any filters prior to write the table
	 TableLens trm = table.getTable();

	 // The filter chain is refreshed so the table writer sees current data.
	 if(trm instanceof TableFilter) {
	    ((TableFilter) trm).refresh();
	 }

	 write(table);
      }
      else if(elem instanceof CubeElement) {
	 write((CubeElement) elem);
      }
      else if(elem instanceof SectionElement) {
	 write((SectionElement) elem);
      }
      else if(elem instanceof TextBoxElement) {
	 write((TextBoxElement) elem);
      }
      else if(elem instanceof ChartElement) {
	 write((ChartElement) elem);
      }
      else if(elem instanceof PainterElement) {
	 write((PainterElement) elem);
      }
      else if(elem instanceof NewlineElement) {
	 write((NewlineElement) elem);
      }
      else if(elem instanceof PageBreakElement) {
	 write((PageBreakElement) elem);
      }
      else if(elem instanceof AreaBreakElement) {
	 write((AreaBreakElement) elem);
      }
      else if(elem instanceof PageLayoutElement) {
	 write((PageLayoutElement) elem);
      }
      else if(elem instanceof CondPageBreakElement) {
	 write((CondPageBreakElement) elem);
      }
      else if(elem instanceof SpaceElement) {
	 write((SpaceElement) elem);
      }
      else if(elem instanceof TabElement) {
	 write((TabElement) elem);
      }
      else if(elem instanceof SeparatorElement) {
        write((SeparatorElement) elem);
      }
      else if(elem instanceof TOCElement) {
	 write((TOCElement) elem);
      }
      else if(elem instanceof BeanElement) {
	 write((BeanElement) elem);
      }
      else if(elem instanceof CompositeElement) {
	 write((CompositeElement) elem);
      }
      else if(elem instanceof SubreportElement) {
	 write((SubreportElement) elem);
      }
   }

   /**
    * Write a form as a table.
    */
   public void write(FormElement elem) {
      write((TableElement) elem);
   }

   /**
    * Write the elements that a composite element produces.
    */
   public void write(CompositeElement elem) throws IOException {
      CompositeLens comp = elem.getComposite();

      if(comp == null) {
	 return;
      }

      comp.reset();

      Context ctx = new Context(elem);
      Object obj;

      while((obj = comp.nextElement(ctx)) != null) {
	 ReportElement child = (obj instanceof ReportElement) ?
	    (ReportElement) obj :
	    ((BaseElement) elem).getReport().getCompositeElement(elem.getID(),
								 obj, ctx);

	 if(child != null) {
	    write(child);
	 }

	 ctx = new Context(elem);
      }
   }

   /**
    * Write the elements of a bean.
    */
   public void write(BeanElement elem) throws IOException {
      write((CompositeElement) elem);
   }

   /**
    * Write cube.
    */
   public void write(CubeElement cube) throws IOException {
      // Display types other than 1 and 2 write nothing.
      switch(cube.getDisplayType()) {
      case 1: // displayed as table
	 write(cube.getTableElement());
	 break;
      case 2: // displayed as chart
	 write(cube.getChartElement());
	 break;
      }
   }

   /**
    * Write a section element. Write some section header/footer,
    * and hierarchial content.
    */
   protected void writeSection(SectionElementDef element) throws IOException {
      // The heading is initialised even when the section turns out to be null and nothing is
      // written.
      element.initSectionHeading();

      TableLens table = element.getTopTable();
      Hashtable columns = new Hashtable();
      SectionLens section = element.getSection();

      if(section == null) {
	 return;
      }

      boolean group = section.getSectionContent() instanceof SectionLens;

      // if is nested section, filter into GroupedTable
      if(group && table != null && !(table instanceof GroupedTable)) {
	 Vector groupColumnsVec = new Vector();
	 int groupCount = 0;
	 Object nested = section.getSectionContent();

	 // One group column per nesting level. For example, two nested SectionLens levels give columns
	 // {0, 1}, so the table is sorted and grouped on its leading columns.
	 while(nested instanceof SectionLens) {
	    groupColumnsVec.addElement(new Integer(groupCount++));
	    nested = ((SectionLens) nested).getSectionContent();
	 }

	 int[] groupColumns = new int[groupColumnsVec.size()];

	 for(int i = 0; i < groupColumns.length; i++) {
	    groupColumns[i] = ((Integer)groupColumnsVec.elementAt(i)).intValue();
	 }

	 table = new GroupFilter(
	    new DefaultSortedTable(table, groupColumns));
      }

      // get headers & footers
      SectionBand[] headers = section.getSectionHeader();
      SectionBand[] footers = section.getSectionFooter();
      // Row 0 holds column names, so data binding starts at row 1.
      int i = 1;
      int currentLevel = 0;
      int headerLevel = 0;
      int lastHeaderRow = -1;

      // init column names
      if(table != null) {
	 for(int j = 0; j < table.getColCount(); j++) {
	    Object name = table.getObject(0, j);

	    // Keys are upper-cased header text, or the column index when the header is null (column 3
	    // becomes "3"). With duplicate names, the later column overwrites the earlier one.
	    name = (name == null) ? (Object) Integer.toString(j) :
	       name.toString().toUpperCase();
	    columns.put(name, new Integer(j));
	 }
      }

      // write header bands, bind first row of table...
      for(int k = 0; k < headers.length; k++) {
	 SectionBand band = headers[k];

	 if(band == null || !band.isVisible()) {
	    continue;
	 }

	 if(table != null) {
	    String sectionName = "Header";
	    // With no data rows, the header bands bind to row 0 instead of row 1.
	    int r = table.moreRows(i) ? i : i - 1;
	    element.bind(band, table, r, sectionName, columns);
	 }

	 writeSectionBand(band);
      }

      if(group && table instanceof GroupedTable) {
	 TableLens temp = table;

	 // enbale group header and group columns
	 while(temp != null) {
	    if(temp instanceof GroupFilter) {
	       GroupFilter gtop = (GroupFilter) temp;
	       gtop.setAddGroupHeader(true);
	       gtop.setShowGroupColumns(true);
	       gtop.setGroupHeaderStyle(4097);
	       break;
	    }
	    else if(!(temp instanceof TableFilter)) {
	       break;
	    }
	    else {
	       temp = ((TableFilter) temp).getTable();
	    }
	 }

	 // In the grouped case the table must be a GroupedTable, or this cast throws.
	 GroupedTable gt = (GroupedTable) table;
	 boolean containGrandSummary = gt.hasGrandSummary();
	 int colCount = gt.getGroupColCount();

	 // When a grand summary exists, the last row is kept out of this loop and handled after it.
	 while(gt.moreRows(i + (containGrandSummary ? 1 : 0))) {
	    boolean headerNeeded = false;
	    boolean footerNeeded = false;

	    if(gt.isGroupHeaderCell(i, gt.getGroupColCount() - 1)) {
	       int level = gt.getGroupLevel(i) + 1;

	       // A row is revisited when its header did not consume it. Keeping currentLevel on a
	       // revisit lets successive headers on one row go one level deeper each time.
	       if(lastHeaderRow != i) {
		  currentLevel = level - 1;
	       }

	       if(currentLevel < colCount) {
		  // A level not below the deepest open header means a group has closed. Its footer is
		  // written first, and the row is not advanced.
		  if(level <= headerLevel) {
		     footerNeeded = true;
		  }
		  else {
		     headerNeeded = true;
		  }
	       }
	       else {
		  currentLevel = level;
	       }
	    }

	    if(headerNeeded) {
	       SectionBand[] gps = Util.getSection(section, currentLevel + 1).
		  getSectionHeader();

	       lastHeaderRow = i;

	       // handle group header
	       if(gps != null) {
		  for(int k = 0; k < gps.length; k++) {
		     // bind element and output group value
		     if(gps[k].isVisible()) {
			element.bind(gps[k], gt, i, "Header", columns);
			writeSectionBand(gps[k]);
		     }
		  }
	       }

	       currentLevel++;
	       headerLevel = Math.max(currentLevel, headerLevel);

	       // Only a dedicated group header row is consumed. Otherwise the same row is examined
	       // again for the next level or its content.
	       if(gt.isGroupHeaderRow(i)) {
		  i++;
	       }
	    }
	    else if(footerNeeded || gt.isSummaryRow(i)) {
	       SectionBand[] gps = Util.getSection(section, headerLevel).
		  getSectionFooter();

	       // handle group footer
	       if(gps != null) {
		  for(int k = 0; k < gps.length; k++) {
		     // bind element and output group value
		     if(gps[k].isVisible()) {
			element.bind(gps[k], gt, footerNeeded ? i - 1 : i, "Footer",
				     columns);
			writeSectionBand(gps[k]);
		     }
		  }
	       }

	       // Each footer closes one open level.
	       headerLevel--;

	       // A summary row is consumed by its footer. A footer forced by a level change leaves the
	       // row for its header.
	       if(!footerNeeded) {
		  i++;
	       }
	    }
	    else {
	       SectionBand[] content = (SectionBand[]) Util.
		  getSection(section, colCount).getSectionContent();

	       // A content row leaves every group level open, so each one later needs a footer.
	       headerLevel = colCount;

	       if(content != null) {
		  for(int k = 0; k < content.length; k++) {
		     // handle content
		     if(content[k].isVisible()) {
			element.bind(content[k], gt, i, "Content", columns);
			writeSectionBand(content[k]);
		     }
		  }
	       }

	       i++;
	    }
	 }

	 // The section footers are bound to the grand summary row here and written at the end of this
	 // method.
	 if(containGrandSummary && i == gt.getRowCount() - 1) {
	    for(int k = 0; k < footers.length; k++) {
	       element.bind(footers[k], gt, i, "Footer", columns);
	    }
	 }
      }
      else if(section.getSectionContent() instanceof SectionBand[]) {
	 SectionBand[] content = (SectionBand[]) section.getSectionContent();

	 // write body bands
	 while((table == null && i <= 1) || (table != null && table.moreRows(i)))
	 {
	    for(int j = 0; j < content.length; j++) {
	       SectionBand band = content[j];

	       if(!band.isVisible()) {
		  continue;
	       }

	       if(table != null) {
		  String sectionName = "Content";
		  element.bind(band, table, i, sectionName, columns);
	       }

	       writeSectionBand(band);
	    }

	    i++;
	 }
      }

      // write leftover footer
      while(headerLevel > 0) {
	 SectionBand[] gps = Util.getSection(section, headerLevel).
	    getSectionFooter();

	 if(gps != null) {
	    for(int k = 0; k < gps.length; k++) {
	       if(gps[k].isVisible()) {
		  element.bind(gps[k], table, i - 1, "Footer", columns);
		  writeSectionBand(gps[k]);
	       }
	    }
	 }

	 headerLevel--;
      }

      // write footer bands
      if(footers != null) {
	 for(int j = 0; j < footers.length; j++) {
	    if(footers[j].isVisible()) {
	       writeSectionBand(footers[j]);
	    }
	 }
      }
   }

   /**
    * Write a subreport element. Get the subreport and write the
    * report content.
    */
   protected void write(SubreportElement subreport) throws IOException {
      ((SubreportElementDef) subreport).resetPrint();
      ((SubreportElementDef) subreport).execute();

      ReportSheet rep = subreport.getSubreport();

      if(rep instanceof StyleSheet) {
	 writeContents((StyleSheet) rep);
      }
      else if(rep instanceof TabularSheet) {
	 writeContents((TabularSheet) rep);
      }
   }

   /**
    * Write a section band.
    */
   protected abstract void writeSectionBand(SectionBand band)
        throws IOException;

   /**
    * Write the page layout shapes.
    */
   protected abstract void writeShapes(PageLayout.Shape[] shapes);

   /**
    * Called at the end of the formatter. This should generally close
    * off the output stream.
    */
   public abstract void end() throws IOException;

   /**
    * Write bean property definition.
    */
   protected void writeBeanPropertyDefinition(String name,
        BeanPropertyDefinition def)
   {
   }

   /**
    * Escape string.
    */
   public static String escape(String data){
      return Tool.escape(data);
   }
}
