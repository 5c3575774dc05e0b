/*
 * Builds a JavaScript Date from the hour, minute and second children, passing zero for year, month
 * and day; for example, 14, 5 and 9 give new Date(0, 0, 0, 14, 5, 9).
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeTimeSerial extends VBFunctionNode {
	public VBFunctionNodeTimeSerial(int t, String v) {
		super(t,v);
	}
	public String convertToJS() {
		 String ret = "new Date(0, 0, 0, ";
	     // Add hour
	     ret += ( (VBASTNode) children.elementAt(0) ).convertToJS();
	     // Add comma
	     ret += ", ";
	     // Add minute
	     ret += ( (VBASTNode) children.elementAt(1) ).convertToJS();
	     // Add comma
	     ret += ", ";
	     // Add second
	     ret += ( (VBASTNode) children.elementAt(2) ).convertToJS();
	     // close
	     ret += ")";
	     return ret;
	}

}
