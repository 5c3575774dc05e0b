package fendato.report.io.helper.old;

import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.old.GroupAttrOld;
import fendato.report.io.helper.OrderInfoHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReportHelper of GroupAttr.
 *
 *
 */
public class GroupAttrHelper extends FilterAttrHelper4_4 {
   /**
    * <pre>
    * Document Type Definition:
    *      &lt;!ELEMENT aggregate ((attribute)*, filter?, (formulaColumn)*, (groupCol)*, (sumCol)*)+&gt;
    *      &lt;!ATTLIST aggregate
    *           formula (none|sum|avg|count|max|min|first|last) #IMPLIED
    *           distinct (true|false) #IMPLIED
    *           sorted (true|false) #IMPLIED
    *           showHeader (true|false) #IMPLIED
    *           showGroupCols (true|false) #IMPLIED
    *           inplace (true|false) #IMPLIED
    *           breakAfter (true|false) #IMPLIED
    *           grandTotal (true|false) #IMPLIED
    *           grandLabel CDATA #IMPLIED
    *           summaryLabel CDATA #IMPLIED
    *           topN (#IMPLIED) #IMPLIED
    *           topNReverse (true|false) #IMPLIED
    *           topNGroupCol (#PCDATA) #IMPLIED
    *           topNSummaryCol (#PCDATA) #IMPLIED &gt;
    *      &lt;!ELEMENT formula (#PCDATA)&gt;
    *      &lt;!ELEMENT groupCol (groupSort?)&gt;
    *      &lt;!ATTLIST groupCol
    *           summarize (true|false) #IMPLIED&gt;
    *      &lt;!ELEMENT sumCol (#PCDATA)&gt;
    * </pre>
    */
   @Override
   public Object read(Element elem, Object obj) throws Exception {
      // A new group attribute is always built; the passed object is ignored.
      GroupAttrOld gattr = new GroupAttrOld();

      //read the filter properties:
      readFilterProperties(gattr, elem);
      //read the formula columns:
      readFormulaColumns(gattr, elem);

      // All direct children are scanned in document order, so summary columns get indexes in the
      // order they appear.
      NodeList nlist = elem.getChildNodes();

      for(int i = 0; i < nlist.getLength(); i++) {
         if(!(nlist.item(i) instanceof Element)) {
            continue;
         }

         elem = (Element)nlist.item(i);

         // A groupCol with column children uses the newer format; one without them holds the
         // single column name as its own text.
         if(elem.getTagName().equals("groupCol")) { // groupCol
            NodeList columns = Tool.getChildNodesByTagName(elem, "column");

            if(columns.getLength() > 0) {
               readGroupColumn(gattr, elem);
            }
            // old group column without column elements
            else {
               readGroupColumn2(gattr, elem);
            }
         }
         else if(elem.getTagName().equals("sumCol")) { // sumCol
            // The formula attribute of the parent aggregate element is the default for every
            // summary column that has no formula of its own.
            readSummaryColumn(gattr, elem,
                              Tool.getAttribute((Element) elem.getParentNode(),
                                                "formula"));
         }
      }

      return gattr;
   }

   /**
    * Read the filter properties. For full detail, see <tt>
    * Document Type Definition:
    *    &lt;!ATTLIST filter
    *           %filter_props;&gt;
    *
    *    &lt;!ENTITY % filter_props
    *         "class   CDATA #IMPLIED
    *         type    CDATA #IMPLIED
    *         formula CDATA #IMPLIED
    *         sorted (true|false) #IMPLIED
    *         showHeader (true|false) #IMPLIED
    *         showGroupCols (true|false) #IMPLIED
    *         inplace (true|false) #IMPLIED
    *         breakAfter (true|false) #IMPLIED
    *         grandTotal (true|false) #IMPLIED
    *         grandLabel CDATA #IMPLIED
    *         summaryLabel CDATA #IMPLIED
    *         topN (#IMPLIED) #IMPLIED
    *         topNReverse (true|false) #IMPLIED" &gt;
    *         topNGroupCol (#PCDATA) #IMPLIED
    *         topNSummaryCol (#PCDATA) #IMPLIED
    * </tt>
    *
    * @param gattr the GroupAttr parsed.
    * @param elem the DOM element of the XML tree.
    */
   private void readFilterProperties(GroupAttrOld gattr, Element elem) {
      String sorted = null;

      // Each flag is set only when present, so the GroupAttrOld defaults survive for missing
      // attributes; any value other than "true", ignoring case, means false.
      if((sorted = Tool.getAttribute(elem, "sorted")) != null) {
         gattr.setSorted(sorted.equalsIgnoreCase("true"));
      }

      String showHeader = null;

      if((showHeader = Tool.getAttribute(elem, "showHeader")) != null) {
         gattr.setShowHeader(showHeader.equalsIgnoreCase("true"));
      }

      String showGroupCols = null;

      if((showGroupCols = Tool.getAttribute(elem, "showGroupCols")) != null) {
         gattr.setShowGroupCols(showGroupCols.equalsIgnoreCase("true"));
      }

      String inplace = null;

      if((inplace = Tool.getAttribute(elem, "inplace")) != null) {
         gattr.setInPlaceHeader(inplace.equalsIgnoreCase("true"));
      }

      String breakAfter = null;

      if((breakAfter = Tool.getAttribute(elem, "breakAfter")) != null) {
         gattr.setBreakAfter(breakAfter.equalsIgnoreCase("true"));
      }

      String grandTotal = null;

      if((grandTotal = Tool.getAttribute(elem, "grandTotal")) != null) {
         gattr.setGrandTotal(grandTotal.equalsIgnoreCase("true"));
      }

      String topN = null;

      if((topN = Tool.getAttribute(elem,"topN")) != null) {
         // A topN value that is not an integer throws NumberFormatException and stops the whole
         // read.
         gattr.setTopN(Integer.parseInt(topN));
      }

      String topReverse = null;

      if((topReverse = Tool.getAttribute(elem,"topNReverse")) != null) {
         gattr.setTopNReverse(topReverse.equalsIgnoreCase("true"));
      }

      // These four are set unconditionally, so missing attributes overwrite earlier values with
      // null.
      gattr.setGrandLabel(Tool.getAttribute(elem, "grandLabel"));
      gattr.setSummaryLabel(Tool.getAttribute(elem,"summaryLabel"));
      gattr.setTopNGroupCol(Tool.getAttribute(elem,"topNGroupCol"));
      gattr.setTopNSummaryCol(Tool.getAttribute(elem,"topNSummaryCol"));
   }

   /**
    * Read the group column int this GroupAttr.
    *
    * <tt>
    * <pre>
    * Document Type Definition:
    *    &lt;!ELEMENT groupCol (column+, groupSort?)&gt;
    *    &lt;!ATTLIST groupCol
    *         summarize (true|false) #IMPLIED
    *         order (#PCDATA) #IMPLIED&gt;
    *
    *    &lt;!ELEMENT column (#PCDATA)&gt;
    *    &lt;!ATTLIST column
    *         order (#PCDATA) #IMPLIED&gt;
    *
    *    &lt;!ELEMENT groupSort (trace+)&gt;
    *    &lt;!ATTLIST groupSort
    *         freeform (true|false) #IMPLIED&gt;
    *
    * </pre>
    * </tt>
    *
    * @param gattr the GroupAttr parsed.
    * @param elem the groupCol DOM element.
    */
   private void readGroupColumn(GroupAttrOld gattr, Element elem)
      throws Exception
   {
      // The sort element is optional; smode stays null when absent and is still passed to the
      // order-info helper below.
      Element smode = null;
      NodeList smodes = Tool.getChildNodesByTagName(elem, "groupSort");

      if(smodes.getLength() > 0) {
         smode = (Element)smodes.item(0);
      }

      //1. column
      NodeList columns = Tool.getChildNodesByTagName(elem, "column");
      String[] columnNames = new String[columns.getLength()];
      String ord = null;

      for(int i = 0; i < columns.getLength(); i++) {
         Element column = (Element)columns.item(i);
         // Only the order attribute of the last column survives the loop, so it alone decides the
         // group order.
         ord = Tool.getAttribute(column, "order");

         columnNames[i] = Tool.getValue(column);
      }

      if(columnNames.length > 0) {
         gattr.addGroupCol(columnNames);

         // Group order defaults to 1 when neither the last column nor the groupCol element gives
         // one.
         int order = 1;

         if(ord != null) { // deal with order attribute of column.
            order = Integer.parseInt(ord);
         }
         else {
            if((ord = Tool.getAttribute(elem, "order")) != null) {
               order = Integer.parseInt(ord); // order attribute of groupCol.
            }
         }

         // The column order is passed as the seed object to the OrderInfoHelper, which builds the
         // order info from it and the optional groupSort element.
         gattr.setGroupOrder(columnNames,
                            (OrderInfo) ((OrderInfoHelper) getReportHelper(smode,
               reportVersion, reportType)).read(smode, new Integer(order)));

         //read the summarize attribute:
         String summarize = null;

         if((summarize = Tool.getAttribute(elem, "summarize")) != null) {
            gattr.setSummarize(columnNames, summarize.equalsIgnoreCase("true"));
         }
      }
   }

   /**
    * Parse old groupcols element. Since the column is only one, and there
    * may not be element 'groupSort', it needs create OrderInfo instance.
    * <PRE>
    * Document Type Definition:
    *      &lt;!ELEMENT groupCol (#PCDATA)&gt;
    *      &lt;!ATTLIST groupCol
    *           summarize (true|false) #IMPLIED&gt;
    * </PRE>
    * @see GroupAttrHelper.readGroupColumn
    */
   private void readGroupColumn2(GroupAttrOld gattr, Element elem) {
      //keep compatibility.
      String column = Tool.getValue(elem);

      // A legacy groupCol with an empty body adds no group at all.
      if(column == null || column.equals("")) {
         return;
      }

      String[] columnNames = new String[1];
      columnNames[0] = column;

      gattr.addGroupCol(columnNames);
      // Legacy groups have no sort element, so an order info with order 1 is built directly.
      gattr.setGroupOrder(columnNames, new OrderInfo(1));

      //read the summarize attribute:
      String summarize = null;

      if((summarize = Tool.getAttribute(elem, "summarize")) != null) {
         gattr.setSummarize(columnNames, summarize.equalsIgnoreCase("true"));
      }
   }

   /**
    * Read the summary column in this GrouAttr. For Full detail of summary
    * column, see <tt>
    * Document Type Definition:
    *    &lt;!ELEMENT sumCol (#PCDATA)&gt;
    *    &lt;!ATTLIST sumCol
    *         formula (none|sum|avg|count|max|min|first|last) #IMPLIED&gt;
    *
    * </pre>
    * </tt>
    *
    * @param gattr the GroupAttr parsed.
    * @param elem the summary column DOM element.
    */
   private void readSummaryColumn(GroupAttrOld gattr, Element elem,
                                  String def) {
      String col = Tool.getValue(elem);
      String fname = def;
      String tmp = null;

      // An own formula attribute overrides the aggregate default; when neither exists fname stays
      // null.
      if((tmp = Tool.getAttribute(elem, "formula")) != null) {
         fname = tmp;
      }

      // The formula is set by index, so it depends on addSummaryCol appending at the end; for
      // example, with two existing columns the new one gets index 2.
      gattr.addSummaryCol(col);
      //set the formula of the summary column just added.
      gattr.setFormula(gattr.getSummaryColCount() - 1, fname);
   }

}
