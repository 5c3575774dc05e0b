package fendato.report.vbscript.parser;

public class VBFunctionNodeStrComp extends VBFunctionNode {

	public VBFunctionNodeStrComp(int t, String v) {
		super(t,v);
	}

	public String convertToJS() {
		String ret = "";
		String str1 = ((VBASTNode)children.elementAt(0)).convertToJS();
		String str2 = ((VBASTNode)children.elementAt(1)).convertToJS();
		// Gives 1 only when str2's match starts at index 0 and both lengths are equal, otherwise
		// -1. The result is never 0.
		ret += "(((";
        // Add the string we're checking
        ret += "("+str1+")";
        ret += ".search(";
        // Add the string to check it against
        ret += "("+str2+")";
        // Add rest
        ret += ")";
        ret += " == 0) && (";
        ret += "("+str1+")";
        ret += ".length == ";
        ret += "("+str2+")";
        ret += ".length)) ? 1:-1)";
        return ret;
	}
}
