package fendato.report.filter;

/**
 * Sample variance of the numbers in a column (divided by count - 1).
 */
public class VarianceFormula extends ValueFormula {
   /**
    * Get the variance, or null if fewer than two numbers were added.
    */
   public Object getResult() {
      double[] nums = getNumbers();

      if(nums.length < 2) {
         return null;
      }

      // For 2, 4 and 6 the mean is 4 and the squares are 4 + 0 + 4 = 8, so the variance is 8 / 2 =
      // 4.
      return new Double(getSquares(nums) / (nums.length - 1));
   }

   /**
    * Get the sum of the squared differences from the mean.
    */
   static double getSquares(double[] nums) {
      double sum = 0;

      for(int i = 0; i < nums.length; i++) {
         sum += nums[i];
      }

      // nums must not be empty. The callers here pass at least two numbers.
      double mean = sum / nums.length;
      double squares = 0;

      for(int i = 0; i < nums.length; i++) {
         squares += (nums[i] - mean) * (nums[i] - mean);
      }

      return squares;
   }
}
