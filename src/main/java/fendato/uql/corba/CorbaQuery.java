/*
 * Represents a query against a CORBA data source that names one remote method. parseXML reads the
 * method name before the parent parses the rest, and writeXML wraps the parent's output in a
 * query_corba element.
 */
package fendato.uql.corba;

import fendato.uql.XDataSource;
import fendato.uql.util.HierQuery;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CorbaQuery extends HierQuery {
   /**
    * Create a corba query.
    */
   public CorbaQuery() {
      super(XDataSource.CORBA);
   }

   /**
    * Parse the dom element.
    */
   public void parseXML(Element node) throws Exception {
      NodeList methods = Tool.getChildNodesByTagName(node, "method");

      if(methods.getLength() > 0) {
         // Only the first method element is read; any later ones are ignored.
         item = Tool.getValue(methods.item(0));
      }

      super.parseXML(node);
   }

   /**
    * Write to print writer.
    * @param writer the specified print writer.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      writer.print("<query_corba");
      super.writeXML(writer);

      // With no method name set, no method element is written.
      if(item != null) {
         writer.println("<method><![CDATA[" + item + "]]></method>");
      }

      writer.println("</query_corba>");
   }
}
