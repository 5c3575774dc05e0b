/*
 * Emits Math.exp of the argument, passing the text built so far through removeTrailingNewline
 * before the closing parenthesis is added.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeExp extends VBFunctionNode
{
    public VBFunctionNodeExp()
    {
        super(52, "Exp");
    }

    public String convertToJS()
    {
        String result = "Math.exp(";
        result += ((VBASTNode)children.elementAt(0)).convertToJS();
        result = removeTrailingNewline(result);
        result += ")";
        return result;
    }
}
