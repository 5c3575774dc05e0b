/*
 * Wraps the converted first child in a log(...) call; further children are ignored.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeWrite extends VBFunctionNode {
	public VBFunctionNodeWrite(int t, String v) {
		super(t,v);
	}

	public String convertToJS() {
		 String ret = "log(";
	     // Add contents
	     ret += ( (VBASTNode) children.elementAt(0) ).convertToJS();
	     // close
	     ret += ")";
	     return ret;
	}
}
