/*
 * Emits substring starting at the length minus n, so only the last n characters remain; the first
 * argument's text is emitted twice. "abcdef" with 2 gives "ef".
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeRight extends VBFunctionNode
{
    public VBFunctionNodeRight(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = "(";

        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ").substring((";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ").length - ";
        result += ((VBASTNode)children.elementAt(1)).convertToJS();

        result += ")";

        return result;
    }
}
