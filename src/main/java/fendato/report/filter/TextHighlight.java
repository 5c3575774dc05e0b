package fendato.report.filter;

import fendato.uql.ConditionItem;

/**
 * A highlight of a text element: every condition is tested on the text's
 * value.
 */
public class TextHighlight extends Highlight {
   /**
    * Create an empty text highlight.
    */
   public TextHighlight() {
   }

   /**
    * Check if the conditions are met by a value.
    */
   public boolean isConditionTrue(final Object value) {
      // Every condition item is tested against the same value, the text's own, whatever item it
      // names.
      return evaluate(new ConditionEvaluator() {
         Object getValue(ConditionItem item) {
            return value;
         }
      });
   }

   String getType() {
      return "text";
   }
}
