/*
 * Wraps the JavaScript of the first child in Math.sqrt(...); any further children are ignored.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeSqr extends VBFunctionNode {
	public VBFunctionNodeSqr(int t, String v) {
		super(t,v);
	}
	public String convertToJS() {
		String ret = "Math.sqrt(";
	     // Add contents
	     ret += ( (VBASTNode) children.elementAt(0) ).convertToJS();
	     // close
	     ret += ")";
	     return ret;
	}

}
