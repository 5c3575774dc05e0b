/*
 * Maps the check onto a call to isNumber, passing only the first argument's JavaScript text.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeIsNumeric extends VBFunctionNode
{
    public VBFunctionNodeIsNumeric()
    {
        super(45, "IsNumeric");
    }

    public String convertToJS()
    {
        String result = "isNumber(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ")";
        return result;
    }
}
