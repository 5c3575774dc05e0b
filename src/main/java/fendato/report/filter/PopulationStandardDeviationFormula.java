package fendato.report.filter;

/**
 * Population standard deviation of the numbers in a column.
 */
public class PopulationStandardDeviationFormula extends ValueFormula {
   /**
    * Get the standard deviation, or null if no number was added.
    */
   public Object getResult() {
      double[] nums = getNumbers();

      if(nums.length == 0) {
         return null;
      }

      // Divides by the count, not count - 1, so this is the population deviation rather than the
      // sample deviation.
      return new Double(Math.sqrt(VarianceFormula.getSquares(nums) /
                                  nums.length));
   }
}
