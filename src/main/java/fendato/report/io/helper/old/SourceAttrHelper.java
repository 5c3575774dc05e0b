package fendato.report.io.helper.old;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;

import org.w3c.dom.Element;

/**
 * Helper class to read the old <tt>source</tt> filter into the source
 * attribute of a binding.
 * <p>
 * <pre>
 * Document Type Definition:
 *      &lt;!ELEMENT filter (property)*&gt;
 *      &lt;!ATTLIST filter
 *            class CDATA #REQUIRED ("source")
 *            type CDATA #IMPLIED
 *            inherited (true|false) #IMPLIED
 *            source CDATA #IMPLIED
 *            prefix CDATA #IMPLIED&gt;
 * </pre>
 */
public class SourceAttrHelper extends FilterAttrHelper {
   /**
    * Read the source of the binding.
    * @param elem the <tt>filter</tt> element.
    * @param obj the BindingAttr the source is read into.
    * @return the binding.
    */
   public Object read(Element elem, Object obj) throws Exception {
      // reportVersion and reportType are inherited from FilterAttrHelper and passed to parseXML
      // unchanged.
      BindingAttr battr = (BindingAttr) obj;
      // The binding's own source attribute is filled in place, so nothing is set back on the
      // binding.
      SourceAttr sattr = battr.getSourceAttr();

      // the old source filter holds the same attributes and properties as
      // the source attribute it becomes
      sattr.parseXML(elem, reportVersion, reportType);

      return battr;
   }
}
