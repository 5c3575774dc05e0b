package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A condition on three expressions, written "exp1 op exp2 and exp3",
 * such as "a between 1 and 5".
 */
public class XTrinaryCondition extends XFilterNode {
	/**
	 * Create an empty condition, to be read from XML.
	 */
	public XTrinaryCondition() {
	}

	/**
	 * Get the operator.
	 */
	public String getOp() {
		return op;
	}

	/**
	 * Get the first expression.
	 */
	public XExpression getExpression1() {
		return exp1;
	}

	/**
	 * Get the second expression.
	 */
	public XExpression getExpression2() {
		return exp2;
	}

	/**
	 * Get the third expression.
	 */
	public XExpression getExpression3() {
		return exp3;
	}

	/**
	 * Read the condition: the op attribute and three XExpressions.
	 */
	public void parseXML(Element elem) throws Exception {
		super.parseXML(elem);
		op = Tool.getAttribute(elem, "op");
		XExpression[] exps = parseExpressions(elem);

		// Exactly three expressions are needed. In document order they give "exp1 op exp2 and
		// exp3", e.g. "a between 1 and 5".
		if(exps.length != 3) {
			throw new Exception("XTrinaryCondition needs 3 expressions: " +
				exps.length);
		}

		exp1 = exps[0];
		exp2 = exps[1];
		exp3 = exps[2];
	}

	protected void writeAttributes(PrintWriter writer) {
		writer.print(" op=\"" + Tool.escape(op) + "\"");
	}

	protected void writeContents(PrintWriter writer) {
		// The write order must match the document order read by parseXML.
		exp1.writeXML(writer);
		exp2.writeXML(writer);
		exp3.writeXML(writer);
	}

	private String op;
	private XExpression exp1;
	private XExpression exp2;
	private XExpression exp3;
}
