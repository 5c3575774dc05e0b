package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.Common;
import fendato.report.HeadingElement;
import fendato.report.Margin;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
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
import fendato.report.filter.Highlight;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextBased;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RTFFormatter writes a report as a Rich Text Format document that flows
 * like the report: text as paragraphs (elements that follow each other on
 * a line share a paragraph), tables as RTF tables, section bands as table
 * rows with a cell at the place of each band element, pictures and charts
 * as PNG pictures, and the page headers and footers as RTF headers and
 * footers with the page number ({P}) and page count ({N}) as fields.
 * The page size and margins are those of the report. Unlike
 * RTFGenerator, which places everything where it is on the printed
 * pages, the reader breaks the pages.
 */
public class RTFFormatter extends FlowFormatter {
   /**
    * Create a formatter writing to an output stream.
    * @param output the stream the RTF document is written to.
    */
   public RTFFormatter(OutputStream output) {
      this.output = output;
   }

   /**
    * Start of the report: the document is collected, and written with its
    * font and color tables at the end.
    */
   public void prolog(ReportSheet r) {
      // All per-report state is reset here.
      sheet = r;
      doc = new StringBuffer();
      out = doc;
      fonts = new Vector();
      colors = new Vector();
      docProps = "";
      sectProps = "";
      // Headers at 0 to 3, footers at 4 to 7.
      headers = new StringBuffer[8];
      elemHeaders = new Hashtable();
      elemFooters = new Hashtable();
      headings = null;
      endSection = false;
      para = false;
      // The default font is always entry 0, the font \deff0 names.
      getFontIndex(Util.DEFAULT_FONT);
   }

   /**
    * Start a page header or footer: 256 to 259 are the default, first page,
    * left (even) and right (odd) page headers, 512 to 515 the footers.
    */
   public void startHeader(int level) {
      // Index into headers: the low two bits pick the kind, and bit 0x200 adds 4 for footers. For
      // example, 258 gives 2 (left header) and 513 gives 5 (first page footer).
      int idx = (level & 0x3) + ((level & 0x200) != 0 ? 4 : 0);

      // A first page header turns on title page headers for the section; a left or right one turns
      // on facing pages for the document.
      if((level & 0x3) == 1) {
         sectProps = "\\titlepg";
      }
      else if((level & 0x3) > 1) {
         docProps = "\\facingp";
      }

      closePara();
      // Text goes to this header or footer until endHeader.
      out = headers[idx] = new StringBuffer();
   }

   /**
    * Start the header or footer of an element, for the pages of the
    * section the element is in.
    */
   public void startHeader(String label, boolean dupLabel) {
      closePara();
      // dupLabel true stores a header and false a footer, under the element's label.
      out = new StringBuffer();
      (dupLabel ? elemHeaders : elemFooters).put(label, out);
   }

   /**
    * Write an element. An element with a header or footer of its own is
    * in a section of its own, whose pages have that header or footer; the
    * section of the report goes on at the next element, on a new page if
    * that is a page break.
    */
   public void write(ReportElement elem) throws IOException {
      StringBuffer head = (StringBuffer) elemHeaders.get(elem.getID());
      StringBuffer foot = (StringBuffer) elemFooters.get(elem.getID());

      // A pending end of an element's section is handled only in the body and only at a visible
      // element. If that element is a page break, the break is written first so that startSection
      // can turn it into the section break.
      if(out == doc && endSection && elem.isVisible()) {
         endSection = false;

         if(elem instanceof PageBreakElement) {
            super.write(elem);
            startSection(null, null);
            return;
         }

         startSection(null, null);
      }

      // Elements in headers or cells, invisible ones and those without their own header or footer
      // are written as they are.
      if(out != doc || (head == null && foot == null) || !elem.isVisible()) {
         super.write(elem);
         return;
      }

      // The element gets a section with its own header and footer. endSection makes the next
      // visible element return to the report's headers.
      startSection(head, foot);
      super.write(elem);
      endSection = true;
   }

   /**
    * End a header or footer.
    */
   public void endHeader() {
      if(skip) {
         skip = false;
         return;
      }

      closePara();
      out = doc;
   }

   /**
    * Write the text of a text element, in the paragraph of the line.
    */
   public void write(TextElement elem) {
      if(isBlock(elem)) {
         closePara();
      }

      openPara(elem.getAlignment());
      setIndent(elem);
      writeText(elem, elem.getText(), elem.getBackground());

      if(isBlock(elem)) {
         closePara();
      }
   }

   /**
    * Write a heading as a paragraph of its own, with its outline level.
    */
   public void write(HeadingElement elem) {
      // The bookmark number is the heading's index in getHeadings; the TOC's PAGEREF _Toc i relies
      // on both using the same cached list.
      String mark = "_Toc" + getHeadings().indexOf(elem);

      closePara();
      openPara(elem.getAlignment());
      setIndent(elem);
      // The outline level is never negative.
      out.append("\\outlinelevel" + Math.max(0, elem.getLevel()) + " ");
      out.append("{\\*\\bkmkstart " + mark + "}");
      writeText(elem, (elem.isShowNumber() ? sheet.getHeadingNumber(elem) +
                       " " : "") + elem.getText(), elem.getBackground());
      out.append("{\\*\\bkmkend " + mark + "}");
      closePara();
   }

   /**
    * Set the indent and the justification of a text on its paragraph.
    */
   private void setIndent(TextElement elem) {
      out.insert(paraProps, (elem.isJustify() ? "\\qj" : "") +
                 ((elem.getIndent() > 0) ?
                  "\\li" + getTWIP(elem.getIndent() * 72) : ""));
   }

   /**
    * Write the text of a text element or a text box with the font and
    * foreground of the element and a background, or those of the
    * highlight it is shown with.
    */
   private void writeText(ReportElement elem, String text, Color bg) {
      Highlight h = (elem instanceof TextBased) ?
         ((TextBased) elem).getHighlight() : null;
      Font font = (h == null || h.getFont() == null) ?
         elem.getFont() : h.getFont();
      Color fg = (h == null || h.getForeground() == null) ?
         elem.getForeground() : h.getForeground();

      // The highlight overrides font, foreground and background one by one, only where it sets
      // them.
      bg = (h == null || h.getBackground() == null) ? bg : h.getBackground();

      // Tab stops are set for a tab element only when its text holds a tab.
      if(elem instanceof TabElement && text != null &&
         text.indexOf('\t') >= 0)
      {
         setTabStops((TabElement) elem);
      }

      writeText(text, font, fg, bg);
   }

   /**
    * Write a text box as a table of one cell with the border of the box.
    */
   public void write(TextBoxElement elem) {
      Size size = getSize(elem);
      Color bcolor = elem.getBorderColor();
      Insets borders = elem.getBorders();
      int border = elem.getBorder();

      if(borders == null) {
         // A single border applies to all four sides.
         borders = new Insets(border, border, border, border);
      }

      closePara();
      out.append("\\trowd\\trgaph72\\trleft0");
      out.append(getCellBorder("t", borders.top, bcolor));
      out.append(getCellBorder("l", borders.left, bcolor));
      out.append(getCellBorder("b", borders.bottom, bcolor));
      out.append(getCellBorder("r", borders.right, bcolor));

      if(elem.getBackground() != null) {
         out.append("\\clcbpat" + getColorIndex(elem.getBackground()));
      }

      // The box width in points, or the full area width when it has none.
      int width = (size.width > 0) ? getTWIP(size.width) : getAreaWidth();

      out.append("\\cellx" + width + "\n");
      // Makes openPara mark the paragraph \intbl; endCell0 clears it.
      inCell = true;
      openPara(elem.getTextAlignment());
      writeText(elem, elem.getText(), null);
      endCell0();
      out.append("\\row\n");
   }

   /**
    * Write a tab, with the tab stops of the paragraph.
    */
   public void write(TabElement elem) {
      setTabStops(elem);
      out.append("\\tab ");
   }

   /**
    * Give the paragraph of a tab, or of a text holding tabs, the tab stops
    * of the element, else those of the report, filled with the fill line
    * of the element, and right aligned for a right tab; each stop once.
    */
   private void setTabStops(TabElement elem) {
      double[] stops = elem.getTabStops();
      StringBuffer tabs = new StringBuffer();

      if(stops == null || stops.length == 0) {
         stops = sheet.getCurrentTabStops();
      }

      for(int i = 0; stops != null && i < stops.length; i++) {
         // The leader and \tqr must come before the \tx they apply to.
         tabs.append(getLeader(elem.getFillStyle()) +
                     (elem.isRightTab() ? "\\tqr" : "") + "\\tx" +
                     getTWIP(stops[i] * 72));
      }

      // The paragraph must be open before the insert so paraProps points into it.
      openPara(elem.getAlignment());

      // The search starts at the open paragraph, so each set of stops is inserted into a paragraph
      // once.
      if(out.indexOf(tabs.toString(), paraProps) < 0) {
         out.insert(paraProps, tabs.toString());
      }
   }

   /**
    * The tab leader of a fill line: dotted, dashed or a line.
    */
   private static String getLeader(int fill) {
      // Only the high nibble of the style is tested: 0x10 gives dots, any other nonzero value
      // hyphens, and zero a solid line.
      return (fill == StyleConstants.NONE) ? "" :
         ((fill & 0xf0) == 0x10) ? "\\tldot" :
         ((fill & 0xf0) != 0) ? "\\tlhyph" : "\\tlul";
   }

   /**
    * Write new lines: a line break within the paragraph for a break,
    * otherwise the end of the paragraph and empty paragraphs.
    */
   public void write(NewlineElement elem) {
      // With a paragraph open, the first newline only closes it; each further one writes an empty
      // paragraph. A break instead stays in the paragraph as \line.
      for(int i = 0; i < elem.getCount(); i++) {
         if(elem.isBreak()) {
            openPara(elem.getAlignment());
            out.append("\\line ");
         }
         else if(para) {
            closePara();
         }
         else {
            openPara(elem.getAlignment());
            closePara();
         }
      }
   }

   /**
    * An area break goes on in the next column (the next page in a document
    * of one column).
    */
   public void write(AreaBreakElement elem) {
      writeBreak("\\column ");
   }

   /**
    * Write a page break.
    */
   public void write(PageBreakElement elem) {
      writeBreak("\\page ");
   }

   /**
    * Write a page or column break between paragraphs; after a table (or a
    * text box or section band) the break follows a paragraph of its own.
    */
   private void writeBreak(String word) {
      closePara();

      // The check only matches the exact "\row\n" the table writers append.
      if(isAfter("\\row\n")) {
         out.append("\\pard\\plain\\par\n");
      }

      out.append(word);
   }

   /**
    * Check if the text written last ends with a string.
    */
   private boolean isAfter(String str) {
      // The length test keeps substring from getting a negative start.
      return out.length() >= str.length() &&
         out.substring(out.length() - str.length()).equals(str);
   }

   /**
    * Write the space of a space element as spaces of its font.
    */
   public void write(SpaceElement elem) {
      Font font = (elem.getFont() == null) ? Util.DEFAULT_FONT :
         elem.getFont();
      float sw = Common.stringWidth(" ", font, Common.getFontMetrics(font));
      // Number of spaces is the space divided by the width of one space, rounded: 12 points at 3
      // points a space gives 4. A zero width gives one space.
      int n = (sw > 0) ? Math.round(elem.getSpace() / sw) : 1;
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < n; i++) {
         buf.append(' ');
      }

      openPara(elem.getAlignment());
      writeText(buf.toString(), font, null, null);
   }

   /**
    * Write a separator as a paragraph with a bottom border.
    */
   public void write(SeparatorElement elem) {
      closePara();
      out.append("\\pard\\plain" + getBorder("\\brdrb", elem.getStyle(),
                                             elem.getForeground()));
      out.append("\\par\n");
   }

   /**
    * Write a table of contents: the headings of the report, indented and
    * in the fonts of the levels of the TOC, each with the number of the
    * page it is on (a reference to the bookmark of the heading) at the
    * right, joined by the fill line of the level.
    */
   public void write(TOCElement elem) throws IOException {
      TOC toc = (elem.getTOC() == null) ? TOC.DEFAULT : elem.getTOC();
      Vector headings = getHeadings();

      closePara();

      for(int i = 0; i < headings.size(); i++) {
         HeadingElement head = (HeadingElement) headings.elementAt(i);
         int level = head.getLevel();
         Font font = (toc.getFont(level) == null) ? Util.DEFAULT_FONT :
            toc.getFont(level);

         // Indent in inches to twips (0.5 gives 720). The right tab at the area width puts the
         // page number at the right margin; the "\t" below reaches it.
         out.append("\\pard\\plain\\li" + getTWIP(toc.getIndent(level) * 72) +
                    getLeader(toc.getFillStyle(level)) + "\\tqr\\tx" +
                    getAreaWidth());
         writeText((head.isShowNumber() ? sheet.getHeadingNumber(head) +
                    " " : "") + head.getText() + "\t", font, null, null);
         // PAGEREF shows the page of the heading's bookmark; "1" is the result shown until the
         // reader updates the field.
         out.append("{\\f" + getFontIndex(font) + "\\fs" +
                    Math.round(font.getSize2D() * 2) +
                    "{\\field{\\*\\fldinst PAGEREF _Toc" + i +
                    " }{\\fldrslt 1}}}\\par\n");
      }
   }

   /**
    * The headings of the report, in the order of the report.
    */
   private Vector getHeadings() {
      // Built once per report; prolog resets it.
      if(headings == null) {
         headings = new Vector();

         for(Enumeration e = ElementIterator.elements(sheet);
             e.hasMoreElements();) {
            Object obj = e.nextElement();

            if(obj instanceof HeadingElement) {
               headings.addElement(obj);
            }
         }
      }

      return headings;
   }

   /**
    * Start the grid of a tabular report.
    */
   protected void startGrid(int sz1, int sz2) {
      closePara();
      gridCovered = new Hashtable();
   }

   /**
    * End the grid of a tabular report.
    */
   protected void endGrid() {
      gridCovered = null;
   }

   /**
    * Start a row of the grid: its cell definitions are collected with the
    * cells.
    */
   protected void startRow(int minh, Integer orientation) {
      // Cell definitions are collected apart from the cell text because RTF wants all \cellx of a
      // row before its cells; endRow joins them.
      rowDef = new StringBuffer("\\trowd\\trgaph72\\trleft0");

      if(minh > 0) {
         rowDef.append("\\trrh" + getTWIP(minh));
      }

      rowText = new StringBuffer();
      gridX = 0;
   }

   /**
    * Write the row of the grid.
    */
   protected void endRow() {
      // Written straight to the body, whatever out points to.
      doc.append(rowDef).append("\n").append(rowText).append("\\row\n");
      out = doc;
   }

   /**
    * Start a cell of the grid. A cell covered by the span of a cell to its
    * left is part of that cell; one covered by the span of a cell above is
    * merged with it.
    */
   protected void startCell(TabularSheet sheet, int row, int col,
                            Object bg, Insets bounds, Color bclr,
                            Rectangle spans, String width,
                            boolean duplicated) {
      Object cover = gridCovered.get(new Point(col, row));

      // TRUE gives 0 (covered), an Integer 1 (merged with the cell above), and anything else 2 (a
      // cell of its own).
      cellMode = (cover == Boolean.TRUE) ? 0 : (cover instanceof Integer) ?
         1 : 2;
      out = new StringBuffer();
      inCell = true;
      para = false;

      // A covered cell writes no \cellx; its width is already in the \cellx of the cell that spans
      // it.
      if(cellMode == 0) {
         return;
      }

      int span = 1;

      if(cellMode == 1) {
         // A merged cell takes the span width of the cell above, so its \cellx lands on the same
         // right edge.
         span = ((Integer) cover).intValue();
         rowDef.append("\\clvmrg");
      }
      else if(spans != null) {
         span = Math.max(1, spans.width);

         // Marks the grid positions the span covers. The first column of each lower row gets the
         // span width (merged vertically); every other column gets TRUE (part of a wider cell). A
         // 2x3 span at column 1, row 0 puts 2 at (1,1) and (1,2), and TRUE at (2,0), (2,1) and
         // (2,2).
         for(int i = 0; i < Math.max(1, spans.height); i++) {
            for(int j = 0; j < span; j++) {
               if(i > 0 && j == 0) {
                  gridCovered.put(new Point(col, row + i), new Integer(span));
               }
               else if(j > 0) {
                  gridCovered.put(new Point(col + j, row + i), Boolean.TRUE);
               }
            }
         }

         if(spans.height > 1) {
            rowDef.append("\\clvmgf");
         }
      }

      if(bounds != null) {
         rowDef.append(getCellBorder("t", bounds.top, bclr));
         rowDef.append(getCellBorder("l", bounds.left, bclr));
         rowDef.append(getCellBorder("b", bounds.bottom, bclr));
         rowDef.append(getCellBorder("r", bounds.right, bclr));
      }

      if(bg instanceof Color) {
         rowDef.append("\\clcbpat" + getColorIndex((Color) bg));
      }

      for(int j = 0; j < span; j++) {
         // gridX is the running right edge of the row in twips.
         gridX += getGridColWidth(sheet, col + j);
      }

      rowDef.append("\\cellx" + gridX);
   }

   /**
    * End a cell of the grid. The content of a merged cell is in the cell it
    * is merged with.
    */
   protected void endCell() {
      if(cellMode != 0) {
         // Whatever was written into a merged cell is dropped; it gets an empty paragraph, and the
         // content stays in the first cell of the merge.
         if(cellMode == 1) {
            out = new StringBuffer();
            para = false;
         }

         endCell0();
         rowText.append(out);
      }

      out = doc;
      inCell = false;
      para = false;
   }

   /**
    * Write a section band as a table row: a cell for each element at its
    * place in the band, with the background and borders of the band.
    */
   protected void writeSectionBand(SectionBand band) throws IOException {
      int cnt = band.getElementCount();
      Vector elems = new Vector();

      // the visible elements from left to right
      for(int i = 0; i < cnt; i++) {
         if(!band.getElement(i).isVisible()) {
            continue;
         }

         int k = 0;

         // Insertion sort by x. "<=" keeps elements with the same x in band order.
         while(k < elems.size() && band.getBounds(((Integer)
            elems.elementAt(k)).intValue()).x <= band.getBounds(i).x) {
            k++;
         }

         elems.insertElementAt(new Integer(i), k);
      }

      StringBuffer shapes = new StringBuffer();

      for(int i = 0; i < band.getShapeCount(); i++) {
         shapes.append(getShape(band.getShape(i)));
      }

      closePara();

      if(elems.size() == 0 && band.getBackground() == null) {
         // an empty band is empty space
         out.append("\\pard\\plain" + shapes + "\\sl-" +
                    Math.max(20, getTWIP(band.getHeight() * 72)) + "\\par\n");
         return;
      }

      StringBuffer def = new StringBuffer("\\trowd\\trgaph0\\trleft0\\trrh" +
         getTWIP(band.getHeight() * 72));
      StringBuffer text = new StringBuffer();
      StringBuffer saved = out;
      int x = 0;
      int right = getAreaWidth();

      // Runs one past the last element so the space up to the right edge gets a cell of its own.
      for(int k = 0; k <= elems.size(); k++) {
         int idx = (k < elems.size()) ? ((Integer) elems.elementAt(k)).intValue() : -1;
         Rectangle box = (idx >= 0) ? band.getBounds(idx) : null;
         int left = (box == null) ? right : Math.min(right, getTWIP(box.x));

         // space before the element
         if(left > x) {
            def.append(getBandCell(band, x == 0, false));
            def.append("\\cellx" + left);
            text.append("\\pard\\plain\\intbl\\cell\n");
            x = left;
         }

         if(box == null) {
            break;
         }

         // The cell is at least 20 twips wide and ends no further right than the area. An element
         // at x 72 that is 144 wide gives cells from 1440 to 4320.
         int cx = Math.min(right, Math.max(x + 20, getTWIP(box.x + box.width)));

         def.append(getBandCell(band, x == 0, cx >= right));
         def.append("\\cellx" + cx);
         out = new StringBuffer();
         inCell = true;
         writeBandElement(band.getElement(idx), box);
         endCell0();
         text.append(out);
         x = cx;
      }

      // the shapes are in the paragraph of the first cell
      text.insert(text.toString().indexOf("\\intbl") + 6, shapes.toString());
      out = saved;
      out.append(def).append("\n").append(text).append("\\row\n");
   }

   /**
    * A shape of a section band as a drawing shape behind the text, placed
    * from the column and the paragraph it is in (the top of the band).
    */
   private String getShape(PageLayout.Shape shape) {
      Rectangle box = shape.getBounds();
      Color fill = null;
      boolean flip = false;
      // RTF shape types: 1 rectangle, 3 ellipse, 20 line.
      int type = (shape instanceof PageLayout.Oval) ? 3 : 1;

      if(shape instanceof PageLayout.Line) {
         PageLayout.Line line = (PageLayout.Line) shape;

         box = new Rectangle((int) Math.min(line.getX1(), line.getX2()),
                             (int) Math.min(line.getY1(), line.getY2()),
                             (int) Math.abs(line.getX2() - line.getX1()),
                             (int) Math.abs(line.getY2() - line.getY1()));
         // The box is normalized to top-left/bottom-right, so a line whose x and y changes have
         // opposite signs, such as (0,10)-(10,0), is drawn with fFlipV on the other diagonal.
         flip = (line.getX2() - line.getX1()) *
            (line.getY2() - line.getY1()) < 0;
         type = 20;
      }
      else if(shape instanceof PageLayout.Rectangle) {
         fill = ((PageLayout.Rectangle) shape).getFillColor();
      }
      else if(shape instanceof PageLayout.Oval) {
         fill = ((PageLayout.Oval) shape).getFillColor();
      }

      return "{\\shp{\\*\\shpinst\\shpleft" + getTWIP(box.x) + "\\shptop" +
         getTWIP(box.y) + "\\shpright" + getTWIP(box.x + box.width) +
         "\\shpbottom" + getTWIP(box.y + box.height) +
         "\\shpbxcolumn\\shpbypara\\shpwr3\\shpfblwtxt1" +
         getShapeProperty("shapeType", type) +
         getShapeProperty("fBehindDocument", 1) +
         getShapeProperty("fFlipV", flip ? 1 : 0) +
         getShapeProperty("lineColor", getBGR((shape.getColor() == null) ?
                                                 Color.black : shape.getColor())) +
         getShapeProperty("lineWidth", Math.round(
            Common.getLineWidth(shape.getStyle()) * 12700)) +
         getShapeProperty("fLine", shape.getStyle() == StyleConstants.NONE ? 0 : 1) +
         getShapeProperty("fFilled", (fill == null) ? 0 : 1) +
         ((fill == null) ? "" : getShapeProperty("fillColor", getBGR(fill))) +
         "}}";
   }

   /**
    * A property of a drawing shape.
    */
   private static String getShapeProperty(String name, int value) {
      return "{\\sp{\\sn " + name + "}{\\sv " + value + "}}";
   }

   /**
    * A color as a drawing shape property value: blue, green and red.
    */
   private static int getBGR(Color color) {
      // Shape colors are 0x00BBGGRR; pure red (255,0,0) gives 255.
      return (color.getBlue() << 16) | (color.getGreen() << 8) |
         color.getRed();
   }

   /**
    * Page layout shapes are drawn on the pages, not in a flowing document.
    */
   protected void writeShapes(PageLayout.Shape[] shapes) {
   }

   /**
    * End of the report: write the document with its font and color tables
    * and the page setup of the report.
    */
   public void end() throws IOException {
      closePara();

      StringBuffer head = new StringBuffer();
      Dimension page = sheet.getPageDimension();
      Margin margin = sheet.getMargin();

      head.append("{\\rtf1\\ansi\\ansicpg1252\\uc1\\deff0\\deflang1033\n");
      head.append("{\\fonttbl");

      for(int i = 0; i < fonts.size(); i++) {
         String name = (String) fonts.elementAt(i);
         // The font family depends only on the name; anything other than the two names is swiss.
         String family = name.equals("Times New Roman") ? "\\froman" :
            name.equals("Courier New") ? "\\fmodern" : "\\fswiss";

         head.append("{\\f" + i + family + "\\fcharset0 " + name + ";}");
      }

      // The leading ";" is color 0, the reader's automatic color.
      head.append("}\n{\\colortbl;");

      for(int i = 0; i < colors.size(); i++) {
         Color color = (Color) colors.elementAt(i);

         head.append("\\red" + color.getRed() + "\\green" + color.getGreen() +
                     "\\blue" + color.getBlue() + ";");
      }

      head.append("}\n");
      // The page size is in points, while the margins are in inches times 72; a 1 inch margin
      // gives 1440 twips.
      head.append("\\paperw" + getTWIP(page.width) + "\\paperh" +
                  getTWIP(page.height) + "\\margl" +
                  getTWIP(margin.left * 72) + "\\margr" +
                  getTWIP(margin.right * 72) + "\\margt" +
                  getTWIP(margin.top * 72) + "\\margb" +
                  getTWIP(margin.bottom * 72) + docProps + "\n");

      if(sheet.getBackground() instanceof Color) {
         // \viewbksp1 makes the reader show the \background shape.
         head.append("\\viewbksp1{\\*\\background{\\shp{\\*\\shpinst" +
                     getShapeProperty("fillColor",
                                      getBGR((Color) sheet.getBackground())) +
                     "}}}\n");
      }

      // Page numbers start one above the report's numbering start (0 gives page 1) and restart in
      // this section.
      head.append(getSectionProps() + "\\pgnstarts" +
                  (sheet.getPageNumberingStart() + 1) + "\\pgnrestart" +
                  sectProps + "\n");
      writeHeaders(head, 0, null);
      writeHeaders(head, 4, null);

      // Nothing reaches the stream before this point; the whole document is built in memory first.
      byte[] bytes = (head.toString() + doc.toString() + "}\n")
         .getBytes("ISO-8859-1");

      output.write(bytes);
      output.flush();
   }

   /**
    * The properties of a section: the orientation and the header and
    * footer positions.
    */
   private String getSectionProps() {
      return "\\sectd" + (sheet.isLandscape() ? "\\lndscpsxn" : "") +
         "\\headery" + getTWIP(sheet.getHeaderFromEdge() * 72) +
         "\\footery" + getTWIP(sheet.getFooterFromEdge() * 72);
   }

   /**
    * End the section and start one whose pages have the header and footer
    * of an element, or those of the report where null. A section that
    * follows a page break starts the new page, one that does not goes on
    * on the page (its header is on the pages it starts).
    */
   private void startSection(StringBuffer head, StringBuffer foot) {
      closePara();

      boolean page = isAfter("\\page ");

      if(page) {
         // "\page " is 6 characters long. The pending page break is dropped, and the section break
         // without \sbknone starts the new page in its place, so no blank page is left between
         // them.
         out.setLength(out.length() - 6);
      }
      else if(isAfter("\\row\n")) {
         out.append("\\pard\\plain\\par\n");
      }

      // \sbknone makes the section go on on the same page; only a removed page break gives a
      // section that starts a page.
      out.append("\\sect" + getSectionProps() + (page ? "" : "\\sbknone") +
                 "\n");
      writeHeaders(out, 0, head);
      writeHeaders(out, 4, foot);
   }

   /**
    * Write the header (0) or footer (4) groups: those of the report, or
    * the header or footer of an element on all pages. As on the printed
    * pages, a page without a header of its kind has the default header:
    * the first page that of the even or odd page it is, else the default
    * one, and in a document of facing pages the left (even) and right
    * (odd) pages the default one.
    */
   private void writeHeaders(StringBuffer head, int kind, StringBuffer own) {
      String[] groups = {"\\header", "\\headerf", "\\headerl", "\\headerr",
                         "\\footer", "\\footerf", "\\footerl", "\\footerr"};
      // 1 when the first page number is odd. A start of 0 gives page 1, so the first page falls
      // back to the right (odd) header at index kind+3; a start of 1 gives page 2 and the left
      // header at kind+2.
      int odd = (sheet.getPageNumberingStart() + 1) % 2;

      for(int i = 0; i < 4; i++) {
         // An element's own header or footer is used for all four groups, so every page of its
         // section shows it.
         StringBuffer text = (own != null) ? own : headers[kind + i];

         if(text == null && i == 1) {
            text = headers[kind + 2 + odd];
         }

         if(text == null && i > 0) {
            text = headers[kind];
         }

         // \header is written only without facing pages, \headerf only with a title page, and
         // \headerl/\headerr only with facing pages. With facing pages the default header text
         // fills in through the fallbacks above.
         if(text != null && (i == 0 ? docProps.length() == 0 : i == 1 ?
            sectProps.length() > 0 : docProps.length() > 0))
         {
            head.append("{" + groups[kind + i] + "\n" + text + "}\n");
         }
      }
   }

   /**
    * Write an element of a section band in the cell of its place.
    */
   private void writeBandElement(ReportElement elem, Rectangle box) {
      if(elem instanceof TextElement) {
         openPara(elem.getAlignment());
         writeText(elem, ((TextElement) elem).getText(), elem.getBackground());
      }
      else if(elem instanceof TextBoxElement) {
         openPara(((TextBoxElement) elem).getTextAlignment());
         writeText(elem, ((TextBoxElement) elem).getText(),
                   elem.getBackground());
      }
      else if(elem instanceof PainterElement) {
         openPara(elem.getAlignment());
         writePicture(((PainterElement) elem).getPainter(), box.width,
                      box.height, elem.getForeground(), elem.getBackground());
      }
      else if(elem instanceof TableElement) {
         // a table in a cell: its rows as lines of text
         TableElement telem = (TableElement) elem;
         TableLens table = (elem instanceof TableElementDef) ?
            ((TableElementDef) elem).getTopTable() : telem.getTable();

         for(int r = 0; table != null && table.moreRows(r); r++) {
            openPara(elem.getAlignment());

            for(int c = 0; c < table.getColCount(); c++) {
               if(c > 0) {
                  out.append("\\tab ");
               }

               writeValue(table.getObject(r, c), elem.getFont(),
                          elem.getForeground());
            }

            closePara();
         }
      }
   }

   /**
    * Write the rows of a table. The columns are as wide as the report
    * prints them; spanned cells are merged (horizontally by one wider cell,
    * vertically by the RTF vertical merge); header rows repeat on each
    * page.
    */
   void writeTable(TableLens table, TableElement elem) {
      closePara();

      if(table == null) {
         return;
      }

      int ncol = table.getColCount();

      if(ncol == 0) {
         return;
      }

      int[] colx = getColPositions(table, elem);
      Hashtable covered = new Hashtable();
      Font efont = (elem.getFont() == null) ? Util.DEFAULT_FONT :
         elem.getFont();

      for(int r = 0; table.moreRows(r); r++) {
         StringBuffer def = new StringBuffer("\\trowd\\trgaph" +
                                             getTWIP(2) + "\\trleft0");
         StringBuffer text = new StringBuffer();
         StringBuffer saved = out;

         if(r < table.getHeaderRowCount()) {
            // Header rows repeat at the top of each page.
            def.append("\\trhdr");
         }

         int rh = table.getRowHeight(r);

         if(rh > 0) {
            def.append("\\trrh" + getTWIP(rh));
         }

         for(int c = 0; c < ncol; c++) {
            Object cover = covered.get(new Point(c, r));

            if(cover == Boolean.TRUE) {
               continue;
            }

            Dimension span = (cover instanceof Dimension) ?
               (Dimension) cover : table.getSpan(r, c);
            // Clamped to the columns left; a span of 5 at column 3 of 6 gives 3.
            int sw = (span == null) ? 1 :
               Math.max(1, Math.min(span.width, ncol - c));
            int sh = (span == null) ? 1 : Math.max(1, span.height);
            int r0 = r;

            if(cover instanceof Dimension) {
               def.append("\\clvmrg");
            }
            else {
               for(int i = 0; i < sh; i++) {
                  for(int j = 0; j < sw; j++) {
                     if(i > 0 && j == 0) {
                        // The first column below carries the span width and the rows still to go,
                        // so the merged cell there has the same width and passes the rest of the
                        // span on.
                        covered.put(new Point(c, r + i), new Dimension(sw, sh - i));
                     }
                     else if(j > 0) {
                        covered.put(new Point(c + j, r + i), Boolean.TRUE);
                     }
                  }
               }

               if(sh > 1) {
                  def.append("\\clvmgf");
               }
            }

            int align = table.getAlignment(r, c);

            def.append((align & StyleConstants.V_CENTER) != 0 ? "\\clvertalc" :
                       (align & StyleConstants.V_BOTTOM) != 0 ? "\\clvertalb" :
                       "\\clvertalt");
            // The top border is the bottom border of row r-1 and the left border the right border
            // of column c-1. The bottom and right borders come from the last row and column
            // spanned.
            def.append(getCellBorder("t", table.getRowBorder(r - 1, c),
                                     table.getRowBorderColor(r - 1, c)));
            def.append(getCellBorder("l", table.getColBorder(r, c - 1),
                                     table.getColBorderColor(r, c - 1)));
            def.append(getCellBorder("b", table.getRowBorder(r + sh - 1, c),
                                     table.getRowBorderColor(r + sh - 1, c)));
            def.append(getCellBorder("r", table.getColBorder(r, c + sw - 1),
                                     table.getColBorderColor(r, c + sw - 1)));

            Color bg = table.getBackground(r, c);

            if(bg == null) {
               bg = elem.getBackground();
            }

            if(bg != null) {
               def.append("\\clcbpat" + getColorIndex(bg));
            }

            // colx[c + sw] is the right edge of the last column the cell spans.
            def.append("\\cellx" + colx[c + sw]);

            out = new StringBuffer();
            inCell = true;
            openPara(align);

            if(!(cover instanceof Dimension)) {
               Font font = table.getFont(r, c);
               Color fg = table.getForeground(r, c);

               writeValue(table.getObject(r, c), (font == null) ? efont : font,
                          (fg == null) ? elem.getForeground() : fg);
            }

            endCell0();
            text.append(out);
            // Skips the columns of the horizontal span; the loop adds the last 1.
            c += sw - 1;
         }

         out = saved;
         out.append(def).append("\n").append(text).append("\\row\n");
      }
   }

   /**
    * The right edges of the columns of a table, in twips from the left of
    * the area: the column widths of the printed table.
    */
   private int[] getColPositions(TableLens table, TableElement elem) {
      int ncol = table.getColCount();
      int hrows = table.getHeaderRowCount();
      // The table is laid out at the area width in points, as it prints. Each column is at least
      // 20 twips, and colx[0] is the left edge at 0.
      TablePaintable layout = new TablePaintable(table, elem, 0, 0,
         getAreaWidth() / 20f, 0, hrows, 0, false, true);
      int[] colx = new int[ncol + 1];

      for(int c = 0; c < ncol; c++) {
         colx[c + 1] = colx[c] + Math.max(20, getTWIP(layout.getColWidth(c)));
      }

      return colx;
   }

   /**
    * The width of a grid column in twips: points, a percentage of the area
    * width, or a share of the width left for "*".
    */
   private int getGridColWidth(TabularSheet sheet, int col) {
      int area = getAreaWidth();
      int fixed = 0;
      int stars = 0;

      // Fixed and percentage widths are summed; the "*" columns share what is left. With an area
      // of 9360 and widths "72", "*", "*", each star gets (9360 - 1440) / 2 = 3960, and at least
      // 20 if the fixed widths use up the area.
      for(int c = 0; c < sheet.getColCount(); c++) {
         String w = sheet.getColWidth(c);

         if(w == null || w.trim().equals("*")) {
            stars++;
         }
         else {
            fixed += getGridWidth(w, area);
         }
      }

      String w = sheet.getColWidth(col);

      if(w == null || w.trim().equals("*")) {
         return Math.max(20, (area - fixed) / Math.max(1, stars));
      }

      return getGridWidth(w, area);
   }

   /**
    * A width in points or a percentage, in twips.
    */
   private int getGridWidth(String w, int area) {
      try {
         w = w.trim();

         if(w.endsWith("%")) {
            // "25%" of an area of 9360 gives 2340.
            return (int) (area * Double.parseDouble(
               w.substring(0, w.length() - 1)) / 100);
         }

         return getTWIP(Double.parseDouble(w));
      }
      catch(NumberFormatException ex) {
         // A width that does not parse is logged and counts as 0.
         ReportLog.print(ex, 4);
         return 0;
      }
   }

   /**
    * The border definition of a band cell: the band borders on the outer
    * sides, the band background.
    */
   private String getBandCell(SectionBand band, boolean first, boolean last) {
      StringBuffer buf = new StringBuffer();

      buf.append(getCellBorder("t", band.getTopBorder(),
                               band.getTopBorderColor()));
      buf.append(getCellBorder("b", band.getBottomBorder(),
                               band.getBottomBorderColor()));

      // Left border only on the first cell and right only on the last, so the band reads as one
      // box.
      if(first) {
         buf.append(getCellBorder("l", band.getLeftBorder(),
                                  band.getLeftBorderColor()));
      }

      if(last) {
         buf.append(getCellBorder("r", band.getRightBorder(),
                                  band.getRightBorderColor()));
      }

      if(band.getBackground() != null) {
         buf.append("\\clcbpat" + getColorIndex(band.getBackground()));
      }

      return buf.toString();
   }

   /**
    * The border of a side of a cell.
    * @param side t, l, b or r.
    */
   private String getCellBorder(String side, int style, Color color) {
      if(style == StyleConstants.NO_BORDER) {
         return "";
      }

      return getBorder("\\clbrdr" + side, style, color);
   }

   /**
    * An RTF border of a line style: single, double, dotted or dashed, as
    * wide as the line.
    */
   private String getBorder(String kind, int style, Color color) {
      // Same nibble test as getLeader. The width is the line width in twips, clamped to 1..75; a 1
      // point line gives \brdrw20.
      String type = (style == StyleConstants.DOUBLE_LINE) ? "\\brdrdb" :
         ((style & 0xf0) == 0x10) ? "\\brdrdot" :
         ((style & 0xf0) != 0) ? "\\brdrdash" : "\\brdrs";
      int w = Math.max(1, Math.min(75, Math.round(
         Common.getLineWidth(style) * 20)));
      String str = kind + type + "\\brdrw" + w;

      if(color != null) {
         str += "\\brdrcf" + getColorIndex(color);
      }

      return str;
   }

   /**
    * Start a paragraph if none is open.
    */
   void openPara(int align) {
      if(para) {
         return;
      }

      // \pard\plain resets paragraph and character properties, so nothing carries over from the
      // paragraph before.
      out.append("\\pard\\plain");

      if(inCell) {
         out.append("\\intbl");
      }

      // keepNext applies to one paragraph only and is cleared once written.
      if(keepNext) {
         out.append("\\keepn");
         keepNext = false;
      }

      out.append(((align & StyleConstants.H_CENTER) != 0) ? "\\qc" :
                 ((align & StyleConstants.H_RIGHT) != 0) ? "\\qr" : "\\ql");
      // paraProps points just before the space that ends the paragraph's control words. setIndent
      // and setTabStops insert there so their words stay ahead of the text.
      paraProps = out.length();
      out.append(" ");
      para = true;
   }

   /**
    * End the open paragraph.
    */
   void closePara() {
      if(para) {
         out.append("\\par\n");
         para = false;
      }
   }

   /**
    * End the content of a cell.
    */
   private void endCell0() {
      // Every cell gets a paragraph marked \intbl, even an empty one.
      if(!para) {
         openPara(StyleConstants.H_LEFT);
      }

      out.append("\\cell\n");
      // \cell ends the paragraph, so no \par is written.
      para = false;
      inCell = false;
   }

   /**
    * Write a run of text in a font and color. {P} and {N} are the page
    * number and page count fields.
    */
   void writeText(String text, Font font, Color fg, Color bg) {
      // A null text writes nothing, not even the font group.
      if(text == null) {
         return;
      }

      if(font == null) {
         font = Util.DEFAULT_FONT;
      }

      // Sizes are in half points; 10.5 points gives \fs21.
      out.append("{\\f" + getFontIndex(font) + "\\fs" +
                 Math.round(font.getSize2D() * 2));

      if(font.isBold()) {
         out.append("\\b");
      }

      if(font.isItalic()) {
         out.append("\\i");
      }

      if((font.getStyle() & StyleFont.UNDERLINE) != 0) {
         out.append("\\ul");
      }

      if((font.getStyle() & StyleFont.STRIKETHROUGH) != 0) {
         out.append("\\strike");
      }

      if(fg != null) {
         out.append("\\cf" + getColorIndex(fg));
      }

      if(bg != null) {
         out.append("\\chcbpat" + getColorIndex(bg));
      }

      out.append(" ");

      for(int i = 0; i < text.length(); i++) {
         char ch = text.charAt(i);

         // A field is taken only when "{" is followed by P, N, D or T and a "}" comes later in the
         // text; any other brace is escaped as plain text below.
         if(ch == '{' && i + 1 < text.length() &&
            "PNDT".indexOf(text.charAt(i + 1)) >= 0 && text.indexOf('}', i) > 0)
         {
            // a page field as the pages fill it: the page number and count
            // are fields in the number format, the date and time the text
            int close = text.indexOf('}', i);
            String field = text.substring(i, close + 1);
            String fmt = field.substring(2, field.length() - 1).trim();
            // The field result is formatted with the first page number as both page and count, so
            // the text shows something before the reader updates the fields.
            int pn = sheet.getPageNumberingStart() + 1;
            String value = sheet.formatFields(field, pn, pn);

            if(text.charAt(i + 1) == 'P' || text.charAt(i + 1) == 'N') {
               fmt = fmt.startsWith(",") ? fmt.substring(1) : fmt;
               out.append("{\\field{\\*\\fldinst " +
                          (text.charAt(i + 1) == 'P' ? "PAGE" : "NUMPAGES") +
                          (fmt.length() > 0 ? " \\\\# \"" + fmt + "\"" : "") +
                          " }{\\fldrslt " + value + "}}");
               i = close;
            }
            else {
               // A date or time value replaces the field in the text, and i is stepped back so the
               // loop rescans from the same place and escapes the value's characters too.
               text = text.substring(0, i) + value + text.substring(close + 1);
               i--;
            }
         }
         else if(ch == '\\' || ch == '{' || ch == '}') {
            // Backslash and braces are RTF syntax and must be escaped.
            out.append('\\').append(ch);
         }
         else if(ch == '\n') {
            out.append("\\line ");
         }
         else if(ch == '\t') {
            out.append("\\tab ");
         }
         else if(ch == '\r') {
            // part of a line break
         }
         else if(ch > 127) {
            out.append("\\u" + (int) (short) ch + "?");
         }
         else {
            out.append(ch);
         }
      }

      out.append("}");
   }

   /**
    * Write a painter as a PNG picture of a size in points (painted at twice
    * the resolution).
    */
   void writePicture(Painter painter, int w, int h, Color fg,
                     Color bg) {
      if(painter == null || w <= 0 || h <= 0) {
         return;
      }

      // Painted at twice the size in pixels and shown at the size in points: 100x50 points gives
      // 200x100 pixels and goals of 2000x1000 twips.
      BufferedImage img = new BufferedImage(w * 2, h * 2,
                                            BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();

      // TYPE_INT_RGB has no alpha, so the whole image is filled first, white without a background.
      g.setColor((bg == null) ? Color.white : bg);
      g.fillRect(0, 0, w * 2, h * 2);
      // Scaled after the fill so the painter draws in points.
      g.scale(2, 2);
      g.setColor((fg == null) ? Color.black : fg);
      painter.paint(g, 0, 0, w, h);
      g.dispose();

      ByteArrayOutputStream buf = new ByteArrayOutputStream();

      try {
         Common.writePNG(img, buf, false);
      }
      catch(IOException ex) {
         // A picture that cannot be encoded is logged and left out.
         ReportLog.print(ex, 4);
         return;
      }

      byte[] bytes = buf.toByteArray();
      String hex = "0123456789abcdef";

      out.append("{\\pict\\pngblip\\picw" + (w * 2) + "\\pich" + (h * 2) +
                 "\\picwgoal" + getTWIP(w) + "\\pichgoal" + getTWIP(h));

      for(int i = 0; i < bytes.length; i++) {
         // A new line every 64 bytes (128 hex digits).
         if(i % 64 == 0) {
            out.append('\n');
         }

         // The mask keeps the sign of negative bytes out of the high digit.
         out.append(hex.charAt((bytes[i] >> 4) & 0xf));
         out.append(hex.charAt(bytes[i] & 0xf));
      }

      out.append("}");
   }

   /**
    * The index of a font in the font table. Java's logical fonts are
    * written as the fonts a word processor has.
    */
   private int getFontIndex(Font font) {
      String name = font.getFamily();
      String lname = font.getName().toLowerCase();

      // The table holds names only, so fonts of one family share an entry; style and size go into
      // each run.
      if(lname.equals("serif") || lname.equals("timesroman")) {
         name = "Times New Roman";
      }
      else if(lname.equals("monospaced") || lname.equals("dialoginput") ||
              lname.equals("courier"))
      {
         name = "Courier New";
      }
      else if(lname.equals("sansserif") || lname.equals("dialog") ||
              lname.equals("helvetica"))
      {
         name = "Arial";
      }

      int idx = fonts.indexOf(name);

      if(idx < 0) {
         fonts.addElement(name);
         idx = fonts.size() - 1;
      }

      return idx;
   }

   /**
    * The index of a color in the color table (from 1).
    */
   private int getColorIndex(Color color) {
      // Alpha is masked off so colors that differ only in alpha share one table entry, since
      // Color.equals compares alpha too.
      Color c = new Color(color.getRGB() & 0xffffff);
      int idx = colors.indexOf(c);

      if(idx < 0) {
         colors.addElement(c);
         idx = colors.size() - 1;
      }

      // Entry 0 of the color table is the empty ";" written first, so indexes start at 1.
      return idx + 1;
   }

   /**
    * The width of the print area in twips.
    */
   private int getAreaWidth() {
      Margin margin = sheet.getMargin();

      // Page width in points minus margins in inches: a 612 point page with 1 inch margins gives
      // 468 points, or 9360 twips.
      return getTWIP(sheet.getPageDimension().width -
                     (margin.left + margin.right) * 72);
   }

   /**
    * Points to twips.
    */
   private static int getTWIP(double points) {
      // 20 twips per point, rounded; 10.5 points gives 210.
      return (int) Math.round(points * 20);
   }

   private OutputStream output;
   private ReportSheet sheet;
   private StringBuffer doc; // the document body
   private StringBuffer out; // where the text goes: the body or a cell
   private Vector fonts; // font names of the font table
   private Vector colors; // colors of the color table
   private String docProps = ""; // document properties (facing pages)
   private String sectProps = ""; // section properties (title page)
   private boolean para = false; // a paragraph is open
   private int paraProps; // where the properties of the open paragraph end
   private boolean inCell = false; // paragraphs are in a table cell
   private StringBuffer[] headers; // the headers and footers by level
   private Hashtable elemHeaders; // the headers of elements by ID
   private Hashtable elemFooters; // the footers of elements by ID
   private Vector headings; // the headings of the report
   private boolean endSection; // the section of an element is to end
   // tabular grid
   private Hashtable gridCovered;
   /**
    * Row and cell text are kept apart until endRow.
    */
   private StringBuffer rowDef;
   private StringBuffer rowText;
   private int gridX;
   private int cellMode; // 0 covered, 1 merged with the cell above, 2 cell
}
