package fendato.report.filter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The n-th largest value in a column (1 is the largest). Equal values each
 * take a place, so in 5, 5, 3 the second largest is 5.
 */
public class NthLargestFormula extends ValueFormula {
   /**
    * Create the formula.
    * @param n the place, starting at 1.
    */
   public NthLargestFormula(int n) {
      this.n = n;
   }

   /**
    * Get the n-th largest value, or null if fewer than n values were added.
    */
   public Object getResult() {
      return getNth(values, n, true);
   }

   /**
    * Get the n-th value of the values in descending or ascending order.
    */
   static Object getNth(Vector values, int n, final boolean desc) {
      // Places count from 1. A place of 0 or less, or more places than values, gives null instead
      // of an index error.
      if(n < 1 || n > values.size()) {
         return null;
      }

      // The copy is sorted, so the values vector keeps the order in which values were added.
      Vector sorted = (Vector) values.clone();

      Collections.sort(sorted, new Comparator() {
         public int compare(Object v1, Object v2) {
            int rc = comparer.compare(v1, v2);
            return desc ? -rc : rc;
         }
      });

      return sorted.elementAt(n - 1);
   }

   private static final DefaultComparer comparer = new DefaultComparer();
   private int n;
}
