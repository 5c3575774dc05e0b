package fendato.report.internal;

import fendato.report.CompositeLens;
import fendato.report.Context;

/**
 * EmptyContainer is a composite lens without items, the lens of a
 * composite element read back from a template.
 */
public class EmptyContainer implements CompositeLens {
   /**
    * Create an empty composite lens.
    */
   public EmptyContainer() {
   }

   /**
    * There are no items.
    * @return null.
    */
   public Object nextElement(Context context) {
      // Null ends the items at once, so the composite produces nothing.
      return null;
   }

   /**
    * There are no items to restart.
    */
   public void reset() {
   }
}
