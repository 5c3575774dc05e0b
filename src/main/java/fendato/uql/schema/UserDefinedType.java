package fendato.uql.schema;

import fendato.uql.XNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * A user defined type names a node whose structure is given by a shared
 * type, the user type. The children and attributes are those of the user
 * type; the name and occurrences are the node's own. Several nodes, and
 * the user type itself, may use the same user type, so a type tree may
 * be recursive.
 */
public class UserDefinedType extends XTypeNode {
   /**
    * Create an unnamed user defined type.
    */
   public UserDefinedType() {
      this(null);
   }

   /**
    * Create a user defined type.
    * @param name name of the described node.
    */
   public UserDefinedType(String name) {
      super(name);
   }

   /**
    * Set the user type giving the structure.
    */
   public void setUserType(XTypeNode utype) {
      this.utype = utype;
   }

   /**
    * Get the type code: the name of the user type.
    */
   public String getType() {
      // This name is what writeElement puts in the type attribute, so it must match the name of a
      // complexType for the schema to read back.
      return utype == null ? XSchema.USER_DEFINED : utype.getName();
   }

   /**
    * A user defined type is never primitive.
    */
   public boolean isPrimitive() {
      return false;
   }

   public int getChildCount() {
      return utype == null ? 0 : utype.getChildCount();
   }

   public XNode getChild(int idx) {
      // The index must be below getChildCount, and that count is 0 while no user type is set.
      return utype.getChild(idx);
   }

   public XNode getChild(String name) {
      return utype == null ? null : utype.getChild(name);
   }

   public int getAttributeCount() {
      return utype == null ? 0 : utype.getAttributeCount();
   }

   public XTypeNode getAttribute(int idx) {
      // The index must be below getAttributeCount, and that count is 0 while no user type is set.
      return utype.getAttribute(idx);
   }

   /**
    * The structure is the user type's.
    */
   Object getTypeKey() {
      // Every node using the same user type gives the same key as that user type itself. Without a
      // user type, each node is its own key.
      return utype == null ? (Object) this : utype;
   }

   /**
    * Write this type as an element referring to the user type, which is
    * written once on its own.
    */
   void writeElement(PrintWriter writer, Vector pending) {
      writer.print("<element name=\"" + Tool.escape(getName()) +
         "\" type=\"" + Tool.escape(getType()) + "\"");
      writeOccurs(writer);
      writer.println("/>");

      if(utype != null) {
         // The user type is queued, not written inline. This keeps a type that refers to itself
         // from being written without end.
         pending.addElement(utype);
      }
   }

   /**
    * Write the content of the user type.
    */
   void writeContent(PrintWriter writer, Vector pending) {
      if(utype != null) {
         // The content comes from the shared user type, so every node using it writes the same
         // children and attributes.
         utype.writeContent(writer, pending);
      }
   }

   private XTypeNode utype;
}
