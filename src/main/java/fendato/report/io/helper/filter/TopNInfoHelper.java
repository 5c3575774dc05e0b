package fendato.report.io.helper.filter;

import fendato.report.internal.binding.TopNInfo;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * TopNInfoHelper parses a TopNInfo from an Element.
 *
 */
public class TopNInfoHelper extends ReportHelper {
   public TopNInfoHelper() {
      super();
   }

   /**
    * Read an object form an xml fragment.
    * @param tag the element containing xml definition.
    * @param parent the parent object
    */
   public Object read(Element tag, Object parent) throws Exception {
      // get object class
      String cls = Tool.getAttribute(tag, "class");

      // A missing class attribute yields null rather than an error.
      if(cls == null) {
         return null;
      }

      // As with binding options, only the simple class name is stored, so the binding package is
      // prepended.
      cls = "fendato.report.internal.binding." + cls;

      // create the top N info
      Class<?> clazz =
         Class.forName(cls, false, TopNInfoHelper.class.getClassLoader());

      // The class is loaded uninitialized so a non-TopNInfo class is rejected before its static
      // code runs.
      if(!TopNInfo.class.isAssignableFrom(clazz)) {
         throw new Exception("Invalid class found in TopNInfo tag: " + cls);
      }

      TopNInfo op = (TopNInfo) clazz.newInstance();

      // parse the top n info
      op.parseXML(tag, reportVersion, reportType);

      return op;
   }
}
