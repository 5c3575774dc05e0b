package fendato.report.filter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Compares values as times of day (the day is ignored). A string is read
 * with the given format.
 */
public class TimeComparer extends DateComparer {
   /**
    * Create a comparer.
    * @param fmt the format to read time strings with.
    */
   public TimeComparer(DateFormat fmt) {
      super(fmt);
   }

   /**
    * Get the part of a date that is compared: the milliseconds since
    * midnight.
    */
   protected long getValue(Date date) {
      // The calendar uses the default time zone, so the time of day is local time.
      Calendar cal = Calendar.getInstance();

      cal.setTime(date);
      // 60L keeps the product in long. For 13:05:30.250 this gives ((13 * 60 + 5) * 60 + 30) *
      // 1000 + 250 = 47130250.
      return ((cal.get(Calendar.HOUR_OF_DAY) * 60L +
               cal.get(Calendar.MINUTE)) * 60 + cal.get(Calendar.SECOND)) * 1000 +
         cal.get(Calendar.MILLISECOND);
   }
}
