package fendato.report.io.helper;

import fendato.report.internal.HighlightAttr;

import org.w3c.dom.Element;

/**
 * The class used to read a HighlightAttr in a report.
 *
 */
public class HighlightAttrHelper extends ReportHelper {
   @Override
   public Object read(Element xMainNode, Object support) throws Exception {
      // A new HighlightAttr is built on each call and filled from the node.
      HighlightAttr lens = new HighlightAttr();
      lens.parseXML(xMainNode, reportVersion, reportType);

      return lens;
   }
}
