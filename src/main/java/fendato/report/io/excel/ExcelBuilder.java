/*
 * Converts a laid-out report, held by a PaintableContainer as paintables on a grid of Excel rows
 * and columns, into a BIFF workbook written inside a COM compound file. build first turns the
 * container's column and row pixel positions into width and height records and its page breaks
 * into bytes, then routes each paintable to a port method by type. Text-like items become a
 * MultiCellText, which portMultiCellText turns into cell records and XF styles in the shared
 * BiffElementsHolder, while images and charts are collected in picBiff and chartBiff. write then
 * joins a global header with a sheet header that points at those blocks. setLandscape and
 * setPageSize only take effect if called before build, and build empties the container's vectors
 * and the holder, so each builder writes one workbook.
 */
package fendato.report.io.excel;

import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.FixedContainer;
import fendato.report.Paintable;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.StyleFont;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.SeparatorPaintable;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.TextPainter;
import fendato.report.lens.AttributeTableLens;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * Builder which builds an Excel file.
 *
 */
public class ExcelBuilder {
   /**
    * Create an excel builder.
    */
   protected ExcelBuilder(PaintableContainer pcontainer) {
      // The container supplies the grid, the paintables and the palette, and the holder takes that
      // palette so XF colour lookups can use it.
      this.pcontainer = pcontainer;
      biffs = new BiffElementsHolder(pcontainer.getColors());

      // Pictures and charts gather here during build and are written after the cell block in
      // createBookHead.
      picBiff = new MultiBiffElement(0);
      chartBiff = new MultiBiffElement(0);

      // Left empty until build fills it from the container's horizontal page breaks.
      pageBreak = new byte[0];
   }

   /**
    * Create an appropriate ExcelBuilder based on the current BIFF version.
    * PaintableContainer contains objects possibly other than table, such
    * as label, image, chart...
    */
   public static ExcelBuilder createExcelBuilder(PaintableContainer pcontainer) {
      // Version 5 gets this class, in which addMergeCell does nothing; any other version gets the
      // ExcelBuilder8 subclass.
      return BiffConstants.getVersion() == 5 ?
         new ExcelBuilder(pcontainer) : new ExcelBuilder8(pcontainer);
   }

   /**
    * Build an Excel file.
    */
   public void build(OutputStream stream) throws IOException {
      // Cells and column and row records all go into this block; write reads it back, so
      // biffs.clear only runs after write.
      BlockElement blockElement = biffs.getBlockElement();
      XFSeriesBiffElement xfSeriesBiffElement = biffs.getXFSeriesBiffElement();

      Vector<CoordInfo> mergecellsV = new Vector<>();
      Vector<MultiCellText> directoryVector = new Vector<>();

      // create the default style XF
      new XFElem(biffs, XFElem.CELLXF);

      CoordInfo[] cinfoarray;

      // ColInfo objects
      cinfoarray = pcontainer.getXVector();

      // Each column's width is the pixel gap to the next position, e.g. positions 0, 80, 200 give
      // widths 80 and 120. The last column has no next position and gets a fixed 50. The vector
      // must hold at least one entry, or the index length - 1 is negative and throws.
      for(int i = 0; i < cinfoarray.length - 1; i++) {
         int w = cinfoarray[i + 1].getInPixel() - cinfoarray[i].getInPixel();
         blockElement.addCol( new ColInfoBiffElement(cinfoarray[i].getInExcel(), w, 0xF));
      }

      blockElement.addCol(new ColInfoBiffElement(cinfoarray[cinfoarray.length - 1].getInExcel(), 50, 0xF));

      cinfoarray = null;
      // The X vector is used only here, so it is reset before the much larger pass over the
      // paintables.
      pcontainer.resetXVector();

      // RowInfo objects
      cinfoarray = pcontainer.getYVector();

      // Row heights follow the same rule as column widths: the gap to the next Y position, with 50
      // for the last row.
      for(int i = 0; i < cinfoarray.length - 1; i++) {
         int w = cinfoarray[i + 1].getInPixel() - cinfoarray[i].getInPixel();
         blockElement.addRow(new RowBiffElement(cinfoarray[i].getInExcel(), w, 0xF));
      }

      blockElement.addRow(new RowBiffElement(cinfoarray[cinfoarray.length - 1].getInExcel(), 50, 0xF));

      cinfoarray = null;
      pcontainer.resetYVector();

      // Horizontal Page break objects
      cinfoarray = pcontainer.getHPages();
      // Two little-endian bytes per break, e.g. a break at row 300 (0x012C) is stored as 0x2C then
      // 0x01.
      pageBreak = new byte[2*cinfoarray.length];
      int pbi = 0;

      for(int i = 0; i < cinfoarray.length; i++) {
         int pb = cinfoarray[i].getInExcel();

         pageBreak[pbi++] = (byte) pb; pageBreak[pbi++] = (byte)(pb >> 8);
      }

      cinfoarray = null;

      // base block item
      XFElem xfcell = new XFElem(biffs, XFElem.CELLXF);
      xfcell.setFont(this.defFont);
      xfcell.setAtrFnt(true);
      // This XF uses the default font, and the single space written to cell (0, 0) below uses its
      // index.
      int xfindex = xfSeriesBiffElement.addXF(xfcell);

      // create cell with index (0, 0) : a single space
      blockElement.addCell(CellBiffElement.createCellBiff(biffs, 0, 0, xfindex, " "));

      Vector vec = pcontainer.getPaintableVector();

      for(int k = 0; k < vec.size(); k++) {
         PaintableInfo pinfo = (PaintableInfo) vec.elementAt(k);

         // The top-left grid cell of the paintable is also the key for finding a section that this
         // paintable replaces.
         int r0 = pinfo.getRowT();
         int c0 = pinfo.getColL();

         // paintable information
         int length = 15;
         String str = "";

         // original object
         Paintable pb = (Paintable) pinfo.getObject();
         ReportElement me = pb.getElement();

         // check the section vector first for section objects
         SectionPaintableInfo spi = pcontainer.getReplacedSectionPaintableInfo(r0, c0);

         // foreground and background of this object. Section background is
         // the last preference
         Color fcolor = null;
         Color bcolor = null;

         // Colours are chosen in order: the element's own, then the background of the replaced
         // section, then black text on white, e.g. an element with no colours inside a grey
         // section gets black on grey.
         if(me != null) {
            fcolor = me.getForeground();
            bcolor = me.getBackground();
         }

         if(spi != null && bcolor == null) {
            bcolor = spi.getBackground();
         }

         // default foreground is black...
         if(fcolor == null) {
            fcolor = Color.black;
         }

         // ...and color of the background is white
         if(bcolor == null) {
            bcolor = Color.white;
         }

         // Info subclasses are tested before the paintable's own type, so table cells and sections
         // never reach the painter branches; a paintable matching no branch writes nothing.
         if(pinfo instanceof CellPaintableInfo) {
            portCellPaintableInfo(pinfo, me, fcolor, bcolor);
         }
         // section paintables
         else if(pinfo instanceof SectionPaintableInfo) {
            portSectionPaintableInfo(pinfo);
         }
         // painter paintable
         else if(pb instanceof PainterPaintable) {
            Painter painter = ((PainterPaintable) pb).getPainter();

            // Text painters keep their text as an editable cell; any other painter is drawn into a
            // picture or becomes a chart.
            if(painter instanceof TextPainter) {
               portTextBoxElement(pinfo, (PainterPaintable) pb, (TextPainter) painter, me, fcolor, bcolor);
            }
            else {
               portPainterPaintable(pinfo, pb.getBounds(), painter, (PainterPaintable) pb, fcolor, bcolor);
            }
         }
         // text with html tags or other stuff
         else if(pb instanceof TextPaintable) {
            portTextPaintable(pinfo, me, (TextPaintable) pb, fcolor, bcolor);
         }
         // separator line
         else if(pb instanceof SeparatorPaintable) {
            SeparatorPaintable sp = (SeparatorPaintable) pb;
            portSeparatorPaintable(pinfo, sp, fcolor, bcolor);
         }
      }

      // The paintable vector is released before writing.
      vec = null; pcontainer.resetPaintableVector();

      // write closes the stream, so callers cannot append to it after build returns.
      write(stream);

      // release resources
      biffs.clear();

      // release resources
      pcontainer.resetHPages();
   }

   /**
    * Port a paintable info which is built from text, html tag or other
    * text element.
    * @param pinfo paintable information
    * @param me original report element
    * @param pb original paintable
    */
   protected void portTextPaintable(PaintableInfo pinfo, ReportElement me,
      TextPaintable pb, Color fcolor, Color bcolor)
   {
      // paintable information
      String str = "";

      // The cell span comes from the info's grid box; bottom row and right column are exclusive,
      // as portMultiCellText uses their differences as counts.
      MultiCellText mct = new MultiCellText( pb.getText() );
      mct.setRowTop(pinfo.getRowT());
      mct.setRowBottom(pinfo.getRowB());

      mct.setColLeft(pinfo.getColL());
      mct.setColRight(pinfo.getColR());

      // the paintable has the font and colors of the highlight of the text
      mct.setFont( getStyleFont(pb.getFont()) );
      mct.setAlign( pb.getAlignment());

      // The paintable's own colours win, the resolved element colours fill in when it has none.
      mct.setColor((pb.getForeground() != null) ? pb.getForeground() : fcolor,
                   (pb.getBackground() != null) ? pb.getBackground() : bcolor);
      mct.setFill(1);

      // Only text whose parent is a FixedContainer wraps. The cast needs a non-null element that
      // is a BaseElement.
      mct.setWraped((((BaseElement)me).getParent() instanceof FixedContainer));

      portMultiCellText(mct);
   }

   /**
    * Port a paintable info which is built from a TextPainter. What's more
    * important is that the TextPainter could have border and more alignment
    * setting, which is meaningless in TextElement.
    */
   protected void portTextBoxElement(PaintableInfo pinfo, PainterPaintable pb,
      TextPainter painter, ReportElement me, Color fcolor, Color bcolor)
   {
      // get borders & multiple lines
      Rectangle rect = pb.getBounds();
      // The painter breaks its text into lines for the box size and vertical offset, and the lines
      // are joined with newline characters into one cell string.
      String[] multilines = painter.processText(rect.width, rect.height,
                                                pb.getYOffset());
      StringBuffer text = new StringBuffer();

      for(int i = 0; i < multilines.length; i++) {
         if(i > 0) {
            text.append("\n");
         }

         text.append(multilines[i]);
      }

      MultiCellText mct = new MultiCellText(text.toString());

      mct.setRowTop(pinfo.getRowT());
      mct.setRowBottom(pinfo.getRowB());

      mct.setColLeft(pinfo.getColL());
      mct.setColRight(pinfo.getColR());

      mct.setFont(getStyleFont(painter.getFont()));

      // Only quarter turns are kept: 90 becomes -(180 - 90) = -90 and 270 becomes -(180 - 270) =
      // 90; any other rotation is dropped.
      if(pb.getRotation() == 90 || pb.getRotation() == 270) {
         mct.setRotation(-1 * (180 - pb.getRotation()));
      }

      mct.setAlign(painter.getTextAlignment());

      // the painter has the font and colors of the highlight of the text
      mct.setColor(painter.getForeground(), (painter.getBackground() != null) ?
                   painter.getBackground() : bcolor);
      mct.setFill(1);

      mct.setWraped(true);

      int pnumber = painter.getBorder();
      Insets borders = painter.getBorders();

      // When there are no per-side insets, or all are zero, a non-zero single border width applies
      // to all four sides, e.g. a width of 1 gives Insets(1, 1, 1, 1). If there are no insets and
      // the width is 0, no border is set.
      if(borders == null || (borders.top == 0 && borders.left == 0 &&
         borders.bottom == 0 && borders.right == 0)) {
         if(pnumber != 0) {
            borders = new Insets(pnumber, pnumber, pnumber, pnumber);
         }
      }

      if(borders != null) {
         // All four sides use the resolved foreground as border colour.
         mct.setTopBorder(borders.top, fcolor);
         mct.setBottomBorder(borders.bottom, fcolor);

         mct.setLeftBorder(borders.left, fcolor);
         mct.setRightBorder(borders.right, fcolor);
      }

      portMultiCellText(mct);
   }

   /**
    * Port SectionPaintableInfo. Only color and borders need be considered.
    */
   protected void portSectionPaintableInfo(PaintableInfo pinfo) {
      // A section writes no text, only a background fill and borders over its span.
      MultiCellText mct = new MultiCellText("");

      mct.setRowTop(pinfo.getRowT());
      mct.setRowBottom(pinfo.getRowB());

      mct.setColLeft(pinfo.getColL());
      mct.setColRight(pinfo.getColR());

      SectionPaintableInfo spi = (SectionPaintableInfo) pinfo;
      mct.setFont( defFont );
      // The background may be null, in which case portMultiCellText sets no fill pattern.
      mct.setColor(Color.black, spi.getBackground());
      mct.setFill(1);

      // missing border colors default to black
      Color bcolor = spi.getTopBorderColor();

      if( bcolor == null ) {
         bcolor = Color.black;
      }

      Color ecolor = spi.getBottomBorderColor();

      if( ecolor == null ) {
         ecolor = Color.black;
      }

      Color vcolor = spi.getLeftBorderColor();

      if( vcolor == null ) {
         vcolor = Color.black;
      }

      Color rcolor = spi.getRightBorderColor();

      if( rcolor == null ) {
         rcolor = Color.black;
      }

      mct.setTopBorder(spi.getTopBorder(), bcolor);
      mct.setBottomBorder(spi.getBottomBorder(), ecolor);
      mct.setLeftBorder(spi.getLeftBorder(), vcolor);
      mct.setRightBorder(spi.getRightBorder(), rcolor);

      portMultiCellText(mct);
   }

   /**
    * Port a paintable from a cell (from a table).
    */
   protected void portCellPaintableInfo(PaintableInfo pinfo, ReportElement me,
      Color fcolor, Color bcolor)
   {
      // paintable information
      int length = 15;
      String str = "";

      // table original coordinate
      int tr = ((CellPaintableInfo) pinfo).getTRow();
      int tc = ((CellPaintableInfo) pinfo).getTCol();

      // original object
      TablePaintable tp = (TablePaintable) pinfo.getObject();
      TableLens table = tp.getTable();
      Object value = tp.getValue(tr, tc);
      Format format = null;

      // The cell's own font wins; the element font is used when the table gives none.
      Font font = table.getFont(tr, tc);
      if(font == null) {
         font = me.getFont();
      }

      // Components, images and painters leave a single space as cell text, so the cell still
      // carries style and borders; an image or painter is also placed as a picture or chart over
      // the same span.
      if(value instanceof Component) {
         str = " ";
      }
      else if(value instanceof Image) {
         portImage(pinfo, (Image) value);
         str = " ";
      }
      else if(value instanceof Painter) {
         // The painter's preferred size is the drawing area; this Rectangle sits at 0, 0.
         Rectangle bounds2D = new Rectangle(((Painter) value).getPreferredSize());

         if(value instanceof ChartPainter) {
            portCellPainterPaintable(pinfo, bounds2D, (ChartPainter) value,
                                     fcolor, bcolor, font);
         }
         else {
            portPainterPaintable(pinfo, bounds2D, (Painter) value, null,
                                 fcolor, bcolor);
         }

         str = " ";
      }
      else if(value != null) {
         format = getFormat(table, tr, tc);

         // Values with no format, or with a date format, keep their string form so
         // portMultiCellText can turn dates into Excel dates. Other formats turn the string into
         // an object through parseObject, and if that throws, the plain string is kept.
         if(format == null || format instanceof DateFormat) {
            str = value.toString();
         }
         else {
            try {
               str = ((Format) format).parseObject(
                  value.toString()).toString();
            }
            catch(Exception e) {
               str = value.toString();
            }
         }
      }

      MultiCellText mct = new MultiCellText(str);
      mct.setRowTop(pinfo.getRowT());
      mct.setRowBottom(pinfo.getRowB());

      mct.setColLeft(pinfo.getColL());
      mct.setColRight(pinfo.getColR());

      // An unformatted number gets a default format chosen by ExcelUtil from the value, which also
      // makes portMultiCellText take its NumberFormat path.
      if(format == null && value instanceof Number) {
         format = ExcelUtil.getDefaultNumberFormat((Number) value);
      }

      if(format != null) {
         mct.setFormat(format);
      }

      mct.setFont(getStyleFont(font));
      mct.setAlign(table.getAlignment(tr, tc));

      Color ccolor = table.getForeground(tr, tc);
      Color bc = table.getBackground(tr, tc);

      mct.setColor((ccolor == null) ? fcolor : ccolor,
                   (bc == null) ? bcolor : bc);

      mct.setFill(1);
      mct.setWraped(table.isLineWrap(tr, tc));

      // The location is a bit set of flags; each test below masks one flag.
      int loc = ((CellPaintableInfo) pinfo).getLoc();

      // for drawing borders correctly.
      int rs = tr;
      int cs = tc;

      // a repeated header row takes the border of the first row
      if( (loc & CellPaintableInfo.HEADROW) == CellPaintableInfo.HEADROW) {
         rs = 0;
      }

      // top border
      mct.setTopBorder(table.getRowBorder(rs - 1, cs),
                       table.getRowBorderColor(rs - 1, cs));

      rs = tr; cs = tc;

      // a repeated header column takes the border of the first column
      if( (loc & CellPaintableInfo.HEADCOL) == CellPaintableInfo.HEADCOL) {
         cs = 0;
      }

      // left border
      mct.setLeftBorder(table.getColBorder(rs, cs - 1),
                        table.getColBorderColor(rs, cs - 1));

      rs = tr; cs = tc;

      // check tail line
      if( (loc & CellPaintableInfo.TAILROW) == CellPaintableInfo.TAILROW) {
         rs = table.getRowCount() - 1;
      }

      mct.setBottomBorder(table.getRowBorder(rs, cs),
         table.getRowBorderColor(rs, cs));

      rs = tr; cs = tc;

      // A tail column borrows the right border of the table's last column.
      if( (loc & CellPaintableInfo.TAILCOL) == CellPaintableInfo.TAILCOL) {
         cs = table.getColCount() - 1;
      }

      mct.setRightBorder(table.getColBorder(rs, cs),
                         table.getColBorderColor(rs, cs));

      portMultiCellText(mct);
   }

   /**
    * Get the default format of a cell. It has to search in the table filter
    * to find the mapped format in the model.
    */
   private Format getFormat(TableLens table, int r, int c) {
      // Walks down the chain of table filters and maps the row and column to each base table on
      // the way, e.g. a sorting filter may map row 3 to base row 7. The first attribute lens with
      // a non-null format wins. The walk stops at a lens that is not a filter, or when a mapped
      // index goes negative, and then returns null.
      for(TableLens tapt = table; tapt instanceof TableFilter && r >= 0 && c >= 0 ;) {
         TableFilter tfilter = (TableFilter) tapt;

         if(tfilter instanceof AttributeTableLens) {
            Format format = ((AttributeTableLens) tfilter).getFormat(r, c);

            if(format != null) {
               return format;
            }
         }

         r = tfilter.getBaseRowIndex(r);
         c = tfilter.getBaseColIndex(c);
         tapt = tfilter.getTable();
      }

      return null;
   }

   /**
    * Port multi-celled text. Even single-celled string is a singular case
    * of multi-celled text.
    */
   protected void portMultiCellText(MultiCellText mt) {
      XFSeriesBiffElement xfSeriesBiffElement = biffs.getXFSeriesBiffElement();
      BlockElement blockElement = biffs.getBlockElement();

      // Row span h and column span w are the exclusive bottom and right minus the top and left,
      // e.g. rows 2 to 5 give h = 3, covering rows 2, 3 and 4.
      int r = 0;
      int row0 = mt.getRowTop();
      int col0 = mt.getColLeft();
      int col1 = mt.getColRight();

      int w = col1 - col0;
      int h = mt.getRowBottom() - row0;

      // each MultiCellText has only one distinctive XF
      XFElem newxfcell = new XFElem(biffs, XFElem.CELLXF);

      // font and the colour of text
      newxfcell.setFont(mt.getFont(), mt.getForeground());
      newxfcell.setAtrFnt(true);

      if(mt.getFormat() != null) {
         newxfcell.setFormat(mt.getFormat());  // format
      }

      // fill pattern
      if(mt.getBackground() != null) {
         // The background colour goes in as the pattern foreground, with the fill pattern, so the
         // cell shows a solid colour.
         newxfcell.setForeColorIdx(mt.getBackground()); // the background
         newxfcell.setAtrPat(true);
         newxfcell.setFillPattern(mt.getFill());
      }

      newxfcell.setAlign(mt.getAlign());
      newxfcell.setVAlign(mt.getVAlign());
      // text rotate
      if(mt.getRotation() != 0) {
         // Rotated text also has its alignment swapped so the alignment follows the turned text.
         newxfcell.setRotation(mt.getRotation()); newxfcell.exchangeAlignment();
      }

      // true for text wraped
      newxfcell.setWraped(mt.isWraped());
      newxfcell.setAtrAlc(true);

      for(r = 0; r < h; r++) {
         // bound info
         if(r == 0) {
            newxfcell.setBtop(mt.getTopBorder(), mt.getTopColor());
         }
         else {
            newxfcell.setBtop(0);
         }

         if(r == h - 1) {
            newxfcell.setBbottom(mt.getBottomBorder(), mt.getBottomColor());
         }
         else {
            newxfcell.setBbottom(0);
         }

         // The left border is set again on every row because the column cells of the previous row
         // cleared it.
         newxfcell.setBleft(mt.getLeftBorder(), mt.getLeftColor());

         // A one-column span takes the right border on this cell; wider spans leave it for the
         // last column.
         if(w == 1) {
            newxfcell.setBright(mt.getRightBorder(), mt.getRightColor());
         }
         else {
            newxfcell.setBright(0);
         }

         // the border is used
         newxfcell.setAtrBdr(true);

         // Only the top-left cell holds the content. Its type follows the format: a date format
         // gives an Excel date number, or text when ExcelUtil returns -1.0. A number format gives
         // a parsed double, or text when parsing fails. Without either, the content is parsed as a
         // number.
         if(r == 0) {
            // the first row needs to format cell content
            String cellcontent = mt.getContent();

            if(mt.getFormat() != null && mt.getFormat() instanceof DateFormat) {
               double excelObject = ExcelUtil.getExcelDate(mt.getFormat(), cellcontent);
               int index = xfSeriesBiffElement.addXF(newxfcell);

               if(excelObject != -1.0) {
                  blockElement.addCell(CellBiffElement.createCellBiff(row0 + r, col0, index, excelObject));
               }
               else {
                  blockElement.addCell(CellBiffElement.createCellBiff(biffs, row0 + r, col0, index, cellcontent));
               }
            }
            else if(mt.getFormat() != null && mt.getFormat() instanceof NumberFormat) {
               try {
                  double excelObject = Double.parseDouble(cellcontent);
                  int index = xfSeriesBiffElement.addXF(newxfcell);
                  blockElement.addCell(CellBiffElement.createCellBiff(row0 + r, col0, index, excelObject));
               }
               catch(NumberFormatException ex) {
                  int index = xfSeriesBiffElement.addXF(newxfcell);
                  blockElement.addCell(CellBiffElement.createCellBiff(biffs, row0 + r, col0, index, cellcontent));
               }
            }
            else {
               try {
                  double excelObject = -1;

                  // Content with a dot is parsed as a double and otherwise as an int, e.g. "12"
                  // becomes 12.0. "abc" or a value past the int range throws, and the content goes
                  // in as text.
                  if(cellcontent.indexOf('.') != -1) {
                     excelObject = Double.parseDouble(cellcontent);
                  }
                  else {
                     excelObject = (double) Integer.parseInt(cellcontent);
                  }

                  if(ExcelUtil.isExcelNumber(cellcontent, excelObject)) {
                     // Numbers that arrive without a format get a default number format chosen
                     // from their text before the XF is added.
                     if(mt.getFormat() == null) {
                        ExcelUtil.setDefaultNumberFormat(newxfcell,
                           cellcontent);
                     }

                     int index = xfSeriesBiffElement.addXF(newxfcell);
                     blockElement.addCell(CellBiffElement.createCellBiff(
                        row0 + r, col0, index, excelObject));
                  }
                  else {
                     int index = xfSeriesBiffElement.addXF(newxfcell);
                     blockElement.addCell(CellBiffElement.createCellBiff(biffs, row0 + r, col0, index, cellcontent));
                  }
               }
               catch(NumberFormatException ex) {
                  int index = xfSeriesBiffElement.addXF(newxfcell);
                  blockElement.addCell(CellBiffElement.createCellBiff(biffs, row0 + r, col0, index, cellcontent));
               }
            }
         }
         else {
            // Rows below the first only repeat the style and borders; the text lives in the
            // top-left cell.
            blockElement.addCell( CellBiffElement.createCellBiff(
               row0 + r, col0, xfSeriesBiffElement.addXF(newxfcell), 1));
         }

         if(w > 1) {
            // Two columns give one extra cell with the right border. Wider spans give a blank run
            // over the inner w - 2 columns with no side borders, then a last cell at col0 + w - 1
            // with the right border.
            if(w == 2) {
               newxfcell.setBleft(0);
               newxfcell.setBright(mt.getRightBorder(), mt.getRightColor());
               blockElement.addCell(CellBiffElement.createCellBiff(
                  row0 + r, col0 + 1,xfSeriesBiffElement.addXF(newxfcell), 1));
            }
            else {
               newxfcell.setBleft(0);
               newxfcell.setBright(0);

               // blank cells spanning the inner columns
               blockElement.addCell(CellBiffElement.createCellBiff(
                  row0 + r, col0+1, xfSeriesBiffElement.addXF(newxfcell), w-2));

               newxfcell.setBleft(0);
               newxfcell.setBright(mt.getRightBorder(), mt.getRightColor());

               blockElement.addCell(CellBiffElement.createCellBiff(row0+r, col0+w-1,
                  xfSeriesBiffElement.addXF(newxfcell), 1));
            }
         }
      }

      // merging only happens in subclasses that override addMergeCell
      if(w > 1 || h > 1) {
         // Spans larger than one cell are passed with inclusive bounds, e.g. rows 2 to 5 exclusive
         // become 2 to 4.
         addMergeCell(mt.getRowTop(), mt.getRowBottom() - 1,
            mt.getColLeft(), mt.getColRight() - 1);
      }
   }

   /**
    * Add a horizontally or vertically merged cell.
    */
   protected void addMergeCell(int r1, int r2, int c1, int c2) {
      // not supported in BIFF5, subclasses override it
   }

   /**
    * Port the chart. a special case of PainterPaintable.
    */
   protected void portCellPainterPaintable(PaintableInfo pinfo, Rectangle rect,
						   ChartPainter chart, Color ccolor,
						   Color bcolor, Font font)
   {
      // A chart in a table cell is built from the cell's colours and font and placed with the same
      // anchors as a picture.
      OBJBiffElement cbe = ChartBiffElement.createChartBiffElement(biffs,
         ccolor, bcolor, font, chart);
      cbe.setForeground(ccolor);
      cbe.setBackground(bcolor);

      // cell paintable has different type of coordinate definition
      setXYAxis(cbe, pinfo);
      cbe.setObjectType(OBJBiffElement.CHART);
      // The index is the count before adding, so charts are numbered 0, 1, 2 in the order they are
      // ported; portPainterPaintable shares this numbering.
      cbe.setIndex(chartBiff.getCount());

      chartBiff.addElement(cbe);
   }

   /**
    * Port the painter paintable which is not the derived CellPaintableInfo.
    */
   protected void portPainterPaintable(PaintableInfo pinfo, Rectangle rect,
      Painter painter, PainterPaintable pb, Color ccolor, Color bcolor)
   {
      Image image = null;

      // painter paintable
      if(painter instanceof ChartPainter) {
         // The chart is created with the element's own colours and font, and then the resolved
         // colours are set over them. This path needs the info's object to be a Paintable with a
         // non-null element.
         ReportElement me = ((Paintable) pinfo.getObject()).getElement();
         OBJBiffElement cbe =
            ChartBiffElement.createChartBiffElement(biffs,
				me.getForeground(), me.getBackground(),
				me.getFont(), (ChartPainter) painter, pcontainer);

         cbe.setForeground(ccolor);
         cbe.setBackground(bcolor);

         setXYAxis(cbe, pinfo);
         cbe.setObjectType(OBJBiffElement.CHART);
         cbe.setIndex(chartBiff.getCount());
         chartBiff.addElement(cbe);
      }
      else {
         // image stuff
         if(rect.width <= 0 || rect.height <= 0) {
            return;
         }

         // The image takes the size of the info, is filled with the background, and is drawn in
         // the foreground colour.
         image = Common.createImage(pinfo.getWidth(), pinfo.getHeight());
         Graphics gg = image.getGraphics();
         painter.getPreferredSize();

         // The painter is drawn shifted up by the vertical offset and made taller by the same
         // amount, so the part below the offset lands in the image, e.g. offset 40 and height 100
         // paint from y = -40 with height 140. Only painters from a PainterPaintable have an
         // offset; table cells use 0.
         int yoff = pb == null ? 0 : pb.getYOffset();

         gg.setColor(bcolor);
         gg.fillRect(0, 0, pinfo.getWidth(), pinfo.getHeight());
         gg.setColor(ccolor);
         painter.paint(gg, 0, -yoff, rect.width, rect.height + yoff);

         gg.dispose();
         portImage(pinfo, image);
      }
   }

   /**
    * Port the image to excel.
    */
   protected void portImage(PaintableInfo pinfo, Image image) {
      OBJBiffElement pbe = null;

      pbe = ImdataBiffElement.createImdataBiffElement(image);

      setXYAxis(pbe, pinfo); //cell paintable has different type of coordinate
                             // definition
      pbe.setObjectType(OBJBiffElement.PICTURE);

      // Pictures are numbered in the order they are added, starting at 0.
      pbe.setIndex(picBiff.getCount());
      picBiff.addElement(pbe);
   }

   // copy coordinate information
   private void setXYAxis(OBJBiffElement pbe, PaintableInfo pinfo) {
      // Anchors the object by its cell span plus the d offsets, which place its edges inside the
      // edge cells.
      pbe.setRowTop(pinfo.getRowT());
      pbe.setRowBottom(pinfo.getRowB());

      pbe.setColLeft(pinfo.getColL());
      pbe.setColRight(pinfo.getColR());

      pbe.setDxL(pinfo.getdxL());
      pbe.setDxR(pinfo.getdxR());

      pbe.setDyT(pinfo.getdyT());
      pbe.setDyB(pinfo.getdyB()); // distance offset
   }

   /**
    * Port the paintable object of separator line style. (i.e., it's a line). NO
    * MultiCellText needed here.
    */
   protected void portSeparatorPaintable(PaintableInfo pinfo,
                                         SeparatorPaintable sp, Color ccolor,
                                         Color bcolor)
   {
      XFSeriesBiffElement xfSeriesBiffElement = biffs.getXFSeriesBiffElement();
      BlockElement blockElement = biffs.getBlockElement();

      // A separator is written into the top row of its span only, starting at its left column.
      int row = pinfo.getRowT();
      int col = pinfo.getColL();

      int w = pinfo.getColR() - pinfo.getColL();

      XFElem newxfcell = new XFElem(biffs, XFElem.CELLXF);
      // The separator's style is used as the top border of the cell, so the line is drawn as a
      // cell border.
      int i = sp.getStyle();
      // it should have empty content

      newxfcell.setBtop(i);
      newxfcell.setAtrBdr(true);

      // The fill is applied only with a background; build always passes one, as it resolves null
      // to white.
      if(bcolor != null) {
         newxfcell.setForeColorIdx(bcolor);
         newxfcell.setAtrPat(true);
         newxfcell.setFillPattern(1);
      }

      int index = xfSeriesBiffElement.addXF(newxfcell);
      blockElement.addCell( CellBiffElement.createCellBiff(row,col,index,w-1));
   }

   /**
    * Save the Excel file to an OutputStream.
    */
   protected void write(OutputStream stream) throws IOException {
      MultiBiffElement vec = new MultiBiffElement(0);
      // The global header is built first because its byte length is the offset at which the sheet
      // header begins, and createBookHead needs that offset for its INDEX positions.
      BiffElement freebie = createGlobalHead();

      vec.addElement(freebie);
      vec.addElement(createBookHead(freebie.getBinaryLength()));

      // The stream is flushed and closed here, so it cannot be written to after build.
      COMCompoundFile.createCOMCompoundFile().writeCompoundFile(stream, vec);
      stream.flush();
      stream.close();

      stream = null;
      System.gc();
   }

   /**
    * Create the global header block.
    */
   protected MultiBiffElement createGlobalHead() {
      // BOF for a global information
      byte[] bb00 = new byte[] {0x00, 0x05, 0x05, 0x00, 0x3d, 0x11, (byte) 0xca, 0x07};

      byte[] bb01 = new byte[] {};

      byte[] bb03 = new byte[] {};

      byte[] bb02 = new byte[]{};

      byte[] bb04 = new byte[]{0x00, 0x00};

      byte[] bb05 = new byte[]{};

      byte[] bb06 = new byte[54];

      // blank-padded user name
      bb06[0] = 0x01;
      bb06[1] = ' ';

      for(int i = 2; i < bb06.length; i++) bb06[i] = ' ';

      byte[] bb07 = new byte[] {(byte) 0xA8, 0x03};

      byte[] bb0c = new byte[] {(byte) 0x00, 0x00};
      byte[] bb0d = new byte[] {(byte) 0xFF, (byte) 0xFF};
      byte[] bb0e = new byte[] {(byte) 0x0E, 0x00};
      byte[] bb0f = new byte[] {(byte) 0X00, (byte) 0X00};
      byte[] bb10 = new byte[] {(byte) 0X00, (byte) 0X00};
      byte[] bb11 = new byte[] {(byte) 0X00, (byte) 0X00};
      byte[] bb12 = new byte[] {(byte)0x68, (byte) 0x01,
                                        0x1E, 0x00, 0x3D, 0x2C, 0x42,
                                        0x18, 0x38, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x01, 0x00, 0x58,
                                        0x02};

      byte[] bb13 = new byte[] {(byte)0x00, (byte)0x00};
      byte[] bb14 = new byte[] {(byte)0x00, (byte)0X00};
      byte[] bb15 = new byte[] {(byte)0x00, (byte)0X00};
      byte[] bb16= new byte[] {(byte)0x01, (byte)0x00};
      byte[] bb17= new byte[] {(byte)0x00, (byte)0x00};

      // Each byte array pairs with the record id at the same index in ar1, so both arrays must be
      // reordered together and have the same length.
      byte[][] m1 = {bb00, bb01, bb04, bb03, bb02, bb05, bb06, bb07, bb0e,
                     bb0f, bb10, bb11, bb12, bb13, bb14, bb15, bb16,
                     bb17};

      int[] ar1 = {0x0809, 0x00E1, 0x00C1, 0x00BF, 0x00C0, 0x00E2,
                   0x005c, 0x0042, 0x009c, 0x0019, 0x0012, 0x0013,
                   0x003d, 0x0040, 0x008d, 0x0022, 0x000e, 0x00DA};

      // get the whole length of MultiBiffElement vec
      int dpos = 0;
      MultiBiffElement vec = new MultiBiffElement(0);

      for(int i = 0; i<m1.length; i++) {
         vec.addElement( new BaseBiffElement(ar1[i], m1[i]));
      }

      // Fonts, formats, XFs and the palette are appended after build has filled them, which is why
      // write can only run after all paintables are ported.
      vec.addElement( biffs.getFontSeriesBiffElement() );
      vec.addElement( biffs.getFormatSeriesBiffElement() );
      vec.addElement( biffs.getXFSeriesBiffElement() );
      vec.addElement( biffs.getPaletteBiffElement() );

      // before this vector we add STYLE and EOF items
      dpos = vec.getBinaryLength();

      String str = "StyleSheet";

      // Seven header bytes followed by one byte per name character; casting each char to byte
      // keeps its low 8 bits.
      byte[] style = new byte[7 + str.length()];
      dpos += 18 + 7;

      style[0] =  (byte) dpos;
      style[1] =  (byte)(dpos >>> 8);

      style[2] = 0;
      style[3] = 0;
      style[4] = 0;
      style[5] = 0;
      style[6] = (byte) str.length();

      for(int i = 0; i < str.length(); i++) {
         style[i+7] = (byte)str.charAt(i);
      }

      vec.addElement( new BaseBiffElement(0x0085, style) );

      // the EOF .
      bb0e = new byte[] {};
      vec.addElement( new BaseBiffElement(0x000a, bb0e) );

      return vec;
   }

   /**
    * Create book header block. With all drawing objects; Points to the whole
    * blocks; Points to the chart blocks.
    * All these drawing objects related to positions of cell.
    */
   protected MultiBiffElement createBookHead(int offset) {
      byte[] bb00 =
         new byte[] {(byte)0x00, (byte)0x05,(byte)0x10, (byte)0x00,
         0x3d, 0x11, (byte)0xca, 0x07};

      // Each entry of the block's index array is an offset inside the block element and becomes an
      // absolute offset when added to dpos.
      int[] blockindexarray = biffs.getBlockElement().getIndexArray();
      // INDEX has 12 fixed bytes followed by 4 bytes per block, e.g. 3 blocks give 24 bytes.
      int syslen = 12 + blockindexarray.length*4;

      // INDEX
      byte[] bb01 = new byte[syslen];

      bb01[0] = (byte)0x00;
      bb01[1] = (byte)0x00;
      bb01[2] = (byte)0x00;
      bb01[3] = (byte)0x00;
      bb01[4] = (byte)0x00;
      bb01[5] = (byte)0x00;
      bb01[6] = (byte)0x00;
      bb01[7] = (byte)0x00;
      bb01[8] = (byte)0xE6;
      bb01[9] = (byte)0x06;
      bb01[10] = (byte)0;
      bb01[11] = (byte)0;

      //CALCMODE
      byte[] bb02 = new byte[]{(byte)0x01, (byte)0x00};
      //CALCCOUNT
      byte[] bb03 = new byte[] {(byte)0x64, (byte)0x00};
      //REFMODE
      byte[] bb04 = new byte[] {1, 0};
      //ITERATION
      byte[] bb05 = new byte[] {(byte)0x00, (byte)0x00};
      //DELTA
      byte[] bb06 = {(byte)0xfc, (byte)0xa9, (byte)0xf1, (byte)0xd2, (byte)0x4d, (byte)0x62, (byte)0x50, (byte)0x3f};
      //SAVERECALC
      byte[] bb07 = {(byte)0x01, (byte)0x00};
      //PRINTHEADERS
      byte[] bb08 = new byte[2];
      //PRINTGRIDLINES
      byte[] bb09 = new byte[2];
      //GRIDSET
      byte[] bb0a = new byte[2];
      //GUTS
      byte[] bb0b = new byte[8];
      //DEFAULTROWHEIGHT
      byte[] bb0c = new byte[] {0x00, 0x00,0x1d, 0x01};
      //COUNTRY
      byte[] bb0d = new byte[] {0x01, 0x00,0x56, 0x00};
      //WSBOOL
      byte[] bb0e = {(byte)0xc1, (byte)0x04};
      //HEADER and FOOTER
      byte[] bb0f = new byte[] {};
      byte[] bb10 = new byte[] {};
      //page margins
      byte[] bb11 = new byte[8];
      //HCENTER, VCENTER and HORIZONTALPAGEBREAKS
      byte[] bb12 = new byte[2];
      byte[] bb13 = new byte[2];
      byte[] bb14 = new byte[2];
      //SETUP
      byte[] bb15 = new byte[]{0x01, 0x00, 0x64, 0x00, 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x02, 0x00, (byte) 0xfe, (byte) 0xff, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, (byte) 0xe0, 0x3f, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, (byte) 0xe0, 0x3f, 0x1, 0x00};
      // Landscape clears byte 10 of the setup record, and byte 0 takes the low byte of the paper
      // code, which fits since every code in PAPERS is below 256.
      if(isLandscape()) bb15[10] = 0;
      bb15[0] = (byte) getPaperSize();

      //DEFCOLWIDTH
      byte[] bb16 = new byte[] {0x08, 0x00};

      // As in createGlobalHead, record ids in ar1 pair with byte arrays in m1 by index.
      byte[][] m1 = {bb00, bb01, bb02, bb03, bb04, bb05, bb06, bb07, bb08,bb09,
                     bb0a, bb0b, bb0c, bb0d, bb0e, bb0f, bb10, bb11, bb11, bb11, bb11, bb12, bb13, bb14, bb15, bb16};
      int[] ar1 = {0x0809, 0x020b, 0x00d, 0x00c, 0x000f,
                   0x0011, 0x0010, 0x005f, 0x002a, 0x002b, 0x0082,
         0x0080, 0x0225, 0x008c, 0x0081, 0x14, 0x15, 0x29, 0x26,
         0x27, 0x28, 0x83, 0x84, 0x1b, 0xa1, 0x0055};

      // get the whole length of MultiBiffElement "vec"
      int dpos = offset;

      // Every record adds a 4-byte header, id and length, to its data, so dpos ends where the
      // block element starts, e.g. offset 1000 and 300 bytes of fixed records give 1300.
      for(int i = 0; i<m1.length; i++) {
         dpos += m1[i].length + 4;
      }

      // fill the block offsets of the INDEX record
      int bknumber = 0;

      // block array offset
      int blockincoffset = 12;

      // Writes each absolute block offset as four little-endian bytes, e.g. block offset 40 with
      // dpos 1300 gives 1340 = 0x053C, stored as 0x3C, 0x05, 0x00, 0x00.
      for(int i = blockincoffset; i < syslen; ) {
         int cpos = blockindexarray[bknumber++] + dpos;

         bb01[i++] = (byte) cpos;
         bb01[i++] = (byte)(cpos >>> 8);
         bb01[i++] = (byte)(cpos >>> 16);
         bb01[i++] = (byte)(cpos >>> 24);
      }

      MultiBiffElement vec = new MultiBiffElement(0);

      for(int i = 0; i < m1.length; i++) {
         int h = ar1[i];
         vec.addElement( new BaseBiffElement(h, m1[i]));
      }

      // final information block
      vec.addElement(biffs.getBlockElement());
      vec.addElement(picBiff);
      vec.addElement(chartBiff);

      // WINDOW1
      byte[] bb17 = new byte[] {0x68, 0x01,
         0x1E, 0x00, 0x3D, 0x2C, 0x42,
         0x18, 0x38, 0x00, 0x00, 0x00,
         0x00, 0x00, 0x01, 0x00, 0x58,
         0x02};
      vec.addElement( new BaseBiffElement(0x003d, bb17));

      // WINDOW2
      byte[] bb18 = new byte[] {(byte) 0xB4, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
      vec.addElement( new BaseBiffElement(0x023e, bb18));

      // SELECTION
      byte[] bb19 = new byte[] {0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
      vec.addElement( new BaseBiffElement(0x001d, bb19));

      // the EOF .
      bb0a = new byte[] {};
      vec.addElement( new BaseBiffElement(0x000a, bb0a) );

      return vec;
   }

   /** Swith between the landscape orientation.
    */
   public void setLandscape(boolean landscape) {
      // Read only when createBookHead builds the setup record, so it must be set before build.
      isLandscape = landscape;
   }

   /**
    * Is landscape page orgnization?
    */
   boolean isLandscape() {
      return isLandscape;
   }

   /**
    * Set the size of the pages in points, for the paper size of the page
    * setup.
    */
   public void setPageSize(Dimension size) {
      // Only consulted by getPaperSize while the sheet header is built; null selects Letter.
      pageSize = size;
   }

   /**
    * The paper size code of the page setup: the paper of the page size in
    * either orientation, Letter (1) for a size of no paper of the table.
    */
   int getPaperSize() {
      // PAPERS holds triples of code, short side and long side. The page's shorter and longer
      // sides are compared with each entry within 2 points, so orientation does not matter, e.g.
      // 842 x 595 matches 595 x 842 and returns 9. With no match, or no page size, the code is 1.
      for(int i = 0; pageSize != null && i < PAPERS.length; i += 3) {
         if(Math.abs(Math.min(pageSize.width, pageSize.height) -
                     PAPERS[i + 1]) <= 2 &&
            Math.abs(Math.max(pageSize.width, pageSize.height) -
                     PAPERS[i + 2]) <= 2)
         {
            return PAPERS[i];
         }
      }

      return 1;
   }

   /**
    * Set a StyleFont from a font of any type.
    */
   private StyleFont getStyleFont(Font font) {
      // Style fonts pass through as they are, and any other font is wrapped.
      return (font instanceof StyleFont) ?
         (StyleFont) font : new StyleFont(font);
   }

   /**
    * The default style font.
    */
   protected StyleFont defFont = new StyleFont(new Font("Serif", Font.PLAIN, 9));

   /**
    * Emptied by build as it goes: the column, row, paintable and page-break vectors are each reset
    * after use.
    */
   protected PaintableContainer pcontainer;

   protected MultiBiffElement picBiff;
   protected MultiBiffElement chartBiff;

   /**
    * Shared by every port method and by write: cells, XFs, fonts, formats and the palette all
    * collect here until build clears it after writing.
    */
   protected BiffElementsHolder biffs;

   // for setup paper size and orientation
   protected boolean isLandscape = false;
   protected Dimension pageSize;
   // the paper size codes and the paper sizes in points: Letter, Legal,
   // A4, A3, A5, B4, B5, Executive, Tabloid, Folio, Quarto, Statement
   private static final int[] PAPERS = {1, 612, 792, 5, 612, 1008,
      9, 595, 842, 8, 842, 1191, 11, 420, 595, 12, 709, 1001, 13, 516, 729,
      7, 522, 756, 3, 792, 1224, 14, 612, 936, 15, 609, 780, 6, 396, 612};

   /**
    * Two little-endian bytes per horizontal page break, filled by build.
    */
   protected byte[] pageBreak;
}
