/*
 * Reads a DataAttr by creating the class named in the node's class attribute and letting it parse
 * the node with this helper's report version and type.
 */
package fendato.report.io.helper;

import fendato.report.internal.binding.DataAttr;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * The class used to read a DataAttr in a report.
 *
 */
public class DataAttrHelper extends ReportHelper {
   @Override
   public Object read(Element xMainNode, Object support) throws Exception {
      String className = Tool.getAttribute(xMainNode, "class");

      // Without a class attribute nothing is created and null is returned.
      if(className == null) {
         return null;
      }

      // A simple class name is resolved in this package and needs an accessible no-argument
      // constructor.
      className = "fendato.report.internal.binding." + className;
      DataAttr ca = (DataAttr) Class.forName(className).newInstance();

      ca.parseXML(xMainNode, reportVersion, reportType);

      return ca;
   }
}
