package fendato.report.filter;

/**
 * Average of the numbers in a column. Null values are not counted.
 */
public class AverageFormula extends SumFormula {
   /**
    * Get the average, or null if no number was added.
    */
   public Object getResult() {
      // With no numbers the result is null rather than a division by zero. A sum of 6 over 3
      // values gives 2.0.
      return (count == 0) ? null : new Double(sum / count);
   }
}
