package fendato.uql.xml;

import fendato.uql.XDataSource;
import fendato.uql.util.HierQuery;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XMLQuery represents a query in an XML data source.
 *
 */
public class XMLQuery extends HierQuery {
   /**
    * Create an XMLQuery.
    */
   public XMLQuery() {
      super(XDataSource.XML);
   }

   /**
    * Resurrect this object from an XML node.
    */
   public void parseXML(Element tag) throws Exception {
      super.parseXML(tag);

      NodeList nl = Tool.getChildNodesByTagName(tag, "request");

      if(nl.getLength() > 0) {
         // Only the first request element is read. Its text names the request in the data source.
         item = Tool.getValue(nl.item(0));
      }
   }

   /**
    * Generate a XML node for this object.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      writer.print("<query_xml");
      super.writeXML(writer);

      if(item != null) {
         // Wrapped in CDATA so the name is written without escaping and read back as plain text.
         writer.println("<request><![CDATA[" + item + "]]></request>");
      }

      writer.println("</query_xml>");
   }
}
