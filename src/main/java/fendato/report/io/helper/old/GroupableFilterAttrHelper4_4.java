package fendato.report.io.helper.old;

import fendato.report.ReportElement;
import fendato.report.internal.binding.old.ConditionAttrOld;
import fendato.report.internal.binding.old.FilterAttrOld;
import fendato.report.internal.binding.old.GroupableFilterAttr4_4;
import fendato.uql.XDataSelection;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReportHelper of GroupableFilterAttr.
 *
 *
 */
public class GroupableFilterAttrHelper4_4 extends ElementFilterAttrHelper4_4 {
   /**
    * Parse a DOM element of GroupableFilterAttr.
    * <pre>
    * Document Type Definition:
    *      &lt;!ELEMENT filter (conditionFilter?, filter?, query?)&gt;
    *      &lt;!ATTLIST filter
    *           formula (None|Sum|Average|Count|Max|Min|First|Last) #IMPLIED
    *           columns CDATA #IMPLIED
    *           summarize (true|false) #IMPLIED
    *           summarizeColumns CDATA #IMPLIED
    *           weight CDATA #IMPLIED
    *           percentage (true|false) #IMPLIED&gt;
    *      &lt;!ELEMENT filter (condition?)&gt;
    *      &lt;!ATTLIST filter
    *           summarize (true|false) #IMPLIED&gt;
    * </pre>
    *
    * @param elem the DOM element of GroupableFilterAttr.
    * @param obj the report element.
    * @return the GroupableFilterAttr parsed.
    */
   public Object read(Element elem, Object obj) throws Exception {
      // The owning report element supplies the query property and receives the moved properties; a
      // null or non-ReportElement object fails here or below.
      ReportElement velem = (ReportElement) obj;
      NodeList nlist = elem.getChildNodes();
      GroupableFilterAttr4_4 attr = new GroupableFilterAttr4_4();

      for(int i = 0; i < nlist.getLength(); i++) {
         if(!(nlist.item(i) instanceof Element)) {
            continue;
         }

         elem = (Element)nlist.item(i);

         if(elem.getTagName().equals("conditionFilter")) {
            ConditionAttrHelper4_4 hr = (ConditionAttrHelper4_4)
               getReportHelper(elem, reportVersion, reportType);
            ConditionAttrOld cattr =
               (ConditionAttrOld) hr.read(elem, null);
            attr.setConditionFilter(cattr);
         }
         else if(elem.getTagName().equals("dataselection") &&
                 velem.getProperty("query") == null) {
            // Only when the element has no "query" property is the inline data selection read,
            // under the fixed name "Query".
            XDataSelection dataselection = new XDataSelection("Query");
            dataselection.parseXML(elem);
            attr.setDataSelection(dataselection);
         }
         else if(elem.getTagName().equals("filter")) {
            FilterAttrHelper4_4 hr = (FilterAttrHelper4_4)
               getReportHelper(elem, reportVersion, reportType);
            FilterAttrOld fattr =
               (FilterAttrOld) hr.read(elem, null);

            attr.setFilter(fattr);
         }
      }

      //move the query related properties of the element to the filter attr.
      moveProperty("query", velem, attr);
      moveProperty("__HINT_MAX_ROWS__", velem, attr);
      moveProperty("__HINT_TIMEOUT__", velem, attr);
      moveProperty("bandlevel", velem, attr);

      return attr;
   }
}
