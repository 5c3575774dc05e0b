package fendato.report.internal.binding;

import fendato.uql.ColumnSelection;
import fendato.uql.erm.DataRef;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ColumnSelectionAttr holds the columns a binding selects from its source,
 * as fields in the order they are shown; a hidden field is selected but
 * not shown. It also keeps the columns the source query returns.
 */
public class ColumnSelectionAttr extends DataAttr {
   /**
    * Create an empty column selection.
    */
   public ColumnSelectionAttr() {
   }

   /**
    * Get the selected columns.
    */
   public ColumnSelection getColumnSelection() {
      return columns;
   }

   /**
    * Set the selected columns. Data refs that are not fields become base
    * fields.
    */
   public void setColumnSelection(ColumnSelection columns) {
      // The stored selection is always a new one. A null selection gives an empty one, and null
      // entries are dropped.
      this.columns = toFields(columns);
   }

   /**
    * Get the columns the source query returns, null if not known.
    */
   public ColumnSelection getQueryColumnSelection() {
      return qcolumns;
   }

   /**
    * Set the columns the source query returns.
    */
   public void setQueryColumnSelection(ColumnSelection columns) {
      // Unlike the selection, null is kept here, meaning the query columns are not known.
      this.qcolumns = columns == null ? null : toFields(columns);
   }

   /**
    * Add a field at the end of the selection.
    */
   public void addField(Field field) {
      // The field is added as is, with no check for one of the same name.
      columns.addAttribute(field);
   }

   /**
    * Replace the field at an index.
    */
   public void setField(int idx, Field field) {
      columns.setAttribute(idx, field);
   }

   /**
    * Get the number of fields.
    */
   public int getFieldCount() {
      return columns.getAttributeCount();
   }

   /**
    * Get the field at an index.
    */
   public Field getField(int idx) {
      DataRef ref = columns.getAttribute(idx);
      // A ref that is not a field is wrapped anew on each call, so changes to the returned field
      // are not kept.
      return ref instanceof Field ? (Field) ref : new BaseField(ref);
   }

   /**
    * Get the fields.
    */
   public Enumeration getFields() {
      // The enumeration is a snapshot of the order. Fields added or removed later do not show in
      // it.
      Vector vec = new Vector();

      for(int i = 0; i < getFieldCount(); i++) {
         vec.addElement(getField(i));
      }

      return vec.elements();
   }

   /**
    * Find the index of the field equal to a field.
    * @return the index, -1 if there is none.
    */
   public int find(Field field) {
      for(int i = 0; i < getFieldCount(); i++) {
         // Matching follows the field's equals, which for base fields is the name alone. The first
         // field of that name is found, whatever its visibility, type or order.
         if(getField(i).equals(field)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Check if a field of the selection contains a field.
    * @return the field that contains it, null if none does.
    */
   public Field contains(Field field) {
      for(int i = 0; i < getFieldCount(); i++) {
         // The first selected field that contains it wins, and the result is what that field's
         // contains returns.
         Field fld = getField(i).contains(field);

         if(fld != null) {
            return fld;
         }
      }

      return null;
   }

   /**
    * Remove all the fields.
    */
   public void clear() {
      super.clear();
      columns = new ColumnSelection();
      qcolumns = null;
   }

   protected void writeAttributes(PrintWriter writer) {
   }

   protected void writeContents(PrintWriter writer) {
      writeFields(writer, "fields", columns);

      // Query columns are written only when known, so "not known" survives a write and a parse.
      if(qcolumns != null) {
         writeFields(writer, "queryFields", qcolumns);
      }
   }

   private void writeFields(PrintWriter writer, String tag,
                            ColumnSelection cols)
   {
      writer.println("<" + tag + ">");

      for(int i = 0; i < cols.getAttributeCount(); i++) {
         cols.getAttribute(i).writeXML(writer);
      }

      writer.println("</" + tag + ">");
   }

   protected void parseAttributes(Element elem, String version, int source)
      throws Exception
   {
   }

   protected void parseContents(Element elem, String version, int source)
      throws Exception
   {
      columns = parseFields(elem, "fields");
      NodeList nodes = Tool.getChildNodesByTagName(elem, "queryFields");
      // A missing queryFields element means not known, which is null, not an empty selection.
      qcolumns = nodes.getLength() > 0 ? parseFields(elem, "queryFields") : null;
   }

   private ColumnSelection parseFields(Element elem, String tag)
      throws Exception
   {
      ColumnSelection cols = new ColumnSelection();
      NodeList nodes = Tool.getChildNodesByTagName(elem, tag);

      // Only the first element of the tag and its dataRef children are read. With no such element,
      // the selection is empty.
      if(nodes.getLength() > 0) {
         nodes = Tool.getChildNodesByTagName((Element) nodes.item(0), "dataRef");

         for(int i = 0; i < nodes.getLength(); i++) {
            cols.addAttribute(readField((Element) nodes.item(i)));
         }
      }

      return cols;
   }

   /**
    * Copy a column selection, turning data refs that are not fields into
    * base fields.
    */
   private static ColumnSelection toFields(ColumnSelection cols) {
      ColumnSelection fields = new ColumnSelection();

      for(int i = 0; cols != null && i < cols.getAttributeCount(); i++) {
         DataRef ref = cols.getAttribute(i);

         if(ref != null) {
            fields.addAttribute(ref instanceof Field ? ref : new BaseField(ref));
         }
      }

      return fields;
   }

   /**
    * Clone the selection and its fields.
    */
   public Object clone() {
      ColumnSelectionAttr attr = (ColumnSelectionAttr) super.clone();

      attr.columns = cloneFields(columns);
      attr.qcolumns = qcolumns == null ? null : cloneFields(qcolumns);

      return attr;
   }

   private static ColumnSelection cloneFields(ColumnSelection cols) {
      ColumnSelection copy = new ColumnSelection();

      for(int i = 0; i < cols.getAttributeCount(); i++) {
         // Each field is cloned, so the copy holds its own field objects.
         copy.addAttribute((DataRef) cols.getAttribute(i).clone());
      }

      return copy;
   }

   /**
    * Two selections are equal when they hold equal fields in the same order
    * and with the same visibility.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof ColumnSelectionAttr)) {
         return false;
      }

      ColumnSelectionAttr attr = (ColumnSelectionAttr) obj;

      if(getFieldCount() != attr.getFieldCount()) {
         return false;
      }

      for(int i = 0; i < getFieldCount(); i++) {
         // Visibility is compared as well, since base fields are equal by name alone. Type and
         // order are not compared.
         if(!getField(i).equals(attr.getField(i)) ||
            getField(i).isVisible() != attr.getField(i).isVisible())
         {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // Equal selections have the same count, so they hash alike.
      return getFieldCount();
   }

   /**
    * The selection is never null: setColumnSelection, clear, parsing and clone all put a selection
    * here.
    */
   private ColumnSelection columns = new ColumnSelection();
   private ColumnSelection qcolumns;
}
