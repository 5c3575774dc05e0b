package fendato.report.filter;

/**
 * The most frequent value in a column. Among values seen as often as each
 * other the first one added wins.
 */
public class ModeFormula extends ValueFormula {
   /**
    * Get the most frequent value, or null if no value was added.
    */
   public Object getResult() {
      // Place 1 among the most frequent values. A tie goes to the value added first.
      return NthMostFrequentFormula.getNth(values, 1);
   }
}
