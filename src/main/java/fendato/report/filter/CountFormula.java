package fendato.report.filter;

/**
 * Count of the values in a column that are not null.
 */
public class CountFormula implements Formula {
   /**
    * Reset the formula to start a new calculation.
    */
   public void reset() {
      count = 0;
   }

   /**
    * Add a value. A null value is not counted.
    */
   public void addValue(Object v) {
      if(v != null) {
         count++;
      }
   }

   /**
    * Get the count. It is 0 (never null) if no value was added.
    */
   public Object getResult() {
      // Unlike the average, an empty count is 0, so a count cell is never blank.
      return new Integer(count);
   }

   /**
    * Create a copy of the formula.
    */
   public Object clone() {
      try {
         // The clone carries the current count in its own int field, so the two count separately
         // from then on.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int count = 0;
}
