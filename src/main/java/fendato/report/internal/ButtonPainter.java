package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.report.Size;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The ButtonPainter is responsible for painting a button.
 *
 *
 */
public class ButtonPainter extends FieldPainter {
   /**
    * Constructor.
    */
   public ButtonPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the current value of this painter, null if text not assigned.
    */
   public Object getValue() {
      return getText();
   }

   /**
    * Do nothing.
    */
   public void setValue(Object val) {
   }

   /**
    * Get text of this button.
    */
   public String getText() {
      return text;
   }

   /**
    * Set text of this buttton.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Paint the data into the given region of the component.
    * @param g the Graphics context for painting.
    * @param x the x-offset to paint at.
    * @param y the y-offset to paint at.
    * @param w the width of the region to paint in.
    * @param h the height of the region to paint in.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // dim text if disabled
      if(!isEnabled()) {
	 // All drawing below goes through the dimming wrapper.
	 g = new DimGraphics(g);
      }

      g.setColor(Color.lightGray);
      // draw3DRect covers width+1 by height+1 pixels, so w-1 and h-1 keep the border inside the
      // region.
      g.fillRect(x, y, w - 1, h - 1);
      g.setColor(Color.gray);
      g.draw3DRect(x, y, w - 1, h - 1, true);
      g.setColor(elem.getForeground());
      g.setFont(elem.getFont());

      FontMetrics fm = Common.getFontMetrics(g.getFont());
      float th = Common.getHeight(g.getFont(), fm);
      float tw = Common.stringWidth(text, g.getFont(), fm);

      // Centers the text. For example, w=100 and tw=40 start at x+30, and the baseline is the top
      // of the centered text box plus the ascent.
      Common.drawString(g, text, x + (w - tw) / 2,
		        y + (h - th) / 2 + fm.getAscent());
   }

   /**
    * Return the preferred size.
    */
    public Dimension getPreferredSize() {
      Size dim = StyleCore.getTextSize(text, elem.getFont(), Font.PLAIN);
      // Adds 10 pixels of horizontal and 4 of vertical padding, truncated to int. For example, a
      // width of 52.6 becomes 62.
      return new Dimension((int) (dim.width + 10), (int) (dim.height + 4));
   }

   private String text; // painted text
}
