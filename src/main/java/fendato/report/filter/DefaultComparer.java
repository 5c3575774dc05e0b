package fendato.report.filter;

import fendato.report.Comparer;

import java.util.Date;

/**
 * The comparer used when none is given. Null comes before any value,
 * numbers compare by value, dates by time, booleans false before true,
 * other values of one kind by their natural order, and anything else by
 * its text.
 */
public class DefaultComparer implements Comparer {
   /**
    * Compare two values.
    * @return a negative number, 0 or a positive number as v1 is less than,
    * equal to or greater than v2.
    */
   public int compare(Object v1, Object v2) {
      if(v1 == null || v2 == null) {
         // Null comes first; two nulls are equal.
         return (v1 == null) ? ((v2 == null) ? 0 : -1) : 1;
      }

      if(v1 instanceof Number && v2 instanceof Number) {
         // Compared as doubles, so Integer 1 and Double 1.0 are equal.
         double d1 = ((Number) v1).doubleValue();
         double d2 = ((Number) v2).doubleValue();

         return (d1 < d2) ? -1 : ((d1 > d2) ? 1 : 0);
      }

      if(v1 instanceof Date && v2 instanceof Date) {
         long t1 = ((Date) v1).getTime();
         long t2 = ((Date) v2).getTime();

         return (t1 < t2) ? -1 : ((t1 > t2) ? 1 : 0);
      }

      if(v1 instanceof Boolean && v2 instanceof Boolean) {
         boolean b1 = ((Boolean) v1).booleanValue();

         return (b1 == ((Boolean) v2).booleanValue()) ? 0 : (b1 ? 1 : -1);
      }

      // The same class is required so compareTo is never handed a value of another type.
      if(v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
         return ((Comparable) v1).compareTo(v2);
      }

      // Mixed kinds, such as a number against a string, fall back to comparing their text.
      return v1.toString().compareTo(v2.toString());
   }
}
