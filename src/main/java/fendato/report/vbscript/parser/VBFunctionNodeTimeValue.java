/*
 * Emits a parseDate call on the converted first child, with true as the second argument.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeTimeValue extends VBFunctionNode {
	public VBFunctionNodeTimeValue(int t, String v) {
		super(t,v);
	}
	public String convertToJS() {
		 String ret = "parseDate(";
		 ret += ( (VBASTNode) children.elementAt(0) ).convertToJS();
		 ret += ", true)";
	     return ret;
	}
}
