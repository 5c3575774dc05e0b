package fendato.report.filter;

import java.util.Vector;

/**
 * Base of the formulas that take a pair of numbers from each row: the
 * summary column and one secondary column. Rows where either is not a
 * number are skipped.
 */
abstract class PairFormula implements Formula2 {
   /**
    * Create the formula.
    * @param col the secondary column.
    */
   PairFormula(int col) {
      this.col = col;
   }

   /**
    * Get the secondary columns of the formula.
    */
   public int[] getSecondaryColumns() {
      return new int[] {col};
   }

   /**
    * Reset the formula to start a new calculation.
    */
   public void reset() {
      xs = new Vector();
      ys = new Vector();
   }

   /**
    * A single value has no pair, so it is ignored.
    */
   public void addValue(Object v) {
   }

   /**
    * Add the summary column value and the secondary column value of a row.
    */
   public void addValue(Object[] v) {
      // v[0] is the summary column and v[1] the secondary column. A value missing from a short
      // array counts as not a number.
      Number x = (v.length > 0) ? ValueFormula.toNumber(v[0]) : null;
      Number y = (v.length > 1) ? ValueFormula.toNumber(v[1]) : null;

      // Both numbers are added or neither is, so xs and ys stay the same length and index i in
      // each belongs to one row.
      if(x != null && y != null) {
         xs.addElement(x);
         ys.addElement(y);
      }
   }

   /**
    * Create a copy of the formula.
    */
   public Object clone() {
      try {
         PairFormula formula = (PairFormula) super.clone();
         // The copy gets its own vectors, so adding pairs to it leaves this formula's pairs
         // unchanged.
         formula.xs = (Vector) xs.clone();
         formula.ys = (Vector) ys.clone();
         return formula;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * Get the pairs added: [0] holds the summary column numbers and [1] the
    * secondary column numbers.
    */
   double[][] getPairs() {
      // With no pairs, both arrays have length 0.
      double[][] pairs = new double[2][xs.size()];

      for(int i = 0; i < xs.size(); i++) {
         pairs[0][i] = ((Number) xs.elementAt(i)).doubleValue();
         pairs[1][i] = ((Number) ys.elementAt(i)).doubleValue();
      }

      return pairs;
   }

   /**
    * Get the mean of the numbers.
    */
   static double mean(double[] nums) {
      double sum = 0;

      for(int i = 0; i < nums.length; i++) {
         sum += nums[i];
      }

      // An empty array gives 0.0 / 0, which is NaN.
      return sum / nums.length;
   }

   private int col;
   private Vector xs = new Vector();
   private Vector ys = new Vector();
}
