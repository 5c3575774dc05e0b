package fendato.report.io.helper;

import fendato.report.internal.dataview.DataView;

import org.w3c.dom.Element;

/**
 * The class used to read a DataView in a report.
 *
 */
public class DataViewHelper extends ReportHelper {
   @Override
   public Object read(Element xMainNode, Object support) throws Exception {
      // The view is created with an empty name before the node is parsed into it.
      DataView dataview = new DataView("");
      dataview.parseXML(xMainNode);

      return dataview;
   }
}
