/*
 * Ignores its arguments and type and emits new Date(), the current date and time.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeNow extends VBFunctionNode
{
    public VBFunctionNodeNow(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = "new Date()";
        return result;
    }
}
