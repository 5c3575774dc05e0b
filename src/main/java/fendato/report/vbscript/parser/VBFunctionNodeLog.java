/*
 * Emits Math.log of the first argument, the natural logarithm; for example, Math.log(1) is 0.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeLog extends VBFunctionNode
{
    public VBFunctionNodeLog()
    {
        super(53, "Log");
    }

    public String convertToJS()
    {
        String result = "Math.log(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result += ")";
        return result;
    }
}
