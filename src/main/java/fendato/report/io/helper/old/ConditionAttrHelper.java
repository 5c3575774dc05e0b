/*
 * Parses the legacy "conditions" child into the condition list of the BindingAttr's ConditionAttr.
 * It then rewrites each condition item whose attribute is a plain DataRef so that it holds a
 * visible BaseField, keeping the item's condition and position. The BindingAttr passed as obj is
 * returned, changed in place, or unchanged when there is no conditions element.
 */
package fendato.report.io.helper.old;

import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.Field;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.erm.DataRef;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class to convert old conditions element into condition attribute.
 *
 */
public class ConditionAttrHelper extends FilterAttrHelper {
   /**
    * Process the conversion.
    */
   public Object read(Element root, Object obj) throws Exception {
      BindingAttr battr = (BindingAttr) obj;
      ConditionAttr cattr = battr.getConditionAttr();
      NodeList nodes = Tool.getChildNodesByTagName(root, "conditions");

      if(nodes.getLength() > 0) {
	 cattr.getConditionList().parseXML((Element) nodes.item(0));
      }
      else {
	 // Without a conditions element nothing is parsed, so there is nothing to wrap.
	 return battr;
      }

      ConditionList conds = cattr.getConditionList();
      int csize = conds.getSize();

      // translate all attribute into BaseField so it can be managed by
      // binding model
      for(int i = 0; i < csize; i++) {
	 ConditionItem item = conds.getConditionItem(i);

	 if(item == null) {
	    continue;
	 }

	 DataRef ref = item.getAttribute();

	 // Items without an attribute are left alone, and so are those already holding a Field.
	 // Running the conversion twice therefore does not wrap a field inside another.
	 if(ref == null || ref instanceof Field) {
	    continue;
	 }

	 ref = new BaseField(ref);
	 ((BaseField) ref).setVisible(true);
	 // The item at the same index is replaced, so the order of items and their conditions is kept.
	 conds.setConditionItem(i, ref, item.getCondition());
      }

      return battr;
   }
}
