package fendato.report.filter;

import java.util.Arrays;

/**
 * The p-th percentile of the numbers in a column, by nearest rank: the
 * smallest number that at least p percent of the numbers are less than or
 * equal to.
 */
public class PthPercentileFormula extends ValueFormula {
   /**
    * Create a percentile formula.
    * @param p the percentile, from 0 to 100.
    */
   public PthPercentileFormula(int p) {
      this.p = p;
   }

   /**
    * Get the percentile, or null if no number was added.
    */
   public Object getResult() {
      double[] nums = getNumbers();

      if(nums.length == 0) {
         return null;
      }

      Arrays.sort(nums);
      // Nearest rank: p=25 with 10 numbers gives ceil(2.5) = 3, the third smallest.
      int rank = (int) Math.ceil(p / 100.0 * nums.length);

      // The rank is clamped to 1..count, so p=0 gives the smallest number and p over 100 the
      // largest.
      return new Double(nums[Math.min(nums.length, Math.max(1, rank)) - 1]);
   }

   private int p;
}
