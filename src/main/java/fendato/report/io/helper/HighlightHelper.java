/*
 * Reads a highlight node into a ColumnHighlight or TextHighlight chosen by its type attribute,
 * which then parses the rest of the node.
 */
package fendato.report.io.helper;

import fendato.report.filter.ColumnHighlight;
import fendato.report.filter.TextHighlight;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * The class used to read a Highlight in a report.
 *
 */
public class HighlightHelper extends ReportHelper {
   @Override
   public Object read(Element xMainNode, Object support) throws Exception {
      // A node without a name yields null.
      if(Tool.getAttribute(xMainNode, "name") == null) {
         return null;
      }

      // Only type table, in any case, gives a ColumnHighlight.
      if(Tool.getAttribute(xMainNode, "type").equalsIgnoreCase("table")) {
         ColumnHighlight table = new ColumnHighlight();
         table.parseXML(xMainNode, reportVersion, reportType);
         return table;
      }

      TextHighlight text = new TextHighlight();
      text.parseXML(xMainNode, reportVersion, reportType);

      return text;
   }
}
