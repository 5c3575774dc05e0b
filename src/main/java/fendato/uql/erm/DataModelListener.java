package fendato.uql.erm;

import java.util.EventListener;

/**
 * DataModelListener is told of the changes of a logical model: entities
 * and attributes added, removed or renamed.
 */
public interface DataModelListener extends EventListener {
   /**
    * An attribute was added to an entity.
    */
   public void attributeAdded(DataModelEvent evt);

   /**
    * An attribute was removed from an entity.
    */
   public void attributeRemoved(DataModelEvent evt);

   /**
    * An attribute was renamed; the event holds the old and the new name.
    */
   public void attributeRenamed(DataModelEvent evt);

   /**
    * An entity was added to the model.
    */
   public void entityAdded(DataModelEvent evt);

   /**
    * An entity was removed from the model.
    */
   public void entityRemoved(DataModelEvent evt);

   /**
    * An entity was renamed; the event holds the old and the new name.
    */
   public void entityRenamed(DataModelEvent evt);
}
