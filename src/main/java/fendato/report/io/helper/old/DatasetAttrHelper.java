/*
 * Builds a new DatasetAttrOld from a legacy dataset element; the obj argument is not used. Root
 * attributes set sorting, row-major layout, label columns and formats, formula, summary column and
 * top-N settings. Formula columns are then read, followed by the groupCol and sumCol children in
 * document order. readSummaryColumn falls back to the target's formula, so readFilterProperties
 * must run first to set the root formula before any sumCol is read.
 */
package fendato.report.io.helper.old;

import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.old.DatasetAttrOld;
import fendato.report.io.helper.OrderInfoHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DatasetAttrHelper, convert old style dataset element to datasetattr.
 *
 */
public class DatasetAttrHelper extends FilterAttrHelper4_4 {
   /**
    * Process the conversion.
    */
   public Object read(Element root, Object obj) throws Exception {
      DatasetAttrOld target =new DatasetAttrOld();
      readFilterProperties(target, root);
      readFormulaColumns(target, root);
      NodeList nodes = root.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
	 if(!(nodes.item(i) instanceof Element)) {
	    continue;
	 }

	 Element elem = (Element) nodes.item(i);

	 if(elem.getTagName().equals("groupCol")) {
	    readGroupColumn(target, elem);
	 }
	 else if(elem.getTagName().equals("sumCol")) {
	    readSummaryColumn(target, elem);
	 }
      }

      return target;
   }

   /*********************************************************
    *
    * read filter attributes
    *
    *********************************************************/

   // read local properties
   private void readFilterProperties(DatasetAttrOld target, Element root) {
      String value = null;

      if((value = Tool.getAttribute(root, "sorted")) != null) {
	 target.setSorted(value.equalsIgnoreCase("true"));
      }

      // row major
      if((value = Tool.getAttribute(root, "rowMajor")) != null) {
	      target.setRowMajor(value.equalsIgnoreCase("true"));
      }

      // These setters are called even when the attribute is absent, so missing attributes become
      // null on the target.
      value = Tool.getAttribute(root, "labelCol");
      target.setLabelColumn(value);
      value = Tool.getAttribute(root, "labelFormat");
      target.setLabelDateFormat(value);
      value = Tool.getAttribute(root, "datasetLabelCol");
      target.setDatasetLabelColumn(value);
      value = Tool.getAttribute(root, "datasetLabelFormat");
      target.setDatasetLabelDateFormat(value);
      value = Tool.getAttribute(root, "formula");
      target.setFormula(value);
      value = Tool.getAttribute(root, "summaryCol");
      target.setSummaryColumn(value);
      value = Tool.getAttribute(root, "topNGroupCol");
      target.setTopNGroupCol(value);
      value = Tool.getAttribute(root, "topNSummaryCol");
      target.setTopNSummaryCol(value);

      if((value = Tool.getAttribute(root, "topN")) != null) {
	 target.setTopN(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(root, "topNReverse")) != null) {
	 target.setTopNReverse(value.equalsIgnoreCase("true"));
      }
   }

   // read group column and order
   private void readGroupColumn(DatasetAttrOld target, Element root) throws Exception {
      Element elem = null;
      String value = null;
      // The groupSort child is optional; elem may stay null and is still passed to getReportHelper
      // and to read.
      NodeList nodes = Tool.getChildNodesByTagName(root, "groupSort");
      if(nodes.getLength() > 0) {
	 elem = (Element) nodes.item(0);
      }

      nodes = Tool.getChildNodesByTagName(root, "column");
      String[] name = new String[nodes.getLength()];

      for(int i = 0; i < nodes.getLength(); i++) {
	 Element col = (Element) nodes.item(i);
	 // value is overwritten on each pass, so only the last column's order attribute survives the
	 // loop.
	 value = Tool.getAttribute(col, "order");
	 name[i] = Tool.getValue(col);
      }

      // All columns of one groupCol form a single group, so columns a and b give the name array
      // ["a", "b"].
      if(name.length > 0) {
	 target.addGroupCol(name);
	 // The order defaults to 1, then comes from the last column's order attribute, or else from
	 // the groupCol's own. For example, columns ordered 2 and 3 give 3.
	 int order = 1;

	 if(value != null) {
	    order = Integer.parseInt(value);
	 }
	 else if((value = Tool.getAttribute(root, "order")) != null) {
	    order = Integer.parseInt(value);
	 }

	 OrderInfoHelper oinfo =
	    (OrderInfoHelper) getReportHelper(elem, reportVersion, reportType);
	 // The chosen order is handed to OrderInfoHelper as an Integer through the obj argument.
	 target.setGroupOrder(name, (OrderInfo) oinfo.read(elem, new Integer(order)));

	 if((value = Tool.getAttribute(root, "summarize")) != null) {
	    target.setSummarize(name, value.equalsIgnoreCase("true"));
	 }
      }
   }

   // read summary column and summary function
   private void readSummaryColumn(DatasetAttrOld target, Element root) {
      String colname = Tool.getValue(root);
      // Without its own formula attribute, a summary column takes the target's current formula.
      // That is the root formula attribute, or the one set by an earlier sumCol.
      String f = target.getFormula();
      String value = null;

      if((value = Tool.getAttribute(root, "formula")) != null) {
	 f = value;
      }

      target.addSummaryCol(colname);
      // The single summary column is overwritten on each call, so the last sumCol in the document
      // wins.
      target.setSummaryColumn(colname);
      // The formula is stored at the index of the column just added: after the third sumCol the
      // count is 3, so it goes to index 2.
      target.setFormula(target.getSummaryColCount()-1, f);
   }
}
