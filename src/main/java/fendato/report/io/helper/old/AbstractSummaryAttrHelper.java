/*
 * Rebuilds a binding's summary and option settings from an older XML report layout. The public
 * read picks one of two paths from the binding element's type attribute: a grouped path (group
 * columns, summary columns, top-N, table/chart/section option) or a crosstab path (row and column
 * headers, aggregates with formulas, crosstab option and styles). Both paths mutate the
 * BindingAttr passed in, reusing its current summary or option when it already has the right type.
 * Child elements are handled in document order, so a later element can see or replace what an
 * earlier one stored on the binding.
 */
package fendato.report.io.helper.old;

import fendato.report.StyleFont;
import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.BindingOption;
import fendato.report.internal.binding.ChartOption;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SectionOption;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.TableOption;
import fendato.report.io.helper.OrderInfoHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import java.awt.Color;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless apart from the reportVersion and reportType fields inherited from FilterAttrHelper,
 * which are passed on when looking up the helper that reads groupSort elements.
 */
public class AbstractSummaryAttrHelper extends FilterAttrHelper {
   /**
    * Only the first summary child is read; with no summary child the binding comes back unchanged.
    * Any type other than "crosstab" takes the grouped path.
    */
   public Object read(Element elem, Object obj) throws Exception {
      BindingAttr attr = (BindingAttr)obj;
      String type = Tool.getAttribute(elem, "type");
      NodeList nodes = Tool.getChildNodesByTagName(elem, "summary");

      if(nodes.getLength() > 0) {
         if(type.equals("crosstab")) {
            readCrosstab((Element)nodes.item(0), attr);
         }
         else {
            readNormalGroup((Element)nodes.item(0), attr);
         }
      }

      return attr;
   }

   /**
    * Reads a grouped summary into a GroupAttr, then either merges it into a CrosstabAttr that a
    * chart option created during the loop, or installs it as the binding's summary.
    */
   private Object readNormalGroup(Element elem, BindingAttr attr)
      throws Exception
   {
      // An existing GroupAttr is reused so that group columns read earlier into the same binding
      // are kept and extended rather than replaced.
      SummaryAttr sumAttr = attr.getSummaryAttr();
      GroupAttr gattr = sumAttr instanceof GroupAttr ?
         (GroupAttr) sumAttr : new GroupAttr();

      // the sortonly option finds the groups read so far in the binding
      if(sumAttr == null) {
         attr.setSummaryAttr(gattr);
      }

      // Only the sorted flag is read from the summary element itself; everything else comes from
      // its children.
      readProperties(gattr, elem);
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            Element sub = (Element) nodes.item(i);

            // A groupCol with nested column elements forms a multi-column group; a groupCol
            // holding plain text forms a single-column group.
            if(sub.getTagName().equals("groupCol")) {
               NodeList children =
                  Tool.getChildNodesByTagName(sub, "column");

               if(children.getLength() > 0) {
                  readGroupColumn(gattr, sub);
               }
               else {
                  readGroupColumn2(gattr, sub);
               }
            }
            else if(sub.getTagName().equals("sumCol")) {
               readSummaryColumn(gattr, sub);
            }
            else if(sub.getTagName().equals("topn")) {
               readTopNInfo(gattr, sub);
            }
            else if(sub.getTagName().equals("option")) {
               // An option child can replace the binding's summary (a chart option installs a
               // CrosstabAttr) or clear the groups (sortonly), so groupCol elements that come
               // after it go into a gattr that may no longer be the binding's summary.
               readOptionInfo(attr, sub);
            }
         }
      }

      // if there is crosstab info in the cell
      SummaryAttr sum2Attr = attr.getSummaryAttr();

      // Reached when readChartOption replaced the summary. The groups and aggregates read here are
      // copied across only when the crosstab has none of its own, so headers already set from the
      // chart attributes win.
      if(sum2Attr instanceof CrosstabAttr) {
         // merge groupattr to crosstab.
         CrosstabAttr crosstab = (CrosstabAttr) sum2Attr;

         // Each group becomes a column header that keeps its group order. For example, groups A
         // and B with no existing column headers give column headers A then B.
         if(crosstab.getColHeaderCount() == 0 && gattr.getGroupCount() > 0) {
            for(int i = 0; i < gattr.getGroupCount(); i++) {
               Field hfield = gattr.getGroup(i);
               crosstab.addColHeader(hfield);
               crosstab.setHeaderOrder(hfield,
                  gattr.getGroupOrder(hfield));
            }
         }

         if(crosstab.getAggregateCount() == 0
            && gattr.getAggregateCount() > 0)
         {
            for(int i = 0; i < gattr.getAggregateCount(); i++) {
               crosstab.addAggregate(gattr.getAggregate(i));
            }
         }
      }
      else {
         // Reinstalls gattr, so a non-group summary the binding had before this call is replaced
         // by the groups just read.
         attr.setSummaryAttr(gattr);
      }

      sum2Attr = attr.getSummaryAttr();

      if(attr.getBindingOption() instanceof ChartOption &&
         sum2Attr.getAggregateCount() == 0)
      {
      }

      return attr;
   }

   private void readProperties(GroupAttr group, Element elem) {
      String val;

      if((val = Tool.getAttribute(elem, "sorted")) != null) {
         group.setSorted(val.equalsIgnoreCase("true"));
      }
   }

   /**
    * Builds one CompositeField from every column child, in document order, and registers it as a
    * single group with its order and summarize flag.
    */
   private void readGroupColumn(GroupAttr group, Element elem)
      throws Exception
   {
      Element osubelem = null;
      NodeList osubelems = Tool.getChildNodesByTagName(elem, "groupSort");

      if(osubelems.getLength() > 0) {
         osubelem = (Element) osubelems.item(0);
      }

      String order;
      NodeList children = Tool.getChildNodesByTagName(elem, "column");
      CompositeField cfield = new CompositeField();

      order = null;

      // The order variable is overwritten on each pass, so only the last column's order attribute
      // counts; if that last column has none, the groupCol's own order attribute is used, and the
      // default is 1.
      for(int i = 0; i < children.getLength(); i++) {
         Element sub = (Element) children.item(i);
         order = Tool.getAttribute(sub, "order");
         String name = Tool.getValue(sub);
         cfield.addField(new BaseField(name));
      }

      if(cfield.getFieldCount() > 0) {
         group.addGroup(cfield);
         int oindex = 1;

         if(order != null) {
            oindex = Integer.parseInt(order);
         }
         else {
            String val = Tool.getAttribute(elem, "order");
            oindex = (val != null) ? Integer.parseInt(val) : 1;
         }

         // The groupSort element, if present, is read by the helper registered for it, with the
         // parsed order index passed as the second argument. A non-numeric order attribute makes
         // Integer.parseInt throw NumberFormatException before this point.
         OrderInfo oinfo = (OrderInfo) ((OrderInfoHelper)
            ReportHelper.getReportHelper(osubelem, reportVersion, reportType))
            .read(osubelem, new Integer(oindex));
         group.setGroupOrder(cfield, oinfo);

         // The summarize flag is only set when the attribute is present, so GroupAttr's default
         // applies otherwise.
         String val = Tool.getAttribute(elem, "summarize");

         if(val != null) {
            group.setSummarize(cfield, val.equalsIgnoreCase("true"));
         }
      }
   }

   /**
    * Used for the plain-text form of groupCol. The single name is wrapped in a CompositeField so
    * both forms register the same kind of group.
    */
   private void readGroupColumn2(GroupAttr group, Element elem) {
      String name = Tool.getValue(elem);

      // A missing or empty name adds no group at all. A group that is added always gets
      // OrderInfo(1), since this form carries no order or groupSort.
      if(name != null && !name.equals("")) {
         CompositeField field = new CompositeField();
         field.addField(new BaseField(name));
         group.addGroup(field);
         group.setGroupOrder(field, new OrderInfo(1));
         String val = Tool.getAttribute(elem, "summarize");

         if(val != null) {
            group.setSummarize(field, val.equalsIgnoreCase("true"));
         }
      }
   }

   /**
    * Every summary column is registered as an aggregate of type "double". The formula is set only
    * when the formula attribute is present.
    */
   private void readSummaryColumn(GroupAttr group, Element elem) {
      String col = Tool.getValue(elem);
      String formula = "";
      AggregateField field = new AggregateField(new BaseField(col));
      String value;

      if((value = Tool.getAttribute(elem, "formula")) != null) {
         ((AggregateField)field).setFormula((formula = value));
      }

      ((AggregateField)field).setDataType("double");
      group.addAggregate(field);
   }

   /**
    * Top-N settings are applied directly to the group by TopNInfoHelper.
    */
   private void readTopNInfo(GroupAttr group, Element elem)
      throws Exception
   {
      TopNInfoHelper helper = new TopNInfoHelper();
      helper.read(elem, group);
   }


   /**
    * Read option info.
    */
   private void readOptionInfo(BindingAttr attr, Element elem)
      throws Exception
   {
      // Picks the option kind from the name of the node four levels above the option element: its
      // parent, then three more steps up. The chain is elem, then summary, then the element passed
      // to read, then two levels higher.
      Node parent = elem.getParentNode();
      int cnt = 3;

      // If the tree runs out before the count reaches zero, parent ends up null and the
      // attribute-based check below is used instead.
      while(parent != null && cnt > 0) {
         parent = parent.getParentNode();
         cnt--;
      }

      // Names starting with "Chart" give a chart option and names starting with "Section" give a
      // section option; any other name, including a document node's name, gives a table option.
      String pn = (parent != null) ? parent.getNodeName() : null;

      if(pn != null) {
         if(pn.startsWith("Chart")) {
            readChartOption(attr, elem);
         }
         else if(pn.startsWith("Section")) {
            readSectionOption(attr, elem);
         }
         else {
            readTableOption(attr, elem);
         }
      }
      // use the attribute to detect the type
      else {
         // Without a usable ancestor, any one of labelCol, datasetLabelCol or rowMajor marks the
         // option as a chart option.
         String labelCol = Tool.getAttribute(elem, "labelCol");
         String summaryCol = Tool.getAttribute(elem, "datasetLabelCol");
         String str = Tool.getAttribute(elem, "rowMajor");

         if(labelCol == null && summaryCol == null && str == null) {
            readTableOption(attr, elem);
         }
         else {
            readChartOption(attr, elem);
         }
      }
   }

   /**
    * Turns a chart option's label and dataset-label columns into a CrosstabAttr that replaces the
    * binding's summary, starting from a copy of the current summary.
    */
   private void readChartOption(BindingAttr attr, Element elem) {
      ChartOption option = new ChartOption();
      boolean rowMajor = false;
      String value;

      if((value = Tool.getAttribute(elem, "rowMajor")) != null) {
         rowMajor = value.equalsIgnoreCase("true");
      }

      // The current summary is copied rather than reused, so the GroupAttr held by readNormalGroup
      // is left unchanged and is merged back only where the crosstab lacks headers or aggregates.
      CrosstabAttr sub = new CrosstabAttr();
      sub.copy(attr.getSummaryAttr());
      String labelCol = Tool.getAttribute(elem, "labelCol");
      String summaryCol = Tool.getAttribute(elem, "datasetLabelCol");
      String aggField = Tool.getAttribute(elem, "summaryCol");
      String formula = Tool.getAttribute(elem, "formula");
      CompositeField rhead = new CompositeField();
      CompositeField chead = new CompositeField();

      // rowMajor decides which attribute goes on which side. With rowMajor false, labelCol="A" and
      // datasetLabelCol="B" give row header B and column header A; with rowMajor true they give
      // row A and column B.
      if(rowMajor) {
         if(labelCol != null) {
            rhead.addField(new BaseField(labelCol));
         }

         if(summaryCol != null) {
            chead.addField(new BaseField(summaryCol));
         }
      }
      else {
         if(summaryCol != null) {
            rhead.addField(new BaseField(summaryCol));
         }

         if(labelCol != null) {
            chead.addField(new BaseField(labelCol));
         }
      }

      if(aggField != null) {
         AggregateField agg = new AggregateField(new BaseField(aggField));
         agg.setFormula(formula);
         sub.addAggregate(agg);
      }

      // A row header is added only when there is also a column header. For example, with rowMajor
      // false and only datasetLabelCol set, neither header is added; with only labelCol set, just
      // the column header is added.
      if(rhead.getFieldCount() > 0 && chead.getFieldCount() > 0) {
         sub.addRowHeader(rhead);
      }

      if(chead.getFieldCount() > 0) {
         sub.addColHeader(chead);
      }

      attr.setSummaryAttr(sub);

      // set label date formats
      option.setLabelDateFormat(Tool.getAttribute(elem, "labelFormat"));
      option.setDatasetLabelDateFormat(
         Tool.getAttribute(elem, "datasetLabelFormat"));

      attr.setBindingOption(option);
   }

   /**
    * Builds a new TableOption from the option element's attributes. It can also rewrite the
    * binding's column selection orders and its group summary along the way.
    */
   private void readTableOption(BindingAttr attr, Element elem) {
      TableOption to = new TableOption();
      String value;

      if((value = Tool.getAttribute(elem, "showHeader")) != null) {
         to.setShowHeader(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "showGroupCols")) != null) {
         to.setShowGroupCols(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "inplace")) != null) {
         to.setInPlaceHeader(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "summaryOnly")) != null) {
         to.setSummaryOnly(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "hierarchy")) != null) {
         to.setKeepHierarchy(value.equalsIgnoreCase("true"));
      }

      // sortonly=true turns the matching group's sort into a column-selection sort, then clears
      // every group. It relies on getSummaryAttr being a GroupAttr, which readNormalGroup ensures
      // by installing gattr before its loop.
      if((value = Tool.getAttribute(elem, "sortonly")) != null) {
         if(value.equalsIgnoreCase("true")) {
            String fieldNames = Tool.getAttribute(elem, "sortColumn");

            if(fieldNames != null) {
               String ename = null;
               int index = 0;

               // Splits on the last dot: "orders.customer.id" gives entity "orders.customer" and
               // field "id"; without a dot the entity is null.
               if((index = fieldNames.lastIndexOf(".")) != -1) {
                  ename = fieldNames.substring(0, index);
                  fieldNames = fieldNames.substring(index + 1);
               }

               BaseField field = new BaseField(ename, fieldNames);
               GroupAttr summary = (GroupAttr) attr.getSummaryAttr();

               // Only the first group that contains the field is used; the loop stops there
               // whether or not its order was copied.
               for(int i = 0; i < summary.getGroupCount(); i++) {
                  Field group = summary.getGroup(i);

                  if(group.contains(field) != null) {
                     int order = summary.getGroupOrder(group).getOrder();

                     // Only orders 1 and 2 are passed to the column-selection field; any other
                     // order, or a field not in the selection (index -1), leaves the selection
                     // unchanged.
                     if(order == 1 || order == 2) {
                        ColumnSelectionAttr selSumAttr = attr.getColumnSelectionAttr();
                        index = selSumAttr.find(field);

                        if(index != -1) {
                           selSumAttr.getField(index).setOrder(order);
                        }
                     }

                     break;
                  }
               }

               // The summary is cleared whenever sortColumn is present, even when no group
               // matched.
               summary.clear();
            }
         }
      }

      if((value = Tool.getAttribute(elem, "breakAfter")) != null) {
         if(value.equalsIgnoreCase("true")) {
            Object summary = attr.getSummaryAttr();

            // Only the first group is marked break-after, and a clone is stored so the option does
            // not share that Field object with the summary.
            if(summary instanceof GroupAttr &&
               ((GroupAttr) summary).getGroupCount() > 0)
            {
               GroupAttr gat = (GroupAttr) summary;
               Field field = (Field) gat.getGroup(0);
               field = (Field) field.clone();
               to.setBreakAfterGroup(field, true);
            }
         }
      }

      if((value = Tool.getAttribute(elem, "grandTotal")) != null) {
         to.setGrandTotal(value.equalsIgnoreCase("true"));
      }

      // Labels are set unconditionally, so a missing attribute sets them to whatever
      // Tool.getAttribute returns for a missing attribute.
      to.setGrandLabel(Tool.getAttribute(elem, "grandLabel"));
      to.setSummaryLabel(Tool.getAttribute(elem, "summaryLabel"));

      // Each groupField child adds one more break-after group, built from its col names in
      // document order, on top of any set by breakAfter.
      NodeList groups = Tool.getChildNodesByTagName(elem, "groupField");

      for(int i = 0; i < groups.getLength(); i++) {
         Element gelem = (Element) groups.item(i);
         NodeList lst = Tool.getChildNodesByTagName(gelem, "col");
         CompositeField field = new CompositeField();

         for(int j = 0; j < lst.getLength(); j++) {
            Element fld = (Element) lst.item(j);
            String name = Tool.getValue(fld);
            field.addField(new BaseField(name));
         }

         to.setBreakAfterGroup(field, true);
      }

      // Replaces any binding option the binding already had, including one set by an earlier
      // option element.
      attr.setBindingOption(to);
   }

   /**
    * A section option only carries the grand-total flag.
    */
   private void readSectionOption(BindingAttr attr, Element elem) {
      SectionOption option = new SectionOption();
      String value;

      if((value = Tool.getAttribute(elem, "grandTotal")) != null) {
         option.setGrandTotal(value.equalsIgnoreCase("true"));
      }

      attr.setBindingOption(option);
   }

   /**
    * Reads a crosstab summary into the existing CrosstabAttr when there is one, otherwise into a
    * new one, and installs it after all children are read.
    */
   private Object readCrosstab(Element elem, BindingAttr attr)
      throws Exception
   {
      SummaryAttr srcAttr = attr.getSummaryAttr();
      // Option and style children write to the binding's option, not to sattr, so their order
      // relative to the crosstab element does not matter.
      CrosstabAttr sattr = srcAttr instanceof CrosstabAttr ?
         (CrosstabAttr) srcAttr : new CrosstabAttr();
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            Element sub = (Element) nodes.item(i);

            if(sub.getTagName().equals("crosstab")) {
               readCrosstabColumn(sattr, sub);
            }
            else if(sub.getTagName().equals("option")) {
               readCrossOptionInfo(attr, sub);
            }
            else if(sub.getTagName().equals("crosstabstyle")) {
               readStyleInfo(attr, sub);
            }
         }
      }

      attr.setSummaryAttr(sattr);

      return attr;
   }

   /**
    * Reads headers and aggregates for one crosstab element. Each sumCol waits in a queue until a
    * formula element pairs with it.
    */
   private void readCrosstabColumn(CrosstabAttr group, Element elem)
      throws Exception
   {
      readProperties(group, elem);

      // The queue keeps sumCol fields first-in first-out. For example, sumCol A, sumCol B, then
      // one formula gives A that formula; B is never added.
      Vector aggs = new Vector();
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            Element sub = (Element) nodes.item(i);

            if(sub.getTagName().equals("rowHeader")) {
               readRowHeader(group, sub);
            }
            else if(sub.getTagName().equals("colHeader")) {
               readColHeader(group, sub);
            }
            else if(sub.getTagName().equals("sumCol")) {
               String val = Tool.getValue(sub);
               AggregateField field = new AggregateField(new BaseField(val));
               aggs.add(field);
            }
            else if(sub.getTagName().equals("formula")) {
               // A formula with no waiting sumCol is ignored, and an aggregate is added to the
               // crosstab only when a formula arrives for it.
               AggregateField field = null;

               if(aggs.size() > 0) {
                  field = (AggregateField) aggs.get(0);
                  aggs.removeElementAt(0);
               }

               if(field != null) {
                  String value = Tool.getValue(sub);
                  field.setFormula(value);
                  group.addAggregate(field);
                  field = null;
               }
            }
         }
      }
   }

   /**
    * Each suppression flag is set only when its attribute is present; "true" in any letter case
    * sets it, and any other value clears it.
    */
   private void readProperties(CrosstabAttr attr, Element elem) {
      String value;

      if((value = Tool.getAttribute(elem, "supRowGrandTotal")) != null) {
         attr.setSuppressRowGrandTotal(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "supColGrandTotal")) != null) {
         attr.setSuppressColumnGrandTotal(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "supRowSubtotal")) != null) {
         attr.setSuppressRowSubtotal(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "supColSubtotal")) != null) {
         attr.setSuppressColumnSubtotal(value.equalsIgnoreCase("true"));
      }
   }

   /**
    * The header is added before its group-total flag and order are set, so those settings refer to
    * a field the crosstab already holds.
    */
   private void readRowHeader(CrosstabAttr crosstab, Element elem)
      throws Exception
   {
      BaseField field = new BaseField(Tool.getValue(elem));
      crosstab.addRowHeader(field);
      String value;

      if((value = Tool.getAttribute(elem, "supRowGroupTotal")) != null) {
         crosstab.setSuppressGroupTotal(field, value.equalsIgnoreCase("true"));
      }

      NodeList onodes =
         Tool.getChildNodesByTagName(elem, "groupSort");

      // Only the first groupSort child is read, with null as the second argument, so any default
      // order comes from the helper and not from here.
      if(onodes.getLength() > 0) {
         OrderInfo oinfo = (OrderInfo) ((OrderInfoHelper)
            ReportHelper.getReportHelper((Element) onodes.item(0),
            reportVersion, reportType)).read((Element) onodes.item(0), null);
         crosstab.setHeaderOrder(field, oinfo);
      }
   }

   /**
    * Reads a column header the same way readRowHeader reads a row header, using the
    * supColGroupTotal attribute.
    */
   private void readColHeader(CrosstabAttr crosstab, Element elem)
      throws Exception
   {
      BaseField field = new BaseField(Tool.getValue(elem));
      crosstab.addColHeader(field);
      String value;

      if((value = Tool.getAttribute(elem, "supColGroupTotal")) != null) {
         crosstab.setSuppressGroupTotal(field, value.equalsIgnoreCase("true"));
      }

      NodeList onodes =
         Tool.getChildNodesByTagName(elem, "groupSort");

      if(onodes.getLength() > 0) {
         OrderInfo oinfo = (OrderInfo)((OrderInfoHelper)
            ReportHelper.getReportHelper((Element) onodes.item(0),
            reportVersion, reportType)).read((Element) onodes.item(0), null);
         crosstab.setHeaderOrder(field, oinfo);
      }
   }

   /**
    * Read option info.
    */
   private void readCrossOptionInfo(BindingAttr attr, Element elem)
      throws Exception
   {
      // An existing CrosstabOption is reused so that styles stored by readStyleInfo are not lost,
      // whichever of the two elements comes first.
      BindingOption option = attr.getBindingOption();

      if(!(option instanceof CrosstabOption)) {
         option = new CrosstabOption();
      }

      CrosstabOption coption = (CrosstabOption) option;

      String value;

      if((value = Tool.getAttribute(elem, "orderC")) != null) {
         // Numeric attributes go through Integer.parseInt, so a non-numeric orderC, orderR or
         // percentageDirection throws NumberFormatException.
         coption.setColOrder(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(elem, "orderR")) != null) {
         coption.setRowOrder(Integer.parseInt(value));
      }

      // read the "keepHeader" attribute
      if((value = Tool.getAttribute(elem, "keepHeader")) != null) {
         coption.setKeepColHeader(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(elem, "summarySideBySide")) != null) {
         coption.setSummarySideBySide(value.equalsIgnoreCase("true"));
      }

      // read the "fillBlankWith0" attribute
      if((value = Tool.getAttribute(elem, "fillBlankWith0")) != null) {
         coption.setFillBlankWithZero(value.equalsIgnoreCase("true"));
      }

      // read the "repeatRowLabels" attribute
      if((value = Tool.getAttribute(elem, "repeatRowLabels")) != null) {
         coption.setRepeatRowLabels(value.equalsIgnoreCase("true"));
      }

      // read the "rowTotalOnTop" attribute
      if((value = Tool.getAttribute(elem, "rowTotalOnTop")) != null) {
         coption.setRowTotalOnTop(value.equalsIgnoreCase("true"));
      }

      // read the "columnTotalOnFirst" attribute
      if((value = Tool.getAttribute(elem, "columnTotalOnFirst")) != null) {
         coption.setColumnTotalOnFirst(value.equalsIgnoreCase("true"));
      }

      // read the "percentageDirection" attribute
      if((value = Tool.getAttribute(elem, "percentageDirection")) != null) {
         coption.setPercentageDirection(Integer.parseInt(value));
      }

      // Setting the option again is needed when a new CrosstabOption was created above; for a
      // reused one it is the same object.
      attr.setBindingOption(coption);
   }

   private void readStyleInfo(BindingAttr attr, Element elem)
      throws Exception
   {
      // Styles go into the existing crosstab option when there is one. A newly created option is
      // set onto the binding here.
      BindingOption option = attr.getBindingOption();

      if(!(option instanceof CrosstabOption)) {
         option = new CrosstabOption();
         attr.setBindingOption(option);
      }

      CrosstabOption coption = (CrosstabOption) option;
      // read properties
      readProperties(coption, elem);

      // rowHeader and colHeader here carry styles only and go to the CrosstabOption overloads, not
      // the header-adding ones used for crosstab elements.
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            Element sub = (Element) nodes.item(i);

            if(sub.getTagName().equals("rowHeader")) {
               readRowHeader(coption, sub);
            }
            else if(sub.getTagName().equals("colHeader")) {
               readColHeader(coption, sub);
            }
            else if(sub.getTagName().equals("CrosstabGrid")) {
               readCrosstabGrid(coption, sub);
            }
         }
      }
   }

   /**
    * Read properties.
    */
   private void readProperties(CrosstabOption coption, Element elem) {
      // Grand-total styles are stored under the field CrosstabOption.toField("") returns, rather
      // than under a header name as the per-header readers do.
      Field field = CrosstabOption.toField("");
      String value;

      if((value = Tool.getAttribute(elem, "RowGrandBackground")) != null) {
         // Colors are decimal integers passed to java.awt.Color(int), which uses the low 24 bits
         // as RGB and makes the color opaque. For example, "16711680" gives red 255, green 0, blue
         // 0, and "-1" gives white.
         coption.setRowBackground(field,
            new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "RowGrandForeground")) != null) {
         coption.setRowForeground(field,
            new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "RowGrandFont")) != null) {
         coption.setRowFont(field, StyleFont.decode(value));
      }

      if((value = Tool.getAttribute(elem, "ColGrandBackground")) != null) {
         coption.setColBackground(field,
            new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "ColGrandForeground")) != null) {
         coption.setColForeground(field,
            new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "ColGrandFont")) != null) {
         coption.setColFont(field, StyleFont.decode(value));
      }
   }

   /**
    * Read row header.
    */
   private void readRowHeader(CrosstabOption coption, Element elem) {
      // Styles are keyed by a new BaseField built from the element's text, so they match the
      // header with that name.
      BaseField field = new BaseField(Tool.getValue(elem));
      String value;

      if((value = Tool.getAttribute(elem, "Background")) != null) {
         coption.setRowBackground(field, new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "Foreground")) != null) {
         coption.setRowForeground(field, new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "Font")) != null) {
         coption.setRowFont(field, StyleFont.decode(value));
      }
   }

   /**
    * Read column header.
    */
   private void readColHeader(CrosstabOption coption, Element elem) {
      BaseField field = new BaseField(Tool.getValue(elem));
      String value;

      if((value = Tool.getAttribute(elem, "Background")) != null) {
         coption.setColBackground(field, new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "Foreground")) != null) {
         coption.setColForeground(field, new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(elem, "Font")) != null) {
         coption.setColFont(field, StyleFont.decode(value));
      }
   }

   /**
    * Read the crosstab grid.
    */
   private void readCrosstabGrid(CrosstabOption coption, Element elem) {
      // A new grid always replaces the option's grid, so a CrosstabGrid element with no Border
      // children clears any earlier borders.
      CrosstabGrid grid = new CrosstabGrid();
      NodeList list = Tool.getChildNodesByTagName(elem, "Border");

      for(int i = 0; i < list.getLength(); i++) {
         Element sub = (Element) list.item(i);
         String view = Tool.getAttribute(sub, "type");
         String mode = Tool.getAttribute(sub, "style");
         String color = Tool.getAttribute(sub, "color");

         // A Border needs both type and style to be applied; color is optional and is applied only
         // to a border that was set.
         if(view != null && mode != null) {
            int type = Integer.parseInt(view);
            grid.setBorder(type, Integer.parseInt(mode));

            if(color != null) {
               grid.setBorderColor(type, new Color(Integer.parseInt(color)));
            }
         }
      }

      coption.setCrosstabGrid(grid);
   }
}
