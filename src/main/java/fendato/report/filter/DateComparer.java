package fendato.report.filter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Compares values as dates, by the day alone (the time of day is ignored).
 * A string is read as a date with the given format. Values that are not
 * dates, and strings the format can't read, are compared as
 * DefaultComparer does.
 */
public class DateComparer extends DefaultComparer {
   /**
    * Create a comparer.
    * @param fmt the format to read date strings with.
    */
   public DateComparer(DateFormat fmt) {
      this.fmt = fmt;
   }

   /**
    * Compare two values as dates.
    */
   public int compare(Object v1, Object v2) {
      Date d1 = toDate(v1);
      Date d2 = toDate(v2);

      // If either side is not a date, both original values go to DefaultComparer, so a Date
      // against an unreadable string compares by text.
      if(d1 == null || d2 == null) {
         return super.compare(v1, v2);
      }

      long t1 = getValue(d1);
      long t2 = getValue(d2);

      return (t1 < t2) ? -1 : ((t1 > t2) ? 1 : 0);
   }

   /**
    * Get the part of a date that is compared: here the day, as yyyyMMdd.
    */
   protected long getValue(Date date) {
      // Calendar.getInstance uses the default time zone, so the day is the local day of the date.
      Calendar cal = Calendar.getInstance();

      cal.setTime(date);
      // Calendar months start at 0, hence the +1; year*10000 + month*100 + day orders like the
      // days, e.g. month 3, day 7 adds 307.
      return cal.get(Calendar.YEAR) * 10000L +
         (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
   }

   /**
    * Get a value as a date, reading a string with the format.
    * @return the date, or null if the value is not a date.
    */
   Date toDate(Object val) {
      if(val instanceof Date) {
         return (Date) val;
      }

      if(val instanceof String && fmt != null) {
         try {
            // A DateFormat is not safe for use by several threads at once, so the shared format is
            // locked while parsing.
            synchronized(fmt) {
               return fmt.parse((String) val);
            }
         }
         catch(ParseException ex) {
         }
      }

      // An unparsable string ends here too, so it is treated like a value that is not a date.
      return null;
   }

   private DateFormat fmt;
}
