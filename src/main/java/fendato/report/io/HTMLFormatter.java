package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.Common;
import fendato.report.HeadingElement;
import fendato.report.Hyperlink;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SeparatorElement;
import fendato.report.Size;
import fendato.report.SpaceElement;
import fendato.report.StyleConstants;
import fendato.report.StyleFont;
import fendato.report.TOC;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.Util;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HTMLFormatter writes a report as one HTML document that flows like the
 * report: text in paragraphs (elements that follow each other on a line
 * share a paragraph), tables as HTML tables, section bands as boxes with
 * their elements at their places, and pictures and charts as images
 * written to files in a directory. The default page header is written at
 * the top and the default page footer at the bottom.
 */
public class HTMLFormatter extends FlowFormatter {
   /**
    * Create a formatter.
    * @param output the output stream for the HTML.
    * @param dir the directory the images are written to; the HTML refers to
    * them by their names, so it is the directory of the HTML file.
    */
   public HTMLFormatter(OutputStream output, String dir) {
      this.output = output;
      this.dir = dir;
      // UTF-8 matches the charset declared in the head.
      this.out = new PrintWriter(new OutputStreamWriter(output,
         Charset.forName("UTF8")));
      this.writer = out;
      // the image names of this report differ from those of reports written
      // to the directory before
      prefix = "image" + Long.toString(System.currentTimeMillis(), 36) + "_";
   }

   /**
    * Start of the report: the head of the document and the body with the
    * background of the report.
    */
   public void prolog(ReportSheet r) {
      // writeTable and the TOC use the sheet later, so prolog must come first.
      sheet = r;
      writer.println("<html>");
      writer.println("<head>");
      writer.println("<meta http-equiv='Content-Type' " +
                     "content='text/html; charset=UTF-8'>");
      writer.println("<style>");
      // With collapsed borders, the shared border of two cells is drawn once.
      writer.println("table { border-collapse: collapse; }");
      writer.println("td { padding: 1pt 2pt; }");
      writer.println("</style>");
      writer.println("</head>");

      Object bg = r.getBackground();

      // Only a color background is written.
      writer.println((bg instanceof Color) ? "<body style='background-color:#" +
                     Tool.colorToHTMLString((Color) bg) + "'>" : "<body>");
   }

   /**
    * Start a page header or footer. The default header (256) is written at
    * the top, the default footer (512) at the end; the headers and footers
    * of the first, even and odd pages are left out.
    */
   public void startHeader(int level) {
      closePara();

      if(level == 256) {
         writer.println("<div class='header'>");
      }
      else if(level == 512) {
         // The default footer is kept apart and written by end, before the end of the body.
         footer = new StringWriter();
         writer = new PrintWriter(footer);
         writer.println("<div class='footer'>");
      }
      else {
         // Any other level is left out until endHeader.
         skip = true;
      }
   }

   /**
    * End a header or footer.
    */
   public void endHeader() {
      // A left out header only clears skip, since the writer was not changed for it.
      if(skip) {
         skip = false;
         return;
      }

      closePara();
      writer.println("</div>");
      writer.flush();
      // The writer goes back to the document after a header or footer.
      writer = out;
   }

   /**
    * Write the text of a text element, in the paragraph of the line.
    */
   public void write(TextElement elem) {
      if(isBlock(elem)) {
         closePara();
      }

      openPara(elem.getAlignment());

      Hyperlink link = elem.getHyperlink();

      if(link != null && link.getLink() != null) {
         writer.print("<a href=\"" + Tool.encodeHTMLAttribute(link.getLink()) +
                      "\">");
      }

      writeText(elem.getText(), elem.getFont(), elem.getForeground(),
                elem.getBackground());

      if(link != null && link.getLink() != null) {
         writer.print("</a>");
      }

      if(isBlock(elem)) {
         closePara();
      }
   }

   /**
    * Write a heading (H1 for level 0, H2 for level 1...).
    */
   public void write(HeadingElement elem) {
      // The level is kept within h1 to h6: level 7 gives h6 and -3 gives h1.
      int level = Math.max(1, Math.min(6, elem.getLevel() + 1));

      closePara();
      writer.print("<h" + level + " style='" + getAlign(elem.getAlignment()) +
                   "'>");
      writeText(elem.getText(), elem.getFont(), elem.getForeground(),
                elem.getBackground());
      writer.println("</h" + level + ">");
   }

   /**
    * Write a text box as a box of its size with its border.
    */
   public void write(TextBoxElement elem) {
      Size size = getSize(elem);
      Insets borders = elem.getBorders();
      Insets padding = elem.getPadding();
      int border = elem.getBorder();

      // Without borders for each side, all four sides take the one border.
      if(borders == null) {
         borders = new Insets(border, border, border, border);
      }

      if(isBlock(elem)) {
         closePara();
      }

      openPara(elem.getAlignment());
      // The height is a minimum, so a longer text makes the box taller.
      writer.print("<div style='display:inline-block;vertical-align:top;" +
                   "box-sizing:border-box;" +
                   ((size.width > 0) ? "width:" + size.width + "pt;" : "") +
                   ((size.height > 0) ? "min-height:" + size.height + "pt;" : "") +
                   getBorder("top", borders.top, elem.getBorderColor()) +
                   getBorder("left", borders.left, elem.getBorderColor()) +
                   getBorder("bottom", borders.bottom, elem.getBorderColor()) +
                   getBorder("right", borders.right, elem.getBorderColor()) +
                   ((padding != null) ? "padding:" + padding.top + "pt " +
                    padding.right + "pt " + padding.bottom + "pt " +
                    padding.left + "pt;" : "") +
                   getAlign(elem.getTextAlignment()) +
                   ((elem.getBackground() != null) ? "background-color:#" +
                    Tool.colorToHTMLString(elem.getBackground()) + ";" : "") +
                   "'>");
      // The background is on the box, so the text gets none of its own.
      writeText(elem.getText(), elem.getFont(), elem.getForeground(), null);
      writer.print("</div>");

      if(isBlock(elem)) {
         closePara();
      }
   }

   /**
    * Write a tab as a space to the next half inch.
    */
   public void write(TabElement elem) {
      openPara(elem.getAlignment());
      // A fixed 36pt, half an inch at 72 points per inch.
      writer.print("<span style='display:inline-block;width:36pt'></span>");
   }

   /**
    * Write new lines: line breaks for a break, otherwise the end of the
    * paragraph and empty lines.
    */
   public void write(NewlineElement elem) {
      for(int i = 0; i < elem.getCount(); i++) {
         // A break, or a newline with no paragraph open, writes a line break; any other newline
         // ends the paragraph. Two newlines after text end the paragraph and then give a paragraph
         // with one empty line.
         if(elem.isBreak() || !para) {
            openPara(elem.getAlignment());
            writer.print("<br>");
         }
         else {
            closePara();
         }
      }
   }

   /**
    * Write an area break: the content goes on on the next page when
    * printed.
    */
   public void write(AreaBreakElement elem) {
      closePara();
      writer.println("<div style='page-break-after:always'></div>");
   }

   /**
    * Write a page break: the content goes on on the next page when printed.
    */
   public void write(PageBreakElement elem) {
      closePara();
      writer.println("<div style='page-break-after:always'></div>");
   }

   /**
    * Write a space of the width of a space element.
    */
   public void write(SpaceElement elem) {
      openPara(elem.getAlignment());
      writer.print("<span style='display:inline-block;width:" +
                   elem.getSpace() + "pt'></span>");
   }

   /**
    * Write a separator as a horizontal line.
    */
   public void write(SeparatorElement elem) {
      closePara();
      writer.println("<hr style='border:none;" +
                     getBorder("top", elem.getStyle(), elem.getForeground()) +
                     "'>");
   }

   /**
    * Write a table of contents: the headings of the report as links to
    * them, indented and in the fonts of the levels of the TOC.
    */
   public void write(TOCElement elem) throws IOException {
      TOC toc = (elem.getTOC() == null) ? TOC.DEFAULT : elem.getTOC();

      closePara();

      for(Enumeration e = ElementIterator.elements(sheet);
          e.hasMoreElements();) {
         Object obj = e.nextElement();

         if(obj instanceof HeadingElement) {
            HeadingElement head = (HeadingElement) obj;
            int level = head.getLevel();

            writer.print("<div style='margin-left:" +
                         (toc.getIndent(level) * 72) + "pt'>");
            writeText(head.getText(), toc.getFont(level), null, null);
            writer.println("</div>");
         }
      }
   }

   /**
    * Start the grid of a tabular report as a table.
    */
   protected void startGrid(int sz1, int sz2) {
      closePara();
      // The covered cells are kept per grid; startCell needs a grid to be started.
      gridCovered = new Hashtable();
      writer.println("<table style='width:100%'>");
   }

   /**
    * End the grid of a tabular report.
    */
   protected void endGrid() {
      writer.println("</table>");
      gridCovered = null;
   }

   /**
    * Start a row of the grid.
    */
   protected void startRow(int minh, Integer orientation) {
      writer.println((minh > 0) ? "<tr style='height:" + minh + "pt'>" :
                     "<tr>");
   }

   /**
    * End a row of the grid.
    */
   protected void endRow() {
      writer.println("</tr>");
   }

   /**
    * Start a cell of the grid. A cell covered by the span of another cell is
    * left out; its elements go nowhere.
    */
   protected void startCell(TabularSheet sheet, int row, int col,
                            Object bg, Insets bounds, Color bclr,
                            Rectangle spans, String width,
                            boolean duplicated) {
      // A cell under the span of another cell goes to a throwaway writer, so its elements are
      // written nowhere; endCell sets the writer back to the document.
      if(gridCovered.get(new Point(col, row)) != null) {
         cellSkipped = true;
         writer = new PrintWriter(new StringWriter());
         return;
      }

      cellSkipped = false;
      writer.print("<td");

      if(spans != null) {
         for(int i = 0; i < spans.height; i++) {
            for(int j = 0; j < spans.width; j++) {
               // Only the other cells of the span are marked; the spanning cell itself is written.
               if(i > 0 || j > 0) {
                  gridCovered.put(new Point(col + j, row + i), Boolean.TRUE);
               }
            }
         }

         if(spans.width > 1) {
            writer.print(" colspan=" + spans.width);
         }

         if(spans.height > 1) {
            writer.print(" rowspan=" + spans.height);
         }
      }

      writer.print(" style='vertical-align:top;");

      // points, or a percentage of the width; "*" shares the width left
      if(width != null && !width.trim().equals("*")) {
         writer.print("width:" + width.trim() +
                      (width.trim().endsWith("%") ? ";" : "pt;"));
      }

      if(bounds != null) {
         writer.print(getBorder("top", bounds.top, bclr) +
                      getBorder("left", bounds.left, bclr) +
                      getBorder("bottom", bounds.bottom, bclr) +
                      getBorder("right", bounds.right, bclr));
      }

      if(bg instanceof Color) {
         writer.print("background-color:#" + Tool.colorToHTMLString((Color) bg) +
                      ";");
      }

      writer.print("'>");
   }

   /**
    * End a cell of the grid.
    */
   protected void endCell() {
      // The paragraph is closed before the writer is set back, so its end goes where its start
      // went.
      closePara();

      if(cellSkipped) {
         writer = out;
         cellSkipped = false;
      }
      else {
         writer.println("</td>");
      }
   }

   /**
    * Write a section band as a box of the band height, with its elements at
    * their places in the band.
    */
   protected void writeSectionBand(SectionBand band) throws IOException {
      closePara();
      // The band height is taken as inches (1.5 gives 108pt). position:relative places the boxes
      // of the elements from the top left of the band.
      writer.print("<div style='position:relative;height:" +
                   (band.getHeight() * 72) + "pt;" +
                   getBorder("top", band.getTopBorder(),
                             band.getTopBorderColor()) +
                   getBorder("left", band.getLeftBorder(),
                             band.getLeftBorderColor()) +
                   getBorder("bottom", band.getBottomBorder(),
                             band.getBottomBorderColor()) +
                   getBorder("right", band.getRightBorder(),
                             band.getRightBorderColor()));

      if(band.getBackground() != null) {
         writer.print("background-color:#" +
                      Tool.colorToHTMLString(band.getBackground()) + ";");
      }

      writer.println("'>");

      for(int i = 0; i < band.getElementCount(); i++) {
         ReportElement elem = band.getElement(i);
         Rectangle box = band.getBounds(i);

         if(!elem.isVisible()) {
            continue;
         }

         // Each element is clipped to its box.
         writer.print("<div style='position:absolute;overflow:hidden;left:" +
                      box.x + "pt;top:" + box.y + "pt;width:" + box.width +
                      "pt;height:" + box.height + "pt;" +
                      getAlign(elem.getAlignment()) + "'>");

         if(elem instanceof TextElement) {
            writeText(((TextElement) elem).getText(), elem.getFont(),
                      elem.getForeground(), elem.getBackground());
         }
         else if(elem instanceof TextBoxElement) {
            writeText(((TextBoxElement) elem).getText(), elem.getFont(),
                      elem.getForeground(), elem.getBackground());
         }
         else if(elem instanceof PainterElement) {
            writePicture(((PainterElement) elem).getPainter(), box.width,
                         box.height, elem.getForeground(),
                         elem.getBackground());
         }
         else {
            // Any other element is written through write and its paragraph is closed, so the
            // paragraph does not go on past the box.
            write(elem);
            closePara();
         }

         writer.println("</div>");
      }

      writer.println("</div>");
   }

   /**
    * Page layout shapes are drawn on the pages, not in a flowing document.
    */
   protected void writeShapes(PageLayout.Shape[] shapes) {
   }

   /**
    * End of the report: the default footer and the end of the document.
    */
   public void end() throws IOException {
      closePara();

      if(footer != null) {
         writer.print(footer.toString());
         footer = null;
      }

      writer.println("</body>");
      writer.println("</html>");
      writer.flush();
   }

   /**
    * Write the image of a painter to a file in the directory.
    * @param painter the painter of the image.
    * @param size the size of the image.
    * @param bgcolor the background color of the image.
    * @param fgcolor the foreground color of the image.
    * @return the name of the image file.
    */
   protected String writeImage(Painter painter, Dimension size,
                               Color bgcolor, Color fgcolor)
   {
      String type = ReportEnv.getProperty("image.type", "png");
      // Any type but jpeg or jpg gives .png.
      String suffix = (type != null && (type.equalsIgnoreCase("jpeg") ||
                                        type.equalsIgnoreCase("jpg"))) ?
         ".jpg" : ".png";
      // imageCount goes up even when writing fails, so this formatter never uses a name twice.
      String name = prefix + (imageCount++) + suffix;

      try {
         Image img = writeImage0(painter, size, bgcolor, fgcolor);
         OutputStream fout = new FileOutputStream(new File(dir, name));

         Common.writeImage(img, fout);
         fout.close();
      }
      catch(Exception ex) {
         // An error is logged, and the name is still returned for the HTML.
         ReportLog.print(ex, 4);
      }

      return name;
   }

   /**
    * Paint a painter on an image.
    * @param painter the painter of the image.
    * @param size the size of the image.
    * @param bgcolor the background color of the image, white if null.
    * @param fgcolor the foreground color of the image, black if null.
    * @return the image.
    */
   protected Image writeImage0(Painter painter, Dimension size,
                               Color bgcolor, Color fgcolor)
   {
      Image img = Common.createImage(size.width, size.height);
      Graphics g = img.getGraphics();

      // No background gives white and no foreground gives black.
      g.setColor((bgcolor == null) ? Color.white : bgcolor);
      g.fillRect(0, 0, size.width, size.height);
      g.setColor((fgcolor == null) ? Color.black : fgcolor);
      painter.paint(g, 0, 0, size.width, size.height);
      g.dispose();

      return img;
   }

   /**
    * Write the rows of a table. The columns are as wide as the report
    * prints them; a spanning cell covers the cells of its span, which are
    * left out.
    */
   void writeTable(TableLens table, TableElement elem) {
      closePara();

      // A null table, or one with no columns, writes nothing but still closes the paragraph.
      if(table == null || table.getColCount() == 0) {
         return;
      }

      int ncol = table.getColCount();
      Font efont = (elem.getFont() == null) ? Util.DEFAULT_FONT :
         elem.getFont();
      // The table is laid out as the report lays it out, over the width of the print area, to get
      // its column widths.
      TablePaintable layout = new TablePaintable(table, elem, 0, 0,
         getAreaWidth(), 0, table.getHeaderRowCount(), 0, false, true);
      Hashtable covered = new Hashtable();

      writer.println("<table style='" + getAlign(elem.getAlignment()) + "'>");

      for(int c = 0; c < ncol; c++) {
         writer.println("<col style='width:" + layout.getColWidth(c) + "pt'>");
      }

      // Rows are read while moreRows is true, so the row count need not be known in advance.
      for(int r = 0; table.moreRows(r); r++) {
         writer.println("<tr>");

         for(int c = 0; c < ncol; c++) {
            // Cells under an earlier span are left out, since the rowspan or colspan covers them.
            if(covered.get(new Point(c, r)) != null) {
               continue;
            }

            Dimension span = table.getSpan(r, c);
            // The column span is cut at the last column: with 5 columns, a span of 4 at column 3
            // gives colspan 2. The row span is not cut.
            int sw = (span == null) ? 1 :
               Math.max(1, Math.min(span.width, ncol - c));
            int sh = (span == null) ? 1 : Math.max(1, span.height);

            for(int i = 0; i < sh; i++) {
               for(int j = 0; j < sw; j++) {
                  if(i > 0 || j > 0) {
                     covered.put(new Point(c + j, r + i), Boolean.TRUE);
                  }
               }
            }

            Color bg = table.getBackground(r, c);
            Color fg = table.getForeground(r, c);
            Font font = table.getFont(r, c);
            int align = table.getAlignment(r, c);

            // The background, and below it the foreground and font, fall back to those of the
            // element.
            if(bg == null) {
               bg = elem.getBackground();
            }

            // The top border is that of the row above and the left border that of the column to
            // the left; the bottom and right borders are those of the last row and column of the
            // span.
            writer.print("<td" + ((sw > 1) ? " colspan=" + sw : "") +
                         ((sh > 1) ? " rowspan=" + sh : "") + " style='" +
                         getAlign(align) +
                         ((align & StyleConstants.V_CENTER) != 0 ?
                          "vertical-align:middle;" :
                          (align & StyleConstants.V_BOTTOM) != 0 ?
                          "vertical-align:bottom;" : "vertical-align:top;") +
                         getBorder("top", table.getRowBorder(r - 1, c),
                                   table.getRowBorderColor(r - 1, c)) +
                         getBorder("left", table.getColBorder(r, c - 1),
                                   table.getColBorderColor(r, c - 1)) +
                         getBorder("bottom", table.getRowBorder(r + sh - 1, c),
                                   table.getRowBorderColor(r + sh - 1, c)) +
                         getBorder("right", table.getColBorder(r, c + sw - 1),
                                   table.getColBorderColor(r, c + sw - 1)) +
                         ((bg != null) ? "background-color:#" +
                          Tool.colorToHTMLString(bg) + ";" : "") +
                         (table.isLineWrap(r, c) ? "" : "white-space:nowrap;") +
                         "'>");
            writeValue(table.getObject(r, c), (font == null) ? efont : font,
                       (fg == null) ? elem.getForeground() : fg);
            writer.println("</td>");
         }

         writer.println("</tr>");
      }

      writer.println("</table>");
   }

   /**
    * Write a painter as an image of a size in points.
    */
   void writePicture(Painter painter, int w, int h, Color fg,
                     Color bg) {
      // A null painter, or a size of zero or less, writes nothing and no file.
      if(painter == null || w <= 0 || h <= 0) {
         return;
      }

      String name = writeImage(painter, new Dimension(w, h), bg, fg);

      writer.print("<img src=\"" + Tool.encodeHTMLAttribute(name) +
                   "\" style='width:" + w + "pt;height:" + h +
                   "pt' border=0>");
   }

   /**
    * Write a text in a font and colors; line breaks become breaks.
    */
   void writeText(String text, Font font, Color fg, Color bg) {
      if(text == null) {
         return;
      }

      if(font == null) {
         font = Util.DEFAULT_FONT;
      }

      writer.print("<span style='" + getFontStyle(font) +
                   ((fg != null) ? "color:#" + Tool.colorToHTMLString(fg) + ";" :
                    "") +
                   ((bg != null) ? "background-color:#" +
                    Tool.colorToHTMLString(bg) + ";" : "") + "'>");

      // Each line is escaped on its own, so the <br> between lines stays markup.
      String[] lines = Tool.split(text, '\n');

      for(int i = 0; i < lines.length; i++) {
         if(i > 0) {
            writer.print("<br>");
         }

         writer.print(Tool.encodeHTMLAttribute(lines[i]));
      }

      writer.print("</span>");
   }

   /**
    * The CSS font of a font. Java's logical fonts are the generic CSS
    * families.
    */
   private static String getFontStyle(Font font) {
      String name = font.getName().toLowerCase();
      // Java's logical names map to generic families; any other font is named by its family with
      // sans-serif after it, as "Arial",sans-serif. The double quotes do not end the single-quoted
      // style attribute.
      String family = name.equals("serif") || name.equals("timesroman") ?
         "serif" : name.equals("monospaced") || name.equals("dialoginput") ||
         name.equals("courier") ? "monospace" : name.equals("sansserif") ||
         name.equals("dialog") || name.equals("helvetica") ? "sans-serif" :
         "\"" + font.getFamily() + "\",sans-serif";
      // getSize2D keeps a fractional size such as 10.5pt.
      StringBuffer buf = new StringBuffer("font-family:" + family +
         ";font-size:" + font.getSize2D() + "pt;");

      if(font.isBold()) {
         buf.append("font-weight:bold;");
      }

      if(font.isItalic()) {
         buf.append("font-style:italic;");
      }

      // Underline is checked first, so a font with both is only underlined.
      if((font.getStyle() & StyleFont.UNDERLINE) != 0) {
         buf.append("text-decoration:underline;");
      }
      else if((font.getStyle() & StyleFont.STRIKETHROUGH) != 0) {
         buf.append("text-decoration:line-through;");
      }

      return buf.toString();
   }

   /**
    * The CSS text alignment of an alignment.
    */
   private static String getAlign(int align) {
      // Center is checked before right; any other alignment is left.
      return ((align & StyleConstants.H_CENTER) != 0) ? "text-align:center;" :
         ((align & StyleConstants.H_RIGHT) != 0) ? "text-align:right;" :
         "text-align:left;";
   }

   /**
    * The CSS border of a side: solid, double, dotted or dashed, as wide as
    * the line; empty for no border.
    */
   private static String getBorder(String side, int style, Color color) {
      if(style == StyleConstants.NO_BORDER) {
         return "";
      }

      // DOUBLE_LINE is checked first. After it, the bits 0xf0 choose the line: 0x10 is dotted, any
      // other non-zero value dashed, and none solid. A line is at least 0.5pt wide.
      String type = (style == StyleConstants.DOUBLE_LINE) ? "double" :
         ((style & 0xf0) == 0x10) ? "dotted" :
         ((style & 0xf0) != 0) ? "dashed" : "solid";
      float w = Math.max(0.5f, Common.getLineWidth(style));

      return "border-" + side + ":" + w + "pt " + type + " #" +
         Tool.colorToHTMLString((color == null) ? Color.black : color) + ";";
   }

   /**
    * Start a paragraph if none is open.
    */
   void openPara(int align) {
      // An open paragraph keeps the alignment it was opened with.
      if(para) {
         return;
      }

      writer.print("<div style='" + getAlign(align) +
                   (keepNext ? "page-break-inside:avoid;" : "") + "'>");
      // keepNext applies to one paragraph only.
      keepNext = false;
      para = true;
   }

   /**
    * End the open paragraph.
    */
   void closePara() {
      if(para) {
         writer.println("</div>");
         para = false;
      }
   }

   /**
    * The width of the print area of the report in points.
    */
   private float getAreaWidth() {
      // The page width is in points and the margins in inches: a page 612 wide with 1 inch margins
      // leaves 468.
      return (float) (sheet.getPageDimension().width -
                      (sheet.getMargin().left + sheet.getMargin().right) * 72);
   }

   /**
    * The output stream of the HTML.
    */
   protected OutputStream output;
   /**
    * The prefix of the image names of this report.
    */
   protected String prefix;
   private String dir;
   private PrintWriter out; // the HTML document
   private PrintWriter writer; // where the HTML goes: the document or footer
   private StringWriter footer = null;
   private ReportSheet sheet;
   /**
    * Image numbers start at 1.
    */
   private int imageCount = 1;
   private boolean para = false;
   /**
    * True while a covered cell goes to the throwaway writer.
    */
   private boolean cellSkipped = false;
   /**
    * Set only between startGrid and endGrid.
    */
   private Hashtable gridCovered;
}
