package fendato.uql.erm;

import java.util.EventObject;

/**
 * PriorityEvent tells that the priority of a virtual private model
 * changed. The source is the model, which holds the new priority.
 */
public class PriorityEvent extends EventObject {
   /**
    * Create the event.
    * @param source the virtual private model.
    * @param oldPriority the priority before the change.
    */
   public PriorityEvent(Object source, int oldPriority) {
      super(source);
      // Only the old priority is kept. The new one is read from the source model.
      this.oldPriority = oldPriority;
   }

   /**
    * Get the priority before the change.
    */
   public int getOldPriority() {
      return oldPriority;
   }

   private int oldPriority;
}
