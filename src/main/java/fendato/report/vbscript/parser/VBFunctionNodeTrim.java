package fendato.report.vbscript.parser;

public class VBFunctionNodeTrim extends VBFunctionNode {
	public VBFunctionNodeTrim(int t, String v) {
		super(t,v);
		// Drop the trailing open parenthesis from the function name
		if (v.endsWith("("))
			value = v.substring(0, v.length()-1);
	}
	public String convertToJS() {
		 String ret = "";
	     // Add correct inline function
		 if (value.toLowerCase().equals("trim")) ret += "trim(";
	     else if (value.toLowerCase().equals("ltrim")) ret += "ltrim(";
	     else ret += "rtrim(";
	     // Add value
	     ret += ( (VBASTNode) children.elementAt(0) ).convertToJS();
	     // close function
	     ret += ")";
	     return ret;
	}
}
