package fendato.report.filter;

/**
 * Sample standard deviation of the numbers in a column.
 */
public class StandardDeviationFormula extends ValueFormula {
   /**
    * Get the standard deviation, or null if fewer than two numbers were
    * added.
    */
   public Object getResult() {
      double[] nums = getNumbers();

      if(nums.length < 2) {
         return null;
      }

      // The deviation divides by count - 1: for 2, 4 and 6 the squares add up to 8, giving sqrt(8
      // / 2) = 2.
      return new Double(Math.sqrt(VarianceFormula.getSquares(nums) /
                                  (nums.length - 1)));
   }
}
