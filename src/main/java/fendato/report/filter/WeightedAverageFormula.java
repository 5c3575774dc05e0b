package fendato.report.filter;

/**
 * Average of the summary column weighted by a secondary column.
 */
public class WeightedAverageFormula extends PairFormula {
   /**
    * Create the formula.
    * @param col the weight column.
    */
   public WeightedAverageFormula(int col) {
      super(col);
   }

   /**
    * Get the weighted average, or null if no pair was added or the weights
    * add up to 0.
    */
   public Object getResult() {
      double[][] pairs = getPairs();
      double sum = 0, weights = 0;

      // The first array holds the values and the second their weights. Values 10 and 20 with
      // weights 1 and 3 give (10 + 60) / 4 = 17.5. Weights that cancel out, as 1 and -1, also give
      // null.
      for(int i = 0; i < pairs[0].length; i++) {
         sum += pairs[0][i] * pairs[1][i];
         weights += pairs[1][i];
      }

      return (weights == 0) ? null : new Double(sum / weights);
   }
}
