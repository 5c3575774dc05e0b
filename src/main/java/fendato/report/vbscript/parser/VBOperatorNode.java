/*
 * Converts an operator node into infix JavaScript in the order left child, mapped operator, right
 * child. VBScript operator text is renamed to JavaScript forms by token type, and exponent nodes
 * are rebuilt as a function call.
 */
package fendato.report.vbscript.parser;

public class VBOperatorNode extends VBRootNode {
	public VBOperatorNode() {
		super();
	}
	public VBOperatorNode(int t, String v) {
		super(t,v);
	}
	public String convertToJS() {
		String ret = "";
	     //either one or two children
	     // value is the operator
	     String rawValue = value;

	     // Under COMP_OP, = becomes == and <> becomes !=; any other comparison text passes through
	     // unchanged.
	     if (type == VBParserTokenTypes.COMP_OP) {
	        if (rawValue.equals("=")) rawValue = "==";
	        else if (rawValue.equals("<>")) rawValue = "!=";
	     }
	     else if (type == VBParserTokenTypes.CONCAT_OP) rawValue = "+";
	     else if (type == VBParserTokenTypes.LOR) rawValue = "||";
	     else if (type == VBParserTokenTypes.LAND) rawValue = "&&";
	     else if (type == VBParserTokenTypes.LXOR) rawValue = "^";

	     String childResult = "";
	     String rightResult = "";
	     if (children.size() > 0) {
	        childResult = ( (VBASTNode) children.elementAt(0) ).convertToJS();
	        // Inside a function block, an assignment whose target is the function's own name is
	        // written to ret_var instead.
	        if (type == VBParserTokenTypes.ASSIGNMENT && getFunctionBlock() && childResult.equals(getFunctionName())) {
	           ret += "ret_var";
	        } else {
	           ret += childResult;
	        }
	     }
	     // DOT gets no surrounding spaces, so member access stays joined as a.b; every other
	     // operator is padded with single spaces.
	     if (type != VBParserTokenTypes.DOT) ret += " "+rawValue+" ";
	     else ret += rawValue;
	     if (children.size() > 1) {
	        rightResult = ( (VBASTNode) children.elementAt(1) ).convertToJS();
	        ret += rightResult;
	     }
	     // The infix text is discarded here, so x ^ 2 becomes Math.pow(x, 2). It uses the raw left
	     // result, even where ret_var replaced it above.
	     if (type == VBParserTokenTypes.EXPONENT) {
	        ret = "Math.pow(" + childResult;
	        ret += ", " + rightResult + ")";
	     }
	     return ret;
	}
}
