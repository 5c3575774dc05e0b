/*
 * Emits toString on the parenthesized argument with the node's value as the radix; 255 with a
 * value of 16 gives "ff".
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeOctHex extends VBFunctionNode
{
    public VBFunctionNodeOctHex(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = "(";
        
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ").toString(" + value + ")";

        return result;
    }
}
