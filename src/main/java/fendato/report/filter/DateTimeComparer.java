package fendato.report.filter;

import java.text.DateFormat;
import java.util.Date;

/**
 * Compares values as points in time, day and time of day together. A
 * string is read with the given format.
 */
public class DateTimeComparer extends DateComparer {
   /**
    * Create a comparer.
    * @param fmt the format to read date/time strings with.
    */
   public DateTimeComparer(DateFormat fmt) {
      super(fmt);
   }

   /**
    * Get the part of a date that is compared: all of it.
    */
   protected long getValue(Date date) {
      // Milliseconds since the epoch, so two values on one day but at different times are not
      // equal.
      return date.getTime();
   }
}
