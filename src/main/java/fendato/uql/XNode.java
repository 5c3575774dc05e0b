package fendato.uql;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XNode is the node of the tree that every query returns. A node has a
 * name, a value, attributes and child nodes. A node is reached from an
 * ancestor by a dotted path of names, starting with the name of the node
 * the search starts from (or "this"), e.g. "rows.row.name".
 */
public class XNode implements Serializable, Cloneable {
   /**
    * Create an unnamed node.
    */
   public XNode() {
   }

   /**
    * Create a node.
    * @param name node name.
    */
   public XNode(String name) {
      this.name = name;
   }

   /**
    * Get the node name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the node name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the node value.
    */
   public Object getValue() {
      return value;
   }

   /**
    * Set the node value.
    */
   public void setValue(Object value) {
      this.value = value;
   }

   /**
    * Get the value of the node at the specified path.
    * @param path dotted path starting with this node's name or "this".
    * @return the node value, or null if the node is not found.
    */
   public Object getValue(String path) {
      XNode node = getNode(path);

      return node == null ? null : node.getValue();
   }

   /**
    * Get the parent node.
    */
   public XNode getParent() {
      return parent;
   }

   /**
    * Set the parent node.
    */
   public void setParent(XNode parent) {
      this.parent = parent;
   }

   /**
    * Get an attribute value.
    */
   public Object getAttribute(String name) {
      // The table is created only on the first non-null set, so it may still be null here.
      return attrs == null ? null : attrs.get(name);
   }

   /**
    * Set an attribute value. A null value removes the attribute.
    */
   public void setAttribute(String name, Object value) {
      if(value == null) {
         if(attrs != null) {
            attrs.remove(name);
         }

         return;
      }

      if(attrs == null) {
         attrs = new Hashtable();
      }

      attrs.put(name, value);
   }

   /**
    * Get the names of all attributes.
    */
   public Enumeration getAttributeNames() {
      // With no attributes this returns an empty enumeration, never null.
      return attrs == null ? new Vector().elements() : attrs.keys();
   }

   /**
    * Get the number of child nodes.
    */
   public int getChildCount() {
      // children stays null until the first insert. getChild(int) and removeChild then throw
      // NullPointerException.
      return children == null ? 0 : children.size();
   }

   /**
    * Get the child node at the index.
    */
   public XNode getChild(int idx) {
      return (XNode) children.elementAt(idx);
   }

   /**
    * Get the first child node with the name.
    * @return the child node, or null if none has the name.
    */
   public XNode getChild(String name) {
      for(int i = 0; i < getChildCount(); i++) {
         XNode child = getChild(i);

         // A null name throws NullPointerException. With duplicate names, the first child wins.
         if(name.equals(child.getName())) {
            return child;
         }
      }

      return null;
   }

   /**
    * Append a child node. The child is not removed from an earlier parent.
    */
   public void addChild(XNode child) {
      insertChild(getChildCount(), child);
   }

   /**
    * Insert a child node at the index.
    */
   public void insertChild(int idx, XNode child) {
      if(children == null) {
         children = new Vector();
      }

      children.insertElementAt(child, idx);
      // The parent is set after the insert. The child stays in any earlier parent's list.
      child.setParent(this);
   }

   /**
    * Remove the child node at the index.
    */
   public void removeChild(int idx) {
      children.removeElementAt(idx);
   }

   /**
    * Remove all child nodes.
    */
   public void removeAllChildren() {
      // Dropping the vector leaves each old child pointing at this node as its parent.
      children = null;
   }

   /**
    * Find a node by path. The first name of the path is the name of this
    * node or "this", each following name is the name of a child.
    * @param path dotted path, e.g. "this.value" or "_input_.parameter0".
    * @return the node, or null if not found.
    */
   public XNode getNode(String path) {
      if(path == null) {
         return null;
      }

      String[] names = Tool.split(path, '.');

      // The first name must be "this" or this node's name. For a node named "rows",
      // "rows.row.name" goes to child "row", then to its child "name".
      if(names.length == 0 ||
         !names[0].equals("this") && !names[0].equals(getName()))
      {
         return null;
      }

      XNode node = this;

      // Stops at the first name with no matching child and returns null.
      for(int i = 1; node != null && i < names.length; i++) {
         node = node.getChild(names[i]);
      }

      return node;
   }

   /**
    * Write the tree in XML. The element has the name of the node, the
    * attributes of the node, the value as text and the children as
    * child elements.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<" + name);

      for(Enumeration e = getAttributeNames(); e.hasMoreElements();) {
         String aname = (String) e.nextElement();

         // Attribute values are written through toString and escaped. The attribute names are
         // written as they are.
         writer.print(" " + aname + "=\"" +
            Tool.escape(getAttribute(aname).toString()) + "\"");
      }

      // Subclass attributes come after the stored ones and before the start tag closes.
      writeAttributes(writer);
      writer.print(">");

      String text = getValueString();

      if(text != null) {
         writer.print(Tool.escape(text));
      }

      if(getChildCount() > 0) {
         // The newline is written only with children, so a leaf node fits on one line.
         writer.println();

         for(int i = 0; i < getChildCount(); i++) {
            getChild(i).writeXML(writer);
         }
      }

      writer.println("</" + name + ">");
   }

   /**
    * Write additional attributes of a subclass into the start tag.
    */
   protected void writeAttributes(PrintWriter writer) {
   }

   /**
    * Get the value as the text written in XML.
    * @return the text, or null if there is no value.
    */
   protected String getValueString() {
      return value == null ? null : value.toString();
   }

   /**
    * Make a deep copy of this tree. The copy has no parent.
    */
   public Object clone() {
      try {
         XNode node = (XNode) super.clone();

         // The copy is detached from any parent. The attribute table is copied, but the attribute
         // values are shared.
         node.parent = null;
         node.attrs = attrs == null ? null : (Hashtable) attrs.clone();
         // super.clone shares the children vector, so it must be cleared before addChild, or the
         // copies would land in the original's list. addChild makes the copy the parent of each
         // cloned child.
         node.children = null;

         for(int i = 0; children != null && i < children.size(); i++) {
            node.addChild((XNode) ((XNode) children.elementAt(i)).clone());
         }

         return node;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * The node name.
    */
   public String toString() {
      return name;
   }

   private String name;
   private Object value;
   private XNode parent;
   private Hashtable attrs;
   private Vector children;
}
