/*
 * Emits the length property of the parenthesized argument, so "abc" yields 3.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeLen extends VBFunctionNode
{
    public VBFunctionNodeLen()
    {
        super(71, "Len");
    }

    public String convertToJS()
    {
        String result = "(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ").length";
        return result;
    }
}
