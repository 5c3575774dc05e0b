package fendato.uql.schema;

import fendato.uql.XNode;
import fendato.uql.XSequenceNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A type node describes the nodes of a tree: its name is the name of the
 * described node, its type is a primitive type code (XSchema.STRING,
 * XSchema.INTEGER, ...) or, for a node with child nodes, XSchema.USER_DEFINED.
 * The children of a type node describe the children of the node, the
 * attribute types its attributes, and the occurrences how many times the
 * node may repeat under its parent.
 */
public class XTypeNode extends XNode {
   /**
    * Create an unnamed type node with child nodes.
    */
   public XTypeNode() {
      this(null);
   }

   /**
    * Create a type node with child nodes.
    * @param name name of the described node.
    */
   public XTypeNode(String name) {
      this(name, XSchema.USER_DEFINED);
   }

   /**
    * Create a type node.
    * @param name name of the described node.
    * @param type type code.
    */
   public XTypeNode(String name, String type) {
      super(name);
      this.type = type;
   }

   /**
    * Get the type code.
    */
   public String getType() {
      return type;
   }

   /**
    * Check if the type is a primitive type, whose nodes hold a value.
    */
   public boolean isPrimitive() {
      return XSchema.isPrimitiveType(getType());
   }

   /**
    * Get the minimum number of times the node occurs under its parent.
    */
   public int getMinOccurs() {
      return minOccurs;
   }

   /**
    * Set the minimum number of times the node occurs under its parent.
    */
   public void setMinOccurs(int minOccurs) {
      this.minOccurs = minOccurs;
   }

   /**
    * Get the maximum number of times the node occurs under its parent,
    * Integer.MAX_VALUE for no limit.
    */
   public int getMaxOccurs() {
      return maxOccurs;
   }

   /**
    * Set the maximum number of times the node occurs under its parent,
    * Integer.MAX_VALUE for no limit.
    */
   public void setMaxOccurs(int maxOccurs) {
      this.maxOccurs = maxOccurs;
   }

   /**
    * Add the type of an attribute; the name of the type node is the
    * attribute name.
    */
   public void addAttribute(XTypeNode attr) {
      attrs.addElement(attr);
   }

   /**
    * Get the number of attribute types.
    */
   public int getAttributeCount() {
      return attrs.size();
   }

   /**
    * Get the attribute type at the index.
    */
   public XTypeNode getAttribute(int idx) {
      return (XTypeNode) attrs.elementAt(idx);
   }

   /**
    * Get the type of the named attribute.
    * @return the attribute type, or null if the attribute is not described.
    */
   public XTypeNode getAttributeType(String name) {
      for(int i = 0; i < getAttributeCount(); i++) {
         // When two attributes share a name, the first one added wins.
         if(getAttribute(i).getName().equals(name)) {
            return getAttribute(i);
         }
      }

      return null;
   }

   /**
    * Create a node of this type with its required children: a primitive
    * type gives a value node without a value, any other type an XNode
    * holding minOccurs instances of each child type; the instances of a
    * child type that repeats (maxOccurs above 1) are held in an
    * XSequenceNode named after the child.
    */
   public XNode newInstance() {
      return newInstance(true);
   }

   /**
    * Create a node of this type.
    * @param children true to add the required children (minOccurs of each
    * child type), false for the node alone.
    */
   public XNode newInstance(boolean children) {
      return newInstance(children, new Vector());
   }

   /**
    * Create a node, skipping the children of a type that is already
    * being created above, so a recursive type gives a finite tree.
    */
   private XNode newInstance(boolean children, Vector path) {
      if(isPrimitive()) {
         // A primitive type gives a bare value node; the children flag and the path play no part
         // here.
         return XSchema.createValueNode(getType(), getName());
      }

      XNode node = new XNode(getName());
      // The key is the node itself unless a subclass overrides getTypeKey, so by default only this
      // same node object counts as a repeat.
      Object key = getTypeKey();

      // A type already on the path gives a node without children. Example: with A holding B and B
      // holding A, newInstance on A builds A, then B, then an empty A.
      if(children && !path.contains(key)) {
         // The key is added before the children and removed after them, so it only blocks
         // descendants. A sibling of the same type still gets its children.
         path.addElement(key);

         for(int i = 0; i < getChildCount(); i++) {
            XTypeNode child = (XTypeNode) getChild(i);

            XNode parent = node;

            // repeating children are held in a sequence named after them
            if(child.getMaxOccurs() > 1) {
               parent = new XSequenceNode(child.getName());
               node.addChild(parent);
            }

            // A minOccurs of 0 or less adds no instance.
            for(int j = 0; j < child.getMinOccurs(); j++) {
               parent.addChild(child.newInstance(true, path));
            }
         }

         path.removeElement(key);
      }

      return node;
   }

   /**
    * Get the object that identifies the structure of this type.
    */
   Object getTypeKey() {
      return this;
   }

   /**
    * Write the type tree as a schema: a complexType element named after
    * this node (an element for a primitive type), and a complexType for
    * each user defined type it uses. XSchema reads it back.
    */
   public void writeTreeXML(PrintWriter writer) {
      Vector pending = new Vector();
      Hashtable written = new Hashtable();

      if(isPrimitive()) {
         writeElement(writer, pending);
      }
      else {
         writer.println("<complexType name=\"" + Tool.escape(getName()) +
            "\">");
         // The root name is recorded before its content is written, so a type of the same name
         // queued later is not written a second time.
         written.put(getName(), this);
         writeContent(writer, pending);
         writer.println("</complexType>");
      }

      // This runs until nothing is left queued, since writing one type may queue more.
      while(pending.size() > 0) {
         XTypeNode utype = (XTypeNode) pending.elementAt(0);

         pending.removeElementAt(0);

         // Types are identified by name: a second type with a name already written is skipped,
         // even if its structure differs.
         if(written.get(utype.getName()) != null) {
            continue;
         }

         written.put(utype.getName(), utype);
         writer.println("<complexType name=\"" +
            Tool.escape(utype.getName()) + "\">");
         utype.writeContent(writer, pending);
         writer.println("</complexType>");
      }
   }

   /**
    * Write the children and attributes of this type.
    * @param pending the user types that still have to be written.
    */
   void writeContent(PrintWriter writer, Vector pending) {
      for(int i = 0; i < getChildCount(); i++) {
         ((XTypeNode) getChild(i)).writeElement(writer, pending);
      }

      for(int i = 0; i < getAttributeCount(); i++) {
         writer.println("<attribute name=\"" +
            Tool.escape(getAttribute(i).getName()) + "\" type=\"" +
            getAttribute(i).getType() + "\"/>");
      }
   }

   /**
    * Write this type as an element of its parent type.
    */
   void writeElement(PrintWriter writer, Vector pending) {
      writer.print("<element name=\"" + Tool.escape(getName()) + "\"");

      // Primitive and VOID types become empty elements with a type attribute. Any other type is
      // written inline with its content. The test here and the one below must stay the same.
      if(isPrimitive() || getType().equals(XSchema.VOID)) {
         writer.print(" type=\"" + getType() + "\"");
      }

      writeOccurs(writer);

      if(isPrimitive() || getType().equals(XSchema.VOID)) {
         writer.println("/>");
      }
      else {
         writer.println(">");
         writeContent(writer, pending);
         writer.println("</element>");
      }
   }

   /**
    * Write the minOccurs and maxOccurs attributes that differ from 1.
    */
   void writeOccurs(PrintWriter writer) {
      // Both bounds default to 1, so a reader has to take a missing attribute as 1. Example:
      // minOccurs 0 and maxOccurs Integer.MAX_VALUE write ` minOccurs="0" maxOccurs="unbounded"`.
      if(minOccurs != 1) {
         writer.print(" minOccurs=\"" + minOccurs + "\"");
      }

      if(maxOccurs != 1) {
         writer.print(" maxOccurs=\"" + (maxOccurs == Integer.MAX_VALUE ?
            "unbounded" : Integer.toString(maxOccurs)) + "\"");
      }
   }

   /**
    * Make a deep copy of the type tree.
    */
   public Object clone() {
      XTypeNode node = (XTypeNode) super.clone();

      // Vector.clone copies only the list, so adding an attribute to the copy leaves the original
      // alone, but the attribute type nodes themselves are shared.
      node.attrs = (Vector) attrs.clone();
      return node;
   }

   private String type;
   /**
    * Without a setter call a node occurs exactly once.
    */
   private int minOccurs = 1;
   private int maxOccurs = 1;
   private Vector attrs = new Vector();
}
