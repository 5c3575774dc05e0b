/*
 * Extends PaintableInfo with a background colour and, for each of the four sides, a border colour
 * and an integer border value. The colours stay null and the border values stay 0 until they are
 * set. clone() lets a section's whole description be duplicated.
 */
package fendato.report.io.excel;

import fendato.report.ReportLog;

import java.awt.Color;

/**
 * Section paintable info.
 *
 */
public class SectionPaintableInfo extends PaintableInfo implements Cloneable {
   public SectionPaintableInfo(Object obj, int x, int y, int w, int h) {
      super(obj, x, y, w, h);
   }

   public void setBackground(Color bg) {
      this.bg = bg;
   }

   public Color getBackground() {
      return bg;
   }

   public void setTopBorderColor(Color c) {
      tcolor = c;
   }

   public Color getTopBorderColor() {
      return tcolor;
   }

   public void setLeftBorderColor(Color c) {
      lcolor = c;
   }

   public Color getLeftBorderColor() {
      return lcolor;
   }

   public void setBottomBorderColor(Color c) {
      bcolor = c;
   }

   public Color getBottomBorderColor() {
      return bcolor;
   }

   public void setRightBorderColor(Color c) {
      rcolor = c;
   }

   public Color getRightBorderColor() {
      return rcolor;
   }

   public void setTopBorder(int border) {
      this.tborder = border;
   }

   public int getTopBorder() {
      return tborder;
   }

   public void setLeftBorder(int border) {
      this.lborder = border;
   }

   public int getLeftBorder() {
      return lborder;
   }

   public void setBottomBorder(int border) {
      this.bborder = border;
   }

   public int getBottomBorder() {
      return bborder;
   }

   public void setRightBorder(int border) {
      this.rborder = border;
   }

   public int getRightBorder() {
      return rborder;
   }

   public Object clone() {
      try {
         // Object.clone copies every field, including the inherited bounds and anchors. The
         // wrapped object and the Color instances are shared with the copy.
         return super.clone();
      }
      catch(Exception ex) {
         // A failure is logged at level 4 and the caller gets null.
         ReportLog.print(ex, 4);
      }

      return null;
   }

   private Color bg;
   private Color tcolor, lcolor, bcolor, rcolor;
   private int tborder, lborder, bborder, rborder;
}
