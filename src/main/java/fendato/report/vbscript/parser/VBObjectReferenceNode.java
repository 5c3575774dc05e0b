/*
 * Renders a name reference. An array element becomes a declaration, a call or subscripts,
 * depending on the node's flags; any other reference appends its children's JavaScript directly
 * after the name.
 */
package fendato.report.vbscript.parser;

public class VBObjectReferenceNode extends VBRootNode  {

	public VBObjectReferenceNode(int t, String v) {
		super(t, v);
	}
	public String convertToJS() {
		String ret = value;
		int numElements = children.size();
		
		if (type == VBParserTokenTypes.ARRAY_ELEMENT) {
			if (getDeclaring()) {
				// Adding element to array declaration
				ret += " = new Array(";
				for (int i=0;i<numElements;i++) {
					ret += ((VBASTNode)children.elementAt(i)).convertToJS();
					if (i<numElements-1)
						ret += ", ";
				}
				ret += ")";
			} else if (getTreatNextArrayAsFunc()) {
				// The call flag lasts for one use: it is cleared here, so only the next array
				// reference is emitted as a call.
				setTreatNextArrayAsFunc(false);
				ret += "(";
				for (int i=0;i<numElements;i++) {
					ret += ((VBASTNode)children.elementAt(i)).convertToJS();
					if (i<numElements-1)
						ret += ", ";
				}
				ret += ")";
			} else {
				// Each subscript gets its own brackets, so a(1, 2) becomes a[1][2].
				ret += "[";
				for (int i=0;i<numElements;i++) {
					ret += ((VBASTNode)children.elementAt(i)).convertToJS();
					if (i<numElements-1)
						ret += "][";
				}
				ret += "]";
			}
		} else {
			// type is specific kind of non array variable
			for (int i=0;i<numElements;i++) {
				ret += ((VBASTNode)children.elementAt(i)).convertToJS();
			}			
		}
		return ret;
	}
}
