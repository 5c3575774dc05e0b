package fendato.report.io.helper.filter;

import fendato.report.internal.binding.BindingOption;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * BindingOptionHelper parses a BindingOption from an Element.
 *
 */
public class BindingOptionHelper extends ReportHelper {
   public BindingOptionHelper() {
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

      // A missing class attribute is not an error here: the caller gets null instead of an option.
      if(cls == null) {
         return null;
      }

      // The attribute holds only the simple class name; the binding package is always prepended.
      cls = "fendato.report.internal.binding." + cls;

      // create the binding option
      Class<?> clazz =
         Class.forName(cls, false, BindingOptionHelper.class.getClassLoader());

      // The class is loaded without initialization, so this check runs before any static code of
      // an unrelated class can execute.
      if(!BindingOption.class.isAssignableFrom(clazz)) {
         throw new Exception("Invalid class found in BindingOption tag: " +
            cls);
      }

      // Needs a public no-argument constructor; instantiation failures propagate to the caller.
      BindingOption op = (BindingOption) clazz.newInstance();

      // parse the binding option definition
      op.parseXML(tag, reportVersion, reportType);

      return op;
   }
}
