package fendato.uql.ejb;

import fendato.uql.XDataSource;
import fendato.uql.util.HierQuery;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * EJBQuery defines query on an ejb datasource.
 *
 *
 * @see XQuery
 * @see EJBDataSource
 */
public class EJBQuery extends HierQuery
{
	/**
	 * Create default instance.
	 */
	public EJBQuery() {
		super(XDataSource.EJB);
	}

	/**
	 * Parse a XML element into data of this object.
	 * @param elem specified element to parse.
	 */
	public void parseXML(Element elem) throws Exception {
		NodeList list = Tool.getChildNodesByTagName(elem, "method");

		// Only the first method element is used, and its text becomes the request name.
		if(list.getLength() > 0) {
			item = Tool.getValue(list.item(0));
		}

		// The method is read before the superclass parses the rest of the element.
		super.parseXML(elem);
	}

	/**
	 * Write the contents of this object to a xml writer.
	 * @param writer xml writer.
	 */
	public void writeXML(PrintWriter writer) throws Exception {
		writer.print("<query_ejb");

		// The tag is left open here, so the superclass output must close the start tag.
		super.writeXML(writer);

		if(item != null) {
			// The method name goes into a CDATA section without escaping.
			writer.println("<method><![CDATA[" + item + "]]></method>");
		}

		writer.println("</query_ejb>");
	}
}
