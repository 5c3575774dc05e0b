package fendato.report.internal.binding;

import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SummaryAttr is the base of the summary parts of a binding, the grouping
 * (GroupAttr) and the crosstab (CrosstabAttr). It holds the aggregate
 * fields and the top N settings of the group fields.
 */
public abstract class SummaryAttr extends DataAttr {
   /**
    * Add an aggregate field at the end.
    */
   public void addAggregate(AggregateField field) {
      // Duplicates are allowed; nothing checks whether an equal field is already present.
      aggregates.add(field);
   }

   /**
    * Get the number of aggregate fields.
    */
   public int getAggregateCount() {
      return aggregates.size();
   }

   /**
    * Get the aggregate field at an index.
    */
   public AggregateField getAggregate(int idx) {
      return (AggregateField) aggregates.get(idx);
   }

   /**
    * Get all the aggregate fields.
    */
   public AggregateField[] getAggregates() {
      return (AggregateField[]) aggregates.toArray(
         new AggregateField[aggregates.size()]);
   }

   /**
    * Get the index of the first aggregate field equal to a field.
    * @return the index, -1 if there is none.
    */
   public int getAggregateIndex(Field field) {
      // Uses the equals of the aggregate fields against the given field.
      return aggregates.indexOf(field);
   }

   /**
    * Remove the aggregate field at an index.
    */
   public void removeAggregate(int idx) {
      aggregates.remove(idx);
   }

   /**
    * Remove all the aggregate fields.
    */
   public void removeAllAggregates() {
      aggregates.clear();
   }

   /**
    * Check if an aggregate field contains a field.
    * @return the first aggregate field that contains the field, null if
    * none does.
    */
   public Field containsInAggregate(Field field) {
      for(int i = 0; i < getAggregateCount(); i++) {
         // Aggregates are checked in order, so the first one that contains the field wins.
         Field agg = getAggregate(i).contains(field);

         if(agg != null) {
            return agg;
         }
      }

      return null;
   }

   /**
    * Check if a group field contains a field.
    * @return the group field that contains the field, null if none does.
    */
   public abstract Field containsInGroup(Field field);

   /**
    * Get all the fields the group fields are made of.
    */
   public abstract Enumeration getGroupFields();

   /**
    * Set the top N setting of a group field. A null setting removes it.
    */
   public void setTopN(Field field, TopNInfo info) {
      // Hashtable takes no null value, so a null setting removes the entry instead. A null field
      // throws NullPointerException.
      if(info == null) {
         topns.remove(field);
      }
      else {
         topns.put(field, info);
      }
   }

   /**
    * Get the top N setting of a group field, null if it has none.
    */
   public TopNInfo getTopN(Field field) {
      return (TopNInfo) topns.get(field);
   }

   /**
    * Remove the top N setting of a group field.
    */
   public void removeTopN(Field field) {
      topns.remove(field);
   }

   /**
    * Get the number of group fields with a top N setting.
    */
   public int getTopNCount() {
      return topns.size();
   }

   /**
    * Copy the aggregate fields, the top N settings and the properties of
    * another summary into this one, after what this one holds.
    */
   public void copy(SummaryAttr attr) {
      if(attr == null) {
         return;
      }

      for(int i = 0; i < attr.getAggregateCount(); i++) {
         // Aggregates are appended as clones, so this summary and the other share none. Equal
         // aggregates already here are kept, giving duplicates.
         addAggregate((AggregateField) attr.getAggregate(i).clone());
      }

      Enumeration keys = attr.topns.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         // The top N settings are cloned, but the field keys are shared. A setting for a field
         // already here is replaced.
         topns.put(key, ((TopNInfo) attr.topns.get(key)).clone());
      }

      Enumeration names = attr.getProperties();

      while(names.hasMoreElements()) {
         String name = (String) names.nextElement();
         // Properties with the same name are overwritten; the values themselves are not copied.
         setProperty(name, attr.getProperty(name));
      }
   }

   /**
    * Create a table lens filter with the default options: the groups of a
    * GroupAttr give their summary rows only, a CrosstabAttr gives the
    * default crosstab.
    */
   public TableLens createFilter(TableLens table, ReportSheet report) {
      // Chooses the filter by subclass. Any other subclass gets the table back unfiltered.
      if(this instanceof GroupAttr) {
         TableOption option = new TableOption();

         // A group filter built here gives the summary rows only, not the detail rows.
         option.setSummaryOnly(true);
         return ((GroupAttr) this).createFilter(table, report, option);
      }
      else if(this instanceof CrosstabAttr) {
         return ((CrosstabAttr) this).createFilter(table, report,
                                                   new CrosstabOption());
      }

      return table;
   }

   /**
    * Clear the aggregate fields and the top N settings.
    */
   public void clear() {
      super.clear();
      // Aggregates and top N settings are cleared after the properties of DataAttr.
      aggregates.clear();
      topns.clear();
   }

   /**
    * Write the aggregate fields.
    */
   protected void writeContents(PrintWriter writer) {
      writer.println("<aggregates>");

      for(int i = 0; i < getAggregateCount(); i++) {
         getAggregate(i).writeXML(writer);
      }

      writer.println("</aggregates>");
   }

   /**
    * Parse the aggregate fields.
    */
   protected void parseContents(Element elem, String version, int source)
      throws Exception
   {
      NodeList nodes = Tool.getChildNodesByTagName(elem, "aggregates");

      // Only the first aggregates element is read. Its aggregates are appended to those already
      // held, and without one none are added.
      if(nodes.getLength() > 0) {
         nodes = Tool.getChildNodesByTagName((Element) nodes.item(0), "dataRef");

         for(int i = 0; i < nodes.getLength(); i++) {
            Field field = readField((Element) nodes.item(i));

            // A plain field read from a dataRef is wrapped in an AggregateField.
            addAggregate(field instanceof AggregateField ?
                         (AggregateField) field : new AggregateField(field));
         }
      }
   }

   /**
    * Clone the aggregate fields and the top N settings.
    */
   public Object clone() {
      SummaryAttr attr = (SummaryAttr) super.clone();

      // super.clone copies the references, so new collections are needed to keep the clone from
      // sharing the original's lists.
      attr.aggregates = new ArrayList();
      attr.topns = new Hashtable();

      for(int i = 0; i < getAggregateCount(); i++) {
         attr.aggregates.add(getAggregate(i).clone());
      }

      Enumeration keys = topns.keys();

      while(keys.hasMoreElements()) {
         Object key = keys.nextElement();
         // Each top N setting is cloned; the field keys are shared.
         attr.topns.put(key, ((TopNInfo) topns.get(key)).clone());
      }

      return attr;
   }

   private ArrayList aggregates = new ArrayList();
   private Hashtable topns = new Hashtable();
}
