package fendato.uql;

import fendato.uql.erm.DataRef;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A column selection is the ordered list of the columns (data refs) a
 * binding takes from a query or data model. In XML it is an element
 * holding a dataRef element for each column; the class attribute of a
 * dataRef names the DataRef class (AttributeRef if missing).
 */
public class ColumnSelection implements Cloneable, Serializable {
   /**
    * Create an empty selection.
    */
   public ColumnSelection() {
   }

   /**
    * Get the number of columns.
    */
   public int getAttributeCount() {
      return attrs.size();
   }

   /**
    * Get the column at the index.
    */
   public DataRef getAttribute(int idx) {
      return (DataRef) attrs.elementAt(idx);
   }

   /**
    * Get the column of an attribute name.
    * @return the first column whose attribute has the name, or null.
    */
   public DataRef getAttribute(String name) {
      for(int i = 0; i < getAttributeCount(); i++) {
         // A null name never matches, so it returns null. With duplicate attribute names, the
         // first column wins.
         if(name != null && name.equals(getAttribute(i).getAttribute())) {
            return getAttribute(i);
         }
      }

      return null;
   }

   /**
    * Get all columns.
    */
   public Enumeration getAttributes() {
      return attrs.elements();
   }

   /**
    * Append a column.
    */
   public void addAttribute(DataRef ref) {
      attrs.addElement(ref);
   }

   /**
    * Insert a column at the index.
    */
   public void addAttribute(int idx, DataRef ref) {
      attrs.insertElementAt(ref, idx);
   }

   /**
    * Replace the column at the index.
    */
   public void setAttribute(int idx, DataRef ref) {
      attrs.setElementAt(ref, idx);
   }

   /**
    * Remove the column at the index.
    */
   public void removeAttribute(int idx) {
      attrs.removeElementAt(idx);
   }

   /**
    * Remove a column.
    */
   public void removeAttribute(DataRef ref) {
      attrs.removeElement(ref);
   }

   /**
    * Remove all columns.
    */
   public void removeAllAttributes() {
      attrs.removeAllElements();
   }

   /**
    * Read the columns from the dataRef children of an element, replacing
    * the columns.
    */
   public void parseXML(Element elem) throws Exception {
      NodeList list = Tool.getChildNodesByTagName(elem, "dataRef");

      // The old columns go before any child is read. If a class fails to load partway, the
      // selection keeps only the columns read so far.
      removeAllAttributes();

      for(int i = 0; i < list.getLength(); i++) {
         Element child = (Element) list.item(i);
         String cls = Tool.getAttribute(child, "class");
         // A missing class attribute means AttributeRef. The named class needs a public
         // no-argument constructor and must be a DataRef, or the exception propagates out of
         // parseXML.
         DataRef ref = (DataRef) Class.forName(cls == null ?
            "fendato.uql.erm.AttributeRef" : cls).newInstance();

         ref.parseXML(child);
         addAttribute(ref);
      }
   }

   /**
    * Write the columns as a columnselection element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<columnselection>");

      for(int i = 0; i < getAttributeCount(); i++) {
         getAttribute(i).writeXML(writer);
      }

      writer.println("</columnselection>");
   }

   /**
    * Make a copy of the selection and its columns.
    */
   public Object clone() {
      try {
         ColumnSelection sel = (ColumnSelection) super.clone();

         // super.clone copies the vector reference, so a new vector is needed to keep the copy
         // from sharing and changing the original's column list.
         sel.attrs = new Vector();

         for(int i = 0; i < getAttributeCount(); i++) {
            sel.addAttribute((DataRef) getAttribute(i).clone());
         }

         return sel;
      }
      catch(CloneNotSupportedException ex) {
         // Not reached, since the class implements Cloneable.
         return null;
      }
   }

   private Vector attrs = new Vector();
}
