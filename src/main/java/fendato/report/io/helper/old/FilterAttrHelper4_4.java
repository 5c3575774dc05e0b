package fendato.report.io.helper.old;

import fendato.report.internal.binding.old.FilterAttrOld;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 4.4 ReportHelper of FilterAttr.
 * <p>
 * <tt>
 * <pre>
 *    &lt;!ENTITY % filter_props
 *          "class   CDATA #IMPLIED
 *           type    CDATA #IMPLIED
 *           formula CDATA #IMPLIED
 *           distinct CDATA #IMPLIED
 *          " &gt;
 *
 *    &lt;!ELEMENT filter (formulaColumn*, (data_selection | query?) ?condition?)?&gt;
 *    &lt;!ATTLIST filter
 *          %filter_props;&gt;
 *
 *    &lt;!ELEMENT data_selection&gt;
 *    &lt;!ATTLIST data_selection
 *          %met_sel_props;&gt;
 *
 *    &lt;!ELEMENT condition group&gt;
 *    &lt;!ATTLIST condition group // must
 *          %grp_props;&gt;
 * </pre>
 * </tt>
 */
public class FilterAttrHelper4_4 extends ReportHelper {
   /**
    * Parse an filter element.
    *
    * <p><tt>
    * <pre>
    *    &lt;!ELEMENT filter (formulaColumn*, (data_selection | query?) ?condition?)?&gt;
    *    &lt;!ATTLIST filter
    *          %filter_props;&gt;
    *
    * </pre>
    * </tt>
    * @param elem <tt>filter</tt> element.
    * @param obj null.
    * @return <tt>FilterAttr</tt> instance.
    */
   @Override
   public Object read(Element elem, Object obj) throws Exception {
      //create FilterAttr instance according to attribute 'type':
      String typ = Tool.getAttribute(elem, "type");
      // Only children whose tag equals the type attribute are looked for, so a missing or wrong
      // type attribute makes this method return null.
      NodeList cnodes = Tool.getChildNodesByTagName(elem, typ);

      if(cnodes.getLength() > 0) {
         Element el = (Element)cnodes.item(0);

         // The check cannot fail if the lookup filters by tag name; it fails only if the lookup
         // returns other tags.
         if(!el.getTagName().equals(typ)) {
            throw new IOException("Filter type unmatched!");
         }

         // The cast requires the helper resolved for this child element to be a
         // FilterAttrHelper4_4 subclass, otherwise a ClassCastException is thrown.
         FilterAttrHelper4_4 fidhelper = (FilterAttrHelper4_4)
            getReportHelper(el, reportVersion, reportType);
         FilterAttrOld fattr = (FilterAttrOld)fidhelper.read(el, null);

         return fattr;
      }

      return null;
   }

   /**
    * read the formula columns of the filter.
    * @param fid FilterAttr instance.
    * @param elem the DOM element <tt>column</tt>.
    */
   protected void readFormulaColumns(FilterAttrOld fid, Element elem) {
      //read formulaColumns if any:
      NodeList formulaNodes =
         Tool.getChildNodesByTagName(elem, "formulaColumn");

      for(int i = 0; i < formulaNodes.getLength(); i++) {
         // The parameter is reused as the loop variable; after the loop it no longer refers to the
         // filter element.
         elem = (Element)formulaNodes.item(i);

         String name = Tool.getAttribute(elem, "name");
         String expr = Tool.getValue(elem);

         // Columns missing either a name or a body are dropped silently rather than reported.
         if(name != null && expr != null) {
            fid.addFormulaCol(name, expr);
         }
      }
   }
}
