/*
 * Builds a new ConditionAttrOld from a legacy query element; the obj argument is not used. When a
 * "dataselection" child exists, it is parsed into an XDataSelection named "Query". In that case
 * the attributeref elements under a single "hiddenColumn" child become invisible BaseFields stored
 * as hidden attributes. Otherwise the older layout is read by parseXML_43, where "conditions"
 * columns become condition items and "columnSelect" gives hidden column names or clears all
 * attributes. Each condition's details are read by a ConditionHelper obtained through
 * getReportHelper.
 */
package fendato.report.io.helper.old;

import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.old.ConditionAttrOld;
import fendato.report.io.helper.ReportHelper;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.JunctionOperator;
import fendato.uql.XDataSelection;
import fendato.uql.erm.AttributeRef;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ConditionAttrHelper, convert old style query to new conditionattr format.
 *
 */
public class ConditionAttrHelper4_4 extends ReportHelper {
   /**
    * Process the conversion.
    */
   public Object read(Element root, Object obj) throws Exception {
      ConditionAttrOld attr = new ConditionAttrOld();

      // Condition is stored in dataselection element
      NodeList nodes = Tool.getChildNodesByTagName(root, "dataselection");

      // With no dataselection child, the condition list and column settings are read from elements
      // placed directly under root.
      if(nodes.getLength() == 0 || nodes.item(0) == null) {
	 // dataselection element may be in query element
	 parseXML_43(attr, root);
      }
      else {
	 XDataSelection selection = new XDataSelection("Query");
	 selection.parseXML((Element) nodes.item(0));
	 attr.setSelection(selection);

	 // Hidden column selections for summary
	 NodeList hcols = Tool.getChildNodesByTagName(root, "hiddenColumn");

	 // Only a single hiddenColumn child is honoured; with none, or with several, no hidden
	 // attributes are set.
	 if(hcols.getLength() == 1) {
	    // getElementsByTagName searches all descendants, not only direct children, so nested
	    // attributeref elements are collected too.
	    NodeList acols = ((Element) hcols.item(0)).getElementsByTagName("attributeref");
	    java.util.Vector v = new java.util.Vector();

	    for(int i = 0; i < acols.getLength(); i++) {
	       Element elem = (Element) acols.item(i);
	       String entity = Tool.getAttribute(elem, "entity");

	       // An empty entity attribute is normalised to null, so the AttributeRef is built without
	       // an entity.
	       if(entity == null || entity.equals("")) {
		  entity = null;
	       }

	       String attr2 = Tool.getAttribute(elem, "attribute");
	       AttributeRef ref = new AttributeRef(entity, attr2);
	       BaseField field = new BaseField(ref);
	       field.setVisible(false);
	       v.addElement(field);
	    }

	    attr.setHiddenAttributes(v);
	 }
      }

      return attr;
   }

   // parse dataselection and column selection of 4.3
   private void parseXML_43(ConditionAttrOld attr, Element root) throws Exception {
      NodeList nodes;
      Element elem;

      // Conditions
      nodes = Tool.getChildNodesByTagName(root, "conditions");

      if(nodes.getLength() > 0) {
	 readConditions(attr, (Element) nodes.item(0));
      }

      nodes = Tool.getChildNodesByTagName(root, "columnSelect");

      if(nodes.getLength() > 0) {
	 elem = (Element) nodes.item(0);
	 boolean allInvisible = false;
	 String allInvis = null;

	 // Only "true" in any letter case sets the flag; any other value leaves it false.
	 if((allInvis = Tool.getAttribute(elem, "allInvisible")) != null) {
	    allInvisible = allInvis.equalsIgnoreCase("true") ? true : false;

	    if(allInvisible) {
	       attr.getSelection().removeAllAttributes();
	    }
	 }

	 // When every column is invisible, the column list is not read and the hidden attributes are
	 // left unchanged.
	 if(allInvisible) {
	    return;
	 }

	 NodeList cols = Tool.getChildNodesByTagName(elem, "column");
	 java.util.Vector v = new java.util.Vector();

	 for(int i = 0; i < cols.getLength(); i++) {
	    Element elem2 = (Element) cols.item(i);
	    String colname = null;

	    // Column elements without a name attribute are skipped.
	    if((colname = Tool.getAttribute(elem2, "name")) != null) {
	       v.addElement(new AttributeRef(null, colname));
	    }
	 }

	 attr.setHiddenAttributes(v);
      }
   }

   // 4.3 conditions
   private void readConditions(ConditionAttrOld attr, Element root) throws Exception {
      NodeList cols = Tool.getChildNodesByTagName(root, "column");

      for(int i = 0; i < cols.getLength(); i++) {
	 Element elem = (Element) cols.item(i);

	 if(elem == null) {
	    continue;
	 }

	 String colname = "";
	 // The junction relation defaults to 0 when the column has no relation attribute; a
	 // non-numeric value throws NumberFormatException.
	 int rel = 0;
	 String cname = null;

	 if((cname = Tool.getAttribute(elem, "name")) != null) {
	    colname = cname;
	 }

	 String relation = null;

	 if((relation = Tool.getAttribute(elem, "relation")) != null) {
	    rel = Integer.parseInt(relation);
	 }

	 // cond stays null when the column has no condition child, and null is then passed both to
	 // getReportHelper and to read.
	 Element cond = null;

	 NodeList conds = Tool.getChildNodesByTagName(elem, "condition");

	 if(conds.getLength() > 0) {
	    cond = (Element) conds.item(0);
	 }

	 ConditionHelper helper = (ConditionHelper) getReportHelper(cond, reportVersion, reportType);
	 Condition c = (Condition) helper.read(cond, null);
	 attr.getSelection().getConditionList().append(
				   new ConditionItem(new AttributeRef(null, colname), c, 0));
	 // A junction follows every item. For example, two columns give item, junction, item,
	 // junction, and the trim below is relied on to drop the trailing one.
	 attr.getSelection().getConditionList().append(new JunctionOperator(rel, 0));
      }

      // remove last junction operator
      attr.getSelection().getConditionList().trim();
   }
}
