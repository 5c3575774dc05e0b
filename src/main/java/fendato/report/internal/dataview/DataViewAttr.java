package fendato.report.internal.dataview;

import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.TableOption;
import fendato.uql.ConditionList;
import fendato.uql.HierarchyItem;
import fendato.uql.JunctionOperator;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DataViewAttr stores the attributes used to create a binding from a DataView.
 */
public class DataViewAttr implements DataCustomizer {

   // Construct a <tt>BindingAttr</tt> according this data view attributes
   public BindingAttr createBindingAttr(DataView dataView,
                                        Class elementClass, int binding) {
      // The binding is built fresh on every call; this object keeps only view names and options,
      // so changes to the returned binding never flow back here.
      BindingAttr bindingAttr = new BindingAttr(elementClass);
      // set binding type
      bindingAttr.setType(binding);
      // set source attribute according to the data view
      SourceAttr sourceAttr =
               (SourceAttr) dataView.getSourceAttr().clone();
      // The source attribute is cloned, so the timeout and max-row hints set below go only on this
      // binding's copy and never on the data view's own source.
      bindingAttr.setSourceAttr(sourceAttr);

      // add extra properties
      sourceAttr.setProperty("__HINT_TIMEOUT__", getProperty("__HINT_TIMEOUT__"));
      // A missing hint reaches setProperty on the clone as null, because getProperty returns null
      // for names that were never stored.
      sourceAttr.setProperty("__HINT_MAX_ROWS__", getProperty("__HINT_MAX_ROWS__"));

      // get selected condition view of the data view
      // join them according to the data view
      ArrayList list = new ArrayList();
      // Condition views are merged in list order. A name the data view no longer has is skipped
      // without error, so a stale name only drops that view's conditions.
      for (int i = 0; i < conditionViewNameList.size(); i++) {
         ConditionView conditionView = dataView.getConditionView(
                  (String) conditionViewNameList.get(i));
         if (conditionView != null) {
            // only interested in ConditionAttr of the condition view
            list.add(conditionView.getConditionAttr().clone());
         }
      }

      // merge condition list
      ConditionAttr mergeAttr = new ConditionAttr();
      ConditionList mergeList = mergeAttr.getConditionList();
      // clean default condition setting
      mergeList.removeAllItems();
      // With no condition views selected the merged list stays empty, since the default items were
      // cleared above. The binding then carries an empty condition.
      for (int i = 0; i < list.size(); i++) {
         // no junction before the first condition list,
         // add an and/or operator before each following one
         if (i != 0) {
            // The junction sits at level 0, below any clause, so it joins whole condition lists
            // rather than single clauses inside them.
            JunctionOperator operator = new JunctionOperator();
            operator.setLevel(0);
            if (isAndOperator()) {
               // and
               operator.setJunction(0);
            }
            else {
               // or
               operator.setJunction(1);
            }
            mergeList.append(operator);
         }

         // Each list is a clone, so the level change below never reaches the condition view
         // itself.
         ConditionList conditionList = ((ConditionAttr) list.get(i)).getConditionList();
         for (int j = 0; j < conditionList.getSize(); j++) {
            // A list of three items (clause, junction, clause) at level 0 becomes level 1. The
            // outer level-0 junction then groups it like parentheses; a single clause needs no
            // such grouping.
            HierarchyItem item = conditionList.getItem(j);
            // for simple condition, do nothing
            if (conditionList.getSize() > 1) {
               // for complex condition (multiple clauses), move up one level
               item.setLevel(item.getLevel() + 1);
            }
            mergeList.append(item);
         }
      }
      bindingAttr.setConditionAttr(mergeAttr);

      // The column view is looked up even when this object has its own column selection, because
      // the summary and aggregate views below are found through it.
      ColumnView columnView = dataView.getColumnView(getColumnViewName());

      // set column selection according to the data view
      // if a column selection is set on this object, use it
      // else use the column selection of the active column view
      if (getColumnSelectionAttr() != null) {
         // The constructor always sets a column selection, so this branch wins unless it was set
         // to null. The column view's selection is the fallback only then.
         bindingAttr.setColumnSelectionAttr((ColumnSelectionAttr)
            getColumnSelectionAttr().clone());
      }
      else if (columnView != null && columnView.getColumnSelectionAttr() != null) {
         bindingAttr.setColumnSelectionAttr((ColumnSelectionAttr)
            columnView.getColumnSelectionAttr().clone());
      }

      // summary and aggregate views are stored in the column view
      SummaryView summaryView = (columnView == null) ? null :
               columnView.getSummaryView(getColumnViewSummaryName());
      // The aggregate view is used only when a summary view was also found; by itself it has no
      // effect.
      AggregateFieldsView aggregateView = (columnView == null) ? null :
               columnView.getAggregateFieldsView(getColumnViewAggregateName());
      if (summaryView != null) {
         // clone summary attribute
         SummaryAttr summaryAttr = (SummaryAttr) summaryView.getSummaryAttr().clone();
         // merge aggregate attribute
         if (aggregateView != null) {
            // The aggregate view replaces the aggregates saved in the summary view; without one
            // the summary view keeps its own.
            summaryAttr.removeAllAggregates();
            int count = aggregateView.getAggregateFieldCount();
            for (int i = 0; i < count; i++) {
               AggregateField aggField = aggregateView.getAggregateField(i);
               // only add the aggregate field which if it is not in any group
               if (summaryAttr.containsInGroup(aggField) == null) {
                  summaryAttr.addAggregate(aggField);
               }
            }
         }
         // set summary attr
         bindingAttr.setSummaryAttr(summaryAttr);
         // The class is loaded by name on first use and cached in a static field shared by all
         // instances.
         if (tableElementClass == null) {
            tableElementClass = loadClass("fendato.report.TableElement");
         }
         // Only table elements and their subclasses get a table or crosstab option. Any other
         // element class keeps whatever option BindingAttr starts with.
         if (tableElementClass.isAssignableFrom(elementClass)) {
            if (summaryAttr instanceof CrosstabAttr) {
               bindingAttr.setBindingOption(new CrosstabOption());
            }
            else {
               bindingAttr.setBindingOption(new TableOption());
            }
         }
      }

      // Without a summary view no summary attribute or binding option is set, and the binding
      // stays a plain detail binding.
      return bindingAttr;
   }

   /**
    * Create a default DataViewAttr object
    */
   public DataViewAttr() {
      super();
      // default condition operator is and
      isAndOperator = true;
      conditionViewNameList = new ArrayList();
      // Because the column selection starts non-null, parseXML keeps this empty one when no filter
      // element is present.
      columnSelectionAttr = new ColumnSelectionAttr();
   }

   public void setDataViewName(String dataViewName) {
      this.dataViewName = dataViewName;
   }

   public String getDataViewName() {
      return dataViewName;
   }

   /**
    * Returns true if 'and' operator and join all condition lists.
    */
   public boolean isAndOperator() {
      return isAndOperator;
   }

   /**
    * Set if use 'and' operator and join all condition lists.
    */
   public void setAndOperator(boolean andOperator) {
      isAndOperator = andOperator;
   }

   /**
    * Get selected condition view names of the data view.
    */
   public String getConditionViewName(int index) {
      return (String) conditionViewNameList.get(index);
   }

   /**
    * Set selected condition view names of the data view.
    */
   public void setConditionViewName(int index, String conditionViewName) {
      conditionViewNameList.set(index, conditionViewName);
   }

   /**
    * Get number of selected condition view of the data view.
    */
   public int getConditionViewNameCount() {
      return conditionViewNameList.size();
   }

   /**
    * Add a selected condition of the data view.
    */
   public void addConditionViewName(String conditionViewName) {
      conditionViewNameList.add(conditionViewName);
   }

   public void removeAllConditionViewName() {
      conditionViewNameList.clear();
   }

   public String getColumnViewName() {
      return columnViewName;
   }

   public void setColumnViewName(String columnViewName) {
      this.columnViewName = columnViewName;
   }

   public String getColumnViewSummaryName() {
      return this.columnViewSummaryName;
   }

   public void setColumnViewSummaryName(String columnViewSummaryName) {
      this.columnViewSummaryName = columnViewSummaryName;
   }

   public String getColumnViewAggregateName() {
      return columnViewAggregateName;
   }

   public void setColumnViewAggregateName(String columnViewAggregateName) {
      this.columnViewAggregateName = columnViewAggregateName;
   }

   public void setColumnSelectionAttr(ColumnSelectionAttr columnSelectionAttr) {
      this.columnSelectionAttr = columnSelectionAttr;
   }

   public ColumnSelectionAttr getColumnSelectionAttr() {
      return columnSelectionAttr;
   }

   /**
    * @return true if this DataViewAttr is assigned a ColumnView.
    */
   public boolean isBlank() {
      // Despite its name, this returns true when a column view name is set, and false when the
      // name is null or empty.
      return (this.columnViewName != null && !"".equals(this.columnViewName));
   }

   /**
    * Get the specified property.
    * @param pname the specified property name.
    */
   public String getProperty(String pname) {
      return (String) props.get(pname);
   }

   /**
    * Set the specified property.
    * @param pname the specified property name.
    * @param pval the specified property value.
    */
   public void setProperty(String pname, String pval) {
      // A null value removes the entry, since java.util.Properties cannot hold null values.
      if(pval == null) {
         props.remove(pname);
      }
      else {
         props.put(pname, pval);
      }
   }

   /**
    * Get all the property names.
    * @return an Enumeration of the names of all properties.
    */
   public Enumeration getProperties() {
      return props.keys();
   }

   /**
    * Keep data view attributes synchronized when the data view is changed
    */
   public void sync(DataView dataView) {
      // synchronous all attributes
      syncColumnView(dataView);
      // Run after syncColumnView, which may pick the first column view; syncColumnSelection then
      // checks against that choice.
      syncConditionView(dataView);
      syncColumnSelection(dataView);
   }

   /**
    * Keep column view attributes synchronized when the data view is changed.
    */
   private void syncColumnView(DataView dataView) {
      String columnViewName = this.getColumnViewName();
      String columnViewSummaryName = this.getColumnViewSummaryName();
      String columnViewAggregateName = this.getColumnViewAggregateName();

      // is the column view name can find in the data view?
      ColumnView columnView = (dataView == null) ?
               null : dataView.getColumnView(columnViewName);
      // A missing column view resets all three names, because the summary and aggregate names are
      // looked up inside that column view.
      if (columnView == null) {
         this.setColumnViewName(null);
         this.setColumnViewSummaryName(null);
         this.setColumnViewAggregateName(null);

         // if the column view name cannot be found in the data view, select
         // the first column view
         if (dataView != null && dataView.getColumnViewCount() > 0) {
            ColumnView defaultView = dataView.getColumnView(0);
            this.setColumnViewName(defaultView.getName());
            // Choosing the default view also replaces the column selection with a copy of that
            // view's selection.
            this.setColumnSelectionAttr((ColumnSelectionAttr)
               defaultView.getColumnSelectionAttr().clone());
         }
      }
      else {
         // is the summary view name can find in the column view?
         if (columnView.getSummaryView(columnViewSummaryName) == null) {
            this.setColumnViewSummaryName(null);
         }

         // is the aggregate field view name can find in the column view?
         if (columnView.getAggregateFieldsView(columnViewAggregateName) == null) {
            this.setColumnViewAggregateName(null);
         }
      }
   }

   /**
    * Keep condition view attributes synchronized when the data view is changed.
    */
   private void syncConditionView(DataView dataView) {
      // is the condition view name can find in the data view?
      boolean exist = true;
      for (int i = 0; i < this.getConditionViewNameCount(); i++) {
         String conditionViewName = this.getConditionViewName(i);
         ConditionView conditionView = (dataView == null) ?
                  null : dataView.getConditionView(conditionViewName);
         // Any one missing name clears the whole list, not just the missing entry.
         if (conditionView == null) {
            exist = false;
            break;
         }
      }

      // one or more condition view name can not find in the data view
      if (!exist) {
         this.removeAllConditionViewName();
      }
   }

   /**
    * Keep column selection attributes synchronized when the data view is
    * changed.
    */
   private void syncColumnSelection(DataView dataView) {
      String columnViewName = this.getColumnViewName();
      ColumnSelectionAttr columnViewSelectionAttr = this.getColumnSelectionAttr();
      ColumnView columnView = (dataView == null) ?
            null : dataView.getColumnView(columnViewName);
      if (columnView == null) {
         // The selection is emptied in place, so a caller holding a reference to it sees the
         // change too.
         columnViewSelectionAttr.clear();
      }
      else {
         // is all column in column selection can find in column view?
         ColumnSelectionAttr newColumnViewSelectionAttr =
                  columnView.getColumnSelectionAttr();
         boolean exist = true;
         for (int i = 0; i < columnViewSelectionAttr.getFieldCount(); i++) {
            int index = newColumnViewSelectionAttr.find(
                     columnViewSelectionAttr.getField(i));
            // If any selected field is missing from the column view, the whole selection is
            // replaced by a copy of that view's selection; partial matches are not kept.
            if (index == -1) {
               exist = false;
               break;
            }
         }
         if (!exist) {
            columnViewSelectionAttr = (ColumnSelectionAttr)
                     newColumnViewSelectionAttr.clone();
            this.setColumnSelectionAttr(columnViewSelectionAttr);
         }
      }
   }

   // Add a set of Property elements to a given XML properties element.
   private void parseProperties(Element root) {
      NodeList nodes = root.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element))
            continue;

         Element node = (Element) nodes.item(i);

         if(node.getTagName().equals("property")) {
            String pname = getSingleNodeValue(node, "name");
            String pval = getSingleNodeValue(node, "value");

            // A property with no name or no value element is skipped.
            if(pname == null || pval == null)
               continue;

            setProperty(pname, pval);
         }
      }
   }

   // Returns the string value of a single element under another element.
   private String getSingleNodeValue(Element root, String name) {
      NodeList nodes = root.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element))
            continue;

         Element node = (Element) nodes.item(i);

         // Only the first child with a matching tag is used; any later duplicates are ignored.
         if(node.getTagName().equals(name))
            return Tool.getValue(node);
      }

      return null;
   }

   // Write out the custom properties as a sequence of Property elements
   // to the output.
   private void writeProperties(PrintWriter writer) {
      Enumeration keys = props.keys();

      while(keys.hasMoreElements()) {
         String pname = (String) keys.nextElement();
         Object pval = props.get(pname);

         // Names and values go in CDATA, so text holding "]]>" would end the section early and
         // break the output.
         writer.println(
            "<property><name><![CDATA[" + pname + "]]></name>" +
            "<value><![CDATA[" + pval + "]]></value></property>");
      }
   }

   public void writeXML(PrintWriter writer) {
      writer.print("<dataViewAttr ");

      if (getDataViewName() != null) {
         // Attribute values are escaped so that quotes, ampersands and angle brackets in a name
         // keep the XML well formed.
         writer.print("dataViewName=\"" + Tool.escape(getDataViewName()) + "\" ");
      }

      if (getColumnViewName() != null) {
         writer.print("columnViewName=\"" + Tool.escape(getColumnViewName()) + "\" ");
      }

      if (getColumnViewSummaryName() != null) {
         writer.print("columnViewSummaryName=\"" +
                      Tool.escape(getColumnViewSummaryName()) + "\" ");
      }

      if (getColumnViewAggregateName() != null) {
         writer.print("columnViewAggregateName=\"" +
                      Tool.escape(getColumnViewAggregateName()) + "\" ");
      }

      writer.println(">");

      // write custom properties
      writeProperties(writer);

      writer.print("<conditionNameList ");
      writer.print("isAndOperator=\"" + isAndOperator() + "\">");
      for (int i = 0; i < conditionViewNameList.size(); i++) {
         writer.print("<name><![CDATA[");
         writer.print(conditionViewNameList.get(i));
         writer.print("]]></name>");
      }
      writer.println("</conditionNameList>");

      if (columnSelectionAttr != null) {
         columnSelectionAttr.writeXML(writer);
      }

      writer.println("</dataViewAttr>");
   }

   public void parseXML(Element root) throws Exception {
      Element node = null;
      String val = null;
      NodeList nodes = null;

      if ((val = Tool.getAttribute(root, "dataViewName")) != null) {
         setDataViewName(val);
      }

      if ((val = Tool.getAttribute(root, "columnViewName")) != null) {
         setColumnViewName(val);
      }

      if ((val = Tool.getAttribute(root, "columnViewSummaryName")) != null) {
         setColumnViewSummaryName(val);
      }

      if ((val = Tool.getAttribute(root, "columnViewAggregateName")) != null) {
         setColumnViewAggregateName(val);
      }

      // parse custom properties
      parseProperties(root);

      // load condition view names
      conditionViewNameList.clear();
      // The list is cleared beforehand, so parsing replaces names instead of adding to them. A
      // missing or repeated conditionNameList leaves the list empty.
      nodes = Tool.getChildNodesByTagName(root, "conditionNameList");
      if (nodes != null && nodes.getLength() == 1) {
         node = (Element) nodes.item(0);
         if ((val = Tool.getAttribute(node, "isAndOperator")) != null) {
            // Any value other than "true", ignoring case, turns the operator into OR.
            setAndOperator(Boolean.valueOf(val).booleanValue());
         }
         nodes = Tool.getChildNodesByTagName(node, "name");
         for (int i = 0; i < nodes.getLength(); i++) {
            if ((val = Tool.getValue((Element) nodes.item(i))) != null) {
               conditionViewNameList.add(val);
            }
         }
      }

      // restore column selection attribute
      nodes = Tool.getChildNodesByTagName(root, "filter");
      // The selection is read from the "filter" element, which must match the tag that
      // ColumnSelectionAttr.writeXML emits.
      if (nodes != null && nodes.getLength() == 1) {
         columnSelectionAttr = new ColumnSelectionAttr();
         columnSelectionAttr.parseXML((Element) nodes.item(0));
      }
   }

   /**
    * Create and return a copy of this object.
    */
   public Object clone() {
      DataViewAttr dataViewAttr = new DataViewAttr();

      dataViewAttr.setDataViewName(this.getDataViewName());

      // copy the condition operator and properties
      dataViewAttr.setAndOperator(this.isAndOperator());
      // The Properties table is copied, but the String values are shared, which is fine because
      // strings are immutable.
      dataViewAttr.props = (Properties) this.props.clone();

      // copy the condition view names
      int count = this.getConditionViewNameCount();
      for (int i = 0; i < count; i++) {
         dataViewAttr.addConditionViewName(this.getConditionViewName(i));
      }

      // clone the column information
      dataViewAttr.setColumnViewName(this.getColumnViewName());
      dataViewAttr.setColumnViewAggregateName(
         this.getColumnViewAggregateName());
      dataViewAttr.setColumnViewSummaryName(this.getColumnViewSummaryName());

      // The new object already holds an empty selection from its constructor, so a null source
      // selection leaves it empty, not null.
      if (this.columnSelectionAttr != null) {
         dataViewAttr.setColumnSelectionAttr(
            (ColumnSelectionAttr) this.columnSelectionAttr.clone());
      }

      return dataViewAttr;
   }

   // store the data view name
   private String dataViewName;

   // runtime properties.
   private Properties props = new Properties();

   // stored condition view names
   // used to create the ConditionAttr of the binding
   // the order of condition view names affect the order to create condition
   // list
   private boolean isAndOperator = true;
   private List conditionViewNameList = new ArrayList();

   // stored column view names
   // used to create the ColumnSelectionAttr of the binding
   private String columnViewName;

   // column selection attribute of this data view attr
   private ColumnSelectionAttr columnSelectionAttr;

   // stored summary view names
   private String columnViewSummaryName;

   // stored aggregate view names
   private String columnViewAggregateName;

   static Class tableElementClass;

   // helper method to load class
   static Class loadClass(String name) {
      Class tmpClass = null;

      try {
         tmpClass = Class.forName(name);
      }
      catch (ClassNotFoundException ex) {
         // A missing class is rethrown as an Error, so callers do not have to handle a checked
         // exception.
         throw new NoClassDefFoundError(ex.getMessage());
      }

      return tmpClass;
   }
}
