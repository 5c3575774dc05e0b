package fendato.report.vbscript.parser;

public class VBFunctionNodeSgn extends VBFunctionNode {

	public VBFunctionNodeSgn(int t, String v) { super(t,v); }

	public String convertToJS() {
		String ret = "((";
		// The argument text is emitted twice in a nested ternary that gives -1 below zero, 1 above
		// zero, else 0.
		String arg = ( (VBASTNode) children.elementAt(0) ).convertToJS();
	     // Add parameter, and put in parenthesis
	     ret += "(" + arg + ")";
	     // Add logic if it's negative
	     ret += " < 0) ? -1 : ((";
	     // Add parameter in parenthesis again
	     ret += "(" + arg + ")";
	     // Add logic if it's positive
	     ret += " > 0) ? 1 : 0))";
	     return ret;
	}
}
