package fendato.report.filter;

/**
 * The largest value in a column. Values are compared with DefaultComparer,
 * so numbers, dates and text all work.
 */
public class MaxFormula implements Formula {
   /**
    * Reset the formula to start a new calculation.
    */
   public void reset() {
      max = null;
   }

   /**
    * Add a value. A null value is ignored.
    */
   public void addValue(Object v) {
      // The first non-null value becomes the max. After that a value replaces it only if it is
      // strictly larger, so among equal values the first one added is kept.
      if(v != null && (max == null || comparer.compare(v, max) > 0)) {
         max = v;
      }
   }

   /**
    * Get the largest value, or null if no value was added.
    */
   public Object getResult() {
      return max;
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

   private Object max = null;
   private static final DefaultComparer comparer = new DefaultComparer();
}
