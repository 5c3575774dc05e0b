package fendato.report.filter;

import java.util.HashSet;

/**
 * Count of the different values in a column, null not counted.
 */
public class DistinctCountFormula implements Formula {
   /**
    * Reset the formula to start a new calculation.
    */
   public void reset() {
      set = new HashSet();
   }

   /**
    * Add a value. A null value is not counted.
    */
   public void addValue(Object v) {
      if(v != null) {
         // Uses equals and hashCode, so Integer 1 and Double 1.0 count as two values.
         set.add(v);
      }
   }

   /**
    * Get the number of different values, 0 if no value was added.
    */
   public Object getResult() {
      // Gives 0, never null, when no value was added.
      return new Integer(set.size());
   }

   /**
    * Create a copy of the formula.
    */
   public Object clone() {
      try {
         DistinctCountFormula formula = (DistinctCountFormula) super.clone();
         // The set is copied so adding to the copy leaves the original count unchanged.
         formula.set = (HashSet) set.clone();
         return formula;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private HashSet set = new HashSet();
}
