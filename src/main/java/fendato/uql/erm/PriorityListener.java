package fendato.uql.erm;

import java.util.EventListener;

/**
 * PriorityListener is told when the priority of a virtual private model
 * changes.
 */
public interface PriorityListener extends EventListener {
   /**
    * The priority changed; the source of the event is the private model.
    */
   public void priorityChanged(PriorityEvent evt);
}
