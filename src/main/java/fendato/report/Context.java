package fendato.report;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * The context an item of a composite element is created in. It starts
 * with the attributes of the composite element; a CompositeLens may
 * change them for the item it returns, and the element made for the item
 * takes them.
 */
public class Context implements Serializable {
   /**
    * Create a context with the attributes of an element.
    */
   public Context(ReportElement elem) {
      // The attributes are copied once. Setting them on the context later leaves the element
      // unchanged, and changes to the element after this do not reach the context.
      this.font = elem.getFont();
      this.fg = elem.getForeground();
      this.bg = elem.getBackground();
      this.align = elem.getAlignment();
      this.indent = elem.getIndent();
      this.spacing = elem.getSpacing();
   }

   /**
    * Get the font.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Set the font.
    */
   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the foreground color.
    */
   public Color getForeground() {
      return fg;
   }

   /**
    * Set the foreground color.
    */
   public void setForeground(Color fg) {
      this.fg = fg;
   }

   /**
    * Get the background color.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Set the background color.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Get the alignment.
    */
   public int getAlignment() {
      return align;
   }

   /**
    * Set the alignment.
    */
   public void setAlignment(int align) {
      this.align = align;
   }

   /**
    * Get the indentation in inches.
    */
   public double getIndent() {
      return indent;
   }

   /**
    * Set the indentation in inches.
    */
   public void setIndent(double indent) {
      this.indent = indent;
   }

   /**
    * Get the line spacing in points.
    */
   public int getSpacing() {
      return spacing;
   }

   /**
    * Set the line spacing in points.
    */
   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   private Font font;
   private Color fg;
   private Color bg;
   private int align;
   /**
    * Indent is in inches and spacing in points, the same units the element uses.
    */
   private double indent;
   private int spacing;
}
