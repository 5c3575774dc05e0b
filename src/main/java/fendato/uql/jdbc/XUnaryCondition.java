package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A condition with one expression, such as "a is null" or "exists
 * (subquery)". Prefix operators (exists, unique and the aggregates) are
 * written before the expression, the others after it.
 */
public class XUnaryCondition extends XFilterNode {
	/**
	 * Create an empty condition, to be read from XML.
	 */
	public XUnaryCondition() {
	}

	/**
	 * Check if an operator is written before its expression.
	 * @param op the operator.
	 * @return <tt>true</tt> for exists, unique, sum, count, max, min and
	 * average, in any case.
	 */
	public static boolean isPrefixOp(String op) {
		// A null op matches no entry, so it is not a prefix operator.
		for(int i = 0; i < PREFIX_OPS.length; i++) {
			if(PREFIX_OPS[i].equalsIgnoreCase(op)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Get the operator.
	 */
	public String getOp() {
		return op;
	}

	/**
	 * Get the expression.
	 */
	public XExpression getExpression1() {
		return exp1;
	}

	/**
	 * Read the condition: the op attribute and one XExpression.
	 */
	public void parseXML(Element elem) throws Exception {
		super.parseXML(elem);
		op = Tool.getAttribute(elem, "op");
		XExpression[] exps = parseExpressions(elem);

		// Zero expressions and two or more are both rejected. The op attribute has already been
		// read when this throws.
		if(exps.length != 1) {
			throw new Exception("XUnaryCondition needs 1 expression: " +
				exps.length);
		}

		exp1 = exps[0];
	}

	protected void writeAttributes(PrintWriter writer) {
		writer.print(" op=\"" + Tool.escape(op) + "\"");
	}

	protected void writeContents(PrintWriter writer) {
		// Only the one expression is written, as the element's content. The op goes out as an
		// attribute.
		exp1.writeXML(writer);
	}

	private static final String[] PREFIX_OPS = {"exists", "unique", "sum",
		"count", "max", "min", "average"};
	private String op;
	private XExpression exp1;
}
