/*
 * Converts legacy grouping, crosstab and chart dataset settings into the newer binding classes.
 * Each public port overload fills the given new attribute from the old one. For table and chart
 * elements it then builds a matching option object and stores it on the element's binding
 * attribute; section elements get no option. Group columns arrive as arrays of names and become
 * composite fields, while single names become base fields or one-member composites. Top-N settings
 * find their aggregate by index in the already filled attribute, so aggregates must be ported
 * before top-N.
 */
package fendato.report.internal.binding.old;

import fendato.report.internal.ChartElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.ChartOption;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.TableOption;
import fendato.report.internal.binding.TopNInfo;

/**
 * SummaryInfoPorter convert old ruler into new rule classes.
 */
public class SummaryInfoPorter {
   public static void port(TableElementDef element, GroupAttr attr,
                           GroupAttrOld oattr) {
      port(attr, oattr);
      // Must follow port: getAggregateIndex searches the aggregates that port just added.
      portTopN(attr, oattr);

      TableOption option = portOption(oattr);

      // Only the first group gets the break; it is cloned so the option does not hold the same
      // field object as the group attribute.
      if(oattr.isBreakAfter() && attr.getGroupCount() > 0) {
         option.setBreakAfterGroup((Field) attr.getGroup(0).clone(), true);
      }

      element.getBindingAttr().setBindingOption(option);
   }

   public static void port(TableElementDef element, CrosstabAttr attr,
      CrosstabAttrOld oattr) {
      port(attr, oattr);

      CrosstabOption option = portOption(oattr);
      element.getBindingAttr().setBindingOption(option);
   }

   public static void port(SectionElementDef element, GroupAttr attr,
      GroupAttrOld oattr) {
      port(attr, oattr);
      portTopN(attr, oattr);
   }

   public static void port(ChartElementDef element, CrosstabAttr attr,
        DatasetAttrOld oattr) {
      // The dataset label column becomes a row header and the label column a column header, each
      // as a one-member composite.
      port(attr, oattr);
      portTopN(attr, oattr);
      ChartOption option = portOption(oattr);
      element.getBindingAttr().setBindingOption(option);
   }

   /**
    * Copy old ruler information to new ruler.
    */
   private static void port(GroupAttr attr, SummaryAttrOld oattr) {
      // A null old attribute leaves the new attribute unchanged.
      if(oattr == null) {
         return;
      }

      attr.setSorted(oattr.isSorted());

      String[][] groups = oattr.getGroupCols();

      // Each entry is an array of column names merged into one composite group, e.g.
      // {"state","city"} gives a composite of two base fields.
      for(int i = 0; i < groups.length; i++) {
         Field field = createField(groups[i]);
         attr.addGroup(field);
         // Order and summarize flags are looked up with the same name array that defined the
         // group.
         attr.setGroupOrder(field, oattr.getGroupOrder(groups[i]));
         attr.setSummarize(field, oattr.isSummarize(groups[i]));
      }

      String[] aggs = oattr.getSummaryCols();

      // Formulas are matched by position, so summary column i takes formula i.
      for(int i = 0; i < aggs.length; i++) {
         AggregateField field = new AggregateField(new BaseField(aggs[i]));
         field.setFormula(oattr.getFormula(i));
         attr.addAggregate(field);
      }
   }

   /**
    * Copy old topn.
    */
   private static void portTopN(SummaryAttr attr, GroupAttrOld oattr) {
      // Without a top-N group column there is no top-N to port.
      if(oattr == null || oattr.getTopNGroupCol() == null) {
         return;
      }

      TopNInfo info = new TopNInfo();
      info.setTopN(oattr.getTopN());
      // Resolves the old summary column name to the position of the aggregate with that column
      // added by port.
      info.setTopNSummaryCol(
         attr.getAggregateIndex(new BaseField(oattr.getTopNSummaryCol())));
      info.setTopNReverse(oattr.isTopNReverse());
      // The single group column is wrapped in an array so it becomes a composite, the same shape
      // port gives to groups.
      attr.setTopN(createField(new String[] {oattr.getTopNGroupCol()}), info);
   }

   /**
    * Copy old topn.
    */
   private static void portTopN(SummaryAttr attr, DatasetAttrOld data) {
      // Here only a null dataset skips the step.
      if(data == null) {
         return;
      }

      TopNInfo info = new TopNInfo();
      info.setTopN(data.getTopN());
      info.setTopNSummaryCol(
         attr.getAggregateIndex(new BaseField(data.getTopNSummaryCol())));
      info.setTopNReverse(data.isTopNReverse());
      // Wrapped as a one-member composite to match the headers added by the dataset port.
      attr.setTopN(createField(data.getTopNGroupCol(), true), info);
   }

   /**
    * Port old group format to table option.
    */
   private static TableOption portOption(GroupAttrOld oattr) {
      // A null old attribute yields an option with default settings.
      TableOption option = new TableOption();

      if(oattr != null) {
         option.setGrandLabel(oattr.getGrandLabel());
         option.setGrandTotal(oattr.isGrandTotal());
         option.setSummaryLabel(oattr.getSummaryLabel());
         option.setInPlaceHeader(oattr.isInPlaceHeader());
         option.setShowGroupCols(oattr.isShowGroupCols());
         option.setShowHeader(oattr.isShowHeader());
      }

      return option;
   }

   /**
    * Port old group format to chart option.
    */
   private static ChartOption portOption(DatasetAttrOld oattr) {
      ChartOption option = new ChartOption();

      if(oattr != null) {
         option.setDatasetLabelDateFormat(oattr.getDatasetLabelDateFormat());
         option.setLabelDateFormat(oattr.getLabelDateFormat());
      }

      return option;
   }

   /**
    * Copy old ruler information to new ruler.
    */
   private static void port(CrosstabAttr attr, DatasetAttrOld oattr) {
      if(oattr == null) {
         return;
      }

      if(oattr.getDatasetLabelColumn() != null) {
         attr.addRowHeader(createField(oattr.getDatasetLabelColumn(), true));
      }

      if(oattr.getLabelColumn() != null) {
         attr.addColHeader(createField(oattr.getLabelColumn(), true));
      }

      if(oattr.getSummaryColumn() != null) {
         AggregateField field = new AggregateField(
            new BaseField(oattr.getSummaryColumn()));
         field.setFormula(oattr.getFormula());
         attr.addAggregate(field);
      }
   }

   /**
    * Copy old ruler information to new ruler.
    */
   private static void port(CrosstabAttr attr, CrosstabAttrOld oattr) {
      // Cleared before the null check, so a null old attribute leaves an empty crosstab.
      attr.clear();

      if(oattr == null) {
         return;
      }

      String[] rows = oattr.getRowHeaders();

      for(int i = 0; i < rows.length; i++) {
         // Crosstab headers stay plain base fields; totals are suppressed per header name.
         BaseField field = new BaseField(rows[i]);
         attr.addRowHeader(field);
         attr.setSuppressGroupTotal(field, oattr.getSuppressRowGroupTotal(rows[i]));
      }

      String[] cols = oattr.getColHeaders();

      for(int i = 0; i < cols.length; i++) {
         BaseField field = new BaseField(cols[i]);
         attr.addColHeader(field);
         attr.setSuppressGroupTotal(field, oattr.getSuppressColumnGroupTotal(cols[i]));
      }

      String[] aggs = oattr.getSummaryCol();

      for(int i = 0; i < aggs.length; i++) {
         AggregateField field = new AggregateField(new BaseField(aggs[i]));
         field.setFormula(oattr.getFormula(i));
         attr.addAggregate(field);
      }

      // Grand totals carry over directly from the old flags.
      attr.setSuppressRowGrandTotal(oattr.isSuppressRowGrandTotal());
      attr.setSuppressColumnGrandTotal(oattr.isSuppressColumnGrandTotal());
      // the group totals of each header decide
      attr.setSuppressRowSubtotal(false);
      attr.setSuppressColumnSubtotal(false);
   }

   /**
    * Port old crosstab attributes to new crosstab format.
    */
   private static CrosstabOption portOption(CrosstabAttrOld oattr) {
      CrosstabOption option = new CrosstabOption();

      if(oattr == null) {
         return option;
      }

      option.setColOrder(oattr.getColOrder());
      option.setColumnTotalOnFirst(oattr.isColumnTotalOnFirst());
      option.setFillBlankWithZero(oattr.isFillBlankWithZero());
      option.setKeepColHeader(oattr.isKeepColHeader());
      option.setPercentageDirection(oattr.getPercentageDirection());
      option.setRepeatRowLabels(oattr.isRepeatRowLabels());
      option.setRowOrder(oattr.getRowOrder());
      option.setRowTotalOnTop(oattr.isRowTotalOnTop());

      String[] rows = oattr.getRowHeaders();
      // Key under which the option stores settings that the old attribute keeps for a null header
      // name; it serves both row and column styles below.
      Field compositeField = CrosstabOption.toField(null);
      String nullHeader = null;

      for(int i = 0; i < rows.length; i++) {
         // A plain base field, the same shape as the row headers added by port.
         Field field = createField(rows[i]);
         option.setRowForeground(field, oattr.getRowForeground(rows[i]));
         option.setRowBackground(field, oattr.getRowBackground(rows[i]));
         option.setRowFont(field, oattr.getRowFont(rows[i]));
      }

      // apply the settings stored for the null row header
      option.setRowForeground(compositeField, oattr.getRowForeground(nullHeader));
      option.setRowBackground(compositeField, oattr.getRowBackground(nullHeader));
      option.setRowFont(compositeField, oattr.getRowFont(nullHeader));

      String[] cols = oattr.getColHeaders();

      for(int i = 0; i < cols.length; i++) {
         Field field = createField(cols[i]);
         option.setColForeground(field, oattr.getColForeground(cols[i]));
         option.setColBackground(field, oattr.getColBackground(cols[i]));
         option.setColFont(field, oattr.getColFont(cols[i]));
      }

      // apply the settings stored for the null column header
      option.setColForeground(compositeField, oattr.getColForeground(nullHeader));
      option.setColBackground(compositeField, oattr.getColBackground(nullHeader));
      option.setColFont(compositeField, oattr.getColFont(nullHeader));

      // Grid settings are passed over unchanged.
      option.setCrosstabGrid(oattr.getGrid());
      return option;
   }

   /**
    * Create a field from a merged field array.
    */
   private static Field createField(String[] arr) {
      // Each name becomes a base field; an empty array gives an empty composite.
      CompositeField group = new CompositeField();

      for(int i = 0; i < arr.length; i++) {
         group.addField(createField(arr[i]));
      }

      return group;
   }

   /**
    * Create a field from a column name.
    */
   private static Field createField(String col) {
      return createField(col, false);
   }

   /**
    * Create a field from a column name.
    */
   private static Field createField(String col, boolean asComposite) {
      // The composite form is used for chart headers and the dataset top-N field so they match
      // each other.
      if(asComposite) {
         CompositeField cgroup = new CompositeField();
         cgroup.addField(new BaseField(col));
         return cgroup;
      }

      return new BaseField(col);
   }
}
