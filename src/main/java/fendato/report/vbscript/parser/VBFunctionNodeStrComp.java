package fendato.report.vbscript.parser;

public class VBFunctionNodeStrComp extends VBFunctionNode {

	public VBFunctionNodeStrComp(int t, String v) {
		super(t,v);
	}

	public String convertToJS() {
		String ret = "";
		String str1 = ((VBASTNode)children.elementAt(0)).convertToJS();
		String str2 = ((VBASTNode)children.elementAt(1)).convertToJS();
		// Gives 0 when both strings are equal, -1 when str1 sorts before str2,
		// otherwise 1.
		ret += "((";
        // Add the string we're checking
        ret += "("+str1+")";
        ret += " == ";
        // Add the string to check it against
        ret += "("+str2+")";
        // Add rest
        ret += ") ? 0 : ((";
        ret += "("+str1+")";
        ret += " < ";
        ret += "("+str2+")";
        ret += ") ? -1 : 1))";
        return ret;
	}
}
