package fendato.report.filter;

/**
 * Population variance of the numbers in a column (divided by count).
 */
public class PopulationVarianceFormula extends ValueFormula {
   /**
    * Get the variance, or null if no number was added.
    */
   public Object getResult() {
      double[] nums = getNumbers();

      if(nums.length == 0) {
         return null;
      }

      // Divides by the count, not count - 1, so a single number still gives a result.
      return new Double(VarianceFormula.getSquares(nums) / nums.length);
   }
}
