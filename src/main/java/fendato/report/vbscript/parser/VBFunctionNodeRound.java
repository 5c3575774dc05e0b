package fendato.report.vbscript.parser;

public class VBFunctionNodeRound extends VBFunctionNode {
	public VBFunctionNodeRound(int t, String v) {
		super(t,v);
	}
	public String convertToJS() {
		 // toFixed returns a string, so parseFloat turns it back into a number. With no second
		 // argument it rounds to 0 places.
		 String ret = "parseFloat((";
	     // Add value to round
	     ret += ( (VBASTNode) children.elementAt(0) ).convertToJS() + ").toFixed(";
	     // Add decimal places to round to
	     if (children.size() > 1) ret += ( (VBASTNode) children.elementAt(1) ).convertToJS();
	     else ret += "0";
	     // close function
	     ret += "))";
	     return ret;
	}
}
