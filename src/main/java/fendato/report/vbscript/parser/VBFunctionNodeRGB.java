/*
 * Packs three arguments into one integer as first << 16 | second << 8 | third. Shifts bind tighter
 * than | in JavaScript, so 255, 0, 0 gives 16711680.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeRGB extends VBFunctionNode
{
    public VBFunctionNodeRGB(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = "(";

        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += " << 16 | ";
        result += ((VBASTNode)children.elementAt(1)).convertToJS();
        result += " << 8 | ";
        result += ((VBASTNode)children.elementAt(2)).convertToJS();

        result += ")";

        return result;
    }
}
