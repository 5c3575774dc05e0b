package fendato.uql.erm;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XEntity is an entity of a logical model: a named group of attributes,
 * each mapped to a column of a table. The entity tells its listeners
 * (the logical model holding it) when it is renamed and when attributes
 * are added, removed or renamed.
 * <p>
 * In XML an entity is written as
 * &lt;entity name="Customer"&gt;&lt;description&gt;...&lt;/description&gt;
 * &lt;attribute .../&gt;...&lt;/entity&gt;.
 */
public class XEntity implements Cloneable, Serializable {
   /**
    * Create an empty entity, to be read from XML.
    */
   public XEntity() {
   }

   /**
    * Create an entity.
    * @param name the entity name.
    */
   public XEntity(String name) {
      this.name = name;
   }

   /**
    * Get the entity name.
    */
   public String getName() {
      return name;
   }

   /**
    * Rename the entity. The listeners are told of the rename.
    * @param name the new name.
    */
   public void setName(String name) {
      String old = this.name;

      this.name = name;

      // Only a real rename is announced: setting the first name (old is null) or the same name
      // sends no event. The name is stored first so listeners see the new one.
      if(old != null && !old.equals(name)) {
         DataModelEvent evt = new DataModelEvent(this, name, old);

         for(int i = 0; i < listeners.size(); i++) {
            ((DataModelListener) listeners.elementAt(i)).entityRenamed(evt);
         }
      }
   }

   /**
    * Get the description.
    */
   public String getDescription() {
      return description;
   }

   /**
    * Set the description.
    */
   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * Add an attribute, or replace the attribute of the same name.
    */
   public void addAttribute(XAttribute attr) {
      int idx = indexOf(attr.getName());

      // A replaced attribute keeps its position and sends no attributeAdded event.
      if(idx >= 0) {
         attrs.setElementAt(attr, idx);
         return;
      }

      attrs.addElement(attr);

      // The entity keeps its name, so it is passed as both new and old name; the attribute name is
      // likewise passed twice.
      DataModelEvent evt = new DataModelEvent(this, name, name,
         attr.getName(), attr.getName());

      for(int i = 0; i < listeners.size(); i++) {
         ((DataModelListener) listeners.elementAt(i)).attributeAdded(evt);
      }
   }

   /**
    * Remove an attribute.
    * @param attr the attribute name.
    */
   public void removeAttribute(String attr) {
      int idx = indexOf(attr);

      if(idx < 0) {
         return;
      }

      attrs.removeElementAt(idx);

      DataModelEvent evt = new DataModelEvent(this, name, name, attr, attr);

      for(int i = 0; i < listeners.size(); i++) {
         ((DataModelListener) listeners.elementAt(i)).attributeRemoved(evt);
      }
   }

   /**
    * Rename an attribute. The listeners are told of the rename.
    * @param oname the attribute name.
    * @param nname the new name.
    */
   public void renameAttribute(String oname, String nname) {
      XAttribute attr = getAttribute(oname);

      // An unknown attribute, or a rename to the same name, changes nothing and sends no event.
      if(attr == null || oname.equals(nname)) {
         return;
      }

      attr.setName(nname);

      // New name before old, as in the event of setName; for example renaming "cust" to "customer"
      // gives ("customer", "cust").
      DataModelEvent evt = new DataModelEvent(this, name, name, nname, oname);

      for(int i = 0; i < listeners.size(); i++) {
         ((DataModelListener) listeners.elementAt(i)).attributeRenamed(evt);
      }
   }

   /**
    * Get an attribute.
    * @return the attribute, or null if the entity has no such attribute.
    */
   public XAttribute getAttribute(String attr) {
      int idx = indexOf(attr);

      return idx < 0 ? null : (XAttribute) attrs.elementAt(idx);
   }

   /**
    * Get the attributes (XAttribute), in the order they were added.
    */
   public Enumeration getAttributes() {
      return attrs.elements();
   }

   /**
    * Add a listener told of the changes of the entity.
    */
   public void addEntityListener(DataModelListener listener) {
      if(!listeners.contains(listener)) {
         listeners.addElement(listener);
      }
   }

   /**
    * Remove a listener.
    */
   public void removeEntityListener(DataModelListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * Remove all listeners.
    */
   public void removeAllEntityListeners() {
      listeners.removeAllElements();
   }

   /**
    * Make a copy of the entity with copies of its attributes. The copy has
    * the same listeners, in a list of its own.
    */
   public Object clone() {
      try {
         XEntity entity = (XEntity) super.clone();

         // A Vector of its own, holding copies, so attributes added to or changed in the copy do
         // not reach the original.
         entity.attrs = new Vector();

         for(int i = 0; i < attrs.size(); i++) {
            entity.attrs.addElement(((XAttribute) attrs.elementAt(i)).clone());
         }

         // The list is copied but the listeners are shared, so a listener added to the copy is not
         // added to the original.
         entity.listeners = (Vector) listeners.clone();
         return entity;
      }
      catch(CloneNotSupportedException ex) {
         // Not reached: the class implements Cloneable.
         return null;
      }
   }

   /**
    * Write the entity element.
    */
   void writeXML(PrintWriter writer) {
      writer.println("<entity name=\"" + Tool.escape(name) + "\">");

      if(description != null) {
         writer.println("<description><![CDATA[" + description +
            "]]></description>");
      }

      for(int i = 0; i < attrs.size(); i++) {
         ((XAttribute) attrs.elementAt(i)).writeXML(writer);
      }

      writer.println("</entity>");
   }

   /**
    * Read the entity element.
    */
   public void parseXML(Element elem) throws DOMException {
      name = Tool.getAttribute(elem, "name");

      NodeList list = Tool.getChildNodesByTagName(elem, "description");

      if(list != null && list.getLength() > 0) {
         description = Tool.getValue(list.item(0));
      }

      list = Tool.getChildNodesByTagName(elem, "attribute");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XAttribute attr = new XAttribute();

         attr.parseXML((Element) list.item(i));
         // Through addAttribute, so a later attribute of the same name replaces an earlier one;
         // any listeners already added are told.
         addAttribute(attr);
      }
   }

   /**
    * Find the position of an attribute.
    */
   private int indexOf(String attr) {
      for(int i = 0; i < attrs.size(); i++) {
         if(((XAttribute) attrs.elementAt(i)).getName().equals(attr)) {
            return i;
         }
      }

      return -1;
   }

   private String name;
   private String description;
   private Vector attrs = new Vector(); // XAttribute
   private Vector listeners = new Vector(); // DataModelListener
}
