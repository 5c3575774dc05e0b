package fendato.report.filter;

import java.util.Arrays;

/**
 * Median of the numbers in a column: the middle number, or the average of
 * the two middle numbers when the count is even.
 */
public class MedianFormula extends ValueFormula {
   /**
    * Get the median, or null if no number was added.
    */
   public Object getResult() {
      double[] nums = getNumbers();

      if(nums.length == 0) {
         return null;
      }

      Arrays.sort(nums);
      // With 4 numbers mid is 2, so the result is the average of nums[1] and nums[2]. With 5
      // numbers it is nums[2].
      int mid = nums.length / 2;

      return new Double((nums.length % 2 == 1) ? nums[mid] :
                        (nums[mid - 1] + nums[mid]) / 2);
   }
}
