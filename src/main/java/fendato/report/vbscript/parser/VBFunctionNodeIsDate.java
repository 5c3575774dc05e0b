/*
 * Emits an isDate call on the first argument's JavaScript text; any further arguments are not
 * emitted.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeIsDate extends VBFunctionNode
{
    public VBFunctionNodeIsDate()
    {
        super(42, "IsDate");
    }

    public String convertToJS()
    {
        String result = "isDate(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ")";
        return result;
    }
}
