package fendato.uql.object;

import fendato.uql.XDataSource;
import fendato.uql.util.HierQuery;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Object query.
 *
 */
public class ObjectQuery extends HierQuery {
	/**
	 * Constructor.
	 */
	public ObjectQuery() {
		super(XDataSource.OBJECT);
	}

	/**
	 * Parse the xml state.
	 * @param tag tag object.
	 */
	public void parseXML(Element tag) throws Exception {
		NodeList nlist = Tool.getChildNodesByTagName(tag, "method");

		// Only the first method element is read; a later one is ignored.
		if(nlist.getLength() > 0) {
			item = Tool.getValue(nlist.item(0));
		}

		// The request name is read before the superclass parses the rest of the tag.
		super.parseXML(tag);
	}

	/**
	 * Writes the xml state.
	 * @param writer PrintWriter object.
	 */
	public void writeXML(PrintWriter writer) throws Exception {
		writer.print("<query_object");
		// The superclass is expected to close the opening tag, since no ">" is written here.
		super.writeXML(writer);

		if(item != null) {
			writer.println("<method><![CDATA[" + item + "]]></method>");
		}

		writer.println("</query_object>");
	}
}
