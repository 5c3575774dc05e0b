package fendato.report.filter;

/**
 * The n-th smallest value in a column (1 is the smallest). Equal values
 * each take a place.
 */
public class NthSmallestFormula extends ValueFormula {
   /**
    * Create the formula.
    * @param n the place, starting at 1.
    */
   public NthSmallestFormula(int n) {
      this.n = n;
   }

   /**
    * Get the n-th smallest value, or null if fewer than n values were added.
    */
   public Object getResult() {
      // Uses the same sort as NthLargestFormula, but ascending. A place below 1 or above the count
      // gives null.
      return NthLargestFormula.getNth(values, n, false);
   }

   private int n;
}
