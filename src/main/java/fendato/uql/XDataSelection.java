package fendato.uql;

import fendato.util.Tool;

import java.io.Serializable;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A data selection, the form in which reports of version 4.4 and older
 * bound data: the source (a query, or a data model) with the columns and
 * the conditions taken from it. In XML it is a dataselection element
 * with a source attribute and columnselection and conditions children.
 */
public class XDataSelection implements Serializable {
   /**
    * Create a selection.
    * @param type the kind of source, "Query" or "Model".
    */
   public XDataSelection(String type) {
      this.type = type;
   }

   /**
    * Get the kind of source, "Query" or "Model".
    */
   public String getType() {
      return type;
   }

   /**
    * Get the name of the source.
    */
   public String getSource() {
      return source;
   }

   /**
    * Set the name of the source.
    */
   public void setSource(String source) {
      this.source = source;
   }

   /**
    * Get the selected columns.
    */
   public ColumnSelection getColumnSelection() {
      return columns;
   }

   /**
    * Get the conditions.
    */
   public ConditionList getConditionList() {
      return conditions;
   }

   /**
    * Get the selected columns (data refs).
    */
   public Enumeration getAttributes() {
      // The enumeration runs over the live column list.
      return columns.getAttributes();
   }

   /**
    * Remove all selected columns.
    */
   public void removeAllAttributes() {
      columns.removeAllAttributes();
   }

   /**
    * Read the selection from a dataselection element.
    */
   public void parseXML(Element elem) throws Exception {
      // source becomes null when the attribute is missing.
      source = Tool.getAttribute(elem, "source");

      NodeList list = Tool.getChildNodesByTagName(elem, "columnselection");

      // Only the first columnselection child is read. Without one, the columns already held are
      // kept, not cleared.
      if(list.getLength() > 0) {
         columns.parseXML((Element) list.item(0));
      }

      list = Tool.getChildNodesByTagName(elem, "conditions");

      // The same rule applies to conditions: the first element replaces the list, and none keeps
      // the old list.
      if(list.getLength() > 0) {
         conditions.parseXML((Element) list.item(0));
      }
   }

   private String type;
   private String source;
   private ColumnSelection columns = new ColumnSelection();
   private ConditionList conditions = new ConditionList();
}
