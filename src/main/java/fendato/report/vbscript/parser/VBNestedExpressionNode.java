/*
 * A root node fixed to the NESTED_EXPRESSION type, with an open-parenthesis value.
 */
package fendato.report.vbscript.parser;

public class VBNestedExpressionNode extends VBRootNode {
	public VBNestedExpressionNode() {
		super(VBParserTokenTypes.NESTED_EXPRESSION, "(");
	}
}
