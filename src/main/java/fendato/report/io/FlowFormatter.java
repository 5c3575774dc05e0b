package fendato.report.io;

import fendato.report.ChartElement;
import fendato.report.Common;
import fendato.report.CondPageBreakElement;
import fendato.report.PageLayoutElement;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.SectionElement;
import fendato.report.Size;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.painter.ImagePainter;
import fendato.report.style.XTableStyle;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.IOException;
import java.util.Enumeration;

/**
 * FlowFormatter is the base of the formatters that write a report as a
 * document that flows like the report (HTMLFormatter, RTFFormatter): text
 * in paragraphs, elements that follow each other on a line share a
 * paragraph, and a block element is on lines of its own. A subclass writes
 * the paragraphs, pictures and tables in its format.
 */
abstract class FlowFormatter extends BaseFormatter {
   /**
    * Write an element, unless it is hidden or left out (skip is set while
    * a header of an element, or another left out header, is written).
    */
   public void write(ReportElement elem) throws IOException {
      if(skip || !elem.isVisible()) {
         return;
      }

      super.write(elem);
   }

   /**
    * Start the header or footer of an element: left out.
    */
   public void startHeader(String label, boolean dupLabel) {
      // skip stays set until endHeader clears it, so everything up to the end of the header is
      // dropped.
      skip = true;
   }

   /**
    * Table styles are applied to the tables already.
    */
   public void write(XTableStyle s) {
   }

   /**
    * Write a table.
    */
   public void write(TableElement elem) {
      writeTable((elem instanceof TableElementDef) ?
                 ((TableElementDef) elem).getTopTable() : elem.getTable(),
                 elem);
   }

   /**
    * Write the bands of a section, bound to the rows of its table.
    */
   public void write(SectionElement elem) throws IOException {
      closePara();
      // A section must be a SectionElementDef; any other raises a ClassCastException.
      writeSection((SectionElementDef) elem);
   }

   /**
    * Write a painter as a picture, rotated by the rotation of the element.
    */
   public void write(PainterElement elem) {
      Size size = getSize(elem);
      final Painter painter = elem.getPainter();
      final int rotation = elem.getRotation();

      // A block element closes the paragraph before and after it; any other element joins the
      // paragraph of its line.
      if(isBlock(elem)) {
         closePara();
      }

      openPara(elem.getAlignment());
      // With no rotation, or no painter, the painter goes as it is, so a null painter reaches
      // writePicture.
      writePicture((rotation == 0 || painter == null) ? painter : new Painter() {
         public Dimension getPreferredSize() {
            return painter.getPreferredSize();
         }

         // the painter is painted in the box turned by the rotation
         public void paint(Graphics g, int x, int y, int w, int h) {
            // The translation and rotation go on a copy of the graphics, so the caller's graphics
            // are left as they were.
            Graphics2D g2 = (Graphics2D) g.create();
            // An odd number of quarter turns swaps width and height. A box 100 wide and 40 high at
            // 90 degrees has the painter painted 40 wide and 100 high about its center, then
            // turned to fill the box.
            boolean side = (rotation / 90) % 2 != 0;

            g2.translate(x + w / 2, y + h / 2);
            g2.rotate(Math.toRadians(rotation));
            painter.paint(g2, -(side ? h : w) / 2, -(side ? w : h) / 2,
                          side ? h : w, side ? w : h);
            g2.dispose();
         }

         public boolean isScalable() {
            return painter.isScalable();
         }
      }, (int) size.width, (int) size.height, elem.getForeground(),
                   elem.getBackground());

      if(isBlock(elem)) {
         closePara();
      }
   }

   /**
    * Write a chart as a picture.
    */
   public void write(ChartElement elem) {
      write((PainterElement) elem);
   }

   /**
    * Write the elements in the areas of a page layout.
    */
   public void write(PageLayoutElement elem) throws IOException {
      closePara();

      for(Enumeration e = ElementIterator.elements(elem);
          e.hasMoreElements();) {
         write((ReportElement) e.nextElement());
      }

      closePara();
   }

   /**
    * A conditional page break keeps the next paragraph on one page, since
    * only the reader of the document knows the space left on the page.
    */
   public void write(CondPageBreakElement elem) {
      closePara();
      // keepNext holds until the next paragraph is opened.
      keepNext = true;
   }

   /**
    * Start a paragraph if none is open.
    */
   abstract void openPara(int align);

   /**
    * End the open paragraph.
    */
   abstract void closePara();

   /**
    * Write a painter as a picture of a size in points.
    */
   abstract void writePicture(Painter painter, int w, int h, Color fg,
                              Color bg);

   /**
    * Write the rows of a table.
    */
   abstract void writeTable(TableLens table, TableElement elem);

   /**
    * Write a text in a font and colors.
    */
   abstract void writeText(String text, Font font, Color fg, Color bg);

   /**
    * Write the value of a table cell: pictures as pictures, the rest as
    * text.
    */
   void writeValue(Object val, Font font, Color fg) {
      if(val instanceof Painter) {
         Dimension d = ((Painter) val).getPreferredSize();

         writePicture((Painter) val, d.width, d.height, fg, null);
      }
      else if(val instanceof Image) {
         Image img = (Image) val;

         // The image is loaded first so that its width and height are known; AWT gives -1 for a
         // size not known yet.
         Common.waitForImage(img);
         writePicture(new ImagePainter(img), img.getWidth(null),
                      img.getHeight(null), fg, null);
      }
      else if(val != null) {
         // A null value writes nothing.
         writeText(Tool.toString(val), font, fg, null);
      }
   }

   /**
    * Check if an element is a block: it is on lines of its own.
    */
   static boolean isBlock(ReportElement elem) {
      // An element that is not a BaseElement is never a block.
      return (elem instanceof BaseElement) && ((BaseElement) elem).isBlock();
   }

   /**
    * The size of a painter element in points, the box it is printed in (a
    * rotated painter is turned in it).
    */
   static Size getSize(PainterElement elem) {
      if(elem instanceof PainterElementDef) {
         Size size = ((PainterElementDef) elem).getPreferredSize();

         // the preferred size is that of the painter turned
         return (elem.getRotation() == 90 || elem.getRotation() == 270) ?
            new Size(size.height, size.width) : size;
      }

      Painter painter = elem.getPainter();

      // No painter gives a size of 0 by 0.
      return (painter == null) ? new Size(0, 0) :
         new Size(painter.getPreferredSize());
   }

   boolean skip = false; // the elements written are left out
   boolean keepNext = false; // keep the next paragraph with what follows
}
