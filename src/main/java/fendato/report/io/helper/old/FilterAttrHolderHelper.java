package fendato.report.io.helper.old;

import fendato.report.ReportSheet;
import fendato.report.internal.BaseElement;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.io.helper.ReportHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReportHelper of binding information.
 * <p>
 * <pre>
 * Document Type Definition:
 *      &lt;!ELEMENT binding filter* (filter)*&gt;
 * </pre>
 *
 */
public class FilterAttrHolderHelper extends ReportHelper {
   /**
    * Create an instanct of BindingAttr, insert filters to BindingAttr and return
    * the instance.
    * <tt>
    * <pre>
    * Document Type Definition:
    *      &lt;!ELEMENT binding filter* (filter)*&gt;
    * </pre>
    * </tt>
    */
   @Override
   public Object read(Element elem, Object obj) throws Exception {
      // Given a target object, the binding is typed by that object's class; with null a default
      // binding is made.
      BindingAttr ba = obj == null ? new BindingAttr() :
         new BindingAttr(obj.getClass());

      //read the binding:
      NodeList fnodes = elem.getChildNodes();

      for(int i = 0; i < fnodes.getLength(); i++) {
         // Text and comment nodes among the children are skipped; only filter elements are read,
         // and each one adds to the same binding.
         if(!(fnodes.item(i) instanceof Element)) {
            continue;
         }

         elem = (Element)fnodes.item(i);

         if(elem.getTagName().equals("filter")) {
            ReportHelper rhelper = getReportHelper(
               elem, reportVersion, reportType);
            rhelper.read(elem, ba);
         }
      }

      SourceAttr sourceAttr = ba.getSourceAttr();

      // Sources saved with the generic prefix "Local Query" are rewritten to name the data source
      // of the report query with that source name, but only when the owner is a BaseElement
      // attached to a report.
      if(sourceAttr.getPrefix() != null &&
         sourceAttr.getPrefix().equals("Local Query") &&
         obj instanceof BaseElement) {
         ReportSheet report = ((BaseElement) obj).getReport();

         if(report != null && report.getQuery(sourceAttr.getSource()) != null) {
            sourceAttr.setPrefix(report.getQuery(sourceAttr.getSource()).
                                 getDataSource().getName());
            // The type changes only when the prefix is rewritten; unresolved queries keep their
            // old prefix and type.
            sourceAttr.setType(4);
         }
      }

      return ba;
   }
}
