package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * Paints a single-line text field with a sunken border.
 */
public class TextFieldPainter extends FieldPainter {
   public TextFieldPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the value of this painter.
    */
   public Object getValue() {
      return getText();
   }

   /**
    * Set the value of this painter.
    */
   public void setValue(Object val) {
      // Null becomes an empty string so the text is never set to null through this path.
      setText(val == null ? "" : val.toString());
   }
	
   /**
    * Get the text to paint in this text field.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the text to paint in this text field.
    */
   public void setText(String text) {
      this.text = text;
   }
	
   /**
    * Get the number of columns in this text field.
    */
   public int getCols() {
      return cols;
   }

   /**
    * Set the number of columns in this text field.
    */
   public void setCols(int cols) {
      this.cols = cols;
   }

   public void paint(Graphics g, int x, int y, int w, int h) {
      if(!isEnabled()) {
         // Disabled fields paint through a dimming wrapper.
         g = new DimGraphics(g);
      }

      Shape oclip = g.getClip();

      g.setColor(elem.getForeground());
      g.setFont(elem.getFont());
      // Clips one pixel inside the border so long text cannot overwrite the frame.
      g.setClip(x + 1, y + 1, w - 2, h - 2);

      FontMetrics fm = Common.getFontMetrics(g.getFont());
      float sh = Common.getHeight(g.getFont(), fm);
      // center the text vertically in the field
      Common.drawString(g, text, x + 2, y + (h - sh) / 2 + fm.getAscent());

      // Restores the caller's clip before drawing the border, which lies outside the text clip.
      g.setClip(oclip);
      g.setColor(Color.gray);
      g.draw3DRect(x, y, w - 1, h - 1, false);
   }

   /**
    * Get the preferred size of this painter.
    */
   public Dimension getPreferredSize() {
      // Width is cols widths of "M"; with the default 15 and an 8-pixel "M" that is 120 pixels,
      // and height adds 2 for the border.
      return new Dimension((int) (Common.stringWidth("M", elem.getFont()) * cols),
	                   (int) Common.getHeight(elem.getFont(), null) + 2);
   }

   private String text;
   private int cols = 15;
}
