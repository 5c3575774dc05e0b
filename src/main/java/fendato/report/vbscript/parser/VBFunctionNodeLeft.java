/*
 * Emits substring(0, n) on the first argument, keeping its first n characters, so "abcdef" with 3
 * gives "abc".
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeLeft extends VBFunctionNode
{
    public VBFunctionNodeLeft()
    {
        super(89, "Left");
    }

    public String convertToJS()
    {
        String result = "(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ").substring(0, ";
        result += ((VBASTNode)children.elementAt(1)).convertToJS();
        result += ")";
        return result;
    }
}
