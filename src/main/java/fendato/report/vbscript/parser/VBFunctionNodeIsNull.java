/*
 * Emits an isNull call on the first argument's JavaScript text; any further arguments are not
 * emitted.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeIsNull extends VBFunctionNode
{
    public VBFunctionNodeIsNull()
    {
        super(44, "IsNull");
    }

    public String convertToJS()
    {
        String result = "isNull(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ")";
        return result;
    }
}
