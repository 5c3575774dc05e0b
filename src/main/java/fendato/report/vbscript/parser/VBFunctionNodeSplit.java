/*
 * Emits a split(...) call from one to three converted child nodes, keeping their order.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeSplit extends VBFunctionNode {
	public VBFunctionNodeSplit(int t, String v) {
		super(t,v);
	}
	public String convertToJS() {
		String ret = "split(" + ( (VBASTNode) children.elementAt(0) ).convertToJS();
	     if (children.size() > 1) {
	    	 // A blank delimiter slot is written as a single-space literal, so the third argument
	    	 // stays in third position.
	    	 if ((((VBASTNode)children.elementAt(1)).getType() == VBParserTokenTypes.BLANK_OPTIONAL)) {
	    		 ret += ", \" \"";
	    	 } else {
	    		 ret += ", " + ( (VBASTNode) children.elementAt(1) ).convertToJS();
	    	 }
	     }
	     if (children.size() > 2) ret += ", " + ( (VBASTNode) children.elementAt(2) ).convertToJS();
	     ret += ")";
	     return ret;

	}
}
