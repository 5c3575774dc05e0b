/*
 * Emits Math.random, passing the optional first argument through. JavaScript's Math.random ignores
 * arguments, so any seed has no effect.
 */
package fendato.report.vbscript.parser;

public class VBFunctionNodeRnd extends VBFunctionNode
{
    public VBFunctionNodeRnd(int type, String value)
    {
        super(type, value);
    }

    public String convertToJS()
    {
        String result = "Math.random(";

        if(children.size() > 0) {
            result += ((VBASTNode)children.elementAt(0)).convertToJS();
        }

        result += ")";

        return result;
    }
}
