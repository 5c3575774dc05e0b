package fendato.uql.erm;

import java.util.EventObject;

/**
 * DataModelEvent describes a change of an entity or an attribute of a
 * logical model. For a rename it holds the old name as the original
 * entity or attribute; otherwise the original names equal the names.
 */
public class DataModelEvent extends EventObject {
   /**
    * Create an event of an entity change.
    * @param source the object changed.
    * @param entity the entity name.
    * @param originalEntity the entity name before the change.
    */
   public DataModelEvent(Object source, String entity, String originalEntity) {
      // An entity change carries a null attribute and a null original attribute.
      this(source, entity, originalEntity, null, null);
   }

   /**
    * Create an event of an attribute change.
    * @param source the object changed.
    * @param entity the entity name.
    * @param originalEntity the entity name before the change.
    * @param attribute the attribute name.
    * @param originalAttribute the attribute name before the change.
    */
   public DataModelEvent(Object source, String entity, String originalEntity,
                         String attribute, String originalAttribute) {
      // EventObject rejects a null source with IllegalArgumentException, so every event needs the
      // changed object.
      super(source);

      // Names are kept as given. For a rename, the caller passes the old name as the original.
      this.entity = entity;
      this.originalEntity = originalEntity;
      this.attribute = attribute;
      this.originalAttribute = originalAttribute;
   }

   /**
    * Get the name of the entity.
    */
   public String getEntity() {
      return entity;
   }

   /**
    * Get the name the entity had before the change.
    */
   public String getOriginalEntity() {
      return originalEntity;
   }

   /**
    * Get the name of the attribute, null for an entity change.
    */
   public String getAttribute() {
      return attribute;
   }

   /**
    * Get the name the attribute had before the change.
    */
   public String getOriginalAttribute() {
      return originalAttribute;
   }

   private String entity;
   private String originalEntity;
   private String attribute;
   private String originalAttribute;
}
