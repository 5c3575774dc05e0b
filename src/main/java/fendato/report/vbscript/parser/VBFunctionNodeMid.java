/*
 * Emits substring with the start argument unchanged and, when a length is given, an end of start +
 * length, so the start text appears twice. "abcdef" with 1 and 2 gives "bc".
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeMid extends VBFunctionNode
{
    public VBFunctionNodeMid()
    {
        super(91, "Mid");
    }

    public String convertToJS()
    {
        String result = "(";
        String start = "";
        String length = "";
        start = ((VBASTNode)children.elementAt(1)).convertToJS();
        
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ").substring(";
        result += start;
        if(children.size() > 2) {
            length = ((VBASTNode)children.elementAt(2)).convertToJS();
            result += ", (" + start + " + " + length + ")";
        }

        result += ")";
        return result;
    }
}
