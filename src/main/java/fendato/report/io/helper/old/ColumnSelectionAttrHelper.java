/*
 * Merges column references from the legacy "columnselection" child and the optional "hiddens"
 * child into the column selection of the BindingAttr passed as obj. Each reference is converted by
 * portDataRef into a FormulaField or BaseField. Entries from "columnselection" are made visible
 * and entries from "hiddens" are made invisible. A reference whose attribute name already maps to
 * a FormulaField in the target is skipped, so existing formula fields keep their definition. The
 * same BindingAttr is returned, changed in place.
 */
package fendato.report.io.helper.old;

import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.FormulaField;
import fendato.uql.ColumnSelection;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.ExpressionRef;
import fendato.util.Tool;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class to convert old column selection element into column selection attribute.
 *
 */
public class ColumnSelectionAttrHelper extends FilterAttrHelper {
   /**
    * Process the conversion.
    */
   public Object read(Element root, Object obj) throws Exception {
      BindingAttr battr = (BindingAttr) obj;
      // The target selection is the live one owned by battr, so additions below change battr
      // directly.
      ColumnSelection columns = battr.getColumnSelectionAttr().getColumnSelection();
      ColumnSelection columns2 = new ColumnSelection();
      NodeList nodes = Tool.getChildNodesByTagName(root, "columnselection");

      if(nodes.getLength() > 0) {
	 columns2.parseXML((Element) nodes.item(0));
      }

      for(Enumeration cols = columns2.getAttributes(); cols.hasMoreElements();) {
	 DataRef ref = (DataRef) cols.nextElement();
	 // The lookup is by attribute name against the target, not against the parsed list, so entries
	 // added earlier in this loop are seen too.
	 DataRef existing = columns.getAttribute(ref.getAttribute());

	 if(existing != null && existing instanceof FormulaField) {
	    continue;
	 }

	 // Entries from the columnselection element are converted as visible fields.
	 columns.addAttribute(portDataRef(ref, true));
      }

      // A fresh selection is needed here; reusing columns2 would iterate the visible entries again
      // and add them a second time as hidden.
      columns2 = new ColumnSelection();
      nodes = Tool.getChildNodesByTagName(root, "hiddens");

      // hiddens node is optional
      if(nodes.getLength() > 0) {
	 columns2.parseXML((Element) nodes.item(0));
      }

      for(Enumeration cols = columns2.getAttributes(); cols.hasMoreElements();) {
	 DataRef ref = (DataRef) cols.nextElement();
	 DataRef existing = columns.getAttribute(ref.getAttribute());

	 if(existing != null && existing instanceof FormulaField) {
	    continue;
	 }

	 // Passing false marks every hidden column as invisible in the shared selection.
	 columns.addAttribute(portDataRef(ref, false));
      }

      return battr;
   }

   /**
    * Translate original data ref to BaseField so it can be managed by
    * column selection.
    */
   private DataRef portDataRef(DataRef ref, boolean v) {
      // An expression reference keeps its name, datasource and expression in the FormulaField, so
      // the formula can be rebuilt later.
      if(ref instanceof ExpressionRef) {
	 ExpressionRef eref = (ExpressionRef) ref;
	 FormulaField ret = new FormulaField(eref.getName());
	 ret.setDatasource(eref.getDatasource());
	 ret.setExpression(eref.getExpression());
	 ret.setVisible(v);
	 return ret;
      }
      else if(ref instanceof AttributeRef) {
	 AttributeRef aref = (AttributeRef) ref;
	 BaseField ret = new BaseField(aref);
	 ret.setVisible(v);
	 return ret;
      }

      // Any DataRef that is neither an ExpressionRef nor an AttributeRef yields null.
      return null;
   }
}
