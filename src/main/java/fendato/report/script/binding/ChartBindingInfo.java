package fendato.report.script.binding;

import fendato.report.ReportLog;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.TopNInfo;
import fendato.report.script.ElementScriptable;

import org.mozilla.javascript.FunctionObject;

/**
 * A bean used to set parameters of a element. It is used
 * in scripts to modify dynamically the appearance of a chart.
 */
public class ChartBindingInfo extends DefaultBindingInfo {
   /**
    * Create an instance of ChartBindingInfo.
    */
   public ChartBindingInfo(ElementScriptable element) {
      // Every script-callable method must be registered here with a parameter array that matches
      // its Java signature exactly, or getMethod throws and the registrations after it are
      // skipped.
      super(element);
      // The String, Object and ChartOption classes are loaded lazily and cached in static fields,
      // so the lookup runs once per class rather than once per instance.
      Class[] stringArgs = {
         stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass };
      Class[] intStringArgs = {
         int.class,
         stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass };
      Class[] intArgs = {
         int.class };
      Class[] booleanArgs = { boolean.class };
      Class[] stringObjectArgs = {
         stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
         objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass };

      // All registrations share one try block, so a failure stops at the failing entry and the
      // entries before it stay registered.
      try {
         addProperty("addDataset", new FunctionObject("addDataset",
            getClass().getMethod("addDataset", stringArgs), this));
         addProperty("getDatasetCount", new FunctionObject(
            "getDatasetCount", getClass().getMethod("getDatasetCount", null), this));
         addProperty("getDataset", new FunctionObject("getDataset",
            getClass().getMethod("getDataset", intArgs), this));
         addProperty("removeDataset", new FunctionObject("removeDataset",
            getClass().getMethod("removeDataset", intArgs), this));
         addProperty("addLabel", new FunctionObject("addLabel",
            getClass().getMethod("addLabel", stringArgs), this));
         addProperty("getLabelCount", new FunctionObject(
            "getLabelCount", getClass().getMethod("getLabelCount", null), this));
         addProperty("getLabel", new FunctionObject("getLabel",
            getClass().getMethod("getLabel", intArgs), this));
         addProperty("removeLabel", new FunctionObject("removeLabel",
            getClass().getMethod("removeLabel", intArgs), this));
         addProperty("addAggregate", new FunctionObject("addAggregate",
            getClass().getMethod("addAggregate", stringArgs), this));
         addProperty("getAggregateCount", new FunctionObject(
            "getAggregateCount", getClass().getMethod("getAggregateCount", null), this));
         addProperty("getAggregate", new FunctionObject("getAggregate",
            getClass().getMethod("getAggregate", intArgs), this));
         addProperty("removeAggregate", new FunctionObject("removeAggregate",
            getClass().getMethod("removeAggregate", intArgs), this));
         addProperty("getAggregateFormula", new FunctionObject("getAggregateFormula",
            getClass().getMethod("getAggregateFormula", intArgs), this));
         addProperty("setAggregateFormula", new FunctionObject("setAggregateFormula",
            getClass().getMethod("setAggregateFormula", intStringArgs), this));
         addProperty("getLabelOrder", new FunctionObject(
            "getLabelOrder", getClass().getMethod("getLabelOrder", null), this));
         addProperty("getDatasetOrder", new FunctionObject(
            "getDatasetOrder", getClass().getMethod("getDatasetOrder", null), this));
         addProperty("getDatasetTopN", new FunctionObject(
            "getDatasetTopN", getClass().getMethod("getDatasetTopN", null), this));
         addProperty("setDatasetTopN", new FunctionObject(
            "setDatasetTopN", getClass().getMethod("setDatasetTopN", intArgs), this));
         addProperty("isDatasetTopNReverse", new FunctionObject(
            "isDatasetTopNReverse", getClass().getMethod("isDatasetTopNReverse", null), this));
         addProperty("setDatasetTopNReverse", new FunctionObject(
            "setDatasetTopNReverse", getClass().getMethod("setDatasetTopNReverse", booleanArgs), this));
         addProperty("getLabelTopN", new FunctionObject(
            "getLabelTopN", getClass().getMethod("getLabelTopN", null), this));
         addProperty("setLabelTopN", new FunctionObject(
            "setLabelTopN", getClass().getMethod("setLabelTopN", intArgs), this));
         addProperty("isLabelTopNReverse", new FunctionObject(
            "isLabelTopNReverse", getClass().getMethod("isLabelTopNReverse", null), this));
         addProperty("setLabelTopNReverse", new FunctionObject(
            "setLabelTopNReverse", getClass().getMethod("setLabelTopNReverse", booleanArgs), this));
         addProperty("addHiddenColumn", new FunctionObject(
            "addHiddenColumn", getClass().getMethod("addHiddenColumn", stringArgs), this));
         addProperty("removeHiddenColumn", new FunctionObject(
            "removeHiddenColumn", getClass().getMethod("removeHiddenColumn", stringArgs), this));
         // setOption takes a name and an Object value; the options registered below map those
         // names to ChartOption setters.
         addProperty("setOption", new FunctionObject(
            "setOption", getClass().getMethod("setOption", stringObjectArgs), this));
         addOption("LabelDateFormat", (chartOptionClass == null ?
                   (chartOptionClass = classForName("fendato.report.internal.binding.ChartOption")) :
                   chartOptionClass).getMethod("setLabelDateFormat", stringArgs));
         addOption("DatasetLabelDateFormat", (chartOptionClass == null ?
                   (chartOptionClass = classForName("fendato.report.internal.binding.ChartOption")) :
                   chartOptionClass).getMethod("setDatasetLabelDateFormat", stringArgs));
      }
      catch(Exception ex) {
         // Failures are only logged, which leaves the bean usable with whatever properties were
         // registered before the error.
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Set the row header of this element.
    */
   private void setRowHeader(BindingAttr attr, CompositeField field) {
      // The chart keeps all datasets in one composite field, stored as the first row header of the
      // crosstab summary.
      CrosstabAttr crosstab = getCrosstabAttr(attr);

      // With no row header yet, the composite is appended; otherwise header 0 is replaced, so at
      // most one row header is ever written here.
      if(crosstab.getRowHeaderCount() == 0) {
         crosstab.addRowHeader(field);
      }
      else {
         crosstab.setRowHeader(0, field);
      }
   }

   /**
    * Get the row header of this element.
    */
   private CompositeField getRowHeader(BindingAttr attr) {
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // Returns null rather than an empty composite when no dataset was ever added, and callers
      // treat that as zero datasets.
      return (crosstab.getRowHeaderCount() > 0) ?
         (CompositeField) crosstab.getRowHeader(0) : null;
   }

   /**
    * Set the column header of this element.
    */
   private void setColHeader(BindingAttr attr, CompositeField field) {
      // Labels live in one composite field held as the first column header, in the same way
      // datasets use the row header.
      CrosstabAttr crosstab = getCrosstabAttr(attr);

      if(crosstab.getColHeaderCount() == 0) {
         crosstab.addColHeader(field);
      }
      else {
         crosstab.setColHeader(0, field);
      }
   }

   /**
    * Get the column header of this element.
    */
   private CompositeField getColHeader(BindingAttr attr) {
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      return (crosstab.getColHeaderCount() > 0) ?
         (CompositeField) crosstab.getColHeader(0) : null;
   }

   /**
    * Add a dataset to the chart.
    */
   public void addDataset(String dataSet) {
      // The binding attribute is read, changed and then written back, so the change only takes
      // effect through setBindingAttr.
      BindingAttr attr = getBindingAttr();
      CompositeField rfield = getRowHeader(attr);

      // The first dataset creates the composite; later ones append to it, so datasets keep the
      // order in which they were added.
      if(rfield == null) {
         rfield = new CompositeField();
      }

      rfield.addField(createField(dataSet, false));
      // The header is written back even when it already existed, so header 0 always refers to the
      // updated composite.
      setRowHeader(attr, rfield);
      setBindingAttr(attr);
   }

   /**
    * Get the number of the datasets on the chart.
    */
   public int getDatasetCount() {
      CompositeField rfield = getRowHeader(getBindingAttr());
      return (rfield == null) ? 0 : rfield.getFieldCount();
   }

   /**
    * Get the name of the dataset at specified row index.
    * @param index row number.
    * @return name of the dataset.
    */
   public String getDataset(int index) {
      CompositeField rfield = getRowHeader(getBindingAttr());
      // An index outside 0 to count-1, or a missing composite, gives null instead of throwing.
      return (rfield == null || index < 0 || index >= rfield.getFieldCount()) ?
         null : rfield.getField(index).getName();
   }

   /**
    * Get the sorting order of the dataset field.
    * @return order number. -1 if not defined.
    */
   public int getDatasetOrder() {
      BindingAttr attr = getBindingAttr();
      CompositeField rfield = getRowHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // With no datasets the order is -1; otherwise it comes from the sort order the crosstab
      // holds for the whole composite.
      return (rfield == null) ?
         -1 : crosstab.getHeaderOrder(rfield).getOrder();
   }

   /**
    * Remove the dataset at the specified index.
    * This method has no effect if the specified index is out of range.
    * @param index row number.
    */
   public void removeDataset(int index) {
      BindingAttr attr = getBindingAttr();
      CompositeField rfield = getRowHeader(attr);

      // An index out of range returns before anything is written, so the binding stays unchanged.
      if(rfield == null || index < 0 || index >= rfield.getFieldCount()) {
         return;
      }

      // Removing the last dataset leaves an empty composite in place as header 0; it is not set
      // back to null.
      rfield.removeField(index);
      setRowHeader(attr, rfield);
      setBindingAttr(attr);
   }

   /**
    * Add a label to the chart.
    */
   public void addLabel(String label) {
      BindingAttr attr = getBindingAttr();
      // Mirrors addDataset but works on the column-header composite.
      CompositeField cfield = getColHeader(attr);

      if(cfield == null) {
         cfield = new CompositeField();
      }

      cfield.addField(createField(label, false));
      setColHeader(attr, cfield);
      setBindingAttr(attr);
   }

   /**
    * Get the number of the labels on the chart.
    */
   public int getLabelCount() {
      CompositeField cfield = getColHeader(getBindingAttr());
      return (cfield == null) ? 0 : cfield.getFieldCount();
   }

   /**
    * Get the name of the label at specified column index.
    * @param index column number.
    * @return name of the label.
    */
   public String getLabel(int index) {
      CompositeField cfield = getColHeader(getBindingAttr());
      return (cfield == null || index < 0 || index >= cfield.getFieldCount()) ?
         null : cfield.getField(index).getName();
   }

   /**
    * Get the sorting order of the label field.
    * @return order number. -1 if not defined.
    */
   public int getLabelOrder() {
      BindingAttr attr = getBindingAttr();
      CompositeField cfield = getColHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      return (cfield == null) ?
         -1 : crosstab.getHeaderOrder(cfield).getOrder();
   }

   /**
    * Remove the label at the specified index.
    * This method has no effect if the specified index is out of range.
    * @param index column number.
    */
   public void removeLabel(int index) {
      BindingAttr attr = getBindingAttr();
      CompositeField cfield = getColHeader(attr);

      // An index out of range returns before anything is written, so the binding stays unchanged.
      if(cfield == null || index < 0 || index >= cfield.getFieldCount()) {
         return;
      }

      // Removing the last label leaves an empty composite in place as the column header.
      cfield.removeField(index);
      setColHeader(attr, cfield);
      setBindingAttr(attr);
   }

   /**
    * Add an aggregate to the chart.
    */
   public void addAggregate(String aggregate) {
      BindingAttr attr = getBindingAttr();
      // Each call adds a new aggregate, even when one with the same name already exists.
      getCrosstabAttr(attr).addAggregate(new AggregateField(
         createField(aggregate, false)));
      setBindingAttr(attr);
   }

   /**
    * Get the number of the aggregates on the chart.
    */
   public int getAggregateCount() {
      return getCrosstabAttr(getBindingAttr()).getAggregateCount();
   }

   /**
    * Get the name of the aggregate at specified index.
    * @param index aggregate index.
    * @return name of the aggregate.
    */
   public String getAggregate(int index) {
      CrosstabAttr attr = getCrosstabAttr(getBindingAttr());
      // An index outside 0 to count-1 gives null instead of throwing.
      return (index < 0 || index >= attr.getAggregateCount()) ?
         null : attr.getAggregate(index).getName();
   }

   /**
    * Remove the aggregate at the specified index.
    * This method has no effect if the specified index is out of range.
    * @param index aggregate index.
    */
   public void removeAggregate(int index) {
      BindingAttr attr = getBindingAttr();
      CrosstabAttr crosstab = getCrosstabAttr(attr);

      // An index out of range returns before anything is written, so the binding stays unchanged.
      if(index < 0 || index >= crosstab.getAggregateCount()) {
         return;
      }

      crosstab.removeAggregate(index);
      setBindingAttr(attr);
   }

   /**
    * Set the formula field of the given aggregate.
    * This method has no effect if the specified index is out of range.
    * @param index aggregate index.
    * @param formula formula expression.
    */
   public void setAggregateFormula(int index, String formula) {
      BindingAttr attr = getBindingAttr();
      CrosstabAttr crosstab = getCrosstabAttr(attr);

      // An index out of range returns silently, and the binding is written back only when the
      // formula was actually set.
      if(index < 0 || index >= crosstab.getAggregateCount()) {
         return;
      }

      crosstab.getAggregate(index).setFormula(formula);
      setBindingAttr(attr);
   }

   /**
    * Get the formula field of the given aggregate.
    * @param index aggregate index.
    * @return formula expression.
    */
   public String getAggregateFormula(int index) {
      CrosstabAttr crosstab = getCrosstabAttr(getBindingAttr());

      // An index out of range gives null, the same value a script gets for an aggregate that has
      // no formula.
      if(index < 0 || index >= crosstab.getAggregateCount()) {
         return null;
      }

      return crosstab.getAggregate(index).getFormula();
   }

   /**
    * Get the number of top series selected. 0 if no top N is defined.
    */
   public int getDatasetTopN() {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getRowHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // Top-N settings are keyed by the header composite, so they are only found once at least one
      // dataset exists.
      TopNInfo topn = (head == null) ? null : crosstab.getTopN(head);

      return (topn != null) ? topn.getTopN() : 0;
   }

   /**
    * Set the number of top series selected.
    */
   public void setDatasetTopN(int topn) {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getRowHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // This updates an existing top-N entry and never creates one; without a dataset header or an
      // entry the call has no effect.
      TopNInfo topnc = (head == null) ? null : crosstab.getTopN(head);

      if(topnc != null) {
         topnc.setTopN(topn);
         setBindingAttr(attr);
      }
   }

   /**
    * Return true if top N series is reversed.
    */
   public boolean isDatasetTopNReverse() {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getRowHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      TopNInfo topn = (head == null) ? null : crosstab.getTopN(head);

      // With no dataset header or no top-N entry, the answer is false.
      return (topn != null) ? topn.isTopNReverse() : false;
   }

   /**
    * Set whether the top N series is reversed.
    */
   public void setDatasetTopNReverse(boolean reserve) {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getRowHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // This only changes an existing top-N entry; otherwise nothing is written.
      TopNInfo topn = (head == null) ? null : crosstab.getTopN(head);

      if(topn != null) {
         topn.setTopNReverse(reserve);
         setBindingAttr(attr);
      }
   }

   /**
    * Get the number of top sub series selected. 0 if no top N is defined.
    */
   public int getLabelTopN() {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getColHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // Same as getDatasetTopN but uses the label (column) header composite.
      TopNInfo topn = (head == null) ? null : crosstab.getTopN(head);

      return (topn != null) ? topn.getTopN() : 0;
   }

   /**
    * Set the number of top sub series selected.
    */
   public void setLabelTopN(int topn) {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getColHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // This updates an existing label top-N entry and never creates one; without it the call has
      // no effect.
      TopNInfo topnc = (head == null) ? null : crosstab.getTopN(head);

      if(topnc != null) {
         topnc.setTopN(topn);
         setBindingAttr(attr);
      }
   }

   /**
    * Return true if top N sub series is reversed.
    */
   public boolean isLabelTopNReverse() {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getColHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      TopNInfo topn = (head == null) ? null : crosstab.getTopN(head);

      // With no label header or no top-N entry, the answer is false.
      return (topn != null) ? topn.isTopNReverse() : false;
   }

   /**
    * Set whether the top N sub series is reversed.
    */
   public void setLabelTopNReverse(boolean reserve) {
      BindingAttr attr = getBindingAttr();
      CompositeField head = getColHeader(attr);
      CrosstabAttr crosstab = getCrosstabAttr(attr);
      // This only changes an existing label top-N entry; otherwise nothing is written.
      TopNInfo topn = (head == null) ? null : crosstab.getTopN(head);

      if(topn != null) {
         topn.setTopNReverse(reserve);
         setBindingAttr(attr);
      }
   }

   /**
    * Assumes the summary attribute of a chart binding is always a CrosstabAttr; any other type
    * makes the cast throw ClassCastException.
    */
   private CrosstabAttr getCrosstabAttr(BindingAttr attr) {
      return (CrosstabAttr) attr.getSummaryAttr();
   }

   /**
    * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lazy class
    * fields can be filled inside field initializers and expressions.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * These hold the lazily loaded classes; they are shared by all instances and written without
    * synchronization.
    */
   static Class stringClass;
   static Class objectClass;
   static Class chartOptionClass;
}
