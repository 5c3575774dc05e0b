package fendato.report.filter;

/**
 * Correlation coefficient (Pearson) of the summary column and a secondary
 * column.
 */
public class CorrelationFormula extends PairFormula {
   /**
    * Create the formula.
    * @param col the secondary column.
    */
   public CorrelationFormula(int col) {
      super(col);
   }

   /**
    * Get the correlation, or null if fewer than two pairs were added or a
    * column does not vary.
    */
   public Object getResult() {
      double[][] pairs = getPairs();
      // n is the number of pairs added.
      int n = pairs[0].length;

      // A single pair has no spread, so the coefficient is undefined.
      if(n < 2) {
         return null;
      }

      double mx = mean(pairs[0]);
      double my = mean(pairs[1]);
      double sxy = 0, sxx = 0, syy = 0;

      for(int i = 0; i < n; i++) {
         double dx = pairs[0][i] - mx;
         double dy = pairs[1][i] - my;

         sxy += dx * dy;
         sxx += dx * dx;
         syy += dy * dy;
      }

      // A column with zero variance would make the denominator zero.
      if(sxx == 0 || syy == 0) {
         return null;
      }

      // The result lies in [-1, 1]. The pairs (1,2), (2,4), (3,6) give 1.0.
      return new Double(sxy / Math.sqrt(sxx * syy));
   }
}
