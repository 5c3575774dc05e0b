/*
 * Wraps the converted argument in Math.sin, Math.cos or Math.tan, chosen by token type; every type
 * other than sine or cosine gets tangent.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeTrig extends VBFunctionNode {

	public VBFunctionNodeTrig(int t, String v) {
		super(t,v);
	}

	public String convertToJS() {
		String ret = "";
		// Add the correct JavaScript function
	     if (type == VBParserTokenTypes.FLOAT_FUNC_SIN) ret += "Math.sin(";
	     else if (type == VBParserTokenTypes.FLOAT_FUNC_COS) ret += "Math.cos(";
	     else ret += "Math.tan(";
	     // Add value
	     String arg = ( (VBASTNode) children.elementAt(0) ).convertToJS();
	     // Newline trimming runs on the prefix plus the argument, before the closing parenthesis
	     // is appended.
	     ret = removeTrailingNewline(ret + arg);
	     // close function
	     ret += ")";
	     return ret;
	}
}
