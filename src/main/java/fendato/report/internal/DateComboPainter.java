package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateComboPainter paints a date field: a box showing the date, with a
 * button that opens a calendar in a viewer. Dates are written and read in
 * the yyyy-MM-dd form.
 */
public class DateComboPainter extends FieldPainter {
   /**
    * Create a date field painter for an element.
    */
   public DateComboPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Format a date in the form of the field, an empty string for no date.
    */
   public static String format(Date date) {
      // A new SimpleDateFormat is made on each call because the class is not thread safe and this
      // method is static. A null date gives an empty box.
      return (date == null) ? "" : new SimpleDateFormat(FORMAT).format(date);
   }

   /**
    * Parse a date in the form of the field.
    * @return the date, null if the text is empty or not a date.
    */
   public static Date parse(String str) {
      if(str == null || str.trim().length() == 0) {
         return null;
      }

      try {
         // Trimmed so that surrounding spaces do not fail the parse. DateFormat.parse(String)
         // reads only a leading date, so any text after it is ignored.
         return new SimpleDateFormat(FORMAT).parse(str.trim());
      }
      catch(ParseException ex) {
         return null;
      }
   }

   /**
    * Get the date.
    */
   public Object getValue() {
      return date;
   }

   /**
    * Set the date: a Date, or a date string.
    */
   public void setValue(Object val) {
      // A value that is not a Date is read from its toString(). Text that does not parse clears
      // the date; it does not keep the old one.
      date = (val instanceof Date) ? (Date) val :
         (val == null) ? null : parse(val.toString());
   }

   /**
    * Get the date.
    */
   public Date getDate() {
      return date;
   }

   /**
    * Set the date.
    */
   public void setDate(Date date) {
      this.date = date;
   }

   /**
    * Paint the date box and its button.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      if(!isEnabled()) {
         // Every color set after this point is dimmed, including the colors that paintBox and
         // paintText set.
         g = new DimGraphics(g);
      }

      int bw = ChoicePainter.paintBox(g, x, y, w, h);

      // The text gets the width left after the button width bw that paintBox returns.
      ChoicePainter.paintText(g, elem, format(date), x, y, w - bw, h);
   }

   /**
    * As wide as a date with the button.
    */
   public Dimension getPreferredSize() {
      Font font = ChoicePainter.getFont(elem);
      FontMetrics fm = Common.getFontMetrics(font);
      // Height is the font height plus 4. Width is the width of "0000-00-00" plus h plus 6. For
      // example, height 12 and sample width 60 give 82 x 16.
      int h = (int) Common.getHeight(font, fm) + 4;

      return new Dimension((int) Math.ceil(Common.stringWidth("0000-00-00",
                                                              font, fm)) +
                           h + 6, h);
   }

   private static final String FORMAT = "yyyy-MM-dd";
   private Date date;
}
