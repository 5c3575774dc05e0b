/*
 * Renders a unary operator as JavaScript: its operator text, then all children's JavaScript
 * concatenated inside one pair of parentheses.
 */
package fendato.report.vbscript.parser;

/**
 * Represents all unary operators.
 */
public
class VBUnaryOperatorNode extends VBRootNode{
    public VBUnaryOperatorNode() {
    }

    public VBUnaryOperatorNode(int id, String value) {
	super(id, value);
    }

    public String convertToJS() {
	String rv = value + "(";

	for(int i=0,size = children.size(); i<size; i++) {
	    rv += ((VBASTNode) children.elementAt(i)).convertToJS();
	}

	rv += ")";

	return rv;
    }
}
