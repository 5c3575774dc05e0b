package fendato.report.filter;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The n-th most frequent value in a column (1 is the most frequent).
 * Values seen as often as each other are ordered by their first
 * appearance.
 */
public class NthMostFrequentFormula extends ValueFormula {
   /**
    * Create the formula.
    * @param n the place, starting at 1.
    */
   public NthMostFrequentFormula(int n) {
      this.n = n;
   }

   /**
    * Get the n-th most frequent value, or null if there are fewer than n
    * different values.
    */
   public Object getResult() {
      return getNth(values, n);
   }

   /**
    * Get the n-th most frequent of the values.
    */
   static Object getNth(Vector values, int n) {
      Vector distinct = new Vector();
      Hashtable counts = new Hashtable();

      for(int i = 0; i < values.size(); i++) {
         Object v = values.elementAt(i);
         // Values are Hashtable keys, so they must not be null. Values that are equal by equals()
         // share one count.
         Integer cnt = (Integer) counts.get(v);

         if(cnt == null) {
            // distinct keeps the order of first appearance, and that order decides ties.
            distinct.addElement(v);
            cnt = new Integer(0);
         }

         counts.put(v, new Integer(cnt.intValue() + 1));
      }

      // n is checked against the number of distinct values, not all values. For example, 3, 3, 3
      // has only place 1.
      if(n < 1 || n > distinct.size()) {
         return null;
      }

      // selection by count; a later value only wins with a higher count
      for(int k = 0; k < n - 1; k++) {
         // Removes the values ahead of place n. With counts a:2, b:3, c:2 and n=2, b is removed,
         // then a beats c because it came first.
         distinct.removeElement(getMost(distinct, counts));
      }

      return getMost(distinct, counts);
   }

   /**
    * Get the first value with the highest count.
    */
   private static Object getMost(Vector distinct, Hashtable counts) {
      Object most = null;
      // The start is below any count, so the first value is always taken. Because the test is
      // strict >, the earliest of equal counts wins.
      int max = -1;

      for(int i = 0; i < distinct.size(); i++) {
         int cnt = ((Integer) counts.get(distinct.elementAt(i))).intValue();

         if(cnt > max) {
            max = cnt;
            most = distinct.elementAt(i);
         }
      }

      return most;
   }

   private int n;
}
