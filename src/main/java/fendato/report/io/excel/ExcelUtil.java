package fendato.report.io.excel;

import fendato.report.Comparer;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Helpers of the Excel writer: array and search utilities, and the rules
 * that decide how a cell's text becomes an Excel number or date.
 */
public class ExcelUtil {
   /**
    * Copy the items of an array into a new vector, in order.
    */
   public static Vector copyArrayToVector(Object[] arr) {
      Vector vec = new Vector(arr.length);

      for(int i = 0; i < arr.length; i++) {
         vec.addElement(arr[i]);
      }

      return vec;
   }

   /**
    * Search a sorted array for a key.
    * @param arr the array, sorted in the order of the comparer.
    * @param key the value to find.
    * @param comp the comparer the array is sorted with.
    * @return the index of the key if it is in the array, otherwise
    * (-(insertion point) - 1), where the insertion point is the index of the
    * first item greater than the key (the array length if none is).
    */
   public static int binarySearch(Object[] arr, Object key, Comparer comp) {
      int low = 0;
      int high = arr.length - 1;

      while(low <= high) {
         // The unsigned shift keeps the midpoint right even if low + high overflows an int.
         int mid = (low + high) >>> 1;
         int c = comp.compare(arr[mid], key);

         if(c < 0) {
            low = mid + 1;
         }
         else if(c > 0) {
            high = mid - 1;
         }
         else {
            return mid;
         }
      }

      // For {10, 20, 30} and key 25, low ends at 2, which gives -3.
      return -(low + 1);
   }

   /**
    * Get the number format that shows a number as its text does (the
    * same digits after the decimal point, an exponent if the text has
    * one), for cells of numbers the report did not format.
    */
   public static Format getDefaultNumberFormat(Number num) {
      return new DecimalFormat(getPattern(num.toString()));
   }

   /**
    * Give a number cell made from unformatted text a format that keeps
    * the digits after the decimal point of the text, so "2.50" is not shown
    * as 2.5. Text without decimals keeps the General format.
    */
   public static void setDefaultNumberFormat(XFElem xfe, String str) {
      int dot = str.indexOf('.');

      // A point at the end, as in "2.", adds no decimals and keeps the General format.
      if(dot >= 0 && dot < str.length() - 1) {
         xfe.setFormat(new DecimalFormat(getPattern(str)));
      }
   }

   /**
    * Build a DecimalFormat pattern from the text of a number: "0" with a
    * "0" for each digit after the point, and "E0" if the text has an
    * exponent, e.g. "3.25" gives "0.00" and "1.5E10" gives "0.0E0".
    */
   private static String getPattern(String str) {
      StringBuffer pattern = new StringBuffer("0");
      int exp = str.indexOf('E');
      int dot = str.indexOf('.');
      int end = (exp >= 0) ? exp : str.length();

      // A point right before the exponent or the end adds no decimal part: "1.E5" gives "0E0".
      if(dot >= 0 && dot < end - 1) {
         pattern.append('.');

         for(int i = dot + 1; i < end; i++) {
            pattern.append('0');
         }
      }

      if(exp >= 0) {
         pattern.append("E0");
      }

      return pattern.toString();
   }

   /**
    * Check if a cell text may be written as a number: Excel shows it the
    * same (an optional minus sign, no leading zeros, no plus sign, no
    * spaces, digits after a point only if there is a point) and keeps all
    * its digits (at most 15 significant ones).
    * @param str the cell text.
    * @param value the number parsed from the text.
    */
   public static boolean isExcelNumber(String str, double value) {
      // The pattern rejects "+1", "01", " 1", "1." and exponents, because Excel would show them
      // differently.
      if(Double.isNaN(value) || Double.isInfinite(value) ||
         !str.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?"))
      {
         return false;
      }

      // "-0" would be shown as 0
      if(value == 0 && str.startsWith("-")) {
         return false;
      }

      // The minus sign and the point are dropped, and leading zeros don't count: "0.00123" has 3
      // significant digits. The loop keeps at least one digit, so "0" counts as 1.
      String digits = str.replace("-", "").replace(".", "");
      int start = 0;

      while(start < digits.length() - 1 && digits.charAt(start) == '0') {
         start++;
      }

      return digits.length() - start <= 15;
   }

   /**
    * Get the Excel serial date (days since 1899-12-30, the time as the
    * fraction, in the local time zone) of a date cell's text. The text is
    * parsed with the cell's format, then as the text of a java.util.Date,
    * a java.sql.Timestamp, a java.sql.Date and a java.sql.Time.
    * @param format the date format of the cell.
    * @param str the cell text.
    * @return the serial date, or -1.0 if the text is not a date or the date
    * is before 1900, which Excel can't show.
    */
   public static double getExcelDate(Format format, String str) {
      Date date = null;

      try {
         // If the format parses to something other than a Date, the text falls through to the
         // fixed forms.
         Object obj = format.parseObject(str);

         if(obj instanceof Date) {
            date = (Date) obj;
         }
      }
      catch(Exception ex) {
         // try the other forms
      }

      if(date == null) {
         try {
            date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
                                        Locale.US).parse(str);
         }
         catch(Exception ex) {
            // try the other forms
         }
      }

      if(date == null) {
         try {
            date = java.sql.Timestamp.valueOf(str);
         }
         catch(Exception ex) {
            // try the other forms
         }
      }

      if(date == null) {
         try {
            date = java.sql.Date.valueOf(str);
         }
         catch(Exception ex) {
            // try the other forms
         }
      }

      if(date == null) {
         try {
            date = java.sql.Time.valueOf(str);
         }
         catch(Exception ex) {
            // Only the last form returns on failure; any earlier form that succeeds skips the
            // rest.
            return -1.0;
         }
      }

      long time = date.getTime();
      // 25569 is the serial of 1970-01-01. Adding the zone offset makes local midnight a whole
      // number: local 1970-01-01 00:00 gives 25569.0.
      double serial = (time + TimeZone.getDefault().getOffset(time)) /
         86400000.0 + 25569;

      // Excel counts a 29 February 1900, so the days before March 1900 are
      // one less
      if(serial < 61) {
         // For example, 1900-01-01 computes as 2 and becomes 1, while 1899-12-31 becomes 0 and is
         // rejected below.
         serial -= 1;
      }

      return (serial < 1) ? -1.0 : serial;
   }
}
