package fendato.uql.erm;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * AbstractDataRef is the base of the data refs. It writes the dataRef
 * element with the class name of the ref, and leaves its attributes and
 * contents to the subclasses.
 */
public abstract class AbstractDataRef implements DataRef {
   /**
    * Get the full name of the data: the entity and the attribute joined by
    * a dot, or the attribute alone if there is no entity.
    */
   public String getName() {
      String entity = getEntity();
      String attr = getAttribute();

      // An empty entity counts as none, like null. Entity "orders" with attribute "id" gives
      // "orders.id"; a null or "" entity gives "id".
      if(entity == null || entity.length() == 0) {
         return attr;
      }

      return entity + "." + attr;
   }

   /**
    * Write the dataRef element.
    */
   public void writeXML(PrintWriter writer) {
      // The class attribute holds the runtime class, so it names the subclass actually written,
      // not this base class.
      writer.print("<dataRef class=\"" + getClass().getName() + "\"");
      writeAttributes(writer);
      writer.println(">");
      writeContents(writer);
      writer.println("</dataRef>");
   }

   /**
    * Read the dataRef element written by writeXML.
    */
   public void parseXML(Element tag) throws Exception {
      parseAttributes(tag);
      parseContents(tag);
   }

   /**
    * Write the attributes of the element, each with a leading space.
    */
   protected abstract void writeAttributes(PrintWriter writer);

   /**
    * Write the contents of the element.
    */
   protected void writeContents(PrintWriter writer) {
   }

   /**
    * Read the attributes of the element.
    */
   protected abstract void parseAttributes(Element tag) throws Exception;

   /**
    * Read the contents of the element.
    */
   protected void parseContents(Element tag) throws Exception {
   }

   /**
    * Write an attribute with its value escaped; a null value is not written.
    */
   protected static void writeAttribute(PrintWriter writer, String name,
                                        String val) {
      if(val != null) {
         writer.print(" " + name + "=\"" + Tool.escape(val) + "\"");
      }
   }

   /**
    * Clone the data ref.
    */
   public Object clone() {
      try {
         // Shallow copy. The subclasses here hold only strings, which are shared.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * Check if two values are both null or equal.
    */
   protected static boolean isEqual(Object a, Object b) {
      // Null-safe equality: two nulls are equal, and null never equals a value.
      return a == null ? b == null : a.equals(b);
   }

   public int hashCode() {
      // The refs here that are equal have equal names, so hashing the name agrees with their
      // equals. Unequal refs may share a hash.
      String name = getName();
      return name == null ? 0 : name.hashCode();
   }

   public String toString() {
      return getName();
   }
}
