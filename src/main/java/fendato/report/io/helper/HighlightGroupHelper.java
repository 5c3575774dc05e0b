package fendato.report.io.helper;

import fendato.report.filter.HighlightGroup;

import org.w3c.dom.Element;

/**
 * The class used to read a HighlightGroup in a report.
 *
 */
public class HighlightGroupHelper extends ReportHelper {
   @Override
   public Object read(Element xMainNode, Object support) throws Exception {
      // A new group is built on each call and parsed with this helper's version and type.
      HighlightGroup group = new HighlightGroup();
      group.parseXML(xMainNode, reportVersion, reportType);

      return group;
   }
}
