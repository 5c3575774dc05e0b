package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.CondPageBreakElement;
import fendato.report.HeadingElement;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.PainterElement;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.FieldPainter;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.style.XTableStyle;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DelimitedFormatter writes the contents of a report as comma separated
 * values (CSV), in UTF-8. Each row of a table or form, each section band
 * and each line of text is a line; the cells of a table row, the text
 * elements of a band (from left to right) and the text elements that
 * follow each other on a line of the report are its values. A chart is
 * written as the table of its data. Page headers and footers, hidden
 * elements and pictures are left out, since they hold no data.
 */
public class DelimitedFormatter extends BaseFormatter {
   /**
    * Create a formatter writing to an output stream.
    * @param output the stream the CSV is written to.
    */
   public DelimitedFormatter(OutputStream output) {
      // The writer buffers, so output reaches the stream only when end flushes it.
      writer = new PrintWriter(new OutputStreamWriter(output,
         Charset.forName("UTF8")));
   }

   /**
    * Write an element of the report, unless it is hidden or in a page
    * header or footer.
    */
   public void write(ReportElement elem) throws IOException {
      // inHeader is one flag, not a count: the first endHeader turns writing back on, even inside
      // a nested header.
      if(inHeader || !elem.isVisible()) {
         return;
      }

      super.write(elem);
   }

   /**
    * Start of the report. A CSV file has no prolog.
    */
   public void prolog(ReportSheet r) {
      // Resets the line state, so a line left over from an earlier report is dropped.
      sheet = r;
      line = new Vector();
      cell = null;
   }

   /**
    * Start of a page header or footer: its elements are left out.
    */
   public void startHeader(int level) {
      inHeader = true;
   }

   /**
    * Start of the header or footer of an element: left out.
    */
   public void startHeader(String label, boolean dupLabel) {
      inHeader = true;
   }

   /**
    * End of a header or footer.
    */
   public void endHeader() {
      inHeader = false;
   }

   /**
    * Table styles have no form in CSV.
    */
   public void write(XTableStyle s) {
   }

   /**
    * Write the text of a text element as values of the current line.
    */
   public void write(TextElement elem) {
      addText(elem.getText(), isBlock(elem));
   }

   /**
    * Write a heading as a line of its own.
    */
   public void write(HeadingElement elem) {
      // The heading number and the text are separated by a space, making one value.
      addText((elem.isShowNumber() ? sheet.getHeadingNumber(elem) + " " : "") +
              elem.getText(), true);
   }

   /**
    * Write the rows of a table, one line each.
    */
   public void write(TableElement elem) {
      // The pending line is ended first, so the table rows don't join the text before the table.
      endLine();
      writeTable((elem instanceof TableElementDef) ?
                 ((TableElementDef) elem).getTopTable() : elem.getTable());
   }

   /**
    * Write the bands of a section, one line each, bound to the rows of its
    * table.
    */
   public void write(SectionElement elem) throws IOException {
      endLine();
      writeSection((SectionElementDef) elem);
      // Ends the last band's line, so text after the section starts a new line.
      endLine();
   }

   /**
    * A painter (picture) holds no values; a form field holds its value
    * (the selected items of a list, separated by commas).
    */
   public void write(PainterElement elem) {
      if(elem.getPainter() instanceof FieldPainter) {
         Object val = ((FieldPainter) elem.getPainter()).getValue();
         StringBuffer buf = new StringBuffer();

         // The loop only runs for an array. For example, {"a", "b"} becomes "a,b", which quote
         // later wraps in quotes because it holds the delimiter.
         for(int i = 0; val instanceof Object[] &&
                i < ((Object[]) val).length; i++) {
            buf.append((i > 0 ? "," : "") + toString(((Object[]) val)[i]));
         }

         addText((val instanceof Object[]) ? buf.toString() : toString(val),
                 isBlock(elem));
      }
   }

   /**
    * Write the data of a chart as a table: a line of the dataset labels,
    * then a line for each label with its value in each dataset.
    */
   public void write(ChartElement elem) {
      ChartLens chart = elem.getChart();

      endLine();

      if(chart == null) {
         return;
      }

      // Empty first value above the column of labels.
      line.addElement("");

      // a dataset without a label is named as in the legend
      for(int i = 0; i < chart.getDatasetCount(); i++) {
         // For example, dataset 0 with no label is headed "Dataset(0)".
         line.addElement((chart.getDatasetLabel(i) == null) ?
                         "Dataset(" + i + ")" :
                         toString(chart.getDatasetLabel(i)));
      }

      endLine();

      for(int k = 0; k < chart.getDatasetSize(); k++) {
         line.addElement(toString(chart.getLabel(k)));

         for(int i = 0; i < chart.getDatasetCount(); i++) {
            line.addElement(toString(chart.getData(i, k)));
         }

         endLine();
      }
   }

   /**
    * Write the text of a text box.
    */
   public void write(TextBoxElement elem) {
      addText(elem.getText(), isBlock(elem));
   }

   /**
    * A tab separates the texts before and after it, which are values of
    * their own already.
    */
   public void write(TabElement elem) {
   }

   /**
    * A new line ends the current line, unless it is in a grid cell.
    */
   public void write(NewlineElement elem) {
      // Inside a grid cell a new line does nothing; the texts of a cell are joined with spaces.
      if(cell == null) {
         endLine();
      }
   }

   /**
    * An area break ends the current line.
    */
   public void write(AreaBreakElement elem) {
      endLine();
   }

   /**
    * A page break ends the current line.
    */
   public void write(PageBreakElement elem) {
      endLine();
   }

   /**
    * Write the elements in the areas of a page layout.
    */
   public void write(PageLayoutElement elem) throws IOException {
      endLine();
      writeChildren(elem);
   }

   /**
    * A conditional page break ends the current line.
    */
   public void write(CondPageBreakElement elem) {
      endLine();
   }

   /**
    * Space holds no value.
    */
   public void write(SpaceElement elem) {
   }

   /**
    * A separator line ends the current line.
    */
   public void write(SeparatorElement elem) {
      endLine();
   }

   /**
    * A table of contents repeats the headings: it ends the current line.
    */
   public void write(TOCElement elem) throws IOException {
      endLine();
   }

   /**
    * Start of a tabular report grid.
    */
   protected void startGrid(int sz1, int sz2) {
      // Text before the grid is written as its own line.
      endLine();
   }

   /**
    * End of a tabular report grid.
    */
   protected void endGrid() {
   }

   /**
    * Start a line for a row of the grid.
    */
   protected void startRow(int minh, Integer orientation) {
      endLine();
   }

   /**
    * End the line of a row of the grid.
    */
   protected void endRow() {
      endLine();
   }

   /**
    * Start a cell: the texts of the elements in the cell make one value.
    */
   protected void startCell(TabularSheet sheet, int row, int col,
                            Object bg, Insets bounds, Color bclr,
                            Rectangle spans, String width,
                            boolean duplicated) {
      // While a cell is open, addText appends to this buffer instead of the line.
      cell = new StringBuffer();
   }

   /**
    * End a cell: its text is a value of the line of the row.
    */
   protected void endCell() {
      // An empty cell still adds an empty value, so the values of each row line up with the grid's
      // columns.
      line.addElement(cell.toString());
      cell = null;
   }

   /**
    * Write a section band as a line: the texts of its elements from left to
    * right. A table in the band is written as lines of its own.
    */
   protected void writeSectionBand(SectionBand band) throws IOException {
      int cnt = band.getElementCount();
      // Element indexes are sorted rather than the elements, so the band is not changed.
      Integer[] order = new Integer[cnt];

      for(int i = 0; i < cnt; i++) {
         order[i] = new Integer(i);
      }

      // sort by the left edge of the element in the band
      for(int i = 1; i < cnt; i++) {
         // Insertion sort is stable, so elements with the same left edge keep their order in the
         // band.
         for(int j = i; j > 0 && band.getBounds(order[j - 1].intValue()).x >
                band.getBounds(order[j].intValue()).x; j--) {
            Integer t = order[j];

            order[j] = order[j - 1];
            order[j - 1] = t;
         }
      }

      for(int i = 0; i < cnt; i++) {
         ReportElement elem = band.getElement(order[i].intValue());

         if(!elem.isVisible()) {
            continue;
         }

         if(elem instanceof TextElement) {
            // Text in a band is not split at line breaks. A value holding one is quoted as a
            // whole.
            line.addElement(fill(toString(((TextElement) elem).getText())));
         }
         else if(elem instanceof TextBoxElement) {
            line.addElement(fill(toString(((TextBoxElement) elem).getText())));
         }
         else if(elem instanceof TableElement ||
                 elem instanceof SectionElement ||
                 elem instanceof ChartElement)
         {
            // Goes through write(ReportElement), so the visibility and header checks apply here
            // too.
            write(elem);
         }
      }

      endLine();
   }

   /**
    * Page layout shapes hold no values.
    */
   protected void writeShapes(PageLayout.Shape[] shapes) {
   }

   /**
    * End of the report: write the last line and flush the output.
    */
   public void end() throws IOException {
      // The line still pending is written. The stream is flushed but not closed.
      endLine();
      writer.flush();
   }

   /**
    * Write the rows of a table. A cell covered by the span of another cell
    * is written as an empty value; pictures in cells are empty values.
    */
   private void writeTable(TableLens table) {
      if(table == null) {
         return;
      }

      // Maps each position under another cell's span to the spanning cell. Point compares by x and
      // y, so new points find existing keys.
      Hashtable covered = new Hashtable();

      // Rows are read while moreRows is true, not up to a row count.
      for(int r = 0; table.moreRows(r); r++) {
         for(int c = 0; c < table.getColCount(); c++) {
            Point pos = new Point(c, r);

            if(covered.get(pos) != null) {
               line.addElement("");
               continue;
            }

            Dimension span = table.getSpan(r, c);

            if(span != null) {
               // The span includes the spanning cell. For example, a 2 by 2 span at column 1, row
               // 0 covers (2,0), (1,1) and (2,1).
               for(int i = 0; i < span.height; i++) {
                  for(int j = 0; j < span.width; j++) {
                     if(i > 0 || j > 0) {
                        covered.put(new Point(c + j, r + i), pos);
                     }
                  }
               }
            }

            line.addElement(toString(table.getObject(r, c)));
         }

         endLine();
      }
   }

   /**
    * Write the elements inside a container element.
    */
   private void writeChildren(ReportElement elem) throws IOException {
      Enumeration elems = ElementIterator.elements(elem);

      while(elems.hasMoreElements()) {
         write((ReportElement) elems.nextElement());
      }

      endLine();
   }

   /**
    * Add a text: its first line goes on the current line as a value, each
    * following line of the text starts a line. A block element is a line of
    * its own.
    */
   private void addText(String text, boolean block) {
      if(text == null) {
         return;
      }

      // Page fields are filled before the text is split, so a filled value that holds a line break
      // also starts a line.
      text = fill(text);

      if(cell != null) {
         // In a cell, the texts are joined with a space and line breaks are kept.
         cell.append(cell.length() > 0 ? " " : "").append(text);
         return;
      }

      if(block) {
         endLine();
      }

      int start = 0;
      int idx;

      // For example, "a\nb" writes "a" as a line and leaves "b" on the current line, while
      // "a\nb\n" ends both lines. With "\r\n" the "\r" stays in the value, so quote wraps it.
      while((idx = text.indexOf('\n', start)) >= 0) {
         line.addElement(text.substring(start, idx));
         endLine();
         start = idx + 1;
      }

      if(start < text.length()) {
         line.addElement(text.substring(start));
      }

      if(block) {
         endLine();
      }
   }

   /**
    * Fill the page fields of a text ({P}, {N}, {D} and {T}) as the pages
    * do, the values being on one page.
    */
   private String fill(String text) {
      // Both page values are the first page number; for example, a numbering start of 0 gives 1
      // for both.
      int pn = sheet.getPageNumberingStart() + 1;

      return sheet.formatFields(text, pn, pn);
   }

   /**
    * Write the values of the current line, if it has any, and start a new
    * line.
    */
   private void endLine() {
      // An empty line writes nothing, so ending a line twice is harmless and blank lines are never
      // written.
      if(line.size() == 0) {
         return;
      }

      for(int i = 0; i < line.size(); i++) {
         if(i > 0) {
            writer.print(DELIMITER);
         }

         writer.print(quote((String) line.elementAt(i)));
      }

      // Lines end with CR LF, as CSV (RFC 4180) expects.
      writer.print("\r\n");
      line.removeAllElements();
   }

   /**
    * Check if an element is a block: it is on lines of its own.
    */
   private static boolean isBlock(ReportElement elem) {
      return (elem instanceof BaseElement) && ((BaseElement) elem).isBlock();
   }

   /**
    * Quote a value that holds the delimiter, a quote, a line break or
    * leading or trailing spaces; quotes in it are doubled.
    */
   private static String quote(String val) {
      // For example, " a" is quoted because of its leading space, and say "hi" becomes "say
      // ""hi""" with its quotes doubled.
      if(val.indexOf(DELIMITER) < 0 && val.indexOf('"') < 0 &&
         val.indexOf('\n') < 0 && val.indexOf('\r') < 0 &&
         val.trim().length() == val.length())
      {
         return val;
      }

      StringBuffer buf = new StringBuffer("\"");

      for(int i = 0; i < val.length(); i++) {
         char ch = val.charAt(i);

         buf.append(ch == '"' ? "\"\"" : String.valueOf(ch));
      }

      return buf.append('"').toString();
   }

   /**
    * The text of a value: empty for null and for pictures.
    */
   private static String toString(Object val) {
      // Pictures become empty values, since they have no text.
      if(val == null || val instanceof Image ||
         val instanceof Painter)
      {
         return "";
      }

      return Tool.toString(val);
   }

   private static final char DELIMITER = ',';
   private PrintWriter writer;
   private ReportSheet sheet;
   private Vector line = new Vector(); // values of the current line
   private StringBuffer cell = null; // text of the current grid cell
   private boolean inHeader = false;
}
