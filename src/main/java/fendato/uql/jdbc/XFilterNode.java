package fendato.uql.jdbc;

import fendato.uql.XNode;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XFilterNode is the base of the conditions of a UniformSQL where or
 * having clause: a set of conditions (XSet) or a unary, binary or trinary
 * condition on expressions. A condition may be negated. In XML a filter
 * node is an element named after its class, e.g.
 * <pre>
 * &lt;XSet relation="and" isnot="false"&gt;
 *   &lt;XBinaryCondition op="=" isnot="false"&gt;
 *     &lt;XExpression type="Field"&gt;&lt;![CDATA[c.region]]&gt;&lt;/XExpression&gt;
 *     &lt;XExpression type="Other"&gt;&lt;![CDATA[$(region)]]&gt;&lt;/XExpression&gt;
 *   &lt;/XBinaryCondition&gt;
 * &lt;/XSet&gt;
 * </pre>
 *
 * @see     fendato.uql.jdbc.SQLHelper
 */
public abstract class XFilterNode extends XNode {
	/**
	 * Create a filter node named after its class.
	 */
	protected XFilterNode() {
		// The simple class name, e.g. "XSet", is the XML tag. parseFilterNode maps only these
		// names back to classes.
		String cls = getClass().getName();

		setName(cls.substring(cls.lastIndexOf('.') + 1));
	}

	/**
	 * Check if the condition is negated.
	 * @return <tt>true</tt> if the condition is negated.
	 */
	public boolean isIsNot() {
		return isnot;
	}

	/**
	 * Read the filter node from its element.
	 * @param elem the element named after the class of this node.
	 */
	public void parseXML(Element elem) throws Exception {
		// A missing attribute, or any value but "true", means not negated.
		isnot = "true".equalsIgnoreCase(Tool.getAttribute(elem, "isnot"));
	}

	/**
	 * Write the filter node as an element named after its class.
	 */
	public void writeXML(PrintWriter writer) {
		// isnot is written first, then the attributes of the subclass.
		writer.print("<" + getName() + " isnot=\"" + isnot + "\"");
		writeAttributes(writer);
		writer.println(">");
		writeContents(writer);
		writer.println("</" + getName() + ">");
	}

	/**
	 * Write the child elements of the filter node.
	 */
	protected abstract void writeContents(PrintWriter writer);

	/**
	 * Get the child elements of an element.
	 */
	static Element[] getChildElements(Element elem) {
		NodeList nodes = elem.getChildNodes();
		int cnt = 0;

		// The first pass counts the elements so that the array is sized exactly. Text and comment
		// nodes are skipped.
		for(int i = 0; i < nodes.getLength(); i++) {
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				cnt++;
			}
		}

		Element[] elems = new Element[cnt];

		for(int i = 0, j = 0; i < nodes.getLength(); i++) {
			if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				elems[j++] = (Element) nodes.item(i);
			}
		}

		return elems;
	}

	/**
	 * Create and read the filter node of an element named after its class.
	 * @return the filter node, or null if the tag is not a filter node.
	 */
	public static XFilterNode parseFilterNode(Element elem) throws Exception {
		String tag = elem.getTagName();
		XFilterNode node = null;

		// Tags are matched exactly, with case. An unknown tag gives null, and callers turn that
		// into an error.
		if(tag.equals("XSet")) {
			node = new XSet();
		}
		else if(tag.equals("XJoin")) {
			node = new XJoin();
		}
		else if(tag.equals("XUnaryCondition")) {
			node = new XUnaryCondition();
		}
		else if(tag.equals("XBinaryCondition")) {
			node = new XBinaryCondition();
		}
		else if(tag.equals("XTrinaryCondition")) {
			node = new XTrinaryCondition();
		}

		if(node != null) {
			node.parseXML(elem);
		}

		return node;
	}

	/**
	 * Read the expressions of a condition: its XExpression children, in
	 * order.
	 */
	static XExpression[] parseExpressions(Element elem) throws Exception {
		// The expressions keep their document order, which fixes which one is first.
		NodeList nodes = Tool.getChildNodesByTagName(elem, "XExpression");
		XExpression[] exps = new XExpression[nodes.getLength()];

		for(int i = 0; i < exps.length; i++) {
			exps[i] = new XExpression();
			exps[i].parseXML((Element) nodes.item(i));
		}

		return exps;
	}

	private boolean isnot = false;
}
