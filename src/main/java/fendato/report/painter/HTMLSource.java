package fendato.report.painter;

import fendato.report.Painter;

import java.awt.Dimension;
import java.awt.Graphics;
import javax.swing.JLabel;

/**
 * HTMLSource holds a piece of HTML. An HTML writer copies the HTML into
 * its output as it is; other outputs paint the HTML as formatted text.
 */
public class HTMLSource implements Painter {
   /**
    * Create an empty HTML source.
    */
   public HTMLSource() {
   }

   /**
    * Get the HTML.
    */
   public String getHTML() {
      return html;
   }

   /**
    * Set the HTML.
    */
   public void setHTML(String html) {
      this.html = html;
   }

   /**
    * The size of the formatted HTML.
    */
   public Dimension getPreferredSize() {
      return getLabel().getPreferredSize();
   }

   /**
    * Paint the formatted HTML.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      new ComponentPainter(getLabel()).paint(g, x, y, w, h);
   }

   /**
    * The HTML is laid out in the width it is painted in.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Create a label showing the HTML.
    */
   private JLabel getLabel() {
      // A null HTML paints as an empty label.
      String text = (html == null) ? "" : html;

      // Only text that starts with <html>, in any case, is left as it is. Everything else is
      // wrapped so that JLabel renders it as HTML. Leading spaces count as text.
      if(!text.regionMatches(true, 0, "<html>", 0, 6)) {
         text = "<html>" + text + "</html>";
      }

      // A new label is built on every call, so the size and the painting always follow the current
      // HTML.
      JLabel label = new JLabel(text);

      // This keeps the text at the top when the area is taller than the label needs.
      label.setVerticalAlignment(JLabel.TOP);
      return label;
   }

   private String html;
}
