package fendato.uql.erm;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * AttributeRef refers to an attribute of an entity of a data model, or to
 * a column when it has no entity.
 */
public class AttributeRef extends AbstractDataRef {
   /**
    * Create an empty attribute ref, to be read from XML.
    */
   public AttributeRef() {
      // The attribute starts as "", not null, so getName never returns null for an entity-less
      // ref.
      this(null, "");
   }

   /**
    * Create an attribute ref.
    * @param entity the entity name, null for none.
    * @param attr the attribute name.
    */
   public AttributeRef(String entity, String attr) {
      this.entity = entity;
      this.attr = attr;
   }

   /**
    * Get the entity name, null if none.
    */
   public String getEntity() {
      return entity;
   }

   /**
    * Get the attribute name.
    */
   public String getAttribute() {
      return attr;
   }

   protected void writeAttributes(PrintWriter writer) {
      writeAttribute(writer, "entity", entity);
      writeAttribute(writer, "attribute", attr);
   }

   protected void parseAttributes(Element tag) throws Exception {
      // A missing entity attribute leaves the entity null, which means no entity.
      entity = Tool.getAttribute(tag, "entity");
      attr = Tool.getAttribute(tag, "attribute");

      // A missing attribute reads as "", matching the no-arg constructor, so equals and getName
      // behave the same for a ref read from XML.
      if(attr == null) {
         attr = "";
      }
   }

   /**
    * Two attribute refs are equal when their entities and attributes are.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof AttributeRef)) {
         return false;
      }

      AttributeRef ref = (AttributeRef) obj;
      return isEqual(entity, ref.entity) && isEqual(attr, ref.attr);
   }

   private String entity;
   private String attr;
}
