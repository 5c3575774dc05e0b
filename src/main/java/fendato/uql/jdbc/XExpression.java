package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An expression of a condition. Its type tells SQLHelper how to write it:
 * "Field" is a column path (table.column) that is quoted as needed,
 * "Subquery" is a UniformSQL written in parentheses, and "Other" is text
 * written as it is, such as a literal or a variable $(name).
 *
 * @see     fendato.uql.jdbc.SQLHelper
 */
public class XExpression implements Serializable, Cloneable {
	/**
	 * Create an empty expression.
	 */
	public XExpression() {
	}

	/**
	 * Create an expression.
	 * @param value the column path, the UniformSQL of a subquery or the
	 * text of the expression.
	 * @param type "Field", "Subquery" or "Other".
	 */
	public XExpression(Object value, String type) {
		this.value = value;
		this.type = type;
	}

	/**
	 * Get the expression type, "Field", "Subquery" or "Other".
	 */
	public String getType() {
		return type;
	}

	/**
	 * Get the expression value.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Read the expression from an XExpression element. A subquery is held
	 * in a uniformSQL child element, any other value as the text.
	 */
	public void parseXML(Element elem) throws Exception {
		type = Tool.getAttribute(elem, "type");
		NodeList list = Tool.getChildNodesByTagName(elem, "uniformSQL");

		// A uniformSQL child makes the value a UniformSQL whatever the type attribute says.
		if(list.getLength() > 0) {
			UniformSQL sql = new UniformSQL();

			sql.parseXML((Element) list.item(0));
			value = sql;
		}
		else {
			// Any other value is kept as text.
			value = Tool.getValue(elem);
		}
	}

	/**
	 * Write the expression as an XExpression element.
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<XExpression type=\"" + Tool.escape(type) + "\">");

		// A subquery is written as a nested element so that parseXML reads it back as a
		// UniformSQL.
		if(value instanceof UniformSQL) {
			writer.println();
			((UniformSQL) value).writeXML(writer);
		}
		else if(value != null) {
			writer.print("<![CDATA[" + value + "]]>");
		}

		writer.println("</XExpression>");
	}

	/**
	 * The expression text: the column path or the text, a subquery's SQL.
	 */
	public String toString() {
		// A missing value gives an empty string.
		return value == null ? "" : value.toString();
	}

	private Object value;
	/**
	 * An expression created without a type is written as text.
	 */
	private String type = "Other";
}
