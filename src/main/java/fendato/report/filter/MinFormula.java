package fendato.report.filter;

/**
 * The smallest value in a column. Values are compared with DefaultComparer,
 * so numbers, dates and text all work.
 */
public class MinFormula implements Formula {
   /**
    * Reset the formula to start a new calculation.
    */
   public void reset() {
      min = null;
   }

   /**
    * Add a value. A null value is ignored.
    */
   public void addValue(Object v) {
      // The first non-null value becomes the min. After that a value replaces it only if it is
      // strictly smaller, so among equal values the first one added is kept.
      if(v != null && (min == null || comparer.compare(v, min) < 0)) {
         min = v;
      }
   }

   /**
    * Get the smallest value, or null if no value was added.
    */
   public Object getResult() {
      return min;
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

   private Object min = null;
   private static final DefaultComparer comparer = new DefaultComparer();
}
