/*
 * Emits a Replace call that always has five arguments: source, find and replacement, then a start
 * and a count. Children past the fifth are not emitted.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeReplace extends VBFunctionNode
{
    public VBFunctionNodeReplace(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = "Replace(";
        int size = children.size();

        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ", ";
        result += ((VBASTNode)children.elementAt(1)).convertToJS();
        result += ", ";
        result += ((VBASTNode)children.elementAt(2)).convertToJS();

        if(size > 3) {
            // A fourth argument of node type 18 becomes 0, and a missing count becomes -1. When
            // neither is given, both defaults are appended as ", 0, -1".
            if(((VBASTNode)children.elementAt(3)).getType() == 18) {
                result += ", 0";
            }
            else {
                result += ", ";
                result += ((VBASTNode)children.elementAt(3)).convertToJS();
            }

            if(size > 4) {
                result += ", ";
                result += ((VBASTNode)children.elementAt(4)).convertToJS();
            }
            else {
                result += ", -1";
            }
        }
        else {
            result += ", 0, -1";
        }

        result += ")";

        return result;
    }
}
