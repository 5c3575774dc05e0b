package fendato.report.filter;

import java.util.Vector;

/**
 * Base of the formulas that keep every value added since the last reset.
 */
abstract class ValueFormula implements Formula {
   /**
    * Reset the formula to start a new calculation.
    */
   public void reset() {
      values = new Vector();
   }

   /**
    * Add a value to the calculation. A null value is ignored.
    */
   public void addValue(Object v) {
      // Null is never stored. Values that are not numbers are kept here and dropped only in
      // getNumbers.
      if(v != null) {
         values.addElement(v);
      }
   }

   /**
    * Create a copy of the formula.
    */
   public Object clone() {
      try {
         ValueFormula formula = (ValueFormula) super.clone();
         // The copy gets its own vector, so values added to it do not reach this formula. The
         // values themselves are shared.
         formula.values = (Vector) values.clone();
         return formula;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * Get the numbers among the values, in the order they were added.
    */
   double[] getNumbers() {
      Vector nums = new Vector();

      for(int i = 0; i < values.size(); i++) {
         Number num = toNumber(values.elementAt(i));

         if(num != null) {
            nums.addElement(num);
         }
      }

      double[] arr = new double[nums.size()];

      for(int i = 0; i < arr.length; i++) {
         arr[i] = ((Number) nums.elementAt(i)).doubleValue();
      }

      return arr;
   }

   /**
    * Convert a value to a number. A number is returned as is, a string is
    * parsed, and anything else (or a string that is not a number) gives null.
    */
   static Number toNumber(Object v) {
      // A Number is returned as it is, so an Integer stays an Integer.
      if(v instanceof Number) {
         return (Number) v;
      }

      if(v instanceof String) {
         try {
            // Trimmed so that " 12 " reads as 12. Double.valueOf also takes forms such as "1e3",
            // "NaN" and "Infinity".
            return Double.valueOf(((String) v).trim());
         }
         catch(NumberFormatException ex) {
         }
      }

      return null;
   }

   Vector values = new Vector();
}
