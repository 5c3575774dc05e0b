package fendato.report.filter;

/**
 * Population covariance of the summary column and a secondary column.
 */
public class CovarianceFormula extends PairFormula {
   /**
    * Create the formula.
    * @param col the secondary column.
    */
   public CovarianceFormula(int col) {
      super(col);
   }

   /**
    * Get the covariance, or null if no pair of numbers was added.
    */
   public Object getResult() {
      double[][] pairs = getPairs();
      int n = pairs[0].length;

      // No pairs would divide by zero. A single pair gives 0.
      if(n == 0) {
         return null;
      }

      double mx = mean(pairs[0]);
      double my = mean(pairs[1]);
      double sum = 0;

      for(int i = 0; i < n; i++) {
         sum += (pairs[0][i] - mx) * (pairs[1][i] - my);
      }

      // Dividing by n (not n - 1) gives the population covariance. The pairs (1,1) and (3,3) have
      // means 2 and 2, products 1 and 1, and give 2 / 2 = 1.0.
      return new Double(sum / n);
   }
}
