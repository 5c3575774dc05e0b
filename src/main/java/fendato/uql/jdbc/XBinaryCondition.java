package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A condition comparing two expressions with an operator, such as
 * "a = b", "a like b" or "a in (1, 2)". An operator that is a prefix or
 * postfix operator of a unary condition keeps its place with two
 * expressions.
 */
public class XBinaryCondition extends XFilterNode {
	/**
	 * Create an empty condition, to be read from XML.
	 */
	public XBinaryCondition() {
	}

	/**
	 * Create a condition.
	 * @param exp1 the left expression.
	 * @param exp2 the right expression.
	 * @param op the operator.
	 */
	public XBinaryCondition(XExpression exp1, XExpression exp2, String op) {
		this.exp1 = exp1;
		this.exp2 = exp2;
		this.op = op;
	}

	/**
	 * Check if an operator is written before both expressions.
	 * @return <tt>true</tt> for the prefix operators of XUnaryCondition.
	 */
	public static boolean isPrefixOp(String op) {
		// This delegates so that the prefix operators stay the same as XUnaryCondition's.
		return XUnaryCondition.isPrefixOp(op);
	}

	/**
	 * Check if an operator is written after both expressions.
	 * @return <tt>true</tt> for "is null", the postfix operator of
	 * XUnaryCondition.
	 */
	public static boolean isPostfixOp(String op) {
		// Only "is null" is postfix, compared ignoring case.
		return "is null".equalsIgnoreCase(op);
	}

	/**
	 * Get the operator.
	 */
	public String getOp() {
		return op;
	}

	/**
	 * Get the left expression.
	 */
	public XExpression getExpression1() {
		return exp1;
	}

	/**
	 * Get the right expression.
	 */
	public XExpression getExpression2() {
		return exp2;
	}

	/**
	 * Read the condition: the op attribute and two XExpressions.
	 */
	public void parseXML(Element elem) throws Exception {
		super.parseXML(elem);
		op = Tool.getAttribute(elem, "op");
		XExpression[] exps = parseExpressions(elem);

		// Exactly two XExpression children are needed. The error names the class, e.g. XJoin for a
		// join.
		if(exps.length != 2) {
			throw new Exception(getName() + " needs 2 expressions: " +
				exps.length);
		}

		exp1 = exps[0];
		exp2 = exps[1];
	}

	protected void writeAttributes(PrintWriter writer) {
		writer.print(" op=\"" + Tool.escape(op) + "\"");
	}

	protected void writeContents(PrintWriter writer) {
		// The left expression is written first, because reading takes the expressions in document
		// order.
		exp1.writeXML(writer);
		exp2.writeXML(writer);
	}

	private String op;
	private XExpression exp1;
	private XExpression exp2;
}
