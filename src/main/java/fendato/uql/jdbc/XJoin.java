package fendato.uql.jdbc;

/**
 * A join of two tables: a binary condition between columns of the two
 * tables. The operator "=" is an inner join, "*=" a left outer join and
 * "=*" a right outer join; with ANSI joins SQLHelper writes the outer
 * joins in the from clause.
 */
public class XJoin extends XBinaryCondition {
	/**
	 * Create an empty join, to be read from XML.
	 */
	public XJoin() {
	}

	/**
	 * Create a join.
	 * @param exp1 the column of the first table.
	 * @param exp2 the column of the second table.
	 * @param op "=", "*=" or "=*".
	 */
	public XJoin(XExpression exp1, XExpression exp2, String op) {
		// A join has no fields of its own. It is written under the tag XJoin, so parseFilterNode
		// reads it back as an XJoin and not as a plain binary condition.
		super(exp1, exp2, op);
	}
}
