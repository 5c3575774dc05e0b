package fendato.uql.soap;

import fendato.uql.XDataSource;
import fendato.uql.util.HierQuery;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SOAPQuery specifies the information the viewer needs to get the data
 * from the SOAP server.
 * <br>
 * The generated query for SOAP data source will have a
 * &lt;query_soap&gt; XML section which contains the
 * SOAP query parameters including the request method name.
 */
public class SoapQuery extends HierQuery {
   /**
    * Constructor.
    */
   public SoapQuery() {
      super(XDataSource.SOAP);
   }

   /**
    * Parses the output xml node.
    */
   public void parseXML(Element tag) throws Exception {
      // Only the first method element is used; with none, the request name keeps its earlier
      // value.
      NodeList nodes = Tool.getChildNodesByTagName(tag, "method");

      if(nodes.getLength() > 0) {
         item = Tool.getValue(nodes.item(0));
      }

      // The method is read before the base class parses the rest of the tag.
      super.parseXML(tag);
   }

   /**
    * Write this object to the specified print writer.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      writer.print("<query_soap");
      // The base class is expected to close the opening tag, since "<query_soap" is written
      // without ">".
      super.writeXML(writer);

      if(item != null) {
         writer.println("<method><![CDATA[" + item + "]]></method>");
      }

      writer.println("</query_soap>");
   }
}
