package fendato.report.io.helper.filter;

import fendato.report.internal.binding.Field;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * FieldHelper parses a Field from an Element.
 *
 */
public class FieldHelper extends ReportHelper {
   public FieldHelper() {
      super();
   }

   /**
    * Convenience method to read field.
    */
   public static Field read(Element tag) throws Exception {
      // Only a dataRef element is accepted; the parent is passed as null because field parsing
      // does not use it.
      if("dataRef".equals(tag.getTagName())) {
         return (Field) new FieldHelper().read(tag, null);
      }

      throw new Exception("Invalid tag name found in Field: " +
         tag.getTagName());
   }

   /**
    * Read an object form an xml fragment.
    * @param tag the element containing xml definition.
    * @param parent the parent object
    */
   public Object read(Element tag, Object parent) throws Exception {
      // get object class
      String cls = Tool.getAttribute(tag, "class");

      // Unlike the other helpers, a missing class is fatal and the name is used as a fully
      // qualified class name.
      if(cls == null) {
         throw new Exception("No class found in Field tag");
      }

      // create the field
      Class<?> clazz =
         Class.forName(cls, false, FieldHelper.class.getClassLoader());

      // Loading without initialization lets this check reject a non-Field class before its static
      // code runs.
      if(!Field.class.isAssignableFrom(clazz)) {
         throw new Exception("Invalid class found in Field tag: " + cls);
      }

      Field field = (Field) clazz.newInstance();

      // parse the field definition
      field.parseXML(tag);

      return field;
   }
}
