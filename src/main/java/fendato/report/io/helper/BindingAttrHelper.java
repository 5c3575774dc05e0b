package fendato.report.io.helper;

import fendato.report.internal.binding.BindingAttr;

import org.w3c.dom.Element;

public class BindingAttrHelper extends ReportHelper {
   public Object read(Element xMainNode, Object support) throws Exception {
      // The class attribute is a simple name resolved inside the fendato.report.internal.binding
      // package.
      String className = "fendato.report.internal.binding." + xMainNode.getAttribute("class");
      BindingAttr cbAttr = (BindingAttr) Class.forName(className).newInstance();
      cbAttr.parseXML(xMainNode, reportVersion, reportType);

      return cbAttr;
   }
}
