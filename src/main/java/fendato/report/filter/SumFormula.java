package fendato.report.filter;

/**
 * Sum of the numbers in a column.
 */
public class SumFormula implements Formula {
   /**
    * Reset the formula to start a new calculation.
    */
   public void reset() {
      sum = 0;
      count = 0;
   }

   /**
    * Add a value. Null and values that are not numbers are ignored.
    */
   public void addValue(Object v) {
      Number num = ValueFormula.toNumber(v);

      // Values that give no number neither add nor count, so a column of text sums to null.
      if(num != null) {
         sum += num.doubleValue();
         count++;
      }
   }

   /**
    * Get the sum, or null if no number was added.
    */
   public Object getResult() {
      // The count, not the sum, tells an empty column from one whose numbers add up to 0.
      return (count == 0) ? null : new Double(sum);
   }

   /**
    * Create a copy of the formula.
    */
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   double sum = 0;
   int count = 0;
}
