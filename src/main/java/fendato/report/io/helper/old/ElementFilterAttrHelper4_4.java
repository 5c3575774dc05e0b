package fendato.report.io.helper.old;

import fendato.report.ReportElement;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.internal.binding.old.TextFilterAttr4_4;
import fendato.report.io.helper.ReportHelper;

import org.w3c.dom.Element;

/**
 * ElementFilterAttrHelper, move some filter properties in elem.
 *
 */
public class ElementFilterAttrHelper4_4 extends ReportHelper {
   /**
    * Process the conversion.
    */
   public Object read(Element root, Object obj) throws Exception {
      // Query-related properties move from the element onto a new TextFilterAttr4_4, which is
      // returned instead of the element.
      ReportElement elem = (ReportElement) obj;
      TextFilterAttr4_4 attr = new TextFilterAttr4_4();

      // move some query relative properties
      moveProperty("query", elem, attr);
      moveProperty("__HINT_MAX_ROWS__", elem, attr);
      moveProperty("__HINT_TIMEOUT__", elem, attr);
      moveProperty("aggregate", elem, attr);
      moveProperty("xnodepath", elem, attr);

      return attr;
   }

   // move a property in a source elem to a target elem.
   public static void moveProperty(String key, ReportElement src,
			    FilterAttr4_4 target) {
      // Only non-null properties move; the source value is then cleared so it is not kept in both
      // places.
      if(src.getProperty(key) != null) {
	 target.setProperty(key, src.getProperty(key));
	 src.setProperty(key, null);
      }
   }
}
